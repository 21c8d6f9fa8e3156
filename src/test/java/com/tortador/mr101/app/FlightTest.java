/*
 * Runs the main flight screen through FlightScreen's setup, which starts a StandInDevice and
 * launches H264Activity aground. Each test acts as the user with presses and clicks, then checks
 * both the screen and the frames the device received. Device setters such as setBattery,
 * setCharging, setHeartbeats and setOverheated drive the refusals and warnings. payload(item,
 * subItem) reads the last AWLink frame of a kind: as the test comments say, 2/3 is take-off and
 * 2/0 the sticks. Tests that call close() themselves null activity and device so the inherited
 * @After does nothing more, then count live threads to prove background loops have ended.
 */
package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.common.fragments.Circle360Fragment;
import com.tortador.common.fragments.RecordFragment;
import com.tortador.common.fragments.WebViewFragment;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Main-screen flight jobs: lock, take-off and land with their refusals, hand-fly, emergency stop, link check, warnings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land") // the screen's own orientation: its controls show only in landscape
public class FlightTest extends FlightScreen {

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Polls until the battery label matches exactly; the offline test expects the empty string.
     */
    private void waitForBattery(String text) throws InterruptedException {
        waitFor(() -> text.equals(((TextView) view(R.id.battery_text)).getText().toString()));
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons compare as
     * R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLongPressUnlocksAndATapLocks() throws Exception {
        View lock = view(R.id.rl_lock_layout);
        // 500 ms is shorter than the 1200 ms unlock() holds, so the screen stays locked.
        press(lock, 500);
        view(R.id.landing_img).performClick();
        // Gives any take-off or stick frame time to reach the device before the null checks.
        AppStart.turn(300);
        assertEquals(R.drawable.lock, icon(R.id.lock_img));
        assertNull(payload(2, 3)); // locked: no take-off
        assertNull(payload(2, 0)); // and no sticks
        unlock();
        assertEquals(R.drawable.unlock, icon(R.id.lock_img));
        assertEquals(R.drawable.take_off, icon(R.id.landing_img));
        int[] lockAt = new int[2], landAt = new int[2]; // on the ground the land button stands beside the lock
        view(R.id.lock_img).getLocationInWindow(lockAt);
        view(R.id.landing_img).getLocationInWindow(landAt);
        // The land button sits exactly 56 dp right of the lock at the same height; at density 2.0
        // that is 112 px.
        assertEquals(lockAt[0] + Math.round(56 * activity.getResources().getDisplayMetrics().density), landAt[0]);
        assertEquals(lockAt[1], landAt[1]);
        // Once unlocked, stick frames start reaching the device.
        waitFor(() -> payload(2, 0) != null);
        // A 100 ms press counts as a tap: it locks and greys out take-off.
        press(lock, 100);
        assertEquals(R.drawable.lock, icon(R.id.lock_img));
        assertEquals(R.drawable.take_off_gray, icon(R.id.landing_img));
        assertFalse(view(R.id.landing_img).isEnabled());
    }

    @Test
    public void takeOffWarnsOnceOfLowBatteryInTheAirAndLands() throws Exception {
        unlock();
        view(R.id.landing_img).performClick();
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.sky);
        ByteBuffer p = payload(2, 3);
        // Take-off payload: byte 0 is the fly mode's ordinal, then little-endian floats at offsets
        // 1 and 5.
        assertEquals(AwlinkFlyMode.takeoff.ordinal(), p.get(0));
        assertEquals(1f, p.getFloat(1), 0);
        assertEquals(1f, p.getFloat(5), 0); // the stand-in's optical flow is Normal: with positioning
        // In the air, 15% is already enough to raise the automatic-return notice.
        device.setBattery(15);
        assertEquals(activity.getString(R.string.less_than_10_of_electricity_automatic_return), dialog());
        assertTrue(view(R.id.landing_img).isShown()); // the lock area hides in the air, the land button stays
        assertEquals(R.drawable.landing, icon(R.id.landing_img));
        view(R.id.landing_img).performClick();
        waitFor(() -> device.getFlyMode() == AwlinkFlyMode.land);
        // After landing, no second low-battery notice is up.
        assertNull(notice());
    }

    @Test
    public void takeOffAndHandFlyAreRefusedOnLowBatteryOrWhileCharging() throws Exception {
        device.setBattery(10);
        waitForBattery("10%");
        assertNull(notice()); // on the ground low battery only blocks
        unlock();
        view(R.id.landing_img).performClick();
        assertEquals(activity.getString(R.string.less_than_10_of_electricity_cannot_take_off), dialog());
        // Charging is checked at 50% so the low-battery refusal cannot be the one shown.
        device.setCharging(true);
        device.setBattery(50);
        waitForBattery("50%");
        view(R.id.landing_img).performClick();
        assertEquals(activity.getString(R.string.the_plane_is_charging_can_not_take_off), dialog());
        view(R.id.handfly_layout).performClick();
        assertEquals(activity.getString(R.string.the_plane_is_charging_can_not_take_off), dialog());
        // Neither refusal changed the fly mode or sent a take-off frame.
        assertEquals(AwlinkFlyMode.STOP, device.getFlyMode());
        assertNull(payload(2, 3));
    }

    @Test
    public void handFlyThenEmergencyStop() throws Exception {
        view(R.id.handfly_layout).performClick();
        waitFor(() -> device.getFlyMode() == AwlinkFlyMode.HANDFLY);
        view(R.id.iv_emergency).performClick();
        waitFor(() -> device.getFlyMode() == AwlinkFlyMode.STOP);
    }

    @Test
    public void lostHeartbeatsMarkThePlaneOfflineAndRefuseFlight() throws Exception {
        // With heartbeats stopped, the status goes offline and the battery label empties.
        device.setHeartbeats(false);
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.offline);
        waitForBattery("");
        unlock();
        view(R.id.landing_img).performClick();
        // While offline, the refusal text says another phone has control.
        assertEquals(activity.getString(R.string.the_plane_is_control_by_other_phone), dialog());
        view(R.id.handfly_layout).performClick();
        assertEquals(activity.getString(R.string.the_plane_is_control_by_other_phone), dialog());
        assertNull(payload(2, 3));
        // Heartbeats back, the status returns to aground without a relaunch.
        device.setHeartbeats(true);
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.aground);
    }

    @Test
    public void overTemperatureWarnsOnce() throws Exception {
        device.setOverheated(true);
        assertEquals(activity.getString(R.string.temperature_high), dialog());
        // A further second with the device still hot brings no second notice.
        AppStart.turn(1000);
        assertNull(notice());
    }
    @Test
    public void aClosedRecordPanelStopsCountingItsTime() throws Exception {
        // Both panel types show a tv_record_time counter and are checked the same way.
        for (DialogFragment panel : new DialogFragment[]{new Circle360Fragment(), new RecordFragment()}) {
            panel.setArguments(new Bundle());
            panel.show(activity.getSupportFragmentManager(), "record");
            AppStart.turn(100);
            TextView time = (TextView) panel.getView().findViewById(R.id.tv_record_time);
            // Waits until the counter text ends in "01", proving it has started counting.
            waitFor(() -> time.getText().toString().endsWith("01"));
            panel.dismiss(); // without stopRecord, as Back would
            // After 1.5 s any update already in flight has landed; the text must then stay
            // unchanged through 2.5 s more.
            AppStart.turn(1500);
            String shown = time.getText().toString();
            AppStart.turn(2500);
            assertEquals(shown, time.getText().toString());
        }
    }

    @Test
    public void theSignInPageStaysShownUntilItsCallback() throws Exception {
        new WebViewFragment().show(activity.getSupportFragmentManager(), "web");
        AppStart.turn(100);
        WebViewClient client = shadowOf(WebViewFragment.wv_net).getWebViewClient();
        // A sign-in page URL must leave the web view visible.
        client.shouldOverrideUrlLoading(WebViewFragment.wv_net, "https://accounts.google.com/signin/v2/challenge/pwd");
        AppStart.turn(100);
        assertEquals(View.VISIBLE, WebViewFragment.wv_net.getVisibility());
        client.shouldOverrideUrlLoading(WebViewFragment.wv_net, "http://localhost:8080/?error=access_denied"); // no token part
        AppStart.turn(100);
        assertFalse(WebViewFragment.wv_net.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBatteryBlinkThreadEndsWithTheScreen() throws Exception {
        // The nested class is found by its binary name, with $ before the inner class name.
        Class<?> blink = Class.forName("com.tortador.common.managers.MPowerManager$ShowPowerThread");
        waitFor(() -> running(blink) > 0);
        // Closed early, with both fields nulled, so FlightScreen's @After finds nothing to close
        // again.
        close();
        activity = null;
        device = null;
        waitFor(() -> running(blink) == 0);
    }

    @Test
    public void aSecondWarningShowsWhileTheFirstIsUp() throws Exception {
        unlock();
        view(R.id.landing_img).performClick();
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.sky);
        device.setBattery(15);
        waitFor(() -> notice() != null);
        device.setOverheated(true);
        // Both notices must be up at once; notice() returns the last one in the fragment list, so
        // dialog() reads and closes the later temperature notice first.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationYesFragment).count() == 2);
        assertEquals(activity.getString(R.string.temperature_high), dialog());
        assertEquals(activity.getString(R.string.less_than_10_of_electricity_automatic_return), dialog());
    }

    /** The threads now running this code. */
    private static long running(Class<?> code) {
        // Counts threads with any frame of that class on their current stack, whatever the
        // thread's own type.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
                .anyMatch(f -> f.getClassName().equals(code.getName()))).count();
    }

    @Test
    public void closingTheScreenEndsItsStickSenderAndItsEvents() throws Exception {
        H264Activity screen = activity;
        // The thread class is taken from the screen's own remoteSenseThread field.
        Class<?> sender = screen.remoteSenseThread.getClass();
        assertTrue(running(sender) > 0);
        close();
        activity = null;
        device = null;
        waitFor(() -> running(sender) == 0);
        // Destroying the screen must also unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void takeOffInAltitudeHoldModeIsSentOnceWithoutPositioning() throws Exception {
        // Set before unlock so it applies to this take-off.
        TachApplication.getInstance().setAltitudeHeightMode(true);
        unlock();
        view(R.id.landing_img).performClick();
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.sky);
        // Half a second more lets a repeated take-off frame reach the device if one were sent.
        AppStart.turn(500);
        // The last take-off frame has 0 at offset 5, where the normal take-off test has 1 with
        // positioning.
        assertEquals(0f, payload(2, 3).getFloat(5), 0); // no second take-off with positioning
    }
}
