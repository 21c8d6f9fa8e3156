/*
 * Locks and unlocks the flight controls from touches on a lock icon, and locks them again on its
 * own 5 s after an unlock. A short tap while unlocked locks the controls. While locked, only a
 * press held longer than 1 s unlocks them, and neither gesture works once H264Activity.isTakedOff
 * is set. The lock state lives in the static H264Activity.isLockControl, which both this class and
 * the activity read and write. unLockControl submits ToggleImgThread to
 * UdpControlClient.threadPool, and it relocks when it wakes unless setStopToggleImgThread(true)
 * has paused it or setTakeOffOn(true) has marked the craft as taken off.
 */
package com.tortador.common.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.control.UdpControlClient;

import java.util.concurrent.Future;

public class LockViewTouchListener implements View.OnTouchListener {

	private Context context;
	private ImageView lockView;
	private ImageView landingImg;
	private RelativeLayout rl_lock_view;

	/**
	 * Press time of the last ACTION_DOWN; it is static, so every instance shares it.
	 */
	private static long start = 0;

	private boolean takeOff = false;

	private boolean stopToggleImgThread = false;

	private ToggleImgThread toggleImgThread;

	private Future<?> autoLock;

	public LockViewTouchListener(Context context, ImageView lockView, ImageView landingImg, RelativeLayout rl_lock_view) {
		this.context = context;
		this.lockView = lockView;
		this.landingImg = landingImg;
		this.rl_lock_view = rl_lock_view;

		//线程 用于5秒后 自动触发锁定
		toggleImgThread = new ToggleImgThread();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		H264Activity h264Activity = (H264Activity) context;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start = System.currentTimeMillis();
			h264Activity.updateLockHide(false);
			break;
		case MotionEvent.ACTION_UP:
			if (!H264Activity.isTakedOff) {
				if (!H264Activity.isLockControl) {
					lock();
					h264Activity.updateLockHide(true);
				} else {
					long end = System.currentTimeMillis();
					LogUtil.LogI("end and connect :" + end + "   " + start);
					// Example: down at 0 ms and up at 1200 ms gives 1200 > 1000 and unlocks, while
					// a release at exactly 1000 ms does not.
					if (end - start > 1000) {
						unLockControl();
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}

	/**
	 * 解锁
	 */
	public void unLockControl() {
		if (!H264Activity.isSendInitInfo) {
			H264Activity.isSendInitInfo = true;
		}
		landingImg.setEnabled(true);
		landingImg.setImageResource(R.drawable.take_off);
		lockView.setImageResource(R.drawable.unlock);
		// A new auto-lock check is submitted on each unlock, and the one of an earlier unlock is
		// cancelled. It sleeps 5 s before its first look, so the flag reset below is already in
		// place by then.
		if (autoLock != null) autoLock.cancel(true);
		autoLock = UdpControlClient.threadPool.submit(toggleImgThread);
		stopToggleImgThread = false;
		H264Activity.isLockControl = false;
	}

	public void setTakeOffOn(boolean bool) {
		takeOff = bool;
	}

	public void setStopToggleImgThread(boolean stopToggleImgThread) {
		this.stopToggleImgThread = stopToggleImgThread;
	}

	/**
	 * 加锁函数
	 */
	private void lock() {
		LogUtil.LogI("LOCK_CONTROL msg:lock");
		H264Activity.isLockControl = true;
		H264Activity h264Activity = (H264Activity) context;
		h264Activity.updateImg(landingImg, R.drawable.take_off_gray);
		h264Activity.updateImg(lockView, R.drawable.lock);
		setTakeOffOn(false);
		h264Activity.updateEnable(landingImg, false);
		h264Activity.setViewVisible(rl_lock_view, true);
	}

	/**
	 * 每5秒检查一次，未暂停且未起飞时自动加锁
	 */
	private class ToggleImgThread extends Thread {

		public ToggleImgThread() {
		}

		/**
		 * While paused, the loop sleeps another 5 s and checks again. Once it is not paused, it
		 * locks (if not taken off) and ends, so each submission locks at most once.
		 */
		public void run() {
			try {
				while (true) {
					sleep(5000);
					if (!stopToggleImgThread) {
						if (!takeOff) {
							lock();
						}
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
