/*
 * Static facade over other SDK parts. Config parameters come from OnlineConfigManager, events go
 * to StatisticHelper or EventSender, and the debug level comes from UserAppHelper. The install
 * fact is kept in SharedPreferencesUtil under install_version. The launcher day is computed from
 * the clock and the default time zone.
 */
package com.common.common;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.TimeZone;

import app.channel.EventSender;
import app.helper.UserAppHelper;
import app.ralvovia.OnlineConfigManager;
import app.statistics.StatisticHelper;

/**
 * Static entry points for online params, debug level, events and install facts.
 */
public class DeviceInfo {
    private static final String INSTALL_VERSION_KEY = "install_version";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getInstance().getParam(key);
    }

    public static int getAppDebugStatic() {
        return UserAppHelper.getAppDebugLevel(1);
    }

    public static void onNewEvent(String name) {
        StatisticHelper.reportEventSimple(name);
    }

    public static void onEvent(String eventId, String label) {
        EventSender.getInstance().sendEvent(UserAppHelper.getApplication(), eventId, label);
    }

    /**
     * The version name the app had on its first run; stored on the first call.
     */
    public static String getInstallVersion(Context ctx) {
        // A blank stored value counts as unset, so the next call computes and stores it again.
        String stored = SharedPreferencesUtil.getInstance().getString(ctx, INSTALL_VERSION_KEY, "");
        if (TextUtils.isEmpty(stored)) {
            stored = UserAppHelper.getNetworkType(ctx);
            // Written once; later calls return this stored value even if the value computed at run
            // time changes.
            SharedPreferencesUtil.getInstance().setString(ctx, INSTALL_VERSION_KEY, stored);
        }
        return stored;
    }

    /**
     * Whether the running version is the one first installed.
     */
    public static boolean isInstallVersion(Context ctx) {
        // Compares the stored first-run value with the value computed now. On the very first call
        // both are the same, so the result is true.
        return TextUtils.equals(getInstallVersion(ctx), UserAppHelper.getNetworkType(ctx));
    }

    /**
     * Today's day number: days since the epoch in the device time zone.
     */
    public static int getLauncherDays(Context ctx) {
        long now = System.currentTimeMillis();
        // Adding the zone offset moves the day boundary to local midnight. At UTC+8, 20:00 UTC on
        // epoch day 19000 is already 04:00 local time the next day, so 19001 is returned.
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MS);
    }

    public static boolean isAdsABTest() {
        // Only the exact string "1" turns the test on; a missing parameter counts as off.
        return "1".equals(getOnlineConfigParams("isAdsABTest"));
    }

    public static String getAdzConfigAppId() {
        return getOnlineConfigParams("adzConfigAppId");
    }
}
