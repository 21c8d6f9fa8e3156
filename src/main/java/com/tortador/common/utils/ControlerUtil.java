package com.tortador.common.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places on-screen controls in pixels. Call on the UI thread.
 */
public class ControlerUtil {

	private ControlerUtil() {
	}

	/**
	 * Puts v at (x, y) px from its parent's top-left corner with a size of width x height px. The
	 * parent must lay children out from the top-left (FrameLayout or RelativeLayout). 0 is a real
	 * size: (0, 0, 0, 0) hides the view.
	 */
	public static void setControlerSizeAndPosition(View v, int x, int y, int width, int height) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.leftMargin = x;
		lp.topMargin = y;
		v.setLayoutParams(lp);
	}
}
