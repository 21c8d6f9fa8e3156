package com.tortador.awlink.bean;

/**
 * Sensor to calibrate; the ordinal is the mode byte sent to the flight controller.
 *
 */
public enum AwlinkCheckMode {
    ACC, MAG
}
