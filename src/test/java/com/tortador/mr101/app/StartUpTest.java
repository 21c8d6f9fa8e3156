package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartUpTest {

    /** The pixel at 8 % across, 80 % down the preview: the clip's red left bar once a frame is shown. */
    private static int samplePixel(View surface) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, surface.getWidth()), Math.max(1, surface.getHeight()), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(b));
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
            for (int i = 0; i < 50 && Color.red(pixel) < 200; i++) {
                AppStart.turn(100);
                pixel = samplePixel(surface);
            }
            assertEquals("MR101_TEST", app.getCameraInfo().getWifiName());
            assertTrue(PreviewController.getInstance().isPreviewing());
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        } finally {
            device.stop();
        }
    }
}
