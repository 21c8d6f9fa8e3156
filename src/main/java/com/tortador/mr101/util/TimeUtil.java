/*
 * Formats a count of seconds as hh:mm:ss, padding each field to at least two digits.
 */
package com.tortador.mr101.util;

/**
 * 时间工具类
 * 
 */
public class TimeUtil {

	/**
	 * 将秒数格式化为 hh:mm:ss
	 */
	public static String timeFormat(int time) {
		String format = null;
		String hformat = "00";
		String mformat = "00";
		String sformat = "00";
		// The branch is chosen by size: under 60 only seconds are filled, under 3600 minutes are
		// added, and above that hours are added. For example, 3725 gives 5 s, (3720/60)%60 = 2 min
		// and (3725-5-2)/3600 = 1 h, which prints "01:02:05".
		if (time < 60) { // 小于一分钟
			if (time >= 10) {
				sformat = "" + time;
			} else {
				sformat = "0" + time;
			}
		} else if (time >= 60 && time < 3600) { // 小于一个小时
			int ss = time % 60;
			sformat = padTwoDigits(ss);
			int mm = (time - ss) / 60;
			mformat = padTwoDigits(mm);
		} else if (time >= 3600) { // 大于一个小时
			int ss = time % 60;
			sformat = padTwoDigits(ss);
			int mm = (time - ss) / 60 % 60;
			mformat = padTwoDigits(mm);
			// Subtracting mm (always below 60) from a multiple of 60 never drops below the whole
			// hour, so integer division still yields whole hours. Hours above 99 print with more
			// than two digits, e.g. 360000 gives "100:00:00".
			int hh = (time - ss - mm) / 3600;
			hformat = padTwoDigits(hh);
		}
		format = hformat + ":" + mformat + ":" + sformat;
		return format;
	}

	private static String padTwoDigits(int num) {
		String format;
		if (num >= 10) {
			format = "" + num;
		} else {
			format = "0" + num;
		}
		return format;
	}

}
