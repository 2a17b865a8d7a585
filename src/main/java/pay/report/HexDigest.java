/*
 * Digests a byte array with a named MessageDigest algorithm and renders the result as lowercase
 * hexadecimal through getDigest, digest and toHex.
 */
package pay.report;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigest {

	private static final char[] hexCodes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	private static byte[] digest(final String algo, final byte[] data) {
		return HexDigest.getDigest(algo).digest(data);
	}
	private static char[] toHex(final byte[] bytes) {
		// Output is fixed at 32 characters, so only the first 16 digest bytes are encoded and the
		// digest must hold at least 16.
		final char[] result = new char[32];
		for (int i = 0; i < result.length; i+=2) {
		  final byte b = bytes[i / 2];
		  // The mask drops the sign bits of the promoted byte: for -1, 0xffffffff >>> 4 is
		  // 0x0fffffff, and & 0xf gives 15, which maps to 'f'.
		  result[i] = hexCodes[(b >>> 0x4) & 0xf];
		  result[i + 1] = hexCodes[b & 0xf];  
		}
		return result;
	}
	private static char[] digestToHex(String algo,final byte[] data) {
		return toHex(digest(algo, data));
	}
	public static String toHexString(byte[] data) {
		return hexDigest("",data);
	}
	private static MessageDigest getDigest(final String algo) {
		try {
			return MessageDigest.getInstance(algo);
		}
		catch (final NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, naming the requested algorithm.
			throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + algo + "\"", e);
		}
	}
	
	private static String hexDigest(String algo,byte[] data) {
		return new String(digestToHex(algo, data));
	}
}
