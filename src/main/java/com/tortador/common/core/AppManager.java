package com.tortador.common.core;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.tortador.common.utils.LogUtil;

import java.io.File;

public class AppManager {
	public static String cacheDir = null;
	public static String packageName = null;
	public static String apkPath = null;
	public static String notification = null;

	public static String settingInfoPath = null;
	public static String appInfoPath = null;


	public static void initializeApp(Activity context) {
		packageName = context.getPackageName();
		initCacheDir(context);
		LogUtil.LogI("缓存目录为:" + cacheDir);
	}

	/**
	 * External cache is used when media is mounted or storage is built in, and it is available;
	 * otherwise the app-private cache. Every derived path below is rebuilt from this choice. For dir "/c",
	 * apkPath is "/c/temp".
	 */
	private static void initCacheDir(Context context) {
		String dir = "";
		if ((Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
			LogUtil.LogI("context.getExternalCacheDir():"+context.getExternalCacheDir());
			dir = context.getExternalCacheDir().getPath();
		} else {
			dir = context.getCacheDir().getPath();
		}
		cacheDir = dir;
		apkPath = cacheDir + "/temp";
		settingInfoPath = dir + File.separator + "setting";
		appInfoPath = dir + File.separator + "appInfo";
	}

}
