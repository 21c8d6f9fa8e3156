package com.tortador.mr101.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.UdpControlClient;
import com.tortador.stub.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

/** Shared setup of the flight tests: the stand-in device, H264Activity launched against it, and user gestures. */
public abstract class FlightScreen {

    protected StandInDevice device;
    protected H264Activity activity;

    /** Runs before the launch: set up the device or the stored settings here. */
    protected void beforeLaunch() throws Exception {
    }

    @Before
    public void launch() throws Exception {
        H264Activity.isLockControl = true; // statics left by an earlier test's screen in this JVM
        H264Activity.isTakedOff = false;
        TachApplication.setSensorStatusInfo(null);
        device = StandInDevice.start();
        beforeLaunch();
        activity = AppStart.launch(RuntimeEnvironment.getApplication(), 0);
        waitFor(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.aground
                && TachApplication.getSensorStatusInfo() != null);
    }

    /** Closes the screen and ends its UDP client's loops, which are static and would serve the next test's screen too. */
    @After
    public void close() throws Exception {
        if (activity != null) {
            for (String loop : new String[]{"udpReceiveThread", "udpControlThread", "udpControlGPSThread"}) {
                Field f = UdpControlClient.class.getDeclaredField(loop);
                f.setAccessible(true);
                f.get(null).getClass().getMethod("setTag", boolean.class).invoke(f.get(null), true);
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            UdpControlClient.datagramSocket.close();
        }
        if (device != null) {
            device.stop();
        }
    }

    /** Turns the main looper until done holds (at most 15 s), and fails if it never does. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 15_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            AppStart.turn(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger held on the view for ms, through its touch listener. */
    protected static void press(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void unlock() throws InterruptedException {
        press(activity.findViewById(R.id.rl_lock_layout), 1200);
        waitFor(() -> !H264Activity.isLockControl);
    }

    /** The payload of the last AWLink frame the device got with this item/subitem, little-endian. */
    protected ByteBuffer payload(int item, int subItem) {
        byte[] f = device.getLastFrame(item, subItem);
        return f == null ? null : ByteBuffer.wrap(f, 5, f[1]).slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The notice (a dialog with OK only) on screen, or null. */
    protected NotificationYesFragment notice() {
        NotificationYesFragment f = null;
        for (Fragment d : activity.getSupportFragmentManager().getFragments()) {
            f = d instanceof NotificationYesFragment ? (NotificationYesFragment) d : f;
        }
        return f;
    }

    /** Waits for a notice, reads its text and closes it with its OK, as the user would. */
    protected String dialog() throws InterruptedException {
        waitFor(() -> notice() != null);
        NotificationYesFragment f = notice();
        String text = ((TextView) f.getView().findViewById(R.id.tv_exit_app)).getText().toString();
        f.getView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
