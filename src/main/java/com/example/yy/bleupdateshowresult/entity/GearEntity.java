/*
 * Record for one decoded field: its code, value bytes, extension prefix count and ap value, plus
 * known code bytes.
 */
package com.example.yy.bleupdateshowresult.entity;

public class GearEntity {
    public static byte NO_CODE = -1;
    public static final byte RAW_DATA_CODE = -128;
    public static final byte POOR_SIGNAL_CODE = 0x02;
    public static final byte GYRO_CODE = -126;
    public static final byte VERSION_CODE = 0x52;
    public static final byte AP_CODE = 0x11;
    public static final byte NOISE_CODE = 0x02;//噪音指数

    public byte[] value;
    public byte code = -1;
    /**
     * Starts at -1 and goes up by one for each extension byte, so a single prefix byte gives 0.
     */
    public byte extended_code = NO_CODE;
    public float apValue = -1;

}
