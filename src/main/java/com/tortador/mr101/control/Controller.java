/*
 * Builds Awlink command packets with AwlinkEncoder and sends each over UDP through
 * SocketChannelHelper, from one shared instance. Instance methods cover version and status
 * queries, stick values, fly-mode commands and the heartbeat. Static methods pack GPS, trim and
 * direction values into little-endian payloads. The follow-me and 360 toggles save the mode in
 * effect on entry and restore it on the next toggle. Sends go through sendData or generalControl,
 * which log the packet as hex and catch InterruptedException.
 */
package com.tortador.mr101.control;

import com.tortador.awlink.AwlinkEncoder;
import com.tortador.awlink.bean.AwlinkCheckMode;
import com.tortador.awlink.bean.AwlinkConstants;
import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.common.utils.ByteArrayConveterLitterEndien;
import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.SocketChannelHelper;
import com.tortador.mr101.util.Log;

public class Controller {

    private static final String TAG = "Controller";
    /**
     * Created eagerly at class load; with the private constructor, getInstance always returns this
     * one object.
     */
    private static final Controller controler = new Controller();
    /**
     * Starts as STOP and only setCurrentFlyMode changes it, so the follow-me and 360 toggles
     * depend on callers reporting the mode the craft is actually in.
     */
    private AwlinkFlyMode currentFlyMode = AwlinkFlyMode.STOP;

    /**
     * Mode to restore when follow-me or 360 mode is switched off; null means nothing is saved.
     */
    private AwlinkFlyMode lastFlyMode = null;
    /**
     * Heartbeat sequence number, kept in the range 0 to 255 by sendHeartPacket.
     */
    private int heartNo = 0;

    private Controller() {
    }

    public static Controller getInstance() {
        return controler;
    }

    public AwlinkFlyMode getCurrentFlyMode() {
        return currentFlyMode;
    }

    public void setCurrentFlyMode(AwlinkFlyMode currentFlyMode) {
        this.currentFlyMode = currentFlyMode;
    }

    /**
     * 获取AWLink版本号
     */
    public void getAWLinkVersion() {
        sendData(AwlinkEncoder.getAWLinkVersionCmdData());
    }

    /**
     * 获取AWPilot版本号
     */
    public void getAWPilotVersion() {
        sendData(AwlinkEncoder.getAWPilotVersionCmdData());
    }

    /**
     * 获取心跳包字节数组
     *
     * @return byte[]
     */
    public byte[] getHeartPacket() {
        // Uses heartNo without advancing it, so the packet repeats the number from the last
        // sendHeartPacket, or 0 before any heartbeat was sent.
        return AwlinkEncoder.getHeartPacketCmdData(heartNo);
    }

    /**
     * 发送心跳包 (序号 0-255 循环)
     */
    public void sendHeartPacket() {
        // Incremented before sending, so the first heartbeat carries 1; at 255 the next call goes
        // 256 and wraps to 0.
        heartNo++;
        if (heartNo > 255) {
            heartNo = 0;
        }
        sendData(AwlinkEncoder.getHeartPacketCmdData(heartNo));
    }

    /**
     * 获取基本信息
     */
    public void getBasicInfo() {
        sendData(AwlinkEncoder.getBasicInfoCmdData(10));
    }

    /**
     * 获取GPS值
     */
    public void getGPSInfo() {
        sendData(AwlinkEncoder.getGpsInfoCmdData(10));
    }

    /**
     * 获取光流值
     */
    public void getOpticalFlowInfo() {
        sendData(AwlinkEncoder.getOpticalFlowInfoCmdData(10));
    }

    public void getSensorInfo(){
        sendData(AwlinkEncoder.getSensorInfoCmdData(10));
    }

    public void getSensorCheckInfo(){
        sendData(AwlinkEncoder.getSensorCheckInfoCmdData(10));
    }

    /**
     * 设置摇杆通道值
     *
     * @param roll     横滚
     * @param pitch    俯仰
     * @param yaw      偏航
     * @param throttle 油门
     */
    public void setRemoteSense(int roll, int pitch, int yaw, int throttle) {
        Log.d("setRemoteSense","setRemoteSense of " + roll +","+pitch + "," +yaw + ","+ throttle);
        sendData(AwlinkEncoder.getSetRemoteSenseCmdData(roll,pitch,yaw,throttle));
    }

    /**
     * 摇杆默认位置
     */
    public void setZeroOffset(float flapsInching, float elevatorInching, float altitudeInching) {
        sendData(AwlinkEncoder.getSetZeroOffsetCmdData(flapsInching,elevatorInching,altitudeInching));
    }


    /**
     * 设置模式为手控模式
     */
    public void setFlyModeOfStabilize() {
        // Mode commands send the AwlinkFlyMode ordinal as the mode number, so reordering that enum
        // changes the bytes sent for every mode.
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.Stabilize.ordinal(),0,0));
    }

    public void setFlyModeOfAlthold() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.althold.ordinal(),0,0));
    }

    public void setFlyModeOfPoshold() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.poshold.ordinal(),0,0));
    }

    public void setFlyModeOfTakeOff(boolean isGpsReady) {
        // Takeoff is the only plain mode command with non-zero extra arguments: 1, then the GPS
        // flag as 1 or 0.
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.takeoff.ordinal(),1,isGpsReady? 1:0));
    }

    public void setFlyModeOfLand() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.land.ordinal(),0,0));
    }

    public void setFlyModeOfFollowMe(boolean isOpen) {
        // Enters follow-me only when isOpen is true and follow-me is not already current, saving
        // the current mode for later restore.
        if (currentFlyMode != AwlinkFlyMode.followme && isOpen) {
            sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.followme.ordinal(),1,3));
            lastFlyMode = currentFlyMode;
        } else if (lastFlyMode != null) {
            // Saved modes without a case here, such as takeoff, followme, LOCAL360 or HANDFLY,
            // send nothing, yet lastFlyMode is still cleared below.
            switch (lastFlyMode) {
                case Stabilize:
                    setFlyModeOfStabilize();
                    break;
                case althold:
                    setFlyModeOfAlthold();
                    break;
                case poshold:
                    setFlyModeOfPoshold();
                    break;
                case land:
                    setFlyModeOfLand();
                    break;
                case auto:
                    setFlyModeOfAuto();
                    break;
                case circle:
                    setFlyModeOfCircle();
                    break;
                case flip:
                    // Restores flip through the no-argument overload, which sends direction 0
                    // whatever direction was used before.
                    setFlyModeOfFlip();
                    break;
                case RTL:
                    setFlyModeOfRTL();
                    break;
                case STOP:
                    setFlyModeOfStop();
                    break;
            }
            lastFlyMode = null;
        }
    }

    public void setFlyModeOfAuto() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.auto.ordinal(),0,0));
    }

    public void setFlyModeOfCircle() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.circle.ordinal(),0,0));
    }

    public void setFlyModeOfFlip() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.flip.ordinal(),0,0));
    }
    /**
     * Same flip command with the caller's direction as the second argument instead of 0.
     */
    public void setFlyModeOfFlip(int flipDirection) {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.flip.ordinal(),flipDirection,0));
    }

    public void setFlyModeOfRTL() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.RTL.ordinal(),0,0));
    }

    public void setFlyModeOfStop() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.STOP.ordinal(),0,0));
    }

    public void setHandFly() {
        sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.HANDFLY.ordinal(),0,0));
    }

    /**
     * 设置模式为360度模式
     */
    public void setFlyModeOfLocal360(boolean isOpen) {
        // Uses the same lastFlyMode as the follow-me toggle, so entering 360 mode while follow-me
        // is on overwrites the mode that follow-me had saved.
        if (currentFlyMode != AwlinkFlyMode.LOCAL360 && isOpen) {
            sendData(AwlinkEncoder.getSetFlyModeCmdData(AwlinkFlyMode.LOCAL360.ordinal(),0,0));
            lastFlyMode = currentFlyMode;
        } else if (lastFlyMode != null) {
            switch (lastFlyMode) {
                case Stabilize:
                    setFlyModeOfStabilize();
                    break;
                case althold:
                    setFlyModeOfAlthold();
                    break;
                case poshold:
                    setFlyModeOfPoshold();
                    break;
                case land:
                    setFlyModeOfLand();
                    break;
                case auto:
                    setFlyModeOfAuto();
                    break;
                case circle:
                    setFlyModeOfCircle();
                    break;
                case flip:
                    setFlyModeOfFlip();
                    break;
                case RTL:
                    setFlyModeOfRTL();
                    break;
                case STOP:
                    setFlyModeOfStop();
                    break;
            }
            lastFlyMode = null;
        }
    }

    /**
     * Static, so it works without the instance; sends the check-mode ordinal and the open value
     * through sendData.
     */
    public static void sendCheck(AwlinkCheckMode awlinkCheckMode,int open) {
        sendData(AwlinkEncoder.getSetCheckCmdData(awlinkCheckMode.ordinal(),open));
    }

    public static byte[] getSendedGPSInfoBytes(double latitude, double longitude, short yawRad, float altitude, float horizontalEPH, float verticalEPV, byte isValid) {
        byte[] isValidArr = new byte[1];
        // 31-byte payload: latitude at 0-7, longitude 8-15, yaw 16-17, altitude 18-21, horizontal
        // accuracy 22-25, vertical accuracy 26-29 and the valid flag at 30.
        byte[] sendedBytes = new byte[31];
        byte[] latitudeArr = ByteArrayConveterLitterEndien.getByteArray(latitude);
        byte[] longitudeArr = ByteArrayConveterLitterEndien.getByteArray(longitude);
        byte[] heightArr = ByteArrayConveterLitterEndien.getByteArray(altitude);
        byte[] yawAngleArr = ByteArrayConveterLitterEndien.getByteArray(yawRad);
        byte[] horizontalArr = ByteArrayConveterLitterEndien.getByteArray(horizontalEPH);
        byte[] verticalArr = ByteArrayConveterLitterEndien.getByteArray(verticalEPV);
        isValidArr[0] = isValid;

        System.arraycopy(latitudeArr, 0, sendedBytes, 0, 8);
        System.arraycopy(longitudeArr, 0, sendedBytes, 8, 8);
        System.arraycopy(yawAngleArr, 0, sendedBytes, 16, 2);
        System.arraycopy(heightArr, 0, sendedBytes, 18, 4);
        System.arraycopy(horizontalArr, 0, sendedBytes, 22, 4);
        System.arraycopy(verticalArr, 0, sendedBytes, 26, 4);
        System.arraycopy(isValidArr, 0, sendedBytes, 30, 1);
        byte[] sendedGPSInfoBytes = AwlinkEncoder.getSendData(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_FOLLOW_ME, sendedBytes);
        // generalControl builds the same packet again from the same arguments and sends it, so
        // calling this method both returns the packet and transmits the GPS data.
        generalControl(AwlinkConstants.ITEM_CONTROL,AwlinkConstants.SUBITEM_CONTROL_FOLLOW_ME,sendedBytes);
        return sendedGPSInfoBytes;
    }

    /**
     * 发送微调数值
     * @param flapsInching    副翼
     * @param elevatorInching 升降舵
     * @param rudderInching   方向舵
     */
    public static void sendInchingParams( float flapsInching,  float elevatorInching,  float rudderInching) {
        // Only the first 12 bytes are filled, three floats at 0, 4 and 8; the remaining 19 of the
        // 31 bytes stay zero.
        byte[] sendParams = new byte[31];
        byte[] flapsInchingBytes = ByteArrayConveterLitterEndien.getByteArray(flapsInching);
        byte[] elevatorInchingBytes = ByteArrayConveterLitterEndien.getByteArray(elevatorInching);
        byte[] rudderInchingBytes = ByteArrayConveterLitterEndien.getByteArray(rudderInching);

        System.arraycopy(flapsInchingBytes, 0, sendParams, 0, 4);
        System.arraycopy(elevatorInchingBytes, 0, sendParams, 4, 4);
        System.arraycopy(rudderInchingBytes, 0, sendParams, 8, 4);

        generalControl(2, 6, sendParams);
    }

    /**
     * Wraps the payload with the given class and subclass ids, logs it as hex and sends it over
     * UDP; unlike sendData, an interrupt here is printed without setting the interrupt flag again.
     */
    private   static void  generalControl(int classID, int subclassID,byte[] data){
        try {
            android.util.Log.d("UdpControlClient", "generalControl:  ");
            byte[] sendedByte = AwlinkEncoder.getSendData(classID, subclassID, data);
            android.util.Log.i(TAG,"sendFlyCommand: "+ ConverterUtil.bytes2Hex(sendedByte));
            SocketChannelHelper.sendUdp(sendedByte);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void sendDirection(short direction){
        // Converted with the same little-endian helper as the GPS yaw, then sent as class 2,
        // subclass 5.
        byte[] bytes = ByteArrayConveterLitterEndien.getByteArray(direction);
        generalControl(2,5,bytes);

    }
    /**
     * Every instance command and sendCheck end here with an already encoded packet, which is
     * logged as hex and sent unchanged.
     */
    private static void sendData(byte[] data){
        try {
            android.util.Log.i(TAG, "sendFlyCommand: " + ConverterUtil.bytes2Hex(data));
            SocketChannelHelper.sendUdp(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Kept set, so a sender loop that the pool's shutdownNow interrupted here still ends.
            Thread.currentThread().interrupt();
        }
    }
}
