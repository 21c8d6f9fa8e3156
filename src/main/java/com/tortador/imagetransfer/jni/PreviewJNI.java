/*
 * Connects to the camera, reads its H.264 byte stream and turns it into listener callbacks, one
 * per NAL unit. init swaps a fresh Receiver thread into the shared field under lock and stops the
 * previous one. That thread connects with retries, reports 0 through playResult, splits the stream
 * at start codes and routes each unit through onNal. For SPS units, parseSpsSize unescapes the
 * bytes and walks them with BitReader to compute the cropped picture size. In decode mode a
 * NativeDecoder is created once both parameter sets are known, and its output replaces the raw
 * units passed to onFrame.
 */
package com.tortador.imagetransfer.jni;

import android.util.Log;

import com.tortador.imagetransfer.business.NativeDecoder;
import com.tortador.imagetransfer.listener.PreviewListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Receives the camera's preview: a raw Annex-B H.264 byte stream on TCP port 9698. It splits the
 * stream into NAL units, reads the picture size from each SPS and hands everything to the one
 * PreviewListener, on its receiver thread. Plain Java, despite the name: there is no native side.
 */
public class PreviewJNI {

    private static final String TAG = "PreviewJNI";

    public static final int PORT = 9698;
    /**
     * How long init keeps trying to connect before reporting failure.
     */
    private static final int CONNECT_TRY_TIME = 5000;
    /**
     * connect divides CONNECT_TRY_TIME by this to get its attempt count: 5000 / 500 = 10 attempts,
     * with this pause after each failure.
     */
    private static final int CONNECT_RETRY_INTERVAL = 500;

    /**
     * These are nal_unit_type values from the low 5 bits of the H.264 NAL header byte.
     */
    private static final int NAL_SPS = 7;
    private static final int NAL_PPS = 8;

    /**
     * Every callback site copies this into a local once, so a concurrent setPreviewListener(null)
     * cannot null it out between the check and the call.
     */
    private static volatile PreviewListener previewListener;
    /**
     * When true, frames are decoded here and onFrame gets packed I420 pictures.
     */
    private static volatile boolean decodeFrame = false;

    /**
     * This guards only the receiver field; stopping a receiver happens outside it because that
     * closes a socket.
     */
    private static final Object lock = new Object();
    private static Receiver receiver;

    public static void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Starts receiving from ip:9698 on a new thread and returns at once. A running receiver is
     * shut down first.
     */
    public static void init(String ip) {
        Receiver r = new Receiver(ip);
        Receiver old;
        // The swap happens under the lock, so concurrent init and shutDown calls each take a
        // different receiver, and each receiver is stopped exactly once.
        synchronized (lock) {
            old = receiver;
            receiver = r;
        }
        if (old != null) {
            old.shutDown();
        }
        // The old thread may still be finishing, but its stopped flag already silences its
        // callbacks.
        r.start();
    }

    /**
     * Stops the receiver; no callback follows once this returns. Never waits for the receiver
     * thread, so it may be called from inside a callback.
     */
    public static void shutDown() {
        Receiver r;
        synchronized (lock) {
            r = receiver;
            receiver = null;
        }
        // This is null when init was never called or a previous shutDown already took the
        // receiver.
        if (r != null) {
            r.shutDown();
        }
    }

    /**
     * Applies from the next NAL unit.
     */
    public static void setDecodeFrame(boolean decode) {
        decodeFrame = decode;
    }

    /**
     * Each init runs one of these threads. Apart from stopped and socket, its fields are touched
     * only by this thread.
     */
    private static class Receiver extends Thread {
        private final String ip;
        /**
         * This is set from other threads and checked by the read loop and before every callback.
         */
        private volatile boolean stopped = false;
        /**
         * This is guarded by this object's monitor. connect publishes each attempt's socket here
         * so shutDown can close it and abort a blocking connect or read.
         */
        private Socket socket;
        /**
         * Used only in decode mode; owned by the receiver thread.
         */
        private NativeDecoder decoder;
        /**
         * The latest SPS and PPS are kept so the decoder can be built on the first frame unit
         * after both have arrived.
         */
        private byte[] sps;
        private byte[] pps;
        /**
         * This is the size from the latest readable SPS. A change tears down the decoder so it is
         * rebuilt for the new size.
         */
        private int width;
        private int height;

        Receiver(String ip) {
            super(TAG);
            this.ip = ip;
            // As a daemon, this thread does not keep the process alive.
            setDaemon(true);
        }

        void shutDown() {
            // The flag is set before closing, so the IOException the close causes in read or
            // connect is taken as a stop, not reported as a failure.
            stopped = true;
            Socket s;
            synchronized (this) {
                s = socket;
            }
            closeQuietly(s);
        }

        @Override
        public void run() {
            // connect returns null when the attempts run out, when it is interrupted, or when the
            // receiver is stopped.
            Socket s = connect();
            if (s == null) {
                if (!stopped) {
                    Log.e(TAG, "cannot connect to " + ip + ":" + PORT);
                    playResult(-1);
                }
                return;
            }
            Log.d(TAG, "connected to " + ip + ":" + PORT);
            playResult(0);
            try {
                readStream(s.getInputStream());
                Log.d(TAG, "stream ended");
            } catch (IOException e) {
                Log.d(TAG, "stream broken: " + e.getMessage());
            } finally {
                closeQuietly(s);
                // The decoder is destroyed here because only this thread uses it.
                if (decoder != null) {
                    decoder.destroyCodec();
                }
            }
            // This runs both on a normal end of stream and on a broken one. playResult suppresses
            // it after shutDown.
            playResult(-1);
        }

        private Socket connect() {
            long tries = CONNECT_TRY_TIME / CONNECT_RETRY_INTERVAL;
            for (int i = 0; i < tries && !stopped; i++) {
                Socket s = new Socket();
                // The socket is published before connecting, so shutDown can close it mid-connect.
                // The resulting IOException is caught below and the loop then exits on stopped.
                synchronized (this) {
                    socket = s;
                }
                try {
                    s.connect(new InetSocketAddress(ip, PORT), CONNECT_TRY_TIME);
                    // This covers a shutDown that lands just as the connection succeeds.
                    if (stopped) {
                        closeQuietly(s);
                        return null;
                    }
                    return s;
                } catch (IOException e) {
                    closeQuietly(s);
                }
                try {
                    Thread.sleep(CONNECT_RETRY_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt ends the attempts; run then treats the null as a failure.
                    return null;
                }
            }
            return null;
        }

        /**
         * Splits the byte stream at 00 00 01 start codes (a 4-byte start code's leading zero is
         * dropped with the trailing zeros). A NAL unit is complete when the next start code comes.
         */
        private void readStream(InputStream in) throws IOException {
            byte[] chunk = new byte[64 * 1024];
            ByteArrayOutputStream nal = new ByteArrayOutputStream(256 * 1024);
            boolean inNal = false;
            int zeros = 0;
            int n;
            // read returns -1 at the end of the stream, which ends the loop, and run then reports
            // -1.
            while (!stopped && (n = in.read(chunk)) > 0) {
                for (int i = 0; i < n; i++) {
                    byte b = chunk[i];
                    if (b == 0) {
                        // Zeros are only counted here, because they may turn out to be part of a
                        // start code.
                        zeros++;
                    } else if (b == 1 && zeros >= 2) {
                        // Bytes before the first start code are never delivered, and an empty unit
                        // between two start codes is skipped.
                        if (inNal && nal.size() > 0) {
                            onNal(nal.toByteArray());
                        }
                        nal.reset();
                        inNal = true;
                        zeros = 0;
                    } else {
                        if (inNal) {
                            // Zeros not followed by 01 belong to the payload and are written back.
                            // For example, 00 00 03 gives zeros = 2, then writes 00 00 03.
                            for (; zeros > 0; zeros--) {
                                nal.write(0);
                            }
                            nal.write(b);
                        }
                        zeros = 0;
                    }
                }
            }
        }

        private void onNal(byte[] nal) {
            // The type is the low 5 bits of the header byte. For example, 0x67 & 0x1F = 7 is an
            // SPS.
            int type = nal[0] & 0x1F;
            if (type == NAL_SPS) {
                int[] size = parseSpsSize(nal);
                // An unreadable SPS is dropped completely: the stored SPS, the size and the
                // listener are all left unchanged.
                if (size == null) {
                    Log.e(TAG, "unreadable SPS");
                    return;
                }
                if (decoder != null && (size[0] != width || size[1] != height)) {
                    decoder.destroyCodec();
                    decoder = null;
                }
                // The SPS is stored after any teardown, so the rebuilt decoder is created with the
                // new SPS and size.
                sps = nal;
                width = size[0];
                height = size[1];
                PreviewListener l = previewListener;
                if (l != null && !stopped) {
                    l.onSPSFrame(nal, width, height);
                }
                // An unchanged SPS is also passed to a decoder that is already running.
                feedDecoder(nal);
            } else if (type == NAL_PPS) {
                pps = nal;
                PreviewListener l = previewListener;
                if (l != null && !stopped) {
                    l.onPPSFrame(nal);
                }
                feedDecoder(nal);
            } else if (decodeFrame) {
                // The decoder is only built once both SPS and PPS have been seen. Until then
                // feedDecoder finds no decoder and the frame units are dropped.
                if (decoder == null && sps != null && pps != null) {
                    decoder = new NativeDecoder();
                    decoder.createCodec((data, colorFormat) -> {
                        // The whole output buffer is copied, from position 0 up to its limit, into
                        // a new array.
                        byte[] frame = new byte[data.limit()];
                        data.position(0);
                        data.get(frame);
                        PreviewListener l = previewListener;
                        if (l != null && !stopped) {
                            l.onFrame(frame);
                        }
                    }, withStartCode(sps), withStartCode(pps), width, height);
                }
                feedDecoder(nal);
            } else {
                PreviewListener l = previewListener;
                if (l != null && !stopped) {
                    l.onFrame(nal);
                }
            }
        }

        private void feedDecoder(byte[] nal) {
            // Because decodeFrame is checked again here, switching it off stops the feeding at
            // once, even though the decoder stays until a size change or the end of the stream.
            if (decoder != null && decodeFrame) {
                decoder.addData(withStartCode(nal));
            }
        }

        private void playResult(int result) {
            PreviewListener l = previewListener;
            if (l != null && !stopped) {
                l.playResult(result);
            }
        }
    }

    private static byte[] withStartCode(byte[] nal) {
        // The new array is zero-filled, so setting index 2 is enough to give 00 00 01. A 10-byte
        // unit becomes 13 bytes.
        byte[] data = new byte[nal.length + 3];
        data[2] = 1;
        System.arraycopy(nal, 0, data, 3, nal.length);
        return data;
    }

    /**
     * Reads the picture size from an SPS NAL unit (header byte included, no start code).
     *
     * @return {width, height} after cropping, or null when the SPS cannot be read
     */
    static int[] parseSpsSize(byte[] nal) {
        try {
            // The SPS fields are defined on the unescaped bytes, so the emulation prevention bytes
            // must go before any bit is read.
            BitReader r = new BitReader(unescape(nal));
            r.skip(8); // NAL header
            int profileIdc = r.bits(8);
            r.skip(16); // constraint flags, level_idc
            r.ue(); // seq_parameter_set_id
            // When profile_idc has no chroma fields, H.264 infers 4:2:0, which is
            // chroma_format_idc 1.
            int chromaFormatIdc = 1;
            boolean separateColourPlane = false;
            // binarySearch only works because HIGH_PROFILES is kept sorted.
            if (Arrays.binarySearch(HIGH_PROFILES, profileIdc) >= 0) {
                chromaFormatIdc = r.ue();
                if (chromaFormatIdc == 3) {
                    separateColourPlane = r.bit();
                }
                r.ue(); // bit_depth_luma_minus8
                r.ue(); // bit_depth_chroma_minus8
                r.skip(1); // qpprime_y_zero_transform_bypass_flag
                if (r.bit()) { // seq_scaling_matrix_present_flag
                    // There are 8 scaling lists, or 12 for 4:4:4. The first 6 are 4x4 lists of 16
                    // entries and the rest are 8x8 lists of 64.
                    for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
                        if (r.bit()) {
                            skipScalingList(r, i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            r.ue(); // log2_max_frame_num_minus4
            // pic_order_cnt_type 2 carries no further fields here.
            int pocType = r.ue();
            if (pocType == 0) {
                r.ue(); // log2_max_pic_order_cnt_lsb_minus4
            } else if (pocType == 1) {
                r.skip(1); // delta_pic_order_always_zero_flag
                r.se(); // offset_for_non_ref_pic
                r.se(); // offset_for_top_to_bottom_field
                int cycle = r.ue();
                // The loop count comes from the stream, but a bogus value still ends in an
                // exception once the data runs out.
                for (int i = 0; i < cycle; i++) {
                    r.se();
                }
            }
            r.ue(); // max_num_ref_frames
            r.skip(1); // gaps_in_frame_num_value_allowed_flag
            int widthInMbs = r.ue() + 1;
            int heightInMapUnits = r.ue() + 1;
            boolean frameMbsOnly = r.bit();
            if (!frameMbsOnly) {
                r.skip(1); // mb_adaptive_frame_field_flag
            }
            r.skip(1); // direct_8x8_inference_flag
            int width = widthInMbs * 16;
            // Without frame_mbs_only, a map unit is a pair of field macroblocks, so the height
            // doubles.
            int height = (frameMbsOnly ? 1 : 2) * heightInMapUnits * 16;
            if (r.bit()) { // frame_cropping_flag
                int left = r.ue();
                int right = r.ue();
                int top = r.ue();
                int bottom = r.ue();
                int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
                int cropUnitX = 1;
                int cropUnitY = frameMbsOnly ? 1 : 2;
                if (chromaArrayType != 0) {
                    // For a 1920x1080 4:2:0 frame stream: 120 x 68 macroblocks gives 1920x1088,
                    // and bottom = 4 with cropUnitY = 2 gives 1088 - 8 = 1080.
                    cropUnitX = (chromaArrayType == 3) ? 1 : 2;
                    cropUnitY *= (chromaArrayType == 1) ? 2 : 1;
                }
                width -= (left + right) * cropUnitX;
                height -= (top + bottom) * cropUnitY;
            }
            return new int[]{width, height};
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * profile_idc values whose SPS carries chroma_format_idc and the bit depths, sorted.
     */
    private static final int[] HIGH_PROFILES = {44, 83, 86, 100, 110, 118, 122, 128, 134, 135, 138, 139, 244};

    private static void skipScalingList(BitReader r, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                // The deltas are read only to advance the reader. Adding 256 keeps the remainder
                // non-negative, because Java's % keeps the sign: 8 - 10 gives (254) % 256 = 254.
                nextScale = (lastScale + r.se() + 256) % 256;
            }
            // Once nextScale reaches 0, no more deltas are read, and the remaining entries repeat
            // lastScale.
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }

    /**
     * Removes the emulation prevention bytes (the 03 of 00 00 03).
     */
    private static byte[] unescape(byte[] nal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(nal.length);
        int zeros = 0;
        for (byte b : nal) {
            if (zeros >= 2 && b == 3) {
                // zeros is reset after a dropped 03, so 00 00 03 01 becomes 00 00 01, and a
                // following 00 00 03 is unescaped again.
                zeros = 0;
                continue;
            }
            zeros = (b == 0) ? zeros + 1 : 0;
            out.write(b);
        }
        return out.toByteArray();
    }

    private static class BitReader {
        private final byte[] data;
        private int pos = 0;

        BitReader(byte[] data) {
            this.data = data;
        }

        boolean bit() {
            if (pos >= data.length * 8) {
                throw new IndexOutOfBoundsException("end of SPS");
            }
            // Bits are read MSB first: pos >> 3 picks the byte, and 7 - (pos & 7) counts from its
            // top bit.
            boolean b = ((data[pos >> 3] >> (7 - (pos & 7))) & 1) != 0;
            pos++;
            return b;
        }

        int bits(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = (v << 1) | (bit() ? 1 : 0);
            }
            return v;
        }

        void skip(int n) {
            bits(n);
        }

        int ue() {
            int leadingZeros = 0;
            while (!bit()) {
                leadingZeros++;
                // The limit keeps the shift and the following bits() call within 31 bits, and
                // throws the exception type that parseSpsSize catches.
                if (leadingZeros > 31) {
                    throw new IndexOutOfBoundsException("bad Exp-Golomb code");
                }
            }
            // This reads n leading zeros, a 1, and then n more bits, giving 2^n - 1 + those bits.
            // For example, 00101 gives n = 2, so 3 + 1 = 4.
            return (int) ((1L << leadingZeros) - 1 + bits(leadingZeros));
        }

        int se() {
            int k = ue();
            // This maps 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2.
            return ((k & 1) == 1) ? (k + 1) / 2 : -(k / 2);
        }
    }

    private static void closeQuietly(Socket socket) {
        // A null socket is possible when shutDown runs before connect has published one.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
