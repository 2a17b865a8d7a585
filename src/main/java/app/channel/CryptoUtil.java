/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode. Both directions go through cipher(),
 * which builds the 16-byte key. Both log and return null on any failure instead of throwing.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC/PKCS5Padding; cipher text is Base64.
public class CryptoUtil {

    public static String encrypt(String text, String key) {
        try {
            // Encryption always uses this fixed IV string, so decrypt() needs that same IV to read
            // the text back.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, "0000000000000000").doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on one line.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            DebugFlags.logError("COM-CryptoUtil", "encrypt: " + e.getMessage());
            return null;
        }
    }

    // null when the text cannot be decrypted
    public static String decrypt(String text, String key, String iv) {
        try {
            // Base64.DEFAULT also accepts line-wrapped input.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugFlags.logError("COM-CryptoUtil", "decrypt: " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // the key's UTF-8 bytes, padded with '0' or cut to 16 bytes
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = new byte[16];
        Arrays.fill(keyBytes, (byte) '0');
        // For key "abc" the key bytes are "abc" followed by thirteen '0' characters. A longer key
        // keeps only its first 16 bytes, which always gives a 128-bit AES key.
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV's UTF-8 bytes must be exactly 16 long; otherwise init throws and the caller
        // returns null.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
