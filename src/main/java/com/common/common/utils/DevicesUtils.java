/*
 * Static readers of device facts. Locale and region come from the resources configuration, and the
 * developer-options flag and Android ID from system settings. IMEI and SIM operator come from
 * TelephonyManager, and the make and model from Build. Some readers take a context; others use
 * UserAppHelper.getApplication(), which must be available before they run.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import app.channel.ChannelUtil;
import app.helper.UserAppHelper;

/**
 * Device facts the SDK reports.
 */
public class DevicesUtils {

    private static Locale locale(Context ctx) {
        // The locale of the resources in use, which follows the app's current configuration.
        return ctx.getResources().getConfiguration().locale;
    }

    /**
     * The device locale as language_COUNTRY, e.g. "en_US".
     */
    public static String getDeviceLocale(Context ctx) {
        Locale l = locale(ctx);
        // A locale with no country gives a trailing underscore, such as "en_".
        return l.getLanguage() + "_" + l.getCountry();
    }

    public static String getRegion(Context ctx) {
        return locale(ctx).getCountry();
    }

    public static boolean isDevelopMode() {
        // Defaults to 0, so a device without the setting reports false.
        return Settings.Global.getInt(UserAppHelper.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * The IMEI, blank where the app may not read it.
     */
    public static String getImei(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm.getDeviceId();
            // A null from the system also becomes a blank string, so callers never get null here.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSimOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when no SIM is ready; otherwise the MCC and MNC digits joined into one string.
        return tm.getSimOperator();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Maker and model; spaces become underscores when asked.
     */
    public static String getDeviceInfo(boolean isReplaceSpace) {
        String info = Build.MANUFACTURER + " " + Build.MODEL;
        // For maker "Google" and model "Pixel 7", true gives "Google_Pixel_7" and false gives
        // "Google Pixel 7".
        return isReplaceSpace ? info.replace(" ", "_") : info;
    }

    public static String getOsVersion(Context ctx) {
        // The context is unused.
        return Build.VERSION.RELEASE;
    }

    public static String getSubChannel() {
        return ChannelUtil.getInstance().getAppChannel();
    }
}
