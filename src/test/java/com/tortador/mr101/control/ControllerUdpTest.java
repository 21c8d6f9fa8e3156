package com.tortador.mr101.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tortador.awlink.AwlinkEncoder;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.app.H264Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ControllerUdpTest {

    @Test
    public void aStickCommandLeavesAsOneAwlinkDatagramToTheDevicePort() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppStart.gatewayAtDevice();

        // try-with-resources closes the socket on every exit, which frees port 9696 for the next
        // test.
        try (DatagramSocket device = new DatagramSocket(9696, InetAddress.getByName("127.0.0.1"))) {
            // With a timeout set, receive throws SocketTimeoutException instead of blocking for
            // ever.
            device.setSoTimeout(5000);
            UdpControlClient.startClient(app, null);
            Controller.getInstance().setRemoteSense(-1000, 250, 0, 1000);

            byte[] expected = AwlinkEncoder.getSetRemoteSenseCmdData(-1000, 250, 0, 1000);
            byte[] buffer = new byte[1024];
            String seen = "";
            // Skip other frames the client's threads may send (e.g. left over from another test).
            for (int i = 0; i < 50; i++) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    device.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Copies only getLength() bytes, because the 1024-byte buffer is reused and holds
                // leftovers from earlier packets.
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (Arrays.equals(expected, data)) {
                    return;
                }
                seen += Arrays.toString(data) + " ";
            }
            // seen lists every frame that did arrive.
            fail("the stick frame never reached 127.0.0.1:9696; got " + seen);
        }
    }

    @Test
    public void controlAndGpsPacketsQueuedTogetherEachLeaveOnce() throws Exception {
        AppStart.gatewayAtDevice();
        H264Activity.isLockControl = false; // GPS packets are queued only while control is unlocked
        try (DatagramSocket device = new DatagramSocket(9696, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(2000);
            UdpControlClient.startClient(RuntimeEnvironment.getApplication(), null);
            Field shared = UdpControlClient.class.getDeclaredField("sendDatagramPacket");
            shared.setAccessible(true);
            // The field is static, so get takes null. Its object is the lock the sender threads
            // share.
            Object packetLock = shared.get(null);
            for (int i = 0; i < 40; i++) {
                // Both packets are queued while the shared packet is busy, so both senders take theirs together.
                synchronized (packetLock) {
                    // Each round queues ['C', i] and ['G', i], so 40 rounds give 80 distinct
                    // two-byte packets.
                    UdpControlClient.putControlQueue(new byte[]{'C', (byte) i});
                    UdpControlClient.putGgpsQueue(new byte[]{'G', (byte) i});
                    // Holding the lock for 20 ms keeps both senders waiting on it with their
                    // packets. The sleep after release gives them time to send before the next
                    // round.
                    Thread.sleep(20);
                }
                Thread.sleep(20);
            }
            Set<String> seen = new HashSet<>();
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    device.receive(packet);
                    String data = Arrays.toString(Arrays.copyOf(buffer, packet.getLength()));
                    // Only two-byte frames are checked. Set.add returns false on a repeat, which
                    // fails the assertion.
                    assertTrue("sent twice: " + data, packet.getLength() != 2 || seen.add(data));
                }
            } catch (SocketTimeoutException end) {
                // The loop ends only after 2 s without a packet. All 80 packets must have arrived
                // by then.
                assertEquals(80, seen.size());
            }
        } finally {
            // Puts the lock flag back so later tests start with control locked.
            H264Activity.isLockControl = true;
        }
    }

    @Test
    public void aClosedSocketEndsTheReceiveLoopWithoutDispatching() throws Exception {
        AppStart.gatewayAtDevice();
        AtomicInteger dispatched = new AtomicInteger();
        UdpControlClient.startClient(RuntimeEnvironment.getApplication(), info -> dispatched.incrementAndGet());
        // Closing the static socket makes the client's blocked receive fail.
        UdpControlClient.datagramSocket.close();
        // Gives the receive loop 500 ms to end.
        Thread.sleep(500);
        // Clears the handler so traffic in later tests cannot reach this counter.
        UdpControlClient.setReceviceHandle(null);
        assertEquals(0, dispatched.get());
    }
}
