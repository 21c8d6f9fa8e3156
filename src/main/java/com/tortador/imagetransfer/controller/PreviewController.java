package com.tortador.imagetransfer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tortador.imagetransfer.business.NativeDecoder;
import com.tortador.imagetransfer.jni.PreviewJNI;
import com.tortador.imagetransfer.listener.PreviewListener;
import com.tortador.imagetransfer.listener.TakePictureListener;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.mediapipe.PreviewControllerBitmap;
import com.tortador.util.WiFiUtil;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The camera preview: receives the stream through PreviewJNI, decodes it, shows it on the current
 * GLFrameSurface, writes snapshots as JPEG and records the received H.264 into MP4 files without
 * re-encoding.
 */
public class PreviewController implements PreviewListener {

    private static final String TAG = "PreviewController";

    /**
     * How long takePicture waits for a decoded frame.
     */
    private static final long PICTURE_TIMEOUT = 2000;
    private static final int JPEG_QUALITY = 90;

    private static final int NAL_SLICE = 1;
    private static final int NAL_IDR = 5;

    private static final PreviewController ourInstance = new PreviewController();

    private static class PictureRequest {
        final String path;
        final TakePictureListener listener;
        ScheduledFuture<?> timeout;

        PictureRequest(String path, TakePictureListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private volatile boolean isPreviewing = false;
    private volatile boolean isObjectDetect = false;
    private volatile WeakReference<GLFrameSurface> surfaceRef = new WeakReference<>(null);
    /**
     * The last frame shown, drawn at once on a newly set surface.
     */
    private volatile Bitmap latestFrame;

    /**
     * Stream state, guarded by this. SPS/PPS without start code.
     */
    private byte[] sps;
    private byte[] pps;
    private int width;
    private int height;
    private NativeDecoder decoder;

    private final List<PictureRequest> pictureRequests = new ArrayList<>();
    private final Object recordLock = new Object();
    private Recorder recorder;

    /**
     * Writes JPEG files and runs the snapshot timeouts.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    /**
     * Hands frames to object detection, one at a time; frames coming while it is busy are skipped.
     */
    private final ExecutorService detectWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG + "-detect");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean objectDetectBusy = false;

    public static PreviewController getInstance() {
        return ourInstance;
    }

    private PreviewController() {
    }

    /**
     * Shows the preview on this surface from now on; the stream goes on as it is.
     */
    public void setSurface(Context context, GLFrameSurface surface) {
        surfaceRef = new WeakReference<>(surface);
        Bitmap frame = latestFrame;
        if (surface != null && frame != null) {
            surface.updateFrame(frame);
        }
    }

    /**
     * Starts receiving the camera's stream; returns at once. Does nothing while previewing.
     */
    public void startPreview() {
        synchronized (this) {
            if (isPreviewing) {
                return;
            }
            isPreviewing = true;
            sps = null;
            pps = null;
        }
        String ip = WiFiUtil.getRouterIP();
        Log.d(TAG, "start preview from " + ip);
        PreviewJNI.setPreviewListener(this);
        PreviewJNI.setDecodeFrame(false);
        PreviewJNI.init(ip);
    }

    /**
     * Stops the stream and the decoder, finishes a recording and fails waiting snapshots.
     */
    public void stopPreview() {
        NativeDecoder d;
        List<PictureRequest> requests;
        synchronized (this) {
            if (!isPreviewing) {
                return;
            }
            isPreviewing = false;
            d = decoder;
            decoder = null;
            requests = takePictureRequests();
        }
        Log.d(TAG, "stop preview");
        PreviewJNI.shutDown();
        if (d != null) {
            d.destroyCodec();
        }
        stopRecord();
        for (PictureRequest request : requests) {
            worker.execute(request.listener::onFailed);
        }
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Writes the next decoded frame as a JPEG file at jpgPath, then calls onSuccess; onFailed when
     * no frame comes within 2 s or the file cannot be written. Returns at once.
     */
    public void takePicture(String jpgPath, TakePictureListener listener) {
        final PictureRequest request = new PictureRequest(jpgPath, listener);
        synchronized (this) {
            if (!isPreviewing) {
                worker.execute(listener::onFailed);
                return;
            }
            pictureRequests.add(request);
            request.timeout = worker.schedule(() -> {
                boolean waiting;
                synchronized (PreviewController.this) {
                    waiting = pictureRequests.remove(request);
                }
                if (waiting) {
                    Log.e(TAG, "no frame for " + request.path);
                    request.listener.onFailed();
                }
            }, PICTURE_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Starts recording the received stream into an MP4 file, from the next IDR picture on.
     */
    public void startRecord(String mp4Path) {
        synchronized (recordLock) {
            if (recorder != null) {
                recorder.finish();
            }
            recorder = new Recorder(new File(mp4Path));
        }
    }

    /**
     * Finishes the MP4 file; a file without pictures is deleted.
     */
    public void stopRecord() {
        synchronized (recordLock) {
            if (recorder != null) {
                recorder.finish();
                recorder = null;
            }
        }
    }

    /**
     * While on, each decoded frame is also handed to getVideoListener() for object detection.
     */
    public PreviewController setIsObjectDetect(boolean isObjectDetect) {
        this.isObjectDetect = isObjectDetect;
        return this;
    }

    public PreviewControllerBitmap getVideoListener() {
        return PreviewControllerBitmap.getInstance();
    }

    @Override
    public void onSPSFrame(byte[] buf, int width, int height) {
        TachApplication.getInstance().setPreviewResolutionMode(
                height == 720 ? PreviewResolutionMode.R_720P : PreviewResolutionMode.R_VGA);
        NativeDecoder old = null;
        synchronized (this) {
            if (decoder != null && (width != this.width || height != this.height)) {
                old = decoder;
                decoder = null;
            }
            this.sps = buf;
            this.width = width;
            this.height = height;
        }
        if (old != null) {
            Log.d(TAG, "size changed to " + width + "x" + height);
            old.destroyCodec();
        }
        feedDecoder(buf);
    }

    @Override
    public void onPPSFrame(byte[] buf) {
        synchronized (this) {
            this.pps = buf;
        }
        feedDecoder(buf);
    }

    @Override
    public void onFrame(byte[] buf) {
        byte[] s;
        byte[] p;
        int w;
        int h;
        synchronized (this) {
            if (!isPreviewing) {
                return;
            }
            if (decoder == null && sps != null && pps != null) {
                final int dw = width;
                final int dh = height;
                decoder = new NativeDecoder();
                decoder.createCodec((data, colorFormat) -> {
                    byte[] frame = new byte[data.limit()];
                    data.position(0);
                    data.get(frame);
                    onDecodedFrame(frame, dw, dh);
                }, withStartCode(sps), withStartCode(pps), dw, dh);
            }
            s = sps;
            p = pps;
            w = width;
            h = height;
        }
        synchronized (recordLock) {
            if (recorder != null) {
                recorder.add(buf, s, p, w, h);
            }
        }
        feedDecoder(buf);
    }

    @Override
    public void playResult(int result) {
        Log.d(TAG, "playResult:" + result);
        if (result != 0) {
            stopPreview();
        }
    }

    private void feedDecoder(byte[] nal) {
        NativeDecoder d;
        synchronized (this) {
            d = decoder;
        }
        if (d != null) {
            d.addData(withStartCode(nal));
        }
    }

    /**
     * On the decoder's thread, for each decoded I420 picture.
     */
    private void onDecodedFrame(byte[] i420, int w, int h) {
        List<PictureRequest> requests;
        synchronized (this) {
            requests = takePictureRequests();
        }
        GLFrameSurface surface = surfaceRef.get();
        if (surface != null || !requests.isEmpty()) {
            Bitmap bitmap = GLFrameSurface.i420ToBitmap(i420, w, h);
            latestFrame = bitmap;
            if (surface != null) {
                surface.updateFrame(bitmap);
            }
            for (PictureRequest request : requests) {
                worker.execute(() -> writeJpeg(bitmap, request));
            }
        }
        if (isObjectDetect && !objectDetectBusy) {
            objectDetectBusy = true;
            final byte[] copy = i420.clone();
            detectWorker.execute(() -> {
                try {
                    PreviewControllerBitmap producer = getVideoListener();
                    producer.nv21ToBitmap(producer.bufferToNv21(copy, w, h, NativeDecoder.COLOR_FORMAT_I420), w, h);
                } catch (RuntimeException e) {
                    Log.e(TAG, "object detect hand-off failed: " + e);
                } finally {
                    objectDetectBusy = false;
                }
            });
        }
    }

    /**
     * Removes and returns the waiting snapshot requests, with their timeouts cancelled. Called
     * holding this.
     */
    private List<PictureRequest> takePictureRequests() {
        List<PictureRequest> requests = new ArrayList<>(pictureRequests);
        pictureRequests.clear();
        for (PictureRequest request : requests) {
            request.timeout.cancel(false);
        }
        return requests;
    }

    private void writeJpeg(Bitmap bitmap, PictureRequest request) {
        File file = new File(request.path);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("JPEG compression failed");
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + request.path + ": " + e.getMessage());
            request.listener.onFailed();
            return;
        }
        request.listener.onSuccess();
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] data = new byte[nal.length + 4];
        data[3] = 1;
        System.arraycopy(nal, 0, data, 4, nal.length);
        return data;
    }

    /**
     * One MP4 recording: the received H.264 pictures as they are, starting at an IDR picture with
     * SPS/PPS in front. Timestamps follow the SPS's frame rate (25 fps when it gives none).
     */
    private static class Recorder {
        private final File file;
        private FileChannelWrapper channel;
        private MP4Muxer muxer;
        private MuxerTrack track;
        private int timescale;
        private int frameDuration;
        private long frameNo = 0;
        private boolean failed = false;

        Recorder(File file) {
            this.file = file;
        }

        void add(byte[] nal, byte[] sps, byte[] pps, int width, int height) {
            int type = nal[0] & 0x1F;
            if (failed || (type != NAL_SLICE && type != NAL_IDR)) {
                return;
            }
            try {
                if (muxer == null) {
                    if (type != NAL_IDR || sps == null || pps == null) {
                        return;
                    }
                    start(sps, width, height);
                }
                ByteBuffer data;
                if (type == NAL_IDR) {
                    data = ByteBuffer.allocate(sps.length + pps.length + nal.length + 12);
                    data.put(withStartCode(sps)).put(withStartCode(pps));
                } else {
                    data = ByteBuffer.allocate(nal.length + 4);
                }
                data.put(withStartCode(nal));
                data.flip();
                track.addFrame(Packet.createPacket(data, frameNo * frameDuration, timescale, frameDuration,
                        frameNo, type == NAL_IDR ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                frameNo++;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "recording failed: " + e);
                failed = true;
            }
        }

        private void start(byte[] sps, int width, int height) throws IOException {
            timescale = 90000;
            frameDuration = 3600;
            try {
                SeqParameterSet params = H264Utils.readSPS(ByteBuffer.wrap(sps, 1, sps.length - 1));
                if (params.vuiParams != null && params.vuiParams.timingInfoPresentFlag
                        && params.vuiParams.numUnitsInTick > 0 && params.vuiParams.timeScale > 0) {
                    timescale = params.vuiParams.timeScale;
                    frameDuration = 2 * params.vuiParams.numUnitsInTick;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no frame rate in SPS, using 25 fps");
            }
            channel = NIOUtils.writableChannel(file);
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            track = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            Log.d(TAG, "recording " + width + "x" + height + " to " + file);
        }

        void finish() {
            try {
                if (muxer != null && frameNo > 0 && !failed) {
                    muxer.finish();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot finish " + file + ": " + e);
                failed = true;
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (frameNo == 0 || failed) {
                Log.d(TAG, "no recording kept at " + file);
                file.delete();
            }
        }
    }
}
