/*
 * Turns decoded YUV frames into ARGB bitmaps with RenderScript's YUV-to-RGB intrinsic and hands
 * each bitmap to the registered frame listener. bufferToNv21 first rearranges the chroma bytes in
 * place into the interleaved V/U order the intrinsic reads, and nv21ToBitmap then converts the
 * result. setActivity and setCustomFrameAvailableListner must both be called before nv21ToBitmap,
 * which relies on the RenderScript context and the listener.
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

public class PreviewControllerBitmap {

    private static final String TAG = "BitmapPreviewController";
    private static final PreviewControllerBitmap ourInstance = new PreviewControllerBitmap();

    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    private Type.Builder yuvType;
    private Allocation yuvIn;
    private Type.Builder rgbaType;
    private Allocation yuvOut;

    private CustomFrameAvailableListner customFrameAvailableListner;

    public static PreviewControllerBitmap getInstance() {
        return ourInstance;
    }

    public PreviewControllerBitmap setActivity(Activity activity) {
        this.rs = RenderScript.create(activity);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(this.rs, Element.I8_4(this.rs));
        return this;
    }

    public void setCustomFrameAvailableListner(CustomFrameAvailableListner customFrameAvailableListner) {
        this.customFrameAvailableListner = customFrameAvailableListner;
    }

    // colorFormat==21  semi-planar, uv pairs are swapped in place
    // colorFormat==19  planar yuv420, u and v planes are interleaved
    public byte[] bufferToNv21(byte[] nv21, int width, int height, int colorFormat) {
        long start = System.currentTimeMillis();
        int framesize = width * height;
        // Any colorFormat other than 21 or 19 returns the buffer unchanged.
        switch (colorFormat) {
            case 21:
                // XOR-swaps each byte pair in the framesize/2 chroma bytes after the Y plane. For
                // example, width 4 and height 2 give framesize 8, and the loop swaps bytes 8↔9 and
                // 10↔11.
                for (int i = 0, j = framesize; i < framesize / 2; i += 2) {
                    //交换相邻字节  uv
                    nv21[i + j] ^= nv21[i + j + 1];
                    nv21[i + j + 1] ^= nv21[i + j];
                    nv21[i + j] ^= nv21[i + j + 1];
                }
                break;
            case 19:
                // The chroma planes are copied out first because interleaving in place would
                // overwrite bytes not yet read. For example, framesize 8 with chroma [U0,U1,V0,V1]
                // becomes [V0,U0,V1,U1], where swap[ui+vi] comes from the second plane and
                // swap[vi] from the first.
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
        // The allocations are sized from the first frame and reused afterwards, so every later
        // frame must have the same byte length and dimensions.
        if (this.yuvType == null) {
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
        // A new bitmap is made for every frame, passed to the listener on the calling thread, and
        // also returned.
        mBmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        yuvOut.copyTo(mBmpout);
        Log.i(TAG, " nv21ToBitmap " + (System.currentTimeMillis() - start) + "ms");
        this.customFrameAvailableListner.onFrame(mBmpout);
        return mBmpout;
    }


}
