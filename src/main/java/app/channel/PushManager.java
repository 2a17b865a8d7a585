/*
 * Shared instance that logs the push calls it receives: the tags added, the extras of an incoming
 * intent, and the fields of a JSON payload turned into a map. Tags are kept in insertion order
 * without duplicates. The token field is never assigned by this class.
 */
package app.channel;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// No push service is in this project: logs what it is handed and keeps the tags and the token.
public class PushManager {
    private static final String TAG = "COM-PushManager";
    private static final PushManager instance = new PushManager();
    private final Set<String> tags = new LinkedHashSet<>();
    private String token = "";

    public static PushManager getInstance() {
        return instance;
    }

    public void stop(Application app) {
        Log.i(TAG, "stop");
    }

    public String getToken() {
        return token;
    }

    public void addTag(String tag) {
        // A tag already present is not added twice, but the call is still logged along with the
        // whole set.
        tags.add(tag);
        Log.i(TAG, "addTag " + tag + ", tags: " + tags);
    }

    public void handleIntent(Intent src) {
        Bundle extras = src.getExtras();
        // An intent without extras gives a null Bundle, so it is logged and skipped.
        if (extras == null) {
            Log.i(TAG, "handleIntent: no extras");
            return;
        }
        for (String key : extras.keySet()) {
            Log.i(TAG, "handleIntent " + key + " = " + extras.get(key));
        }
    }

    // the payload's top-level fields; empty when it is not a JSON object
    public Map<String, Object> getParams(String data) {
        Map<String, Object> params = new HashMap<>();
        try {
            // Text that is not a JSON object, such as an array or plain words, throws here and
            // leaves the map empty.
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types: nested objects stay JSONObject, arrays stay
                // JSONArray, and JSON null becomes JSONObject.NULL.
                params.put(key, json.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "getParams: " + e.getMessage());
        }
        return params;
    }
}
