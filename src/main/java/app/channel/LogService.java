/*
 * Shared instance that writes info and warning lines under one tag and keeps named times in
 * memory. recordTime overwrites any earlier value for a name. getTime returns null for a name
 * never recorded. Both are synchronized, so any thread may use them.
 */
package app.channel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogService {
    private static final String TAG = "COM-LogService";
    private static final LogService instance = new LogService();
    private final Map<String, Long> times = new HashMap<>();

    public static LogService getInstance() {
        return instance;
    }

    public void info(String msg) {
        Log.i(TAG, "" + msg);
    }

    public void warn(String msg) {
        Log.w(TAG, "" + msg);
    }

    public synchronized void recordTime(String name, long ms) {
        times.put(name, ms);
    }

    public synchronized Long getTime(String name) {
        return times.get(name);
    }
}
