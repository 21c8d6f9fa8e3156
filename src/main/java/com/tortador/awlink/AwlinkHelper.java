/*
 * Converts between Java numbers and the little-endian byte sequences the encoder and decoder use,
 * and computes the frame checksum. Both sides checksum the same slice produced by getChecksumData.
 */
package com.tortador.awlink;

import com.tortador.mr101.jni.CRC16;

/**
 * Helper for Awlink format, including some calculations and transformations.
 *
 */
public class AwlinkHelper {

    /**
     * CRC16 checksum without start byte and end two bytes
     * @param data input data contains the whole data flow
     * @return checksum
     */
    public static int getChecksum(byte[] data) {
        return CRC16.getChecksum(getChecksumData(data));
    }

    /**
     * Copies the length byte, ID, item, subitem and payload, which are indices 1 through data[1] +
     * 4; the start code and trailing checksum are left out. The array must hold at least data[1] +
     * 5 bytes.
     */
    private static byte[] getChecksumData(byte[] data) {
        int length = data[1] + 4;
        byte[] checksumData = new byte[length];
        for (int i = 0; i < length; i++) {
            checksumData[i] = data[i + 1];
        }
        return checksumData;
    }

    public static byte[] getByteArrayOfFloat(float val) {
        int intbits = Float.floatToIntBits(val);
        return getByteArrayOfInt(intbits);
    }

    public static byte[] getByteArrayOfInt(int val) {
        byte[] b = new byte[4];
        b[0] = (byte) (val & 0xff);
        b[1] = (byte) ((0xff00 & val) >> 8);
        b[2] = (byte) ((0xff0000 & val) >> 16);
        // The arithmetic shift sign-extends, but the byte cast keeps only the low eight bits, so
        // b[3] is still the top byte.
        b[3] = (byte) ((0xff000000 & val) >> 24);
        return b;
    }

    public static byte[] getByteArrayOfInt2(int val) {
        byte[] b = new byte[2];
        b[0] = (byte) (val & 0xff);
        b[1] = (byte) ((0xff00 & val) >> 8);
        return b;
    }

    public static int getInt1(byte[] data, int index) {
        return data[index] & 0xff;
    }

    public static int getInt2(byte[] data, int index) {
        // Returns an unsigned 16-bit value, low byte first: bytes 0x12 and 0x02 give 0x0212, which
        // is 530.
        return ((data[index + 1] & 0xff) << 8) + (data[index] & 0xff);
    }

    public static float getFloat(byte[] data, int index) {
        return Float.intBitsToFloat(getInt(data, index));
    }

    public static int getInt(byte[] data, int index) {
        // The four masked parts never overlap, so adding them equals OR-ing them. The top byte
        // shifted by 24 can make the result negative, as negative floats need.
        return ((data[index + 3] & 0xff) << 24) +
                ((data[index + 2] & 0xff) << 16) +
                ((data[index + 1] & 0xff) << 8) +
                (data[index] & 0xff);
    }
}
