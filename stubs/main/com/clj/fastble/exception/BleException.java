package com.clj.fastble.exception;

/**
 * Stand-in for FastBLE's (com.clj.fastble) BleException, which is not served: the error a
 * FastBLE callback reports, with a code and a description.
 */
public class BleException {

    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
