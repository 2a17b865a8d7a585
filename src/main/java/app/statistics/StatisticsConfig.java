/*
 * Shared instance whose isEnabled returns true for any business name. Its report method writes the
 * map's string form, or "null" for a null map, to the info log.
 */
package app.statistics;

import android.util.Log;

import java.util.HashMap;

// Per-business statistics switch and sink: no business is switched off here, and reports go to the log.
public class StatisticsConfig {
    private static final String TAG = "COM-StatisticsConfig";
    private static final StatisticsConfig instance = new StatisticsConfig();

    public static StatisticsConfig getInstance() {
        return instance;
    }

    public boolean isEnabled(String bizName) {
        return true;
    }

    public void report(HashMap<String, Object> data) {
        Log.i(TAG, String.valueOf(data));
    }
}
