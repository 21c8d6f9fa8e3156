/*
 * Runs a polling loop that sends one calibration command over UDP a set number of times. Callers
 * set the message and the count, both static and shared by every instance, through setControlMsg
 * and setTime. Each pass sends, sleeps 20 ms and decrements the count. While there is no message
 * or the count is zero or below, the loop idles in 100 ms sleeps, and setTag(true) ends it.
 */
package com.tortador.mr101.control;

import com.tortador.common.utils.SocketChannelHelper;
import com.tortador.mr101.util.Log;

public class CalibrationThread extends Thread {

    // 剩余发送次数
    private static volatile int time = 0;
    // 要发送的指令
    private static byte[] ControlMsg = null;
    /**
     * Per-instance stop flag; volatile so the running loop sees a setTag call made from another
     * thread.
     */
    private volatile boolean isTag = false;

    public static void setControlMsg(byte[] msg) {
        ControlMsg = msg;
    }

    public void setTag(boolean isTag) {
        this.isTag = isTag;
    }

    public static void setTime(int time) {
        CalibrationThread.time = time;
    }



    @Override
    public void run() {
        while (!isTag) {
            // 如果发送 消息为空，睡眠
            if (ControlMsg == null || ControlMsg.equals("") || time <=0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;

            }
            try {
                    Log.d("CalibrationThread", "setControlMsg:  ");
                SocketChannelHelper.sendUdpCalibration(ControlMsg);
                sleep(20);
                // Example: setTime(5) yields five sends about 20 ms apart, after which the count
                // is 0 and the loop idles until setTime is called again.
                time--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }

    }
}
