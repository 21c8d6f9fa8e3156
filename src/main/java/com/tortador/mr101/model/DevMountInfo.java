package com.tortador.mr101.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tortador.mr101.util.Log;

import java.io.File;

/**
 * Where photos and videos taken by the app are stored: the public DCIM folder, or the app's own
 * external files folder where DCIM cannot be written, plus the sub-folder getDirFile.
 */
public class DevMountInfo {

    private static final String TAG = "DevMountInfo";
    private static final String DIR_FILE = "MR101";
    // 拍照/录像所需的最小剩余空间
    private static final long MIN_FREE_PICTURE = 5L * 1024 * 1024;
    private static final long MIN_FREE_VIDEO = 50L * 1024 * 1024;

    private static DevMountInfo devMountInfo;

    private Context context;

    private DevMountInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DevMountInfo getInstance(Context context) {
        if (devMountInfo == null) {
            devMountInfo = new DevMountInfo(context);
        }
        return devMountInfo;
    }

    /**
     * Returns the root folder for a new picture (isPicture true) or video, or null when external
     * storage is not mounted, the storage permission is missing, no folder can be written or the
     * free space is below the threshold of that kind.
     */
    public String getMemoryAvailable(boolean isPicture) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.d(TAG, "external storage not mounted");
            return null;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no storage permission");
            return null;
        }
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!isWritable(root)) {
            root = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (!isWritable(root)) {
                return null;
            }
        }
        long free = root.getUsableSpace();
        if (free < (isPicture ? MIN_FREE_PICTURE : MIN_FREE_VIDEO)) {
            Log.d(TAG, "not enough space: " + free);
            return null;
        }
        return root.getPath();
    }

    /**
     * Sub-folder of the root for the app's media, with no leading separator.
     */
    public String getDirFile() {
        return DIR_FILE;
    }

    private static boolean isWritable(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }
}
