/*
 * Sends BS-framework and plain HTTP requests by packing url, params, encryptKey and progress
 * listeners into a WebRequest and passing it to an HttpRequestTask factory. POSTs go through
 * encryptParams, which seals non-File values into an encrypted "s" entry when a key is set. A POST
 * with an empty String "p" is held in cachedRequests and re-sent by resendCached once p is known.
 * GET, PUT and DELETE skip encryption and caching. All settings are public static and shared;
 * waitForClients reports once every given task's handler has called back.
 */
package unnamed;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.belleno.client.ResultCallback;
import org.json.JSONObject;
import unnamed.ProgressMultipartEntity.ProgressListener;

public class BsHttpRequestAlt {

	public static String baseUrl = ""; // 预设的请求前缀
	/**
	 * Checked by postWithProgress before parking any request; false sends empty-p requests
	 * straight away with CACHE_NONE.
	 */
	public static boolean cacheEnabled = true; // 是否启用预登陆缓存

	/**
	 * Every WebRequest built here receives this value too, whether or not encryptParams used it.
	 */
	public static String encryptKey = ""; // 加密参数时必须有的密钥否则不加密

	public static String defaultPath = // 默认请求路径
			"/BSMaster?bs_checklogin=f&curPageOperID=curCommit&v=1.0";
	/**
	 * buildUrl switches to this for file-bearing params only when it is not empty.
	 */
	public static String uploadPath = "";

	/**
	 * Entries added by postWithProgress under url + JSON of the raw params; equal url and params
	 * overwrite, and resendCached sends and clears all.
	 */
	public static HashMap<String, WebRequest> cachedRequests = new HashMap<String, WebRequest>();

	/**
	 * 清除所有预登陆缓存请求，将p参数替换为指定值后重新发出
	 * @param pValue 指定的p参数值
	 */
	public static void resendCached(String pValue) {
		// Writing p before encrypting means the new value is part of the encrypted "s"; resent
		// tasks use CACHE_OFFLINE_FALLBACK and are not returned.
		for (WebRequest request : cachedRequests.values()) {
			request.getParams().put("p", pValue);
			request.setParams(encryptParams(request.getParams(), request.getHandler()));
			HttpRequestTask.createPost(request, HttpRequestTask.CACHE_OFFLINE_FALLBACK);
		}
		// Clearing inside the loop would break the values() iteration with
		// ConcurrentModificationException.
		cachedRequests.clear();
	}

	/**
	 * 等待所有指定的网络客户端请求结束再触发回调
	 * @param callback 结束后触发的回调
	 * @param clients 要检测的网络客户端请求
	 */
	public static void waitForClients(final ResultCallback<Boolean> callback, HttpRequestTask... clients) {
		new ClientsDoneWaiterAlt(callback, clients);
	}

	/**
	 * 发起BS框架的网络请求
	 * @param curBSID 当前业务ID，与baseUrl及预设路径拼接形成完整URL
	 * @param opname 业务操作名
	 * @param params 需要发送的参数
	 * @param handler 网络请求监听
	 * @return HttpRequestTask 如果请求已经被预登陆缓存则返回null
	 */
	public static HttpRequestTask postWithBsid(String curBSID, String opname, HashMap<String, Object> params, WebResponseHandler handler) {
		// The path choice looks at the unencrypted params, so a File anywhere selects uploadPath
		// when it is set.
		return post(buildUrl(curBSID, opname, hasFile(params)), params, handler);
	}

	/**
	 * 发起BS框架的带进度回调的网络请求
	 * @param curBSID 当前业务ID，与baseUrl及预设路径拼接形成完整URL
	 * @param opname 业务操作名
	 * @param params 需要发送的参数
	 * @param downProgress 下载进度回调
	 * @param uploadProgress 上传进度回调
	 * @param handler 网络请求监听
	 * @return HttpRequestTask 如果请求已经被预登陆缓存则返回null
	 */
	public static HttpRequestTask postWithBsidProgress(String curBSID, String opname,
													   HashMap<String, Object> params,
													   ProgressListener downProgress,
													   ProgressListener uploadProgress,
													   WebResponseHandler handler) {
		return postWithProgress(buildUrl(curBSID, opname, hasFile(params)),
								params,
								downProgress,
								uploadProgress,
								handler);
	}

	/**
	 * 发起post请求
	 * @param url 完整的URL
	 * @param params 发送参数
	 * @param handler 网络请求监听
	 * @return HttpRequestTask 如果请求已经被预登陆缓存则返回null
	 */
	public static HttpRequestTask post(final String url,
								 final HashMap<String, Object> params,
								 final WebResponseHandler handler) {
		return postWithProgress(url, params, null, null, handler);
	}

	/**
	 * 发起带进度回调的post请求
	 * @param url 完整的URL
	 * @param params 发送参数
	 * @param downProgress 下载进度回调
	 * @param uploadProgress 上传进度回调
	 * @param handler 网络请求监听
	 * @return HttpRequestTask 如果请求已经被预登陆缓存则返回null
	 */
	public static HttpRequestTask postWithProgress(final String url,
								 final HashMap<String, Object> params,
								 final ProgressListener downProgress,
								 final ProgressListener uploadProgress,
								 final WebResponseHandler handler) {
		// The handler receives the url and raw params first; encryptParams may later add the
		// encrypted JSON.
		handler.setUrl(url);
		handler.setParams(params);

		int cacheType = HttpRequestTask.CACHE_NONE;

		// 判断是否需要被预登录缓存
		if (cacheEnabled && params.containsKey("p") && ((String) params.get("p")).equals("")) { // 如果需要预登录缓存，则登录前任务添加回池
			cacheType = HttpRequestTask.CACHE_ONLY;
			// Raw params are stored so p can be filled in and encrypted at resend time.
			cachedRequests.put(url + new JSONObject(params).toString(),
			new WebRequest(url,
						   params,
						   encryptKey,
						   downProgress,
						   uploadProgress,
						   handler));
			// 预登录缓存不需要启用网络请求
			if (!handler.isCacheEnabled()) {
				return null;
			}
		}
		WebRequest request = new WebRequest(url,
												encryptParams(params, handler),
												encryptKey,
												downProgress,
												uploadProgress,
												handler);
		return HttpRequestTask.createPost(request, cacheType);
	}

	/**
	 * 发起get请求，参数自动拼接到url上
	 * @param url url请求地址
	 * @param params 请求的参数列表
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask getWithParams(String url,
						 HashMap<String, Object> params,
						 WebResponseHandler handler) {

		// Every value is turned into text with "" + value (null gives "null") and URL-encoded with
		// the default charset; keys are left raw. For url "/q" and id=7 the result is "/q?id=7".
		String appendParams = "";
		for (String key : params.keySet()) {
		    appendParams += "&" + key + "=" + URLEncoder.encode("" + params.get(key));
		}
		// The first "&" is replaced only when the url has no "?"; "/q?x=1" with id=7 becomes
		// "/q?x=1&id=7", and empty params on a url without "?" add just "?".
		if (url.indexOf("?") == -1) {
			url += "?" + appendParams.replaceFirst("&", "");
		} else {
			url += appendParams;
		}

		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		// An inactive handler cache selects CACHE_OFFLINE_FALLBACK, otherwise CACHE_NONE, here and
		// in each method below.
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												new HashMap<String, Object>(),
												encryptKey,
												null,
												null,
												handler);
		return HttpRequestTask.createGet(request, cacheType);
	}

	/**
	 * 发起带进度回调的get请求
	 * @param url url请求地址
	 * @param downProgress 下载进度回调
	 * @param uploadProgress 上传进度回调
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask getWithProgress(String url,
	 												ProgressListener downProgress,
													ProgressListener uploadProgress,
											 		WebResponseHandler handler) {
		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												new HashMap<String, Object>(),
												encryptKey,
												downProgress,
												uploadProgress,
												handler);
		return HttpRequestTask.createGet(request, cacheType);
	}

	/**
	 * 发起put请求
	 * @param url url请求地址
	 * @param params 请求的参数列表
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask sendJson(final String url,
								 final HashMap<String, Object> params,
	 							 final WebResponseHandler handler) {
		// PUT sends params untouched: no encryption and no handler.setParams.
		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												params,
												encryptKey,
												null,
												null,
												handler);
		return HttpRequestTask.createPut(request, cacheType);
	}

	/**
	 * 发起带进度回调的put请求
	 * @param url url请求地址
	 * @param downProgress 下载进度回调
	 * @param uploadProgress 上传进度回调
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask sendJsonWithProgress(String url,
												 ProgressListener downProgress,
												 ProgressListener uploadProgress,
										 		 WebResponseHandler handler) {
		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												new HashMap<String, Object>(),
												encryptKey,
												downProgress,
												uploadProgress,
												handler);
		return HttpRequestTask.createPut(request, cacheType);
	}

	/**
	 * 发起delete请求
	 * @param url url请求地址
	 * @param params 请求的参数列表
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask sendPlain(final String url,
											 final HashMap<String, Object> params,
											 final WebResponseHandler handler) {
		// DELETE puts params in the body map unencrypted instead of the url.
		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												params,
												encryptKey,
												null,
												null,
												handler);
		return HttpRequestTask.createDelete(request, cacheType);
	}

	/**
	 * 发起带进度回调的delete请求
	 * @param url url请求地址
	 * @param downProgress 下载进度回调
	 * @param uploadProgress 上传进度回调
	 * @param handler 请求的回调
	 */
	public static HttpRequestTask sendPlainWithProgress(String url,
												 ProgressListener downProgress,
												 ProgressListener uploadProgress,
										 		 WebResponseHandler handler) {
		handler.setUrl(url);
		int cacheType = HttpRequestTask.CACHE_NONE;
		if (!handler.isCacheEnabled()) {
			cacheType = HttpRequestTask.CACHE_OFFLINE_FALLBACK;
		}

		WebRequest request = new WebRequest(url,
												new HashMap<String, Object>(),
												encryptKey,
												downProgress,
												uploadProgress,
												handler);
		return HttpRequestTask.createDelete(request, cacheType);
	}

	// 将所有参数合并后加密
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> encryptParams(HashMap<String, Object> params, WebResponseHandler handler) {
		// An empty key or empty map returns the caller's map itself rather than a new one.
		if (encryptKey.equals("") || params.keySet().size() == 0) {
			return params; // 如果没有加密密钥或者参数为空，则不加密直接明文发送
		}
		// Collects File values under their keys and, at the end, the one "s" entry; other values
		// go into paramsJson.
		HashMap<String, Object> newParams = new HashMap<String, Object>();
		JSONObject paramsJson = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Order of checks: null to "", exact File kept aside, any Map nested as
				// JSONObject, exact JSONObject kept, everything else as toString().
				if (value == null) {
					paramsJson.put(key, "");
				} else if (value.getClass() == File.class) {
					newParams.put(key, value);
				} else if (Map.class.isAssignableFrom(value.getClass())) {
					paramsJson.put(key, new JSONObject((Map<String, Object>) value));
				} else if (value.getClass() == JSONObject.class) {
					paramsJson.put(key, value);
				} else {
					paramsJson.put(key, value.toString());
				}
			}
			// The handler's recorded JSON is made from an "s" that excludes p and the timestamp; p
			// is put back so the sent "s" covers it.
			if (paramsJson.has("p")) {
				String pValue = (String) paramsJson.get("p");
				paramsJson.remove("p");
				newParams.put("s", CryptoUtil.encrypt(paramsJson.toString(), encryptKey, HttpRequestTask.REQUEST_CHARSET));
				handler.setParamsJson(new JSONObject(newParams).toString());
				paramsJson.put("p", pValue);
			} else {
				newParams.put("s", CryptoUtil.encrypt(paramsJson.toString(), encryptKey, HttpRequestTask.REQUEST_CHARSET));
				handler.setParamsJson(new JSONObject(newParams).toString());
			}
			// The timestamp x makes the final "s" differ from one millisecond to the next, even
			// for equal params.
			paramsJson.put("x", System.currentTimeMillis() + "");
			newParams.put("s", CryptoUtil.encrypt(paramsJson.toString(), encryptKey, HttpRequestTask.REQUEST_CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newParams;
	}

	/**
	 * Exact-class test: a File subclass or a null value does not make this true.
	 */
	private static boolean hasFile(HashMap<String, Object> params) {
		boolean existFile = false;
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null && entry.getValue().getClass() == File.class) {
				existFile = true;
				break;
			}
		}
		return existFile;
	}

	/**
	 * Example: curBSID "B1", opname "list" and no File give baseUrl + defaultPath +
	 * "&curBSID=B1&opname=list", with no URL encoding.
	 */
	private static String buildUrl(String curBSID, String opname, boolean existFile) {
		String path;
		if (uploadPath.equals("")) {
			path = defaultPath;
		} else {
			if (existFile) {
				path = uploadPath;
			} else {
				path = defaultPath;
			}
		}

		return baseUrl + path + "&curBSID=" + curBSID + "&opname=" + opname;
	}

	/**
	 * One listener per non-null task; callback gets true only after every listener has been
	 * invoked at least once.
	 */
	private static class ClientsDoneWaiterAlt {

		private ResultCallback<Boolean> callback;

		/**
		 * Maps each listener to its reported flag; anonymous listeners hash by identity, so each
		 * task has its own entry.
		 */
		private HashMap<ResultCallback<Boolean>, Boolean> pendingClients;

		private ClientsDoneWaiterAlt(final ResultCallback<Boolean> callback, HttpRequestTask[] clients) {
			pendingClients = new HashMap<>();
			this.callback = callback;
			listenToClients(clients);
		}

		private void listenToClients(HttpRequestTask[] clients) {
			for (final HttpRequestTask webClient : clients) {
				if (webClient != null) {
					ResultCallback<Boolean> listener = new ResultCallback<Boolean>() {
						@Override
						public void onResult(Boolean obj) {
							// The incoming Boolean is ignored: any result counts as finished.
							pendingClients.put(this, true);
							checkAllDone();
						}
					};
					pendingClients.put(listener, false);
					webClient.getRequest().getHandler().addCallback(listener);
				}
			}
		}

		/**
		 * Locks on the waiter and exits at the first unfinished entry; if no task was tracked it
		 * is never reached, and after all finish each further call fires callback again.
		 */
		private synchronized void checkAllDone() {
			Collection<Boolean> clientStates = pendingClients.values();
			for (Boolean value : clientStates) {
				if (!value) {
					return;
				}
			}
			callback.onResult(true);
		}
	}
}
