package com.tortador.awlink.bean;

/**
 * Constants about protocol
 *
 */
public class AwlinkConstants {
    /**
     * start code
     */
    public static final byte START_CODE = (byte) 0xfa;
    /**
     * ID code indicates command sending from remote controller
     */
    public static final byte ID_CODE_MAIN = 0x00;
    /**
     * ID code indicates command sending from flight controller
     */
    public static final byte ID_CODE_SLAVE = 0x01;

    /**
     * System item is a system level commands
     */
    public static final int ITEM_SYSTEM = 0x00;

    /**
     * Status item is status gathering commands
     */
    public static final int ITEM_STATUS = 0x01;

    /**
     * Control item is flight control commands
     */
    public static final int ITEM_CONTROL = 0x02;

    /**
     * Mission item is flight control mission commands
     */
    public static final int ITEM_MISSION = 0x03;

    /**
     * Parameter item is flight control parameter commands
     */
    public static final int ITEM_PARAMETER = 0x04;

    // subItem of system, item 0
    /**
     * set to upper computer, report the command reception
     * <p>
     * Command send from flight controller, means the directly is successful or not, and corresponding 2nd, 3rd level
     * commands ID.
     * </p>
     */
    public static final int SUBITEM_SYSTEM_RESPONSE = 0x00;

    /**
     * Get aw flight control, AWLink protocol version number
     */
    public static final int SUBITEM_SYSTEM_AWLINK_VERSION = 0x01;

    /**
     * Get aw flight control remote controller, AWPilot program version number
     */
    public static final int SUBITEM_SYSTEM_AWPILOT_VERSION = 0x02;

    /**
     * set to upper computer, send heartbeat
     * <p>
     * Within every time interval, transmit heartbeat to confirm the connection with the controller.
     * </p>
     */
    public static final int SUBITEM_SYSTEM_HEARTBIT = 0x03;

    // subItem of status, item 1
    /**
     * set up upper computer, status data of the attitude information, velocity product, altitude, current information
     */
    public static final int SUBITEM_STATUS_BASIC = 0x00;
    /**
     * set up upper computer, GPS module information
     */
    public static final int SUBITEM_STATUS_GPS = 0x01;
    /**
     * set up upper computer, information of optical flow module measurement
     */
    public static final int SUBITEM_STATUS_OPTICAL_FLOW = 0x02;
    /**
     * set up upper computer, sensor information of gyroscopes, accelerometers, magnetometers, barometer module
     */
    public static final int SUBITEM_STATUS_SENSOR = 0x03;
    /**
     * set up upper computer, sensor module time interval of sensor information detection
     */
    public static final int SUBITEM_STATUS_SENSOR_CHECK = 0x04;

    // subItem of control, item 2
    /**
     * Down to flight controller, remote control settings.
     * byte 0      LOW_BYTE(roll)
     * byte 1      HIGH_BYTE(roll)
     * byte 2      LOW_BYTE(pitch)
     * byte 3      HIGH_BYTE(pitch)
     * byte 4      LOW_BYTE(yaw)
     * byte 5      HIGH_BYTE(yaw)
     * byte 6      LOW_BYTE(throttle)
     * byte 7      HIGH_BYTE(throttle)
     *
     * <p>
     * The smart terminals map remote control output format to a range of (-1000, 1000).
     * </p>
     */
    public static final int SUBITEM_CONTROL_REMOTE_SENSE = 0x00;

    /**
     * Down to flight controller, request status information.
     * byte 0      status subitem
     * byte 1      rate
     */
    public static final int SUBITEM_CONTROL_STATUS_INFO = 0x01;

    /**
     * Down to flight controller, carry out ground equipment calibration tests on the aircraft
     */
    public static final int SUBITEM_CONTROL_CHECK = 0x02;

    /**
     * Down to flight controller, control commands specified flight mode
     */
    public static final int SUBITEM_CONTROL_MODE = 0x03;

    /**
     * Down to flight controller, follow-up commands specially settings
     */
    public static final int SUBITEM_CONTROL_FOLLOW_ME = 0x04;

    /**
     * Down to flight controller, set zero offset and zero offset value command
     * byte 0      Trimflaps
     * byte 1      Trimflaps
     * byte 2      Trimflaps
     * byte 3      Trimflaps
     * byte 4      Trimelevator
     * byte 5      Trimelevator
     * byte 6      Trimelevator
     * byte 7     Trimelevator
     * byte 8      TrimAltitude
     * byte 9      TrimAltitude
     * byte 10      TrimAltitude
     * byte 11     TrimAltitude
     */
    public static final int SUBITEM_CONTROL_ZERO_OFFSET = 0x05;

    // subItem of mission, item 3
    /**
     * Ask the mission command to flight controller
     */
    public static final int SUBITEM_MISSION_GET = 0x01;

    /**
     * Write mission missions planning command
     */
    public static final int SUBITEM_MISSION_NEW = 0x02;

    /**
     * Clear and overwrite the saved command mission commands
     */
    public static final int SUBITEM_MISSION_CLEAR = 0x00;

    // subItem of parameter, item 4
    /**
     * Ask for read flight controller parameters
     */
    public static final int SUBITEM_PARAMETER_GET = 0x01;

    /**
     * New parameter data planning command
     */
    public static final int SUBITEM_PARAMETER_NEW = 0x02;

    /**
     * The holding timer write flight controller parameter
     */
    public static final int SUBITEM_PARAMETER_SAVE = 0x03;

    /**
     * Reset the flight parameters under controller factory settings
     */
    public static final int SUBITEM_PARAMETER_RESET = 0x00;
}
