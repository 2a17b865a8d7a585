// Stands in for the network library the project calls as com.android.volley
// (the maker's own variant, served by no registry).
package com.android.volley;

import java.util.UUID;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final String requestUUID = UUID.randomUUID().toString();
    private Object tag;
    private boolean shouldCache = true;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    // The service name the interceptor sees for this request.
    public String getBizName() {
        return "";
    }

    // Framework encryption is not reproduced here: requests go out as written.
    public boolean useFrameworkEncryption() {
        return false;
    }

    protected abstract T parseResponse(String text);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
