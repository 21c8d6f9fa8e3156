/*
 * Runs the CmdController, PreviewController and TcpController singletons against a StandInDevice
 * on the loopback address. Before each test, connect() starts the device, registers a TF card
 * listener, starts the TCP link and waits up to 5 s for its connected callback; disconnect()
 * undoes these steps in reverse order. Results are kept in volatile fields and polled with
 * until(), which both idles the main looper and sleeps, so a callback is seen whether it is posted
 * to the main looper or set from another thread. Native graphics mode makes decoded Bitmaps carry
 * real pixels, which the preview and photo tests inspect.
 */
package com.tortador.imagetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.listener.TFCardListener;
import com.tortador.imagetransfer.listener.TakePictureListener;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.model.CameraInfo;
import com.tortador.stub.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The camera package against the stand-in device on 127.0.0.1: commands, events, preview, photo, recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTransferTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The controllers are process-wide singletons, so anything a test registers on them is cleared
     * again in disconnect().
     */
    private final CmdController cmd = CmdController.getInstance();
    private final PreviewController preview = PreviewController.getInstance();
    private StandInDevice device;
    /**
     * Set by the TF card listener and read by the polling lambda in the test.
     */
    private volatile int[] tfCard;

    /** Outcome of one command: null while pending, then "ok" or "failed". */
    private static class Result implements CmdResultListener {
        /**
         * Stays null until a callback arrives; volatile so the polling loop sees the write.
         */
        volatile String value;

        @Override
        public void onSuccess(JSONObject json) {
            value = "ok";
        }

        @Override
        public void onFailed() {
            value = "failed";
        }
    }

    /** A preview surface that keeps the frames it is given. */
    private static class Surface extends GLFrameSurface {
        volatile Bitmap frame;

        Surface(Context context) {
            super(context);
        }

        @Override
        public void updateFrame(Bitmap bitmap) {
            // Keeps the latest bitmap for the test, then hands it on so the surface still draws
            // it.
            frame = bitmap;
            super.updateFrame(bitmap);
        }
    }

    @Before
    public void connect() throws Exception {
        AppStart.gatewayAtDevice();
        device = StandInDevice.start();
        // Registered before the link starts; the TF card test sends no command and only waits for
        // this event.
        cmd.setTfCardListener(new TFCardListener() {
            @Override
            public void onMountSuccess(int freeSpace, int usedSpace, int totalSpace) {
                // Stored in callback order, free, used and total, which is the order the assertion
                // expects.
                tfCard = new int[]{freeSpace, usedSpace, totalSpace};
            }

            @Override
            public void onUnplugged() {
            }

            @Override
            public void onMountFailed(boolean toFormat) {
            }

            @Override
            public void onUnspport() {
            }
        });
        CountDownLatch connected = new CountDownLatch(1);
        // The link calls back through connected::countDown once it is up; the second argument is
        // left null.
        TcpController.getInstance().start(app, connected::countDown, null, cmd);
        assertTrue("no command link", connected.await(5, TimeUnit.SECONDS));
    }

    @After
    public void disconnect() {
        // The preview stops first and the device stops last, after the link is down and the
        // listener is cleared.
        preview.stopPreview();
        TcpController.getInstance().stop(app);
        cmd.setTfCardListener(null);
        device.stop();
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds, each idling the looper for 20 ms of its clock and sleeping 20 ms of
        // real time, so about 3 s in all.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so callers can assert on the result or ignore it.
        return done.getAsBoolean();
    }

    private static String await(Result r) throws InterruptedException {
        // If no callback comes in time, null is returned and the caller's assertEquals fails.
        until(() -> r.value != null);
        return r.value;
    }

    @Test
    public void syncStoresTheDevicesCameraInfo() throws Exception {
        Result r = new Result();
        cmd.syncWithDevice(r);
        assertEquals("ok", await(r));
        CameraInfo info = TachApplication.getInstance().getCameraInfo();
        // These values come from the reply that StandInDevice sends to the sync command.
        assertEquals("MR101_TEST", info.getWifiName());
        assertEquals("12345678", info.getWifiPassword());
        assertEquals("1.0.0", info.getVersion());
    }

    @Test
    public void brightnessInRangeIsTakenAndOutOfRangeFails() throws Exception {
        Result ok = new Result();
        cmd.setBrightness(3, ok);
        assertEquals("ok", await(ok));
        Result refused = new Result();
        // 5 is refused; the sync that follows shows the stored brightness is still the accepted 3.
        cmd.setBrightness(5, refused);
        assertEquals("failed", await(refused));
        Result sync = new Result();
        cmd.syncWithDevice(sync);
        assertEquals("ok", await(sync));
        assertEquals(3, TachApplication.getInstance().getCameraInfo().getBrightness());
    }

    @Test
    public void tfCardEventReachesTheListenerInMb() throws Exception {
        assertTrue(until(() -> tfCard != null));
        // The assertion message gives the order of the three numbers, which are in MB.
        assertEquals("free, used, total", "[3000, 1000, 4000]", Arrays.toString(tfCard));
    }

    /** Asks for VGA, starts the preview and waits for its first decoded frame. */
    private Surface startVgaPreview() throws Exception {
        Result r = new Result();
        // The resolution is changed before the preview starts, so the stream arrives at 640×480.
        cmd.changePreviewResolution(640, 480, r);
        assertEquals("ok", await(r));
        Surface surface = new Surface(app);
        preview.setSurface(app, surface);
        surface.frame = null; // setSurface shows the last frame of an earlier preview at once
        preview.startPreview();
        assertTrue("no decoded frame", until(() -> surface.frame != null));
        return surface;
    }

    @Test
    public void previewTakesItsSizeFromTheSpsAndDecodesFrames() throws Exception {
        Bitmap frame = startVgaPreview().frame;
        // The frame size is taken from the stream's SPS, and the resolution mode follows from it
        // as R_VGA.
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
        assertEquals(PreviewResolutionMode.R_VGA, TachApplication.getInstance().getPreviewResolutionMode());
        int p = frame.getPixel(50, 400); // the clip's left bar is red
        // The thresholds leave room for colour error from compression, while still requiring a
        // mostly red pixel.
        assertTrue(Integer.toHexString(p), Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
    }

    @Test
    public void takePictureWritesAJpeg() throws Exception {
        startVgaPreview();
        // Each run writes into its own new temporary directory.
        File jpg = new File(Files.createTempDirectory("pic").toFile(), "p.jpg");
        AtomicReference<String> result = new AtomicReference<>();
        preview.takePicture(jpg.getPath(), new TakePictureListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailed() {
                result.set("failed");
            }
        });
        until(() -> result.get() != null);
        assertEquals("ok", result.get());
        byte[] data = Files.readAllBytes(jpg.toPath());
        // A JPEG starts with the bytes FF D8; these are read as a big-endian 16-bit value.
        assertEquals(0xFFD8, (data[0] & 0xFF) << 8 | data[1] & 0xFF);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read, for its width and height; no pixels are decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        assertEquals("640x480", o.outWidth + "x" + o.outHeight);
    }

    @Test
    public void recordingLeavesAnMp4OfTheReceivedVideo() throws Exception {
        startVgaPreview();
        File mp4 = new File(Files.createTempDirectory("rec").toFile(), "v.mp4");
        preview.startRecord(mp4.getPath());
        // Records about 2 s of the incoming stream.
        Thread.sleep(2000);
        preview.stopRecord();
        // Runs ffprobe from the PATH to count the decoded frames of the first video stream and
        // print codec, width, height and frame count as one CSV row.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", mp4.getPath())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        // Splits that row into codec, width, height and frame count; the raw line is the message
        // of both assertions.
        String[] out = (line + ",,,").split(",");
        assertEquals(line, "h264,640,480", out[0] + "," + out[1] + "," + out[2]);
        // About 2 s of recording must yield at least 8 frames.
        assertTrue(line, Integer.parseInt(out[3]) >= 8);
    }
}
