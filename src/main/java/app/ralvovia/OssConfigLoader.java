/*
 * Fetches the extra config files that a config response lists, keeps them on local storage, and
 * later merges their contents into the in-memory config map. downloadOssFiles resolves each listed
 * key to a URL and downloads any file not already stored, decrypting it if needed. It retries the
 * whole set up to five times, reports every pass, and on success writes the "RCFOSSConfigMapper"
 * file, which maps config keys to local file names. loadOssConfig reads that mapper back and
 * copies each file's contents into the map it is given, so it only has an effect after a
 * successful download pass. When a response lists no files, the mapper is deleted and later loads
 * add nothing.
 */
package app.ralvovia;

import app.channel.DataSigner;
import app.channel.CryptoUtil;
import app.helper.UserAppHelper;
import codec.StringDecoder;
import events.EventFilterManager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssConfigLoader {
    /**
     * Base of every file URL: each URL is this prefix followed by a value taken from
     * paramValueMap.
     */
    private static final String ossUrlPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});
    private final RemoteConfigManager fileFetcher;
    private final ConfigEventReporter downloadReporter;

    public OssConfigLoader(RemoteConfigManager fileFetcher, ConfigEventReporter downloadReporter) {
        this.fileFetcher = fileFetcher;
        this.downloadReporter = downloadReporter;
    }

    /**
     * Overlays downloaded file contents onto the given map, keyed as the mapper records them; if
     * the mapper file is absent the map is left unchanged.
     */
    public static void loadOssConfig(ConcurrentHashMap<String, String> onlineConfigMap) {
        boolean exists = ConfigUtils.fileExists(UserAppHelper.getApplication(), "RCFOSSConfigMapper");
        if (exists) {
            String content = ConfigUtils.readFile(UserAppHelper.getApplication(), "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(content)) {
                    ConfigUtils.logMessage("OSS配置文件内容 = " + content);
                }
                JsonParser jsonParser = new JsonParser();
                // Any read, parse or decode failure jumps to the catch, so keys already put stay
                // in the map and the remaining keys are skipped.
                JsonObject ossLocalJson = (JsonObject) jsonParser.parse(content);
                Set<String> fileKeySet = ossLocalJson.keySet();
                for (String key : fileKeySet) {
                    String localFilePath = ossLocalJson.get(key).getAsString();
                    String localValue = ConfigUtils.readFile(UserAppHelper.getApplication(), localFilePath);
                    // 解析文件，转化成字符串
                    String value = ConfigUtils.decryptWithPrefix(localValue);
                    ConfigUtils.logMessage(key + " value:" + value);
                    // Overwrites any value for the same key that came from paramValueMap, so a
                    // file's content wins over the inline value.
                    onlineConfigMap.put(key, value);

                    // The event filter is refreshed from the file content too, since this key may
                    // replace the inline filter set earlier.
                    if ("nds_event_filter".equals(key)) {
                        EventFilterManager.getInstance().updateFilter(new JsonPrimitive(value));
                    }
                }
            } catch (Exception e) {
                ConfigUtils.logMessage("解析OSS配置文件出现异常");
            }
        }
    }

    /**
     * Returns false, without writing anything, when the file is marked encrypted but no key was
     * sent or when the download yields null; fetch and decrypt errors propagate to the caller.
     */
    private boolean downloadFile(Context context, boolean isEncrypt, String key, String fileUrl, String localName) throws Exception {
        boolean isValid = true;
        if (isEncrypt && TextUtils.isEmpty(key)) {
            ConfigUtils.logMessage("【OSS】文件加密 但密钥为空，失败");
            return false;
        }

        // Skips the network when a non-empty copy already exists under this name; because the name
        // is derived from the URL, a retry pass downloads only the files that have not yet been
        // stored.
        if (!fileExists(context, localName)) {
            String value = fileFetcher.downloadUrl(fileUrl);
            ConfigUtils.logMessage("【OSS】下载文件内容 = " + fileUrl);
            if (!TextUtils.isEmpty(value) && isEncrypt) {
                // An empty download is not decrypted; being non-null, it is still written below.
                value = CryptoUtil.decrypt(value, key, "0000000000000000");
            }

            if (value != null) {
                // Stored re-encoded, so loadOssConfig must decode it with decryptWithPrefix.
                value = ConfigUtils.encryptWithPrefix(value);
                ConfigUtils.writeFile(context, localName, value);
            } else {
                isValid = false;
                ConfigUtils.logMessage("【OSS】下载文件内容出现异常");
            }
        } else {
            ConfigUtils.logMessage("【OSS】文件已经下载过, fileName:" + localName);
        }
        return isValid;
    }

    /**
     * A zero-length file counts as absent, so a file left empty is fetched again.
     */
    private boolean fileExists(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists() && file.length() > 0L;
    }

    /**
     * Returns true when there is nothing to download or every listed file is stored, and false if
     * any pass setup fails or all five passes fail.
     */
    public boolean downloadOssFiles(Context context, JsonObject jsonObject) {
        boolean isValid = true;
        if (jsonObject.has("ossUrlParam")) {
            try {
                // 循环下载
                JsonArray array = jsonObject.getAsJsonArray("ossUrlParam");
                JsonObject ossUrlEncryption = jsonObject.getAsJsonObject("ossUrlEncryption");
                JsonElement remoteOssKeyElement = jsonObject.get("remoteOssSecretKey");
                // The key is optional here; downloadFile rejects only the files flagged as
                // encrypted when it is missing.
                String remoteOssKey = remoteOssKeyElement == null ? null : remoteOssKeyElement.getAsString();

                // 这个数据结构是为了保存从ossUrlParam中解析出来的ossKey
                Map<String, String> ossUrlParamMap = new HashMap<>();
                // paramValueMap must be present, or the lookup below throws and the method returns
                // false; keys listed in ossUrlParam that are absent from it are skipped without
                // error.
                JsonObject paramValueMap = jsonObject.getAsJsonObject("paramValueMap");
                for (JsonElement je : array) {
                    String key = je.getAsString();
                    if (paramValueMap.has(key)) {
                        String value = paramValueMap.get(key).getAsString();
                        ossUrlParamMap.put(key, value);
                    }
                }
                ConfigUtils.logMessage("【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());

                JsonObject ossMapJson = new JsonObject();

                boolean ossDownloadSuccess = false;
                String currentUrl = "";
                // Each pass tries every file again; for example, if passes 1 and 2 fail and pass 3
                // succeeds, reports are sent as (false, 1), (false, 2) and (true, 3), and passes 4
                // and 5 are not run.
                for (int j = 0; j < 5; j++) {
                    // 本次下载过程的唯一标识
                    String ossDownloadSessionId = UUID.randomUUID().toString();
                    long startTime = System.currentTimeMillis();
                    try {
                        Set<String> keys = ossUrlParamMap.keySet();
                        for (String key : keys) {
                            JsonElement jsonElement = ossUrlEncryption == null ? null : ossUrlEncryption.get(key);
                            boolean isEncrypt = (jsonElement == null ? false : jsonElement.getAsBoolean());
                            String value = ossUrlParamMap.get(key);

                            String fileUrl = ossUrlPrefix + value;
                            // The same URL always gives the same local name, which lets
                            // downloadFile detect files stored by an earlier pass or run.
                            String localFileName = DataSigner.sign(fileUrl);
                            currentUrl = fileUrl;
                            isValid = downloadFile(context, isEncrypt, remoteOssKey, currentUrl, localFileName);
                            if (!isValid) {
                                ConfigUtils.logMessage(currentUrl + "");
                                // Throwing ends the pass at the first failing file; the catch
                                // below reports it and the loop retries.
                                throw new RuntimeException("文件下载失败");
                            } else {
                                // ossMapJson persists across passes, so entries from a failed pass
                                // are simply overwritten with the same names on a later one.
                                ossMapJson.add(key, new JsonPrimitive(localFileName));
                            }
                        }
                        // 所有的文件下载成功，记录一次成功打点后退出循环
                        ossDownloadSuccess = true;
                        // With no files to fetch this still counts as success, reporting an empty
                        // URL and writing an empty mapper.
                        reportOssEvent(true, currentUrl, startTime, ossDownloadSessionId, j + 1);
                        break;
                    } catch (Exception e) {
                        ConfigUtils.logMessage("【OSS】下载文件内容出现异常" + currentUrl);
                        // 下载失败
                        reportOssEvent(false, currentUrl, startTime, ossDownloadSessionId, j + 1);
                    }
                }

                // The mapper is written only after a fully successful pass, so loadOssConfig never
                // sees a mapping to a file that was not stored.
                if (!ossDownloadSuccess) {
                    ConfigUtils.logMessage("");
                    throw new RuntimeException("文件下载失败");
                } else {
                    // 下载配置文件成功
                    ConfigUtils.writeFile(context, "RCFOSSConfigMapper", ossMapJson.toString());
                }
                ConfigUtils.logMessage("");
            } catch (Exception e) {
                ConfigUtils.logMessage("");
                // Any failure here, including a missing paramValueMap, makes the response invalid
                // and leaves any existing mapper file as it was.
                isValid = false;
            }
        } else {
            // 如果没有OSS地址，也要把本地文件删除
            if (ConfigUtils.fileExists(context, "RCFOSSConfigMapper")) {
                // Without this, loadOssConfig would keep merging files from an earlier response
                // into the config.
                boolean deleteSuccess = ConfigUtils.deleteFile(context, "RCFOSSConfigMapper");
                ConfigUtils.logMessage("【OSS】OSS_LOCAL_FILE_NAME delete success:" + deleteSuccess);
            }
            ConfigUtils.logMessage("");
        }
        return isValid;
    }

    private void reportOssEvent(boolean success, String url, long startTime, String ossDownloadSessionId, int tryTime) {
        // Elapsed milliseconds for this pass only, narrowed to int for the reporter.
        int timeCost = (int) (System.currentTimeMillis() - startTime);
        downloadReporter.reportOssEvent(success, url, ossDownloadSessionId, tryTime, timeCost);
    }

}
