/*
 * Loads a TradPlus native ad and shows it as a banner. startRequestAd splits the config into an
 * app key and a placement id. When the TradPlus SDK is not initialized yet, it only starts init
 * and fails this attempt; otherwise it creates a TPNative whose listener records the price and
 * reports the load result. startShowAd renders the ad's title, subtitle, call to action and media
 * into a NativeBannerView on the UI thread. It then asks TradPlus to show the ad inside
 * bannerLayout and hands that layout to addAdView. The ecpm field links the load callback to
 * getSDKPrice, and tpNative and bannerLayout are released in onFinishClearCache.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import adbase.NativeBannerAdapter;
import adbase.TradplusSdkManager;
import adconfig.AdNativeBannerConfig;
import adconfig.AdPlatConfig;
import adparams.NativeBannerParams;
import app.channel.SafeConverter;
import debug.DebugLog;
import nativeview.NativeBannerView;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

public class TradplusNativeBannerAdapter extends NativeBannerAdapter {

    public final static int ADPLAT_ID = 885;
    /**
     * Platform id used for the bidding variant, which is 891.
     */
    public final static int ADPLAT_C2S_ID = ADPLAT_ID + 6;

    /**
     * Price per single impression: the TradPlus ecpm divided by 1000, reset to 0 on each load.
     */
    private double ecpm = 0;

    private TPNative tpNative;
    /**
     * Container given to TradPlus showAd for the rendered banner; removed again in
     * onFinishClearCache.
     */
    private RelativeLayout bannerLayout;


    private static final String TRADPLUS_ADX = "Adx";


    public TradplusNativeBannerAdapter(ViewGroup viewGroup, Context ctx, AdNativeBannerConfig adConfig, AdPlatConfig adPlatConfig, NativeBannerParams nativeBannerParams) {
        super(viewGroup, ctx, adConfig, adPlatConfig, nativeBannerParams);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] splits = adPlatConfig.adIdVals.split(",");

        if (splits.length < 2) {
            return false;
        }

        final String appKey = splits[0];
        final String pid = splits[1];
        log("appkey : " + appKey);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not initialized, init starts with no callback and this attempt fails. A
        // later request, made after init completes, does the load.
        if (!TradplusSdkManager.getInstance().isInit()) {
            TradplusSdkManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        } else {
            log("start load");
            ecpm = 0;
            // A new TPNative for each request replaces the one from any earlier request.
            tpNative = new TPNative((Activity) ctx, pid);
            tpNative.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                    if (tpAdInfo == null) {
                        // A load with no ad info is treated as a failure with code -999 and an
                        // empty message.
                        notifyRequestAdFail(-999, "");
                        return;
                    }
                    log(" onAdLoaded " + "adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
                    double tpEcpm = SafeConverter.toDouble(tpAdInfo.ecpm, 0);
                    // Converts the per-thousand price to a per-impression price; e.g. an ecpm of
                    // "2500" gives 2.5, and text that does not convert gives 0.
                    ecpm = tpEcpm / 1000;

                    if (isBidding()) {
                        // In bidding mode, a load with no positive price is reported as a failure,
                        // so it cannot take part in bidding.
                        if (ecpm > 0) {
                            notifyRequestAdSuccess(ecpm);
                        } else {
                            notifyRequestAdFail(-999, "");
                        }
                    } else {
                        // In waterfall mode, success is reported without a price.
                        notifyRequestAdSuccess();
                    }
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdLoadFailed(TPAdError tpAdError) {
                    log(" onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg());
                    notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    log(" onAdImpression ");
                    notifyShowAd();
                }

                @Override
                public void onAdVideoStart(TPAdInfo tpAdInfo) {
                    log(" onAdVideoStart ");
                }

                @Override
                public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                    log(" onAdVideoEnd ");
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    log(" onAdClosed ");
                }

                @Override
                public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                    log(" onAdShowFailed " + tpAdError.getErrorMsg());
                    notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                }
            });
            tpNative.loadAd();
        }
        return true;
    }


    @Override
    public double getSDKPrice() {
        // A negative or zero price is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderBannerView();
            }
        });
    }

    /**
     * Each missing piece (TPNative, custom ad, base ad or asset view) ends rendering silently,
     * without a show error.
     */
    private void renderBannerView() {
        log(" renderBannerView");
        if (tpNative == null) {
            return;
        }

        TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if (tpCustomNativeAd == null) {
            return;
        }

        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();

        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if (tpBaseAd == null) {
            return;
        }

        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());
        TPNativeAdView tpNativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + tpNativeAdView);
        if (tpNativeAdView == null) {
            return;
        }

        // These calls only log the ad's assets; nothing below depends on them.
        log("getTitle " + tpNativeAdView.getTitle());
        log("getSubTitle " + tpNativeAdView.getSubTitle());
        log("getCallToAction " + tpNativeAdView.getCallToAction());
        log("getMediaView " + tpNativeAdView.getMediaView());
        log("getMainImage " + tpNativeAdView.getMainImage());
        log("getMainImageUrl " + tpNativeAdView.getMainImageUrl());
        log("getAdChoiceUrl " + tpNativeAdView.getAdChoiceUrl());
        log("getAdChoiceImage " + tpNativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + tpNativeAdView.getAdChoiceView());
        log("getAspectRatio " + tpNativeAdView.getAspectRatio());

        RelativeLayout rootNativeLayout = new RelativeLayout(ctx);
        {
            // Lays out the TradPlus assets in a NativeBannerView, with the layout options passed
            // as fixed values. The result comes back through the RenderListener.
            new NativeBannerView.Builder().setRenderType(1)
                    .setNativeAdLayout(rootNativeLayout)
                    .setMediaView(tpNativeAdView.getMediaView())
                    .setTitle(tpNativeAdView.getTitle())
                    .setDesc(tpNativeAdView.getSubTitle())
                    .setCtaText(tpNativeAdView.getCallToAction())
                    .setMediaLayoutType(3)
                    .setFixType(1)
                    .setRatio(1.9138756f)
                    .build(ctx).render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(final NativeBannerView bannerView) {
                    log("onRenderSuccess");
                    // A new layout on each successful render; the rendered banner goes inside it
                    // through showAd.
                    bannerLayout = new RelativeLayout(ctx);
                    tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                        @Override
                        public ViewGroup createAdLayoutView() {
                            log("createAdLayoutView");
                            getClickViews().add(tpNativeAdView.getMediaView());
                            setTitleView(bannerView.getTitleView(), true);
                            setSubTitleView(bannerView.getDescView(), true);
                            setCallToActionView(bannerView.getCallToActionView(), true);
                            return bannerView;
                        }
                    }, "");

                    log("addAdView");
                    // The layout is added only after showAd has been called on it.
                    addAdView(bannerLayout);
                }

                @Override
                public void onRenderFail(String msg) {
                    // A render failure is reported as a show error with code -999.
                    notifyShowAdError(-999, msg);
                }
            });

        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (tpNative != null) {
            // tpNative stays set after destroy, and bannerLayout is emptied and removed from its
            // parent if it is attached.
            tpNative.onDestroy();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            if (bannerLayout.getParent() != null) {
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }

    private void log(String msg) {
        // The log prefix shows whether this instance is running in bidding mode.
        String pre = isBidding() ? adPlatConfig.platId + "------Tradplus C2S NativeBanner " : adPlatConfig.platId + "------Tradplus NativeBanner ";
        DebugLog.LogDByDebug(pre + msg);
    }
}
