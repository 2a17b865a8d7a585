/*
 * Wraps a raw map as an org.json object in one call.
 */
package utils;

import org.json.JSONObject;

import java.util.Map;

public class MapConverter {

    public static JSONObject convert(Map map) {
        return new JSONObject(map);
    }
}
