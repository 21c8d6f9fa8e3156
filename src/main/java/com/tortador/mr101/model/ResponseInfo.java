package com.tortador.mr101.model;

/**
 * Legacy status bean of the older flight controller protocol: 360 rotation flag, sensor
 * calibration progress and motor armed state. Nothing fills it any more; AWLink replies use
 * AwlinkResponseInfo.
 */
public class ResponseInfo {

    private boolean rote360;
    // 传感器校准进度 0-100
    private int calibProgress;
    // 0 = motors not armed
    private int armed;

    public boolean isRote360() {
        return rote360;
    }

    public int getCalibProgress() {
        return calibProgress;
    }

    public int getArmed() {
        return armed;
    }
}
