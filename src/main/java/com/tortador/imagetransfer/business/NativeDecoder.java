package com.tortador.imagetransfer.business;

import android.util.Log;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.io.model.Frame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * H.264 decoder on its own thread. NAL units go in with addData; each decoded picture comes out
 * through the Callback as packed I420 (colorFormat 19). Decodes with jcodec's pure-Java decoder,
 * so it works without a hardware codec. Expects one slice per picture.
 */
public class NativeDecoder {

    private static final String TAG = "NativeDecoder";

    /**
     * MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
     */
    public static final int COLOR_FORMAT_I420 = 19;

    /**
     * NAL units waiting for the decoder. When full, units are dropped until the next IDR.
     */
    private static final int QUEUE_SIZE = 60;

    private static final int NAL_IDR = 5;
    private static final int NAL_SPS = 7;

    public interface Callback {
        /**
         * @param data        the picture at [0, limit); the callback may consume or clear it
         * @param colorFormat 19 (I420)
         */
        void onFrame(ByteBuffer data, int colorFormat);
    }

    private final Object lock = new Object();
    private Worker worker;

    public NativeDecoder() {
    }

    /**
     * Starts decoding. A codec already created is destroyed first.
     *
     * @param sps    SPS with a 00 00 01 start code
     * @param pps    PPS with a 00 00 01 start code
     * @param width  picture width after cropping
     * @param height picture height after cropping
     */
    public void createCodec(Callback callback, byte[] sps, byte[] pps, int width, int height) {
        destroyCodec();
        Worker w = new Worker(callback, width, height);
        w.offer(sps);
        w.offer(pps);
        synchronized (lock) {
            worker = w;
        }
        w.start();
    }

    /**
     * Queues one NAL unit (with its start code). Never blocks; a no-op without a codec.
     */
    public void addData(byte[] annexBNal) {
        Worker w;
        synchronized (lock) {
            w = worker;
        }
        if (w != null) {
            w.offer(annexBNal);
        }
    }

    public boolean isCodecCreated() {
        synchronized (lock) {
            return worker != null;
        }
    }

    /**
     * Stops decoding. No callback follows once this returns (unless called from the callback).
     */
    public void destroyCodec() {
        Worker w;
        synchronized (lock) {
            w = worker;
            worker = null;
        }
        if (w != null) {
            w.quit();
        }
    }

    private static class Worker extends Thread {
        private final Callback callback;
        private final int width;
        private final int height;
        private final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(QUEUE_SIZE);
        private volatile boolean running = true;
        /**
         * True until the first IDR, and again after a drop: P pictures without their reference
         * are not decodable.
         */
        private boolean waitForIdr = true;

        Worker(Callback callback, int width, int height) {
            super(TAG);
            this.callback = callback;
            this.width = width;
            this.height = height;
            setDaemon(true);
        }

        synchronized void offer(byte[] nal) {
            int type = nalType(nal);
            if (waitForIdr) {
                if (type == NAL_IDR || type == NAL_SPS) {
                    waitForIdr = false;
                } else if (type == 1) {
                    return;
                }
            }
            if (!queue.offer(nal)) {
                Log.w(TAG, "decoder busy, dropping until the next IDR");
                waitForIdr = true;
            }
        }

        void quit() {
            running = false;
            interrupt();
            if (Thread.currentThread() != this) {
                try {
                    join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            H264Decoder decoder = new H264Decoder();
            byte[][] buffer = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J).getData();
            while (running) {
                byte[] nal;
                try {
                    nal = queue.take();
                } catch (InterruptedException e) {
                    break;
                }
                int start = startCodeLength(nal);
                Frame frame;
                try {
                    frame = decoder.decodeFrameFromNals(Collections.singletonList(
                            ByteBuffer.wrap(nal, start, nal.length - start).slice()), buffer);
                } catch (RuntimeException e) {
                    Log.e(TAG, "decode error: " + e);
                    continue;
                }
                if (frame == null || !running) {
                    continue;
                }
                ByteBuffer data = ByteBuffer.wrap(toI420(frame));
                if (running) {
                    callback.onFrame(data, COLOR_FORMAT_I420);
                }
            }
        }
    }

    /**
     * Packs the picture's cropped area as I420. jcodec keeps 8-bit samples minus 128.
     */
    private static byte[] toI420(Picture pic) {
        Rect crop = pic.getCrop();
        int x0 = (crop == null) ? 0 : crop.getX();
        int y0 = (crop == null) ? 0 : crop.getY();
        int w = pic.getCroppedWidth();
        int h = pic.getCroppedHeight();
        byte[] out = new byte[w * h * 3 / 2];
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int shift = (plane == 0) ? 0 : 1;
            int pw = w >> shift;
            int ph = h >> shift;
            int stride = pic.getPlaneWidth(plane);
            byte[] src = pic.getPlaneData(plane);
            for (int y = 0; y < ph; y++) {
                int offset = ((y0 >> shift) + y) * stride + (x0 >> shift);
                for (int x = 0; x < pw; x++) {
                    out[pos++] = (byte) (src[offset + x] + 128);
                }
            }
        }
        return out;
    }

    private static int startCodeLength(byte[] nal) {
        if (nal.length > 3 && nal[0] == 0 && nal[1] == 0 && nal[2] == 1) {
            return 3;
        }
        if (nal.length > 4 && nal[0] == 0 && nal[1] == 0 && nal[2] == 0 && nal[3] == 1) {
            return 4;
        }
        return 0;
    }

    private static int nalType(byte[] nal) {
        int start = startCodeLength(nal);
        return (nal.length > start) ? nal[start] & 0x1F : -1;
    }
}
