/*
 * The key argument is unused. Invalid UTF-8 sequences in the data become replacement characters.
 */
package codec;

import java.nio.charset.StandardCharsets;

// Hidden strings stay as written: no decoding, the bytes are read back as UTF-8 text.
public class StringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
