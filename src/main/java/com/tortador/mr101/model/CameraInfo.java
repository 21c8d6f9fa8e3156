package com.tortador.mr101.model;

/**
 * The camera's settings as last reported by the device. CmdController.syncWithDevice creates it;
 * the settings screens update it after each confirmed change.
 */
public class CameraInfo {
    private String wifiName;
    private String wifiPassword;
    /**
     * Firmware version; may be null when the device did not report one.
     */
    private String version;
    /**
     * -4..4
     */
    private int brightness;
    /**
     * -4..4
     */
    private int contrast;
    /**
     * -4..4
     */
    private int exposure;
    /**
     * 0..5: auto, sunshine, cloudy, night, light, candle
     */
    private int whiteBalance;

    public CameraInfo(String wifiName, String wifiPassword, String version, int brightness,
                      int contrast, int exposure, int whiteBalance) {
        this.wifiName = wifiName;
        this.wifiPassword = wifiPassword;
        this.version = version;
        this.brightness = brightness;
        this.contrast = contrast;
        this.exposure = exposure;
        this.whiteBalance = whiteBalance;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getVersion() {
        return version;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
