/*
 * Runs a loop that resends the current control packet over UDP about every 200 ms until
 * setTag(true) is called. The packet is static, shared by every instance and replaced with
 * setControlMsg. While it is null or H264Activity.isLockControl is set, the loop idles in 100 ms
 * sleeps. client sends one packet at once through the calibration UDP path, apart from the loop.
 */
package com.tortador.mr101.control;

import com.tortador.common.utils.SocketChannelHelper;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.util.Log;

/**
 *
 * 发送udp控制指令线程
 */
public class FlyControlThread extends Thread {
    // 要发送的指令
    private static byte[] ControlMsg = null;
    /**
     * Per-instance stop flag, volatile so a setTag call from another thread ends the loop on its
     * next check.
     */
    private volatile boolean isTag = false;

    public static void setControlMsg(byte[] controlMsg) {
        ControlMsg = controlMsg;
    }

    public void setTag(boolean tag) {
        isTag = tag;
    }
    public static void client(byte[] data) {
        try {
            SocketChannelHelper.sendUdpCalibration(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行发送udp指令循环
     */
    @Override
    public void run() {
        while (!isTag){
            // 如果发送 消息为空，睡眠
            if (ControlMsg==null || ControlMsg.equals("") || H264Activity.isLockControl){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;

            }
            synchronized (FlyControlThread.class) {
                try {
                    Log.d("UdpControlClient", "setControlMsg:  ");
                    SocketChannelHelper.sendUdp(ControlMsg);
                    // wait releases the class lock, so code that synchronizes on
                    // FlyControlThread.class and calls notify can wake the loop early; otherwise
                    // the wait ends after 200 ms and the same packet is sent again.
                    FlyControlThread.class.wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
