/*
 * Checks two screens against a StandInDevice. The device screen must show the camera's Wi-Fi name
 * and password read-only and open the change screen on tap. The preview test screen is opened
 * without OnDevice.connect, on a device started by hand, and must reach preview and fill the
 * camera info by itself. A tap on its video surface reveals a quit button that finishes the
 * screen.
 */
package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.connect;
import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.started;
import static com.tortador.mr101.app.OnDevice.tap;
import static com.tortador.mr101.app.OnDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.stub.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device screen and the preview test screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Runs after both tests, including the preview test, which never called connect().
     */
    @After
    public void disconnect() {
        OnDevice.disconnect();
    }

    @Test
    public void deviceScreenShowsTheCamerasWifiAndOpensTheChange() throws Exception {
        connect();
        DeviceActivity screen = open(DeviceActivity.class);
        EditText name = screen.findViewById(R.id.et_name);
        EditText password = screen.findViewById(R.id.et_password);
        assertEquals("MR101_TEST", name.getText().toString());
        assertEquals("12345678", password.getText().toString());
        // The || makes the assert fail if either field is editable.
        assertFalse(name.isEnabled() || password.isEnabled());
        tap(screen, R.id.changer_password_layout);
        assertEquals(ChangeWifiActivity.class.getName(), started(screen));
    }

    @Test
    public void previewTestScreenConnectsSyncsAndPreviewsOnItsOwn() throws Exception {
        TachApplication app = TachApplication.getInstance();
        AppStart.gatewayAtDevice();
        // Started directly rather than through connect(), so any connection and sync has to come
        // from the screen itself.
        StandInDevice device = StandInDevice.start();
        try {
            PreviewTestActivity screen = open(PreviewTestActivity.class);
            waitFor(() -> PreviewController.getInstance().isPreviewing());
            // A filled-in Wi-Fi name shows the camera info was synced, not only that a link
            // exists.
            assertEquals("MR101_TEST", app.getCameraInfo().getWifiName());
            assertTrue(PreviewController.getInstance().isPreviewing());
            View quit = screen.findViewById(R.id.button_quitvr);
            // Tapping the video surface reveals the quit button, which is tapped next.
            tap(screen, R.id.surfaceview);
            assertEquals(View.VISIBLE, quit.getVisibility());
            tap(screen, R.id.button_quitvr);
            assertTrue(screen.isFinishing());
        } finally {
            PreviewController.getInstance().stopPreview();
            device.stop();
        }
    }
}
