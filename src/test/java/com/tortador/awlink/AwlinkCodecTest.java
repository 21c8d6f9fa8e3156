/*
 * Builds reference AWLink frames by hand, with their own CRC, and checks the codec against them
 * byte for byte. AwlinkDecoder must turn device frames into the matching beans. AwlinkEncoder must
 * produce exactly the frames built here for app commands. Frames with a bad start byte, the wrong
 * sender or a bad CRC must come back as a bare Object. frame() and crc() are the one reference
 * that all four tests share.
 */
package com.tortador.awlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortador.awlink.bean.AwlinkBasicInfo;
import com.tortador.awlink.bean.AwlinkHeartInfo;
import com.tortador.awlink.bean.AwlinkResponseInfo;
import com.tortador.awlink.bean.AwlinkSensorCheckInfo;
import com.tortador.awlink.bean.AwlinkSensorStatus;
import com.tortador.awlink.bean.AwlinkSensorStatusInfo;
import com.tortador.awlink.bean.AwlinkVersionInfo;
import com.tortador.mr101.jni.CRC16;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** AWLink frames: FA, length, sender (0 app, 1 device), item, subitem, payload, CRC-16/MCRF4XX LE. */
public class AwlinkCodecTest {

    /** Bitwise CRC-16/MCRF4XX over the length byte to the end of the payload. */
    private static int crc(byte[] f, int from, int to) {
        // Starts at 0xFFFF, uses the reflected polynomial 0x8408 and applies no final XOR, which
        // together make the MCRF4XX variant.
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            // The mask stops sign extension, so a byte such as 0x80 is XORed in as 128, not as
            // -128.
            crc ^= f[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                // The CRC is reflected, so it shifts right; >>> fills in zeros from the top.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc;
    }

    private static byte[] frame(int sender, int item, int sub, byte... payload) {
        // Five header bytes (start, length, sender, item, subitem) plus two CRC bytes: an empty
        // payload gives a 7-byte frame.
        byte[] f = new byte[payload.length + 7];
        f[0] = (byte) 0xFA;
        // Counts only the payload, so the header and CRC are not included; the cast keeps only the
        // low 8 bits of the length.
        f[1] = (byte) payload.length;
        f[2] = (byte) sender;
        f[3] = (byte) item;
        f[4] = (byte) sub;
        System.arraycopy(payload, 0, f, 5, payload.length);
        // Covers index 1 up to the end of the payload, so the 0xFA start byte is left out. With an
        // empty payload, only f[1] through f[4] are summed.
        int c = crc(f, 1, payload.length + 5);
        // Little-endian: the low byte comes first, then the high byte.
        f[payload.length + 5] = (byte) c;
        f[payload.length + 6] = (byte) (c >> 8);
        return f;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void crc16IsMcrf4xx() {
        // 0x6F91 is the MCRF4XX check value for "123456789", so CRC16 agrees with the local crc().
        assertEquals(0x6F91, CRC16.getChecksum("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void deviceFramesDecodeIntoTheirBeans() {
        // The payload holds two little-endian shorts; the assertions show 530 read as "5.3.0" and
        // 120 as "1.2.0".
        AwlinkVersionInfo version = (AwlinkVersionInfo) AwlinkDecoder.getResponse(
                frame(1, 0, 1, le(4).putShort((short) 530).putShort((short) 120).array()));
        assertEquals("5.3.0", version.getFlyControlVersion());
        assertEquals("1.2.0", version.getOpticalFlowVersion());

        // 43 bytes: nine floats (36 bytes) for attitude, velocity and position, then seven single
        // bytes.
        ByteBuffer b = le(43);
        for (int i = 0; i < 9; i++) {
            b.putFloat(i + 0.5f);
        }
        // Status 1, mode 2, capacity 80 and voltage 40, then the flags 1, 0, 1, read as
        // temperature true, charge false and armed true.
        b.put(new byte[]{1, 2, 80, 40, 1, 0, 1});
        AwlinkBasicInfo basic = (AwlinkBasicInfo) AwlinkDecoder.getResponse(frame(1, 1, 0, b.array()));
        assertArrayEquals(new float[]{0.5f, 1.5f, 2.5f}, basic.getAttitude(), 0);
        assertArrayEquals(new float[]{3.5f, 4.5f, 5.5f}, basic.getVelocity(), 0);
        assertArrayEquals(new float[]{6.5f, 7.5f, 8.5f}, basic.getPosition(), 0);
        assertEquals(1, basic.getStatus());
        assertEquals(2, basic.getMode());
        assertEquals(80, basic.getCapacity());
        assertEquals(40, basic.getVoltage());
        assertTrue(basic.isTemperature());
        assertFalse(basic.isCharge());
        assertTrue(basic.isArmed());

        AwlinkSensorStatusInfo sensors = (AwlinkSensorStatusInfo) AwlinkDecoder.getResponse(
                frame(1, 1, 3, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 9));
        assertEquals(AwlinkSensorStatus.Exception, sensors.getAcc());
        assertEquals(AwlinkSensorStatus.SelfChecking, sensors.getGyro());
        assertEquals(AwlinkSensorStatus.BeCalibrated, sensors.getMag());
        assertEquals(AwlinkSensorStatus.Calibrating, sensors.getBaro());
        assertEquals(AwlinkSensorStatus.NotExist, sensors.getGps());
        assertEquals(AwlinkSensorStatus.Normal, sensors.getFlow());

        AwlinkSensorCheckInfo check = (AwlinkSensorCheckInfo) AwlinkDecoder.getResponse(frame(1, 1, 4, (byte) 40, (byte) 100));
        assertEquals(40, check.getAcc());
        assertEquals(100, check.getMag());

        // 200 does not fit in a signed byte (it is stored as -56), so getting 200 back shows the
        // decoder reads this byte as unsigned.
        assertEquals(200, ((AwlinkHeartInfo) AwlinkDecoder.getResponse(frame(1, 0, 3, (byte) 200))).getHeart());

        // The first payload byte is the result (0 is success, 1 is failure), followed by the item
        // and subitem being answered.
        AwlinkResponseInfo response = (AwlinkResponseInfo) AwlinkDecoder.getResponse(frame(1, 0, 0, (byte) 0, (byte) 2, (byte) 3));
        assertTrue(response.isSuccess());
        assertEquals(2, response.getItemId());
        assertEquals(3, response.getSubItemId());
        assertFalse(((AwlinkResponseInfo) AwlinkDecoder.getResponse(frame(1, 0, 0, (byte) 1, (byte) 2, (byte) 3))).isSuccess());
    }

    @Test
    public void commandFramesCarryItemSubitemPayloadAndCrc() {
        // The version request has no payload, so the frame is 7 bytes long.
        assertArrayEquals(frame(0, 0, 1), AwlinkEncoder.getAWLinkVersionCmdData());
        // Only the low byte of 300 (0x12C) is sent, which is 0x2C, or 44.
        assertArrayEquals(frame(0, 0, 3, (byte) 44), AwlinkEncoder.getHeartPacketCmdData(300));
        // The basic-info and sensor-check requests share item 2, subitem 1; the first payload byte
        // (0 or 4) tells them apart, and the second carries the argument.
        assertArrayEquals(frame(0, 2, 1, (byte) 0, (byte) 10), AwlinkEncoder.getBasicInfoCmdData(10));
        assertArrayEquals(frame(0, 2, 1, (byte) 4, (byte) 5), AwlinkEncoder.getSensorCheckInfoCmdData(5));
        assertArrayEquals(frame(0, 2, 2, (byte) 1, (byte) 1), AwlinkEncoder.getSetCheckCmdData(1, 1));
        // Four signed little-endian shorts; -1000 is sent in two's complement.
        assertArrayEquals(frame(0, 2, 0, le(8).putShort((short) -1000).putShort((short) 250).putShort((short) 0)
                .putShort((short) 1000).array()), AwlinkEncoder.getSetRemoteSenseCmdData(-1000, 250, 0, 1000));
        // One mode byte, then two little-endian floats: 9 bytes.
        assertArrayEquals(frame(0, 2, 3, le(9).put((byte) 2).putFloat(1.5f).putFloat(-2f).array()),
                AwlinkEncoder.getSetFlyModeCmdData(2, 1.5f, -2f));
        assertArrayEquals(frame(0, 2, 5, le(12).putFloat(0.25f).putFloat(-0.5f).putFloat(3f).array()),
                AwlinkEncoder.getSetZeroOffsetCmdData(0.25f, -0.5f, 3f));
    }

    @Test
    public void framesWithWrongStartSenderOrCrcAreRejected() {
        // An 8-byte frame: its one payload byte sits at index 5 and the CRC at indices 6 and 7, so
        // flipping bit 0 of index 7 spoils the CRC's high byte.
        byte[] good = frame(1, 0, 3, (byte) 7);
        assertTrue(AwlinkDecoder.getResponse(good) instanceof AwlinkHeartInfo);
        byte[] start = good.clone();
        start[0] = (byte) 0xFB;
        byte[] crc = good.clone();
        crc[7] ^= 1;
        // frame(0, ...) has a valid CRC and differs from good only in its sender byte, which is
        // the app's and not the device's.
        for (byte[] bad : new byte[][]{start, frame(0, 0, 3, (byte) 7), crc}) {
            // A rejected frame comes back as a plain Object and not as null, so the test compares
            // the exact class.
            assertSame(Object.class, AwlinkDecoder.getResponse(bad).getClass());
        }
    }
}
