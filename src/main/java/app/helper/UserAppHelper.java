/*
 * Process-wide singleton that keeps app state: the foreground flag, the latest context, the exit
 * flag and a map of startup-task completion. initApp wires up the store, thread sampling, channel,
 * bootstrap and SDK, sets Volley's encryption data, and then registers an interceptor that
 * forwards every request outcome to NetworkMonitor. Startup tasks are registered with
 * loadTaskState, finished with markTaskDone and checked with isAllTasksDone. Tasks not run on
 * every launch keep their done flag in shared preferences, so it survives restarts. Most static
 * members delegate to other helpers, and the preference wrappers all use the stored Application as
 * their context.
 */
package app.helper;

import app.channel.ActivityTracker;
import app.channel.AppExitHandler;
import app.channel.AppInfoProvider;
import app.channel.AppUtils;
import app.channel.ChannelUtil;
import app.channel.ConfigStore;
import app.channel.DebugFlags;
import app.channel.ErrorReporter;
import app.channel.EventSender;
import app.channel.FileUtil;
import app.channel.PushManager;
import app.channel.UnionIdStore;
import app.statistics.NetworkMonitor;
import app.statistics.StatisticHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.UserAppEnv;
import com.common.common.AppType;
import com.common.common.DeviceInfo;
import com.common.common.store.CMStore;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import bootstrap.Bootstrap;
import codec.StringDecoder;
import monitor.ThreadMonitor;
import sampling.SamplingCallback;
import sampling.SamplingManager;
import sdk.SdkInitializer;
import store.StoreConfig;

public class UserAppHelper {
    /**
     * Must be volatile for the double-checked locking in getInstance to publish a fully built
     * object to other threads.
     */
    private static volatile UserAppHelper instance = null;
    /**
     * Only markInitialized sets this, and nothing in this class sets it back to false.
     */
    private static boolean initialized;
    /**
     * Taken once when the singleton is built; getApplication returns it, and isExiting treats a
     * null value as exiting.
     */
    private Application application = (Application) UserAppEnv.getAppMain();
    public boolean foreground;
    /**
     * Set to true by exitApp just before the other processes are killed; resetExiting clears it.
     */
    public static boolean exiting;
    /**
     * Static, so onAppStart logs its start message once per process however many instances or
     * contexts call it.
     */
    public static boolean started;
    private boolean canResume = true;
    private boolean restoreDone = false;
    public Context currentContext = null;
    private List<TaskRunnable> taskCallbacks;
    /**
     * Startup task name mapped to its done flag: loadTaskState adds false or the persisted value,
     * markTaskDone sets true, and isAllTasksDone reads every entry.
     */
    private Map<String, Boolean> taskStates = new HashMap<>();
    public static String currentActivityName = "";
    public static String appVersion;
    public boolean restored = false;

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from building two instances.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The store gets the debug flag and the given context, and its log callback writes to Logcat
     * only in debug builds.
     */
    private void initCMStore(final Context context) {
        CMStore.init(context, new StoreConfig() {
            @Override
            public boolean isDebug() {
                return isDebugBuild();
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void log(String tag, String msg) {
                if (isDebugBuild()) {
                    Log.i(tag, msg);
                }
            }
        });
    }

    private void initThreadMonitor() {
        // Sampled thread data goes to StatisticHelper as the "cmwm_thread_info" event, and sampler
        // logs go to DebugFlags.
        SamplingManager.init(isDebugBuild(), "0", new SamplingCallback() {
            @Override
            public void onEvent(HashMap<String, Object> map) {
                StatisticHelper.reportEvent("cmwm_thread_info", map);
            }

            @Override
            public void onLog(String log, String testUid) {
                DebugFlags.log(log, testUid);
            }
        });
    }

    /**
     * Records the class name of the current activity.
     *
     * @param activity
     */
    public void recordCurrentActivity(Activity activity) {
        // A null activity leaves the previously recorded name in place.
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    public void stopPush() {
        PushManager.getInstance().stop(getApplication());
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    /**
     * The context is replaced on every call, so getCurrentContext returns whichever caller came
     * last.
     */
    public void onAppStart(Context context) {
        if (!started) {
            logInfo("app started...");
            started = true;
        }

        currentContext = context;
    }

    public interface TaskRunnable {
        void run();
    }

    /**
     * Runs each non-null callback in list order on the calling thread; with no list, it does
     * nothing.
     */
    public void notifyTaskCallbacks() {
        if(taskCallbacks != null) {
            Iterator<TaskRunnable> it = taskCallbacks.iterator();
            while (it.hasNext()) {
                TaskRunnable r = it.next();
                if (r != null) {
                    r.run();
                }
            }
        }
    }

    /**
     * A task already marked done returns at once, with no second write or log. Otherwise the flag
     * is set in memory, and for tasks not run on every launch it is also saved under the decoded
     * prefix followed by the task name. For example, markTaskDone("x", false) followed on the next
     * launch by loadTaskState("x", false) restores true.
     */
    public void markTaskDone(String taskName , boolean everyLaunch){
        if(taskStates.containsKey(taskName)){
            boolean isDone = taskStates.get(taskName);
            if(isDone){
                return;
            }
        }
        taskStates.put(taskName,true);
        if(!everyLaunch) {
            SharedPreferencesUtil.getInstance().setBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
        }
        logDebug("COM-UserAppHelper","启动任务通知完成(任务名称:"+ taskName +",是否每次启动任务:"+everyLaunch+")");
    }

    /**
     * An empty map returns true after logging a warning. Otherwise the first entry whose value is
     * null or false is logged and makes the result false. HashMap order is unspecified, so when
     * several tasks are pending, which one gets logged can vary. For example, {a:true, b:false}
     * gives false.
     */
    public boolean isAllTasksDone(){
        Iterator<Map.Entry<String, Boolean>> iterator = taskStates.entrySet().iterator();
        if(taskStates.size() == 0){
            //防止误判，如果没有注册启动任务，打印日志
            logDebug("COM-UserAppHelper","没有注册启动任务");
        }else {
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                Boolean isDone = entry.getValue();
                if (isDone != null && isDone) {
                    continue;
                } else {
                    if (entry.getKey() != null) {
                        logDebug("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                    }
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Push is stopped and the close events are sent before the flag is set. The process filter in
     * killOtherProcesses also matches the main process, so when called from one of those
     * processes, execution can end there before System.exit(0) runs.
     */
    public void exitApp() {
        logInfo("app exit..");
        UserAppHelper.getInstance().stopPush();
        DeviceInfo.onEvent("app", "app_close");
        DeviceInfo.onNewEvent("app_close");
        AppExitHandler.onExit(getApplication());
        exiting = true;
        killOtherProcesses(getApplication());
        System.exit(0);
    }

    public void resetExiting(){
        exiting = false;
    }
    public boolean canResume() {
        return canResume;
    }

    public void restoreAppInfo() {
        // Only the first call sets the flag and logs; later calls do nothing.
        if (!restored) {
            restored = true;
            logInfo("还原应用信息了");
        }
    }

    /**
     * Each step runs in order on every call; the encryption data is set in initVolleyConfig before
     * the interceptor is registered.
     */
    public void initApp() {
        initCMStore(application);
        initThreadMonitor();
        ChannelUtil.getInstance().init(application);
        Bootstrap.init();
        SdkInitializer.init(application);
        initVolleyConfig();

        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isRequestOnIntercept(String url,String reqmethod) {
                boolean intercept = false;
                // Requests are intercepted only while NetworkMonitor is enabled and the request
                // method is in its intercept list.
                if(NetworkMonitor.getInstance().isEnabled()){
                    List<String> list = NetworkMonitor.getInstance().getInterceptMethods();
                    // For this one method value the URL is logged, and a URL containing
                    // "appUpgrade" returns false before the list check, so such requests are never
                    // intercepted.
                    if(reqmethod != null && reqmethod.equals("ralvovia")){
                        logDebug("COM-UserAppHelper","CONFIG URL = "+url);
                        if(url.contains("appUpgrade"))
                            return false;
                    }
                    if(reqmethod != null && list.contains(reqmethod)){
                        intercept = true;
                    }
                }
                return intercept ;
            }

            @Override
            public void networkOnFail(String url, String reqmethod, String reqpara, int lasttime, String msg) {
                // TextUtils.isEmpty is true for null as well as "", so NetworkMonitor always
                // receives a non-null message; the other callbacks apply the same normalization to
                // their own text argument.
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                NetworkMonitor.getInstance().onFail(url, msg, reqmethod, reqpara,lasttime);
            }

            @Override
            public void networkOnTimeoutFail(String url, String reqmethod, String reqpara, int lasttime, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                NetworkMonitor.getInstance().onTimeoutFail(url, msg, reqpara,lasttime);
            }

            @Override
            public void networkOnSuccess(String url, String reqmethod, int lasttime, String result) {
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                NetworkMonitor.getInstance().onSuccess(url, result, reqmethod,lasttime);
            }

            @Override
            public void networkOnCodeFail(String url, String msg, String reqmethod, String reqpara, int code, String result) {
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                NetworkMonitor.getInstance().onCodeFail(url, result, msg, reqmethod, reqpara, code);
            }

            @Override
            public void networkOnStart(String url, String reqmethod, String reqpara) {
                if (TextUtils.isEmpty(reqpara)) {
                    reqpara = "";
                }
                NetworkMonitor.getInstance().onStart(url,reqpara,reqmethod);
            }

            @Override
            public boolean isNetworkReachable() {
                // Reports the network as reachable unconditionally.
                return true;
            }
        });
    }

    private void initVolleyConfig(){
        // Each of the three values falls back to an empty string when the constant can't be read,
        // and getPayStringOr only logs that failure.
        VolleySingleton.initEncryptionData(PayConstantReader.getPayStringOr("APISIX_APPID",""),
                PayConstantReader.getPayStringOr("APISIX_KEY",""),
                PayConstantReader.getPayStringOr("APISIX_PUBLIC_KEY","") );
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isRestored(){
        return restored;
    }

    /**
     * Tasks run on every launch start undone on each launch; other tasks read their saved flag,
     * which defaults to false. The put overwrites any existing entry, so calling this after
     * markTaskDone resets an every-launch task to undone.
     */
    public void loadTaskState(String taskName , boolean everyLaunch){
        boolean initState = false;//默认情况下每个任务状态都是未完成的
        if(!everyLaunch) {
            initState = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), StringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }
        taskStates.put(taskName , initState);
        logDebug("COM-UserAppHelper",""+ taskName +",是否每次启动任务:"+everyLaunch+"" +initState + ")");
    }

    /**
     * Stored under a key built by StringDecoder.decode; getStoredDebugLevel reads the same key.
     */
    public static void saveDebugLevel(int debugLevel) {
        setIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}) , debugLevel);
    }

    public static int getStoredDebugLevel() {
        // Returns -2 when no level has been saved.
        return getIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}) , -2);
    }

    /**
     * Each preference wrapper passes the stored Application as context, so it depends on
     * getApplication being non-null.
     */
    @Deprecated
    public static int getIntPref(String key, int defValue) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(),key, defValue);
    }

    @Deprecated
    public static void setIntPref(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, value);
    }

    @Deprecated
    public static String getStringPref(String key, String defValue) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(),key, defValue);
    }

    @Deprecated
    public static void setStringPref(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(),key, value);
    }

    @Deprecated
    public static boolean getBoolPref(String key, boolean defValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(),key, defValue);
    }

    @Deprecated
    public static void setBoolPref(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, value);
    }

    /**
     * Gets the initialized flag.
     *
     * @return the initialized flag
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Gets the global application object.
     */
    public static Application getApplication() {
        return getInstance().application;
    }

    /**
     * Reports the app as exiting when no application object is available.
     */
    public static boolean isExiting() {
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    /**
     * Whether this is a debug build.
     *
     * @return true, if this is a debug build.
     */
    public static boolean isDebugBuild() {
        return MarketConfig.debugBuild;
    }

    /**
     * Writes the shared MarketConfig field, so every later getAppTypeName call in the process sees
     * the new type.
     */
    public static void setAppType(AppType app) {
        MarketConfig.appType = app;
    }

    public static String getAppTypeName(){
        return MarketConfig.appType.name;
    }

    @Deprecated
    public static boolean isDevelopMode() {
        return DevicesUtils.isDevelopMode();
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUtil.getUriForFile(context, file);
    }

    @Deprecated
    public static String getCacheDirPath(Context context){
        return FileUtil.getCacheDirPath(context);
    }

    @Deprecated
    public static String getAppName(Context context) {
        return AppUtils.getAppName(context);
    }

    @Deprecated
    public static String getAppSecret() {
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getAppKey() {
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getUuid() {
        return ChannelUtil.getInstance().getUuid();
    }

    @Deprecated
    public static String getPackageVersion() {
        return AppUtils.getVersionName();
    }

    @Deprecated
    public static String getAppSignature() {
        return AppUtils.getSignature(getApplication());
    }

    public static String getDeviceImei(Context ctx) {
        return DevicesUtils.getImei(ctx);
    }

    @Deprecated
    public static String getDeviceId() {
        return DevicesUtils.getDeviceId();
    }

    @Deprecated
    public static String getSimOperator(Context ctx) {
        return DevicesUtils.getSimOperator(ctx);
    }

    @Deprecated
    public static String getDeviceModel() {
        return DevicesUtils.getDeviceModel();
    }

    @Deprecated
    public static String getDeviceInfo(boolean isReplaceSpace) {
        return DevicesUtils.getDeviceInfo(isReplaceSpace);
    }


    @Deprecated
    public static String getOsVersion(Context ctx) {
        return DevicesUtils.getOsVersion(ctx);
    }

    @Deprecated
    public static String getSubChannel() {
        return DevicesUtils.getSubChannel();
    }

    @Deprecated
    public static String getNetworkType(Context ctx) {
        return AppInfoProvider.getInstance().getVersionName(ctx);
    }

    public static String getLoginToken() {
        return UnionIdStore.getInstance().getToken();
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return ThreadMonitor.getExecutor();
    }

    /**
     * Kills every process that runs under this app's package name.
     */
    public static void killOtherProcesses(Context c) {
        // PIDs are collected first and killed after the scan, and a pid of 0 is skipped. With
        // package "com.x", the processes "com.x" and "com.x:push" match, but "com.xy" does not.
        // Any exception is printed and swallowed, and a null context does nothing.
        if (c != null) {
            try {
                ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
                if (null != procInfos && !procInfos.isEmpty()) {
                    iterator = procInfos.iterator();
                }
                if (null != iterator) {
                    List<Integer> procs = new ArrayList<Integer>();
                    String thisAppName = c.getPackageName();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = iterator.next();
                        if (info.processName.equals(thisAppName) || info.processName.startsWith(thisAppName + ":"))
                            procs.add(info.pid);
                    }

                    for (int pid : procs) {
                        if (pid != 0) {
                            DebugFlags.log("COM-BaseActivity", "killProcess：" + pid);
                            Process.killProcess(pid);
                        }
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Get the top level Activity
     *
     * @return Activity
     */
    @Deprecated
    public static Activity getTopActivity() {
        // The tracker is looked up by the stored Application each time.
        return ActivityTracker.get(getApplication()).getTopActivity();
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        return ActivityTracker.get(getApplication()).getActivityStack();
    }

    @Deprecated
    public static boolean hasActivityAlive() {
        return ActivityTracker.get(getApplication()).hasActivityAlive();
    }

    /**
     * Persists the level under "COM-game-debug", the same key getAppDebugLevel reads.
     */
    public static void setAppDebugLevel(int debugLevel) {
        DebugFlags.log("COM-UserAppHelper", "setAppDebugStatic---debug:" + debugLevel);
        UserAppHelper.setIntPref("COM-game-debug", debugLevel);
    }

    /**
     * Mode 1 returns the stored value, 0 if none is stored. Mode 3 returns 1 only when the stored
     * value is 1 and DebugFlags logging is open. Any other mode returns 0. For example, with a
     * stored value of 2, mode 1 gives 2 and mode 3 gives 0.
     */
    public static int getAppDebugLevel(int debugLevel) {
        int value = 0;
        switch (debugLevel) {
            case 1:
                value = UserAppHelper.getIntPref("COM-game-debug", 0);
                break;
            case 3:
                if (UserAppHelper.getIntPref("COM-game-debug", 0) == 1
                        && DebugFlags.isLogOpen()) {
                    value = 1;
                }
                break;
        }
        DebugFlags.log("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + debugLevel + ",result:" + value);

        return value;
    }

    public static boolean isPayEnabled(){
        if (ChannelUtil.getInstance().getChannel().contains("")) {
            return PayConstantReader.getPayBoolean("", false);
        }
        return false;
    }

    @Deprecated
    public static boolean isLogOpen() {
        return DebugFlags.isLogOpen();
    }

    @Deprecated
    public static void logDebug(String tag, String msg) {
        DebugFlags.log(tag, msg);
    }

    @Deprecated
    public static void logWarn(String msg) {
        DebugFlags.logWarn("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void logInfo(String msg) {
        DebugFlags.log("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void uploadLog(String position) {
        ErrorReporter.getInstance().report(position);
    }

    @Deprecated
    public static void openUrl(Context context, String url) {
        ErrorReporter.getInstance().openUrl(context, url);
    }

    @Deprecated
    public static void showNotification(Context context, String title, boolean isClickable) {
        ErrorReporter.getInstance().showNotification(context, title, isClickable);
    }

    @Deprecated
    public static void sendEvent(Context pContext, String eventId, String eventLabel) {
        EventSender.getInstance().sendEvent(pContext, eventId, eventLabel);
    }

    @Deprecated
    public static void setLogEnabled(boolean isEnabled) {
        StatisticHelper.logBoolean(isEnabled);
    }

    @Deprecated
    public static void setNetworkDebug(boolean isEnabled) {
        AppUtils.setNetworkDebug(isEnabled);
    }

    @Deprecated
    public static int installApk(Context ctx, File file) {
        return ConfigStore.getInstance().installApk(ctx, file);
    }

    @Deprecated
    public static long getStorageSpace() {
        return ConfigStore.getInstance().getFirstInstallTime(getApplication());
    }

    @Deprecated
    public static String getPushToken() {
        return PushManager.getInstance().getToken();
    }

    @Deprecated
    public static void addTag(String tag) {
        PushManager.getInstance().addTag(tag);
    }

    /***
     * handle push data source
     *
     * @param src
     */
    @Deprecated
    public static void handleIntent(Intent src) {
        // Hands the intent to PushManager, which extracts the push data.
        PushManager.getInstance().handleIntent(src);
    }

    @Deprecated
    public static Map<String, Object> getPushParams(String data) {
        return PushManager.getInstance().getParams(data);
    }

}
