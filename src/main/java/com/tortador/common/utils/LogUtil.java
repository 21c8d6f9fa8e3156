package com.tortador.common.utils;

import com.tortador.mr101.util.Log;

/**
 * Info-level logging under one fixed tag. Shares the null-safe implementation of
 * com.tortador.mr101.util.Log.
 */
public final class LogUtil {

	private static final String TAG = "LogUtil";

	private LogUtil() {
	}

	public static void LogI(String msg) {
		Log.i(TAG, msg);
	}
}
