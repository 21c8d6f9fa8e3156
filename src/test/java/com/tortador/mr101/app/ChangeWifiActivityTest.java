/*
 * Drives the Wi-Fi password change screen against a StandInDevice and checks what the camera
 * receives. The first test follows one user session. Seven-character entries leave the modify
 * button disabled, and a mismatched pair raises a toast and sends nothing. A matching pair sends
 * set_wifi with the camera's SSID, and a faked rejoin broadcast then confirms the change and
 * stores the password. The second test counts ConnectWifiThread instances across the JVM to show
 * that retries end with the screen, whether the confirmation comes while the screen is paused or
 * after it is gone.
 */
package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.connect;
import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.tap;
import static com.tortador.mr101.app.OnDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.stub.StandInDevice;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Changing the camera's Wi-Fi password (flight screen, Settings, Device, change password). */
@RunWith(RobolectricTestRunner.class)
public class ChangeWifiActivityTest {

    /**
     * Assigned by connect() in each test; getLastCommand reads back what it received, by command
     * name.
     */
    private StandInDevice device;

    /**
     * Runs after every test, passed or failed, so each connect() is matched by a disconnect.
     */
    @After
    public void disconnect() {
        OnDevice.disconnect();
    }

    @Test
    public void aNewPasswordReachesTheCameraAfterShortAndMismatchedOnesAreRefused() throws Exception {
        device = connect();
        TachApplication app = TachApplication.getInstance();
        // The flight screen lies under the settings screens: Android pauses, stops and saves it.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(H264Activity.h264Activity);
        android.callActivityOnStop(H264Activity.h264Activity);
        android.callActivityOnSaveInstanceState(H264Activity.h264Activity, new Bundle());
        ChangeWifiActivity screen = open(ChangeWifiActivity.class);
        EditText password = screen.findViewById(R.id.new_password_et);
        EditText again = screen.findViewById(R.id.new_password_again_et);
        View modify = screen.findViewById(R.id.modify_btn);
        // Both entries are seven characters and equal, yet the button stays disabled.
        password.setText("abc1234");
        again.setText("abc1234");
        assertFalse(modify.isEnabled());

        // Same length, differing only in the last character, so only the equality check can refuse
        // this pair.
        password.setText("newpass99");
        again.setText("newpass98");
        tap(screen, R.id.modify_btn);
        assertEquals(screen.getString(R.string.entered_passwords_differ), ShadowToast.getTextOfLatestToast());
        // Null shows the mismatch was refused before any command reached the device.
        assertNull(device.getLastCommand("set_wifi"));

        again.setText("newpass99");
        tap(screen, R.id.modify_btn);
        // Polled, because the command may not have reached the device when the tap returns.
        waitFor(() -> device.getLastCommand("set_wifi") != null);
        JSONObject cmd = device.getLastCommand("set_wifi");
        // The SSID is not typed on this screen, yet it arrives as the camera's current network
        // name; only the password is new.
        assertEquals("MR101_TEST", cmd.getString("ssid"));
        assertEquals("newpass99", cmd.getString("password"));
        // The "fix_type" fragment is up while the change awaits confirmation; it must be gone once
        // the rejoin is seen.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fix_type").isAdded());

        // The phone rejoins the camera's network.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("MR101_TEST");
        // Sets the shadow WifiManager's current connection to the camera's SSID, so anything
        // reading the connection sees the camera's network.
        shadowOf(WifiHandle.getInstance(app).getWifiManager()).setConnectionInfo(joined);
        // The broadcast carries a NetworkInfo in the CONNECTED state with type 1, subtype 0 and
        // isAvailable true.
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        String done = screen.getString(R.string.wifi_modify_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // Read back from the app-wide camera info after the success toast.
        assertEquals("newpass99", app.getCameraInfo().getWifiPassword());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fix_type"));

        // The flight screen then rejoins the network saved at sync, which no broadcast confirms: after 11 tries it gives up.
        String failed = screen.getString(R.string.wificonnect_failure);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Thread.getAllStackTraces spans the whole JVM, so a leftover ConnectWifiThread from any
     * screen in this JVM is counted too.
     */
    private static long retrying() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ChangeWifiActivity.ConnectWifiThread).count();
    }

    /** A new password sent from a fresh screen; the command's reply is not yet delivered. */
    private ActivityController<ChangeWifiActivity> sent(String password) {
        // setup() takes the activity through create, start and resume, so its views are live
        // before the fields are filled.
        ActivityController<ChangeWifiActivity> screen = Robolectric.buildActivity(ChangeWifiActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.new_password_et)).setText(password);
        ((EditText) screen.get().findViewById(R.id.new_password_again_et)).setText(password);
        // The click is made without turning the main looper, so the caller decides when the
        // device's reply is handled.
        screen.get().findViewById(R.id.modify_btn).performClick();
        return screen;
    }

    @Test
    public void aChangeConfirmedAfterTheScreenIsLeftRetriesNoLongerThanTheScreenLives() throws Exception {
        device = connect();
        // Only paused, so the screen still exists when the confirmation arrives, and retrying must
        // begin.
        ActivityController<ChangeWifiActivity> screen = sent("newpass77").pause();
        waitFor(() -> retrying() > 0); // confirmed while paused: the screen is still there
        // Once stopped and destroyed, the screen's retry threads must all end.
        screen.stop().destroy();
        waitFor(() -> retrying() == 0);
        assertEquals(0, retrying());

        // Second case: the screen is destroyed before its reply is handled, so the confirmation
        // finds no live screen.
        sent("newpass66").pause().stop().destroy();
        // Confirms the device did get the second password before the thread count is checked.
        waitFor(() -> "newpass66".equals(device.getLastCommand("set_wifi").optString("password")));
        // Half a second of looper time gives a late confirmation the chance to start a retry,
        // which would then show up in the count.
        AppStart.turn(500);
        assertEquals(0, retrying());
    }
}
