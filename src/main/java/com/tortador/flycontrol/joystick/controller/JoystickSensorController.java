/*
 * Sensor-mode joystick made of two pads. A bottom-left touch pad drives throttle on its vertical
 * axis and rudder on its horizontal axis; a bottom-right direction pad is fed device tilt through
 * onSensorMove. Tilt from the orientation sensor is scaled to the range -1..1 per axis. Both pads
 * report through listeners that write into the JoystickCalculator singleton. The sensor listener
 * is registered in showViews and unregistered in hideViews. isDirectionControlHided lets the owner
 * hide the direction pad on its own without a later showViews undoing it.
 */
package com.tortador.flycontrol.joystick.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.listener.JoystickTouchViewListener;
import com.tortador.flycontrol.joystick.model.JoystickTouchViewModel;
import com.tortador.flycontrol.joystick.view.JoysticklSensorTouchView;
import com.tortador.flycontrol.joystick.view.JoysticklTouchView;
import com.tortador.mr101.R;
import com.tortador.mr101.util.AnimUtil;

/**
 * Acts as its own SensorEventListener, so it registers and unregisters `this` with SensorManager.
 */
public class JoystickSensorController implements SensorEventListener, IJoystickController {

    /**
     * Log tag used by both touch listeners and onAccuracyChanged.
     */
    private static final String TAG = "JoystickController";

    private Activity activity;
    private RelativeLayout containerView;

    // 摇杆触摸面板
    private JoysticklTouchView throtleRollControlTouchView;
    /**
     * Direction pad that receives tilt through onSensorMove and reports through
     * directionControlTouchViewListener.
     */
    private JoysticklSensorTouchView directionControlTouchView;

    /**
     * 油门和升降摇杆 触摸后触摸面板要上报的回调
     */
    private JoystickTouchViewListener throtleRollControlTouchViewListener = new JoystickTouchViewListener() {
        @Override
        public void onTouch(float offsetX, float offsetY) {
            Log.d(TAG, "onTouch of " + offsetX + ", " + offsetY);
            // Vertical offset sets throttle and horizontal offset sets rudder.
            JoystickCalculator.getInstance().setThrottle(offsetY);
            JoystickCalculator.getInstance().setRudder(offsetX);
        }

        // On reset, both axes of this pad are returned to rest in the calculator.
        @Override
        public void onReset() {
            JoystickCalculator.getInstance().resetThrottle();
            JoystickCalculator.getInstance().resetRudder();
        }
    };

    private JoystickTouchViewListener directionControlTouchViewListener = new JoystickTouchViewListener() {
        @Override
        public void onTouch(float offsetX, float offsetY) {
            Log.d(TAG, "onTouch of " + offsetX + ", " + offsetY);
            // Vertical offset maps to elevator and horizontal to flaps, the same axis split the
            // throttle pad uses.
            JoystickCalculator.getInstance().setElevator(offsetY);
            JoystickCalculator.getInstance().setFlaps(offsetX);
        }

        @Override
        public void onReset() {
            JoystickCalculator.getInstance().resetElevator();
            JoystickCalculator.getInstance().resetFlaps();
        }
    };


    /**
     * Set by hideDirectionControlViews and cleared by showDirectionControlViews. While it is true,
     * showViews and hideViews skip the direction pad, so it stays hidden.
     */
    private boolean isDirectionControlHided = false;


    /**
     * Only stores references. Views are built in createViews, and the sensor is not registered
     * until showViews.
     */
    public JoystickSensorController(Activity activity, RelativeLayout containerView) {
        this.activity = activity;
        this.containerView = containerView;
    }


    @Override
    public void createViews() {
        // 创建油门摇杆布局
        createThrotleRollControlTouchView();
        containerView.addView(throtleRollControlTouchView.getView());

        // 创建姿态摇杆布局
        createDirectionControlTouchView();
        containerView.addView(directionControlTouchView.getView());
    }

    /**
     * 创建油门和升降摇杆布局
     */
    private void createThrotleRollControlTouchView() {
        // The radius argument is half the square pad side; for example, a 200 px pad gives 100.
        JoystickTouchViewModel model = new JoystickTouchViewModel(
                R.drawable.fc_joystick_throtleroll_controltouchview_bg,
                R.drawable.fc_joystick_controltouchview_touchimage,
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen) / 2f,
                throtleRollControlTouchViewListener);
        throtleRollControlTouchView = new JoysticklTouchView(activity, model);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen),
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen));
        // Throttle pad is anchored bottom-left with left slide animations. The direction pad
        // mirrors it at bottom-right with right-side animations.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        throtleRollControlTouchView.setLayoutParams(params);
        throtleRollControlTouchView.setInAnimation(AnimUtil.getInstance(activity).getLeftEnterAnim());
        throtleRollControlTouchView.setOutAnimation(AnimUtil.getInstance(activity).getLeftExitAnim());
    }


    /**
     * 创建姿态摇杆布局
     */
    private void createDirectionControlTouchView() {
        JoystickTouchViewModel model = new JoystickTouchViewModel(
                R.drawable.fc_joystick_direction_controlsensorview_bg,
                R.drawable.fc_joystick_controltouchview_touchimage,
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen) / 2f,
                directionControlTouchViewListener);
        directionControlTouchView = new JoysticklSensorTouchView(activity, model);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen),
                activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
        directionControlTouchView.setLayoutParams(params);
        directionControlTouchView.setInAnimation(AnimUtil.getInstance(activity).getRightEnterAnim());
        directionControlTouchView.setOutAnimation(AnimUtil.getInstance(activity).getRightExitAnim());
    }

    @Override
    public void showViews(boolean showAnimation) {
        throtleRollControlTouchView.clearAnimation();
        if (showAnimation) throtleRollControlTouchView.startInAnimation();
        throtleRollControlTouchView.setVisibility(View.VISIBLE);
        directionControlTouchView.clearAnimation();
        // A direction pad hidden by hideDirectionControlViews stays hidden here. Only the throttle
        // pad and the sensor are restored.
        if (!isDirectionControlHided) {
            if (showAnimation) directionControlTouchView.startInAnimation();
            directionControlTouchView.setVisibility(View.VISIBLE);
        }

        // Registering on every show ties sensor input to visibility. hideViews undoes it.
        registSensorListener();
    }

    @Override
    public void hideViews(boolean showAnimation) {
        throtleRollControlTouchView.clearAnimation();
        if (showAnimation) throtleRollControlTouchView.startOutAnimation();
        throtleRollControlTouchView.setVisibility(View.GONE);
        directionControlTouchView.clearAnimation();
        // Skips the direction pad if it was already hidden on its own, so its flag and visibility
        // stay as they are.
        if (!isDirectionControlHided) {
            if (showAnimation) directionControlTouchView.startOutAnimation();
            directionControlTouchView.setVisibility(View.GONE);
        }

        // unregisterListener(this) removes this listener from every sensor it was registered with.
        unregistSensorListener();
    }


    /**
     * 处理Sensor数据
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION the values are angles in degrees. Index 1 becomes the horizontal
        // input and index 2 the vertical input; index 0 is not used.
        float horizonAngle = event.values[1];
        float verticalAngle = event.values[2];

        // Tilt angle that counts as full deflection on both axes.
        int fullSensorAngle = JoystickCalculator.getInstance().getSensorControlFullAngle();

        float horizonPercent = 0;
        // Clamps to -1..1 and scales linearly in between. With a full angle of 30: 15 gives 0.5,
        // 45 gives 1.0, -40 gives -1.0. With a full angle of 0, the first two branches catch every
        // value, so the division is never reached.
        if (horizonAngle >= fullSensorAngle) {
            horizonPercent = 1.0f;
        } else if (horizonAngle <= -fullSensorAngle) {
            horizonPercent = -1.0f;
        } else {
            horizonPercent = horizonAngle / fullSensorAngle;
        }

        // Same clamping and scaling for the second axis.
        float verticalPercent = 0;
        if (verticalAngle >= fullSensorAngle) {
            verticalPercent = 1.0f;
        } else if (verticalAngle <= -fullSensorAngle) {
            verticalPercent = -1.0f;
        } else {
            verticalPercent = verticalAngle / fullSensorAngle;
        }

        // Values are passed straight to the pad, even while it is hidden by
        // hideDirectionControlViews, because the sensor stays registered then.
        directionControlTouchView.onSensorMove(horizonPercent, verticalPercent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "onAccuracyChanged of " + accuracy);
    }

    /**
     * Looks up SensorManager on each call and registers for the default orientation sensor.
     */
    private void registSensorListener() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // SENSOR_DELAY_FASTEST asks for events as fast as the hardware delivers them.
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregistSensorListener() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this);
    }

    /**
     * Also clears isDirectionControlHided, so later showViews and hideViews calls include the pad
     * again.
     */
    @Override
    public void showDirectionControlViews(boolean showAnimation) {
        directionControlTouchView.clearAnimation();
        if (showAnimation) directionControlTouchView.startInAnimation();
        directionControlTouchView.setVisibility(View.VISIBLE);

        isDirectionControlHided = false;
    }

    /**
     * Hides the pad and sets the flag so showViews will not bring it back, for example while a
     * button panel in the wrapping JoystickController takes its place.
     */
    @Override
    public void hideDirectionControlViews(boolean showAnimation) {
        directionControlTouchView.clearAnimation();
        if (showAnimation) directionControlTouchView.startOutAnimation();
        directionControlTouchView.setVisibility(View.GONE);

        isDirectionControlHided = true;
    }

    /**
     * Holds no mode-dependent state to refresh.
     */
    @Override
    public void updateViews() {
        // Nothing need to do
    }

}
