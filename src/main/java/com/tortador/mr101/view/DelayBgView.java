/*
 * Draws a half-transparent trapezoid filled with the bg_hold_layout color: full width along the
 * top edge, narrowing to a shorter bottom edge. The shape is rebuilt on every draw from the stored
 * width, height and isHalf. Those values come from onSizeChanged or from invalidateView.
 */
package com.tortador.mr101.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tortador.mr101.R;
import com.tortador.mr101.util.Log;

/**
 * 半透明梯形背景控件
 * 
 */
public class DelayBgView extends View {

	private static final String TAG = "DelayBgView";

	private int width;
	private int height;
	private Paint paint;
	private Path path;
	/**
	 * True gives a wide bottom edge (1/8 to 7/8 of the width); false gives a narrower one (2/8 to
	 * 6/8).
	 */
	private boolean isHalf = true;

	public DelayBgView(Context context) {
		super(context);
		init();
	}

	public DelayBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DelayBgView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
	}


	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		width = this.getWidth();
		height = this.getHeight();
	}

	public void init() {

		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.bg_hold_layout));
		paint.setStyle(Paint.Style.FILL);
		// Alpha 125 of 255 is set after the color, so it replaces the color's own alpha and gives
		// roughly half opacity.
		paint.setAlpha(125);
		paint.setAntiAlias(true);
		path = new Path();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The path is reset so the previous frame's outline is not added to this one.
		path.reset();
		if (isHalf == true) {

			path.moveTo(0, 0);
			// With width 800 and height 100, the bottom edge runs from x 100 to 700. Multiplying
			// before dividing keeps integer rounding to a single step.
			path.lineTo(width * 1 / 8, height);
			path.lineTo(width * 7 / 8, height);
			path.lineTo(width, 0);
			path.close();
			com.tortador.mr101.util.Log.i(TAG, "paint: width * 1/8:"
					+ (width * 1 / 8) + " width * 7/8:" + (width * 7 / 8)
					+ " height" + height);
		} else {
			path.moveTo(0, 0);
			// With width 800, the bottom edge runs from x 200 to 600, giving a steeper slope on
			// both sides.
			path.lineTo(width * 2 / 8, height);
			path.lineTo(width * 6 / 8, height);
			path.lineTo(width, 0);
			path.close();
			com.tortador.mr101.util.Log.d(TAG, "paint: width * 2/8:"
					+ (width * 2 / 8) + " width * 6/8:" + (width * 6 / 8)
					+ " height" + height);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 动态设定view的属性
	 */
	public void invalidateView(boolean isHalf, int width, int height) {
		// These values override the ones from onSizeChanged until the next size change, so the
		// drawn shape can differ from the view's real bounds.
		this.width = width;
		this.height = height;
		this.isHalf = isHalf;

		setMeasuredDimension(width, height);

		invalidate();
	}
}
