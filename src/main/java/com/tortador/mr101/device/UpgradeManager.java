package com.tortador.mr101.device;

import android.content.Context;

import com.tortador.mr101.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Camera firmware upgrade. The firmware ships in the app's assets under firmware/, its version in
 * the file name (e.g. MR101_V1.0.1.bin). checkVersion offers it when it is newer than the camera's;
 * startUprade uploads it to the camera over FTP on a thread of its own and reports the outcome to
 * the listener from that thread.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";
    private static final String FIRMWARE_DIR = "firmware";
    // 固件上传到设备FTP上的目录
    private static final String REMOTE_DIR = "upgrade";
    private static final Pattern V_VERSION = Pattern.compile("[Vv](\\d+(?:\\.\\d+)*)");
    private static final Pattern VERSION = Pattern.compile("\\d+(?:\\.\\d+)*");

    private UpgradeListener listener;

    public UpgradeManager(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onCheckNewVersion with the shipped version when it is newer than currentVersion.
     * Nothing happens without shipped firmware or when the camera's version is unknown (null).
     */
    public void checkVersion(Context context, String currentVersion) {
        String fileName = findFirmware(context, null);
        String current = parseVersion(currentVersion);
        Log.d(TAG, "checkVersion: camera " + currentVersion + ", shipped " + fileName);
        if (fileName == null || current == null) {
            return;
        }
        String shipped = parseVersion(fileName);
        if (compareVersion(shipped, current) > 0) {
            listener.onCheckNewVersion(shipped);
        }
    }

    /**
     * Returns at once; the upload runs on its own thread and ends in onUpgradeSuccess or
     * onUpgradeFailed, with onUploadingFile(percent) on the way.
     */
    public void startUprade(Context context, final String versionName) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (upgrade(appContext, versionName)) {
                    listener.onUpgradeSuccess();
                } else {
                    listener.onUpgradeFailed();
                }
            }
        }, "UpgradeThread").start();
    }

    private boolean upgrade(Context context, String versionName) {
        String fileName = findFirmware(context, versionName);
        if (fileName == null) {
            Log.e(TAG, "no firmware of version " + versionName);
            return false;
        }
        FtpManager ftpManager = FtpManager.getInstance(context);
        UploadListener uploadListener = new UploadListener();
        try {
            File file = copyToCache(context, fileName);
            ftpManager.uploadSingleFile(file, REMOTE_DIR, uploadListener);
        } catch (Exception e) {
            // Also reached after FTP_CONNECT_FAIL, which FtpManager throws on.
            Log.e(TAG, "upgrade failed: " + e);
            uploadListener.isFailed = true;
            try {
                ftpManager.closeConnect();
            } catch (Exception ignored) {
            }
        }
        return uploadListener.isUploaded && !uploadListener.isFailed;
    }

    private class UploadListener implements FtpManager.UploadProgressListener {
        boolean isUploaded;
        boolean isFailed;

        @Override
        public void onUploadProgress(String currentStep, long updateSize, File file) {
            Log.d(TAG, currentStep + " " + updateSize);
            if ("FTP_UPLOAD_LOADING".equals(currentStep)) {
                listener.onUploadingFile((int) updateSize);
            } else if ("FTP_UPLOAD_SUCCESS".equals(currentStep)) {
                isUploaded = true;
            } else if ("FTP_CONNECT_FAIL".equals(currentStep) || "FTP_UPLOAD_FAIL".equals(currentStep)) {
                isFailed = true;
            }
        }
    }

    /**
     * The shipped firmware file of that version, or of the highest version when versionName is
     * null; null when there is none.
     */
    private static String findFirmware(Context context, String versionName) {
        String[] names;
        try {
            names = context.getAssets().list(FIRMWARE_DIR);
        } catch (IOException e) {
            return null;
        }
        String found = null;
        if (names != null) {
            for (String name : names) {
                String version = parseVersion(name);
                if (version == null) {
                    continue;
                }
                if (versionName != null ? compareVersion(version, versionName) == 0
                        : found == null || compareVersion(version, parseVersion(found)) > 0) {
                    found = name;
                }
            }
        }
        return found;
    }

    private static File copyToCache(Context context, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        InputStream in = context.getAssets().open(FIRMWARE_DIR + "/" + fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * "1.0.1" from "MR101_V1.0.1.bin", "V1.0.1" or "1.0.1"; null when there is no number.
     */
    private static String parseVersion(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = V_VERSION.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        m = VERSION.matcher(text);
        return m.find() ? m.group() : null;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
