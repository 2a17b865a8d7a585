/*
 * Static helpers for the online-config code: private files in the app's files directory,
 * encryption of stored values tagged with a login-token prefix, JSON-to-map parsing and two debug
 * log channels. File reads and JSON parsing catch their failures and return empty results instead
 * of throwing, and writeFile deletes the file when writing fails.
 */
package app.ralvovia;

import app.channel.CryptoUtil;
import app.channel.DebugFlags;

import app.helper.UserAppHelper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import codec.StringDecoder;

// =============== 工具类 ===============
public class ConfigUtils {
    private static final String cipherKey = StringDecoder.decode(new byte[]{},
            new byte[]{});

    /** 写入文件 */
    public static void writeFile(Context context, String fileName, String content) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file, and getBytes() encodes the text with the
            // platform default charset.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
        } catch (Exception e) {
            // When a write fails the file is deleted, so a later readFile does not see
            // half-written content.
            deleteFile(context, fileName);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 读取文件 */
    public static String readFile(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        FileInputStream fis = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // returns an empty string instead of failing.
            fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Line breaks are dropped: a file holding "a\nb" reads back as "ab".
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /** 判断文件是否存在 */
    public static boolean fileExists(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static void logGameCallback(String text) {
       DebugFlags.log("COM-NewOnlineParams_gameCallback", text);
    }

    /** 删除文件 */
    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static String decryptWithPrefix(String value) {
        String prefix = UserAppHelper.getLoginToken();
        // Only a value that starts with the current login token is decrypted, after the token is
        // cut off; with token "tk", "tkXYZ" decrypts "XYZ", while "XYZ", an empty string or null
        // comes back unchanged.
        if (!TextUtils.isEmpty(value) && value.startsWith(prefix)) {
            String encrypted = value.substring(prefix.length());
            return CryptoUtil.decrypt(encrypted, cipherKey, "0000000000000000");
        }
        return value;
    }

    public static String encryptWithPrefix(String value) {
        // The token is put in front so decryptWithPrefix can recognise the value and strip it
        // before decrypting.
        return UserAppHelper.getLoginToken() + CryptoUtil.encrypt(value, cipherKey);
    }

    public static void logMessage(String text) {
        DebugFlags.log("COM-NewOnlineParams", text);
    }

    public static String decrypt(String encrypted) {
        return CryptoUtil.decrypt(encrypted, cipherKey, "0000000000000000");
    }

    public static Map<String, Object> parseJsonMap(String data) {
        Map<String, Object> dataObj = new HashMap<>();
        if (TextUtils.isEmpty(data)) {
            return dataObj;
        }
        try {
            // Gson turns JSON numbers into Double values when the target type is Object, so
            // {"n":1} gives n = 1.0.
            dataObj = new Gson().fromJson(data, new TypeToken<Map<String, Object>>() {
            }.getType());
            // The JSON text "null" parses to null, so it is replaced to keep the result non-null.
            if (dataObj == null) {
                dataObj = new HashMap<>();
            }
        } catch (Exception e) {
            // Malformed JSON is logged and yields an empty map, so callers never get null.
            ConfigUtils.logMessage("JSON转ObjectMap失败: " + e.getMessage());
            dataObj = new HashMap<>();
        }
        return dataObj;
    }
}
