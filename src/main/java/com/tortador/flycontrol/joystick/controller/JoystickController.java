/*
 * Wraps one mode-specific joystick controller (button, touch or sensor, picked from the
 * application's control mode) and adds an overlay on the right side: a column with a flip switch
 * and a zero switch, plus two four-way button panels. Every IJoystickController call goes to the
 * wrapped controller first and then to the overlay. Turning a switch off hides the wrapped
 * controller's direction controls, shows that switch's button panel and hides the other switch;
 * turning it on reverses this. Flip panel clicks send a flip mode to the Controller singleton, and
 * zero panel clicks nudge trims in JoystickCalculator and resend the zero offset. The constructor
 * and then createViews must run before showViews, hideViews or updateViews, because those methods
 * use views built in createViews.
 */
package com.tortador.flycontrol.joystick.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortador.common.utils.LogUtil;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.listener.JoystickButtonViewListener;
import com.tortador.flycontrol.joystick.listener.JoystickSwitchViewListener;
import com.tortador.flycontrol.joystick.model.Direction;
import com.tortador.flycontrol.joystick.model.JoystickControlMode;
import com.tortador.flycontrol.joystick.model.JoystickSwitchViewModel;
import com.tortador.flycontrol.joystick.model.JoystickTabledButtonViewModel;
import com.tortador.flycontrol.joystick.view.JoystickSwitchView;
import com.tortador.flycontrol.joystick.view.JoystickTabledButtonView;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.Controller;
import com.tortador.mr101.util.AnimUtil;

public class JoystickController implements IJoystickController {

    /**
     * Wrapped mode-specific controller that receives every forwarded call. createController
     * replaces it when updateViews sees a new control mode.
     */
    private IJoystickController joystickController;

    /**
     * Vertical column holding both switch views, so showSwitchViews and hideSwitchViews move them
     * as one unit.
     */
    private LinearLayout switchViewContainer;

    /**
     * Flip switch. On means direction controls are active; off means the flip panel is in use.
     * showViews and hideViews leave the flip panel alone while the switch is on.
     */
    private JoystickSwitchView turnArroundSwitchView;
    private JoystickTabledButtonView turnArroundControlButtonView;

    /**
     * Zero switch. It is visible only in altitude-hold mode while the flip switch is on, and
     * turning it off puts the zero panel in place of the direction controls.
     */
    private JoystickSwitchView zeroSwitchView;
    private JoystickTabledButtonView zeroControlButtonView;

    private Activity activity;
    private RelativeLayout containerView;

    /**
     * Control mode the current wrapped controller was built for. updateViews compares it with the
     * application's mode to detect a change.
     */
    private JoystickControlMode currentControlMode;


    /**
     * 翻转控制模式开关监听器
     */
    private JoystickSwitchViewListener turnArroundSwitchListener = new JoystickSwitchViewListener() {
        // Entering flip mode: the flip panel replaces the direction controls, and the zero switch
        // is hidden so only one button panel can be opened at a time.
        @Override
        public void onSwitchOff() {
            hideDirectionControlViews(true);
            turnArroundControlButtonView.setVisibility(View.VISIBLE);
            zeroSwitchView.setVisibility(View.GONE);
        }

        @Override
        public void onSwitchOn() {
            showDirectionControlViews(true);
            turnArroundControlButtonView.setVisibility(View.GONE);

            // Outside altitude-hold mode the zero switch stays hidden, the same rule
            // createSwitchViews and updateViews apply.
            if (TachApplication.getInstance().isAltitudeHeightMode()) {
                zeroSwitchView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 调零控制模式开关监听器
     */
    private JoystickSwitchViewListener zeroSwitchListener = new JoystickSwitchViewListener() {
        // Entering zero mode works like the flip switch: the zero panel replaces the direction
        // controls and the flip switch is hidden.
        @Override
        public void onSwitchOff() {
            hideDirectionControlViews(true);
            zeroControlButtonView.setVisibility(View.VISIBLE);
            turnArroundSwitchView.setVisibility(View.GONE);
        }

        @Override
        public void onSwitchOn() {
            showDirectionControlViews(true);
            zeroControlButtonView.setVisibility(View.GONE);
            // Leaving zero mode brings back the flip switch that onSwitchOff hid.
            turnArroundSwitchView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Button控制模式 翻转控制模式具体控制回调
     */
    private JoystickButtonViewListener turnArroundControlButtonViewListener = new JoystickButtonViewListener() {
        // Maps each arrow to a flip mode number for Controller: Up 0, Down 1, Left 2, Right 3. Any
        // other direction sends nothing.
        @Override
        public void onClick(Direction direction) {
            LogUtil.LogI("onClick of " + direction);
            switch (direction) {
                case Up:
                    Controller.getInstance().setFlyModeOfFlip(0);
                    break;
                case Down:
                    Controller.getInstance().setFlyModeOfFlip(1);
                    break;
                case Left:
                    Controller.getInstance().setFlyModeOfFlip(2);
                    break;
                case Right:
                    Controller.getInstance().setFlyModeOfFlip(3);
                default:
                    break;
            }
        }
    };

    /**
     * Button控制模式 调零控制模式具体控制回调
     */
    private JoystickButtonViewListener zeroControlButtonViewListener = new JoystickButtonViewListener() {
        // Up and Down call setElevatorInching with true and false. Right and Left call
        // setFlapsInching with true and false.
        @Override
        public void onClick(Direction direction) {
            LogUtil.LogI("onClick of " + direction);
            switch (direction) {
                case Up:
                    JoystickCalculator.getInstance().setElevatorInching(activity, true);
                    break;
                case Down:
                    JoystickCalculator.getInstance().setElevatorInching(activity, false);
                    break;
                case Left:
                    JoystickCalculator.getInstance().setFlapsInching(activity, false);
                    break;
                case Right:
                    JoystickCalculator.getInstance().setFlapsInching(activity, true);
                    break;
                default:
                    break;
            }

            // Both trims are read back after the nudge and sent together, so each click resends
            // the full offset (flaps first, elevator second, third value 0), not just the axis
            // that changed. An unmatched direction also reaches this line and resends the
            // unchanged values.
            Controller.getInstance().setZeroOffset(
                    JoystickCalculator.getInstance().getFlapsInching(),
                    JoystickCalculator.getInstance().getElevatorInching(),
                    0.0F);
        }
    };


    /**
     * Reads the control mode once, sets up the calculator and builds the matching wrapped
     * controller. No views exist until createViews is called.
     */
    public JoystickController(Activity activity, RelativeLayout containerView) {
        this.activity = activity;
        this.containerView = containerView;

        this.currentControlMode = TachApplication.getInstance().getControlMode();

        JoystickCalculator.getInstance().init(activity); // 初始化计算器

        createController();
    }

    /**
     * The wrapped controller adds its views first. The overlay views are then added later as
     * children of the RelativeLayout, so they draw on top of the wrapped controller's views.
     */
    @Override
    public void createViews() {
        joystickController.createViews();

        createSwitchViews();

        // 翻转控制按钮布局
        createTurnArroundControlButtonView();
        // Both button panels start hidden. showViews only reveals a panel whose switch is off.
        turnArroundControlButtonView.setVisibility(View.GONE);
        containerView.addView(turnArroundControlButtonView.getView());

        // 调零控制按钮布局
        createZeroControlButtonView();
        zeroControlButtonView.setVisibility(View.GONE);
        containerView.addView(zeroControlButtonView.getView());
    }

    /**
     * 创建开关布局
     */
    private void createSwitchViews() {
        // The column is pinned to the parent's top-right corner with the shared side and top
        // margins. Both switches get the same square size from fc_joystick_switchview_dimen.
        switchViewContainer = new LinearLayout(activity);
        switchViewContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams containerLayoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerLayoutParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        containerLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_topmargin_dimen);
        switchViewContainer.setLayoutParams(containerLayoutParams);

        // 翻转控制
        JoystickSwitchViewModel turnArroundSwitchModel = new JoystickSwitchViewModel(
                R.drawable.fc_joystick_switchtoturnarround_button_bg,
                R.drawable.fc_joystick_switchtodirection_button_bg,
                turnArroundSwitchListener);
        turnArroundSwitchView = new JoystickSwitchView(activity, turnArroundSwitchModel);
        LinearLayout.LayoutParams turnArroundSwitchViewParams = new LinearLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_switchview_dimen),
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_switchview_dimen));
        turnArroundSwitchView.setLayoutParams(turnArroundSwitchViewParams);
        switchViewContainer.addView(turnArroundSwitchView.getView());

        // 调零控制
        JoystickSwitchViewModel zeroSwitchModel = new JoystickSwitchViewModel(
                R.drawable.fc_joystick_switchtozero_button_bg,
                R.drawable.fc_joystick_switchtodirection_button_bg,
                zeroSwitchListener);
        zeroSwitchView = new JoystickSwitchView(activity, zeroSwitchModel);
        LinearLayout.LayoutParams zeroSwitchViewParams = new LinearLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_switchview_dimen),
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_switchview_dimen));
        // Gap between the two stacked switches.
        zeroSwitchViewParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_switchview_space_dimen);
        zeroSwitchView.setLayoutParams(zeroSwitchViewParams);
        // Starts hidden outside altitude-hold mode. The switch listeners and updateViews keep that
        // rule from then on.
        if (!TachApplication.getInstance().isAltitudeHeightMode()) {
            zeroSwitchView.setVisibility(View.GONE);
        }
        switchViewContainer.addView(zeroSwitchView.getView());

        // Only the zero switch gets its own right-side enter and exit animations. The flip switch
        // has none set here and moves only with the column.
        zeroSwitchView.setInAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
        zeroSwitchView.setOutAnimation(AnimUtil.getInstance(activity).getRightExitAnim());

        // The column is added to the container after the wrapped controller's views, so it sits
        // above them.
        containerView.addView(switchViewContainer);
    }


    /**
     * 创建翻转控制按钮布局
     */
    private void createTurnArroundControlButtonView() {
        // Flip panel is anchored bottom-right with the shared margins and right-side slide
        // animations. The zero panel is built the same way in the same spot, so the two overlap.
        // The switch listeners hide the other switch whenever one panel opens, so only one panel
        // can be open at a time.
        JoystickTabledButtonViewModel model = new JoystickTabledButtonViewModel(
                R.drawable.fc_joystick_turnarround_button_up_bg,
                R.drawable.fc_joystick_turnarround_button_down_bg,
                R.drawable.fc_joystick_turnarround_button_left_bg,
                R.drawable.fc_joystick_turnarround_button_right_bg,
                turnArroundControlButtonViewListener);
        turnArroundControlButtonView = new JoystickTabledButtonView(activity, model);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        layoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        turnArroundControlButtonView.setLayoutParams(layoutParams);
        turnArroundControlButtonView.setInAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
        turnArroundControlButtonView.setOutAnimation(AnimUtil.getInstance(activity).getRightExitAnim());
    }

    /**
     * 创建调零控制按钮布局
     */
    private void createZeroControlButtonView() {
        // Same layout and animations as the flip panel, with zero drawables and the zero listener.
        JoystickTabledButtonViewModel model = new JoystickTabledButtonViewModel(
                R.drawable.fc_joystick_zero_button_up_bg,
                R.drawable.fc_joystick_zero_button_down_bg,
                R.drawable.fc_joystick_zero_button_left_bg,
                R.drawable.fc_joystick_zero_button_right_bg,
                zeroControlButtonViewListener);
        zeroControlButtonView = new JoystickTabledButtonView(activity, model);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        layoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        zeroControlButtonView.setLayoutParams(layoutParams);
        zeroControlButtonView.setInAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
        zeroControlButtonView.setOutAnimation(AnimUtil.getInstance(activity).getRightExitAnim());
    }


    /**
     * Order is wrapped controller, then switch column, then any button panel whose switch is off.
     * A panel that was open when the views were hidden comes back with them.
     */
    @Override
    public void showViews(boolean showAnimation) {
        joystickController.showViews(showAnimation);

        showSwitchViews(showAnimation);
        // Switch on means direction mode, so the flip panel is shown only when the flip switch is
        // off.
        if (!turnArroundSwitchView.isSwitchOn()) showTurnArroundControlButtonView(showAnimation);
        if (!zeroSwitchView.isSwitchOn()) showZeroControlButtonView(showAnimation);
    }

    /**
     * 显示开关布局
     */
    private void showSwitchViews(boolean showAnimation) {
        // Cancels any animation still running from an earlier show or hide before the new
        // visibility is set.
        switchViewContainer.clearAnimation();
        switchViewContainer.setVisibility(View.VISIBLE);
        if (showAnimation) switchViewContainer.startAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
    }

    /**
     * 显示翻转控制按钮布局
     */
    private void showTurnArroundControlButtonView(boolean showAnimation) {
        turnArroundControlButtonView.clearAnimation();
        turnArroundControlButtonView.setVisibility(View.VISIBLE);
        if (showAnimation) turnArroundControlButtonView.startInAnimation();
    }

    /**
     * 显示调零控制按钮布局
     */
    private void showZeroControlButtonView(boolean showAnimation) {
        zeroControlButtonView.clearAnimation();
        zeroControlButtonView.setVisibility(View.VISIBLE);
        if (showAnimation) zeroControlButtonView.startInAnimation();
    }

    /**
     * Mirror of showViews. Panels whose switch is on are already hidden and are not touched.
     */
    @Override
    public void hideViews(boolean showAnimation) {
        joystickController.hideViews(showAnimation);
        hideSwitchViews(showAnimation);
        if (!turnArroundSwitchView.isSwitchOn()) hideTurnArroundControlButtonView(showAnimation);
        if (!zeroSwitchView.isSwitchOn()) hideZeroControlButtonView(showAnimation);
    }

    /**
     * 隐藏翻转控制按钮布局
     */
    private void hideTurnArroundControlButtonView(boolean showAnimation) {
        turnArroundControlButtonView.clearAnimation();
        turnArroundControlButtonView.setVisibility(View.GONE);
        if (showAnimation) turnArroundControlButtonView.startOutAnimation();
    }

    /**
     * 隐藏调零控制按钮布局
     */
    private void hideZeroControlButtonView(boolean showAnimation) {
        zeroControlButtonView.clearAnimation();
        zeroControlButtonView.setVisibility(View.GONE);
        if (showAnimation) zeroControlButtonView.startOutAnimation();
    }

    /**
     * 隐藏开关布局
     */
    private void hideSwitchViews(boolean showAnimation) {
        // Same clear-then-set order as showSwitchViews, using the right-side exit animation.
        switchViewContainer.clearAnimation();
        switchViewContainer.setVisibility(View.GONE);
        if (showAnimation) switchViewContainer.startAnimation(AnimUtil.getInstance(activity).getRightExitAnim());

    }

    /**
     * Pass-through. The switch listeners reach the wrapped controller's direction controls through
     * this method and hideDirectionControlViews.
     */
    @Override
    public void showDirectionControlViews(boolean showAnimation) {
        joystickController.showDirectionControlViews(showAnimation);
    }

    @Override
    public void hideDirectionControlViews(boolean showAnimation) {
        joystickController.hideDirectionControlViews(showAnimation);
    }

    /**
     * Resyncs with application state. It rebuilds the wrapped controller if the control mode
     * changed, reapplies the zero switch visibility rule, then lets the wrapped controller update
     * itself.
     */
    @Override
    public void updateViews() {
        JoystickControlMode newControlMode = TachApplication.getInstance().getControlMode();

        // 摇杆控制模式改变时，重建对应的控制器和布局
        if (newControlMode != currentControlMode) {
            // The old controller's views are hidden without animation before the field is
            // replaced. After createController there is no reference left to reach them.
            joystickController.hideViews(false);
            currentControlMode = newControlMode;
            createController();
            // The calculator is reset between hiding the old controller and building the new
            // controller's views.
            JoystickCalculator.getInstance().reset(activity);
            joystickController.createViews();
            joystickController.showViews(false);
        }

        // 按定高定点模式和翻转开关状态更新调零开关
        if (TachApplication.getInstance().isAltitudeHeightMode() && turnArroundSwitchView.isSwitchOn()) {
            // Visible only when both conditions hold. For example, altitude-hold mode on with the
            // flip switch off (flip panel open) takes the else branch and hides it.
            zeroSwitchView.setVisibility(View.VISIBLE);
        } else {
            zeroSwitchView.setVisibility(View.GONE);
            // If the zero switch is hidden while off, switchView toggles it so it is not left in
            // the off state out of sight.
            if (!zeroSwitchView.isSwitchOn()) {
                zeroSwitchView.switchView();
            }
        }

        // The wrapped controller updates last, after any rebuild above, so a newly created
        // controller gets this call too.
        joystickController.updateViews();
    }


    /**
     * Only constructs a new wrapped controller for currentControlMode. Callers then run
     * createViews and showViews on it, as updateViews does.
     */
    private void createController() {
        switch (currentControlMode) {
            case Button:
                joystickController = new JoystickButtonController(activity, containerView);
                break;
            case Touch:
                joystickController = new JoystickTouchController(activity, containerView);
                break;
            case Sensor:
                joystickController = new JoystickSensorController(activity, containerView);
                break;
            // Any other mode leaves joystickController as it was.
            default:
                break;
        }
    }

}
