package com.tortador.common.utils;

import com.tortador.mr101.control.UdpControlClient;

/**
 * Hands packets to UdpControlClient's send queues; opens no socket of its own. Packets queued
 * before UdpControlClient.startClient go out once its sender threads start.
 */
public class SocketChannelHelper {

	private SocketChannelHelper() {
	}

	/** Control packets, sent in FIFO order together with calibration packets. */
	public static void sendUdp(byte[] data) throws InterruptedException {
		UdpControlClient.putControlQueue(data);
	}

	public static void sendUdpCalibration(byte[] data) throws InterruptedException {
		UdpControlClient.putCalibrationQueue(data);
	}

	/** GPS packets; UdpControlClient drops them while control is locked. */
	public static void sendGps(byte[] data) throws InterruptedException {
		UdpControlClient.putGgpsQueue(data);
	}
}
