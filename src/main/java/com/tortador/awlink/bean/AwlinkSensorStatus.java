package com.tortador.awlink.bean;

/**
 * Sensor status
 *
 */
public enum AwlinkSensorStatus {
    /**
     * Sensor works well
     */
    Normal,
    /**
     * Sensor has some unidentified problems
     */
    Exception,
    /**
     * Sensor is self checking
     */
    SelfChecking,

    /**
     * Sensor needs to be calibrated
     */
    BeCalibrated,

    /**
     * Sensor is being calibrated
     */
    Calibrating,

    /**
     * Sensor does not exist
     */
    NotExist;

    /**
     * Transform byte to sensor status
     */
    public static AwlinkSensorStatus fromValue(int val) {
        // Codes 0 to 5 follow declaration order. Any other code also yields Normal, so an
        // unrecognised value cannot be told apart from a healthy sensor.
        AwlinkSensorStatus status = AwlinkSensorStatus.Normal;
        switch (val) {
            case 0:
                status = AwlinkSensorStatus.Normal;
                break;
            case 1:
                status = AwlinkSensorStatus.Exception;
                break;
            case 2:
                status = AwlinkSensorStatus.SelfChecking;
                break;
            case 3:
                status = AwlinkSensorStatus.BeCalibrated;
                break;
            case 4:
                status = AwlinkSensorStatus.Calibrating;
                break;
            case 5:
                status = AwlinkSensorStatus.NotExist;
                break;
        }
        return status;
    }
}
