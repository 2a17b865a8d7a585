/*
 * Requests and shows an interstitial built from an ApiInterstitialView. startRequestAd turns the
 * platform config into an app id and a placement id, then builds and loads the view on the
 * activity's UI thread; when the API id is 21, it first waits for ApiSdkManager to initialize. The
 * view reports its events through mAdvDelegate, which turns them into the base class's notify
 * calls. The isloaded flag is reset on each request and set only when a load succeeds, so a close
 * is reported only for an ad that loaded. onFinishClearCache destroys the view, so a new request
 * is needed before it can show again.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import adbase.ApiSdkManager;
import adbase.ApiUtils;
import adbase.InterstitialAdapter;
import adconfig.AdInterstitialConfig;
import adconfig.AdPlatConfig;
import adparams.AdCallbackParams;
import apiviews.ApiInterstitialView;
import debug.DebugLog;
import listener.AdvListener;
import sdkinit.InitCallback;

public class ApiInterstitialAdapter extends InterstitialAdapter {
    public final static int ADPLAT_ID = 0;

    private String TAG = "AdvApi Inters ";
    private boolean isloaded = false;
    private long time;
    private ApiInterstitialView instertitial;


    public ApiInterstitialAdapter(Context ctx, AdInterstitialConfig adInterstitialConfig, AdPlatConfig adPlatConfig, AdCallbackParams adCallbackParams) {
        super(ctx, adInterstitialConfig, adPlatConfig, adCallbackParams);
    }


    @Override
    public boolean startRequestAd() {
        // Clears any creative id left from an earlier load; onRecieveSuccess sets a new one.
        setCreativeId("");
        TAG = adPlatConfig.platId + "---Api Inters" + "---";
        log("广告开始");

        // Start time for the elapsed milliseconds logged when the load succeeds.
        time = System.currentTimeMillis();
        isloaded = false;
        int platId = adPlatConfig.platId;
        // extended platform ids carry a two-digit suffix
        if (platId > 10000) {
            // Drops the last two digits, e.g. 52801 / 100 = 528, so the checks below and ApiUtils
            // see the base id.
            platId = platId / 100;
        }

        String[] apiIds = adPlatConfig.adIdVals.split(",");

        if (521 == platId) {
            // For 521 the configured ids are ignored and both values become "1".
            apiIds = new String[]{"1", "1"};
        }

        if (523 == platId) {
            return false;
        }

        if (528 == platId || 532 == platId) {
            // For 528 and 532 the whole config is treated as the placement id, e.g. "abc,xyz"
            // becomes {"1", "abc"}.
            apiIds = new String[]{"1", apiIds[0]};
        }
        if (apiIds.length < 2) {
            return false;
        }

        final String appid = apiIds[0];
        final String pid = apiIds[1];
        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The second element of the array ApiUtils returns for the reduced platform id picks the
        // view variant passed to ApiInterstitialView.
        final int apiId = ApiUtils.getApiIds(platId)[1];
        log("apiId : " + apiId);

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (apiId == 21) {
            // When ApiSdkManager refuses requests, the attempt fails at once and the SDK is not
            // initialized.
            if (!ApiSdkManager.getInstance().canRequestAds()) {
                return false;
            }
            ApiSdkManager.getInstance().initSDK(ctx, null, new InitCallback() {
                @Override
                public void onInitSucceed(Object o) {
                    log(" onInitSucceed ");

                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(apiId, pid, appid);
                        }
                    });

                }

                @Override
                public void onInitFail(Object o) {
                    log(" onInitFail ");
                    // Init failure is reported as a failed request, even though startRequestAd has
                    // already returned true.
                    notifyRequestAdFail(-999, "onInitFail");
                }
            });
        } else {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAd(apiId, pid, appid);
                }
            });
        }
        // True only means a load was started; the result arrives later through mAdvDelegate or
        // notifyRequestAdFail.
        return true;
    }

    /**
     * Builds a fresh view for each request, replacing any earlier one, and wires its events to
     * mAdvDelegate.
     */
    private void loadAd(int apiId, String pid, String appid) {
        instertitial = new ApiInterstitialView(ctx, apiId, appid, pid, mAdvDelegate);
        instertitial.setRotate(false);
        // 用以关闭按钮的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        String clsbtnSize = adPlatConfig.clsbtnSize;
        log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
        // A position of 0 or a missing size leaves the view's default close button untouched.
        if (adPlatConfig.clsbtnPosition != 0 && clsbtnSize != null) {
            String[] sizes = clsbtnSize.split(",");
            int width = 0;
            try {
                double sizeDp = Double.parseDouble(sizes[0]);
                if (sizeDp != 0.0) {
                    // Converts dp to pixels, rounding half up, e.g. 20 dp at density 2.75 gives
                    // 55.5, which becomes 55.
                    width = (int) ((sizeDp * density) + 0.5);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A bad number leaves width at 0, and setClsBtn is still called with that width.
                log(" parseDouble failed" + e);
            }
            log(" width : " + width + "  adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);

            if (instertitial != null) {
                instertitial.setClsBtn(adPlatConfig.clsbtnPosition, width);
            }
        }

        if (instertitial != null) {
            instertitial.load();
        }
    }

    @Override
    public void startShowAd() {
        if (instertitial != null) {
            if (null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A view that already has a parent is on screen, so a repeated show call does
                    // not attach it twice.
                    ViewGroup parent = (ViewGroup) instertitial.getParent();
                    if (parent != null) {
                        return;
                    }
                    ((Activity) ctx).addContentView(instertitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    instertitial.show();
                }
            });
        }

    }


    @Override
    public boolean isLoaded() {
        if (instertitial != null) {
            // Loaded state is read from the view itself, not from isloaded.
            return instertitial.isLoadAds();
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (instertitial != null) {
            instertitial.onDestroy();
            // Nulling the view makes isLoaded return false and startShowAd do nothing until the
            // next request.
            instertitial = null;

        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }


    /**
     * Receives every event from the view created in loadAd.
     */
    public AdvListener mAdvDelegate = new AdvListener() {

        @Override
        public void onClicked(View arg0) {
            log("点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View arg0) {
            log("onClosedAd" + " isloaded : " + isloaded);
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // A close from a view that never loaded successfully is not reported.
            if (isloaded) {
                log("关闭  ");
                notifyCloseAd();
            }
        }

        @Override
        public void onDisplayed(View arg0) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onRecieveFailed(View v, final String err) {
            // Results that arrive after the request has timed out are dropped.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求失败 " + err);

            // The failure is reported one second later, using a Handler on the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(-999, err);

                }
            }, 1000);

        }

        @Override
        public void onRecieveSuccess(View v, String adSource, boolean isCanOnlineInstall) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log("请求成功  " + (System.currentTimeMillis() - time));
            isloaded = true;


            setCanOnlineInstall(isCanOnlineInstall);
            setCreativeId(adSource);

            notifyRequestAdSuccess();
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onCompleted(View v) {
        }
    };


    private void log(String msg) {
        DebugLog.LogDByDebug(TAG + msg);
    }
}
