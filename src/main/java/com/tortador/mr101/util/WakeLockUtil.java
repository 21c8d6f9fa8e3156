package com.tortador.mr101.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a preview screen is resumed (acquire in onResume, release in
 * onPause). One wake lock for the whole app, not reference-counted: one release undoes any
 * number of acquires.
 */
public class WakeLockUtil {

	private static PowerManager.WakeLock wakeLock;

	private WakeLockUtil() {
	}

	@SuppressWarnings("deprecation")
	public static synchronized void acquire(Context ctx) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"mr101:WakeLockUtil");
			wakeLock.setReferenceCounted(false);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
