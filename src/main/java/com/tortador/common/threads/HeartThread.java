package com.tortador.common.threads;

/**
 * Only the type of UdpControlClient's unused heartThread field. The heartbeat itself is sent by
 * H264Activity's HeartTask.
 */
public class HeartThread extends Thread {
}
