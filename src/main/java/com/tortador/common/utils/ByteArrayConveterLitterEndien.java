package com.tortador.common.utils;

import com.tortador.awlink.AwlinkHelper;

/**
 * Little-endian bytes of numbers for AWLink payloads: 8 bytes for a double, 4 for a float, 2 for
 * a short.
 */
public class ByteArrayConveterLitterEndien {

	private ByteArrayConveterLitterEndien() {
	}

	public static byte[] getByteArray(double v) {
		long bits = Double.doubleToLongBits(v);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (bits >> (8 * i));
		}
		return b;
	}

	public static byte[] getByteArray(float v) {
		return AwlinkHelper.getByteArrayOfFloat(v);
	}

	public static byte[] getByteArray(short v) {
		return AwlinkHelper.getByteArrayOfInt2(v);
	}
}
