package com.example.yy.bleupdateshowresult.util;

/**
 * CRC-16/XMODEM (polynomial 0x1021, initial value 0, no reflection, no final xor), the check of
 * XMODEM-CRC firmware blocks. Example: "123456789" gives 0x31C3.
 */
public class CRCUtil {

    /**
     * CRC over data[start..end), end exclusive.
     */
    public static short crc(byte[] data, int start, int end) {
        int crc = 0;
        for (int i = start; i < end; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return (short) crc;
    }
}
