/*
 * Two ints stored and returned unchanged, with no check that they stay within 0 to 100; both are 0
 * until set.
 */
package com.tortador.awlink.bean;

/**
 * Progress of a sensor calibration, 0 to 100 for each sensor.
 *
 */
public class AwlinkSensorCheckInfo {
    private int acc;
    private int mag;

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public int getMag() {
        return mag;
    }

    public void setMag(int mag) {
        this.mag = mag;
    }

    @Override
    public String toString() {
        return "AwlinkSensorCheckInfo{" +
                "acc=" + acc +
                ", mag=" + mag +
                '}';
    }
}
