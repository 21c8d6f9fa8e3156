/*
 * Joystick control backed by a SensorTouchView configured from the touch model. Besides the base
 * operations it exposes onSensorMove, which passes sensor tilt percentages straight to the view;
 * the knob only follows them while a finger is down on the view.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.View;

import com.tortador.flycontrol.joystick.model.JoystickTouchViewModel;

public class JoysticklSensorTouchView extends JoystickCommonView {

    private SensorTouchView view;
    private JoystickTouchViewModel model;


    public JoysticklSensorTouchView(Context context, JoystickTouchViewModel joystickTouchViewModel) {
        super(context);

        this.model = joystickTouchViewModel;

        createView();
        initView();
    }


    @Override
    public View getView() {
        return view;
    }

    private void initView() {

        view.init(model);
    }

    private void createView() {

        view = new SensorTouchView(context);
    }

    public void onSensorMove(float horizontPercent, float verticalPercent) {
        view.onSensorMove(horizontPercent, verticalPercent);
    }
}
