package com.tortador.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.view.DialogView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Internet reachability check and the messages shown when the network comes back.
 */
public class NetUtil {

	private static final String TAG = "NetUtil";
	/** Answers 204 with an empty body when the internet is reachable; a captive portal answers otherwise. */
	private static final String CHECK_URL = "https://www.google.com/generate_204";
	private static final int TIMEOUT_MS = 3000;
	private static final String CHANNEL_ID = "network_state";
	private static final int NOTIFICATION_ID = 1;

	private NetUtil() {
	}

	public interface PingResult {
		/**
		 * Called on the worker thread that ran the check.
		 */
		void process(boolean result);
	}

	/**
	 * Checks on a new worker thread whether the internet answers, then calls r.process there.
	 * Returns at once, so it can be called from the main thread.
	 */
	public static void netWorkEnable(final PingResult r) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reachable = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(CHECK_URL).openConnection();
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setInstanceFollowRedirects(false);
					reachable = conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
				} catch (Exception e) {
					LogUtil.LogI(TAG + " check failed: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				r.process(reachable);
			}
		}, "NetUtil-check").start();
	}

	/**
	 * Shows text in a notification; from API 26 on it goes to the app's network channel.
	 */
	public static void showNotification(Context ctx, String text) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					ctx.getString(R.string.network_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
				.setContentText(text)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Shows text as a long toast. Call on the main thread.
	 */
	public static void showCheckFrame(String text) {
		DialogView.showToast(TachApplication.getInstance(), text, Toast.LENGTH_LONG);
	}
}
