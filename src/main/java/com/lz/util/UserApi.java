/*
 * Static helpers for the user-facing server calls: login, the app-update check, and submitting a
 * user's game entry. Requests are sent through BsHttpRequest.postWithBsid with a parameter map,
 * and responses come back through a WebResponseHandler. The update check raises an event through
 * the AppManager helper instead of downloading anything itself.
 */
package com.lz.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belleno.base.AppProgressDialog;
import com.belleno.client.ResultCallback;
import com.lz.application.AppManager;
import com.lz.application.EventNames;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.BsHttpRequest;
import unnamed.WebResponseHandler;

public class UserApi
{
	public static void hideView(ImageView view)
	{
		view.setVisibility(View.GONE);
	}
	/**
	 * 登录API
	 * @param mobile 登陆名
	 * @param pwd 明文密码
	 */
	public static void login(String mobile, String pwd, int type,AppManager appManager,WebResponseHandler wrh)
	{
		// Short keys carry the request fields: u is the login name, k the password, c the device
		// IMEI, and s the app label followed by the version name; t and l are fixed values.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("u", mobile);
		params.put("k", pwd);
		params.put("c", appManager.getImei());
		params.put("t", "0");
		params.put("l", 1);
		params.put("s", appManager.getApplicationInfo().loadLabel(appManager.getPackageManager())+" "+appManager.getVersionName());
		// The caller's handler receives the response; nothing in this method inspects it.
		BsHttpRequest.postWithBsid("URLFRAME", "URLLogin", params, wrh);
	}
	/**
	 * 检查APP是否需要更新
	 * @param newVersion 新版本
	 */
	public static void checkAppUpdate(String newVersion,String apkPath,AppManager appManager)
	{
		// Any difference from the installed version name starts the download event, so a lower
		// version number triggers it too.
		if (!appManager.getVersionName().equals(newVersion))
		{
			appManager.helper.dispatch(true, EventNames.EVENT_DOWNLOAD_APP, apkPath);
		}

	}

	public static void submitUserGame(String p, String goodsId, String gp, String gu, final Activity activity,final ResultCallback<JSONObject> listener)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("p",p);
		params.put("a",goodsId);
		params.put("gp",gp);
		params.put("gu",gu);
		new AppProgressDialog(activity);
		BsHttpRequest.postWithBsid("URLACT", "setOneActivityUserGame", params, new WebResponseHandler(activity, false)
		{
			
			@Override
			public void onJsonObjectResult(JSONObject resultJSONObject, boolean isCache)
			{
				try
				{
					// An r of 0 counts as success: the server's "error" text is shown and the full
					// JSON object is passed on.
					if(resultJSONObject.getInt("r")==0)
					{
						Toast.makeText(activity, resultJSONObject.getString("error"), Toast.LENGTH_LONG).show();
						listener.onResult(resultJSONObject);
					}
					else
					{
						// Failures from cached responses are ignored, so the listener hears null
						// only for a failure from the live response.
						if (!isCache)
						{
							Toast.makeText(activity, resultJSONObject.getString("error"), Toast.LENGTH_LONG).show();
							listener.onResult(null);
						}
					}
				}
				catch (Exception e)
				{
					// A missing "r" or "error" field, or any other exception, is reported as null.
					e.printStackTrace();
					listener.onResult(null);
				}
			}
			
			@Override
			public void onFinish(boolean isCache)
			{
			}
		});
	}

}
