/*
 * Helpers for captured media files: building a timestamped save path, deleting a file and asking
 * the system media scanner to index one. getCurrentPath depends on DevMountInfo for the storage
 * root and the folder name.
 */
package com.tortador.mr101.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortador.mr101.model.DevMountInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Media媒体信息管理类
 * 
 */
public class MediaUtil {

	/**
	 * Pads a one-character string with a leading zero, so "7" becomes "07". Longer strings come
	 * back unchanged.
	 */
	private static String addZero(String day) {
		if (day.length() == 1) {
			return "0" + day;
		}
		return day;
	}

	/**
	 * 多媒体存储删除文件
	 */
	public static void deleteFile(String path) {

		File mp4File = new File(path);

		if (mp4File.exists()) {
			// A missing file is skipped. The result of delete is not returned, so callers cannot
			// tell whether the file was removed.
			mp4File.delete();
		}
	}

	/**
	 * 系统媒体扫描，更新系统Meadia数据库
	 */
	public static void mediaScanner(String path, Context context) {

		if (path == null || path.length() <= 0) {
			return;
		}
		// Broadcasting the scan request makes the system add the file to its media database, so it
		// shows up in gallery apps.
		Intent videoIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		videoIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(videoIntent);
	}

	/**
	 * 获取当前视频/图片存储路径
	 * 
	 * @param isPicture true为图片(.jpg)，false为视频(.mp4)
	 * @return 存储路径，无法获取时返回null
	 */
	public static String getCurrentPath(boolean isPicture, Activity activity) {

		// 获取时间戳
		Date d = new Date(Calendar.getInstance().getTimeInMillis());
		// 年月日时分秒毫秒
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String eachFile = "";
		if (isPicture) {
			eachFile = sf.format(d) + ".jpg";
		} else {
			eachFile = sf.format(d) + ".mp4";
		}

		DevMountInfo mInfo = DevMountInfo.getInstance(activity);
		String paths = mInfo.getMemoryAvailable(isPicture);

		// With no storage root, the method requests storage permission and returns null at once.
		// The caller must handle null and try again after permission is granted.
		if (paths == null) {
			//无法获取SD卡路径时，先申请SD卡读写权限
			PermissionUtil.verifyStoragePermissions(activity);
			return paths;
		}

		File mediaFile = new File(paths + File.separator + mInfo.getDirFile());
		if (!mediaFile.exists()) {
			Log.d("paths", "paths:" + "exists");
			mediaFile.mkdirs();
		}
		// The result is root/folder/timestamp followed by .jpg or .mp4. The millisecond field
		// keeps two captures made in the same second apart.
		paths = paths + File.separator + mInfo.getDirFile() + File.separator
				+ eachFile;
		Log.d("paths", "paths:" + paths);
		return paths;
	}

}
