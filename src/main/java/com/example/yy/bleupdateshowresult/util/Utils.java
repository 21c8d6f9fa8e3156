package com.example.yy.bleupdateshowresult.util;

/**
 * Byte helpers for the headset data.
 */
public class Utils {

    /**
     * Moves buf[start..len) to the front of buf. Example: start 2, len 5 moves bytes 2, 3, 4 to
     * 0, 1, 2; the rest of buf is left as it was.
     */
    public static void translateArrayData(byte[] buf, int start, int len) {
        System.arraycopy(buf, start, buf, 0, len - start);
    }

    /**
     * Lowercase hex, two digits per byte, no separator. Example: {0x0A, (byte) 0xFF} gives "0aff".
     * null or empty gives "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (byte b : src) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * The first length bytes as hex separated by spaces, for logs.
     */
    public static String bytes2String(byte[] data, int length) {
        return bytes2String(data, 0, length);
    }

    /**
     * data[start..end) as hex separated by spaces, for logs. Example: "aa aa 08".
     */
    public static String bytes2String(byte[] data, int start, int end) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int i = start; i < end && i < data.length; i++) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02x", data[i] & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses the byte order inside each group: the headset sends each gyro float little-endian,
     * and bytes2Float reads big-endian.
     */
    public static void reArrange(byte[][] datas) {
        for (byte[] data : datas) {
            for (int i = 0, j = data.length - 1; i < j; i++, j--) {
                byte t = data[i];
                data[i] = data[j];
                data[j] = t;
            }
        }
    }

    /**
     * Four bytes, big-endian, as an IEEE 754 float. Example: 3F 80 00 00 gives 1.0.
     */
    public static float bytes2Float(byte[] b) {
        int bits = ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
        return Float.intBitsToFloat(bits);
    }
}
