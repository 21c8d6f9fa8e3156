package com.tortador.mr101.mediapipe;

import android.graphics.Bitmap;

import com.google.mediapipe.components.FrameProcessor;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Hands each bitmap from the preview producer to its consumer, with a timestamp in microseconds
 * that only grows. After close, frames are dropped.
 */
public class BitmapConverter implements CustomFrameAvailableListner {
    private volatile FrameProcessor consumer;
    private long lastTimestamp = 0;

    public BitmapConverter(EGLContext parentContext) {
    }

    public void setConsumer(FrameProcessor consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onFrame(Bitmap bitmap) {
        FrameProcessor processor = consumer;
        if (processor == null) {
            return;
        }
        long timestamp;
        synchronized (this) {
            timestamp = Math.max(System.nanoTime() / 1000, lastTimestamp + 1);
            lastTimestamp = timestamp;
        }
        processor.onNewFrame(bitmap, timestamp);
    }

    public void close() {
        consumer = null;
    }
}
