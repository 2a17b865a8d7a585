/*
 * Parses the filter list lazily from the online config and caches it in a volatile field;
 * updateFilter drops the cache, and the next isFiltered rebuilds it.
 */
package events;

import android.text.TextUtils;

import com.common.common.DeviceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

// The event names that online config parameter "nds_event_filter" keeps out of the statistics:
// a JSON array of names or names separated by commas.
public class EventFilterManager {
    private static final String KEY = "nds_event_filter";
    private static EventFilterManager instance;
    private volatile List<String> filters;

    public static synchronized EventFilterManager getInstance() {
        if (instance == null) {
            instance = new EventFilterManager();
        }
        return instance;
    }

    // Both callers call this once the new value is in the online config, so the list is read
    // again from there at the next check.
    public void updateFilter(JsonElement changed) {
        filters = null;
    }

    public boolean isFiltered(String eventName) {
        // Reading the field once into a local keeps one list for both the null check and the
        // lookup, even if updateFilter clears the field meanwhile. The match is exact and
        // case-sensitive.
        List<String> names = filters;
        if (names == null) {
            names = parse(DeviceInfo.getOnlineConfigParams(KEY));
            filters = names;
        }
        return names.contains(eventName);
    }

    private static List<String> parse(String value) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return names;
        }
        // For example, " a , b" gives a and b, and ["x"," y"] gives x and y, while a,,b keeps an
        // empty name. Malformed JSON, or an element that is an object, makes Gson throw out of
        // isFiltered.
        if (value.trim().startsWith("[")) {
            JsonArray array = JsonParser.parseString(value).getAsJsonArray();
            for (JsonElement element : array) {
                names.add(element.getAsString().trim());
            }
        } else {
            for (String name : value.split(",")) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
