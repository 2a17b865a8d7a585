/*
 * Sends the user to an app store page for an advertised package, choosing the store by
 * distribution channel. The public goToMarket(Context, HashMap) reads the ad fields and then takes
 * one of two paths. On the Amazon channel it opens the Amazon store, sends a tracking event and
 * may post a 60-second retry task on the main-thread handler. Otherwise it builds a Play Store URL
 * with an encoded referrer and tries an embedded overlay launch before falling back to a plain
 * one. Both paths end in the private goToMarket(Context, Intent), and the singleton's single
 * DelayedJumpTask holds any pending retry.
 */
package app.ads;

import app.channel.AppInfoProvider;
import app.channel.AppUtils;
import app.channel.EventReporter;
import app.config.AppConfig;
import app.statistics.ErrorReporter;
import app.tracking.AdEventTracker;
import app.util.ChannelUtils;
import app.util.DebugLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.DevicesUtils;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class AdsMarketHelper {
    private final String TAG = "ApiAdsHelper ";
    private static volatile AdsMarketHelper mInstance = null;
    private Handler handler = null;
    /**
     * Retry delay in milliseconds: 60 * 1000 = 60,000, which is one minute.
     */
    private long delayGoToAmazonTime = 60 * 1000;
    private final DelayedJumpTask amazonSecondaryDropDonTask = new DelayedJumpTask();
    /**
     * Runnable reused for every delayed store retry. setJumpData must be called before it is
     * posted, because run reads the stored context, intent and package name.
     */
    public class DelayedJumpTask implements Runnable {
        private Context context;
        private Intent intent;
        private String downPackageName;
        @Override
        public void run() {
            if (AppUtils.isAppInstalled(downPackageName)) {
                goToMarket(this.context, this.intent);
            } else {
                log("");
            }
            // Only the context is cleared after each run, so the singleton does not hold it until
            // the next jump. The intent and package name stay until setJumpData overwrites them.
            this.context = null;
        }

        public void setJumpData(Context context, Intent intent, String downPackageName) {
            this.context = context;
            this.intent = intent;
            this.downPackageName = downPackageName;
        }
    }


    /**
     * Double-checked locking: the volatile field makes an instance published inside the lock
     * visible to threads that skip the lock.
     */
    public static AdsMarketHelper getInstance() {
        if(mInstance == null) {
            synchronized (AdsMarketHelper.class) {
                if(mInstance == null) {
                    mInstance = new AdsMarketHelper();
                }
            }
        }

        return mInstance;
    }

    private AdsMarketHelper() {
        // Bound to the main looper, so delayed retries run on the UI thread whichever thread
        // called goToMarket.
        handler = new Handler(Looper.getMainLooper());
    }
    private void adsOnNewEvent(String status, boolean canOnlineInstall) {
        if (!ChannelUtils.isAmazonChannel()) {
            if (!TextUtils.isEmpty(status)) {
                HashMap<String, Object> hashMap = new HashMap();
                hashMap.put("status", status);
                hashMap.put("utm_source_inline_install", canOnlineInstall ? "1" : "0");
                EventReporter.reportEvent("ads_sdk_test", hashMap, 1, 4);
                log(" adsOnNewEvent uri " + status + " canOnlineInstall " + canOnlineInstall);
            }

        }
    }

    private String getGoogleJumpUrl(boolean canOnlineInstall, String url) {
        // Plain string concatenation, so url is appended directly after whichever prefix is
        // chosen.
        return (canOnlineInstall  ? "https://play.google.com/d" : "market://details") + url;
    }

    public void goToMarket(Context context, HashMap<String, String> data) {
        String downPackageName = data.get("downPackageName");
        String videoMaterialId = data.get("videoMaterialId");
        String url = data.get("url");
        // An embedded install is requested only when embeddedDownload is exactly "1". Null or any
        // other value gives false.
        boolean canOnlineInstall = TextUtils.equals(data.get("embeddedDownload"), "1");
        // domain falls back to "1" when its entry is absent or empty.
        String domain = TextUtils.isEmpty(data.get("")) ? "1" : data.get("");
        log(" embeddedDownload " + canOnlineInstall + ((" downPackageName " + downPackageName) + " videoMaterialId " + videoMaterialId + "") + url);
        // When url is null or empty, nothing is launched or reported.
        if (!TextUtils.isEmpty(url)) {
            try {
                // Joins the material ID and app ID with a pipe. For example, material 12 and app 9
                // give "12|9", and a null material ID is printed as "null".
                String utmSource = videoMaterialId + "|" + AppConfig.getInstance().appId;
                Intent intent = new Intent("android.intent.action.VIEW");
                String packageName;
                if (ChannelUtils.isAmazonChannel()) {
                    intent.setPackage("com.amazon.venezia");
                    intent.setData(Uri.parse(url));
                    HashMap<String, Object> jumpAmazonMap = new HashMap();
                    jumpAmazonMap.put("pid", "amazon_int");
                    jumpAmazonMap.put("", utmSource);
                    jumpAmazonMap.put("pkg", downPackageName);
                    jumpAmazonMap.put("", domain);
                    jumpAmazonMap.put("click_device_id", DevicesUtils.getDeviceId());
                    AdEventTracker.getInstance().trackEvent(context, 1, jumpAmazonMap);
                    goToMarket(context, intent);
                    // If the package is not installed yet, any pending retry is removed before the
                    // shared task is reloaded and reposted, so at most one retry is queued at a
                    // time.
                    if (!AppUtils.isAppInstalled(downPackageName)) {
                        log("未下载应用：60s后再次尝试下拉");
                        handler.removeCallbacks(this.amazonSecondaryDropDonTask);
                        this.amazonSecondaryDropDonTask.setJumpData(context, intent, downPackageName);
                        handler.postDelayed(this.amazonSecondaryDropDonTask, this.delayGoToAmazonTime);
                    } else {
                        log("应用程序已经安装");
                    }
                } else {
                    intent.setPackage("com.android.vending");
                    packageName = AppUtils.getPackageName(context);
                    String packageVersion = AppInfoProvider.getInstance().getVersionName(context);
                    // Referrer parameters are percent-encoded, with %3D for = and %26 for &, so
                    // the whole chain travels as one referrer value. The string ends at
                    // utm_source_inline_install= and gets "0" or "1" appended.
                    String jumpGoogleUrl = "" + downPackageName + "&referrer=utm_source%3D" + utmSource + "%26utm_source_package%3D" + packageName + "%26utm_source_package_version%3D" + packageVersion + "%26utm_source_device_id%3D" + DevicesUtils.getDeviceId() + "" + domain + "%26utm_source_inline_install%3D";
                    url = jumpGoogleUrl + "0";
                    // Starts as a plain launch with flag 0. The embedded case below switches to
                    // flag 1 only once the intent resolves.
                    intent.setData(Uri.parse(getGoogleJumpUrl(canOnlineInstall, url)));
                    if (canOnlineInstall) {
                        intent.putExtra("overlay", true);
                        intent.putExtra("callerId", AppUtils.getPackageName(context));
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse(getGoogleJumpUrl(false, url)));
                            canOnlineInstall = false;
                            log(" 当前设备环境不支持嵌入式跳转，更改跳转方式为默认跳转方式 ");
                        } else {
                            url = jumpGoogleUrl + "1";
                            intent.setData(Uri.parse(getGoogleJumpUrl(canOnlineInstall, url)));
                        }
                    }
                    if (canOnlineInstall) {
                        goToMarketEmbeddedDownload(context, intent, jumpGoogleUrl);
                    } else {
                        goToMarket(context, intent);
                    }
                }

                log("api ads go to market url：" + url + " embeddedDownload " + canOnlineInstall);
            } catch (Exception e) {
                ErrorReporter.report(new Throwable("goToMarket error " + e));
                log(" goToMarket error " + e);
            }
        }
    }

    /**
     * An embedded launch needs an Activity because it uses startActivityForResult with request
     * code 0. A non-Activity context, or an exception during launch, falls back to the market URL
     * with flag 0; appending requestCode also yields 0.
     */
    private void goToMarketEmbeddedDownload(Context context, Intent intent, String jumpGoogleUrl) {
        if (intent != null && context != null) {
            if (context instanceof Activity) {
                int requestCode = 0;
                try {
                    log("goToMarketEmbeddedDownload（内嵌入方式） ");
                    safedkStartActivityForResult((Activity)context, intent, requestCode);
                } catch (Exception e) {
                    log("");
                    intent.setData(Uri.parse(getGoogleJumpUrl(false, jumpGoogleUrl + requestCode)));
                    goToMarket(context, intent);
                }
            } else {
                log("");
                intent.setData(Uri.parse(getGoogleJumpUrl(false, jumpGoogleUrl + 0)));
                goToMarket(context, intent);
            }
        }
    }

    /**
     * Removes the overlay and callerId extras so that a fallback reusing an embedded intent opens
     * a plain store page. Launch errors are only logged.
     */
    private void goToMarket(Context context, Intent intent) {
        if (context != null && intent != null) {
            try {
                intent.removeExtra("overlay");
                intent.removeExtra("callerId");
                safedkStartActivity(context, intent);
            } catch (Exception e) {
                log("" + e.getMessage());
            }
        }
    }

    // Logs the call through SafeDK, then starts the activity for a result
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns right after the log line, without starting anything.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call through SafeDK, then starts the activity
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void log(String msg) {
        DebugLog.LogDByDebug(this.TAG + msg);
    }
}
