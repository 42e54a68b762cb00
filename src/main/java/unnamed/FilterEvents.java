package unnamed;

/**
 * 事件常量
 * 
 */
public class FilterEvents {

	/**
	 * 网络请求byte回调
	 */
	public static final String EVENT_HTTP_FILTER_BYTE = "EVENT_HTTP_FILTER_BYTE";

	/**
	 * 网络请求string回调
	 */
	public static final String EVENT_HTTP_FILTER_STRING = "EVENT_HTTP_FILTER_STRING";

	/**
	 * 网络请求JSONObject回调
	 */
	public static final String EVENT_HTTP_FILTER_JSONOBJECT = "EVENT_HTTP_FILTER_JSONOBJECT";

	/**
	 * 网络请求JSONArray回调
	 */
	public static final String EVENT_HTTP_FILTER_JSONARRAY = "EVENT_HTTP_FILTER_JSONARRAY";

	/**
	 * 网络请求File回调
	 */
	public static final String EVENT_HTTP_FILTER_FILE = "EVENT_HTTP_FILTER_FILE";

	/**
	 * 网络状态变化
	 */
	public static final String EVENT_NETWORK = "EVENT_NETWORK";
}
