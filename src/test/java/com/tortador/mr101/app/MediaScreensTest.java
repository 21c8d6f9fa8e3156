/*
 * Opens the media screens one at a time with Robolectric and checks them through their views,
 * shadows and the app singleton. Most tests need no device. The follow test connects through
 * OnDevice and reads the start_follow command the device received. The @After hook always calls
 * OnDevice.disconnect, which does nothing when no test connected. Video metadata and test images
 * are created on the fly in the app's files directory.
 */
package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.connect;
import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.tap;
import static com.tortador.mr101.app.OnDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortador.mr101.AppStart;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.stub.StandInDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The screens that show pictures or video: photo pager, video player, VR view and follow. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private final TachApplication app = TachApplication.getInstance();
    private StandInDevice device;

    @After
    public void disconnect() {
        OnDevice.disconnect();
    }

    @Test
    public void twoPhotosShowTheirPositionInTheIndicator() {
        Intent intent = new Intent(app, ImagePagerActivity.class).putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS,
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        ImagePagerActivity pager = open(ImagePagerActivity.class, intent);
        TextView indicator = pager.findViewById(R.id.indicator);
        // The indicator is the 1-based current page over the page count: index 0 of 2 pages gives
        // "1/2".
        assertEquals("1/2", indicator.getText().toString());
        ((ViewPager) pager.findViewById(R.id.hacky_view_pager)).setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
    }

    @Test
    public void aVideoPlaysAndTheTrashDeletesIt() throws Exception {
        File video = new File(app.getFilesDir(), "20240103_100000_000.mp4");
        assertTrue(video.createNewFile());
        // Robolectric's MediaMetadataRetriever has no real decoder, so a 4000 ms duration is
        // registered for this path; the file itself is empty.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        PlayMp4Activity player = open(PlayMp4Activity.class,
                new Intent(app, PlayMp4Activity.class).putExtra("path", video.getPath()));
        VideoView view = player.findViewById(R.id.vv_mp4);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        // The title is the file name without its .mp4 extension.
        assertEquals("20240103_100000_000", ((TextView) player.findViewById(R.id.video_mp4name)).getText().toString());

        // One tap on the whole video area both starts playback and brings up the bottom controls.
        tap(player, R.id.video_all_layout);
        assertTrue(view.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_all_layout).getVisibility());
        tap(player, R.id.video_suspend_iv);
        assertFalse(view.isPlaying());
        // The trash removes the file from disk and finishes the player.
        tap(player, R.id.video_trash_layout);
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void vrModeHoldsWhileTheVrScreenIsShown() {
        ActivityController<VRActivity> vr = Robolectric.buildActivity(VRActivity.class).setup();
        assertTrue(app.isVRMode());
        View quit = vr.get().findViewById(R.id.button_quitvr);
        tap(vr.get(), R.id.surfaceview);
        assertEquals(View.VISIBLE, quit.getVisibility());
        tap(vr.get(), R.id.button_quitvr);
        assertTrue(vr.get().isFinishing());
        // The flag is checked only after pause, the lifecycle step in which the screen is expected
        // to clear it.
        vr.pause();
        assertFalse(app.isVRMode());
    }

    @Test
    public void draggingABoxAsksTheCameraToFollowIt() throws Exception {
        device = connect();
        FollowActivity follow = open(FollowActivity.class);
        View surface = follow.findViewById(R.id.surfaceview);
        // Drags from (40, 60) through (120, 100) to (160, 140); the box is expected to span the
        // down and up points.
        touch(surface, MotionEvent.ACTION_DOWN, 40, 60);
        touch(surface, MotionEvent.ACTION_MOVE, 120, 100);
        touch(surface, MotionEvent.ACTION_UP, 160, 140);
        View tracked = follow.findViewById(R.id.image_objectrect);
        waitFor(() -> tracked.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tracked.getVisibility());
        // 720p frame pixels from screen pixels
        Point screen = new Point();
        follow.getWindowManager().getDefaultDisplay().getSize(screen);
        JSONObject cmd = device.getLastCommand("start_follow");
        // Screen pixels are scaled to a 1280x720 frame: on a 640-wide screen, x1 = round(40 * 1280
        // / 640) = 80, and on a 360-high screen, y2 = round(140 * 720 / 360) = 280.
        assertEquals(Math.round(40 * 1280f / screen.x), cmd.getInt("x1"));
        assertEquals(Math.round(140 * 720f / screen.y), cmd.getInt("y2"));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are fixed at 0; the test relies only on the action and position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void eachLoadedPhotoIsFittedToItsPage() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"wide1.png", "wide2.png"}) {
            File f = new File(app.getFilesDir(), name);
            // Both images are 400x100 and blank, so fitting them gives both pages the same matrix.
            ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        ImagePagerActivity pager = open(ImagePagerActivity.class,
                new Intent(app, ImagePagerActivity.class).putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, paths));
        ViewPager pages = pager.findViewById(R.id.hacky_view_pager);
        ImageView first = pages.getChildAt(0).findViewById(R.id.title_img);
        ImageView second = pages.getChildAt(1).findViewById(R.id.title_img);
        waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
        // Turns the looper another 300 ms after both drawables are set, before the matrices are
        // compared.
        AppStart.turn(300);
        assertFalse(first.getImageMatrix().isIdentity()); // centred, as the second page
        // Matrix equality compares the values, so the first page must have been fitted exactly as
        // the second.
        assertEquals(second.getImageMatrix(), first.getImageMatrix());
    }
}
