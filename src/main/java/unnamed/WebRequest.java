/*
 * Holds everything one HTTP call needs (URL, parameter map, method, upload and download listeners
 * and the response handler), and HttpRequestTask reads it while the call runs.
 */
package unnamed;

import java.util.HashMap;

import unnamed.ProgressMultipartEntity.ProgressListener;

public class WebRequest {

    private String url="";
    private HashMap<String,Object> params;
    /**
     * Only a default; the HttpRequestTask factories overwrite it.
     */
    private String method="post";
    private ProgressListener downProgress;
    private ProgressListener uploadProgress;
    private WebResponseHandler handler;

    /**
     * encryptKey must not be null, since equals is called on it, and a non-empty key needs a
     * non-null params map. The map is stored, not copied, so the "TTDT" entry added here also
     * appears in the caller's map: "file" for RESULT_FILE handlers, otherwise "json".
     */
    public WebRequest(String url, HashMap<String, Object> params ,String encryptKey,ProgressListener downProgress,
                      ProgressListener uploadProgress, WebResponseHandler handler) {
        this.url = url;
        this.params = params;
        this.downProgress = downProgress;
        this.uploadProgress = uploadProgress;
        this.handler = handler;
        this.handler.setEncryptKey(encryptKey);
        if(!encryptKey.equals("")) {
            String ttdt = "json";
            if(this.handler.getResultType()==WebResponseHandler.RESULT_FILE)
                ttdt = "file";
            this.params.put("TTDT", ttdt);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public ProgressListener getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(ProgressListener downProgress) {
        this.downProgress = downProgress;
    }

    public ProgressListener getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(ProgressListener uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public WebResponseHandler getHandler() {
        return handler;
    }

    public void setHandler(WebResponseHandler handler) {
        this.handler = handler;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
