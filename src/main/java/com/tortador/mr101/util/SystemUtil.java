package com.tortador.mr101.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Process state and the figures shown in test mode.
 */
public class SystemUtil {

	private SystemUtil() {
	}

	/**
	 * True while this app's process has foreground importance.
	 */
	public static boolean isForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = ctx.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == Process.myPid() || packageName.equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Total CPU usage over 100 ms, e.g. "12%", from the kernel's counters in /proc/stat. Apps
	 * cannot read them from API 26 on: then "N/A".
	 */
	public static String getCpuRate() {
		long[] first = readCpuTimes();
		if (first == null) {
			return "N/A";
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "N/A";
		}
		long[] second = readCpuTimes();
		if (second == null) {
			return "N/A";
		}
		long total = second[0] - first[0];
		long idle = second[1] - first[1];
		if (total <= 0) {
			return "N/A";
		}
		return (100 * (total - idle) / total) + "%";
	}

	/**
	 * Total and idle jiffies from the "cpu" line of /proc/stat, or null when it cannot be read.
	 */
	private static long[] readCpuTimes() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String line = reader.readLine();
			if (line == null || !line.startsWith("cpu ")) {
				return null;
			}
			String[] parts = line.trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			// idle + iowait
			long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
			return new long[] { total, idle };
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Available memory as readable text, e.g. "1.20 GB".
	 */
	public static String getAvailMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(ctx, mi.availMem);
	}
}
