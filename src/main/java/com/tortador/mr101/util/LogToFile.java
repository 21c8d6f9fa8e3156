package com.tortador.mr101.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test-mode logging: copies this app's logcat output ("logcat -v time") into a timestamped file
 * in the app's external "log" directory, which needs no permission.
 */
public class LogToFile {

	private static final String TAG = "LogToFile";
	private static LogToFile instance;

	private Context context;
	private File logDir;
	private volatile boolean running = false;
	private Process process;
	private Thread thread;

	private LogToFile() {
	}

	public static synchronized LogToFile getInstance() {
		if (instance == null) {
			instance = new LogToFile();
		}
		return instance;
	}

	/**
	 * Keeps the application context and picks the log directory (internal storage when there is
	 * no external one).
	 */
	public synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		logDir = context.getExternalFilesDir("log");
		if (logDir == null) {
			logDir = new File(context.getFilesDir(), "log");
		}
	}

	/**
	 * Starts copying on a thread of its own and returns at once. Does nothing while running.
	 */
	public synchronized void start() {
		if (running || logDir == null) {
			return;
		}
		running = true;
		final File file = new File(logDir, "log_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				copyLog(file);
			}
		}, TAG);
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public synchronized void stop() {
		running = false;
		if (process != null) {
			process.destroy();
			process = null;
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private void copyLog(File file) {
		FileWriter writer = null;
		BufferedReader reader = null;
		try {
			logDir.mkdirs();
			Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			synchronized (this) {
				if (!running) {
					p.destroy();
					return;
				}
				process = p;
			}
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			writer = new FileWriter(file, true);
			String line;
			while (running && (line = reader.readLine()) != null) {
				writer.write(line);
				writer.write('\n');
				writer.flush();
			}
		} catch (IOException e) {
			android.util.Log.e(TAG, "log copy stopped: " + e);
		} finally {
			closeQuietly(reader);
			closeQuietly(writer);
			synchronized (this) {
				// the copy ended on its own (no logcat, or it exited): logging is no longer running
				if (thread == Thread.currentThread()) {
					running = false;
					thread = null;
					process = null;
				}
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
