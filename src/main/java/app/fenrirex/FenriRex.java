/*
 * Talks to a remote archive service through a shared Volley request queue to upload, look up,
 * download and delete text stored under a dataKey. uploadData, getArchive and deleteData each fill
 * a map with the key, the login token and the device id, turn it into JSON with Gson, pass that
 * through UserAppEnv's jniCall, and post the result as the ENCODE_DATA form field. Each reply is
 * AES-decrypted with encryptionKey and parsed as JSON, and its code field decides which callback
 * fires. getArchive chains into fetchArchive and downloadFile when the reply names a download
 * location. Every outcome reaches the caller through a callback with 1 for success and 0 for
 * failure.
 */
package app.fenrirex;

import app.channel.AesUtils;
import app.channel.DebugFlags;
import app.channel.SafeConverter;
import app.decoder.StringDecoder;
import app.helper.UserAppHelper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.utils.DevicesUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenriRex {
    /**
     * 秘钥
     */
    private static final String encryptionKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Receives the outcome of getArchive or fetchArchive. resultCode is 1 on success and 0 on
     * failure. content holds the downloaded text, or an empty string when there is nothing to
     * return or the request failed.
     */
    public interface DownloadCallback {
        void onResult(int resultCode, String resultMsg, String dataKey, String content);
    }

    /**
     * Receives the outcome of uploadData or deleteData: resultCode 1 for success, 0 for failure.
     * The dataKey is passed back so a caller can match the reply to its request.
     */
    public interface ResultCallback{
        void onResult(int resultCode, String resultMsg, String dataKey);
    }

    /**
     * Public entry to the same debug log the request handlers write to, always under the
     * FenriRexHelper tag.
     */
    public static void log(String log){
        logInternal(log);
    }

    /**
     * Sends a GET for the given relative path appended to a fixed base address and delivers the
     * body as text. The method returns as soon as the request is queued, so the callback runs
     * later.
     */
    private static void downloadFile(final String dataKey, String url, final DownloadCallback callback) {
        RequestQueue mQueue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, "https://cdn-archive.service.example/" + url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays 0 when the error carries no network response, so the log line below still
                // has a value to print.
                int code = 0;
                if (error != null && error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                // The status code only goes to the log. Callers get the same failure message
                // whatever the cause.
                callback.onResult(0, "get cloud archive fail, reason：download file fail", dataKey, "");
                log("download file fail ：status code ：" + code);
            }
        }) {
            @Override
            public String getBizName() {
                // Tags the download with the CDN_ARCHIVE entry from HostConstants, not the
                // FENRIREX entry that the POST requests use.
                return HostConstants.CDN_ARCHIVE.getBizName();
            }

            @Override
            public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Passes the raw bytes through unchanged. The conversion to text happens in
                // deliverResponse.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public void deliverResponse(byte[] response) {
                String result = null;
                try {
                    result = new String(response, "utf-8");
                    try {
                        // Undoes URL encoding like the encoding uploadData applies before sending.
                        // If URLDecoder throws, for example on a malformed percent sequence, the
                        // plain UTF-8 text from the line above is delivered instead.
                        result = URLDecoder.decode(result, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log("download file content：" + result);
                    callback.onResult(1, "get cloud archive success", dataKey, result);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Reached only if the charset lookup fails. The callback still fires, so the
                    // caller is not left without a result.
                    callback.onResult(0, "get cloud archive fail, reason：download file fail", dataKey, "");
                }
            }
        };
        mQueue.add(request);
    }

    /**
     * Posts data under dataKey to the reportData endpoint. The data is URL-encoded first. params
     * must be complete before the request is queued, because getParams reads it only when the
     * queue builds the request body.
     */
    public static void uploadData(final String dataKey, String data, final ResultCallback callback) {

        final Map<String, String> params = new HashMap<>();
        try {
            // If encoding throws, data keeps its original text and the upload goes ahead with it.
            data = URLEncoder.encode(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("dataKey", dataKey);
        params.put("", data);
        params.put("", UserAppHelper.getLoginToken());
        params.put("deviceId", DevicesUtils.getDeviceId());

        Context mContext = UserAppHelper.getApplication();
        RequestQueue mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://archive.service.example:8637/FenriRexServ/device/reportData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body skips straight to the failure callback at the end. A
                // decrypt or JSON error falls through the catch to the same place. The return
                // inside the try stops a second callback once a reply has been parsed.
                if(!TextUtils.isEmpty(response)){
                    try {
                        response = AesUtils.decrypt(response, encryptionKey, "0000000000000000");
                        log("upload cloud archive result ：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Success needs a code of exactly the string 0000. A missing code or any
                        // other value, including -10, counts as failure here, unlike in
                        // getArchive.
                        if (jsonObject.has("code") && TextUtils.equals("0000", jsonObject.optString("code"))) {
                            callback.onResult(1, "upload cloud archive success", dataKey);
                        } else {
                            callback.onResult(0, "upload cloud archive fail", dataKey);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(0, "upload cloud archive fail", dataKey);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null message simply appears as null in the log text.
                log("upload cloud archive fail...>" + error.getMessage());
                callback.onResult(0, "upload cloud archive fail", dataKey);
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> body = new HashMap<String, String>();
                String jsonParams = new Gson().toJson(params);
                body.put("", "1.1");
                final Object encodeData = UserAppEnv.getAppEnv().jniCall("3", jsonParams);
                body.put("ENCODE_DATA", SafeConverter.toStr(encodeData));
                log("upload cloud archive params = ：" + jsonParams);
                return body;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // If decoding fails, str stays null. The listener's TextUtils.isEmpty check treats
                // a null reply as empty.
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }
        };
        mQueue.add(request);
    }

    private static void logInternal(String content) {
        DebugFlags.logDebug("FenriRexHelper", content);
    }

    /**
     * Starts the download step directly. Both getArchive and callers that already hold a download
     * location use it.
     */
    public static void fetchArchive(final String dataKey, String url, final DownloadCallback callback) {
        downloadFile(dataKey, url, callback);
    }

    /**
     * Asks the getData endpoint where the stored data for dataKey is, then downloads it with a
     * second request. If the code is 0000 and there is a downloadUrl, fetchArchive is called. If
     * the code is 0000 with no URL, or the code is -10, the callback reports 1 with empty content.
     * Any other code, a missing code, or a decrypt or parse error reports 0.
     */
    public static void getArchive(final String dataKey, final DownloadCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("dataKey", dataKey);
        params.put("", UserAppHelper.getLoginToken());
        params.put("deviceId", DevicesUtils.getDeviceId());

        Context mContext = UserAppHelper.getApplication();
        RequestQueue mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://archive.service.example:8637/FenriRexServ/device/getData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        response = AesUtils.decrypt(response, encryptionKey, "0000000000000000");
                        log("get cloud archive：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {
                            if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                                // optJSONObject returns null when data is absent. The next line
                                // then throws, and the catch below turns that into a failure
                                // callback.
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                String downloadUrl = dataObject.optString("downloadUrl");
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    callback.onResult(1, "get cloud archive success,data empty", dataKey, "");
                                } else {
                                    fetchArchive(dataKey, downloadUrl, callback);
                                }
                            } else {
                                String errorCode = jsonObject.optString("code");
                                // -10 is handled like a 0000 reply without a URL: the caller sees
                                // success with empty content rather than an error.
                                if (TextUtils.equals("-10", errorCode)) {
                                    callback.onResult(1, "get cloud archive success,data empty", dataKey, "");
                                } else {
                                    callback.onResult(0, "get cloud archive fail, reason：unknow", dataKey, "");
                                }
                            }
                        } else {
                            callback.onResult(0, "get cloud archive fail, reason：unknow", dataKey, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(0, "get cloud archive fail, reason：unknow", dataKey, "");
                    }
                } else {
                    // A null body from parseNetworkResponse also ends here, since isEmpty treats
                    // null as empty.
                    callback.onResult(0, "get cloud archive fail, reason：server interface fail", dataKey, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(0, "get cloud archive fail, reason：server interface fail", dataKey, "");
                // The failure callback fires before the log line, so the message is logged even if
                // the callback returns quickly.
                log("get cloud archive fail ：" + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> body = new HashMap<>();
                final String jsonParams = new Gson().toJson(params);
                body.put("", "1.1");
                final Object encodeData = UserAppEnv.getAppEnv().jniCall("3", jsonParams);
                body.put("ENCODE_DATA", SafeConverter.toStr(encodeData));
                log("get cloud archive params = ：" + jsonParams);
                return body;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }
        };
        mQueue.add(request);
    }

    /**
     * Asks the delData endpoint to delete data. The key goes under dataKeys, not dataKey as in the
     * other requests. A null or empty dataKey is left out of the map entirely rather than sent
     * blank.
     */
    public static void deleteData(final String dataKey, final ResultCallback callback) {
        final Map<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(dataKey)) {
            params.put("dataKeys", dataKey);
        }
        params.put("", UserAppHelper.getLoginToken());
        params.put("deviceId", DevicesUtils.getDeviceId());
        RequestQueue mQueue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://archive.service.example:8637/FenriRexServ/device/delData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        response = AesUtils.decrypt(response, encryptionKey, "0000000000000000");
                        log("delete cloud archive result ：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // As in uploadData, only a code of 0000 is success; any other code or a
                        // missing one reports failure.
                        if (jsonObject.has("code") && TextUtils.equals("0000", jsonObject.optString("code"))) {
                            callback.onResult(1, "delete cloud archive success", dataKey);
                        } else {
                            callback.onResult(0, "delete cloud archive fail", dataKey);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty reply, or when decrypting or parsing throws.
                callback.onResult(0, "delete cloud archive fail", dataKey);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("delete cloud archive fail...>" + error.getMessage());
                callback.onResult(0, "delete cloud archive fail", dataKey);
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> body = new HashMap<String, String>();
                final String jsonParams = new Gson().toJson(params);
                body.put("", "1.1");
                final Object encodeData = UserAppEnv.getAppEnv().jniCall("3", jsonParams);
                body.put("ENCODE_DATA", SafeConverter.toStr(encodeData));
                log("delete cloud archive params = ：" + jsonParams);
                return body;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }
        };

        mQueue.add(request);
    }
}
