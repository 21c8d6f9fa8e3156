/*
 * Plain mutable holder: each field has one getter and one setter that store or return it
 * unchanged, and toString joins them all for logs. The three arrays are kept by reference, so a
 * caller that changes an array it passed in or got back also changes this object.
 */
package com.tortador.awlink.bean;

/**
 * Result of getting basic info: attitude, velocity, position and the flight state.
 *
 */
public class AwlinkBasicInfo {
    /**
     * The three float arrays stay null until set, and nothing here checks their length.
     */
    private float[] attitude;
    private float[] velocity;
    private float[] position;
    /**
     * These four ints are stored as given, with no range check, and are 0 until set.
     */
    private int status;
    private int mode;
    private int capacity;
    private int voltage;
    /**
     * The three flags are false until set.
     */
    private boolean temperature;
    private boolean charge;
    private boolean armed;

    public float[] getAttitude() {
        return attitude;
    }

    public void setAttitude(float[] attitude) {
        this.attitude = attitude;
    }

    public float[] getVelocity() {
        return velocity;
    }

    public void setVelocity(float[] velocity) {
        this.velocity = velocity;
    }

    public float[] getPosition() {
        return position;
    }

    public void setPosition(float[] position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public boolean isTemperature() {
        return temperature;
    }

    public void setTemperature(boolean temperature) {
        this.temperature = temperature;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an array that was never set, so logging a partly filled
        // object does not throw.
        return "AwlinkBasicInfo{" +
                "attitude=" + java.util.Arrays.toString(attitude) +
                ", velocity=" + java.util.Arrays.toString(velocity) +
                ", position=" + java.util.Arrays.toString(position) +
                ", status=" + status +
                ", mode=" + mode +
                ", capacity=" + capacity +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                ", charge=" + charge +
                ", armed=" + armed +
                '}';
    }
}
