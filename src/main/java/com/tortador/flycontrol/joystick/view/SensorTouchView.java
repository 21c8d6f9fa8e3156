/*
 * A TouchView whose knob is moved by sensor readings instead of by the finger. Touch only arms it:
 * while a finger is held down, onSensorMove turns the horizontal and vertical percentages into
 * view coordinates for onMove, and lifting the finger disarms it and resets the knob.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class SensorTouchView extends TouchView {

    private static final String TAG = "SensorTouchView";

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; onSensorMove ignores readings
     * while it is false.
     */
    private boolean isTouched;

    public SensorTouchView(Context context) {
        super(context);
    }

    public SensorTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events never move the knob here. They only set isTouched, and ACTION_UP or
        // ACTION_CANCEL also calls reset().
        boolean result = false;
        Log.d(TAG, "onTouchEvent of " + event);
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouched = false;
                reset();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouched = true;
            }
            result = true;
        }
        return result;
    }

    public void onSensorMove(float horizontPercent, float verticalPercent) {

        if (isTouched) {
            float x, y;
            // Positive horizontal values move x below r and negative ones above it, scaled by the
            // travel r - touchR. Example: r 100, touchR 20 and 0.5 give x = 100 - 80 * 0.5 = 60,
            // and 1 gives touchR. Values no further than 1e-05 from zero keep touchImageX +
            // touchR.
            if (horizontPercent > 1e-05) {
                x = r - (r - touchR) * horizontPercent;
            } else if (horizontPercent < -1e-05) {
                x = r + (r - touchR) * (-horizontPercent);
            } else {
                x = touchImageX + touchR;
            }
            // The vertical axis runs the other way: positive values move y above r.
            if (verticalPercent > 1e-05) {
                y = r + (r - touchR) * verticalPercent;
            } else if (verticalPercent < -1e-05) {
                y = r - (r - touchR) * (-verticalPercent);
            } else {
                y = touchImageY + touchR;
            }
            onMove(x, y);
        }
    }
}
