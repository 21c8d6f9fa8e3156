package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortador.flycontrol.joystick.business.CircleCalculator;
import com.tortador.flycontrol.joystick.listener.JoystickTouchViewListener;
import com.tortador.flycontrol.joystick.model.JoystickTouchViewModel;

/**
 * 触控板: a square pad of side 2r with a round knob of radius touchR that follows the finger and
 * stays inside the circle of radius r - touchR around the centre (r, r). Each move reports the
 * knob's offset from the centre as -1..1 per axis, right and up positive; release recentres it.
 */
public class TouchView extends View {

    // 触控板半径（控件边长的一半）
    protected float r;
    // 手指图半径
    protected float touchR;
    // 手指图左上角坐标
    protected float touchImageX;
    protected float touchImageY;

    private Drawable touchImage;
    private JoystickTouchViewListener listener;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the pad radius, background, knob image and listener from the model and centres the
     * knob. The knob is half its image's width across, at most half the pad radius.
     */
    public void init(JoystickTouchViewModel model) {
        r = model.getRadius();
        listener = model.getListener();
        setBackgroundResource(model.getBgResourceId());
        touchImage = getResources().getDrawable(model.getTouchImageResourceId());
        int imageWidth = touchImage.getIntrinsicWidth();
        touchR = imageWidth > 0 ? Math.min(imageWidth / 2.f, r / 2) : r / 2;
        centerTouchImage();
    }

    /**
     * Moves the knob's centre to (x, y) in view pixels, pulled back onto the circle of radius
     * r - touchR when it is farther out, and reports the new position.
     */
    protected void onMove(float x, float y) {
        float range = r - touchR;
        if (CircleCalculator.getTwoPointDistant(r, r, x, y) > range) {
            double[] point = CircleCalculator.getRangPointOfSameAngle(r, r, x, y, range);
            x = (float) point[0];
            y = (float) point[1];
        }
        touchImageX = x - touchR;
        touchImageY = y - touchR;
        invalidate();
        if (listener != null) {
            // Screen y grows downwards, so the vertical value is flipped to make up positive.
            listener.onTouch(clamp((x - r) / range), clamp((r - y) / range));
        }
    }

    /**
     * Recentres the knob and tells the listener.
     */
    public void reset() {
        centerTouchImage();
        invalidate();
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchImage != null) {
            touchImage.setBounds((int) touchImageX, (int) touchImageY,
                    (int) (touchImageX + 2 * touchR), (int) (touchImageY + 2 * touchR));
            touchImage.draw(canvas);
        }
    }

    private void centerTouchImage() {
        touchImageX = r - touchR;
        touchImageY = r - touchR;
    }

    // Float rounding on the circle can land a hair past ±1.
    private static float clamp(float p) {
        return Math.max(-1f, Math.min(1f, p));
    }
}
