/*
 * Encodes text as URL-safe Base64, and signs text by hashing a key prefix plus the text with MD5.
 * md5Hex is also used by AppUtils for the certificate hash.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataSigner {

    // URL-safe Base64 without padding
    public static String encode(String text) {
        // The output uses - and _ and has no trailing =, so it fits in a URL.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String sign(String text) {
        // Delegates to the two-argument form.
        return sign("", text);
    }

    // lower-case hex MD5 of key + text
    public static String sign(String key, String text) {
        return md5Hex((key + text).getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps the leading zero, so each of the 16 digest bytes gives two characters
                // and the result is always 32 long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
