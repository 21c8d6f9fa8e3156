/*
 * Builds an on-screen button joystick inside a RelativeLayout. A four-way pad at bottom left
 * drives throttle (up/down) and rudder (left/right). A round pad at bottom right drives elevator
 * (up/down) and flaps (left/right). Each click calls a key-press setter on the shared
 * JoystickCalculator, which holds ±500 for a limited number of reads. createViews must run before
 * any show or hide call, since those use the view fields it fills. A flag set by the
 * direction-only hide stops showViews and hideViews from changing the right pad's visibility.
 */
package com.tortador.flycontrol.joystick.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortador.common.utils.LogUtil;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.listener.JoystickButtonViewListener;
import com.tortador.flycontrol.joystick.model.Direction;
import com.tortador.flycontrol.joystick.model.JoystickCircledButtonViewModel;
import com.tortador.flycontrol.joystick.model.JoystickTabledButtonViewModel;
import com.tortador.flycontrol.joystick.view.JoystickCircledButtonView;
import com.tortador.flycontrol.joystick.view.JoystickTabledButtonView;
import com.tortador.mr101.R;
import com.tortador.mr101.util.AnimUtil;

public class JoystickButtonController implements IJoystickController {

    private Activity activity;
    private RelativeLayout containerView;

    private JoystickTabledButtonView throtleRollControlButtonView;
    private JoystickCircledButtonView directionControlButtonView;
    /**
     * Set only by hideDirectionControlViews and cleared only by showDirectionControlViews.
     */
    private boolean isDirectionControlHided = false; 
    /**
     * Left pad clicks: up and down give positive and negative throttle, and left and right give
     * negative and positive rudder.
     */
    private JoystickButtonViewListener throtleRollControlButtonViewListener = new JoystickButtonViewListener() {
        @Override
        public void onClick(Direction direction) {
            LogUtil.LogI("onClick of " + direction);
            switch(direction){
                case Up:
                    JoystickCalculator.getInstance().setThrottle(true);
                    break;
                case Down:
                    JoystickCalculator.getInstance().setThrottle(false);
                  break;
                case Left:
                    JoystickCalculator.getInstance().setRudder(false);
                    break;
                case Right:
                    JoystickCalculator.getInstance().setRudder(true);
                    break;
                default:
                  break;
            }
        }
    };

    /**
     * Right pad clicks: up and down give positive and negative elevator, and left and right give
     * negative and positive flaps.
     */
    private JoystickButtonViewListener directionControlButtonViewListener = new JoystickButtonViewListener() {
        @Override
        public void onClick(Direction direction) {
            LogUtil.LogI("onClick of " + direction);
            switch(direction){
                case Up:
                    JoystickCalculator.getInstance().setElevator(true);
                    break;
                case Down:
                    JoystickCalculator.getInstance().setElevator(false);
                  break;
                case Left:
                    JoystickCalculator.getInstance().setFlaps(false);
                    break;
                case Right:
                    JoystickCalculator.getInstance().setFlaps(true);
                    break;
                default:
                  break;
            }
        }
    };

    /**
     * Only stores the references; no view exists until createViews runs.
     */
    public JoystickButtonController(Activity activity, RelativeLayout containerView) {
        this.activity = activity;
        this.containerView = containerView;
    }


    /**
     * Each pad is built and configured before it is added, so its layout params and animations are
     * already in place when the container lays it out.
     */
    @Override
    public void createViews() {
        createThrotleRollControlButtonView();
        containerView.addView(throtleRollControlButtonView.getView());

        createDirectionControlButtonView();
        containerView.addView(directionControlButtonView.getView());
    }

    /**
     * Creates the left pad and stores it in the field that createViews then adds to the container.
     */
    private void createThrotleRollControlButtonView() {
        JoystickTabledButtonViewModel throtleRollControlButtonViewModel = new JoystickTabledButtonViewModel(
            R.drawable.fc_joystick_throtle_button_up_bg, R.drawable.fc_joystick_throtle_button_down_bg,
            R.drawable.fc_joystick_roll_button_left_bg, R.drawable.fc_joystick_roll_button_right_bg,
            throtleRollControlButtonViewListener);

        throtleRollControlButtonView = new JoystickTabledButtonView(activity, throtleRollControlButtonViewModel);

        // Wraps its content and sits in the bottom-left corner, inset by the shared side and
        // bottom margin dimensions.
        RelativeLayout.LayoutParams throtleRollControlButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        throtleRollControlButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        throtleRollControlButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        throtleRollControlButtonLayoutParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        throtleRollControlButtonLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        throtleRollControlButtonView.setLayoutParams(throtleRollControlButtonLayoutParams);
        throtleRollControlButtonView.setInAnimation(AnimUtil.getInstance(activity).getLeftEnterAnim());
        throtleRollControlButtonView.setOutAnimation(AnimUtil.getInstance(activity).getLeftExitAnim());
    }

    private void createDirectionControlButtonView() {
        JoystickCircledButtonViewModel directionControlButtonViewModel = new JoystickCircledButtonViewModel(
            R.drawable.fc_joystick_direction_button_bg, R.drawable.fc_joystick_direction_button_up,
            R.drawable.fc_joystick_direction_button_down, R.drawable.fc_joystick_direction_button_left,
            R.drawable.fc_joystick_direction_button_right, directionControlButtonViewListener);

        directionControlButtonView = new JoystickCircledButtonView(activity, directionControlButtonViewModel);

        // Unlike the left pad, this one gets a fixed square size from the touch-view dimension. It
        // then mirrors the left pad's placement at bottom right, using the same margins.
        RelativeLayout.LayoutParams directionControlButtonLayoutParams = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen), activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen));
        directionControlButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        directionControlButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        directionControlButtonLayoutParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        directionControlButtonLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        directionControlButtonView.setLayoutParams(directionControlButtonLayoutParams);
        // Uses AnimUtil's right-side enter and exit animations, which showViews and hideViews
        // start when animation is requested.
        directionControlButtonView.setInAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
        directionControlButtonView.setOutAnimation(AnimUtil.getInstance(activity).getRightExitAnim());
    }



    /**
     * Always shows the left pad. Each pad's running animation is cleared before any new animation
     * or visibility change.
     */
    @Override
    public void showViews(boolean showAnimation) {
        //显示左侧Throtle摇杆 
        throtleRollControlButtonView.clearAnimation();
        if (showAnimation) {
            throtleRollControlButtonView.startInAnimation();
            directionControlButtonView.startInAnimation();
        }
        // Visibility is set right after the animation starts, so the pad is visible while it
        // animates in.
        throtleRollControlButtonView.setVisibility(View.VISIBLE);

        //显示右侧Direction摇杆 
        directionControlButtonView.clearAnimation();
        // The right pad is made visible only if hideDirectionControlViews has not hidden it since
        // the last showDirectionControlViews.
        if (isDirectionControlHided == false) {
            if (showAnimation) {
                directionControlButtonView.startInAnimation();
            }
            directionControlButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the left pad. The right pad is set GONE here only while the flag is clear;
     * otherwise hideDirectionControlViews has already made it GONE.
     */
    @Override
    public void hideViews(boolean showAnimation) { 
        throtleRollControlButtonView.clearAnimation();
        if (showAnimation) {
            throtleRollControlButtonView.startOutAnimation();
            directionControlButtonView.startOutAnimation();
        }
        throtleRollControlButtonView.setVisibility(View.GONE);
        //隐藏右侧direction滑杆 
        directionControlButtonView.clearAnimation();
        if (isDirectionControlHided == false) {
            if (showAnimation) {
            throtleRollControlButtonView.startOutAnimation();
            directionControlButtonView.startOutAnimation();
            }
            directionControlButtonView.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the flag so that later showViews and hideViews calls include the right pad again.
     */
    @Override
    public void showDirectionControlViews(boolean showAnimation) {
        directionControlButtonView.clearAnimation();
        if (showAnimation) {
            directionControlButtonView.startInAnimation();
        }
        directionControlButtonView.setVisibility(View.VISIBLE);
        isDirectionControlHided = false;
    }

    /**
     * Sets the flag so that a later showViews does not bring the right pad back; only
     * showDirectionControlViews does.
     */
    @Override
    public void hideDirectionControlViews(boolean showAnimation) { 
        directionControlButtonView.clearAnimation();
        if (showAnimation) {
            directionControlButtonView.startOutAnimation();
        }
        directionControlButtonView.setVisibility(View.GONE);
        isDirectionControlHided = true;
        }
   
    /**
     * Left empty, so calling it has no effect.
     */
    @Override
    public void updateViews() {

    }
}
