/*
 * Static hooks for the attribution flow. init logs the package name and the delay flag and accepts
 * a null app. The run level, day start and events are written to the debug and info logs. Nothing
 * is stored between calls.
 */
package app.statistics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

// No attribution service is in this project: what it is handed goes to the log.
public class AttributionReporter {
    private static final String TAG = "COM-AttributionReporter";

    public static void init(Application app, boolean delayReport) {
        Log.d(TAG, "init " + (app != null ? app.getPackageName() : null) + ", delayReport:" + delayReport);
    }

    public static void setRunLevel(int level) {
        Log.d(TAG, "run level " + level);
    }

    public static void onDayStart(Context context) {
        Log.d(TAG, "day start");
    }

    public static void reportEvent(String name, HashMap<String, Object> properties) {
        Log.i(TAG, name + " " + properties);
    }
}
