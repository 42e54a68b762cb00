/*
 * Holds the server addresses the app uses. Page URLs are built by appending page names to
 * BASE_URL, and the user-management endpoint is built on a separate base, so the two hosts can be
 * changed independently.
 */
package com.lz.util;

public class UrlConfig
{
	/** 服务器基础URL，修改环境只需要修改这个地址 */
	public static final String BASE_URL = "http://203.0.113.10/seller/";
	public static final String SPC_BASE_URL = "http://spc.example:9081/ZHSHInt/";
	/**
	 * These are compile-time constants, so changing BASE_URL also changes each page URL derived
	 * from it.
	 */
	public static final String ORDER_PAGE_URL = UrlConfig.BASE_URL + "order.html";
	public static final String GOODS_PAGE_URL = UrlConfig.BASE_URL + "goods.html";
	public static final String INDEX_PAGE_URL = UrlConfig.BASE_URL + "index.html";
	public static final String ORDER_DESC_PAGE_URL = UrlConfig.BASE_URL + "orderdesc.html";
	public static final String ACC_DESC_PAGE_URL = BASE_URL + "accdesc.html";//账号详情
	public static final String ACC_LIST_PAGE_URL = BASE_URL + "acclist.html";//账号列表
	public static final String MONEY_LIST_PAGE_URL = BASE_URL + "moneylist.html";

	/**
	 * Derived from SPC_BASE_URL, not BASE_URL.
	 */
	public static final String USER_MGT_URL = SPC_BASE_URL + "usermgt.do";
	
}
