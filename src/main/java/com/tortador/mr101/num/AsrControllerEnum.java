/*
 * Each constant turns one int argument into a flight command. senseThread with a positive argument
 * starts remoteSenseThread on UdpControlClient's pool, which sends the four axis values from Const
 * to Controller every 10 ms until a non-positive argument sets isStop. The four move constants set
 * one axis to plus or minus POWER, block the caller for a second, then zero all axes, so a move
 * reaches the controller only while that loop runs.
 */
package com.tortador.mr101.num;

import com.tortador.mr101.control.Controller;
import com.tortador.mr101.control.UdpControlClient;
import com.tortador.mr101.util.Log;

public enum AsrControllerEnum implements Operation {

	/** 开始 结束 **/
	senseThread {
		@Override
		public void apply(int arg) {
			Const.isStop = (arg <= 0);
			if (arg > 0) {
				Log.d("YXC", "开始" + Const.isStop);
				UdpControlClient.threadPool.submit(remoteSenseThread);
			}
		}
	},

	/** 起飞 takeoff **/
	takeoff {
		@Override
		public void apply(int arg) {
			Controller.getInstance().setFlyModeOfTakeOff(false);
		}
	},

	/** 降落 land **/
	land {
		@Override
		public void apply(int arg) {
			Controller.getInstance().setFlyModeOfLand();
		}
	},

	/** 左右平移 **/
	setRoll {
		@Override
		public void apply(int arg) {
			// Any positive argument gives 800, and zero or a negative gives -800; the size of arg
			// is ignored.
			Const.roll = (arg > 0) ?  + Const.POWER : - Const.POWER;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}	
			hover();
		}
	},

	/** 前后平移 **/
	setPitch {
		@Override
		public void apply(int arg) {
			Const.pitch = (arg > 0) ?  + Const.POWER : - Const.POWER;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}	
			hover();
		}
	},

	/** 自旋 **/
	setYaw {
		@Override
		public void apply(int arg) {
			Const.yaw = (arg > 0) ?  + Const.POWER : - Const.POWER;
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}	
			hover();
		}
	},

	/** 油门 上下 **/
	setThrottle {
		@Override
		public void apply(int arg) {
			Const.throttle = (arg > 0) ?  + Const.POWER: - Const.POWER;
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}	
			hover();
			
		}
	},

	/** 翻转 **/
	flip {
		@Override
		public void apply(int arg) {
			// Only flip values 0 to 3 reach the controller; others are ignored.
			if ((-1 < arg) && (arg < 4)) {
				Controller.getInstance().setFlyModeOfFlip(arg);
			}
		}
	};

	/**
	 * Zeroes all four axes, so finishing one move also stops another that is still within its
	 * second.
	 */
	public void hover() {
		Const.roll = 0;
		Const.pitch = 0;
		Const.yaw = 0;
		Const.throttle = 0;
	}

	public static Runnable remoteSenseThread = new Runnable() {

		@Override
		public void run() {
			Log.d("YXC", Thread.currentThread().getName());
			while (!Const.isStop) {
				Controller.getInstance().setRemoteSense(Const.roll,
						Const.pitch, Const.yaw, Const.throttle);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}

			Log.d("YXC", "结束" + Const.isStop);

		}

	};

	public static void main(String[] args) {

	}
}
