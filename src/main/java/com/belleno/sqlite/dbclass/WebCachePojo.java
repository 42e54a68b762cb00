/*
 * Holds one cached web response mapped to the WebCachePojo table, with a url, a params string and
 * the response data.
 */
package com.belleno.sqlite.dbclass;

import unnamed.Column;
import unnamed.PrimaryKey;
import unnamed.Table;

/**
 * Webチャッシュ
 */
@Table(tableName = "WebCachePojo")
public class WebCachePojo {

	/**
	 * Defaults to 0; the column is marked auto-increment, and WebCacheDao copies an existing row's
	 * id here before updating.
	 */
	@Column(columnName = "id")
	@PrimaryKey(autoIncrement = true)
	private Integer id = 0;

	@Column(columnName = "url")
	private String url = "";

	@Column(columnName = "params")
	private String params = "";

	@Column(columnName = "data")
	private String data = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
