/*
 * Static in-memory queue of events. track() wraps a name, its properties and a time in
 * milliseconds into one JSON object and appends it. flush() takes everything queued and logs it.
 * The list is guarded by its own lock, so tracking and flushing may run on different threads.
 */
package app.statistics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Keeps the tracked events until flush() writes them to the log; no statistics service is here.
public class EventTracker {
    private static final String TAG = "COM-EventTracker";
    private static final List<JSONObject> events = new ArrayList<>();

    public static void init(Context ctx) {
        Log.d(TAG, "init " + (ctx != null ? ctx.getPackageName() : null));
    }

    public static void track(String name, JSONObject properties, Date date) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("properties", properties);
            // A null date stamps the event with the current time.
            event.put("time", (date != null ? date : new Date()).getTime());
        } catch (JSONException e) {
            Log.e(TAG, "track " + name + " failed", e);
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    public static void flush() {
        List<JSONObject> flushed;
        synchronized (events) {
            // Copying and clearing under the lock means events tracked while this flush is logging
            // wait for the next flush; none are lost or logged twice.
            flushed = new ArrayList<>(events);
            events.clear();
        }
        Log.i(TAG, "flush " + flushed.size() + " events");
        for (JSONObject event : flushed) {
            Log.i(TAG, event.toString());
        }
    }
}
