/*
 * Static entry point that routes analytics events to several reporters. The public report methods
 * lead into extractAttributeAndReport, which removes an attribution flag from the parameters, and
 * then into dispatchEvent. dispatchEvent runs EventFilter.filterEvent and
 * EventConverter.isFiltered and tells AdsManagerHelper about the event whether or not it is
 * filtered. It then converts the name and forwards game and level starts to AdsManagerHelper. It
 * sends the event to AttributionReporter, ExtraAttributionReporter and EventTracker according to
 * platform codes 3, 4 and 1. The async variants run on one lazily created executor, and the others
 * run on the caller's thread. The background and foreground hooks add the last event and the
 * background duration.
 */
package app.statistics;

import app.channel.DebugFlags;
import app.channel.LogService;
import app.channel.SafeConverter;
import app.helper.PayConstantReader;
import app.helper.UserAppHelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.DeviceInfo;
import com.common.common.helper.AdsManagerHelper;

import converter.EventConverter;
import codec.StringDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import tasks.ExecutorFactory;
import tasks.NamedRunnable;
import usage.UsageTracker;
import utils.MapConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {
    /**
     * Names of converted events after which EventTracker.flush is called. The list is built once
     * from online config on the first event sent to platform 1 and is not rebuilt afterwards.
     */
    private static volatile ArrayList<String> flushEvents;
    private static ExecutorService executor;

    public static void logPurchase(String itemName, int number, double price) {
        log("统计SDK-购买道具:" + itemName + ", number:" + number + ", price" + price);
    }

    /**
     * The same map object is used later on the executor thread, where filterEvent may add
     * total_count, so callers should not reuse it.
     */
    public static void reportEventAsync(final String eventName, final HashMap<String, Object> param, final Date date, final int... platforms) {
        getExecutor().execute(new NamedRunnable("COM-StatisticHelper") {
            @Override
            public void execute() {
                StatisticHelper.reportEventAt(eventName, param, date, platforms);
            }
        });
    }

    /**
     * Reports synchronously with platform 0, which enables all platforms. It records the
     * background time that onAppForeground later uses to compute background_duration. The last
     * event's properties are merged in beside last_event.
     */
    public static void onEnterBackground(Context context) {
        log("统计SDK进入后台");
        HashMap<String, Object> hashMap = new HashMap();
        String eventName = "app_background";
        String lastEvent = EventFilter.getInstance().getLastEvent();
        HashMap lastProperties = EventFilter.getInstance().getLastProperties();
        if (lastEvent != null) {
            hashMap.put("last_event", lastEvent);
            if (lastProperties != null) {
                hashMap.putAll(lastProperties);
            }
        }
        reportEventNow(eventName, hashMap, 0);
        LogService.getInstance().recordTime(eventName, System.currentTimeMillis());
        app.channel.ErrorReporter.getInstance().report(String.format("%s_apm", new Object[]{eventName}));
    }


    public static void reportEventAt(String eventName, HashMap param, Date date, int[] platform) {
        extractAttributeAndReport(eventName, param, date, platform);
    }

    public static void onPageStart(String name) {
        log("统计SDK-页面开始");
    }

    /**
     * With platforms {1, 4} and the attribute flag set, the event reaches ExtraAttributionReporter
     * and EventTracker but not AttributionReporter, which is platform 3.
     */
    public static void onAppRunLevel(int level) {
        log("统计SDK-App使用时长等级:" + level);
        AttributionReporter.setRunLevel(level);
        UsageTracker.getInstance().updateLevel(level);
        HashMap properties = new HashMap();
        properties.put("level", Integer.valueOf(level));
        dispatchEvent("app_run_level", properties, true, null, new int[]{1, 4});
    }

    /**
     * The two reporters are initialised before ReportManager starts, so that both are ready for
     * any events it triggers.
     */
    public static void init(Context context) {
        log("");
        boolean delayReport = PayConstantReader.getPayBoolean("delayReportStatistic", false);

        AttributionReporter.init(UserAppHelper.getApplication(), delayReport);
        EventTracker.init(UserAppHelper.getApplication());

        new ReportManager().start(context);

    }


    public static void reportEvent(String event, HashMap<String, Object> param, int... platform) {
        reportEventAsync(event, param, null, platform);
    }

    public static void onSessionStart(String name) {
        log("");
    }

    public static void logAppLaunch(String message) {
        DebugFlags.logInfo("COM-StatisticHelper", message);
    }

    public static void logBoolean(boolean value) {
        log("" + value);
    }

    /**
     * Bypasses filtering and name conversion and goes straight to EventTracker. A null map sends
     * nothing.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, Object> hashMap) {
        if (DebugFlags.isDebug) {
            log("统计SDK-事件统计：" + eventId + ",param:" + hashMap);
        }
        if (hashMap != null) {
            EventTracker.track(eventId, MapConverter.convert(hashMap), null);
        }

    }

    /**
     * A null, empty or {0} array means every platform. Otherwise level must appear in the array.
     * Example: {1, 4} gives true for 1 and false for 3. {0, 3} is not treated as "all", so level 1
     * gives false.
     */
    public static boolean isLevelEnabled(int level, int... platforms) {
        if (platforms == null || platforms.length == 0 || (platforms.length == 1 && platforms[0] == 0)) {
            return true;
        }
        for (int platform : platforms) {
            if (level == platform) {
                return true;
            }
        }
        return false;
    }


    public static void startDaySession(Context context) {
        AttributionReporter.onDayStart(context);
    }

    public static void trackPurchase(Float price, String contentType, String contentId, String currency) {
        log("" + price + ",contentType:" + contentType + ",contentId:" + contentId + ",currency:" + currency);
    }


    public static void reportEventWithAttribute(String eventName, HashMap<String, Object> param, boolean isAttribute, int... platform) {
        dispatchEvent(eventName, param, isAttribute, null, platform);
    }


    public static void log(String message) {
        DebugFlags.logDebug("COM-StatisticHelper", message);
    }

    /**
     * Filtered events still reach AdsManagerHelper.onNewEvent but go to no reporter. A null map is
     * replaced by an empty one through reportEventSimple, so the filter always receives a map.
     */
    private static void dispatchEvent(String eventName, HashMap<String, Object> properties, boolean attribute, Date date, int... platforms) {
        if (properties == null) {
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            reportEventSimple(eventName, platforms);
            return;
        }

        if (!EventFilter.getInstance().filterEvent(eventName, properties, platforms)) {
            if (DebugFlags.isVerbose()) {
                log("" + eventName + " [SET FILTER]" + ", properties:" + properties.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventName);
            return;
        }
        if (EventConverter.isFiltered(eventName, properties)) {
            if (DebugFlags.isVerbose()) {
                log("" + eventName + " [SET FILTER]" + ", properties:" + properties.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventName);
            return;
        }
        AdsManagerHelper.getInstance().onNewEvent(eventName);
        String convertedEventName = EventConverter.convert(eventName, properties);
        if (DebugFlags.isDebug) {
            if (TextUtils.equals("app_launch", convertedEventName)) {
                logAppLaunch("" + convertedEventName + ", properties:" + properties.toString() + ". isAttribute:" + attribute);
            } else {
                log("" + convertedEventName + ", properties:" + properties.toString() + ". isAttribute:" + attribute);
            }
        }
        // getString throws when game_name is absent; the exception is caught, so the ads call is
        // skipped and the event is still reported.
        if ("start".equals(convertedEventName)) {
            try {
                //开始游戏
                JSONObject jsonObject = new JSONObject(properties);
                String gameName = jsonObject.getString("game_name");
                if (DebugFlags.isDebug) {
                    DebugFlags.logDebug("COM-StatisticHelper", "COMEnterGameManagerImp---" + "onEnterGame" + "---" + "gameName:" + gameName);
                }
                AdsManagerHelper.getInstance().onEnterGame(gameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("game_start".equals(convertedEventName) || "game_continue".equals(convertedEventName)) {
            try {
                JSONObject jsonObject = new JSONObject(properties);
                String level = jsonObject.getString("mode_level");
                if (DebugFlags.isDebug) {
                    DebugFlags.logDebug("COM-StatisticHelper", "COMEnterGameManagerImp---" + "onEnterLevel" + "---" + "level:" + level);
                }
                AdsManagerHelper.getInstance().modeLevel(convertedEventName, level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (attribute) {
            if (isLevelEnabled(3, platforms)) {
                AttributionReporter.reportEvent(convertedEventName, properties);
            }
            if (isLevelEnabled(4, platforms)) {
                ExtraAttributionReporter.reportEvent(convertedEventName, properties);
            }
        }
        if (isLevelEnabled(1, platforms)) {
            EventTracker.track(convertedEventName, MapConverter.convert(properties), date);
            // Reads the volatile field into a local once. Concurrent first calls may each build a
            // list, and the list written last is kept.
            ArrayList<String> events = flushEvents;
            if (events == null) {
                events = new ArrayList();
                String onlineFlushEvents = SafeConverter.toStringOr(DeviceInfo.getOnlineConfigParams(StringDecoder.decode(new byte[0], new byte[]{(byte) 38})), "");
                if (DebugFlags.isDebug) {
                    Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + onlineFlushEvents);
                }
                if (!TextUtils.isEmpty(onlineFlushEvents)) {
                    for (String event : onlineFlushEvents.replace("", ",").split(",")) {
                        events.add(event.trim());
                    }
                }
                if (DebugFlags.isDebug) {
                    Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + events.toString());
                }
                flushEvents = events;
            }
            if (events.contains(convertedEventName)) {
                EventTracker.flush();
            }
        }
    }


    /**
     * The flag entry is taken out of the caller's map, so it is never sent as an event property. A
     * missing flag means the event is not an attribution event.
     */
    private static void extractAttributeAndReport(String eventName, HashMap<String, Object> param, Date date, int... platforms) {
        boolean isAttribute = false;
        if (param != null && param.containsKey(new String(""))) {
            isAttribute = SafeConverter.toBooleanOr(param.get(""), false);
            param.remove("");
        }
        dispatchEvent(eventName, param, isAttribute, date, platforms);
    }


    /**
     * Both branches send the same report; background_duration is added only when a background time
     * was recorded earlier. The Date is taken now, before the task is queued, so the timestamp
     * does not depend on executor delay.
     */
    public static void onAppForeground() {
        log("统计SDK进入前台");
        if (PayConstantReader.getPayBoolean("onAppEnterForegroundReportDayStart", false)) {
            startDaySession(UserAppHelper.getApplication());
        }
        String eventName = "app_foreground";
        Long startTime = LogService.getInstance().getTime("app_background");
        HashMap<String, Object> hashMap = new HashMap();
        if (startTime != null) {
            hashMap.put("background_duration", System.currentTimeMillis() - startTime);
            reportEventAsync(eventName, hashMap, new Date(), 0);
        } else {
            reportEventAsync(eventName, hashMap, new Date(), 0);
        }
        app.channel.ErrorReporter.getInstance().report(String.format("%s_apm", new Object[]{eventName}));
    }

    public static void onGameLevelStart(String name) {
        log("统计SDK-游戏等级开始");
    }

    /**
     * Runs on the caller's thread and passes no date, unlike reportEventAsync.
     */
    public static void reportEventNow(String eventName, HashMap<String, Object> param, int... platforms) {
        extractAttributeAndReport(eventName, param, null, platforms);
    }

    public static void onActivityStart(Activity activity) {
        log("");
    }


    public static void onPageEnd(String name) {
        log("统计SDK-页面结束");
    }


    public static void reportEventSimple(String eventName, int... platforms) {
        reportEventNow(eventName, new HashMap(), platforms);
    }

    public static void onGameLevelComplete(String name) {
        log("统计SDK-游戏等级完成");
    }


    /**
     * Copies only the top-level keys, so nested values stay as JSONObject or JSONArray. Malformed
     * JSON is printed and no event is sent.
     */
    public static void reportEventJson(String eventName, String params, int... platforms) {
        try {
            HashMap<String, Object> hashMap = new HashMap();
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                hashMap.put(key, jsonObject.get(key));
            }
            reportEventNow(eventName, hashMap, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created on first use and shared by every async report.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (StatisticHelper.class) {
                if (executor == null) {
                    executor = ExecutorFactory.createExecutor("COM-StatisticHelper");
                }
            }
        }
        return executor;
    }

    /**
     * Has no effect.
     */
    public static void placeholder(String param1String, String param2String) {
    }

}
