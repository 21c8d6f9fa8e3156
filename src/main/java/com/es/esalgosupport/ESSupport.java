/*
 * Keeps a profile byte array on disk: ensureDirExist creates the folder, and ensureUserProfileData
 * seeds the file from initData on first use or reads it back later. updateProfileFile replaces the
 * file by deleting it and writing it again, and deleteCurrentUserProfileFile removes it. No state
 * is shared between calls apart from the file at the given path. Debug output goes through logd,
 * which the constant D gates, so the array-dump helpers only print when D is true.
 */
package com.es.esalgosupport;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ESSupport {

    /**
     * With D false, logd and logByteArrTag print nothing, so the only lines that reach the log are
     * the Log.e calls and the Log.d in deleteCurrentUserProfileFile.
     */
    private static final boolean D = false;
    private static final String TAG = "ESApp";

    public static void ensureDirExist(String path) {
        File file = new File(path);
        // mkdirs also creates missing parent folders. If the path exists but is a plain file,
        // neither branch acts and nothing is created.
        if (!file.exists()) {
            boolean newDir = file.mkdirs();
            logd("New dict folder: " + newDir);
        } else if (file.isDirectory()) {
            logd("Had dict folder");
        }
    }

    /**
     * On first use this creates the file, fills it with a copy of initData and returns that copy.
     * If the file exists, it reads up to userProfileLen bytes into a new array, and returns null
     * if that read fails. If creating or writing fails, the half-written file is removed and the
     * userProfile passed in is returned unchanged and may be null.
     */
    public static byte[] ensureUserProfileData(String path, byte[] userProfile, byte[] initData, int userProfileLen) {
        File userDataFile = new File(path);
        if (!userDataFile.exists()) {
            try {
                // createNewFile returns false if the file appeared after the exists check. In that
                // case nothing is written, and the method falls through to return the userProfile
                // that was passed in.
                boolean newDict = userDataFile.createNewFile();
                logd(newDict + ": new profile file: " + userDataFile.getAbsolutePath());
                if (newDict) {
                    // init old user profile at first time
                    userProfile = initData.clone();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(userDataFile)) {
                        fileOutputStream.write(userProfile);
                        fileOutputStream.flush();
                    }
                    logd("Init profile file finish.  len = " + userProfile.length);
                    return userProfile;
                }
            } catch (IOException e) {
                e.printStackTrace();
                userDataFile.delete();
                Log.e(TAG, "create new profile file or init file ERROR!");
            }
        } else {
            logd("[startAlgo] Had profile file");
            try {
                // The array has userProfileLen bytes whatever the file size. A shorter file, or a
                // read that returns early, leaves the rest zero. An empty file makes read return
                // -1, and the array is still returned.
                userProfile = new byte[userProfileLen];
                int readInCount;
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(userDataFile))) {
                    readInCount = bufferedInputStream.read(userProfile);
                }
                logd("[startAlgo] Read from file, count = " + readInCount);
                return userProfile;
            } catch (Exception e) {
                e.printStackTrace();
                userProfile = null; // not an all-zero profile that would be saved over the stored one
            }
        }

        // Reached only when createNewFile returned false or when creating, writing or reading
        // threw.
        if (userProfile != null) {
            Log.e(TAG, "user profile is ready");
        } else {
            Log.e(TAG, "ERROR: init fail! user profile is NULL!");
        }

        return userProfile;
    }

    //删除记录文件
    public static void deleteCurrentUserProfileFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            boolean deleted = file.delete();
            Log.d(TAG, "deleted: " + deleted);
        }
    }

    /**
     * The old file is always deleted first, and a new one is written only when isAlgorithmWorking
     * is true, so passing false just removes the file. The clone taken here is what gets written.
     */
    public static void updateProfileFile(String path, byte[] userProfile, boolean isAlgorithmWorking) {//userProfile will NOT be null
        File userDataFile = new File(path);
        byte[] cloneProfile = userProfile.clone();
        try {
            if (userDataFile.exists()) {
                boolean oldDict = userDataFile.delete(); //delete and update
                logd("Delete old file " + oldDict);
            }
            // If the delete failed, the file still exists and the old contents are kept. A failure
            // after a successful delete leaves no file at all.
            if (!userDataFile.exists() && isAlgorithmWorking) {
                boolean newDict = userDataFile.createNewFile();
                logd(newDict + " - Update dict file: " + userDataFile.getAbsolutePath());
                if (newDict) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(userDataFile)) {
                        fileOutputStream.write(cloneProfile);
                        fileOutputStream.flush();
                    }
                    logd("Update profile file finish.");
                    logByteArr(cloneProfile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Update profile file or init file ERROR!", e);
        }
    }

    private static void logd(String msg) {
        if (D) Log.d(TAG, msg);
    }

    /**
     * The string is built on every call, even though logd drops it while D is false.
     */
    public static void logArr(final int[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int aSrc : src) {
            stringBuilder.append(aSrc).append(" ");
        }
        logd("[len=" + src.length+"]: "+stringBuilder.toString());
    }

    public static void logArr(final float[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (float aSrc : src) {
            stringBuilder.append(aSrc).append(" ");
        }
        logd("[len=" + src.length+"]: "+stringBuilder.toString());
    }

    public static void logByteArr(byte[] src) { logByteArrTag(src, ""); }

    /**
     * Returns at once when D is false, before any string is built.
     */
    public static void logByteArrTag(byte[] src, String tag) {
        if (!D) return;
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aSrc : src) {
            stringBuilder.append(aSrc).append(" ");
        }
        logd(tag+"[len=" + src.length+"]: "+stringBuilder.toString());
    }
}
