package com.tortador.imagetransfer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tortador.mr101.TachApplication;

/**
 * Shows the camera preview: the latest frame stretched over the whole view, black before the
 * first one. In VR mode the frame is drawn twice, side by side. PreviewController pushes the
 * frames from its decoder thread.
 */
public class GLFrameSurface extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private volatile Bitmap frame;

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows this frame from now on; any thread.
     */
    public void updateFrame(Bitmap bitmap) {
        frame = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap bitmap = frame;
        if (bitmap == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        TachApplication app = TachApplication.getInstance();
        if (app != null && app.isVRMode()) {
            dst.set(0, 0, w / 2, h);
            canvas.drawBitmap(bitmap, null, dst, paint);
            dst.set(w / 2, 0, w, h);
            canvas.drawBitmap(bitmap, null, dst, paint);
        } else {
            dst.set(0, 0, w, h);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }

    /**
     * Converts a packed I420 picture (video range, BT.601) to an ARGB_8888 bitmap.
     */
    public static Bitmap i420ToBitmap(byte[] i420, int width, int height) {
        int[] argb = new int[width * height];
        int uPlane = width * height;
        int vPlane = uPlane + (width / 2) * (height / 2);
        int chromaWidth = width / 2;
        for (int y = 0; y < height; y++) {
            int chromaRow = (y / 2) * chromaWidth;
            for (int x = 0; x < width; x++) {
                int c = 298 * ((i420[y * width + x] & 0xFF) - 16);
                int chroma = chromaRow + Math.min(x / 2, chromaWidth - 1);
                int d = (i420[uPlane + chroma] & 0xFF) - 128;
                int e = (i420[vPlane + chroma] & 0xFF) - 128;
                int r = clamp((c + 409 * e + 128) >> 8);
                int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((c + 516 * d + 128) >> 8);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
