package com.tortador.mr101.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.stub.StandInDevice;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/** Not a test: starts the stand-in device and the app up to the main screen showing the camera's preview. */
public abstract class MainScreenHarness {

    protected StandInDevice device;
    protected H264Activity activity;

    @Before
    public void launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device = StandInDevice.start();
        activity = AppStart.launch(RuntimeEnvironment.getApplication(), 0);
        // until gives up silently after 10 s, so a launch that never reaches preview shows up
        // later as a failing assertion in the test itself.
        until(() -> TachApplication.getInstance().getCameraInfo() != null && PreviewController.getInstance().isPreviewing(), 10000);
    }

    /** Android destroys the screen when the test is over; the device goes off. */
    @After
    public void close() {
        try {
            if (activity != null) {
                EventBus.getDefault().unregister(activity);
                Instrumentation android = InstrumentationRegistry.getInstrumentation();
                android.callActivityOnPause(activity);
                android.callActivityOnStop(activity);
                android.callActivityOnDestroy(activity);
            }
        } finally {
            if (device != null) {
                device.stop();
            }
        }
    }

    protected static void until(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls in 50 ms steps, so ms = 3000 allows at most 60 turns; the condition is checked
        // before each turn, so one already true costs no turn.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            AppStart.turn(50);
        }
    }

    protected void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the point (10, 10) is in the
        // view's own coordinates.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The shown dialog saying this (the screen's dialogs all have the tag "fix_type"), or null. */
    protected View dialog(int text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments that are not added or have no view are skipped, so a dismissed dialog no
            // longer matches.
            View v = f.isAdded() ? f.getView() : null;
            TextView content = v == null ? null : (TextView) v.findViewById(R.id.tv_exit_app);
            if (content != null && content.getText().toString().equals(activity.getString(text))) {
                return v;
            }
        }
        return null;
    }
}
