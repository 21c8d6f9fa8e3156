/*
 * Parses frames received from the flight controller into typed result objects. getResponse checks
 * the frame header, the declared payload length and the CRC16 checksum. It then routes on the item
 * byte at index 3 to getSystemResponse or getStatusResponse, which route on the subitem byte at
 * index 4 to a small parser for each payload. Every parser reads its fields from index 5 on,
 * little-endian, through AwlinkHelper. A frame that fails a check, or has an unhandled item or
 * subitem, yields a bare Object, so callers tell results apart with instanceof.
 */
package com.tortador.awlink;

import com.tortador.awlink.bean.AwlinkBasicInfo;
import com.tortador.awlink.bean.AwlinkConstants;
import com.tortador.awlink.bean.AwlinkHeartInfo;
import com.tortador.awlink.bean.AwlinkResponseInfo;
import com.tortador.awlink.bean.AwlinkSensorCheckInfo;
import com.tortador.awlink.bean.AwlinkSensorStatus;
import com.tortador.awlink.bean.AwlinkSensorStatusInfo;
import com.tortador.awlink.bean.AwlinkVersionInfo;

/**
 * General down protocol decoder.
 *
 */
public class AwlinkDecoder {
    private static final String TAG = "AwlinkDecoder";

    /**
     * Expected frame layout: start code, payload length, sender ID, item, subitem, payload, then a
     * two-byte checksum with the low byte first. A frame is therefore the payload length plus
     * seven bytes.
     */
    public static Object getResponse(byte[] data) {
        Object response = new Object();
        // Seven bytes is the size of a frame with an empty payload, and only frames marked as sent
        // by the flight controller get past this check.
        if (data == null || data.length < 7 || data[0] != AwlinkConstants.START_CODE
                || data[2] != AwlinkConstants.ID_CODE_SLAVE) {
            return response;
        }

        // The length byte is read as signed, so values from 0x80 up come out negative and are
        // rejected. Trailing bytes beyond length plus seven are allowed.
        int length = data[1];
        if (length < 0 || data.length < length + 7) {
            return response;
        }
        // The checksum covers indices 1 through length + 4 and is compared with the little-endian
        // value stored right after the payload. For example, with length 2, bytes 1 to 6 are
        // checked against bytes 7 and 8.
        int checksum = AwlinkHelper.getChecksum(data);
        int receivedChecksum = AwlinkHelper.getInt2(data, length + 5);
        if (checksum != receivedChecksum) {
            return response;
        }

        // Items other than system and status fall through, and the empty Object is returned.
        switch (data[3]) {
            case AwlinkConstants.ITEM_SYSTEM:
                response = getSystemResponse(data);
                break;
            case AwlinkConstants.ITEM_STATUS:
                response = getStatusResponse(data);
                break;
        }
        return response;
    }

    /**
     * Public, so it can be called without the header and checksum checks; it only assumes at least
     * five bytes. Each size check covers the last index its parser reads: the response parser
     * reads 5 to 7, the version parser 5 to 8 and the heartbeat parser index 5.
     */
    public static Object getSystemResponse(byte[] data) {
        Object response = new Object();

        if (data[4] == AwlinkConstants.SUBITEM_SYSTEM_RESPONSE) {
            if (data.length >= 8) {
                response = getResponseInfo(data);
            }
        } else if (data[4] == AwlinkConstants.SUBITEM_SYSTEM_AWLINK_VERSION) {
            if (data.length >= 9) {
                response = getVersionInfo(data);
            }
        } else if (data[4] == AwlinkConstants.SUBITEM_SYSTEM_HEARTBIT) {
            if (data.length >= 6) {
                response = getHeartInfo(data);
            }
        }

        return response;
    }

    private static Object getStatusResponse(byte[] data) {
        Object response = new Object();
        switch (data[4]) {
            case AwlinkConstants.SUBITEM_STATUS_BASIC:
                // Basic info reads up to index 47, hence 48 bytes. These size checks compare
                // against the array length rather than the declared payload length.
                if (data.length >= 48) {
                    response = getBasicInfo(data);
                }
                break;
            case AwlinkConstants.SUBITEM_STATUS_SENSOR:
                if (data.length >= 11) {
                    response = getSensorStatusInfo(data);
                }
                break;
            case AwlinkConstants.SUBITEM_STATUS_SENSOR_CHECK:
                // Sensor check reads indices 5 and 6; any frame that passed getResponse already
                // holds at least seven bytes.
                if (data.length >= 7) {
                    response = getSensorCheckInfo(data);
                }
                break;
        }
        return response;
    }

    /**
     * Nine little-endian floats follow the header in groups of three: attitude at 5, 9 and 13,
     * velocity at 17, 21 and 25, and position at 29, 33 and 37.
     */
    private static AwlinkBasicInfo getBasicInfo(byte[] data) {
        AwlinkBasicInfo response = new AwlinkBasicInfo();
        int start = 5;
        float[] attitude = new float[3];
        attitude[0] = AwlinkHelper.getFloat(data, start);
        attitude[1] = AwlinkHelper.getFloat(data, start + 4);
        attitude[2] = AwlinkHelper.getFloat(data, start + 8);
        response.setAttitude(attitude);

        float[] velocity = new float[3];
        velocity[0] = AwlinkHelper.getFloat(data, start + 4 * 3);
        velocity[1] = AwlinkHelper.getFloat(data, start + 4 * 4);
        velocity[2] = AwlinkHelper.getFloat(data, start + 4 * 5);
        response.setVelocity(velocity);

        float[] position = new float[3];
        position[0] = AwlinkHelper.getFloat(data, start + 4 * 6);
        position[1] = AwlinkHelper.getFloat(data, start + 4 * 7);
        position[2] = AwlinkHelper.getFloat(data, start + 4 * 8);
        response.setPosition(position);

        // Seven single unsigned bytes follow the floats at indices 41 to 47: status, mode,
        // capacity and voltage, then three flags.
        response.setStatus(AwlinkHelper.getInt1(data, start + 4 * 9));
        response.setMode(AwlinkHelper.getInt1(data, start + 4 * 9 + 1));
        response.setCapacity(AwlinkHelper.getInt1(data, start + 4 * 9 + 2));
        response.setVoltage(AwlinkHelper.getInt1(data, start + 4 * 9 + 3));
        // Each flag is true only when its byte is exactly 1; any other value, including 2, reads
        // as false.
        response.setTemperature(AwlinkHelper.getInt1(data, start + 4 * 9 + 4) == 1);
        response.setCharge(AwlinkHelper.getInt1(data, start + 4 * 9 + 5) == 1);
        response.setArmed(AwlinkHelper.getInt1(data, start + 4 * 9 + 6) == 1);
        return response;
    }

    /**
     * Six consecutive bytes from index 5 hold one status per sensor. AwlinkSensorStatus.fromValue
     * turns any value outside 0 to 5 into Normal.
     */
    private static Object getSensorStatusInfo(byte[] data) {
        AwlinkSensorStatusInfo response = new AwlinkSensorStatusInfo();
        int start = 5;
        response.setAcc(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start)));
        response.setGyro(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start + 1)));
        response.setMag(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start + 2)));
        response.setBaro(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start + 3)));
        response.setGps(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start + 4)));
        response.setFlow(AwlinkSensorStatus.fromValue(AwlinkHelper.getInt1(data, start + 5)));
        return response;
    }

    private static Object getVersionInfo(byte[] data) {
        AwlinkVersionInfo response = new AwlinkVersionInfo();
        int start = 5;
        // Two unsigned 16-bit numbers at indices 5 and 7 become dotted strings. The protocol
        // version is not read from the frame; this method sets it to 0.0.0.
        response.setFlyControlVersion(intVersionToString(AwlinkHelper.getInt2(data, start)));
        response.setFlyControlProtocalVersion("0.0.0");
        response.setOpticalFlowVersion(intVersionToString(AwlinkHelper.getInt2(data, start + 2)));
        return response;
    }

    /**
     *
     * @param version e.g. 530
     * @return version string e.g. "5.3.0"
     */
    private static String intVersionToString(int version) {
        // Splits the number into decimal digits, so 530 gives 5, 3 and 0. The first part is not
        // limited to one digit: 1234 gives 12.3.4, and the largest 16-bit input, 65535, gives
        // 655.3.5.
        int hundreds = version / 100;
        int decade = version % 100 / 10;
        int unit = version % 10;
        return hundreds + "." + decade + "." + unit;
    }

    private static AwlinkSensorCheckInfo getSensorCheckInfo(byte[] data) {
        AwlinkSensorCheckInfo response = new AwlinkSensorCheckInfo();
        int start = 5;
        response.setAcc(AwlinkHelper.getInt1(data, start));
        response.setMag(AwlinkHelper.getInt1(data, start + 1));
        return response;
    }

    private static AwlinkResponseInfo getResponseInfo(byte[] data) {
        AwlinkResponseInfo response = new AwlinkResponseInfo();
        int start = 5;
        // A status byte of 0 means success. The item and subitem IDs are stored as signed bytes
        // without masking, so IDs of 0x80 and above come out negative.
        response.setSuccess(data[start] == 0);
        response.setItemId(data[start + 1]);
        response.setSubItemId(data[start + 2]);
        return response;
    }

    private static AwlinkHeartInfo getHeartInfo(byte[] data) {
        AwlinkHeartInfo response = new AwlinkHeartInfo();
        int start = 5;
        response.setHeart(AwlinkHelper.getInt1(data, start));
        return response;
    }
}
