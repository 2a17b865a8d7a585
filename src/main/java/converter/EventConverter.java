/*
 * Static event hooks: filtering is decided by the name alone through EventFilterManager, and
 * convert returns the name unchanged.
 */
package converter;

import events.EventFilterManager;

import java.util.HashMap;

public class EventConverter {

    public static boolean isFiltered(String eventName, HashMap<String, Object> properties) {
        return EventFilterManager.getInstance().isFiltered(eventName);
    }

    public static String convert(String eventName, HashMap<String, Object> properties) {
        return eventName;
    }
}
