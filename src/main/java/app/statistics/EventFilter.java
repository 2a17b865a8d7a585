/*
 * Keeps the current game, mode and level, per-key start counters, the last video name, the
 * difficulty and the last recorded event, so that later statistics reports can attach them.
 * StatisticHelper.dispatchEvent passes each event with a non-null property map to filterEvent.
 * filterEvent applies sampling to UI and game_behavior events, writes total_count into the
 * caller's map, and updates the context fields. It then hands the event to recordLastEvent. The
 * online "last_event_filter" list is read when the singleton is built and read again on app_home
 * and app_run. Sampling compares a per-install number, persisted in shared preferences, against
 * ratios taken from online config.
 */
package app.statistics;

import app.channel.AppUtils;
import app.channel.DebugFlags;
import app.channel.SafeConverter;
import app.helper.UserAppHelper;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.common.common.DeviceInfo;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import codec.StringDecoder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.PackageInfoUtil;

public class EventFilter {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static EventFilter instance;
    private String gameName;
    private int modeLevel;
    private String modeName;
    private String videoName;
    private String lastEvent;
    /**
     * 0 means "not loaded yet"; getUserRatio replaces it with a stored or freshly drawn value.
     */
    private int userRatio = 0;
    /**
     * Stays -1 until a start-type event is seen; it returns to -1 when that event carries no
     * mode_difficulty.
     */
    private int difficulty = -1;
    private HashMap<String, Object> lastProperties;
    /**
     * Raw config string that was last parsed, so an unchanged value is not split again.
     */
    private String lastFilterConfig = "";
    /**
     * Replaced as a whole by setProperties; getProperties returns this live map rather than a
     * copy.
     */
    private final HashMap<String, Object> properties = new HashMap<>(4);
    /**
     * Null until a non-empty online config arrives; names in it are never stored as the last
     * event.
     */
    private List<String> filterEvents;
    /**
     * gameEvents, payEvents, adEvents and appEvents together form the built-in list of events that
     * recordLastEvent never stores as the last event.
     */
    private final List<String> gameEvents = Arrays.asList(new String[]{"gaming", "mode_gaming", "level_gaming", "app_run", "ui_open", "ui_close", "element_use", "game_background"});
    /**
     * Only decides when trackVideo copies video_name; it is not part of the last-event exclusion.
     */
    private final List<String> videoEvents = Arrays.asList(new String[]{"video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail"});
    private final List<String> payEvents = Arrays.asList(new String[]{"pay_show", "pay_click", "pay_success", "pay_fail", "resume_request", "resume_success", "subscriptions_cancel", "subscriptions_over", "subscriptions_renew"});
    private final List<String> adEvents = Arrays.asList(new String[]{StringDecoder.decode(new byte[0], new byte[0]), "ads_revenue", StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]), "ad_success_duration", StringDecoder.decode(new byte[0], new byte[0]), "inters_show_level", "inters_click_level", "video_click_level", "Insertads_all", "Insertads_select", "Insertads_show", "Insertads_nonet", "Insertads_nonet_permission", "stay_ad", "stay_ads_show", "stay_ads_click", "stay_ads_destory", "stay_receiver", "stay_service", "staty_activity", "stay_permission"});
    private final List<String> appEvents = Arrays.asList(new String[]{"app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close", "app_foreground", "app_background", "start_act_exception", StringDecoder.decode(new byte[0], new byte[0]), "app_permisssion_agree", "get_config", "ads_revenue", "ads_user_value"});
    private String mainGameName;

    /**
     * Reads a counter stored under tag GAME_PARAM. It increments and saves the counter only when
     * isLevelUp is true. Example: key "forest" stored as 3 gives 4 (saved) for a start event and 3
     * for a gaming event. An empty key is counted like any other key.
     */
    private int countEvent(String key, boolean isLevelUp) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", key, 0);
        if (isLevelUp) {
            count += 1;
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", key, count);
        }
        logFilter(key + " count:" + count);
        return count;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static EventFilter getInstance() {
        if (instance == null) {
            synchronized (EventFilter.class) {
                if (instance == null) {
                    instance = new EventFilter();
                }
            }
        }
        return instance;
    }

    private void logFilter(String msg) {
        DebugFlags.logDebug("COM-StatisticFilter", msg);
    }


    /**
     * Loads the online filter at once, so that it already applies to the first event.
     */
    private EventFilter() {
        loadFilterConfig();
    }

    /**
     * An empty config or an unchanged config leaves the current list in place, so clearing the
     * online value does not clear the list. Example: "a, b ,c" becomes [a, b, c]. A parse failure
     * is printed and the previous list is kept.
     */
    private void loadFilterConfig() {
        String filterConfig = DeviceInfo.getOnlineConfigParams("last_event_filter");
        if (!TextUtils.isEmpty(filterConfig) && !filterConfig.equals(this.lastFilterConfig)) {
            try {
                if (!TextUtils.isEmpty(filterConfig)) {
                    List events = new ArrayList(Arrays.asList(filterConfig.split(",")));
                    for (int i = 0; i < events.size(); i++) {
                        events.set(i, ((String) events.get(i)).trim());
                    }
                    this.filterEvents = events;
                    this.lastFilterConfig = filterConfig;
                }
                DebugFlags.logDebug("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = " + this.filterEvents.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each video event replaces videoName, even when video_name is missing from its properties.
     */
    private void trackVideo(String event, HashMap<String, Object> properties) {
        if (this.videoEvents.contains(event)) {
            this.videoName = SafeConverter.toStr(properties.get("video_name"));
        }
    }

    /**
     * The config is reloaded before the checks, so a new online list already applies to this
     * app_home or app_run call. The stored map is the caller's own object, so later changes to it
     * show up in getLastProperties.
     */
    private void recordLastEvent(String event, HashMap<String, Object> properties) {
        // app_home、app_run 时重新加载filter config
        if ("app_home".equals(event) || "app_run".equals(event)) {
            loadFilterConfig();
        }
        if (!(this.gameEvents.contains(event) || this.payEvents.contains(event) || this.adEvents.contains(event) || this.appEvents.contains(event))) {
            if (this.filterEvents != null && filterEvents.contains(event)) {
                DebugFlags.logDebug("COM-StatisticFilter", "current event is filter by online filter, event = " + event);
                return;
            }
            this.lastEvent = event;
            this.lastProperties = properties;
        }
    }

    /**
     * Returns a new map. Null or empty names become "undefine". mode_level is always present and
     * is 0 before any level is known.
     */
    public HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> hashMap = new HashMap();
        if (!TextUtils.isEmpty(this.gameName)) {
            hashMap.put("game_name", this.gameName);
        } else {
            hashMap.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(this.modeName)) {
            hashMap.put("mode_name", this.modeName);
        } else {
            hashMap.put("mode_name", "undefine");
        }
        hashMap.put("mode_level", Integer.valueOf(modeLevel));
        return hashMap;
    }

    public HashMap<String, Object> getProperties() {
        return this.properties;
    }


    /**
     * A missing or zero AdReportRatio disables sampling. Otherwise the user is sampled when their
     * number is at most the ratio. Example: user 37 with ratio 50 gives true; with ratio 30 it
     * gives false.
     */
    public boolean isAdReportSampled() {
        int mRatio = getUserRatio();
        int adReportRatio = SafeConverter.toInt(DeviceInfo.getOnlineConfigParams("AdReportRatio"), 0);
        logFilter("AdReportRatio,mRatio:" + mRatio + ",AdReportRatio:" + adReportRatio);
        if (adReportRatio == 0) {
            return false;
        } else if (mRatio <= adReportRatio) {
            return true;
        }
        return false;
    }

    public HashMap<String, Object> getLastProperties() {
        return this.lastProperties;
    }

    public int getModeLevel() {
        return this.modeLevel;
    }

    /**
     * Same rule as isAdReportSampled, applied to UIAndElementRatio. filterEvent uses it for
     * ui_open, ui_close and element_use.
     */
    public boolean isUiSampled() {
        int mRatio = getUserRatio();
        int uiAndElementRatio = SafeConverter.toInt(DeviceInfo.getOnlineConfigParams("UIAndElementRatio"), 0);
        logFilter("UIAndElementFilter,mRatio:" + mRatio + ",UIAndElementRatio:" + uiAndElementRatio);
        if (uiAndElementRatio == 0) {
            return false;
        } else if (mRatio <= uiAndElementRatio) {
            return true;
        }
        return false;
    }

    public String getLastEvent() {
        return this.lastEvent;
    }

    public int getDifficulty() {
        return this.difficulty;
    }


    /**
     * Cached after the first lookup that succeeds. A missing MAIN_GAME_NAME meta-data key gives
     * "". If the lookup throws, the field stays null and the next call tries again.
     */
    public String getMainGameName() {
        if (this.mainGameName == null) {
            try {
                ApplicationInfo applicationInfo = PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication());
                this.mainGameName = applicationInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : SafeConverter.toStr(applicationInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return this.mainGameName;
    }

    /**
     * Clears first, so empty input, "{}" or a parse failure all leave the map empty. With Gson's
     * Object mapping, JSON numbers arrive as Double values.
     */
    public void setProperties(String json) {
        this.properties.clear();
        if (!TextUtils.isEmpty(json) && !"{}".equals(json))
            try {
                Type type = (new TypeToken<Map<String, Object>>() {
                }).getType();
                Map map = (new Gson()).fromJson(json, type);
                if (map != null && !map.isEmpty())
                    this.properties.putAll(map);
            } catch (Exception exception) {
                logFilter("parse properties failed, properties: " + json);
            }
    }


    /**
     * Same rule as isAdReportSampled, applied to GameBehaviorRatio. filterEvent uses it for
     * game_behavior.
     */
    public boolean isGameBehaviorSampled() {
        int mRatio = getUserRatio();
        int gameBehaviorRatio = SafeConverter.toInt(DeviceInfo.getOnlineConfigParams("GameBehaviorRatio"), 0);
        logFilter("GameBehaviorRatio,mRatio:" + mRatio + ",GameBehaviorRatio:" + gameBehaviorRatio);
        if (gameBehaviorRatio == 0) {
            return false;
        } else if (mRatio <= gameBehaviorRatio) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only for unsampled UI or game_behavior events. Those return before any state
     * changes, so they never update context or the last event. Every other event returns true
     * after it has updated state. event must be non-null, and properties must be non-null for
     * start-type events.
     */
    public boolean filterEvent(String event, HashMap<String, Object> properties, int... platforms) {
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            return isUiSampled();
        }

        if ("game_behavior".equals(event)) {
            return isGameBehaviorSampled();
        }
        boolean start = event.equals("start");
        // "start" increments the per-game counter and "gaming" only reads it. Switching to another
        // game clears the mode name and level.
        if (start || event.equals("gaming")) {
            String gameName = SafeConverter.toStringOr(properties.get("game_name"), "");
            int gameCount = countEvent(gameName, start);
            properties.put("total_count", gameCount);
            if (start) {
                if (this.gameName != null && !this.gameName.equals(gameName)) {
                    this.modeName = "";
                    this.modeLevel = 0;
                }
                this.gameName = gameName;
            }
        }
        // The counter key is "game_mode", for example "forest_hard". It is "" when game_name is
        // empty. Only mode_start increments the counter and changes the context.
        if (event.equals("mode_start") || event.equals("mode_gaming")) {
            String gameName = SafeConverter.toStringOr(properties.get("game_name"), "");
            String modeName = SafeConverter.toStringOr(properties.get("mode_name"), "");
            String gameModeName = "";
            if (!TextUtils.isEmpty(gameName)) {
                gameModeName = gameName + "_" + modeName;
            }
            boolean levelUp = event.equals("mode_start");
            int gameModeCount = countEvent(gameModeName, levelUp);
            properties.put("total_count", gameModeCount);
            if (levelUp) {
                if (this.modeName != null && !this.modeName.equals(modeName)) {
                    this.modeLevel = 0;
                }
                this.gameName = gameName;
                this.modeName = modeName;
            }
        }
        // Key example: game "forest", mode "hard", level 3 gives "forest_hard_3". With no names at
        // all the key is just "3". game_continue does not increment the counter but still moves
        // the context to the given level.
        if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {
            String gameName = SafeConverter.toStringOr(properties.get("game_name"), "");
            String modeName = SafeConverter.toStringOr(properties.get("mode_name"), "");
            int modeLevel = SafeConverter.toInt(properties.get("mode_level"), 0);
            String gameModeLevelName = "";
            if (!TextUtils.isEmpty(gameName)) {
                gameModeLevelName = gameName + "_";
            }
            if (!TextUtils.isEmpty(modeName)) {
                gameModeLevelName += modeName + "_";
            }
            int levelCount = countEvent(gameModeLevelName + modeLevel, event.equals("game_start"));
            properties.put("total_count", levelCount);
            if (event.equals("game_start") || event.equals("game_continue")) {
                this.gameName = gameName;
                this.modeName = modeName;
                this.modeLevel = modeLevel;
            }
        }

        //记录视频名称
        trackVideo(event, properties);
        //统计游戏难度
        updateDifficulty(event, properties);
        // The last event is tracked only for calls whose platforms include 1 or select all
        // platforms.
        if (StatisticHelper.isLevelEnabled(1, platforms)) {
            recordLastEvent(event, properties);
        }
        return true;
    }

    private void updateDifficulty(String eventId, HashMap<String, Object> properties) {
        if ("start".equals(eventId)
                || "mode_start".equals(eventId)
                || "game_start".equals(eventId)
                || "game_continue".equals(eventId)
        ) {
            this.difficulty = SafeConverter.toInt(properties.get("mode_difficulty"), -1);
        }
    }



    public String getGameName() {
        return this.gameName;
    }


    /**
     * Loaded once per process and drawn once per install. Because it is persisted, a user stays in
     * the same sampling bucket across sessions. 0 serves as the "unset" marker both in memory and
     * in storage.
     */
    public int getUserRatio() {
        if (this.userRatio == 0) {
            this.userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (this.userRatio == 0) {
                this.userRatio = AppUtils.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", this.userRatio);
            }
        }
        return this.userRatio;
    }

    public String getModeName() {
        return this.modeName;
    }

    public String getVideoName() {
        return this.videoName;
    }

}
