/*
 * Fixed tuning values for flight behaviour, link monitoring, send intervals, stick ranges and
 * status request rates. All are compile-time constants with no behaviour of their own.
 */
package com.tortador.awlink.bean;

public class AwlinkConfigs {
    public static final float DEFAULT_POWER = 0.8f;
    public static final int CAPACITY_LOW_FOR_FLY = 20;  // 飞行时电量低于20自动返航
    public static final int CAPACITY_LOW_FOR_RECORD = 20;  // 飞行时电量低于20不允许录像

    public static final float TAKE_OFF_HOVER_HEIGHT_INDOOR = 1.0f;  // 室内起飞高度
    public static final float TAKE_OFF_HOVER_HEIGHT_OUTDOOR = 1.0f; // 室外起飞高度
    public static final int PLAN_LOST_COUNT_TIME = 5;  // 丢失连接秒数判定断开连接
    public static final int PLAN_LOST_COUNT_INTERVAL = 1; // 检测连接是否断开的循环间隔
    public static final int PLAN_LOST_HEART_RATE = 5;       // 发心跳包速率

    public static final int FOLLOW_ME_POSITION_ACCURACY = 1;      // 目标位于飞机下方多少米时判定为到达目标点上方
    public static final int FOLLOW_ME_FOLLOW_RANGE = 3;           // 飞机与目标点的直线距离在此范围内判定为已到目标点上方
    public static final int SENSOR_CONTROL_FULL_ANGLE = 45;        // 体感模式下, 手机倾斜到多少度
    public static final int HEART_SEND_INTERVAL = 50;              // 发心跳包速率ms
    public static final int REMOTE_SENSE_SEND_INTERVAL = 10;         // 遥控杆信息发送速率ms

    public static final int ELEVATOR_DEFAULT_VALUE = 0;
    public static final int FLAPS_DEFAULT_VALUE = 0;
    public static final int RUDDER_DEFAULT_VALUE = 0;
    public static final int THROTTLE_DEFAULT_VALUE = 0;
    /**
     * Limits of plus or minus 1000 fit in a signed 16-bit value, so such stick values pass through
     * the two-byte remote-sense encoding unchanged.
     */
    public static final int ELEVATOR_MAX_VALUE = 1000;
    public static final int FLAPS_MAX_VALUE = 1000;
    public static final int RUDDER_MAX_VALUE = 1000;
    public static final int THROTTLE_MAX_VALUE = 1000;
    public static final int ELEVATOR_MIN_VALUE = -1000;
    public static final int FLAPS_MIN_VALUE = -1000;
    public static final int RUDDER_MIN_VALUE = -1000;
    public static final int THROTTLE_MIN_VALUE = -1000;

    /**
     * Each rate fits in the single rate byte of a status request; values above 255 would be cut to
     * their low eight bits.
     */
    public static final int RATE_OF_GET_BASIC_INFO = 10;
    public static final int RATE_OF_GET_GPS_INFO = 10;
    public static final int RATE_OF_GET_OPTICAL_FLOW_INFO = 10;
    public static final int RATE_OF_GET_SENSOR_INFO = 10;
    public static final int RATE_OF_GET_SENSOR_CHECK_INFO = 10;
    public static final float ZERO_OFFSET_DEFAULT_VALUE = 0;
}
