/*
 * Forwards online-parameter load-state codes to the game route, notifies registered success
 * listeners, and sends sync and OSS statistics events. Codes that arrive before onInitialized are
 * held, only the latest one, and sent when onInitialized is called. Sync start, success and
 * failure events go out only when the isReportOnlineConfigSyncResult pay setting is true, while
 * OSS events depend on the statistics switch for "ralvovia".
 */
package app.ralvovia;

import app.helper.PayConstantReader;

import app.statistics.StatisticHelper;

import app.statistics.StatisticsConfig;

import callback.ConfigSuccessListener;

import com.common.route.UserGameHelperRoute;

import codec.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// ConfigEventReporter.java - 统一的结果上报和监听管理
public class ConfigEventReporter {
    /**
     * Sent as relation_id in every OSS event; empty until setRelationId is called.
     */
    private String relationId = "";
    private List<ConfigSuccessListener> successListeners;
    private boolean initialized = false;
    /**
     * -1 means no code is waiting; any other value is the last code seen before initialization.
     */
    private int pendingLoadState = -1;

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }


    /**
     * 上报结果并通知监听器
     */
    public void onLoadState(int code) {
        if (initialized) {
            ConfigUtils.logGameCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            ConfigUtils.logGameCallback("游戏还未初始化，添加事件，code = " + code);
            // Only one code is kept, so a second call before initialization overwrites the first.
            pendingLoadState = code;
        }

        // 通知监听器
        if (successListeners != null && !successListeners.isEmpty() && code != 0) {
            // Looping over a copy lets a listener remove itself inside onConfigSuccess without
            // disturbing the iteration.
            List<ConfigSuccessListener> listeners = new ArrayList<>(successListeners);
            for (ConfigSuccessListener listener : listeners) {
                listener.onConfigSuccess();
            }
        }
    }

    public void onInitialized() {
        this.initialized = true;
        // Sends the code held by onLoadState; with -1 nothing is sent.
        if (pendingLoadState != -1) {
            ConfigUtils.logGameCallback(pendingLoadState + "");
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingLoadState);
        }
    }

    /**
     * 上报成功事件
     */
    public void reportSyncSuccess(int failureCount) {
        if (!isReportEnabled()) {
            return;
        }
        ConfigUtils.logGameCallback("在线参数拉取成功，上报打点OnlineConfig2");

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("result", "success");
        // The count field carries whatever failure count the caller passes in.
        maps.put("count", failureCount);

        StatisticHelper.reportEventNow(StringDecoder.decode(new byte[]{},
                new byte[]{}), maps, 1);
    }

    public boolean isReportEnabled() {
        // Defaults to false, so sync events stay off unless the setting exists and is true.
        return PayConstantReader.getPayBoolean("isReportOnlineConfigSyncResult", false);
    }

    // 添加监听器
    public synchronized void addConfigSuccessListener(callback.ConfigSuccessListener listener) {
        if (listener == null) {
            return;
        }
        // The list is created on first use; adding the same listener twice stores it twice, so it
        // is notified twice.
        if (successListeners == null) {
            successListeners = new ArrayList<>(2);
        }
        successListeners.add(listener);
    }

    public void reportSyncStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("name", "start");
        StatisticHelper.reportEventNow(StringDecoder.decode(new byte[]{},
                new byte[]{}), maps, 1);
    }

    public void reportSyncFailed() {
        if (!isReportEnabled()) {
            return;
        }
        ConfigUtils.logGameCallback("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("result", "failed");
        StatisticHelper.reportEventNow(StringDecoder.decode(new byte[]{},
                new byte[]{}), maps, 1);
    }

    // 移除监听器
    public synchronized void removeConfigSuccessListener(callback.ConfigSuccessListener listener) {
        if (listener != null && successListeners != null) {
            // Each call removes one occurrence; removing a listener that was never added does
            // nothing.
            successListeners.remove(listener);
        }
    }


    public void reportOssEvent(boolean isSuccess, String cdnHost, String uuid,
                               int tryCount, int duration) {
        // The OSS event is dropped, with a log line, when statistics for "ralvovia" are disabled.
        if (!StatisticsConfig.getInstance().isEnabled("ralvovia")) {
            ConfigUtils.logMessage("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> statData = new HashMap<>();
        statData.put("host", cdnHost);
        statData.put("bizid", "ralvovia_oss");
        statData.put("uuid", uuid);
        statData.put("count", tryCount);
        statData.put("relation_id", relationId);
        statData.put("request_status", isSuccess ? "success" : "fail");
        statData.put("_duration_ms", duration);
        StatisticsConfig.getInstance().report(statData);
    }

}
