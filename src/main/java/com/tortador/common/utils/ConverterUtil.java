package com.tortador.common.utils;

/**
 * Hex dumps of byte arrays, for logs only.
 */
public class ConverterUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ConverterUtil() {
	}

	/**
	 * Two uppercase digits per byte, space-separated: {0xFA, 0x02, 0x00} gives "FA 02 00". Null gives "".
	 */
	public static String bytes2Hex(byte[] b) {
		if (b == null) {
			return "";
		}
		return bytes2Hex(b, b.length);
	}

	/**
	 * Formats only the first len bytes (at most b.length), e.g. the received part of a datagram
	 * buffer.
	 */
	public static String bytes2Hex(byte[] b, int len) {
		if (b == null) {
			return "";
		}
		int n = Math.max(0, Math.min(len, b.length));
		StringBuilder sb = new StringBuilder(n * 3);
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}
}
