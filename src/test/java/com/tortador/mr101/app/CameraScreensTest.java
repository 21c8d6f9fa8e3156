package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.connect;
import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.started;
import static com.tortador.mr101.app.OnDevice.tap;
import static com.tortador.mr101.app.OnDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.model.CameraInfo;
import com.tortador.stub.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.ToIntFunction;

/** The camera menu and its four setting screens, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    private StandInDevice device;

    @After
    public void disconnect() {
        // Runs after every test, including those that already stopped the device.
        OnDevice.disconnect();
    }

    @Test
    public void rowsOpenTheirScreensOnlyWithTheCameraLinked() throws Exception {
        CameraActivity menu = open(CameraActivity.class);
        tap(menu, R.id.exposure_layout);
        assertEquals(menu.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));

        device = connect();
        // Rows and screens pair up by index. started gives the started activity's class name,
        // which is compared with getName.
        int[] rows = {R.id.white_balance_layout, R.id.exposure_layout, R.id.contrast_layout, R.id.brightness_layout};
        Class<?>[] screens = {WhiteBalanceActivity.class, ExposureActivity.class, ContrastActivity.class, BrightnessActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(menu, rows[i]);
            assertEquals(screens[i].getName(), started(menu));
        }
    }

    @Test
    public void factoryResetResetsTheCameraAndSyncsAgain() throws Exception {
        device = connect();
        CameraInfo before = TachApplication.getInstance().getCameraInfo();
        CameraActivity menu = open(CameraActivity.class);
        tap(menu, R.id.factory_reset_layout);
        // The reset syncs camera info again, which shows as a new CameraInfo object, so the wait
        // compares references rather than values.
        waitFor(() -> TachApplication.getInstance().getCameraInfo() != before);
        assertNotNull(device.getLastCommand("reset_camera"));
        assertEquals(menu.getString(R.string.factory_reset_success), ShadowToast.getTextOfLatestToast());
        assertTrue(TachApplication.getInstance().getCameraInfo() != before);
    }

    @Test
    public void whiteBalanceReachesTheCameraAndRollsBackOnFailure() throws Exception {
        device = connect();
        CameraInfo info = TachApplication.getInstance().getCameraInfo();
        WhiteBalanceActivity screen = open(WhiteBalanceActivity.class);
        tap(screen, R.id.cloudy_layout);
        // Cloudy is stored in CameraInfo as white balance 2 and sent as value 2.
        waitFor(() -> info.getWhiteBalance() == 2);
        assertEquals(2, device.getLastCommand("set_white_balance").getInt("value"));
        assertTrue(screen.findViewById(R.id.cloudy_img).isSelected());

        // The night tap fails with the camera stopped, so cloudy stays selected and the stored
        // value stays 2.
        failNextChange(screen, R.id.night_layout);
        assertTrue(screen.findViewById(R.id.cloudy_img).isSelected());
        assertFalse(screen.findViewById(R.id.night_img).isSelected());
        assertEquals(2, info.getWhiteBalance());
    }

    @Test
    public void exposureReachesTheCameraAndRollsBackOnFailure() throws Exception {
        stepAndRollBack(ExposureActivity.class, "set_exposure", CameraInfo::getExposure);
    }

    @Test
    public void contrastReachesTheCameraAndRollsBackOnFailure() throws Exception {
        stepAndRollBack(ContrastActivity.class, "set_contrast", CameraInfo::getContrast);
    }

    @Test
    public void brightnessReachesTheCameraAndRollsBackOnFailure() throws Exception {
        stepAndRollBack(BrightnessActivity.class, "set_brightness", CameraInfo::getBrightness);
    }

    /** "+" moves the bar from 0 to 1; then "-" with the camera gone puts the bar back on 1. */
    private void stepAndRollBack(Class<? extends Activity> screenClass, String cmd, ToIntFunction<CameraInfo> value)
            throws Exception {
        device = connect();
        CameraInfo info = TachApplication.getInstance().getCameraInfo();
        Activity screen = open(screenClass);
        SeekBar bar = screen.findViewById(R.id.seekBar);
        // The bar reads 4 before any step and 5 once the value is 1, so its progress sits four
        // above the setting: 0 maps to 4.
        assertEquals(4, bar.getProgress());
        tap(screen, R.id.add_layout);
        // The CameraInfo fetched before the tap is the one that changes, so waiting on it shows
        // the update reached the app's state.
        waitFor(() -> value.applyAsInt(info) == 1);
        assertEquals(1, device.getLastCommand(cmd).getInt("value"));
        assertEquals(5, bar.getProgress());

        failNextChange(screen, R.id.subtract_layout);
        assertEquals(5, bar.getProgress());
        assertEquals(1, value.applyAsInt(info));
    }

    /** The camera goes away; the next change fails with the screen's message. */
    private void failNextChange(Activity screen, int id) throws Exception {
        device.stop();
        tap(screen, id);
        waitFor(() -> "Set fail0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Set fail0", ShadowToast.getTextOfLatestToast());
    }
}
