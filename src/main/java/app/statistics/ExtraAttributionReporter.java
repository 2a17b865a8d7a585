/*
 * One static method that writes an event name and the string form of its property map to the info
 * log under its own tag.
 */
package app.statistics;

import android.util.Log;

import java.util.HashMap;

// No second attribution service is in this project: the events go to the log.
public class ExtraAttributionReporter {
    private static final String TAG = "COM-ExtraAttribution";

    public static void reportEvent(String name, HashMap<String, Object> properties) {
        Log.i(TAG, name + " " + properties);
    }
}
