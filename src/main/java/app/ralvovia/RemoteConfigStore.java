package app.ralvovia;

import app.channel.AppInfoProvider;
import app.helper.UserAppHelper;
import codec.StringDecoder;
import events.EventFilterManager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the online parameter map, the AB test map and a server-clock reference, persisted in
 * shared preferences and loaded into memory lazily. Parameters are saved encrypted under
 * "onlineJson2" and AB values under "onlineJsonAb"; the first read rebuilds both maps from those
 * entries and then overlays downloaded file contents through OssConfigLoader. The handler writes
 * new responses through applyRequestCache or applyNonEffectiveCache, which persist first and then
 * rebuild memory. Server time is a server timestamp plus the device's elapsed realtime since it
 * was received, and is reset when that reference can no longer be trusted.
 */
public class RemoteConfigStore {
    private static final String unixTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String elapsedTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String zoneTimeKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * onlineConfigMap stays null until the first read or apply, which is how the getters detect
     * that prefs must be loaded; abConfigMap stays null until an AB payload parses.
     */
    private ConcurrentHashMap<String, String> onlineConfigMap, abConfigMap;
    /**
     * Keeps AB keys in the order they appeared in the payload, alongside abConfigMap.
     */
    private List<String> abKeys = new ArrayList<>(4);
    /**
     * Set only by markReady; nothing in this class clears it.
     */
    private volatile boolean ready = false;

    private String requestHash;
    /**
     * Together with elapsedRealtimeBase, this forms the clock reference used by
     * getCurrentServerTime; both are null until first loaded or saved.
     */
    private Long unixTimeStamp;
    private Long elapsedRealtimeBase;
    private String zoneTime;

    /**
     * Returns the decoded value, reading an empty default when nothing is stored.
     */
    private static String loadOnlineString(String key) {
        String cache = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, "");
        return ConfigUtils.decryptWithPrefix(cache);
    }

    /**
     * Rebuilds memory from JSON strings in a fixed order: parameters, then AB values, then the
     * downloaded-file overlay, so file contents replace inline parameters with the same key.
     */
    private void applyOnlineConfig(String configJson, String abJson) {
        if (onlineConfigMap == null) {
            onlineConfigMap = new ConcurrentHashMap<>();
        }

        // An empty or "{}" payload keeps the current map contents instead of clearing them.
        if ((!TextUtils.isEmpty(configJson)) && (!"{}".equals(configJson))) {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject paramValueMapJson = (JsonObject) jsonParser.parse(configJson);
                onlineConfigMap.clear();
                Set<String> keys = paramValueMapJson.keySet();
                for (String key : keys) {
                    String value = "";
                    JsonElement element = paramValueMapJson.get(key);
                    // Primitives are stored as their plain text and other values as JSON text, so
                    // a nested object arrives as a JSON string a caller can parse.
                    if (element != null && element.isJsonPrimitive()) {
                        value = element.getAsString();
                    } else if (element != null) {
                        value = element.toString();
                    }

                    if (value != null && key != null) {
                        onlineConfigMap.put(key, value);
                    }
                }

                // The filter gets the raw element, which is null when the key is absent.
                EventFilterManager.getInstance().updateFilter(paramValueMapJson.get("nds_event_filter"));
            } catch (Exception e) {
                // A payload that fails to parse leaves the map empty rather than half filled.
                onlineConfigMap.clear();
            }
        }

        applyAbConfig(abJson);

        OssConfigLoader.loadOssConfig(onlineConfigMap);
    }

    private long getElapsedBase() {
        if (elapsedRealtimeBase == null) {
            elapsedRealtimeBase = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), elapsedTimeKey, 0);
        }
        return elapsedRealtimeBase;
    }

    private void saveEncodedString(String key, String value) {
        String cache = ConfigUtils.encryptWithPrefix(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, cache);
    }

    /**
     * A payload that parses to an object replaces abConfigMap with a new map, so references
     * returned earlier by getAbConfigMap keep the old values; an empty or failing payload clears
     * the existing map and key list instead.
     */
    private void applyAbConfig(String abJson) {
        try {
            if (!TextUtils.isEmpty(abJson)) {
                JsonParser jsonParser = new JsonParser();
                JsonObject object = jsonParser.parse(abJson).getAsJsonObject();
                if (object != null) {
                    abConfigMap = new ConcurrentHashMap<>(4);
                    abKeys.clear();
                    Set<String> keys = object.keySet();
                    for (String key : keys) {
                        abKeys.add(key);
                        // Each value must be a primitive; otherwise getAsString throws and the
                        // catch ends with both AB structures cleared.
                        abConfigMap.put(key, object.get(key).getAsString());
                    }
                    ConfigUtils.logMessage(abConfigMap.toString());
                    return;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logMessage("解析AB配置出现异常");
        }
        if (abConfigMap != null) {
            abConfigMap.clear();
        }
        if (abKeys != null) {
            abKeys.clear();
        }
    }

    public void loadRequestHash() {
        String cachedRequestHash = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        if (!TextUtils.isEmpty(cachedRequestHash)) {
            requestHash = cachedRequestHash;
            ConfigUtils.logMessage("getCachedRequestHash hashValue:" + cachedRequestHash);
        }
    }

    /**
     * Returns 0 when no timestamp was ever stored.
     */
    public long getServerTime() {
        if (unixTimeStamp == null) {
            unixTimeStamp = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), unixTimeKey, 0);
        }
        return unixTimeStamp;
    }

    /**
     * Records the timestamp together with the current elapsed realtime, so the pair always
     * describes the same moment.
     */
    public void saveUnixTimeStamp(JsonElement unixTimeStampElement) {
        if (unixTimeStampElement != null) {
            unixTimeStamp = unixTimeStampElement.getAsLong();
            elapsedRealtimeBase = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), unixTimeKey, unixTimeStamp);
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), elapsedTimeKey, elapsedRealtimeBase);
        }
    }

    public List<String> getAbKeys() {
        return abKeys;
    }

    /**
     * Retry counts live in abConfigMap under the AB key plus "_RETRY_COUNT", so an AB payload must
     * have been applied first; a stored count that is not an integer throws NumberFormatException.
     */
    public int getRetryCount(String key) {
        key = key + "_RETRY_COUNT";
        String value = abConfigMap.get(key);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    /**
     * Returns "" for an unknown key or on any failure; the first call loads both maps from prefs.
     */
    public String getOnlineConfig(String key) {
        String value = "";
        try {

            if (onlineConfigMap == null) {
                String onlineJson = loadOnlineString("onlineJson2");
                String abJson = loadOnlineString("onlineJsonAb");

                applyOnlineConfig(onlineJson, abJson);
            }

            if (onlineConfigMap.containsKey(key)) {
                value = onlineConfigMap.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void saveZoneTime(JsonElement zoneTimeElement) {
        if (zoneTimeElement != null) {
            String zoneTimeValue = zoneTimeElement.getAsString();
            if (zoneTimeValue != null) {
                zoneTime = zoneTimeValue;
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), zoneTimeKey, zoneTime);
            }
        }
    }

    /**
     * Changes memory only; the count is persisted just when removeAbConfig commits the map.
     */
    public void setRetryCount(String key, String value) {
        key = key + "_RETRY_COUNT";
        abConfigMap.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Keeps the stored parameters but stamps them with the current request version, and persists
     * and applies the new AB values.
     */
    public void applyRequestCache(Context context, JsonObject onlineAbConfigJson) {
        String onlineJson = loadOnlineString("onlineJson2");
        try {
            JsonParser jsonParser = new JsonParser();
            // If nothing is stored, parsing "" does not give an object, so the cast throws and the
            // catch skips saving and applying, leaving prefs and memory unchanged.
            JsonObject jsonObject = (JsonObject) jsonParser.parse(onlineJson);
            jsonObject.addProperty("_cur_req_ver", AppInfoProvider.getInstance().getRequestVersion(context));
            onlineJson = jsonObject.toString();

            // Persisting precedes applyOnlineConfig, so the next cold load from prefs matches what
            // memory now holds.
            saveAbConfig(onlineAbConfigJson);
            saveEncodedString("onlineJson2", onlineJson);
            applyOnlineConfig(onlineJson, onlineAbConfigJson == null ? "" : onlineAbConfigJson.toString());
            ConfigUtils.logMessage("请求缓存生效中，缓存参数配置 = " + onlineJson);
        } catch (Exception e) {
            ConfigUtils.logMessage("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    public Map<String, String> getAbConfigMap() {
        return abConfigMap;
    }

    public String getRequestHash() {
        return requestHash;
    }

    public void markReady() {
        ready = true;
        ConfigUtils.logMessage("通知在线参数已经拿到, 结果:true");
    }

    public void saveRequestHash(String hashValue) {
        requestHash = hashValue;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", hashValue);
    }

    public String getZoneTime() {
        if (zoneTime == null) {
            zoneTime = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), zoneTimeKey, "");
        }
        // An empty stored value is returned as null.
        return TextUtils.isEmpty(zoneTime) ? null : zoneTime;
    }

    /**
     * A null AB object is stored as an empty string, which applyAbConfig treats as "clear AB
     * values".
     */
    public void saveAbConfig(JsonObject onlineAbJson) {
        if (onlineAbJson != null) {
            ConfigUtils.logMessage(onlineAbJson + "");
            saveEncodedString("onlineJsonAb", onlineAbJson.toString());
        } else {
            saveEncodedString("onlineJsonAb", "");
        }
    }

    /**
     * Removes the AB value, its place in the key order and its retry count; when committed, the
     * whole remaining map is saved, including other keys' "_RETRY_COUNT" entries, which
     * applyAbConfig would later read back as ordinary AB keys.
     */
    public void removeAbConfig(String key, boolean shouldCommit) {
        abConfigMap.remove(key);
        abKeys.remove(key);
        abConfigMap.remove(key + "_RETRY_COUNT");
        if (shouldCommit) {
            JsonElement object = new Gson().toJsonTree(abConfigMap);
            String json = object.getAsJsonObject().toString();
            saveEncodedString("onlineJsonAb", json);
        }
    }

    /**
     * Adds elapsed milliseconds since the reference was taken: for example, a stored stamp of
     * 1,000,000 with base 50,000 and elapsed realtime 80,000 now gives 1,030,000.
     */
    public long getCurrentServerTime() {
        long timeStamp = getServerTime();
        if (timeStamp == 0) {
            return 0;
        }
        long elapsedRealtimeNow = SystemClock.elapsedRealtime();
        long elapsedRealtimeValue = getElapsedBase();
        // A base later than the current elapsed realtime means the counter restarted, as it does
        // when the device reboots, so the reference is discarded and 0 returned.
        if (elapsedRealtimeValue == 0 || elapsedRealtimeValue > elapsedRealtimeNow) {
            clearTimeState();
            return 0;
        }
        return timeStamp + elapsedRealtimeNow - elapsedRealtimeValue;
    }

    /**
     * Mutates the given object by adding "_cur_req_ver" before saving it as the new parameter set.
     */
    public void applyNonEffectiveCache(Context context, JsonObject onlineConfigJson, JsonObject onlineAbConfigJson) {
        onlineConfigJson.addProperty("_cur_req_ver", AppInfoProvider.getInstance().getRequestVersion(context));
        String onlineConfigStr = onlineConfigJson.toString();
        saveAbConfig(onlineAbConfigJson);
        saveEncodedString("onlineJson2", onlineConfigStr);
        // 不相同就将onlineJson应用到内存中
        applyOnlineConfig(onlineConfigStr, onlineAbConfigJson == null ? "" : onlineAbConfigJson.toString());
        ConfigUtils.logMessage("请求缓存不生效，保存下发的参数配置");
    }

    /**
     * After this, getCurrentServerTime returns 0 until saveUnixTimeStamp records a new reference.
     */
    public void clearTimeState() {
        elapsedRealtimeBase = 0L;
        unixTimeStamp = 0L;

        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), unixTimeKey, 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), elapsedTimeKey, 0L);
    }

    /**
     * Loads from prefs on first use like getOnlineConfig, then returns a separate HashMap, so
     * caller changes do not reach the stored map.
     */
    public HashMap<String, String> getOnlineConfigCopy() {
        if (onlineConfigMap == null) {
            String onlineJson = loadOnlineString("onlineJson2");
            String abJson = loadOnlineString("onlineJsonAb");

            applyOnlineConfig(onlineJson, abJson);
        }
        return new HashMap<String, String>(onlineConfigMap);
    }
}
