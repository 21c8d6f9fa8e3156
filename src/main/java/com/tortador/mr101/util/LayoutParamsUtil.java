package com.tortador.mr101.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutParamsUtil {

	private LayoutParamsUtil() {
	}

	/**
	 * Sizes the preview layout to the whole display in px. Returns the layout's own params
	 * (their subtype kept), changed but not yet applied; new FrameLayout params only when it has
	 * none.
	 */
	public static ViewGroup.LayoutParams setSDLWindowSize(Context ctx, View layout) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		}
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		return lp;
	}
}
