package com.tortador.mr101.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tortador.mr101.util.Log;

/**
 * ViewPager for zoomable pages. Pinch gestures inside a page can make ViewPager read a pointer
 * index that is gone ("pointerIndex out of range"); that event is dropped instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    private static final String TAG = "HackyViewPager";

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
