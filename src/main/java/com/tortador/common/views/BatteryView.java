package com.tortador.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon drawn in code: an outline with a terminal cap, filled from the left to power% in
 * the given colour, and a bolt over it while charging. Call the setters on the UI thread.
 */
public class BatteryView extends View {

	private static final int BOLT_COLOR = Color.BLUE;

	private int power = 0;
	private int color = Color.WHITE;
	private boolean charging = false;

	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path boltPath = new Path();

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlinePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		boltPaint.setStyle(Paint.Style.FILL);
		boltPaint.setColor(BOLT_COLOR);
	}

	/**
	 * power is clamped to 0..100; 0 draws an empty battery. color is an ARGB int used for the
	 * outline and the fill.
	 */
	public void setPower(int power, int color) {
		this.power = Math.max(0, Math.min(100, power));
		this.color = color;
		invalidate();
	}

	public void setCharging(boolean charging) {
		this.charging = charging;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float w = right - left;
		float h = bottom - top;
		if (w <= 0 || h <= 0) {
			return;
		}
		float stroke = Math.max(1f, h / 10f);
		float capW = Math.max(stroke, w / 12f);
		float bodyRight = right - capW;
		float half = stroke / 2f;

		outlinePaint.setStrokeWidth(stroke);
		outlinePaint.setColor(color);
		fillPaint.setColor(color);

		// body outline and the cap on its right
		canvas.drawRect(left + half, top + half, bodyRight - half, bottom - half, outlinePaint);
		canvas.drawRect(bodyRight, top + h / 3f, right, bottom - h / 3f, fillPaint);

		// level
		float inL = left + stroke * 2;
		float inR = bodyRight - stroke * 2;
		if (power > 0 && inR > inL) {
			float levelRight = inL + (inR - inL) * power / 100f;
			canvas.drawRect(inL, top + stroke * 2, levelRight, bottom - stroke * 2, fillPaint);
		}

		if (charging) {
			float cx = left + (bodyRight - left) / 2f;
			float cy = top + h / 2f;
			float bw = (bodyRight - left) / 6f;
			float bh = h * 0.4f;
			boltPath.reset();
			boltPath.moveTo(cx + bw * 0.4f, cy - bh);
			boltPath.lineTo(cx - bw, cy + bh * 0.15f);
			boltPath.lineTo(cx, cy + bh * 0.15f);
			boltPath.lineTo(cx - bw * 0.4f, cy + bh);
			boltPath.lineTo(cx + bw, cy - bh * 0.15f);
			boltPath.lineTo(cx, cy - bh * 0.15f);
			boltPath.close();
			canvas.drawPath(boltPath, boltPaint);
		}
	}
}
