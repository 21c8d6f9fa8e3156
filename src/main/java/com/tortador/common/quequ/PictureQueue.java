/*
 * Static store of the five most recent picture paths. A sixth add drops the oldest, and
 * takeFromPicQueue hands back the live list itself.
 */
package com.tortador.common.quequ;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放图片路径的队列，最多保留五个
 */
public class PictureQueue {
	private final static int MAX = 5;
	public static List<String> picQueue = new ArrayList<String>();

	public static void putToPicQueue(String string) {
		if (picQueue.size() == MAX)
			picQueue.remove(0);
		picQueue.add(string);
	}

	public static List<String> takeFromPicQueue() {

		return picQueue;
	}

	public static void clear() {
		picQueue.clear();
	}

	public static int size() {
		return picQueue.size();
	}
}
