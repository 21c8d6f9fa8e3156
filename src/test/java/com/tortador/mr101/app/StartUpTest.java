/*
 * Robolectric tests of start-up in landscape, drawn with native graphics so the preview's pixels
 * can be read back. The first test starts a StandInDevice and launches H264Activity through
 * AppStart. It then advances and samples the preview surface until it shows the clip, and checks
 * the camera's Wi-Fi name and the previewing flag. The second test checks that AppManager takes
 * the app's internal cache directory when the external one is null. The third test feeds
 * NetWorkService a Wi-Fi-only connectivity state, checks the log line, and checks that destroying
 * the service leaves nothing scheduled on the main looper.
 */
package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tortador.common.core.AppManager;
import com.tortador.common.share.NetWorkService;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartUpTest {

    /** The pixel at 8 % across, 80 % down the preview: the clip's red left bar once a frame is shown. */
    private static int samplePixel(View surface) {
        // Math.max keeps each side at least 1, because Bitmap.createBitmap throws on a zero width
        // or height, which a view that has not been laid out can report.
        Bitmap b = Bitmap.createBitmap(Math.max(1, surface.getWidth()), Math.max(1, surface.getHeight()), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(b));
        // The multiplication comes before the division so integer maths does not drop to zero
        // early; for a 1000x500 surface this samples x = 80, y = 400.
        return b.getPixel(b.getWidth() * 8 / 100, b.getHeight() * 8 / 10);
    }

    @Test
    public void launcherHandsOverToTheMainScreenWhichSyncsAndShowsTheDevicesVideo() throws Exception {
        StandInDevice device = StandInDevice.start();
        try {
            H264Activity main = AppStart.launch(RuntimeEnvironment.getApplication(), 1000);
            TachApplication app = TachApplication.getInstance();
            View surface = main.findViewById(R.id.surfaceview);
            int pixel = 0;
            // The pixel starts at 0, so its red is 0 and the first round always runs. Each round
            // calls AppStart.turn(100) and samples again, up to 50 rounds, and stops as soon as
            // red reaches 200.
            for (int i = 0; i < 50 && Color.red(pixel) < 200; i++) {
                AppStart.turn(100);
                pixel = samplePixel(surface);
            }
            assertEquals("MR101_TEST", app.getCameraInfo().getWifiName());
            assertTrue(PreviewController.getInstance().isPreviewing());
            // If the assertion fails, the message gives the sampled colour in hex. Red must be
            // above 200 and green and blue below 60.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        } finally {
            // The finally block stops the device even when an assertion above fails.
            device.stop();
        }
    }
    @Test
    public void theAppCacheServesWhenTheBuiltInStorageIsUnavailable() {
        // Because external storage is reported as mounted, the only thing that makes the external
        // cache unavailable is the null that getExternalCacheDir returns below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The anonymous Activity is never started; only these three overrides are passed to
        // initializeApp.
        AppManager.initializeApp(new Activity() {
            @Override public String getPackageName() { return "com.tortador.mr101"; }
            @Override public File getExternalCacheDir() { return null; }
            @Override public File getCacheDir() { return cache; }
        });
        assertEquals(cache.getPath(), AppManager.cacheDir);
    }

    @Test
    public void theNetworkServiceChecksWifiWithoutAMobileRadioAndStopsPollingWhenDestroyed() {
        ServiceController<NetWorkService> service = Robolectric.buildService(NetWorkService.class).create();
        ConnectivityManager cm = (ConnectivityManager) service.get().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A null entry for TYPE_MOBILE models a device with no mobile radio, so the service has
        // only Wi-Fi to find.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast is queued on the main looper, and idle() runs the receivers before the log
        // is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("  network connected")));
        service.destroy();
        // A zero next-task time means the main looper has no task queued after destroy().
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no Wi-Fi level poll left
    }
}
