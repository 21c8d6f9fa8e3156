/*
 * Two-state toggle Button that starts on and shows the model's on image. Each click, or a direct
 * switchView call, flips the state, swaps the background and tells the model's listener which way
 * it went.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.tortador.flycontrol.joystick.model.JoystickSwitchViewModel;

public class JoystickSwitchView extends JoystickCommonView {

    private Button view;
    private JoystickSwitchViewModel model;

    /**
     * Starts true in the constructor, matching the on image that initView sets.
     */
    private boolean isSwitchOn;

    public JoystickSwitchView(Context context, JoystickSwitchViewModel joystickSwitchViewModel) {
        super(context);

        this.model = joystickSwitchViewModel;
        this.isSwitchOn = true;

        createView();
        initView();
    }

    @Override
    public View getView() {
        return view;
    }

    private void initView() {
        view.setBackgroundResource(model.getSwitchOnBgResourceId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switchView();
            }
        });

    }

    private void createView() {
        view = new Button(context);
    }


    public boolean isSwitchOn() {
        return isSwitchOn;
    }

    public void switchView() {

        // The listener runs before the background and flag change, so isSwitchOn() read inside the
        // callback still returns the previous state.
        if (isSwitchOn) {
            if (model.getListener() != null) {
                model.getListener().onSwitchOff();
            }
            view.setBackgroundResource(model.getSwitchOffBgResourceId());
            isSwitchOn = false;
        } else {
            if (model.getListener() != null) {
                model.getListener().onSwitchOn();
            }
            view.setBackgroundResource(model.getSwitchOnBgResourceId());
            isSwitchOn = true;
        }
    }
}
