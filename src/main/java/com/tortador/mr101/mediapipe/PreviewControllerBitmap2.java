/*
 * Receives the encoded preview stream from PreviewJNI and turns each frame into an ARGB bitmap for
 * the registered frame listener. startPreview starts the native stream for the router IP, and
 * stopPreview shuts it down. The SPS callback records the frame size and picks a path: 720-line
 * streams are queued into a NativeDecoder, whose output callback converts them, while other
 * streams arrive as planar frames that are converted directly. Both paths end in bufferToNv21 and
 * then nv21ToBitmap, which need setActivity and a frame listener first.
 */
package com.tortador.mr101.mediapipe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

import com.tortador.common.utils.ConverterUtil;
import com.tortador.imagetransfer.business.NativeDecoder;
import com.tortador.imagetransfer.jni.PreviewJNI;
import com.tortador.imagetransfer.listener.PreviewListener;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.mr101.TachApplication;
import com.tortador.util.WiFiUtil;

public class PreviewControllerBitmap2 implements PreviewListener {

    private static final String TAG = "PreviewControllerBitmap";

    /**
     * Frame size from the latest SPS, used by every conversion; it stays 0 until an SPS arrives.
     */
    private int width = 0;
    private int height = 0;

    //SPS
    private static final byte[] SPS = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67, (byte) 0x4D, (byte) 0x00, (byte) 0x1F, (byte) 0xE5,
            (byte) 0x40, (byte) 0x28, (byte) 0x02, (byte) 0xD8, (byte) 0x80
    };
    //PPS
    private static final byte[] PPS = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x68, (byte) 0xEE, (byte) 0x31, (byte) 0x12
    };
    /**
     * Hold the received parameter sets with a 00 00 01 start code prefixed. If they are still null
     * when the codec is created, the SPS and PPS tables above and a 1280×720 size are used
     * instead.
     */
    private byte[] spsBuffer = null;
    private byte[] ppsBuffer = null;

    /**
     * True means incoming frames are converted directly, and false means they are queued into the
     * decoder. onSPSFrame resets it.
     */
    private boolean isUseHardwareDecodeFrame = true;

    /**
     * Keeps startPreview from calling PreviewJNI.init twice, and onFrame drops frames with a log
     * while it is false.
     */
    private boolean isPreviewing = false;


    private NativeDecoder decoder = new NativeDecoder();

    /**
     * Also serves as the lock for startPreview and onFrame.
     */
    private static final PreviewControllerBitmap2 ourInstance = new PreviewControllerBitmap2();

    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    private Type.Builder yuvType;
    private Allocation yuvIn;
    private Type.Builder rgbaType;
    private Allocation yuvOut;

    private CustomFrameAvailableListner customFrameAvailableListner;

    public static PreviewControllerBitmap2 getInstance() {
        return ourInstance;
    }

    /**
     * Every construction registers the new object with PreviewJNI, including the static instance
     * when the class loads.
     */
    public PreviewControllerBitmap2() {
        PreviewJNI.setPreviewListener(this);
    }

    public PreviewControllerBitmap2 setActivity(Activity activity) {
        this.rs = RenderScript.create(activity);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(this.rs, Element.I8_4(this.rs));
        return this;
    }

    public void setCustomFrameAvailableListner(CustomFrameAvailableListner customFrameAvailableListner) {
        this.customFrameAvailableListner = customFrameAvailableListner;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * 启动预览
     */
    public void startPreview() {
        synchronized (ourInstance) {
            if (!isPreviewing) {
                isPreviewing = true;
                String ip = WiFiUtil.getRouterIP();
                Log.d(TAG, "开启预览 ip : " + ip);
                PreviewJNI.init(ip);
            } else {
                Log.e(TAG, "connect not null");
            }
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        if (isPreviewing) {
            Log.d(TAG, "结束预览");
            isPreviewing = false;
            PreviewJNI.shutDown();
        }
    }

    @Override
    public void onSPSFrame(byte[] buf, int width, int height) {
        Log.d(TAG, "  onSPSFrame  width:" + width + "height:" + height);
        this.width = width;
        this.height = height;
        // 720P streams go through the codec, other resolutions use decoded frames
        if (height == 720) {
            TachApplication.getInstance().setPreviewResolutionMode(PreviewResolutionMode.R_720P);
            isUseHardwareDecodeFrame = false;
        } else {
            TachApplication.getInstance().setPreviewResolutionMode(PreviewResolutionMode.R_VGA);
            isUseHardwareDecodeFrame = true;
        }
        // Passes the chosen path to the native layer. For example, an SPS of 1280×720 selects
        // R_720P and false (the codec path), while 640×480 selects R_VGA and true (the direct
        // path).
        PreviewJNI.setDecodeFrame(isUseHardwareDecodeFrame);

        // A 10-byte SPS becomes a 13-byte spsBuffer once the start code is added in front.
        spsBuffer = new byte[buf.length + 3];
        spsBuffer[0] = 0x00;
        spsBuffer[1] = 0x00;
        spsBuffer[2] = 0x01;
        System.arraycopy(buf, 0, spsBuffer, 3, buf.length);
    }

    @Override
    public void onPPSFrame(byte[] buf) {
        ppsBuffer = new byte[buf.length + 3];
        ppsBuffer[0] = 0x00;
        ppsBuffer[1] = 0x00;
        ppsBuffer[2] = 0x01;
        System.arraycopy(buf, 0, ppsBuffer, 3, buf.length);
    }

    @Override
    public void onFrame(byte[] buf) {
        synchronized (ourInstance) {
            // The codec is built here whenever isCodecCreated reports none, even when not
            // previewing or when frames take the direct path. It uses whatever SPS, PPS and size
            // have arrived, and this block does not rebuild it when a later SPS changes them.
            if (!decoder.isCodecCreated()) {
                Log.d(TAG, "onFrame, create codec of sps : " + ConverterUtil.bytes2Hex(spsBuffer));
                decoder.createCodec((data, colorFormat) -> {
                    Log.d(TAG, " 720P colorFormat=21 " + colorFormat);
                    // Copies the output from position 0 up to its limit and then clears the
                    // buffer. Conversion uses the decoder-reported colorFormat and the frame size
                    // current when the output arrives.
                    int size = data.limit();
                    byte[] bytes = new byte[size];
                    data.position(0);
                    data.get(bytes, 0, size);
                    data.clear();
                    nv21ToBitmap(bufferToNv21(bytes, this.width, this.height, colorFormat), this.width, this.height);
                }, (null == spsBuffer) ? SPS : spsBuffer, (null == ppsBuffer) ? PPS : ppsBuffer, (null == spsBuffer) ? 1280 : this.width, (null == spsBuffer) ? 720 : this.height);
            }
            if (isPreviewing) {
                Log.d(TAG, "onFrame, add data frame, isUseHardwareDecodeFrame is " + isUseHardwareDecodeFrame);
                if (isUseHardwareDecodeFrame) {
                    // decoded planar frame, colorFormat==19
                    Log.d(TAG, " 软解 colorFormat=20");
                    // Planar frames are interleaved as COLOR_FORMAT_I420 and converted on the
                    // calling thread while the instance lock is held.
                    nv21ToBitmap(bufferToNv21(buf, this.width, this.height, NativeDecoder.COLOR_FORMAT_I420), this.width, this.height);
                } else {
                    // Each frame gets the same three-byte start code as the parameter sets before
                    // it is queued.
                    byte[] dataBuffer = new byte[buf.length + 3];
                    dataBuffer[0] = 0x00;
                    dataBuffer[1] = 0x00;
                    dataBuffer[2] = 0x01;
                    System.arraycopy(buf, 0, dataBuffer, 3, buf.length);
                    decoder.addData(dataBuffer);
                }
            } else {
                Log.e(TAG, "onFrame, is not previewing.");
            }
        }
    }

    @Override
    public void playResult(int result) {
        Log.d(TAG, "playResult:" + result);
        // Any nonzero result stops the preview, and zero only logs.
        if (0 != result) {
            stopPreview();
        }
    }

    // colorFormat==21  semi-planar, uv pairs are swapped in place
    // colorFormat==19  planar yuv420, u and v planes are interleaved
    public byte[] bufferToNv21(byte[] nv21, int width, int height, int colorFormat) {
        long start = System.currentTimeMillis();
        int framesize = width * height;
        switch (colorFormat) {
            case 21:
                // XOR-swaps each chroma byte pair after the Y plane. For example, width 4 and
                // height 2 give framesize 8, and the loop swaps bytes 8↔9 and 10↔11.
                for (int i = 0, j = framesize; i < framesize / 2; i += 2) {
                    //交换相邻字节  uv
                    nv21[i + j] ^= nv21[i + j + 1];
                    nv21[i + j + 1] ^= nv21[i + j];
                    nv21[i + j] ^= nv21[i + j + 1];
                }
                break;
            case 19:
                // The copy is needed because interleaving in place would overwrite unread plane
                // bytes. For example, framesize 8 with chroma [U0,U1,V0,V1] becomes [V0,U0,V1,U1].
                byte[] swap = new byte[framesize / 2];
                System.arraycopy(nv21, framesize, swap, 0, swap.length);
                int length = swap.length / 2;
                int vi = 0;
                for (int i = 0, ui = length; i < swap.length; i += 2, vi++) {
                    //奇数位存u,偶数位存v
                    nv21[framesize + i + 1] = swap[vi];
                    nv21[framesize + i] = swap[ui + vi];
                }
                break;
        }


        Log.i(TAG, "bufferToNv21 " + (System.currentTimeMillis() - start) + "ms");
        return nv21;
    }

    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        long start = System.currentTimeMillis();
        Bitmap mBmpout = null;
        // Allocations are built from the first frame, and again when a frame's length or
        // dimensions change, as after an SPS of another resolution.
        if (this.yuvType == null || this.yuvIn.getType().getX() != nv21.length
                || this.yuvOut.getType().getX() != width || this.yuvOut.getType().getY() != height) {
            this.yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21.length);
            this.yuvIn = Allocation.createTyped(rs, this.yuvType.create());
            this.rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
            this.yuvOut = Allocation.createTyped(rs, this.rgbaType.create(), Allocation.USAGE_SCRIPT);
        }

        if (this.yuvIn == null) {
            return mBmpout;
        }

        this.yuvIn.copyFrom(nv21);
        yuvToRgbIntrinsic.setInput(this.yuvIn);
        yuvToRgbIntrinsic.forEach(this.yuvOut);
        // A new bitmap is made for every frame. The listener runs on whichever thread delivered
        // the frame: the onFrame caller on the direct path, or the decoder's output callback.
        mBmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        yuvOut.copyTo(mBmpout);
        Log.i(TAG, " nv21ToBitmap " + (System.currentTimeMillis() - start) + "ms");
        this.customFrameAvailableListner.onFrame(mBmpout);
        return mBmpout;
    }

    /**
     * Stops the preview before the codec is destroyed.
     */
    public void release() {
        this.stopPreview();
        this.decoder.destroyCodec();
    }
}
