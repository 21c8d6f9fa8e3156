package com.tortador.mr101.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** Main-screen jobs around the camera: TF card, firmware upgrade, other screens, exit and full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainScreenJobsTest extends MainScreenHarness {

    private String toastAfter(Runnable action) throws InterruptedException {
        // Clearing toasts first makes the wait end only on a toast caused by action, not on one
        // left over from launch.
        ShadowToast.reset();
        action.run();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        // Returns null if no toast appears within 3 s, which makes the caller's assertEquals fail
        // against the expected text.
        return ShadowToast.getTextOfLatestToast();
    }

    private String sdcardText() {
        TextView tv = (TextView) activity.findViewById(R.id.sdcard_tv);
        // Any state other than VISIBLE reads as "(hidden)", so a label hidden after unplugging
        // compares as a plain string.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "(hidden)";
    }

    @Test
    public void tfCardStatesAreShownAndAFailedCardIsFormattedOnRequest() throws Exception {
        assertEquals("75%", sdcardText()); // 3000 of 4000 MB free
        assertEquals(activity.getString(R.string.tfcard_remove), toastAfter(() -> device.setTfCard("unplugged")));
        assertEquals("(hidden)", sdcardText());
        assertEquals(activity.getString(R.string.tfcard_unsupport), toastAfter(() -> device.setTfCard("unsupported")));

        // A mount failure gives no toast here; it brings up a dialog, which is found by its
        // message text.
        device.setTfCard("mount_failed");
        until(() -> dialog(R.string.tfcard_formate_error_tip) != null, 3000);
        dialog(R.string.tfcard_formate_error_tip).findViewById(R.id.tv_confirm).performClick();
        // After the confirm click the app asks the device to format, and the label reaching 100%
        // shows the card now reports all space free.
        until(() -> "100%".equals(sdcardText()), 3000);
        assertNotNull(device.getLastCommand("format_tf"));
        assertEquals("100%", sdcardText());
    }

    @Test
    public void newerShippedFirmwareIsOfferedAndUploadedToTheCamera() throws Exception {
        assertNotNull("FTP needs port 21 (root)", device.getFtpRoot());
        // The camera reports 1.0.0; the app ships MR101_V1.0.1.bin.
        until(() -> dialog(R.string.upgrade_new_version_message) != null, 3000);
        // Kept to tell a later sync apart by identity: the loop below ends once getLastCommand
        // returns a different object.
        Object firstSync = device.getLastCommand("sync");
        dialog(R.string.upgrade_new_version_message).findViewById(R.id.tv_confirm).performClick();
        until(() -> dialog(R.string.upgrade_new_version_success) != null, 10000);
        assertNotNull(dialog(R.string.upgrade_new_version_success));
        until(() -> device.getLastCommand("sync") != firstSync, 3000); // the app syncs again: the camera now runs 1.0.1
        // This wait is expected to run its full 2 s, because the offer must not come back once the
        // camera reports the new version.
        until(() -> dialog(R.string.upgrade_new_version_message) != null, 2000);
        assertNull(dialog(R.string.upgrade_new_version_message));
        assertNotSame(firstSync, device.getLastCommand("sync"));

        // Reads the shipped asset in 4 KB chunks so it can be compared byte for byte with the file
        // the app uploaded over FTP.
        ByteArrayOutputStream shipped = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open("firmware/MR101_V1.0.1.bin")) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                shipped.write(b, 0, n);
            }
        }
        File uploaded = new File(device.getFtpRoot(), "upgrade/MR101_V1.0.1.bin");
        assertArrayEquals(shipped.toByteArray(), Files.readAllBytes(uploaded.toPath()));
    }

    private Class<?> opened(int button) throws ClassNotFoundException {
        activity.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the screen its own click started.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryAndVrButtonsOpenTheirScreens() throws Exception {
        assertEquals(GalleryActivity.class, opened(R.id.gallery_layout));
        assertEquals(VRActivity.class, opened(R.id.vr_layout));
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsExitsTheApp() throws Exception {
        assertEquals(activity.getString(R.string.finish_app), toastAfter(() -> activity.findViewById(R.id.close_app_layout).performClick()));
        // System.exit would end the test's JVM: a security manager turns it into an exception.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit()); // allowed by surefire's -Djava.security.manager=allow
        try {
            // The first click only showed the finish_app toast; this second press inside the
            // window reaches System.exit(0), which NoExit turns into the exception caught below.
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The exception stops onBackPressed at the exit call, so finishing must already have been
        // requested before it.
        assertTrue(activity.isFinishing());
    }

    /** Left uninstrumented, so that Robolectric's hooks do not call back into it. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        /**
         * Every other permission check passes, so only exit is blocked.
         */
        @Override public void checkPermission(Permission perm) { }
        /**
         * The message carries the status, so System.exit(0) gives "exit 0".
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    public void inFullScreenATapShowsTheBarsForFiveSeconds() throws Exception {
        activity.findViewById(R.id.setting_layout).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(activity);
        android.callActivityOnStop(activity);
        // The settings screen is built from the intent the click produced, while the main screen
        // sits paused and stopped as if the user had left it.
        Activity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.full_screen_img).performClick();
        screen.finish();
        // Restart, start and resume bring the main screen back, after which the bars are expected
        // hidden because full screen was switched on.
        android.callActivityOnRestart(activity);
        android.callActivityOnStart(activity);
        android.callActivityOnResume(activity);
        View bars = activity.findViewById(R.id.top_layout);
        assertEquals(View.GONE, bars.getVisibility());

        touch(R.id.surfaceview, MotionEvent.ACTION_DOWN);
        touch(R.id.surfaceview, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // At 4900 ms after the tap the bars are still shown; 200 ms more (5100 in all) and they
        // are gone, which brackets the 5 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, bars.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bars.getVisibility());
    }
}
