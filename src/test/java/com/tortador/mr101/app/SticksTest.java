/*
 * Tests the on-screen sticks, the control level, and the flip and trim panels of the flight
 * screen. The activity, unlock, payload and waitFor come from FlightScreen. The tests touch the
 * pads or click the panels and then wait until the outgoing frame read through payload holds the
 * expected values. beforeLaunch uses the running test's name to turn on altitude hold only for the
 * trim test, because the trim button is hidden without it.
 */
package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/** The on-screen sticks (touch mode), the control level, and the flip and trim panels beside them. */
@RunWith(RobolectricTestRunner.class)
public class SticksTest extends FlightScreen {

    /**
     * Lets beforeLaunch see which test is about to run.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeLaunch() {
        // Altitude hold is set both on the application instance and in preferences. The other
        // tests start without it, which is why theFlipPanel test finds the trim button GONE.
        if (name.getMethodName().startsWith("trim")) { // the altitude-hold setting, as SettingActivity stores it
            TachApplication.getInstance().setAltitudeHeightMode(true);
            SharedPreferencesUtil.setAltitudeHeightMode(RuntimeEnvironment.getApplication(), true);
        }
    }

    /** ll_center_layout holds the left pad, the right pad, the switch column, the flip panel and the trim panel. */
    private View joystick(int i) {
        // The index picks a child by position: 0 and 1 are the pads, 2 the switch column, 3 the
        // flip panel and 4 the trim panel.
        return ((ViewGroup) activity.findViewById(R.id.ll_center_layout)).getChildAt(i);
    }

    private View switchButton(int i) {
        // In the switch column, child 0 toggles the flip panel and child 1 toggles the trim panel.
        return ((ViewGroup) joystick(2)).getChildAt(i);
    }

    private static void touch(View pad, int action, float dx, float dy) {
        // The event is placed in pad coordinates at the centre plus ten radii times dx and dy, far
        // past the edge, which gives full deflection. y is subtracted so a positive dy points up.
        // For example, a 200 px pad gives r = 100, and dx = 1 gives x = 1100.
        float r = pad.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen) / 2f; // the pad's radius
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r + dx * 10 * r, r - dy * 10 * r, 0));
    }

    /** Waits until the sticks sent are roll, pitch, yaw, throttle. */
    private void waitForSticks(int roll, int pitch, int yaw, int throttle) throws InterruptedException {
        waitFor(() -> {
            ByteBuffer p = payload(2, 0);
            // The frame is null until one has been sent. It holds four shorts at byte offsets 0,
            // 2, 4 and 6: roll, pitch, yaw and throttle.
            return p != null && p.getShort(0) == roll && p.getShort(2) == pitch && p.getShort(4) == yaw && p.getShort(6) == throttle;
        });
    }

    private void clickLevel(String label) {
        // Each click moves to the next level, and both the label and the stored level must show
        // it.
        activity.findViewById(R.id.controlscale_layout).performClick();
        assertEquals(label, ((TextView) activity.findViewById(R.id.controlscale_button)).getText().toString());
        assertEquals(label, SharedPreferencesUtil.getControlScaleLevel(activity).toString());
    }

    @Test
    public void sticksAreSentScaledByTheControlLevel() throws Exception {
        touch(joystick(0), MotionEvent.ACTION_DOWN, 0, 1); // throttle full up
        touch(joystick(1), MotionEvent.ACTION_DOWN, 1, 0); // roll full right
        unlock();
        // Full stick is 300 at LV1, 600 at LV2 and 1000 at LV3.
        waitForSticks(300, 0, 0, 300); // LV1 (O14: nothing stored yet)
        clickLevel("LV2");
        waitForSticks(600, 0, 0, 600);
        clickLevel("LV3");
        waitForSticks(1000, 0, 0, 1000);
        // The right pad moves without being lifted, so roll goes back to 0. Lifting the left pad
        // then brings throttle to 0.
        touch(joystick(1), MotionEvent.ACTION_MOVE, 0, -1); // pitch full back
        touch(joystick(0), MotionEvent.ACTION_UP, 0, 1);
        waitForSticks(0, -999, 0, 0); // JoystickCalculator rounds -1000 + 0.5 toward zero
        clickLevel("LV1");
        waitForSticks(0, -299, 0, 0);
    }

    @Test
    public void theFlipPanelSendsFlipsInFourDirections() throws Exception {
        assertEquals(View.GONE, switchButton(1).getVisibility()); // no trim without altitude hold
        switchButton(0).performClick();
        // Flip mode hides the right pad.
        assertEquals(View.GONE, joystick(1).getVisibility());
        int[] arrows = {R.id.tabledfourbutton_up, R.id.tabledfourbutton_down, R.id.tabledfourbutton_left, R.id.tabledfourbutton_right};
        // The arrows, in the order up, down, left, right, must send flip directions 0, 1, 2 and 3.
        for (int n = 0; n < 4; n++) {
            joystick(3).findViewById(arrows[n]).performClick();
            // Copies n into a local the lambda can capture.
            float flip = n;
            // In this frame, byte 0 is the fly-mode ordinal and the float at offset 1 is the
            // direction.
            waitFor(() -> payload(2, 3) != null && payload(2, 3).get(0) == AwlinkFlyMode.flip.ordinal() && payload(2, 3).getFloat(1) == flip);
        }
        switchButton(0).performClick();
        assertEquals(View.VISIBLE, joystick(1).getVisibility());
        assertEquals(View.GONE, joystick(3).getVisibility());
    }

    @Test
    public void trimStepsAreStoredAndSent() throws Exception {
        switchButton(1).performClick();
        // The trim toggle shows the trim panel and hides the flip toggle.
        assertEquals(View.VISIBLE, joystick(4).getVisibility());
        assertEquals(View.GONE, switchButton(0).getVisibility());
        joystick(4).findViewById(R.id.tabledfourbutton_up).performClick();
        joystick(4).findViewById(R.id.tabledfourbutton_left).performClick();
        // Each press is a 0.1 step: up raises lifting and left lowers aileron.
        assertEquals(0.1f, SharedPreferencesUtil.getLifting(activity), 1e-6);
        assertEquals(-0.1f, SharedPreferencesUtil.getAileron(activity), 1e-6);
        // The trim frame holds floats at offsets 0, 4 and 8: aileron, lifting and a third value
        // that stays 0.
        waitFor(() -> payload(2, 5) != null && payload(2, 5).getFloat(0) == -0.1f && payload(2, 5).getFloat(4) == 0.1f
                && payload(2, 5).getFloat(8) == 0f);
        joystick(4).findViewById(R.id.tabledfourbutton_down).performClick();
        joystick(4).findViewById(R.id.tabledfourbutton_right).performClick();
        // The opposite presses bring both values back to zero.
        waitFor(() -> payload(2, 5).getFloat(0) == 0f && payload(2, 5).getFloat(4) == 0f);
        assertEquals(0f, SharedPreferencesUtil.getLifting(activity), 1e-6);
    }
}
