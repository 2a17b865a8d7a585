/*
 * Loads and shows Maticoo rewarded videos. startRequestAd reads an app key and a placement id from
 * the config and starts the Maticoo SDK; only its success callback starts the load. Loading,
 * readiness, showing and destroying all go through static RewardedVideoAd calls keyed by mPid.
 * mRewardedVideoListener turns SDK events into the base class's notify calls. isReportShowError
 * limits show-error reports to one per load.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adbase.MaticooSdkManager;
import adbase.RewardedVideoAdapter;
import adconfig.AdPlatConfig;
import adconfig.RewardedVideoConfig;
import adparams.RewardedVideoParams;
import debug.DebugLog;
import sdkinit.InitCallback;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

public class ZmaticooRewardedVideoAdapter extends RewardedVideoAdapter {

    public final static int ADPLAT_ID = 258;

    private static final String TAG = "------ZMaticoo Video ";

    /**
     * Placement id from the latest request; show, isLoaded and clear all use it.
     */
    private String mPid;

    /**
     * Set after the first show failure is reported and cleared by each loadVideo, so repeated
     * failures are reported once per load.
     */
    private boolean isReportShowError = false;

    public ZmaticooRewardedVideoAdapter(Context context, RewardedVideoConfig rewardedVideoConfig, AdPlatConfig adPlatConfig, RewardedVideoParams rewardedVideoParams) {
        super(context, rewardedVideoConfig, adPlatConfig, rewardedVideoParams);
    }

    @Override
    public boolean startRequestAd() {
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        final String appkey = split[0];
        mPid = split[1];


        // The load starts only in the init success callback, so true below means only that init
        // was requested.
        MaticooSdkManager.getInstance().initSDK(ctx, appkey, new InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });


        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A video that is not ready is skipped silently, with no show error.
                if (isLoaded()) {
                    RewardedVideoAd.showAd(mPid);
                }
            }
        });
    }

    private void loadVideo() {
        log("loadVideo ");
        // The listener is registered for the placement before loadAd, so the load's callbacks
        // reach this adapter.
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        RewardedVideoAd.loadAd(mPid);
        isReportShowError = false;
    }

    @Override
    public boolean isLoaded() {
        return RewardedVideoAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK's ad for this placement and drops this adapter's listener reference.
        RewardedVideoAd.destroy(mPid);
        mRewardedVideoListener = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    private void log(String msg) {
        DebugLog.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            String msg = "";
            if (componentError != null) {
                msg = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onRewardedVideoAdLoadFailed " + msg);
            // A missing error object is reported as code -999 with an empty message.
            if (componentError == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(componentError.getErrorCode(), componentError.getMessage());
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds maticooIds) {
            // The impression is only logged here; playback is reported from
            // onRewardedVideoAdStarted.
            log("onRewardedVideoAdShowed ");

        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onRewardedVideoAdShowFailed ");
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;

            // Uses componentError directly, with no null check like the one in the load-failure
            // callback.
            notifyShowAdError(componentError.getErrorCode(), componentError.getMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
            log("onRewardedVideoAdClosed ");
            // Close is reported 150 ms later on the main looper, not from inside the SDK callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 150);
        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
            // Completion is reported from the reward callback, not from this one.
            log("onRewardedVideoAdCompleted ");
        }

        @Override
        public void onRewardedVideoAdRewarded(MaticooIds maticooIds, MaticooRewardInfo maticooRewardInfo) {
            log("onRewardedVideoAdRewarded ");
            // The reward is reported with an empty string, then completion is reported right after
            // it.
            notifyVideoRewarded("");
            notifyVideoCompleted();

        }
    };

}
