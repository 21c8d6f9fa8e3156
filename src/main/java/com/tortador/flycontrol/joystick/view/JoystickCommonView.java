/*
 * Base for joystick controls: a subclass builds its Android view and returns it from getView, and
 * this class routes layout, enable state, visibility and optional enter and exit animations to
 * that view. Subclasses create their view after this constructor has run, so none of these methods
 * may be called before then.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public abstract class JoystickCommonView {

    protected Context context;

    private Animation inAnimation;
    private Animation outAnimation;

    public JoystickCommonView(Context context) {
        this.context = context;
    }


    public abstract View getView();

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    public void startInAnimation() {
        getView().startAnimation(inAnimation);
    }

    public void startOutAnimation() {
        getView().startAnimation(outAnimation);
    }

    public void clearAnimation() {
        getView().clearAnimation();
    }

    public void setVisibility(int visibility) {
        getView().setVisibility(visibility);
        // Visibility changes first, then the matching animation plays only if one was set; any
        // non-VISIBLE value, INVISIBLE or GONE, uses the exit animation.
        if (visibility == View.VISIBLE && inAnimation != null) {
            getView().startAnimation(inAnimation);
        } else if (visibility != View.VISIBLE && outAnimation != null) {
            getView().startAnimation(outAnimation);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        getView().setLayoutParams(layoutParams);
    }

    public void setEnable(boolean enable) {
        getView().setEnabled(enable);
    }
}
