/*
 * Holds one status per sensor, which AwlinkDecoder fills from six consecutive frame bytes in the
 * order acc, gyro, mag, baro, gps, flow. Fields stay null until set, and toString prints them in
 * that same order.
 */
package com.tortador.awlink.bean;

/**
 * Result of getting sensor status.
 *
 */
public class AwlinkSensorStatusInfo {
    /**
     * Decoded from the byte at index 5; the other fields follow at indices 6 to 10 in declaration
     * order.
     */
    private AwlinkSensorStatus acc;
    private AwlinkSensorStatus gyro;
    private AwlinkSensorStatus mag;
    private AwlinkSensorStatus baro;
    private AwlinkSensorStatus gps;
    private AwlinkSensorStatus flow;

    public AwlinkSensorStatus getAcc() {
        return acc;
    }

    public void setAcc(AwlinkSensorStatus acc) {
        this.acc = acc;
    }

    public AwlinkSensorStatus getGyro() {
        return gyro;
    }

    public void setGyro(AwlinkSensorStatus gyro) {
        this.gyro = gyro;
    }

    public AwlinkSensorStatus getMag() {
        return mag;
    }

    public void setMag(AwlinkSensorStatus mag) {
        this.mag = mag;
    }

    public AwlinkSensorStatus getBaro() {
        return baro;
    }

    public void setBaro(AwlinkSensorStatus baro) {
        this.baro = baro;
    }

    public AwlinkSensorStatus getGps() {
        return gps;
    }

    public void setGps(AwlinkSensorStatus gps) {
        this.gps = gps;
    }

    public AwlinkSensorStatus getFlow() {
        return flow;
    }

    public void setFlow(AwlinkSensorStatus flow) {
        this.flow = flow;
    }

    @Override
    public String toString() {
        return "AwlinkSensorStatusInfo{" +
                "acc=" + acc +
                ", gyro=" + gyro +
                ", mag=" + mag +
                ", baro=" + baro +
                ", gps=" + gps +
                ", flow=" + flow +
                '}';
    }
}
