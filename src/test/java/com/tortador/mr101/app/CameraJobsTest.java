package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.model.DevMountInfo;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Photo, video and accessory jobs of the main screen, driven as a user does against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest extends MainScreenHarness {

    /**
     * The media folder that photos and videos land in. The failure test replaces it with a plain
     * file.
     */
    private File folder;

    @Before
    public void setUp() {
        // Android plays the shutter sound (100 ms); the next burst photo follows its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The available storage root joined with the app's directory name, as DevMountInfo reports
        // them for this application.
        DevMountInfo info = DevMountInfo.getInstance(RuntimeEnvironment.getApplication());
        folder = new File(info.getMemoryAvailable(true), info.getDirFile());
    }

    /** Saved files of this kind, non-empty ones only. */
    private List<File> saved(String ext) {
        // The extension must match and the length must be nonzero, so an empty file never counts
        // as saved.
        File[] f = folder.listFiles((d, n) -> n.endsWith(ext) && new File(d, n).length() > 0);
        // listFiles gives null when the folder is missing or is a plain file, which then reads as
        // nothing saved.
        return f == null ? Arrays.asList() : Arrays.asList(f);
    }

    /** The photo's size as a JPEG decoder reads it. */
    private static String jpegSize(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding reads the size and MIME type from the header without building a
        // bitmap, for example "image/jpeg 1280x720".
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outMimeType + " " + o.outWidth + "x" + o.outHeight;
    }

    private int takePicValue() throws Exception {
        JSONObject cmd = device.getLastCommand("take_pic");
        // Gives -1 when no take_pic command reached the device. Otherwise it gives the value sent:
        // 0 after a plain tap, and 3 after the panels' three-second or three-photo choice.
        return cmd == null ? -1 : cmd.getInt("value");
    }

    @Test
    public void aShortTapSavesAPhotoAndTellsTheDevice() throws Exception {
        // DOWN then UP with no looper turn between them is a short press. A press held past 1.5 s
        // opens the panel instead.
        touch(R.id.camera_layout, MotionEvent.ACTION_DOWN);
        touch(R.id.camera_layout, MotionEvent.ACTION_UP);
        // Also waiting for camera_layout to be enabled again shows the capture has ended, not only
        // that a file appeared.
        until(() -> saved(".jpg").size() == 1 && activity.findViewById(R.id.camera_layout).isEnabled(), 5000);
        assertEquals(1, saved(".jpg").size());
        assertEquals("image/jpeg 1280x720", jpegSize(saved(".jpg").get(0))); // a frame of the camera's preview
        assertEquals(0, takePicValue());
    }

    /** A 1.5 s press opens the delay / burst panel. */
    private void openPanel(int mode) throws Exception {
        touch(R.id.camera_layout, MotionEvent.ACTION_DOWN);
        // 1600 ms of looper and real time passes with the finger still down, just over the 1.5 s
        // needed.
        AppStart.turn(1600);
        touch(R.id.camera_layout, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_root_delay_capture).getVisibility());
        activity.findViewById(mode).performClick();
    }

    @Test
    public void theDelayPanelCountsThreeSecondsDownThenSavesAPhoto() throws Exception {
        openPanel(R.id.delay_layout);
        activity.findViewById(R.id.tv_three_second).performClick();
        until(() -> device.getLastCommand("take_pic") != null, 2000);
        // The command goes out carrying 3 before any photo exists. The photo then appears once the
        // countdown ends.
        assertEquals(3, takePicValue());
        assertEquals(0, saved(".jpg").size());
        until(() -> saved(".jpg").size() == 1, 7000);
        assertEquals(1, saved(".jpg").size());
    }

    @Test
    public void theBurstPanelSavesThreePhotos() throws Exception {
        openPanel(R.id.capture_layout);
        activity.findViewById(R.id.tv_three_pic).performClick();
        // Three photos come one after another, each following the 100 ms shutter sound, and 10 s
        // leaves room for all three.
        until(() -> saved(".jpg").size() == 3 && activity.findViewById(R.id.capture_layout).isEnabled(), 10000);
        assertEquals(3, saved(".jpg").size());
        assertEquals(3, takePicValue());
    }

    /** Video frames in the MP4, as a demuxer reads them. */
    private static int videoFrames(File mp4) throws Exception {
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4))) {
            return demuxer.getVideoTrack().getMeta().getTotalFrames();
        }
    }

    @Test
    public void recordAndStopLeaveAnMp4HoldingVideo() throws Exception {
        activity.findViewById(R.id.record_layout).performClick();
        until(() -> activity.findViewById(R.id.record_layout).isEnabled(), 3000);
        assertTrue(device.getLastCommand("start_record") != null);
        AppStart.turn(2000);
        activity.findViewById(R.id.iv_stop_record).performClick();
        until(() -> saved(".mp4").size() == 1 && activity.findViewById(R.id.record_layout).isEnabled(), 3000);
        assertTrue(device.getLastCommand("stop_record") != null);
        assertTrue(videoFrames(saved(".mp4").get(0)) > 10); // about 2 s of a 15 fps stream
    }

    @Test
    public void a360RecordIsRefusedOnTheGroundAndStartsInTheAir() throws Exception {
        // Whether 360 recording is allowed depends on flight status, so the test first waits for
        // aground.
        until(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.aground, 5000);
        activity.findViewById(R.id.surround_layout).performClick();
        AppStart.turn(100);
        assertNotNull(dialog(R.string.no_record360_of_no_takeoff));
        assertNull(device.getLastCommand("start_record"));

        // unlock (a press over 1 s on the lock) and take off
        touch(R.id.rl_lock_layout, MotionEvent.ACTION_DOWN);
        // Holding the lock for 1200 ms passes the 1 s unlock press. The landing button then takes
        // off, and the status must reach sky.
        AppStart.turn(1200);
        touch(R.id.rl_lock_layout, MotionEvent.ACTION_UP);
        activity.findViewById(R.id.landing_img).performClick();
        until(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.sky, 5000);

        activity.findViewById(R.id.surround_layout).performClick();
        // In the air, the same tap both starts recording and switches the device to circle flight
        // mode.
        until(() -> device.getLastCommand("start_record") != null && device.getFlyMode() == AwlinkFlyMode.circle, 3000);
        assertTrue(device.getLastCommand("start_record") != null);
        assertEquals(AwlinkFlyMode.circle, device.getFlyMode());
    }

    @Test
    public void shootTellsTheDeviceAndShowsSuccess() throws Exception {
        until(() -> TachApplication.getInstance().getStatus() != AwlinkStatus.offline, 5000);
        // The button takes a tap 2 s after the last accepted one, counted from time 0, where
        // Robolectric's clock starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.shoot_layout).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(activity.getString(R.string.shoot_success), ShadowToast.getTextOfLatestToast());
        assertTrue(device.getLastCommand("shoot") != null);
    }

    @Test
    public void aFailedBurstPhotoOrARefusedShotGivesTheCameraBack() throws Exception {
        folder.getParentFile().mkdirs();
        folder.delete();
        // createNewFile is true only when nothing is left at the path, so this also proves the
        // delete emptied it.
        assertTrue(folder.createNewFile()); // a file where the photo folder should be: photos cannot be saved
        openPanel(R.id.capture_layout);
        activity.findViewById(R.id.tv_three_pic).performClick();
        // Even with every save failing, the burst must end and re-enable both the burst and the
        // delay buttons.
        until(() -> activity.findViewById(R.id.capture_layout).isEnabled(), 5000);
        assertTrue(activity.findViewById(R.id.capture_layout).isEnabled());
        assertTrue(activity.findViewById(R.id.delay_layout).isEnabled());
        assertTrue(folder.delete());

        // The device now refuses take_pic. A photo is still saved from the tap, and the camera
        // button must come back.
        device.refuse("take_pic");
        touch(R.id.camera_layout, MotionEvent.ACTION_DOWN);
        touch(R.id.camera_layout, MotionEvent.ACTION_UP);
        until(() -> saved(".jpg").size() == 1 && activity.findViewById(R.id.camera_layout).isEnabled(), 10000);
        // After a second, another tap must also save, with no no_capture_of_capturing dialog,
        // which shows the refused shot released the camera.
        AppStart.turn(1000);
        touch(R.id.camera_layout, MotionEvent.ACTION_DOWN);
        touch(R.id.camera_layout, MotionEvent.ACTION_UP);
        until(() -> saved(".jpg").size() == 2, 10000);
        assertNull(dialog(R.string.no_capture_of_capturing));
        assertEquals(2, saved(".jpg").size());
    }
}
