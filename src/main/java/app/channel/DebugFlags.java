/*
 * Logging gate for the SDK. Debug, verbose and info output go to Logcat only when isDebug is set;
 * the flag starts from MarketConfig.debugBuild and is public, so code can change it at runtime.
 * Warnings and errors are always written. isDebug, isLogEnabled, isLogOpen and isVerbose all
 * return that same flag.
 */
package app.channel;

import android.util.Log;

import app.helper.MarketConfig;

public class DebugFlags {
    private static final String TAG = "COM-DebugFlags";
    public static boolean isDebug = MarketConfig.debugBuild;
    // test model: channels are read from the files under testModelPath
    public static boolean testModel = false;
    public static String testModelPath = "";

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isLogEnabled() {
        return isDebug;
    }

    public static boolean isLogOpen() {
        return isDebug;
    }

    public static boolean isVerbose() {
        return isDebug;
    }

    public static boolean isTestModel() {
        return testModel;
    }

    public static void log(String tag, String msg) {
        if (isDebug) {
            // Prefixing "" turns a null message into the text "null" rather than passing null to
            // Log.
            Log.d(tag, "" + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, "" + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, "" + msg);
        }
    }

    public static void info(String msg) {
        logInfo(TAG, msg);
    }

    public static void logWarn(String tag, String msg) {
        // No isDebug check here, so warnings reach the log in release builds too.
        Log.w(tag, "" + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void logError(String msg) {
        logError(TAG, msg);
    }

    public static void error(String msg) {
        logError(TAG, msg);
    }
}
