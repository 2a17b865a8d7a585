/*
 * Adapts a Mintegral rewarded video to the base video adapter through server-to-server bidding.
 * preLoadBid reads the app and unit ids from adIdVals and builds a BidRequest that carries the
 * buyer token and, optionally, a floor price. The bid answer comes back through onBidResult, which
 * keeps the payload and reports the price. startRequestAd then creates the handler on the UI
 * thread and loads from that payload, and the listener turns SDK events into the base class's
 * notify calls. receiveBidResult forwards the stored win and loss URLs, so it depends on
 * onBidResult having run first.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import adapterbase.BaseVideoAdapter;
import adapterbase.MintegralSdkManager;
import bidding.BidRequest;
import bidding.BidResult;
import app.channel.SafeConverter;
import config.AdPlatItem;
import config.AdzItem;
import listeners.AdCallback;
import utils.DebugLog;

import java.util.Map;

public class MintegralS2SRewardAdapter extends BaseVideoAdapter {

    public final static int ADPLAT_S2S_ID = 789;

    private MBBidRewardVideoHandler mMTGRewardVideoHandler;
    /**
     * Set by onBidResult; while it is null, receiveBidResult stops after the base call and sends
     * no win or loss notice.
     */
    private BidResult resultBidder;

    private String mAppid;
    private String mUnitid;
    /**
     * Bid payload kept from onBidResult; startRequestAd starts a load only when this is non-empty,
     * so with no payload the handler is created but nothing loads.
     */
    private String mPayload;

    public MintegralS2SRewardAdapter(Context context, AdPlatItem adPlat, AdzItem adzConfig
            , AdCallback adConfig) {
        super(context, adPlat, adzConfig, adConfig);
    }

    private void log(String msg) {
        DebugLog.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        // Stays false until the runnable posted by startRequestAd has created the handler and the
        // SDK reports the bid ad as ready.
        return (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady());
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is comma-separated: index 0 is the app id and index 2 the unit id, and index 1
        // is not read. For "a,b,c" the unit is "c", while "a,b" has length 2 and returns null.
        String[] str = adPlatConfig.adIdVals.split(",");
        if (str.length < 3) {
            return null;
        }
        mAppid = str[0];
        mUnitid = str[2];
        if (!TextUtils.isEmpty(mUnitid)) {
            // The context must be an Activity because it is cast here; a finishing Activity yields
            // no request.
            if ((this.ctx != null) && (!((Activity) this.ctx).isFinishing())) {
                if (!MintegralSdkManager.getInstance().isInit()) {
                    // On the first call before the SDK is initialised, this starts init with the
                    // whole adIdVals and returns null, so no bid is made this round; a later call
                    // after init builds the request.
                    MintegralSdkManager.getInstance().initSDK(this.ctx, adPlatConfig.adIdVals,null);
                    return null;
                }
                // The buyer uid becomes the request token that the bidding server uses to match
                // this device.
                String buyerid = BidManager.getBuyerUid(this.ctx);
                log(" preLoadBid buyerid " + buyerid);

                BidRequest m1Bid = new BidRequest()
                        .setAppId(mAppid)
                        .setPlacementId(mUnitid)
                        .setPlatId(SafeConverter.toStr(15))
                        .setAdzTag(SafeConverter.toStr(adPlatConfig.platId))
                        .setInstl(0).setToken(buyerid)
                        .setSdkVer("MAL_16.9.91")
                        .setzKey(adzConfig.adzCode)
                        .setAdzType(adzConfig.adzType);
                // A missing key gives null, which is not equal to "0", so the floor is sent unless
                // the custom param is exactly "0".
                boolean returnFloorPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
                if (returnFloorPrice) {
                    m1Bid.setS2s_return_floor_price(returnFloorPrice);
                    m1Bid.setBidFloor(getConfigAdPrice());
                    m1Bid.setBidFloorCur("USD");
                }
                return m1Bid;
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String failUrl, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, failUrl, extra);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, failUrl);
    }

    @Override
    public void onBidResult(BidResult bidder) {
        log(" onBidResult");
        resultBidder = bidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the reference is dropped, so late SDK callbacks
            // cannot reach the notify methods after cleanup.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");

        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Returns true once the work is posted; the load result arrives later through the
        // listener, not through this return value.
        if (this.ctx == null || (((Activity) this.ctx).isFinishing())) {
            return false;
        }
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request builds a fresh handler that replaces any earlier one, with an empty
                // placement id and the unit id taken from adIdVals.
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx,"", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                if (!TextUtils.isEmpty(mPayload)){
                    if (mMTGRewardVideoHandler !=null) {
                        mMTGRewardVideoHandler.loadFromBid(mPayload);
                    }
                }
            }
        });
        return true;
    }

    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:"+ids.getUnitId());
            // A load-success callback can arrive while the bid is not ready, so that case is
            // reported as a failure with code -999.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                String requestId = mMTGRewardVideoHandler.getRequestId();
                String creativeId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("requestId:"+requestId);
                log(" creativeIdWithUnitId:"+creativeId);

                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(-999, errorMsg);
            // Closing right after the show error lets the caller's show flow end instead of
            // waiting for an onAdClose that may not come.
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // Completion and reward are both sent when the video completes, not on close, so
            // closing early grants no reward.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow");
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (this.ctx == null || (((Activity) this.ctx).isFinishing())) {
            return;
        }
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the bid is not ready, the show is skipped with no callback.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }
}
