package com.tortador.mr101.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private PermissionUtil() {
	}

	/**
	 * Asks for storage read and write when write is not granted yet. The answer is not awaited.
	 */
	public static void verifyStoragePermissions(Activity a) {
		if (ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(a, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}
}
