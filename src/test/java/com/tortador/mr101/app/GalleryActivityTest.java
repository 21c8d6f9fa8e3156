/*
 * Creates three media files and one text file in the directory that DevMountInfo names, then opens
 * GalleryActivity. The grid must list only the three media files, newest name first. Clicking the
 * video must start PlayMp4Activity with the file's path. Clicking a photo must start
 * ImagePagerActivity with only the photos, newest first, and the clicked photo's index within that
 * list.
 */
package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.tortador.mr101.R;
import com.tortador.mr101.model.DevMountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void listsSavedMediaNewestFirstAndOpensPhotosAndVideosInTheirViewers() throws Exception {
        // Storage is marked mounted and write permission is granted before the directory is
        // resolved and created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DevMountInfo info = DevMountInfo.getInstance(RuntimeEnvironment.getApplication());
        File dir = new File(info.getMemoryAvailable(true), info.getDirFile());
        dir.mkdirs();
        File photo1 = new File(dir, "20240101_100000_000.jpg");
        File photo2 = new File(dir, "20240102_100000_000.jpg");
        File video = new File(dir, "20240103_100000_000.mp4");
        // notes.txt is not media and must stay out of the grid.
        for (File f : new File[] {photo1, photo2, video, new File(dir, "notes.txt")}) {
            f.createNewFile();
        }

        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        // Three items: the two .jpg files plus the .mp4.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 0 holds the newest name, the .mp4.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayMp4Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));

        // Position 2 holds photo1, the oldest; in the photo-only list [photo2, photo1] it sits at
        // index 1.
        grid.performItemClick(null, 2, 2);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList(photo2.getAbsolutePath(), photo1.getAbsolutePath()),
                pager.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));
        assertEquals(1, pager.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
    }
}
