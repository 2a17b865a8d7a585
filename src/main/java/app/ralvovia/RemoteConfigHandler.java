/*
 * Applies a raw config response from the server to the local store and reports the outcome as a
 * FetchResult. A response counts only with code "0000". If its paramValueMap says the result is
 * "same", the cached parameters are reapplied with the new AB values. Otherwise the listed files
 * must all download before the response hash is saved and the new parameters are persisted and
 * applied. Server time and zone are saved from every parseable response, whatever its code.
 */
package app.ralvovia;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RemoteConfigHandler {

    private final RemoteConfigStore store;
    private final OssConfigLoader ossLoader;

    public RemoteConfigHandler(RemoteConfigManager fileFetcher, RemoteConfigStore store, ConfigEventReporter downloadReporter) {
        this.store = store;
        this.ossLoader = new OssConfigLoader(fileFetcher, downloadReporter);
    }

    /**
     * Called with paramValueMap, not the whole response, so the "resultCache" flag is read from
     * inside that object.
     */
    private boolean isSameCache(JsonObject jsonObject) {
        if (jsonObject.has("resultCache")) {
            String resultCache = jsonObject.get("resultCache").getAsString();
            return "same".equals(resultCache);
        }
        return false;
    }

    /**
     * The hash is read from the top level of the response; an empty value is logged but not saved,
     * keeping the previous hash.
     */
    private void saveResultHash(JsonObject jsonObject) {
        if (jsonObject.has("resultHashCode")) {
            String hashValue = jsonObject.get("resultHashCode").getAsString();
            if (!TextUtils.isEmpty(hashValue)) {
                store.saveRequestHash(hashValue);
            }
            ConfigUtils.logMessage("保存下发的参数配置，hash = " + hashValue);
        }
    }

    /**
     * Any parse error, missing "code" or missing paramValueMap lands in the catch and gives
     * success=false; non-"0000" codes also give false, with sameCache left false.
     */
    public FetchResult applyResponse(Context context, String resp) {
        boolean success = false;
        boolean sameCache = false;
        try {
            JsonObject jsonObject = new JsonParser().parse(resp).getAsJsonObject();
            // Saved before the code check, so even a rejected response updates the server time
            // reference.
            store.saveUnixTimeStamp(jsonObject.get("unixTimeStamp"));
            store.saveZoneTime(jsonObject.get("zoneTime"));
            JsonElement jsonElement = jsonObject.get("code");
            if (jsonElement.isJsonPrimitive()) {
                String code = jsonElement.getAsJsonPrimitive().getAsString();
                ConfigUtils.logMessage(code + "");
                if ("0000".equals(code)) {
                    JsonElement onlineAbConfig = jsonObject.get("abValueMap");
                    JsonObject onlineAbConfigJson = null;
                    if (onlineAbConfig != null) {
                        onlineAbConfigJson = onlineAbConfig.getAsJsonObject();
                    }
                    // Required on a successful code; its absence throws and the response is
                    // treated as failed.
                    JsonObject onlineConfigJson = jsonObject.get("paramValueMap").getAsJsonObject();
                    sameCache = isSameCache(onlineConfigJson);
                    // On a cache hit no files are downloaded and the hash is not re-saved; only
                    // the AB values are refreshed along with the stored parameters.
                    if (sameCache) {
                        // 服务端配置未变化，沿用本地缓存的参数配置
                        store.applyRequestCache(context, onlineAbConfigJson);
                    } else {
                        // Downloads come first, so a failed download leaves the stored hash,
                        // parameters and AB values untouched.
                        boolean isValid = ossLoader.downloadOssFiles(context, jsonObject);
                        if (!isValid) {
                            ConfigUtils.logMessage("请求OSS过程出现异常，本次请求不生效。");
                            success = false;
                            return new FetchResult(success, sameCache);
                        }
                        // 正常请求，保存参数配置的hash
                        saveResultHash(jsonObject);
                        // 将本次请求应用到内存配置中
                        store.applyNonEffectiveCache(context, onlineConfigJson, onlineAbConfigJson);
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            success = false;
            ConfigUtils.logMessage(e + "");
        }
        return new FetchResult(success, sameCache);
    }
}
