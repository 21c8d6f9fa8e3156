/*
 * Builds frames sent to the flight controller. Each public method packs its arguments into a small
 * payload and passes it, with an item and subitem ID, to getSendData. getSendData adds the start
 * code, payload length, sender ID and a CRC16 checksum computed by AwlinkHelper. Multi-byte values
 * go out little-endian: 16-bit integers through getByteArrayOfInt2 and floats as their IEEE 754
 * bit pattern. The methods keep no state between calls.
 */
package com.tortador.awlink;

import com.tortador.awlink.bean.AwlinkConstants;

/**
 * General uplink protocol encoder.
 *
 * To simplify developement without comments.
 * Please refer {@link com.tortador.awlink.bean.AwlinkConstants}
 *
 */
public class AwlinkEncoder {

    /**
     * Requests with no payload produce seven-byte frames.
     */
    public static byte[] getAWLinkVersionCmdData () {
        return getSendData(AwlinkConstants.ITEM_SYSTEM, AwlinkConstants.SUBITEM_SYSTEM_AWLINK_VERSION, null);
    }

    public static byte[] getAWPilotVersionCmdData () {
        return getSendData(AwlinkConstants.ITEM_SYSTEM, AwlinkConstants.SUBITEM_SYSTEM_AWPILOT_VERSION, null);
    }

    /**
     * Only the low eight bits of heartNo are sent, so 259 goes out as 3.
     */
    public static byte[] getHeartPacketCmdData(int heartNo) {
        byte[] data = {(byte) heartNo};
        return getSendData(AwlinkConstants.ITEM_SYSTEM, AwlinkConstants.SUBITEM_SYSTEM_HEARTBIT, data);
    }

    /**
     * All status requests share one control subitem. The payload names the wanted status subitem
     * and a rate, both cut to one byte; for example, rate 10 gives the payload {0x00, 0x0A}.
     */
    public static byte[] getBasicInfoCmdData(int rate) {
        byte[] data = {AwlinkConstants.SUBITEM_STATUS_BASIC, (byte) rate};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO, data);
    }

    public static byte[] getGpsInfoCmdData(int rate) {
        byte[] data = {AwlinkConstants.SUBITEM_STATUS_GPS, (byte) rate};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO, data);
    }

    public static byte[] getOpticalFlowInfoCmdData(int rate) {
        byte[] data = {AwlinkConstants.SUBITEM_STATUS_OPTICAL_FLOW, (byte) rate};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO, data);
    }

    public static byte[] getSensorInfoCmdData(int rate) {
        byte[] data = {AwlinkConstants.SUBITEM_STATUS_SENSOR, (byte) rate};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO, data);
    }

    public static byte[] getSensorCheckInfoCmdData(int rate) {
        byte[] data = {AwlinkConstants.SUBITEM_STATUS_SENSOR_CHECK, (byte) rate};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_STATUS_INFO, data);
    }

    /**
     * Four 16-bit values are written low byte first at offsets 0, 2, 4 and 6. Negative values keep
     * their two's complement low 16 bits, so -1000 becomes 0x18, 0xFC. Inputs outside -32768 to
     * 32767 lose their upper bits.
     */
    public static byte[] getSetRemoteSenseCmdData(int roll, int pitch, int yaw, int throttle) {
        byte[] data = new byte[8];
        byte[] temp = AwlinkHelper.getByteArrayOfInt2(roll);
        data[0] = temp[0];
        data[1] = temp[1];

        temp = AwlinkHelper.getByteArrayOfInt2(pitch);
        data[2] = temp[0];
        data[3] = temp[1];

        temp = AwlinkHelper.getByteArrayOfInt2(yaw);
        data[4] = temp[0];
        data[5] = temp[1];

        temp = AwlinkHelper.getByteArrayOfInt2(throttle);
        data[6] = temp[0];
        data[7] = temp[1];
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_REMOTE_SENSE, data);
    }

    /**
     * Three floats are written as raw IEEE 754 bits at offsets 0, 4 and 8, each low byte first.
     */
    public static byte[] getSetZeroOffsetCmdData(float flapsInching, float elevatorInching, float unknown) {
        byte[] data = new byte[12];
        byte[] temp = AwlinkHelper.getByteArrayOfFloat(flapsInching);
        System.arraycopy(temp, 0, data, 0, 4);
        temp = AwlinkHelper.getByteArrayOfFloat(elevatorInching);
        System.arraycopy(temp, 0, data, 4, 4);
        temp = AwlinkHelper.getByteArrayOfFloat(unknown);
        System.arraycopy(temp, 0, data, 8, 4);
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_ZERO_OFFSET, data);
    }

    public static byte[] getSetCheckCmdData(int mode, int command) {
        byte[] data = {(byte) mode, (byte) command};
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_CHECK, data);
    }

    /**
     * The mode byte goes at offset 0, then two floats at offsets 1 and 5, for a nine-byte payload.
     */
    public static byte[] getSetFlyModeCmdData(int mode, float data1, float data2) {
        byte[] data = new byte[9];
        data[0] = (byte) mode;
        byte[] temp1 = AwlinkHelper.getByteArrayOfFloat(data1);
        byte[] temp2 = AwlinkHelper.getByteArrayOfFloat(data2);
        System.arraycopy(temp1, 0, data, 1, 4);
        System.arraycopy(temp2, 0, data, 5, 4);
        return getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_MODE, data);
    }

    /**
     * A null payload is treated as empty. Payloads must stay at or under 127 bytes, because the
     * length byte is read back as a signed value when the checksum is computed.
     */
    public static byte[] getSendData(int itemId, int subItemId, byte[] data) {
        int len = data ==null ? 0 : data.length;
        byte[] sendData = new byte[len + 7];
        sendData[0] = AwlinkConstants.START_CODE;
        sendData[1] = (byte) len;
        sendData[2] = AwlinkConstants.ID_CODE_MAIN;
        sendData[3] = (byte) itemId;
        sendData[4] = (byte) subItemId;
        for (int i = 0; i < len; i++) {
            sendData[i + 5] = data[i];
        }

        // The length byte and payload must be in place before this call, since getChecksum reads
        // index 1 to know how many bytes to cover. For example, heartbeat 3 gives START_CODE, 1,
        // 0, 0, 3, 3, and the checksum of bytes 1 to 5 fills the last two slots, low byte first.
        int checksum = AwlinkHelper.getChecksum(sendData);
        byte[] temp = AwlinkHelper.getByteArrayOfInt2(checksum);
        sendData[len + 5] = temp[0];
        sendData[len + 6] = temp[1];
        return sendData;
    }
}
