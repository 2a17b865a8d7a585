package app.statistics;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

// Per-business statistics switch (off until switched on) and their sink: reports go to the log.
public class StatisticsConfig {
    private static final String TAG = "COM-StatisticsConfig";
    private static final StatisticsConfig instance = new StatisticsConfig();
    private final Set<String> enabledBiz = new HashSet<>();

    public static StatisticsConfig getInstance() {
        return instance;
    }

    public synchronized boolean isEnabled(String bizName) {
        return enabledBiz.contains(bizName);
    }

    public synchronized void setEnabled(String bizName, boolean enabled) {
        if (enabled) {
            enabledBiz.add(bizName);
        } else {
            enabledBiz.remove(bizName);
        }
    }

    public void report(HashMap<String, Object> data) {
        Log.i(TAG, String.valueOf(data));
    }
}
