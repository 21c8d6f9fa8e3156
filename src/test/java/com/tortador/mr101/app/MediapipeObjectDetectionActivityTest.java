package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortador.mr101.AppStart;
import com.tortador.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The MediaPipe detection screen, opened by an explicit Intent: the device's frames reach its graph while it is resumed. */
@RunWith(RobolectricTestRunner.class)
public class MediapipeObjectDetectionActivityTest {

    /** The detections packets the screen has logged. */
    private static long detections() {
        return ShadowLog.getLogsForTag("MObjectDetectActivity").stream()
                .filter(l -> l.msg.startsWith("Received multi object detection") && l.msg.endsWith("---[]")).count();
    }

    @Test
    public void framesReachTheGraphOnlyWhileTheScreenIsResumed() throws Exception {
        AppStart.gatewayAtDevice();
        StandInDevice device = StandInDevice.start();
        try {
            ActivityController<MediapipeObjectDetectionActivity> screen =
                    Robolectric.buildActivity(MediapipeObjectDetectionActivity.class).setup();
            OnDevice.waitFor(() -> detections() >= 3);
            assertTrue(detections() >= 3);
            screen.pause();
            AppStart.turn(300); // a frame already handed on may still come back
            long seen = detections();
            AppStart.turn(1500);
            assertEquals(seen, detections());
        } finally {
            device.stop();
        }
    }
}
