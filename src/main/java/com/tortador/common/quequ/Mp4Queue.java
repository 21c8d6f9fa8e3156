/*
 * Static holder for the newest MP4 path. Adding a non-null path drops any earlier one and null is
 * ignored. Taking reads the path without removing it, and gives null when empty.
 */
package com.tortador.common.quequ;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放mp4路径的队列，最多保留一个
 */
public class Mp4Queue {
	private final static int MAX = 1;
	public static List<String> mp4Queue = new ArrayList<String>();

	public static void putToMp4Queue(String string) {
		if (string != null) {
			if (mp4Queue.size() == MAX)
				mp4Queue.remove(0);
			mp4Queue.add(string);
		}
	}

	public static String takeFromMp4Queue() {
		return mp4Queue.size() == 0 ? null : mp4Queue.get(0);
	}

	public static int size() {
		return mp4Queue.size();
	}

	public static void clear() {
		mp4Queue.clear();
	}
}
