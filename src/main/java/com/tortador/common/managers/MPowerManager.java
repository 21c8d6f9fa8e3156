/*
 * Holds the last battery level with a display colour and a blink flag, and a background thread
 * pushes them to H264Activity.updatePower every 600 ms until the activity is destroyed. setPower
 * derives the colour and blink from the level, while setGreenPower sets steady green directly.
 * Nothing is shown until startUpdate is called.
 */
package com.tortador.common.managers;

import android.graphics.Color;

import com.tortador.common.views.BatteryView;
import com.tortador.mr101.app.H264Activity;

public class MPowerManager {
	private int power = 0;
	private int color = Color.YELLOW;
	private BatteryView powerView;
	private ShowPowerThread showPowerThread;
	private boolean flicker = false;
	private H264Activity h264Activity;

	public MPowerManager(H264Activity h264Activity, BatteryView powerView) {
		this.powerView = powerView;
		this.h264Activity = h264Activity;
	}

	public void setPower(int power) {
		setPower(power, -1, false);
	}

	public void setGreenPower(int greenPower) {
		this.power = greenPower;
		this.color = Color.GREEN;
		this.flicker = false;
	}

	/**
	 * Bands: 40–100 is white, 25–39 yellow, 1–24 red and blinking, and 0 or below steady white.
	 * For example, 30 gives yellow and 10 gives blinking red.
	 */
	private void setPower(int power, int color, boolean flicker) {
		this.power = power;
		this.flicker = flicker;
		if (power >= 40 && power <= 100) {
			this.color = Color.WHITE;
			this.flicker = false;
		} else if (power < 40 && power >= 25) {
			this.color = Color.YELLOW;
			this.flicker = false;
		} else if (power > 0) {
			this.color = Color.RED;
			this.flicker = true;
		} else {
			this.color = Color.WHITE;
			this.flicker = false;
		}
	}

	/**
	 * -1 is sent as the hidden value for the off phase of a blink.
	 */
	private void updatePowerUI(boolean show) {

		if (show)
			h264Activity.updatePower(power, color);
		else
			h264Activity.updatePower(-1, color);
	}

	private class ShowPowerThread extends Thread {

		@Override
		public void run() {
			// With flicker on, show flips on every 600 ms pass, so the level and -1 (hidden)
			// alternate; one blink takes 1.2 s. The thread ends once the screen is destroyed.
			boolean show = true;
			while (!h264Activity.isDestroyed()) {
				if (flicker) {
					if (show) {
						show = false;
					} else {
						show = true;
					}
					updatePowerUI(show);
				} else {
					updatePowerUI(true);
				}
				try {
					synchronized (ShowPowerThread.class) {
						ShowPowerThread.class.wait(600);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The thread object is created on the first call only.
	 */
	public void startUpdate() {
		if (showPowerThread == null)
			showPowerThread = new ShowPowerThread();
		showPowerThread.start();
	}

}
