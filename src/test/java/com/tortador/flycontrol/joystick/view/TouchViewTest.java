package com.tortador.flycontrol.joystick.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.controller.JoystickTouchController;
import com.tortador.flycontrol.joystick.model.JoystickControlScaleLevel;
import com.tortador.mr101.TachApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchViewTest {

    @Test
    public void throttlePadClampsTheKnobAndReportsUpPositive() {
        TachApplication.getInstance().setControlScaleLevel(JoystickControlScaleLevel.LV3); // 100 %
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new JoystickTouchController(activity, container).createViews();
        TouchView pad = (TouchView) container.getChildAt(0); // throttle (y) and rudder (x)
        JoystickCalculator calc = JoystickCalculator.getInstance();
        float r = pad.r;
        float range = r - pad.touchR;

        // Far above the pad: the knob stops on its circle, full throttle, no rudder.
        touch(pad, MotionEvent.ACTION_DOWN, r, -5 * r);
        assertEquals(r - pad.touchR, pad.touchImageX, 0.5f);
        assertEquals(0, pad.touchImageY, 0.5f);
        assertEquals(1000, calc.getThrottle());
        assertEquals(0, calc.getRudder());

        // Inside the circle, half way to the right.
        touch(pad, MotionEvent.ACTION_MOVE, r + range / 2, r);
        assertEquals(0, calc.getThrottle());
        assertEquals(500, calc.getRudder(), 1);

        // Far down-left: clamped on the diagonal.
        touch(pad, MotionEvent.ACTION_MOVE, -10 * r, 12 * r);
        assertEquals(-707, calc.getThrottle(), 2);
        assertEquals(-707, calc.getRudder(), 2);
        float cx = pad.touchImageX + pad.touchR - r;
        float cy = pad.touchImageY + pad.touchR - r;
        assertEquals(range, Math.sqrt(cx * cx + cy * cy), 1);

        touch(pad, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, calc.getThrottle());
        assertEquals(0, calc.getRudder());
        assertEquals(r - pad.touchR, pad.touchImageY, 0.01f);
    }

    private static void touch(TouchView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
