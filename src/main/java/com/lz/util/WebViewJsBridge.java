/*
 * Connects the page scripts in a WebView to native Android code. A page calls send with a JSON
 * command whose "fid" field picks an action. The handler moves the command onto the looper of the
 * thread that built the bridge. It then dispatches to a native screen switch, an HTTP request, a
 * dialog, a toast, a page reload or a stored callback. Results go back to the page by loading
 * javascript: URLs that call a named page function. loadUrl stores a one-shot pageLoadCallback
 * that onPageFinished fires, and filters and jsCallbacks let native code catch replies by name.
 */
package com.lz.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belleno.base.ImageLoader;
import com.belleno.client.ResultCallback;
import com.lz.activity.BillDetailActivity;
import com.lz.activity.IndexActivity;
import com.lz.activity.LzOrderDetailActivity;
import com.lz.activity.SectionRecordActivity;
import com.lz.application.AppManager;
import com.lz.lzseller.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BsHttpRequest;
import unnamed.WebResponseHandler;

public class WebViewJsBridge {

	private AppManager appManager = null;
	private Activity activity = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private ResultCallback<String> pageLoadCallback = null;
	/**
	 * Name under which this object is exposed to page scripts, so a page reaches send through the
	 * global _lzseller object.
	 */
	public static final String jsInterfaceName = "_lzseller";

	/**
	 * Keyed by the callback name that a doLoadData command carries; a matching entry receives the
	 * raw response instead of the page, and stays until removeFilter.
	 */
	private HashMap<String, ResultCallback<String>> filters = new HashMap<String, ResultCallback<String>>();
	/**
	 * Keyed by the page function name given to loadJs; an entry is used once by a "callback"
	 * command of the same name, and a second loadJs with that name replaces the first.
	 */
	private HashMap<String, ResultCallback<String>> jsCallbacks = new HashMap<String, ResultCallback<String>>();
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so commands that
	 * arrive on the WebView's JavaScript thread are handled where dialogs and views may be
	 * touched.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					String jsonStr = (String) msg.obj;
					JSONObject json = new JSONObject(jsonStr);
					// A missing "fid" throws and is caught below, so a malformed command is
					// dropped; an unknown fid falls through every branch and does nothing.
					String fid = json.getString("fid");
					if (fid.equals("toUI")) {
						openNativeUi(json);
					} else if (fid.equals("doLoadData")) {
						requestData(json);
					} else if (fid.equals("doAlert")) {
						showAlert(json);
					} else if (fid.equals("doRefresh")) {
						refreshPage(json);
					} else if (fid.equals("getLocation")) {
						handleGetLocation(json);
					} else if (fid.equals("showMessage")) {
						showToast(json);
					} else if (fid.equals("callback")) {
						invokeCallback(json);
					}
				} catch (Exception ex) {
					// Any JSON error in a handler, such as a missing required field, ends only
					// that one command.
					ex.printStackTrace();
				}
				break;
			}
		};
	};

	public WebViewJsBridge(Activity activity, WebView webView,
			final ProgressBar progress) {
		this.activity = activity;
		this.webView = webView;
		this.progressBar = progress;
		this.appManager = (AppManager) activity.getApplication();
		this.webView.addJavascriptInterface(this, jsInterfaceName);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return !isAppPage(url); // a link off the app's page host doesn't load here
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After destroy has nulled webView, late page events are ignored.
				if (WebViewJsBridge.this.webView != null) {
					// The stored callback clears itself when it runs, so it fires for the first
					// finished page only.
					if (pageLoadCallback != null)
						pageLoadCallback.onResult(url);
					progressBar.setVisibility(View.GONE);
					Toast.makeText(WebViewJsBridge.this.activity,
							view.getHeight() + "", Toast.LENGTH_LONG);
				}
			}
		});
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (WebViewJsBridge.this.webView != null) {

					// The bar tracks progress only while the WebView is shown; a hidden WebView
					// keeps the bar hidden.
					if (view.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
						progressBar.postInvalidate();
						if (newProgress >= 100) {
							progressBar.setVisibility(View.GONE);
						}
						super.onProgressChanged(view, newProgress);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewJsBridge.this.activity);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				// A non-cancelable dialog leaves OK as the only way out, so the result is always
				// confirmed.
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b2 = new AlertDialog.Builder(
						WebViewJsBridge.this.activity);
				b2.setMessage(message);
				b2.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b2.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				b2.setCancelable(false);
				b2.create().show();
				return true;

			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					final JsPromptResult result) {
				final View dialogView = LayoutInflater.from(
						WebViewJsBridge.this.activity).inflate(
						R.layout.prom_dialog, null);
				TextView textView = (TextView) dialogView
						.findViewById(R.id.TextView_PROM);
				textView.setText(message);
				EditText editText = (EditText) dialogView
						.findViewById(R.id.EditText_PROM);
				editText.setText(defaultValue);
				AlertDialog.Builder b = new AlertDialog.Builder(
						WebViewJsBridge.this.activity);
				b.setView(dialogView);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String ret = ((EditText) dialogView
										.findViewById(R.id.EditText_PROM))
										.getText().toString();
								result.confirm(ret);
							}
						});
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create().show();
				return true;
			}
		});
		WebSettings webSetting = this.webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		// The limit is 1024 * 1024 * 8 = 8,388,608 bytes.
		webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
		// The page cache is kept in the same directory that ImageLoader uses.
		webSetting.setAppCachePath(ImageLoader.getImageCacheDir());
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);
	}

	public void send(String jsonStr) {
		send(jsonStr, "");
	}

	/**
	 * Sends message what 0 carrying the raw JSON string, so the command runs later on the
	 * handler's looper and send returns first.
	 */
	public void send(String jsonStr, String callback) {
		Message message = new Message();
		message.obj = jsonStr;
		message.what = 0;
		messageHandler.sendMessage(message);
	}

	public void loadJs(String name, String params) {
		loadJs(name, params, null);
	}

	/**
	 * For example, name "initPage" with params "{\"a\":1}" loads javascript:initPage({"a":1});,
	 * and null params give initPage();. Params are inserted verbatim, so they must already be
	 * valid script arguments.
	 */
	public void loadJs(String name, String params,
			ResultCallback<String> callback) {
		if (callback != null) {
			jsCallbacks.put(name, callback);
		}
		if (params == null)
			params = "";
		if (webView != null) {
			webView.loadUrl("javascript:" + name + "(" + params + ");");
		}
	}

	/** Only pages of the app's own page host load in the bridge's WebView. */
	private static boolean isAppPage(String url) {
		// Only hosts are compared, so scheme, port and path make no difference; http and https on
		// the same host both pass.
		return Uri.parse(UrlConfig.BASE_URL).getHost().equals(Uri.parse(url).getHost());
	}

	/**
	 * A URL off the app's host returns before pageLoadCallback is set. Otherwise the wrapper
	 * passes the finished URL to callback once and then clears itself.
	 */
	public void loadUrl(final String url, final ResultCallback<String> callback) {
		if (!isAppPage(url)) {
			return;
		}
		pageLoadCallback = new ResultCallback<String>() {
			@Override
			public void onResult(String obj) {
				callback.onResult(obj);
				pageLoadCallback = null;
			}
		};
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * After the page finishes, this calls a page function (named by callback, or "initPage" when
	 * it is null or empty) with paras parsed as JSON plus a "userid" field. For example, empty
	 * callback and paras with no current seller load javascript:initPage({"userid":""});.
	 */
	public void loadUrl(final String url, final String callback,
			final String paras) {
		if (!isAppPage(url)) {
			return;
		}
		pageLoadCallback = new ResultCallback<String>() {
			@Override
			public void onResult(String obj) {
				String _callback = callback;
				if (callback == null || callback.equals("")) {
					_callback = "initPage";
				}
				try {
					JSONObject json;
					if (paras == null || paras.equals("")) {
						json = new JSONObject();
					} else {
						json = new JSONObject(paras);
					}
					if (appManager.currentSeller==null) {
						json.put("userid", "");
					}else {
						json.put("userid", appManager.currentSeller.getSeller_id());
					}
					if (WebViewJsBridge.this.webView != null) {
						WebViewJsBridge.this.webView.loadUrl("javascript:"
								+ _callback + "(" + json.toString() + ");");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pageLoadCallback = null;
			}
		};
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	private void requestData(JSONObject json) throws Exception {
		String server = json.getString("server");
		// ptype is lower-cased, so "GET" and "get" both match below.
		String ptype = json.getString("ptype").toLowerCase();
		JSONObject paras = json.getJSONObject("paras");
		final String callback = json.getString("callback");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Values keep their JSON types because JSONObject.get returns them as parsed.
		for (Iterator<String> iterator = paras.keys(); iterator.hasNext();) {
			String key = iterator.next();
			params.put(key, paras.get(key));
		}
		WebResponseHandler webClientHandler = new WebResponseHandler(activity,
				1, false) {
			@Override
			public void onFinish(boolean from_cache) {
			}

			@Override
			public void onErrorResult(boolean from_cache) {
				Toast.makeText(activity, "请求失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStringResult(String result, boolean from_cache) {
				// A filter under this callback name takes the raw response; otherwise the response
				// is inserted verbatim as the argument, so it must be a valid script value such as
				// JSON.
				if (filters.containsKey(callback)) {
					filters.get(callback).onResult(result);
				} else {
					if (webView != null) {
						webView.loadUrl("javascript:" + callback + "("
								+ result + ");");
					}
				}
			}
		};
		// Only "get", "post", "put" and "delete" send a request; any other ptype sends nothing.
		if (ptype.equals("get")) {
			BsHttpRequest.getWithParams(server, params, webClientHandler);
		} else if (ptype.equals("post")) {
			BsHttpRequest.post(server, params, webClientHandler);
		} else if (ptype.equals("put")) {
			BsHttpRequest.sendJson(server, params, webClientHandler);
		} else if (ptype.equals("delete")) {
			BsHttpRequest.sendPlain(server, params, webClientHandler);
		}
	}

	/**
	 * "type" and "callback" must be present, or the reads throw and no dialog appears; the OK
	 * button only closes the dialog.
	 */
	private void showAlert(JSONObject json) throws Exception {
		int type = json.getInt("type");
		String text = json.getString("text");
		String callback = json.getString("callback");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * The "paras" object is serialized and passed on as a string, so a URL off the app's host is
	 * ignored just as in loadUrl.
	 */
	private void refreshPage(JSONObject json) throws Exception {
		String url = json.getString("url");
		String paras = json.getJSONObject("paras").toString();
		String callback = json.getString("callback");
		loadUrl(url, callback, paras);
	}

	/**
	 * All six fields must be present, or the command fails before funid is checked.
	 */
	private void handleGetLocation(JSONObject json) throws Exception {
		String funid = json.getString("funid");
		JSONObject paras = json.getJSONObject("paras");
		String sdates = paras.getString("sdate");
		String edate = paras.getString("edate");
		String srow = paras.getString("srow");
		String erow = paras.getString("erow");
		String retfun = json.getString("retfun");
		if (funid.equals("0")) {

		}
	}

	/**
	 * "type" must be present, or the read throws and no toast appears.
	 */
	private void showToast(JSONObject json) throws Exception {
		int type = json.getInt("type");
		String text = json.getString("text");
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Passes the whole command JSON to the callback named by "name" and then removes it, so each
	 * stored callback runs at most once; unknown names are ignored.
	 */
	private void invokeCallback(JSONObject json) throws Exception {
		String funname = json.getString("name");
		if (jsCallbacks.containsKey(funname)) {
			jsCallbacks.get(funname).onResult(json.toString());
			jsCallbacks.remove(funname);
		}
	}

	/**
	 * Blanks the page before destroying the WebView, then nulls the field so the client callbacks
	 * and load methods above stop touching it.
	 */
	public void destroy() {
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}

	@SuppressWarnings("rawtypes")
	private void openNativeUi(JSONObject json) throws Exception {
		String ui = json.getString("ui");
		String url = json.getString("url");
		String callback = json.getString("callback");
		String paras = json.getString("paras");
		Intent intent = new Intent();
		Class toClass = null;
		int index_type = 0; // 默认看订单

		if (ui.equals("UI_ORDER_DESC")) {// 订单模块
			toClass = LzOrderDetailActivity.class;
		} else if (ui.equals("UI_INDEX")) {// 首页模块
			toClass = IndexActivity.class;
			index_type = 1;
		}else if (ui.equals("UI_ORDER")) { //订单
			toClass = IndexActivity.class;
			index_type = 0;
		} else if (ui.equals("UI_ACC_LIST")) {// 账户模块
			toClass = BillDetailActivity.class;
		} else if (ui.equals("UI_ACC_DESC")) {
			toClass = BillDetailActivity.class;
		} else if (ui.equals("UI_GOODS")) {// 商品模块
			toClass = IndexActivity.class;
			index_type = 2;
		}else if (ui.equals("UI_MONEY_LIST")) {// 存取模块
			toClass = SectionRecordActivity.class;
		} 
		// An unknown ui code leaves toClass null, so nothing opens.
		if (toClass != null) {
			intent.putExtra("url", url);
			intent.putExtra("callback", callback);
			intent.putExtra("paras", paras);
			// When IndexActivity is already showing and the target is IndexActivity, the intent
			// goes to its dispatchToFragment instead of starting a new activity. For example,
			// UI_GOODS there calls dispatchToFragment(2, intent).
			if (activity.getClass() == IndexActivity.class && toClass == IndexActivity.class ) {
				((IndexActivity)activity).dispatchToFragment(index_type, intent);
			}else  {
				intent.setClass(activity, toClass);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * A second filter for the same action replaces the first.
	 */
	public void addFilter(String action, ResultCallback<String> callback) {
		filters.put(action, callback);
	}

	public void removeFilter(String action) {
		filters.remove(action);
	}

}
