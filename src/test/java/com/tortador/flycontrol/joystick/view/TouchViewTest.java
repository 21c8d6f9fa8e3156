package com.tortador.flycontrol.joystick.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.controller.JoystickButtonController;
import com.tortador.flycontrol.joystick.controller.JoystickSensorController;
import com.tortador.flycontrol.joystick.controller.JoystickTouchController;
import com.tortador.flycontrol.joystick.model.JoystickControlScaleLevel;
import com.tortador.mr101.TachApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the joystick views with synthetic MotionEvents and reads the results from the
 * JoystickCalculator singleton. It covers throttle-pad clamping and axis signs, a throttle key
 * press that lasts a fixed number of reads, the arrow button dropping its pressed background on
 * both up and cancel, and the tilt pad ignoring the sensor after a cancelled touch. The calculator
 * and the scale level held in TachApplication are shared by all tests, so the tests that read
 * values set LV3 first.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchViewTest {

    @Test
    public void throttlePadClampsTheKnobAndReportsUpPositive() {
        // Set before the views and reads, because the calculator's outputs depend on this level;
        // at LV3 a full deflection reads 1000.
        TachApplication.getInstance().setControlScaleLevel(JoystickControlScaleLevel.LV3); // 100 %
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        new JoystickTouchController(activity, container).createViews();
        // The first child that the touch controller adds is the throttle and rudder pad.
        TouchView pad = (TouchView) container.getChildAt(0); // throttle (y) and rudder (x)
        JoystickCalculator calc = JoystickCalculator.getInstance();
        float r = pad.r;
        float range = r - pad.touchR;

        // Far above the pad: the knob stops on its circle, full throttle, no rudder.
        touch(pad, MotionEvent.ACTION_DOWN, r, -5 * r);
        // The knob image stays at x = r - touchR and y = 0, so it is clamped straight up; upward
        // reads as positive throttle, 1000.
        assertEquals(r - pad.touchR, pad.touchImageX, 0.5f);
        assertEquals(0, pad.touchImageY, 0.5f);
        assertEquals(1000, calc.getThrottle());
        assertEquals(0, calc.getRudder());

        // Inside the circle, half way to the right.
        touch(pad, MotionEvent.ACTION_MOVE, r + range / 2, r);
        // The touch is level with (r, r), so throttle is 0, and half of range to the right gives
        // about half of 1000 rudder.
        assertEquals(0, calc.getThrottle());
        assertEquals(500, calc.getRudder(), 1);

        // Far down-left: clamped on the diagonal.
        touch(pad, MotionEvent.ACTION_MOVE, -10 * r, 12 * r);
        // Measured from (r, r), the touch lies at (-11r, +11r), exactly on the diagonal, so each
        // axis gets 1000 × cos 45°, about 707; left and down are negative.
        assertEquals(-707, calc.getThrottle(), 2);
        assertEquals(-707, calc.getRudder(), 2);
        // Adds touchR to the image position to find the knob's centre, then measures from (r, r);
        // a distance equal to range puts the knob on the clamp circle.
        float cx = pad.touchImageX + pad.touchR - r;
        float cy = pad.touchImageY + pad.touchR - r;
        assertEquals(range, Math.sqrt(cx * cx + cy * cy), 1);

        // Lifting resets both axes to 0 and sets the knob's y back to r - touchR, the same value
        // as its resting x.
        touch(pad, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, calc.getThrottle());
        assertEquals(0, calc.getRudder());
        assertEquals(r - pad.touchR, pad.touchImageY, 0.01f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time equals the event time and the meta state is 0; the event is recycled after
        // dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
    @Test
    public void aThrottleKeyPressEndsAfterItsReadsWhileAnotherStickMoves() {
        TachApplication.getInstance().setControlScaleLevel(JoystickControlScaleLevel.LV3);
        JoystickCalculator calc = JoystickCalculator.getInstance();
        // At LV3 a key press reads as 500 for exactly 50 getThrottle calls and then as 0. Setting
        // the rudder in between neither ends the press nor changes it, and rudder 0.3 reads as
        // 300.
        calc.setThrottle(true);
        calc.setRudder(0.3f);
        for (int i = 0; i < 50; i++) {
            assertEquals(500, calc.getThrottle());
        }
        assertEquals(0, calc.getThrottle());
        assertEquals(300, calc.getRudder());
    }

    private static Activity screen(RelativeLayout container) {
        // Puts the container into a resumed activity, so the controller's views are attached to a
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(container);
        return activity;
    }

    @Test
    public void theArrowButtonLetsGoOfItsPressedLookWhereverTheFingerLifts() {
        RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());
        new JoystickButtonController(screen(container), container).createViews();
        // The second child is the arrow button; the layout gives it a 200×200 size, so touch
        // coordinates fall on its areas.
        View arrows = container.getChildAt(1);
        arrows.layout(0, 0, 200, 200);
        // Drawables loaded from the same resource share one constant state, so comparing by
        // identity tells whether the plain background is back.
        Object plain = arrows.getBackground().getConstantState();
        for (int end : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            touch(arrows, MotionEvent.ACTION_DOWN, 190, 100); // the right arrow
            assertNotSame(plain, arrows.getBackground().getConstantState());
            // The finger lifts at the centre, away from the pressed arrow, and the loop checks
            // both ACTION_UP and ACTION_CANCEL.
            touch(arrows, end, 100, 100); // lifted at the centre
            assertSame(plain, arrows.getBackground().getConstantState());
        }
    }

    @Test
    public void theTiltPadStopsFollowingTheTiltWhenItsTouchIsCancelled() {
        RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());
        new JoystickSensorController(screen(container), container).createViews();
        // The second child that the sensor controller adds is the tilt pad.
        SensorTouchView pad = (SensorTouchView) container.getChildAt(1);
        // The knob's position before any touch is its resting spot.
        float centre = pad.touchImageX;
        touch(pad, MotionEvent.ACTION_DOWN, pad.r, pad.r);
        // While the touch is down, sensor input moves the knob away from its resting spot.
        pad.onSensorMove(0.5f, 0.5f);
        assertNotEquals(centre, pad.touchImageX, 0.01f);
        touch(pad, MotionEvent.ACTION_CANCEL, pad.r, pad.r); // a parent took the gesture
        // After the cancel, the same sensor input must leave the knob at its resting spot.
        pad.onSensorMove(0.5f, 0.5f);
        assertEquals(centre, pad.touchImageX, 0.01f);
    }
}
