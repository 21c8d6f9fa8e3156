package com.tortador.mr101.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.control.UdpControlClient;
import com.tortador.stub.StandInDevice;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the sub-screen tests share: the app connected to the stand-in device, opening and tapping screens. */
final class OnDevice {

    private static StandInDevice device;
    private static H264Activity main;

    private OnDevice() {
    }

    /** Starts the device and the app (the main screen connects); returns once the camera link is up and synced. */
    static StandInDevice connect() throws Exception {
        device = StandInDevice.start();
        main = AppStart.launch(RuntimeEnvironment.getApplication(), 0);
        waitFor(() -> TcpController.getInstance().isConnect());
        return device;
    }

    /**
     * Closes the main screen (its link and timers) and stops the device, so the next test starts clean. Its pollers
     * ignore interrupts and go on: their replies are dropped until the next main screen takes the UDP link.
     */
    static void disconnect() {
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            UdpControlClient.setReceviceHandle(null);
            main = null;
        }
        if (device != null) {
            device.stop();
            device = null;
        }
    }

    /** Turns the main looper until done, at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppStart.turn(50);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the last tap started, or null. */
    static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
