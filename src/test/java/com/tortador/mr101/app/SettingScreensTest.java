/*
 * Checks the settings screens by tapping rows through OnDevice and reading the result back from
 * three places: the TachApplication singleton, SharedPreferencesUtil, and the row's icon or check
 * image. Tests that reach the camera connect first and read the device's last command or control
 * frame. The in-flight test takes off through Controller before opening the settings. The @After
 * hook disconnects whatever a test connected.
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

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.tortador.awlink.bean.AwlinkCheckMode;
import com.tortador.awlink.bean.AwlinkConstants;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.flycontrol.joystick.model.JoystickControlMode;
import com.tortador.imagetransfer.model.ImageTranferMode;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.Controller;
import com.tortador.mr101.util.SharedPreferencesUtil;
import com.tortador.stub.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings menu's switches and the mode, resolution and calibration screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final TachApplication app = TachApplication.getInstance();
    private StandInDevice device;

    @After
    public void disconnect() {
        OnDevice.disconnect();
    }

    private static int icon(Activity screen, int id) {
        // Returns the resource id the ImageView's drawable was created from, so an icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void altitudeHoldAndFullScreenSwitchesAreStored() {
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.althold_mode_img);
        tap(setting, R.id.full_screen_img);
        // Each switch must agree in memory and in stored preferences.
        assertTrue(app.isAltitudeHeightMode() && SharedPreferencesUtil.isAltitudeHeightMode(app));
        assertTrue(app.isFullScreen() && SharedPreferencesUtil.isFullScreen(app));
        assertEquals(R.drawable.butn_open, icon(setting, R.id.althold_mode_img));
        assertEquals(R.drawable.butn_open, icon(setting, R.id.full_screen_img));
        tap(setting, R.id.full_screen_img);
        // A second tap turns full screen off in both places.
        assertFalse(app.isFullScreen() || SharedPreferencesUtil.isFullScreen(app));
    }

    @Test
    public void altitudeHoldIsRefusedInFlight() throws Exception {
        connect();
        Controller.getInstance().setFlyModeOfTakeOff(false);
        // The settings screen opens only once the status is sky, so the tap below runs into the
        // in-flight refusal.
        waitFor(() -> app.getStatus() == AwlinkStatus.sky);
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.althold_mode_img);
        assertEquals(setting.getString(R.string.no_setting_of_flying), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isAltitudeHeightMode() || SharedPreferencesUtil.isAltitudeHeightMode(app));
        // After the refusal the icon stays on the closed drawable.
        assertEquals(R.drawable.butn_close, icon(setting, R.id.althold_mode_img));
    }

    @Test
    public void controlModeIsStored() {
        ControlModeActivity screen = open(ControlModeActivity.class);
        tap(screen, R.id.sensormode_layout);
        assertEquals(JoystickControlMode.Sensor, app.getControlMode());
        assertEquals(JoystickControlMode.Sensor, SharedPreferencesUtil.getControlMode(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sensormode_image).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.touchmode_image).getVisibility());
    }

    @Test
    public void imageTransferModeIsStored() {
        ImageTransferModeActivity screen = open(ImageTransferModeActivity.class);
        tap(screen, R.id.fcs_layout);
        assertEquals(ImageTranferMode.FCS, app.getImageTranferMode());
        assertEquals(ImageTranferMode.FCS, SharedPreferencesUtil.getImageTranferMode(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fcs_image).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.acs_image).getVisibility());
    }

    @Test
    public void previewResolutionChangeReachesTheCamera() throws Exception {
        device = connect();
        PreviewResolutionActivity screen = open(PreviewResolutionActivity.class);
        tap(screen, R.id.rvga_layout);
        String done = screen.getString(R.string.set_preview_success);
        // The success toast is awaited before the command is read, so the request has reached the
        // device by then.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        JSONObject cmd = device.getLastCommand("set_resolution");
        // R_VGA is sent to the camera as 640x480.
        assertEquals(640, cmd.getInt("width"));
        assertEquals(480, cmd.getInt("height"));
        assertEquals(PreviewResolutionMode.R_VGA, app.getPreviewResolutionMode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvga_image).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.r720p_image).getVisibility());
    }

    @Test
    public void compassAndAccelerometerCalibrationsRunTo100() throws Exception {
        device = connect();
        CalibrateActivity screen = open(CalibrateActivity.class);
        calibrate(screen, R.id.mag_level_layout, AwlinkCheckMode.MAG, R.string.mag_finish);
        // The two finish texts differ, so the second calibration's wait cannot end on the first
        // one's toast.
        calibrate(screen, R.id.acc_calibrate_layout, AwlinkCheckMode.ACC, R.string.acc_finish);
    }

    private void calibrate(CalibrateActivity screen, int row, AwlinkCheckMode mode, int finished) throws Exception {
        tap(screen, row);
        // The last frame sent with the control item and the check subitem, which the row's tap
        // should have produced.
        byte[] check = device.getLastFrame(AwlinkConstants.ITEM_CONTROL, AwlinkConstants.SUBITEM_CONTROL_CHECK);
        // Byte 5 of that frame carries the check mode as its ordinal, for example MAG's ordinal
        // for the compass row.
        assertEquals(mode.ordinal(), check[5]);
        String done = screen.getString(finished);
        FragmentManager dialogs = screen.getSupportFragmentManager();
        // Waits for both the finish toast and the removal of the dialog tagged fix_type, so the
        // next calibration starts with no dialog showing.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()) && dialogs.findFragmentByTag("fix_type") == null);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertNull(dialogs.findFragmentByTag("fix_type"));
    }
}
