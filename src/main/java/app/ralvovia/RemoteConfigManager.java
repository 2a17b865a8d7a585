/*
 * Fetches online parameters and reports pending A/B events over a Volley queue configured with a
 * pool size of one. startSync builds an OnlineConfigScheduler once; it runs a blocking signed
 * POST, decrypts the reply and hands it to RemoteConfigHandler. Its listener hooks forward
 * progress to the event reporter and mark the store ready on success. Pending events kept in
 * RemoteConfigStore are sent as signed POSTs: a success code removes them, and other outcomes go
 * through a retry counter kept in the store. downloadUrl offers a plain blocking GET for other
 * URLs.
 */
package app.ralvovia;

import app.channel.DataSigner;
import app.channel.DebugFlags;
import config.LogConfig;
import codec.StringDecoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

    /**
     * Created on the first startSync call; while it is still null, resetRemoteParams refuses and
     * returns false.
     */
    private OnlineConfigScheduler syncTask;

    private final RequestQueue requestQueue;
    private final RemoteConfigHandler paramLoader;
    private final ConfigEventReporter eventReporter;
    private CommonParamsProvider paramsProvider;
    private final RemoteConfigStore store;
    private final Context context;


    /**
     * Server paths decoded once at class load; CONFIG_PATH serves parameter fetches and
     * CALLBACK_PATH serves event reports.
     */
    private static final String CONFIG_PATH = StringDecoder.decode(new byte[]{},new byte[]{});

    private static final String CALLBACK_PATH = StringDecoder.decode(new byte[]{},new byte[]{});

    public RemoteConfigManager(Context context, RemoteConfigStore store, ConfigEventReporter eventReporter) {
        this.context = context;
        this.store = store;
        this.eventReporter = eventReporter;
        paramsProvider = new CommonParamsProvider();
        // The handler receives this manager together with the same store and reporter used here.
        paramLoader = new RemoteConfigHandler(this,store, eventReporter);
        RequestQueueConfig cfg = new RequestQueueConfig();
        // The pool size is set on the config before the queue is created, since the queue takes
        // its configuration at creation.
        cfg.setThreadPoolSize(1);
        requestQueue = Volley.newRequestQueue(context, cfg);
        requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * Task body run by the scheduler: it blocks for the server reply, then lets the handler apply
     * it. Exceptions from either step propagate to the scheduler.
     */
    private FetchResult fetchRemoteParams() throws Exception {
        String json = fetchParams(requestQueue);
        return paramLoader.applyResponse(context,json);
    }

    /**
     * Appends the path to a fixed base; for fetchParams the path already carries the query string.
     */
    private String getFullUrl(String path) {
        String baseUrl = "https://cfg-server.example:8608";

        String url = baseUrl + path;
        ConfigUtils.logMessage("getFullUrl  curBaseUrl:" + url);
        return url;
    }

    // Retries the report up to 3 times, 10 s apart; afterwards the cached event is dropped.
    private void scheduleRetry(final String key, final String value) {
        ConfigUtils.logMessage("【callback】" +  key + " 10s 后重试上报。");
        // With a stored count of 2, the count becomes 3 and one more report is posted. If that
        // also fails, the count is 3 and the event is removed with the false flag, unlike the true
        // flag used on success.
        int retryCount = store.getRetryCount(key);
        if (retryCount < 3) {
            store.setRetryCount(key, String.valueOf(retryCount + 1));
            new Handler(Looper.getMainLooper()).postDelayed(() -> reportEventAgain(key, value), 10000);
        } else {
            store.removeAbConfig( key, false);
        }
    }

    /**
     * A null value sends nothing and schedules no retry. The value is encoded and signed
     * separately; a signing failure leaves sign null, which String.format writes as the text null.
     */
    private void reportEvent(final String key, final String value) {
        if (value != null) {
            String requestUrl = getFullUrl(CALLBACK_PATH);
            String encodedData = DataSigner.encode(value);
            String sign = null;
            try {
                sign = DataSigner.sign(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encodedData, sign);
            String finalUrl = requestUrl + query;
            ConfigUtils.logMessage("【callback】上报事件名称 = " + key + "" + value + "" + finalUrl);

            StringRequest request = new StringRequest(Request.Method.POST, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String body) {
                    // The body is decrypted before parsing; a null result ends handling with
                    // neither removal nor retry.
                    String json = ConfigUtils.decrypt(body);
                    ConfigUtils.logMessage("【callback】" + "json解密成功：" + json);
                    if (json != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String responseCode = jsonObj.getString("code");
                            // Only the code 0000 counts as delivered. Any other code, malformed
                            // JSON, or a Volley error leads to scheduleRetry.
                            if ("0000".equals(responseCode)) {
                                store.removeAbConfig(key, true);
                                ConfigUtils.logMessage("【callback】" +  key + " 上报成功，移除缓存。");
                            } else {
                                retryEvent(RemoteConfigManager.this, key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retryEvent(RemoteConfigManager.this, key, value);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    retryEvent(RemoteConfigManager.this, key, value);
                }
            }){
                @Override
                public String getBizName() {
                    return HostConstants.RALVOVIA.getBizName();
                }

                @Override
                public boolean useFrameworkEncryption() {
                    return true;
                }
            };
            request.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(request);
        }
    }

    /**
     * Static bridge used by the anonymous listeners to reach the private retry scheduler.
     */
    public static void retryEvent(RemoteConfigManager receiver, String key, String value) {
        receiver.scheduleRetry(key, value);
    }


    private void reportEventAgain(String key, String value) {
        reportEvent(key, value);
    }

    public static RemoteConfigStore getStore(RemoteConfigManager receiver) {
        return receiver.store;
    }

    private String fetchParams(RequestQueue queue) throws Exception {
        RequestFuture requestFuture = RequestFuture.newFuture();
        // The request parameters include the store's request hash. They are serialized with Gson,
        // then encoded and signed with the same DataSigner pair as event reports, and a fixed
        // scVer of 1.1 is added.
        Map<String, Object> jsonMap = paramsProvider.buildParams(context, store.getRequestHash());
        String json = new Gson().toJson(jsonMap);
        ConfigUtils.logMessage("" +json);
        String encodedData = DataSigner.encode(json);
        String sign = DataSigner.sign(json);
        String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encodedData, sign, "1.1");
        String url = CONFIG_PATH + query;
        String fullUrl = getFullUrl(url);
        StringRequest request =
                new StringRequest(Request.Method.POST, fullUrl, requestFuture, requestFuture) {
                    @Override
                    public String getBizName() {
                        return HostConstants.RALVOVIA.getBizName();
                    }

                    @Override
                    public boolean useFrameworkEncryption() {
                        return true;
                    }
                };

        // Links the reporter to this request's UUID before the request is queued, so the id is in
        // place before any result can arrive.
        eventReporter.setRelationId(request.getRequestUUID());
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        // Each attempt times out after 5000 ms with no Volley retries, while the 10000 ms wait
        // below bounds the whole call.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(request);
        // Blocks the calling thread until the future completes. A Volley error arrives as an
        // ExecutionException from get, and an expired wait as a TimeoutException.
        String body = (String)requestFuture.get(10000,TimeUnit.MILLISECONDS);
        String plainBody = ConfigUtils.decrypt(body);
        ConfigUtils.logMessage("" + plainBody);
        return plainBody;
    }

    public static ConfigEventReporter getEventReporter(RemoteConfigManager receiver) {
        return receiver.eventReporter;
    }

    /**
     * Same blocking pattern as fetchParams, but uses GET without framework encryption or
     * decryption and returns the raw body; errors surface as exceptions from get.
     */
    public String downloadUrl(String url) throws Exception {
        RequestFuture requestFuture = RequestFuture.newFuture();
        StringRequest request =
                new StringRequest(Request.Method.GET, url, requestFuture, requestFuture) {
                    @Override
                    public String getBizName() {
                        return HostConstants.CDN.getBizName();
                    }

                    @Override
                    public boolean useFrameworkEncryption() {
                        return false;
                    }
                };
        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        requestQueue.add(request);
        return (String)requestFuture.get(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * A null key list counts as nothing pending; each listed key goes through the same match
     * check.
     */
    public void reportPendingEvents() {
        List<String> abConfigKeys = store.getAbKeys();
        if (abConfigKeys != null){
            for (String key : abConfigKeys){
                reportIfMatched(key);
            }
        }
    }

    /**
     * A key is reported only if the config map holds it and has no companion retry entry. For
     * example, for key evt, evt_RETRY_COUNT is put as 0 just before evt's value is reported. A map
     * that already has that entry only logs.
     */
    public void reportIfMatched(String key) {
        Map<String, String> config = store.getAbConfigMap();
        if (config != null && config.containsKey(key)) {
            if (DebugFlags.isDebug()) {
                ConfigUtils.logMessage("【callback】匹配到事件名称 = " + key);
            }
            String retryKey = key + "_RETRY_COUNT";
            if (config.containsKey(retryKey)) {
                if (DebugFlags.isDebug()) {
                    ConfigUtils.logMessage("匹配到事件名称 = " + key + " 当前重试次数 = " + config.get(retryKey));
                }
            } else {
                if (DebugFlags.isDebug()) {
                    ConfigUtils.logMessage("【callback】上报事件名称 = " +  key);
                }
                config.put(retryKey, "0");
                reportEvent(key, config.get(key));
            }
        }
    }

    /**
     * Returns false when sync never started, or when a fetch is running and force is false.
     * Otherwise the task is stopped, the params cache is cleared and the task restarts; for
     * example, isFetching true with force true still restarts.
     */
    public boolean resetRemoteParams(boolean force) {
        ConfigUtils.logMessage("重置在线参数请求");
        if (syncTask == null || (syncTask.isFetching() && !force)) {
            return false;
        } else {
            syncTask.stop();
            if(paramsProvider != null)
                paramsProvider.clearCache();
            syncTask.start();
            return true;
        }
    }

    public static OnlineConfigScheduler getSyncTask(RemoteConfigManager master) {
        return master.syncTask;
    }

    /**
     * Repeated calls reuse the existing scheduler and listener and only call start again.
     */
    public void startSync() {
        LogConfig.logInfo(LogConfig.logTagDebug);
        if (syncTask == null) {
            syncTask = new OnlineConfigScheduler(() -> fetchRemoteParams());
            syncTask.setListener(new OnlineConfigScheduler.SchedulerListener() {
                @Override
                public void onStart() {
                    ConfigUtils.logMessage("在线参数请求任务开始执行~");
                    getEventReporter(RemoteConfigManager.this).reportSyncStart();
                }

                @Override
                public void onResult(FetchResult result) {
                    // The failure count is reported along with the success. The store is then
                    // marked ready before the load state is sent: 2 when the result matched the
                    // cache and 1 otherwise, while onMaxFailures sends 0.
                    int failureCount = getSyncTask(RemoteConfigManager.this).getFailureCount();
                    ConfigUtils.logMessage("" + failureCount + "");
                    getEventReporter(RemoteConfigManager.this).reportSyncSuccess(failureCount);
                    getStore(RemoteConfigManager.this).markReady();
                    getEventReporter(RemoteConfigManager.this).onLoadState(result.sameCache ? 2 : 1);
                    LogConfig.logWarn(LogConfig.logTagDebug);
                }

                @Override
                public void onMaxFailures() {
                    ConfigUtils.logMessage("同步失败，重复" + getSyncTask(RemoteConfigManager.this).getFailureCount() + "");
                    getEventReporter(RemoteConfigManager.this).onLoadState(0);
                    getEventReporter(RemoteConfigManager.this).reportSyncFailed();
                }

                @Override
                public void onRetry(int runCount) {
                    // Only logs the run count and the current time.
                    ConfigUtils.logMessage("同步失败，重试runCount:" + runCount + "" + System.currentTimeMillis());
                }
            });

        }
        syncTask.start();

    }
}
