/*
 * Shared instance that logs each stage of a request: start, success, failure, timeout and bad
 * status code. Each line carries the request's URL, method, parameters and elapsed milliseconds.
 * Start and success go to the debug log, and the failure kinds go to the warning log.
 */
package app.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Writes each request the network hooks report to the log; requests whose method is in the
// intercept list (empty: nothing in this project fills it) are blocked by the hook in UserAppHelper.
public class NetworkMonitor {
    private static final String TAG = "COM-NetworkMonitor";
    private static final NetworkMonitor instance = new NetworkMonitor();
    /**
     * Not synchronized; callers add to it through getInterceptMethods().
     */
    private final List<String> interceptMethods = new ArrayList<>();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Monitoring counts as on only while the intercept list holds at least one method.
        return !interceptMethods.isEmpty();
    }

    public List<String> getInterceptMethods() {
        // Returns the live list, not a copy, so changes the caller makes also change what
        // isEnabled() reports.
        return interceptMethods;
    }

    public void onStart(String url, String reqpara, String reqmethod) {
        Log.d(TAG, "start " + reqmethod + " " + url + " " + reqpara);
    }

    public void onSuccess(String url, String result, String reqmethod, int lasttime) {
        Log.d(TAG, "success " + reqmethod + " " + url + " " + lasttime + "ms " + result);
    }

    public void onFail(String url, String msg, String reqmethod, String reqpara, int lasttime) {
        Log.w(TAG, "fail " + reqmethod + " " + url + " " + reqpara + " " + lasttime + "ms " + msg);
    }

    public void onTimeoutFail(String url, String msg, String reqpara, int lasttime) {
        Log.w(TAG, "timeout " + url + " " + reqpara + " " + lasttime + "ms " + msg);
    }

    public void onCodeFail(String url, String result, String msg, String reqmethod, String reqpara, int code) {
        Log.w(TAG, "code " + code + " " + reqmethod + " " + url + " " + reqpara + " " + msg + " " + result);
    }
}
