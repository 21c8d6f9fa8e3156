package com.tortador.mr101.control;

import static org.junit.Assert.fail;

import android.content.Context;

import com.tortador.awlink.AwlinkEncoder;
import com.tortador.mr101.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControllerUdpTest {

    @Test
    public void aStickCommandLeavesAsOneAwlinkDatagramToTheDevicePort() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppStart.gatewayAtDevice();

        try (DatagramSocket device = new DatagramSocket(9696, InetAddress.getByName("127.0.0.1"))) {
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
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (Arrays.equals(expected, data)) {
                    return;
                }
                seen += Arrays.toString(data) + " ";
            }
            fail("the stick frame never reached 127.0.0.1:9696; got " + seen);
        }
    }
}
