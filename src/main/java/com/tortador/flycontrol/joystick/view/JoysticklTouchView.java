/*
 * Joystick control backed by a plain TouchView: it creates the view and hands it the touch model
 * through init, leaving all drag handling to that view.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.View;

import com.tortador.flycontrol.joystick.model.JoystickTouchViewModel;

public class JoysticklTouchView extends JoystickCommonView {

    private TouchView view;
    private JoystickTouchViewModel model;

    public JoysticklTouchView(Context context, JoystickTouchViewModel joystickTouchViewModel) {
        super(context);

        this.model = joystickTouchViewModel;

        // The view must exist before init is called on it.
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

        view = new TouchView(context);
    }
}
