// Stands in for the network library the project calls as com.android.volley
// (the maker's own variant, served by no registry).
package com.android.volley;

// Hooks every request passes. reqmethod is the request's bizName, reqpara its form body (blank:
// requests carry their data in the URL), lasttime the milliseconds since the request started.
public interface RequestIntercepter {

    boolean isRequestOnIntercept(String url, String reqmethod);

    void networkOnStart(String url, String reqmethod, String reqpara);

    void networkOnSuccess(String url, String reqmethod, int lasttime, String result);

    void networkOnCodeFail(String url, String msg, String reqmethod, String reqpara, int code, String result);

    void networkOnFail(String url, String reqmethod, String reqpara, int lasttime, String msg);

    void networkOnTimeoutFail(String url, String reqmethod, String reqpara, int lasttime, String msg);

    boolean isNetworkReachable();
}
