/*
 * Replacement for the sound-message library's decoder (the library is not served here): reads
 * back what DataEncoder wrote, [type, content..., check] as hex digits.
 */
package voice.decoder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import voice.SSIDWiFiInfo;

public class DataDecoder {
	/** The message's bytes, or null when the symbols are no message or its check fails. */
	static byte[] message(byte[] encoded) {
		String hex = new String(encoded, StandardCharsets.US_ASCII);
		if (hex.length() < 4 || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			int value = high * 16 + low;
			bytes[i] = (byte) value;
			if (i < bytes.length - 1) {
				sum += value;
			}
		}
		return (sum & 0xff) == (bytes[bytes.length - 1] & 0xff) ? bytes : null;
	}

	/** 3 for a plain string, 1 for SSID/Wi-Fi info, -1 for no message. */
	public static int decodeInfoType(byte[] encoded) {
		byte[] message = message(encoded);
		return message == null ? -1 : message[0];
	}

	private static byte[] content(byte[] encoded) {
		byte[] message = message(encoded);
		return message == null ? new byte[0] : Arrays.copyOfRange(message, 1, message.length - 1);
	}

	public static String decodeString(int result, byte[] encoded) {
		return new String(content(encoded), StandardCharsets.UTF_8);
	}

	/** SSID/Wi-Fi content is the ssid and the password, split by a zero byte. */
	public static SSIDWiFiInfo decodeSSIDWiFi(int result, byte[] encoded) {
		String[] parts = new String(content(encoded), StandardCharsets.UTF_8).split("\0", 2);
		SSIDWiFiInfo info = new SSIDWiFiInfo();
		info.ssid = parts[0];
		info.pwd = parts.length > 1 ? parts[1] : "";
		return info;
	}
}
