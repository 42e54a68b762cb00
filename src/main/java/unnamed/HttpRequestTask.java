/*
 * Performs one HTTP call in run and reports it to the request's WebResponseHandler as start,
 * response, error and finish messages. A create... factory stamps the method onto the WebRequest
 * and hands the task to WorkerThreadPool. run calls execute, which either replays the handler's
 * cache or builds the request and sends it through one DefaultHttpClient shared by all tasks.
 * readResponse un-gzips the body when needed and copies it to a file, a byte array or both. cancel
 * may be called from any thread.
 */
package unnamed;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpRequestTask extends Thread {

    /**
     * Limits for the shared client, with timeouts in milliseconds: up to 800 connections overall
     * and 400 per route, 60 s to wait for a pooled connection, and 30 s each to connect and
     * between reads.
     */
    public static final int MAX_TOTAL_CONNECTIONS                       = 800;
    public static final int CONN_MANAGER_TIMEOUT                        = 60000;
    public static final int MAX_CONNECTIONS_PER_ROUTE                   = 400;
    public static final int CONNECT_TIMEOUT                             = 30000;
    public static final int SOCKET_TIMEOUT                              = 30000;
    public static final boolean USE_EXPECT_CONTINUE                     = true;
    public static final boolean FOLLOW_REDIRECTS                        = true;

    /**
     * Cache modes used by execute: CACHE_NONE goes to the network unless the handler reports no
     * network, and then replays the cache instead; CACHE_ONLY replays the cache and sends nothing;
     * any other value, CACHE_OFFLINE_FALLBACK included, goes to the network unless the task is
     * cancelled.
     */
    public static final int CACHE_NONE = 0;
    public static final int CACHE_ONLY = 2;
    public static final int CACHE_OFFLINE_FALLBACK = 3;

    private static final int MAX_RETRY = 1;

    /**
     * Used for form fields, multipart text parts and the PUT JSON body; it is static, so a change
     * affects every later task.
     */
    public static String REQUEST_CHARSET   = "gbk";
    /**
     * Read by WebResponseHandler when it decrypts a response.
     */
    public static String RESPONSE_CHARSET   = "gbk";
    /**
     * Built on first use by getHttpClient and dropped by closeClient; both methods are
     * synchronized on the class.
     */
    public static DefaultHttpClient sharedHttpClient = null;

    private WebRequest request = null;
    /**
     * Volatile because cancel may run on another thread; execute checks it before building a
     * request and again just before sending.
     */
    private volatile boolean cancelled = false;

    private int retryCount = 1;
    private int cacheType = CACHE_NONE;

    /**
     * Volatile so that cancel, running on another thread, sees the request once execute has built
     * it.
     */
    private volatile HttpRequestBase httpRequest = null;

    private HttpRequestTask(WebRequest request, String method, int cacheType) {
        this.request = request;
        request.setMethod(method);
        this.cacheType = cacheType;
    }

    public static HttpRequestTask createPost(WebRequest request,int cacheType){
        return create(request,"post", cacheType);
    }

    public static HttpRequestTask createGet(WebRequest request,int cacheType){
        return create(request,"get", cacheType);
    }

    public static HttpRequestTask createPut(WebRequest request,int cacheType){
        return create(request,"put", cacheType);
    }

    public static HttpRequestTask createDelete(WebRequest request,int cacheType){
        return create(request,"delete", cacheType);
    }

    /**
     * Hands the new task to WorkerThreadPool.execute straight away; callers keep the returned task
     * to cancel it or to read its request.
     */
    private static HttpRequestTask create(WebRequest request,String method,int cacheType){
        HttpRequestTask webClient = new HttpRequestTask(request, method, cacheType);
        WorkerThreadPool.execute(webClient);
        return webClient;
    }

    /**
     * Acts only if the given client is still the shared one, so a failure on a client that another
     * task has already replaced leaves the new client untouched. Clearing the field makes the next
     * getHttpClient build a fresh client.
     */
    private static synchronized void closeClient(DefaultHttpClient _httpClient) {
        if(_httpClient==sharedHttpClient){
            sharedHttpClient.clearRequestInterceptors();
            sharedHttpClient.clearResponseInterceptors();

            sharedHttpClient.getConnectionManager().closeExpiredConnections();
            sharedHttpClient.getConnectionManager().shutdown();

            sharedHttpClient=null;
        }
    }

    /**
     * ThreadSafeClientConnManager lets every task thread use the one client at the same time.
     */
    private static synchronized DefaultHttpClient getHttpClient(){
        if(sharedHttpClient==null) {
            HttpParams params = new BasicHttpParams();

            ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
            ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
            HttpProtocolParams.setUseExpectContinue(params, USE_EXPECT_CONTINUE);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);

            sharedHttpClient = new DefaultHttpClient(connMgr, params);
        }
        return sharedHttpClient;
    }

    /**
     * A 200 response with a body is handed to the handler. Every other outcome inside the try
     * leaves loadSuccess false, and the finally block then either calls execute again, counted by
     * retryCount against MAX_RETRY, or throws, which run turns into MSG_ERROR. The cache branches
     * send no request and throw nothing.
     */
    private void execute() throws Exception{
        WebResponseHandler webClientHandler = request.getHandler();
        if(cacheType==CACHE_NONE&&!webClientHandler.isNetworkAvailable()){//无网络
            webClientHandler.loadCache();
        }else if(cacheType==CACHE_ONLY){//仅有缓存
            getRequest().getHandler().loadCache();
        }else if(!cancelled) {
            boolean loadSuccess = false;
            DefaultHttpClient _httpClient = getHttpClient();
            // Any method other than post, get or put, in any letter case, is sent as a DELETE.
            String method = request.getMethod().toLowerCase();
            HttpLogger.info("http_url","("+method+")"+request.getUrl());
            HttpLogger.info("http_params",request.getParams().toString());
            if (method.equals("post")) {
                HttpPost httpPost = new HttpPost(request.getUrl());
                HttpEntity entity;
                boolean existFile = false;
                // Only the exact class File switches the body to multipart; a subclass of File or
                // a null value does not.
                Object[] objs = request.getParams().values().toArray();
                for(int i=0;i<objs.length;i++){
                    if(objs[i]!=null&&objs[i].getClass() == File.class){
                        existFile=true;
                        break;
                    }
                }
                if (existFile) {
                    MultipartEntity multipartEntity;
                    if (request.getUploadProgress() == null)
                        multipartEntity = new MultipartEntity();
                    else
                        multipartEntity = new ProgressMultipartEntity(request.getUploadProgress());

                    for (Map.Entry<String, Object> item : request.getParams().entrySet()) {
                        String key = item.getKey();
                        Object value = item.getValue();
                        // A null value becomes an empty text part, a File that does not exist is
                        // left out without error, and anything else is sent as its toString() in
                        // REQUEST_CHARSET.
                        if (value == null)
                            multipartEntity.addPart(key, new StringBody(""));
                        else if (value.getClass() == File.class) {
                            if(((File) value).exists())
                                multipartEntity.addPart(key, new FileBody((File) value));
                        } else
                            multipartEntity.addPart(key, new StringBody(value.toString(), Charset.forName(REQUEST_CHARSET)));
                    }
                    entity = multipartEntity;
                } else {
                    // Without files the params form a URL-encoded body with nulls sent as empty
                    // strings; for example, a=1 and b=null give a=1 and a b with no value.
                    ArrayList<BasicNameValuePair> pairList = new ArrayList<BasicNameValuePair>();
                    for (Map.Entry<String,Object> item : request.getParams().entrySet()) {
                        Object obj = item.getValue();
                        String value = "";
                        if(obj!=null)
                            value = obj.toString();
                        BasicNameValuePair pair = new BasicNameValuePair(item.getKey(), value);
                        pairList.add(pair);
                    }
                    entity = new UrlEncodedFormEntity(pairList, REQUEST_CHARSET);
                }

                httpPost.setEntity(entity);
                httpRequest=httpPost;
            } else if (method.equals("get")) {
                HttpGet httpGet=new HttpGet(request.getUrl());
                // getWithParams has already put the params in the URL; here they go only into the
                // method's HttpParams.
                HttpParams params=httpGet.getParams();
                for (Map.Entry<String,Object> item : request.getParams().entrySet()) {
                    params.setParameter(item.getKey(), item.getValue());
                }
                httpRequest=httpGet;
            } else if (method.equals("put")) {
                HttpPut httpPut =new HttpPut(request.getUrl());
                // A PUT sends its params as a JSON object in its body.
                StringEntity entity = new StringEntity(new JSONObject(request.getParams()).toString(), REQUEST_CHARSET);
                entity.setContentType("application/json; charset=" + REQUEST_CHARSET);
                httpPut.setEntity(entity);
                httpRequest=httpPut;
            } else {//delete
                // A DELETE sends its params in its URL's query string.
                HttpDelete httpDelete=new HttpDelete(BsHttpRequest.withParams(request.getUrl(), request.getParams()));
                httpRequest=httpDelete;
            }

            try {
                // A cancel() that came before httpRequest was set could not abort it.
                if (cancelled)
                    httpRequest.abort();
                httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
                HttpResponse response = _httpClient.execute(httpRequest);
                int code = response.getStatusLine().getStatusCode();
                // Only 200 counts as success; a 204 or a 404, for example, is only logged and then
                // takes the retry-or-throw path.
                if (code == HttpStatus.SC_OK) {
                    HttpLogger.debug("http-code:", code + "");
                    // Stays 0 when the header is missing, and that 0 reaches download listeners as
                    // the total.
                    long contentLength = 0;
                    Header contentLengthHeader=response.getFirstHeader("Content-Length");
                    if(contentLengthHeader!=null)
                        contentLength=Long.parseLong(contentLengthHeader.getValue());
                    HttpEntity entity = response.getEntity();
                    if(entity!=null) {
                        Message message = new Message();
                        message.what = WebResponseHandler.MSG_RESPONSE;
                        message.obj = readResponse(entity.getContent(), contentLength);
                        request.getHandler().dispatchMessage(message);
                        // Set once dispatchMessage returns, so a body the handler cannot decode
                        // still counts as loaded here; the handler reports that case itself with
                        // MSG_ERROR.
                        loadSuccess = true;
                    }
                } else {
                    HttpLogger.error("http-code:", code + "");
                }
            }catch (HttpException e1) {
                e1.printStackTrace();
                loadSuccess = false;
                // A protocol error discards the shared client, so the next task builds a fresh
                // one.
                closeClient(_httpClient);
            }catch (Exception e1){
                e1.printStackTrace();
                loadSuccess = false;
                if(e1.getMessage().contains("Connection pool shut down"))
                    closeClient(_httpClient);
            }finally {
                // Also marks the task cancelled and aborts the request if it is still open, which
                // releases its connection.
                cancel();//release httpRequest
                if (!loadSuccess) {
                    if (retryCount < MAX_RETRY) {
                        retryCount++;
                        execute();
                    } else {
                        throw new Exception("加载失败！");
                    }
                }
            }
        }
    }

    /**
     * The handler gets MSG_START first and MSG_FINISH last, with MSG_ERROR between them when
     * execute throws. A cache replay inside execute sends its own cached response and finish
     * before this uncached MSG_FINISH.
     */
    @Override
    public void run() {
        Message message = new Message();
        message.what = WebResponseHandler.MSG_START;
        request.getHandler().dispatchMessage(message);
        try {
            execute();
        } catch (Exception e1) {
            Message message1 = new Message();
            message1.what = WebResponseHandler.MSG_ERROR;
            request.getHandler().dispatchMessage(message1);
        }finally {
            Message message1 = new Message();
            message1.what = WebResponseHandler.MSG_FINISH;
            request.getHandler().dispatchMessage(message1);
        }
    }

    /**
     * Returns the body bytes, or null for a RESULT_FILE handler. With a non-empty save path the
     * body is also written to that file, after its parent directories are created.
     */
    private byte[] readResponse(InputStream inStream,long contentLength) throws Exception{
        ByteArrayOutputStream outStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bis=null;
        byte[] data = null;
        try {
            bis = new BufferedInputStream(inStream);
            // Marking, reading and resetting let whichever stream follows read the two sniffed
            // bytes again, so no body data is lost.
            bis.mark(2);
            byte[] header = new byte[2];
            int result= bis.read(header);
            bis.reset();
            int headerData = readHeaderShort(header);
            if (result != -1 && headerData == 8075) {// gzip magic bytes 0x1f 0x8b
                inStream = new GZIPInputStream(bis);
            } else {
                inStream = bis;
            }

            WebResponseHandler handler=request.getHandler();
            boolean isFile=handler.getResultType()==WebResponseHandler.RESULT_FILE;
            if(isFile||!handler.getSaveFilePath().equals("")){
                File file = new File(handler.getSaveFilePath());
                file.getParentFile().mkdirs();
                fileOutputStream = new FileOutputStream(file);
            }

            if(!isFile)
                outStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            int len;
            // bytesRead counts bytes after un-gzipping; for example, after three reads of 1024
            // bytes each the listener gets (3072, contentLength).
            while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                bytesRead+=len;
                if(fileOutputStream!=null)
                    fileOutputStream.write(buffer, 0, len);
                if(outStream!=null)
                    outStream.write(buffer, 0, len);
                if(request.getDownProgress()!=null)
                    request.getDownProgress().onProgress(bytesRead,contentLength);
            }
            HttpLogger.debug("http-length:"+ request.getUrl(),bytesRead+"");
            if(outStream!=null)
                data = outStream.toByteArray();
        } finally {
            // Each close has its own try, so one failing close does not stop the rest.
            if(bis != null){
                try {bis.close();
                } catch (Exception e) {e.printStackTrace();}
            }
            if(fileOutputStream != null){
                try {fileOutputStream.close();
                } catch (Exception e) {e.printStackTrace();}
            }
            if(outStream!=null)
                try { outStream.close();
                } catch (Exception e) {e.printStackTrace();}
            if(inStream != null){
                try {inStream.close();
                } catch (Exception e) {e.printStackTrace();}
            }
        }
        return data;
    }

    /**
     * Sets the flag first, so an execute that has not yet built its request stops at its checks.
     * An already aborted request is left alone, and any error from abort is ignored.
     */
    public void cancel(){
        cancelled=true;
        if(httpRequest!=null&&!httpRequest.isAborted()) {
            try {
                httpRequest.abort();
            }catch (Throwable e){}
        }
    }

    /**
     * Joins two bytes big-endian: 0x1f and 0x8b give 0x1f00 | 0x8b = 7936 + 139 = 8075. The mask
     * keeps a negative second byte from spreading its sign bits.
     */
    private int readHeaderShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xFF);
    }

    public WebRequest getRequest() {
        return request;
    }
}
