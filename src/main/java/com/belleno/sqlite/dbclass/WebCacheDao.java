/*
 * Stores and reads cached responses in the WebCachePojo table, keyed by the pair of url and
 * params. Reads return the data column of the first matching row. Writes update that row when one
 * exists and insert a new one otherwise.
 */
package com.belleno.sqlite.dbclass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseDaoImpl;

/**
 * Web链接缓存关联表
 */
public class WebCacheDao extends BaseDaoImpl<WebCachePojo> {

	public static HashMap<String, Boolean> cache = new HashMap<String, Boolean>();

	public WebCacheDao(DatabaseHelper dbHelper) {
		super(dbHelper);
	}

	public String findWebCache(WebCachePojo onePojo)
	{
		// Stays null when no row matches or when the query throws.
		String response = null;
		try
		{
			String sql = "select data,id from WebCachePojo where url = ? and params = ?";
			String[] selectionArgs = new String[]{onePojo.getUrl(),onePojo.getParams()};

			List<Map<String, String>> list = query2MapList(sql, selectionArgs);

			if (list.size() > 0) {
				response = list.get(0).get("data");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}


	@Override
	public long insertOrUpdate(WebCachePojo onePojo){
		long row = 0;
		try
		{
			// Look up an existing row for the same url and params to decide between update and insert
			String sql = "select id from WebCachePojo where url = ? and params = ?";
			String[] selectionArgs = new String[]{onePojo.getUrl(),onePojo.getParams()};

			List<Map<String, String>> list = query2MapList(sql, selectionArgs);

			if (list.size() > 0) {
				// The found id, such as "7", is copied onto the pojo so that update targets that
				// row; the method returns 0 if anything throws.
				onePojo.setId(Integer.parseInt(list.get(0).get("id")));
				row = update(onePojo);
			} else {
				row = insert(onePojo);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return row;
	}
}
