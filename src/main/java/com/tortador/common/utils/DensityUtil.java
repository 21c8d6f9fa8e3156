package com.tortador.common.utils;

import android.content.Context;

public class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * dp to px, rounded: 40dp is 40px at density 1 and 80px at density 2.
	 */
	public static int dp2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
