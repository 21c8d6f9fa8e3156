/*
 * Declares touch handling that reports whether scaling is underway and forwards gestures to a
 * listener.
 */
package com.tortador.mr101.gestures;

import android.view.MotionEvent;

/**
 * 手势处理回调
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener onGestureListener);
}
