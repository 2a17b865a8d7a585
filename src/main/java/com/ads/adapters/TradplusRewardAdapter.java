/*
 * Adapts a TradPlus rewarded video to the base video adapter. startRequestAd reads the app key and
 * placement from adIdVals, initialises the SDK, and then creates a TPReward with a listener and
 * loads it. On load, the listener picks a price from the reported ecpm and a stored child price,
 * resolves the child placement and its config, and may replace that price with a floor. On
 * impression it reports revenue, which also sends prices back to ChildPriceManager. The fields
 * ecpm, adNetWorkName and adNetworkConfig are reset for each load and exposed through getters, and
 * startShowAd saves the bidding price before showing on the UI thread.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import adapterbase.BaseVideoAdapter;
import adapterbase.TradPlusSdkManager;
import callbacks.InitListener;
import app.channel.SafeConverter;
import config.AdPlatItem;
import config.AdzItem;
import config.ChildNetworkConfig;
import listeners.AdCallback;
import pricing.ChildPriceManager;
import utils.DebugLog;
import utils.NetworkNameUtils;
import utils.RevenueReporter;

public class TradplusRewardAdapter extends BaseVideoAdapter {
    private final static String TAG = "------Tradplus Video ";

    public final static int ADPLAT_ID = 744;

    /**
     * Child placement resolved in onAdLoaded; used for filled-value reports and for
     * saveBiddingPrice in startShowAd.
     */
    private String childPlacementId;
    private TPReward tpReward;
    /**
     * Placement id from adIdVals, used as the key for ChildPriceManager lookups and reports.
     */
    private String mPid;

    /**
     * Per-impression price, meaning the load's per-thousand ecpm divided by 1000, possibly
     * replaced by a floor in onAdLoaded.
     */
    private double ecpm = 0;
    private String adNetWorkName = "";
    private ChildNetworkConfig adNetworkConfig;

    public TradplusRewardAdapter(Context ctx, AdPlatItem adPlat, AdzItem adzConfig
            , AdCallback adConfig) {
        super(ctx, adPlat, adzConfig, adConfig);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public ChildNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public double getSDKPrice() {
        // Any value that is not positive, NaN included, since !(NaN > 0) is true, is reported as
        // 0.
        return !(ecpm > 0) ? 0 : ecpm;
    }

    /**
     * Only network id "2" gets a stored child price, looked up by its child placement and mPid;
     * every other network gives 0. The result is compared with the raw per-thousand ecpm in
     * onAdLoaded.
     */
    private double getChildPrice(TPAdInfo tpAdInfo) {
        double price = 0.0f;
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            price = ChildPriceManager.getInstance().getChildPrice(placementId, mPid);
        }

        return price;
    }

    private double getFloorPrice(String networkId,double childPrice){
        // The child price set here is always overwritten below, so the floor comes from floorPrice
        // when bidding and from adPlatConfig.price otherwise.
        double floorPrice = childPrice;
        if (isBidding()){
            floorPrice = this.floorPrice;
        }else {
            floorPrice = adPlatConfig.price;
        }


        // Networks "1" and "2" report a filled event, record the network id as the name and return
        // the floor. Other networks keep the child price. For example, when not bidding with a
        // configured price of 0.5, network "2" with 0.0003 returns 0.5.
        if ("2".equalsIgnoreCase(networkId)) {
            reportFilledValueEvent(networkId,childPlacementId,childPrice);
            adNetWorkName = networkId;
            return floorPrice;
        } else if ("1".equalsIgnoreCase(networkId)) {
            reportFilledValueEvent(networkId,childPlacementId,childPrice);
            adNetWorkName = networkId;
            return floorPrice;
        }else {
            return childPrice;
        }

    }

    private void log(String text) {
        DebugLog.LogDByDebug(adPlatConfig.platId+TAG + text);
    }

    @Override
    public boolean isLoaded() {
        return (tpReward != null && tpReward.isReady());
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals must hold at least "appKey,placement"; with fewer parts the request fails at
        // once.
        String[] adIdSplit = adPlatConfig.adIdVals.split(",");
        String appId = "";
        String placementId = "";
        if (adIdSplit.length < 2) {
            return false;
        }
        appId = adIdSplit[0];
        placementId = adIdSplit[1];
        log("appkey : " + appId);
        log("pid : " + placementId);
        // mPid is stored before the empty checks, so it can hold an empty placement when the
        // method returns false.
        mPid = placementId;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        final String pid = placementId;
        // The load starts only in the init callback, so true here means the request was started,
        // not that an ad loaded.
        TradPlusSdkManager.getInstance().initSDK(ctx, appId, new InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");

                // Reset so a price, name or config from an earlier load cannot leak into this one.
                adNetworkConfig = null;
                ecpm = 0;
                adNetWorkName = "";
                tpReward = new TPReward((Activity) ctx, pid);
                tpReward.setAdListener(new RewardAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Results that arrive after a timeout or after the Activity has ended are
                        // dropped without notifying.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        if (tpAdInfo == null) {
                            notifyRequestAdFail(-999, "");
                            return;
                        }

                        log(" onAdLoaded"
                                + " adSourceName " + tpAdInfo.adSourceName
                                + " adSourceId " + tpAdInfo.adSourceId
                                + " ecpm " + tpAdInfo.ecpm
                                + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);

                        // Takes the larger of the child price and the reported ecpm, then converts
                        // to per impression. For example, a child price of 3.0 against ecpm "2.4"
                        // gives 3.0, and ecpm becomes 0.003.
                        double highPrice = getChildPrice(tpAdInfo);
                        highPrice = Math.max(SafeConverter.toDouble(tpAdInfo.ecpm, 0), highPrice);

                        ecpm = highPrice / 1000.0;
                        childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                        adNetworkConfig = ChildPriceManager.getInstance().getChildConfig(mPid, childPlacementId);
                        setWFPlatformId(tpAdInfo.adSourceName);
                        // Only when the load price does not exceed the configured price is it
                        // passed to getFloorPrice, which may lift it for networks "1" and "2".
                        if (ecpm <= adPlatConfig.price) {
                            ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                        }
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log(" onAdImpression");
                        notifyVideoStarted();
                        // This local shadows the field: the per-thousand ecpm is divided by 1000,
                        // and getAdPrice is used when the result is not positive.
                        double ecpm = SafeConverter.toDouble(tpAdInfo.ecpm, 0);
                        ecpm = ecpm / 1000;
                        if (!(ecpm > 0)) {
                            ecpm = getAdPrice();
                        }
                        reportAdRevenue(tpAdInfo, ecpm);
                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log(" onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                        log(" onAdVideoEnd");
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log(" onAdClosed");
                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String errorMsg =
                                " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                        log(errorMsg);
                        // Failed loads are still counted as a request before the failure is
                        // reported.
                        reportRequestAd();
                        notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log(" onAdVideoError");
                        // Records whether the network that failed to show is a main network before
                        // reporting the error.
                        setShowFailMainPlat(NetworkNameUtils.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
                        notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {
                        log(" onAdVideoStart");
                    }

                    @Override
                    public void onAdReward(TPAdInfo tpAdInfo) {
                        log(" onAdRewarded");
                        // Reward and completion are sent only from onAdReward; onAdVideoEnd
                        // notifies nothing.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }
                });
                reportUnionRequest();
                setRotaRequestTime();
                tpReward.loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });

        return true;
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double revenue) {
        if (null == tpAdInfo) {
            return;
        }
        // Zero or negative revenue reports nothing at all.
        if (revenue>0) {
            String network = tpAdInfo.adSourceName;
            RevenueReporter.PurchaseData purchase = new RevenueReporter.PurchaseData(revenue, adPlatConfig.platId, adzConfig.adzCode, network);
            purchase.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
            purchase.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            purchase.setSecond_price_max(getMaxSecondPrice());
            purchase.setSecond_price_backup(getMaxSecondPriceBackUp());
            RevenueReporter.getInstance().reportTradplusAppPurchase(purchase);
            // Price scaled by 1,000,000, so 0.003 becomes 3000.
            String price = SafeConverter.toStr(revenue*1000000L);
            // Main networks report through reportAdvPrice. Other networks, except "Max", report to
            // ChildPriceManager under the same placement and mPid keys that getChildPrice reads on
            // later loads.
            if (NetworkNameUtils.isTradPlusMainNetworkNames(network)) {
                reportAdvPrice(price, 1);
            } else if (!TextUtils.equals(network,"Max")){
                String placementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                ChildPriceManager.getInstance().reportPrice(placementId, price, mPid);
            }
            reportUnionAdvPrice(price);
        }
    }


    private void setWFPlatformId(String platformName) {
        if (NetworkNameUtils.isTradPlusMainNetworkNames(platformName)) {
            // Only main network names enable data reporting and count a request here.
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || (((Activity) ctx).isFinishing())) {
            return;
        }
        // The bidding price is saved for the child placement before the readiness check, so it is
        // saved even when the show is skipped.
        ChildPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            // The reward is destroyed and then cleared, so isLoaded returns false until the next
            // load.
            tpReward.onDestroy();
            tpReward = null;
        }
    }
}
