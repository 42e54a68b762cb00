/*
 * Maps one seller record to the "UserJSONPojo" table through the Table, Column and PrimaryKey
 * annotations, one annotated field per column. Each field starts as an empty string, so an object
 * that was never filled reads back "" instead of null. The getters and setters are named after the
 * column names rather than the fields, but each one simply reads or writes the matching field.
 */
package com.lz.sqlite.pojo;

import unnamed.Column;
import unnamed.PrimaryKey;
import unnamed.Table;

/**
 * The table name is given explicitly, so the stored table does not follow the class name.
 */
@Table(tableName = "UserJSONPojo")
public class SellerPojo
{
	
	/**
	 * The key is not auto-incremented, so sellerId must be set before a row is stored, or every
	 * such row carries the default "".
	 */
	@PrimaryKey(autoIncrement = false)
	@Column(columnName = "seller_id")
	private String sellerId = "";
	
	@Column(columnName = "seller_name")
	private String sellerName = "";

	@Column(columnName = "seller_pwd")
	private String sellerPwd = "";
	
	@Column(columnName = "seller_class")
	private String sellerClass = "";
	
	@Column(columnName = "seller_account")
	private String sellerAccount = "";
	
	@Column(columnName = "seller_mobile")
	private String sellerMobile ="";
	
	@Column(columnName = "seller_remark")
	private String sellerRemark ="";

	public String getSeller_id()
	{
		return sellerId;
	}

	public void setSeller_id(String seller_id)
	{
		this.sellerId = seller_id;
	}

	public String getSeller_name()
	{
		return sellerName;
	}

	public void setSeller_name(String seller_name)
	{
		this.sellerName = seller_name;
	}

	public String getSeller_pwd()
	{
		return sellerPwd;
	}

	public void setSeller_pwd(String seller_pwd)
	{
		this.sellerPwd = seller_pwd;
	}

	public String getSeller_class()
	{
		return sellerClass;
	}

	public void setSeller_class(String seller_class)
	{
		this.sellerClass = seller_class;
	}

	public String getSeller_account()
	{
		return sellerAccount;
	}

	public void setSeller_account(String seller_account)
	{
		this.sellerAccount = seller_account;
	}

	public String getSeller_mobile()
	{
		return sellerMobile;
	}

	public void setSeller_mobile(String seller_mobile)
	{
		this.sellerMobile = seller_mobile;
	}

	public String getSeller_remark()
	{
		return sellerRemark;
	}

	public void setSeller_remark(String seller_remark)
	{
		this.sellerRemark = seller_remark;
	}

}
