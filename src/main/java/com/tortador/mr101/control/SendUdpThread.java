/*
 * Sends each byte array taken from its own static outBytesQueue as one UDP datagram, through
 * UdpControlClient's socket to UdpControlClient.serverUdpAddress, forever.
 */
package com.tortador.mr101.control;

import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.LogUtil;

import java.net.DatagramPacket;
import java.util.concurrent.LinkedBlockingQueue;

public class SendUdpThread extends Thread {
    private static final int PORT = 9696;
    /**
     * Separate from UdpControlClient.outBytesQueue; only arrays put here are sent by this thread.
     */
    public static LinkedBlockingQueue<byte[]> outBytesQueue = new LinkedBlockingQueue<byte[]>();

    @Override
    public void run(){
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data,0,data.length);

        while (true) {
            try {
                byte[] dataByte = outBytesQueue.take();
                //封装DatagramPacket
                packet.setData(dataByte);
                packet.setSocketAddress(UdpControlClient.serverUdpAddress);
                //发送
                UdpControlClient.datagramSocket.send(packet);
                LogUtil.LogI("Udp 发送数据："+new String(dataByte)+"  16进制:"+ ConverterUtil.bytes2Hex(dataByte));
            } catch (Exception e) {
                // A failed send is only printed, and the loop goes on with the next item.
                e.printStackTrace();
            }
        }

    }
}
