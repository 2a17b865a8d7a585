/*
 * Static helpers for random numbers, day counts, time formatting, the app name, version and
 * signature, plus a global network-debug switch.
 */
package app.channel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import app.helper.UserAppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class AppUtils {
    private static final Random random = new Random();
    public static boolean networkDebug = false;

    // min and max both included
    public static int randomInt(int min, int max) {
        // nextInt(n) gives 0 to n-1, so randomInt(3, 5) draws from nextInt(3) and returns 3, 4 or
        // 5. If max is below min, nextInt gets a non-positive bound and throws.
        return min + random.nextInt(max - min + 1);
    }

    // whole days from start to end
    public static long daysBetween(long start, long end) {
        // Integer division truncates: 36 hours (129600000 ms) gives 1, and an end before the start
        // gives a negative count.
        return (end - start) / (24L * 60 * 60 * 1000);
    }

    public static String formatTime(long ms, SimpleDateFormat format, TimeZone zone) {
        // Sets the zone on the caller's format object itself, so the change stays on it after the
        // call.
        format.setTimeZone(zone);
        return format.format(new Date(ms));
    }

    public static String getAppName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getAppNameByType(String type, Context ctx) {
        // The type argument is ignored; the result is the application label from the manifest.
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    public static String getVersionName() {
        return AppInfoProvider.getInstance().getVersionName(UserAppHelper.getApplication());
    }

    // lower-case hex MD5 of the signing certificate
    public static String getSignature(Application app) {
        try {
            // Only the first signature is hashed.
            byte[] cert = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            return DataSigner.md5Hex(cert);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setNetworkDebug(boolean on) {
        networkDebug = on;
    }
}
