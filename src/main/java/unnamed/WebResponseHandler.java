/*
 * Turns an HttpRequestTask's messages into callbacks. dispatch runs on the thread that calls it.
 * It decodes a response into the chosen result type, decrypting it when an encrypt key is set, and
 * stores the text in a SQLite cache. It then calls the matching ...Ready hook on that thread and
 * sends the message to an Android Handler, so the plain hook runs on the looper thread that built
 * this object. loadCache replays a stored response through the same path, flagged with isCache.
 * Every hook does nothing here; a subclass overrides the ones it needs.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belleno.base.BaseAppManager;
import com.belleno.client.ResultCallback;
import com.belleno.sqlite.dbclass.DatabaseHelper;
import com.belleno.sqlite.dbclass.WebCacheDao;
import com.belleno.sqlite.dbclass.WebCachePojo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebResponseHandler {

    /**
     * Message codes shared with HttpRequestTask; dispatch and handleMessage both switch on them.
     */
    protected static final int MSG_RESPONSE = 0;
    protected static final int MSG_ERROR = 1;
    protected static final int MSG_START = 2;
    protected static final int MSG_FINISH = 3;

    /**
     * Chooses how dispatch decodes a response: raw bytes, text, JSONObject or JSONArray. For
     * RESULT_FILE nothing is decoded, since readResponse has already written the body to
     * saveFilePath.
     */
    public static final int RESULT_BYTES = 0;
    public static final int RESULT_STRING = 1;
    public static final int RESULT_JSON_OBJECT = 2;
    public static final int RESULT_JSON_ARRAY = 3;
    public static final int RESULT_FILE = 4;

    /**
     * Built by initHandler with the no-argument Handler constructor, so it is bound to the looper
     * of the thread that constructs this object, and that thread must have a looper.
     */
    private Handler handler;

    private int resultType = RESULT_JSON_OBJECT;
    private String saveFilePath = "";
    private Context context=null;
    /**
     * url and params are not filled from the WebRequest; they come only from setUrl and setParams
     * and, together with responseText, make up each cache entry.
     */
    private String url="";
    private Map<String,Object> params=null;
    /**
     * Serialized once by buildCacheEntry and reused afterwards; setParamsJson replaces it.
     */
    private String paramsJson = null;
    /**
     * Last raw body read by decodeResponse; saveCache stores it.
     */
    private String responseText = "";
    private boolean cacheEnabled = true;

    private String encryptKey="";

    /**
     * Run on the looper thread after a network MSG_FINISH, but not after a cached replay.
     */
    private ArrayList<ResultCallback<Boolean>> callbacks = new ArrayList<ResultCallback<Boolean>>();

    public WebResponseHandler(Context context) {
        this.context = context;
        initHandler();
    }

    public WebResponseHandler(Context context,boolean openCache) {
        this.context = context;
        this.cacheEnabled = openCache;
        initHandler();
    }

    public WebResponseHandler(Context context,int type) {
        this.context = context;
        resultType = type;
        initHandler();
    }

    public WebResponseHandler(Context context,int type,String saveFilePath) {
        this.context = context;
        resultType = type;
        this.saveFilePath = saveFilePath;
        initHandler();
    }

    public WebResponseHandler(Context context,int type,String saveFilePath,boolean openCache) {
        this.context = context;
        resultType = type;
        this.saveFilePath = saveFilePath;
        this.cacheEnabled = openCache;
        initHandler();
    }

    public WebResponseHandler(Context context,int type,boolean openCache) {
        this.context = context;
        resultType = type;
        this.cacheEnabled = openCache;
        initHandler();
    }

    /**
     * A save path alone implies RESULT_FILE; the same path is what handleMessage posts once the
     * file is saved.
     */
    public WebResponseHandler(Context context, String saveFilePath) {
        this.context = context;
        resultType = RESULT_FILE;
        this.saveFilePath = saveFilePath;
        initHandler();
    }

    public WebResponseHandler(Context context, String saveFilePath,boolean openCache) {
        this.context = context;
        resultType = RESULT_FILE;
        this.saveFilePath = saveFilePath;
        this.cacheEnabled = openCache;
        initHandler();
    }

    private void initHandler(){
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the looper thread; isCache comes from the bundle that dispatch filled
                // in.
                boolean isCache=msg.getData().getBoolean("isCache");
                switch (msg.what) {
                    case MSG_START:
                        onStart(isCache);
                        break;
                    case MSG_FINISH:
                        onFinish(isCache);
                        // The callbacks get onResult(false) in every case, because this branch
                        // runs only when isCache is false.
                        if(!isCache){
                            for(ResultCallback<Boolean> obj:callbacks){
                                obj.onResult(isCache);
                            }
                        }
                        break;
                    case MSG_RESPONSE:
                        switch (resultType) {
                            case RESULT_BYTES:
                                // Only network results, not cached replays, are also posted to
                                // BaseAppManager's helper, and only when BaseAppManager.instance
                                // exists.
                                if(BaseAppManager.instance!=null&&!isCache)
                                    BaseAppManager.instance.helper.post(FilterEvents.EVENT_HTTP_FILTER_BYTE,msg.obj);
                                onBytesResult((byte[]) msg.obj, isCache);
                                break;
                            case RESULT_STRING:
                                if(BaseAppManager.instance!=null&&!isCache)
                                    BaseAppManager.instance.helper.post(FilterEvents.EVENT_HTTP_FILTER_STRING,msg.obj);
                                onStringResult((String) msg.obj, isCache);
                                break;
                            case RESULT_JSON_OBJECT:
                                if(BaseAppManager.instance!=null&&!isCache)
                                    BaseAppManager.instance.helper.post(FilterEvents.EVENT_HTTP_FILTER_JSONOBJECT,msg.obj);
                                onJsonObjectResult((JSONObject) msg.obj, isCache);
                                break;
                            case RESULT_JSON_ARRAY:
                                if(BaseAppManager.instance!=null&&!isCache)
                                    BaseAppManager.instance.helper.post(FilterEvents.EVENT_HTTP_FILTER_JSONARRAY,msg.obj);
                                onJsonArrayResult((JSONArray) msg.obj, isCache);
                                break;
                            case RESULT_FILE:
                                if(BaseAppManager.instance!=null&&!isCache)
                                    BaseAppManager.instance.helper.post(FilterEvents.EVENT_HTTP_FILTER_FILE,saveFilePath);
                                onFileSaved(isCache);
                                break;
                        }
                        break;
                    case MSG_ERROR:
                        onErrorResult(isCache);
                        break;
                }
            }
        };
    }

    /**
     * Entry point for HttpRequestTask; every message it sends is dispatched as not cached.
     */
    public void dispatchMessage(Message msg){
        dispatch(msg,false);
    }

    /**
     * Does nothing when caching is off, the context is null or no row is found. Otherwise the
     * stored text is sent again as MSG_RESPONSE and then MSG_FINISH, both flagged as cached.
     * getBytes here and new String in decodeResponse both use the platform default charset, so the
     * text comes back unchanged.
     */
    public void loadCache() {
        if(!cacheEnabled||context==null)
            return;
        WebCacheDao dao = new WebCacheDao(new DatabaseHelper(context));
        String response = dao.findWebCache(buildCacheEntry());
        if(response!=null){
            Message message = new Message();
            message.what = MSG_RESPONSE;
            message.obj = response.getBytes();
            dispatch(message, true);
            message = new Message();
            message.what = MSG_FINISH;
            dispatch(message, true);
        }
    }

    /**
     * paramsJson is computed on the first call and then reused, so params set later do not change
     * the entry unless setParamsJson is called as well. Null params give an empty params string.
     */
    private WebCachePojo buildCacheEntry(){
        WebCachePojo entry = new WebCachePojo();
        entry.setUrl(url);
        entry.setData(responseText);
        if(paramsJson==null){
            if(params==null){
                paramsJson = "";
            }else{
                paramsJson = new JSONObject(params).toString();
            }
        }
        entry.setParams(paramsJson);
        return entry;
    }

    /**
     * Failures are only printed, so a cache error never turns a good response into an error.
     */
    private void saveCache() {
        if(!cacheEnabled||context==null){
            return;
        }
        try {
            WebCacheDao dao = new WebCacheDao(new DatabaseHelper(context));
            dao.insertOrUpdate(buildCacheEntry());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The raw text is kept here; dispatch caches it once it has decoded into the result type, so
     * cache replays decrypt again and a body that fails leaves the cache as it was. A cache replay
     * also writes the same entry back.
     */
    private String decodeResponse( byte[] bytes) throws Exception{
        String new_response = "";
        // The bytes are decoded with the platform default charset.
        responseText = new String(bytes);
        // An encrypted body is read as JSON, and field "r" is decrypted. If that fails, the error
        // is logged and thrown, so the caller sends MSG_ERROR.
        if(encryptKey.equals(""))
            new_response=responseText;
        else{
            HttpLogger.debug("http response old str",responseText);
            try{
                new_response=CryptoUtil.decrypt(new JSONObject(responseText).getString("r"),encryptKey,HttpRequestTask.RESPONSE_CHARSET);
                HttpLogger.debug("http response new str",new_response);
            }catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }
        HttpLogger.info("http_response",new_response);
        return new_response;
    }

    /**
     * Keeps the isCache flag, so a failed cached replay is reported as cached.
     */
    private void onError(Exception e,boolean isCache){
        Message _msg = new Message();
        _msg.what = MSG_ERROR;
        dispatch(_msg,isCache);
        e.printStackTrace();
    }

    /**
     * Decoding happens here, on the calling thread, before the message reaches the looper, and the
     * ...Ready hook runs first, so it sees the result before the plain hook does. On a decode
     * failure the response message is dropped and MSG_ERROR is sent instead.
     */
    protected void dispatch(Message msg,boolean isCache){
        // getData creates the message's Bundle if it has none, and the flag travels with the
        // message to handleMessage.
        msg.getData().putBoolean("isCache", isCache);
        switch (msg.what) {
            case MSG_RESPONSE:
                byte[] bytes = (byte[])msg.obj;
                switch (resultType) {
                    // Raw bytes are passed on as received, with no decryption and no caching.
                    case RESULT_BYTES:
                        onBytesResultReady( bytes, isCache);
                        msg.obj = bytes;
                        handler.sendMessage(msg);
                        break;
                    case RESULT_STRING:
                        String response;
                        try{
                            response=decodeResponse(bytes);
                            saveCache();
                        }catch (Exception e) {
                            onError(e,isCache);
                            // break leaves the inner switch, which skips both the hook and the
                            // send.
                            break;
                        }
                        onStringResultReady(response, isCache);
                        msg.obj = response;
                        handler.sendMessage(msg);
                        break;
                    case RESULT_JSON_OBJECT:
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(decodeResponse(bytes));
                            saveCache();
                        } catch (Exception e) {
                            onError(e,isCache);
                            break;
                        }
                        onJsonObjectResultReady(jsonObject, isCache);
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                        break;
                    case RESULT_JSON_ARRAY:
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(decodeResponse(bytes));
                            saveCache();
                        } catch (Exception e) {
                            onError(e,isCache);
                            break;
                        }
                        onJsonArrayResultReady(jsonArray, isCache);
                        msg.obj = jsonArray;
                        handler.sendMessage(msg);
                        break;
                    case RESULT_FILE:
                        // The body has already gone to the file, so the message carries no data
                        // and no cache entry is saved.
                        onFileSavedReady(isCache);
                        msg.obj=null;
                        handler.sendMessage(msg);
                        break;
                }
                break;
            case MSG_START:
                onStartReady(isCache);
                handler.sendMessage(msg);
                break;
            case MSG_FINISH:
                onFinishReady(isCache);
                handler.sendMessage(msg);
                break;
            case MSG_ERROR:
                onErrorReady(isCache);
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Hooks come in pairs: each ...Ready method runs inside dispatch on the dispatching thread,
     * and the plain one runs afterwards on the looper thread.
     */
    public void onStart(boolean isCache) {
    }
    public void onStartReady(boolean isCache) {
    }

    public void onFinish(boolean isCache) {
    }
    public void onFinishReady(boolean isCache) {
    }

    public void onStringResult(String response,boolean isCache) {
    }
    public void onStringResultReady(String response,boolean isCache) {
    }

    public void onBytesResult(byte[] response,boolean isCache) {
    }
    public void onBytesResultReady(byte[] response,boolean isCache) {
    }

    public void onJsonObjectResult(JSONObject response,boolean isCache) {
    }
    public void onJsonObjectResultReady(JSONObject response,boolean isCache) {
    }

    public void onJsonArrayResult(JSONArray response,boolean isCache) {
    }
    public void onJsonArrayResultReady(JSONArray response,boolean isCache) {
    }

    public void onFileSaved(boolean isCache) {
    }
    public void onFileSavedReady(boolean isCache) {
    }

    public void onErrorResult(boolean isCache) {
    }
    public void onErrorReady(boolean isCache) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(String paramsStr) {
        this.paramsJson = paramsStr;
    }

    public Context getContext() {
        return context;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public int getResultType() {
        return resultType;
    }

    public void addCallback(ResultCallback<Boolean> obj) {
        this.callbacks.add(obj);
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    /**
     * Delegates to BaseAppManager with this handler's context; execute uses the result to decide
     * whether to replay the cache.
     */
    public boolean isNetworkAvailable() {
        return BaseAppManager.isNetworkConnected(context);
    }
}
