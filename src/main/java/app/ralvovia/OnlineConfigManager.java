/*
 * Process-wide entry point for online parameters, handing storage to RemoteConfigStore, fetching
 * to RemoteConfigManager and callbacks to ConfigEventReporter. The constructor builds one store
 * and one reporter and passes both to RemoteConfigManager, so values read here come from the store
 * the fetch side is given. Callers call onReady once the game side is initialized, so load-state
 * codes held before then are delivered.
 */
package app.ralvovia;

import app.channel.DebugFlags;

import app.helper.UserAppHelper;

import java.util.HashMap;

public class OnlineConfigManager {

    private final RemoteConfigStore store = new RemoteConfigStore();
    private final RemoteConfigManager configManager;

    private final ConfigEventReporter listenerRegistry;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static OnlineConfigManager instance;

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    private OnlineConfigManager() {
        listenerRegistry = new ConfigEventReporter();
        // The saved request hash is loaded before RemoteConfigManager is built, so the manager
        // starts with the store in that state.
        store.loadRequestHash();

        configManager = new RemoteConfigManager(
                UserAppHelper.getApplication(),
                store,
                listenerRegistry);
    }

    public boolean isFetchAllowed(boolean resetData) {
        return configManager.resetRemoteParams(resetData);
    }

    public void startFetch() {
        configManager.reportPendingEvents();
    }


    /**
     * 获取合并后的所有参数
     */
    public HashMap<String, String> getAllParams() {
        HashMap<String, String> onlineConfig = store.getOnlineConfigCopy();
        if (DebugFlags.isLogEnabled()) {
            // Line breaks are removed so the whole map is logged as one line.
            ConfigUtils.logMessage("Get merged all online config params = " + onlineConfig.toString().replace("\n", ""));
        }
        return onlineConfig;
    }

    public String getRawConfig() {
        return store.getZoneTime();
    }

    public void refresh() {
        configManager.startSync();
    }

    // ========== 结果获取 ==========
    public String getParam(String key) {
        String value = store.getOnlineConfig(key);
        // Every lookup, found or not, is passed to reportIfMatched after the value is read.
        configManager.reportIfMatched(key);
        if (DebugFlags.isLogEnabled()) {
            ConfigUtils.logMessage(key + ", value:" +value);
        }
        return value;
    }
    /**
     * 添加请求成功监听
     */
    public void addConfigSuccessListener(callback.ConfigSuccessListener listener) {
        listenerRegistry.addConfigSuccessListener(listener);
    }

    public String getConfigVersion() {
        return store.getRequestHash();
    }

    /**
     * Call once the game side is ready; load-state codes received earlier are then forwarded.
     */
    public void onReady() {
        listenerRegistry.onInitialized();
    }


    public boolean isCacheValid() {
        return store.isReady();
    }

    /**
     * 移除请求成功监听
     */
    public void removeConfigSuccessListener(callback.ConfigSuccessListener listener) {
        listenerRegistry.removeConfigSuccessListener(listener);
    }

    public long getLastUpdateTime() {
        return store.getCurrentServerTime();
    }
}
