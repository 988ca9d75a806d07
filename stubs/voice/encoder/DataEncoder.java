/*
 * Replacement for the sound-message library's encoder (the library is not served here). A
 * message is the bytes [type, content..., check], the check being the low byte of the sum of
 * the bytes before it, written as a string of hex digits: one symbol, one tone, per digit.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
	public static final int TYPE_SSID_WIFI = 1;
	public static final int TYPE_STRING = 3;

	public static String encodeString(String text) {
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder symbols = new StringBuilder();
		int sum = TYPE_STRING;
		symbols.append(String.format("%02x", TYPE_STRING));
		for (byte b : content) {
			sum += b & 0xff;
			symbols.append(String.format("%02x", b & 0xff));
		}
		symbols.append(String.format("%02x", sum & 0xff));
		return symbols.toString();
	}
}
