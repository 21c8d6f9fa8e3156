/*
 * Runs the UDP link to the router. startClient opens a socket aimed at the router's IP on port
 * 9696 and runs the worker threads on a cached pool. Control and calibration bytes go through
 * outBytesQueue to UdpControlThread, and GPS bytes go through gpsBytesQueue to
 * UdpControlGPSThread; both senders share one packet under its lock. UdpReceiveThread decodes each
 * incoming datagram with AwlinkDecoder and hands non-null results to the ReceiveHandle. Bytes put
 * before startClient wait in the queues until the senders run.
 */
package com.tortador.mr101.control;

import android.content.Context;

import com.tortador.awlink.AwlinkDecoder;
import com.tortador.common.threads.HeartThread;
import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.util.Log;
import com.tortador.util.WiFiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UdpControlClient {

    /**
     * Created by startClient and used by the senders here and by SendUdpThread.
     */
    public static DatagramSocket datagramSocket;
    public static InetSocketAddress serverUdpAddress;
    private static final String TAG = "TcpControlClient";

    private static DatagramPacket sendDatagramPacket;
    private static DatagramPacket receiveDatagramPacket;
    private static byte[] data1024 = new byte[1024];
    private static byte[] receiveData = new byte[1024];

    private static UdpControlThread udpControlThread;
    private static UdpReceiveThread udpReceiveThread;
    private static UdpControlGPSThread udpControlGPSThread;
    private static HeartThread heartThread;
    private static CalibrationThread calibrationThread;
    private static FlyControlThread flyControlThread;
    private static SendGpsInfoThread sendGpsInfoThread;
    public static ExecutorService threadPool;
    private static InetAddress addr;
    /**
     * Unbounded, so put never waits on capacity; bytes queued before startClient are sent once
     * UdpControlThread runs.
     */
    public static LinkedBlockingQueue<byte[]> outBytesQueue = new LinkedBlockingQueue<byte[]>();
    public static LinkedBlockingQueue<byte[]> gpsBytesQueue = new LinkedBlockingQueue<byte[]>();
    private static final int PORT = 9696;



    public static void startClient(Context context, ReceiveHandle receviceHandle) {
        // The handler is stored before the threads start, so the receive thread can use it from
        // the first datagram.
        UdpControlClient.receviceHandle = receviceHandle;
        try {
            // Resolves the router IP through WiFiUtil. On failure the exception is only logged,
            // and addr keeps its previous value.
            addr = InetAddress.getByName(WiFiUtil.getRouterIP(context));
        } catch (Exception e) {
            Log.i(TAG, "###Exception");
        }

        try {
            // An unbound DatagramSocket gets a free local port, and replies from the router arrive
            // on it for UdpReceiveThread.
            datagramSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // This packet first wraps data1024, but each sender replaces the data with setData before
        // sending, so only the address and port 9696 carry over.
        sendDatagramPacket = new DatagramPacket(data1024,data1024.length,addr, PORT);

        // receive overwrites this packet's address and port with the sender's, so the ones set
        // here play no part in receiving.
        receiveDatagramPacket = new DatagramPacket(receiveData,receiveData.length,addr,PORT);
        // Each submitted task runs an endless loop, so the cached pool keeps one pool thread per
        // task. The Thread objects run as plain Runnables, not through their own start.
        threadPool = Executors.newCachedThreadPool();
        calibrationThread = new CalibrationThread();
        flyControlThread = new FlyControlThread();
        sendGpsInfoThread = new SendGpsInfoThread();
        udpControlThread = new UdpControlThread();
        udpReceiveThread = new UdpReceiveThread();
        udpControlGPSThread = new UdpControlGPSThread();

        threadPool.submit(calibrationThread);
        threadPool.submit(flyControlThread);
        threadPool.submit(sendGpsInfoThread);
        threadPool.submit(udpControlThread);
        threadPool.submit(udpReceiveThread);
        threadPool.submit(udpControlGPSThread);

    }

    public static void setReceviceHandle(ReceiveHandle receviceHandle) {
        UdpControlClient.receviceHandle = receviceHandle;
    }

    public interface ReceiveHandle {
        void process(Object info);
    }
    private static ReceiveHandle receviceHandle;

    /**
     * Control and calibration packets share outBytesQueue, so they are sent in the order they were
     * put.
     */
    public static void putControlQueue(byte[] objectPack) throws InterruptedException {
        Log.d(TAG, "setControlMsg:  " + ConverterUtil.bytes2Hex(objectPack));
        outBytesQueue.put(objectPack);
    }

    public static void putCalibrationQueue(byte[] calibration) throws InterruptedException {
        Log.d(TAG, "setControlMsg:  " + ConverterUtil.bytes2Hex(calibration));
        outBytesQueue.put(calibration);
    }

    /**
     * While H264Activity.isLockControl is set, GPS bytes are dropped instead of queued.
     */
    public static void putGgpsQueue(byte[] gpsBytes) throws InterruptedException {
        if(!H264Activity.isLockControl){
            gpsBytesQueue.put(gpsBytes);
        }
    }

    public static class UdpReceiveThread extends Thread{
        private static final String TAG = "UdpReceiveThread";
        private boolean isTag = false;

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean isTag) {
            this.isTag = isTag;
        }

        @Override
        public void run() {
            // setTag(true) ends the loop only after the current blocking receive returns.
            while (!isTag) {
                Log.d(TAG, "UdpReceiveThread");
                try {
                    datagramSocket.receive(receiveDatagramPacket);
                } catch (IOException e) {
                    // The socket is closed; the buffer holds no new datagram.
                    e.printStackTrace();
                    break;
                }
                // getData returns the whole 1024-byte buffer. Only the first getLength bytes
                // belong to this datagram, which is why the hex log passes the length.
                byte[] received = receiveDatagramPacket.getData();
                Log.i(TAG, " udp 接收到："+receiveDatagramPacket.getLength()+"  16进制:"+ ConverterUtil.bytes2Hex(received,receiveDatagramPacket.getLength()));
                // A null result is not passed on, and results are also dropped while no
                // ReceiveHandle is set.
                Object result = AwlinkDecoder.getResponse(received);
                if(null != result){
                    if (null != receviceHandle) {
                        Log.i(TAG, " udp 接收到："+result.toString());
                        receviceHandle.process(result);
                    }
                }
            }
        }
    }

    public static class UdpControlGPSThread extends Thread {
        private static final String TAG = "UdpControlGPSThread";
        private boolean isTag = false;

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean isTag) {
            this.isTag = isTag;
        }

        @Override
        public void run() {

            while (!isTag) {
                try {
                    // Blocks until putGgpsQueue supplies bytes, so setTag(true) takes effect only
                    // after the next item.
                    byte b[] = gpsBytesQueue.take();
                    // setData resizes the packet to b, so each datagram carries exactly the queued
                    // bytes.
                    // The packet is shared with UdpControlThread, so setData and send go together.
                    synchronized (sendDatagramPacket) {
                        sendDatagramPacket.setData(b);
                        datagramSocket.send(sendDatagramPacket);
                    }
                    LogUtil.LogI("UdpControlGPSThread udp 发送数据："+ "  16进制:"+ ConverterUtil.bytes2Hex(b));
                } catch (Exception e) {
                    // A failed send is only printed and its bytes are lost; the loop goes on.
                    e.printStackTrace();
                }
            }

        }
    }

    public static class UdpControlThread extends Thread {

        private static final int PORT = 9696;
        private boolean isTag = false;

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean isTag) {
            this.isTag = isTag;
        }

        @Override
        public void run() {

            while (!isTag) {
                try {
                    // Blocks until putControlQueue or putCalibrationQueue supplies bytes, and
                    // sends items in queue order. setTag(true) is seen only after the next item.
                    byte b[] = outBytesQueue.take();
                    synchronized (sendDatagramPacket) {
                        sendDatagramPacket.setData(b);
                        datagramSocket.send(sendDatagramPacket);
                    }
                    LogUtil.LogI("TcpControlClient udp 发送数据："+ "  16进制:"+ ConverterUtil.bytes2Hex(b));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
