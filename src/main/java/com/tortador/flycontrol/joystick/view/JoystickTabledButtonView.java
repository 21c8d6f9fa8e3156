/*
 * Four separate direction buttons placed by an inflated layout resource. After inflating, initView
 * finds each button by id, gives it the model's background for that direction and attaches a click
 * listener that reports the fixed Direction to the model's listener. The listener is read from the
 * model at click time, so one set after construction still receives clicks.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tortador.flycontrol.joystick.model.Direction;
import com.tortador.flycontrol.joystick.model.JoystickTabledButtonViewModel;
import com.tortador.mr101.R;

public class JoystickTabledButtonView extends JoystickCommonView {

    private View view;
    private JoystickTabledButtonViewModel model;

    public JoystickTabledButtonView(Context context, JoystickTabledButtonViewModel joystickTabledButtonViewModel) {
        super(context);
        this.model = joystickTabledButtonViewModel;

        createView();
        initView();
    }

    @Override
    public View getView() {
        return view;
    }

    private void initView() {

        // The layout must contain all four ids; a missing one makes findViewById return null and
        // the setBackgroundResource call throw.
        Button upButton = view.findViewById(R.id.tabledfourbutton_up);
        upButton.setBackgroundResource(model.getUpBgResourceId());
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener makes the click a no-op rather than an error.
                if (model.getListener() != null) {
                    model.getListener().onClick(Direction.Up);
                }

            }
        });


        Button downButton = view.findViewById(R.id.tabledfourbutton_down);
        downButton.setBackgroundResource(model.getDownBgResourceId());
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (model.getListener() != null) {
                    model.getListener().onClick(Direction.Down);
                }

            }
        });

        Button leftButton = view.findViewById(R.id.tabledfourbutton_left);
        leftButton.setBackgroundResource(model.getLeftBgResourceId());
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (model.getListener() != null) {
                    model.getListener().onClick(Direction.Left);
                }

            }
        });

        Button rightButton = view.findViewById(R.id.tabledfourbutton_right);
        rightButton.setBackgroundResource(model.getRightBgResourceId());
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (model.getListener() != null) {
                    model.getListener().onClick(Direction.Right);
                }

            }
        });

    }

    private void createView() {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent the layout's root layout_ attributes are not applied, so the view's
        // size and position come from setLayoutParams in the base class or from the container it
        // is added to.
        view = inflater.inflate(R.layout.fc_joystick_tabledfourbutton_layout, null);
    }
}
