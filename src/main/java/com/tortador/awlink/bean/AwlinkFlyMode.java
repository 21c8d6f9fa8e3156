/*
 * Flight modes and conversions from an integer mode code. fromIntValue and getName map codes 0 to
 * 11 to the constants in declaration order, so those codes equal the ordinals. Because the
 * switches use literal numbers, reordering the constants changes ordinal() but not these mappings.
 */
package com.tortador.awlink.bean;

public enum AwlinkFlyMode {

    Stabilize,
    althold,
    poshold,
    takeoff,
    land,
    followme,
    auto,
    circle,
    flip,
    RTL,
    STOP,
    LOCAL360,
    HANDFLY;

    /**
     * Codes outside 0 to 11 return null. That includes 12, the ordinal of HANDFLY, which no code
     * maps to, so callers must check for null.
     */
    public static AwlinkFlyMode fromIntValue(int val) {
        AwlinkFlyMode mode = null;
        switch (val) {
            case 0:
                mode = AwlinkFlyMode.Stabilize;
                break;
            case 1:
                mode = AwlinkFlyMode.althold;
                break;
            case 2:
                mode = AwlinkFlyMode.poshold;
                break;
            case 3:
                mode = AwlinkFlyMode.takeoff;
                break;
            case 4:
                mode = AwlinkFlyMode.land;
                break;
            case 5:
                mode = AwlinkFlyMode.followme;
                break;
            case 6:
                mode = AwlinkFlyMode.auto;
                break;
            case 7:
                mode = AwlinkFlyMode.circle;
                break;
            case 8:
                mode = AwlinkFlyMode.flip;
                break;
            case 9:
                mode = AwlinkFlyMode.RTL;
                break;
            case 10:
                mode = AwlinkFlyMode.STOP;
                break;
            case 11:
                mode = AwlinkFlyMode.LOCAL360;
                break;
        }
        return mode;
    }

    /**
     * Gives the same names as the constants for codes 0 to 11 without going through the enum, and
     * "unknown" for any other code. Unlike fromIntValue, it never returns null.
     */
    public static String getName(int val) {
        String mode;
        switch (val) {
            case 0:
                mode = "Stabilize";
                break;
            case 1:
                mode = "althold";
                break;
            case 2:
                mode = "poshold";
                break;
            case 3:
                mode = "takeoff";
                break;
            case 4:
                mode = "land";
                break;
            case 5:
                mode = "followme";
                break;
            case 6:
                mode = "auto";
                break;
            case 7:
                mode = "circle";
                break;
            case 8:
                mode = "flip";
                break;
            case 9:
                mode = "RTL";
                break;
            case 10:
                mode = "STOP";
                break;
            case 11:
                mode = "LOCAL360";
                break;
            default:
                mode =  "unknown";
        }

        return mode;
    }
}
