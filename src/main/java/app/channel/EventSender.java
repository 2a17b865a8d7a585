/*
 * Turns an event id and label into a one-entry property map keyed "label" and passes it to
 * StatisticHelper.onEvent with the caller's context.
 */
package app.channel;

import android.content.Context;

import app.statistics.StatisticHelper;

import java.util.HashMap;

public class EventSender {
    private static final EventSender instance = new EventSender();

    public static EventSender getInstance() {
        return instance;
    }

    // the label goes as the event's one property
    public void sendEvent(Context ctx, String id, String label) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", label);
        StatisticHelper.onEvent(ctx, id, map);
    }
}
