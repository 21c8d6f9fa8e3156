package com.tortador.mr101.jni;

/**
 * CRC-16/MCRF4XX checksum of AWLink frames: init 0xFFFF, reflected polynomial 0x8408, no final xor.
 *
 */
public class CRC16 {

    private CRC16() {
    }

    /**
     * @param data the frame from the length byte to the end of the payload
     * @return checksum, 0 to 65535
     */
    public static int getChecksum(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            int t = (b ^ crc) & 0xFF;
            t ^= (t << 4) & 0xFF;
            crc = ((crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4)) & 0xFFFF;
        }
        return crc;
    }
}
