/*
 * Shows dialogs from the common fragments package on a bare FragmentActivity and checks them
 * through their views. show() commits each dialog under the tag "dialog" and idles the main
 * looper, so the dialog's view exists before any lookup. The tests cover a captured JPEG being
 * displayed, the two calibration dialogs refusing to confirm while a field is blank, and the Wi-Fi
 * prompt keeping its network name across an activity recreation.
 */
package com.tortador.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.mr101.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The shared dialogs on a plain screen: captured picture, calibration fields, Wi-Fi password. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /**
     * setup() takes the activity to the resumed state, so fragment transactions can commit. JUnit
     * builds a new test instance, and so a new screen, for each test.
     */
    private final ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();

    private <T extends DialogFragment> T show(T dialog) {
        // The fixed tag is what the recreation test uses to find the restored dialog.
        dialog.show(screen.get().getSupportFragmentManager(), "dialog");
        // show() only schedules the transaction; idling the looper runs it, so getView() is not
        // null afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theCapturedPictureIsShown() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40×30 JPEG, so the dialog has a file it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShowPictures.ShowPicturesFragment dialog = new ShowPictures.ShowPicturesFragment();
        dialog.setPath(file.getPath());
        show(dialog);
        assertNotNull(((ImageView) dialog.getView().findViewById(R.id.iv_captured_pic)).getDrawable());
    }

    @Test
    public void aBlankCalibrationFieldKeepsTheDialogOpen() {
        // Array slots, because a lambda can only change state it captures through an effectively
        // final reference.
        boolean[] confirmed = new boolean[2];
        InchingFragment one = new InchingFragment();
        one.setConfirmHandler(() -> confirmed[0] = true);
        InchingFragment2 two = new InchingFragment2();
        two.setConfirmHandler(() -> confirmed[1] = true);
        // Both dialogs are shown up front and then checked in turn with the same steps.
        for (DialogFragment dialog : new DialogFragment[]{show(one), show(two)}) {
            ((EditText) dialog.getView().findViewById(R.id.et_param1)).setText("1");
            ((EditText) dialog.getView().findViewById(R.id.et_param2)).setText("2");
            // The third field is still blank here, so confirming must leave the dialog added.
            dialog.getView().findViewById(R.id.btn_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isAdded());
            ((EditText) dialog.getView().findViewById(R.id.et_param3)).setText("3");
            // All three fields are filled now, so confirming dismisses the dialog and runs its
            // handler.
            dialog.getView().findViewById(R.id.btn_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        }
        assertTrue(confirmed[0] && confirmed[1]);
    }

    @Test
    public void theWifiPasswordPromptKeepsTheNetworkNameWhenTheScreenTurns() {
        ConnectWifiFragment dialog = new ConnectWifiFragment();
        dialog.setContent("MR101_HOME");
        show(dialog);
        // Destroys the activity and builds a new one; the manager restores the dialog under the
        // same tag, so the name set before must survive through saved state.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectWifiFragment again = (ConnectWifiFragment) screen.get().getSupportFragmentManager().findFragmentByTag("dialog");
        String prompt = ((TextView) again.getView().findViewById(R.id.tv_check_content)).getText().toString();
        // The expected text is the wifi_name_password resource formatted with the network name.
        assertEquals(screen.get().getString(R.string.wifi_name_password, "MR101_HOME"), prompt);
    }
}
