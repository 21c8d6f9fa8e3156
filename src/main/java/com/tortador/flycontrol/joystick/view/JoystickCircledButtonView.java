/*
 * Draws a round Button whose outer ring acts as four direction pads. A touch listener on the
 * button works out each event's distance and angle from the centre. On ACTION_DOWN it swaps the
 * background to the touched sector's image; on ACTION_UP it restores the plain image and reports
 * that sector's Direction to the model's listener. The model supplies every background id and the
 * listener.
 */
package com.tortador.flycontrol.joystick.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tortador.common.utils.LogUtil;
import com.tortador.flycontrol.joystick.business.CircleCalculator;
import com.tortador.flycontrol.joystick.model.Direction;
import com.tortador.flycontrol.joystick.model.JoystickCircledButtonViewModel;

public class JoystickCircledButtonView extends JoystickCommonView implements View.OnTouchListener{

    private Button view;
    private JoystickCircledButtonViewModel model;

    public JoystickCircledButtonView(Context context, JoystickCircledButtonViewModel joystickCircledButtonViewModel) {
        super(context);

        this.model = joystickCircledButtonViewModel;

        // createView must run first, since initView styles and wires the Button it makes.
        createView();
        initView();
    }

    @Override
    public View getView() {
        return view;
    }

    private void initView() {
        view.setBackgroundResource(model.getBgResourceId());
        view.setOnTouchListener(this);
    }

    private void createView() {
        view = new Button(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // TODO: 此方法冗余代码较多 需再优化
        double r = (v.getWidth() / 2);
        // The radius is half the width, so the circle is measured across the view's width.
        // Example: width 200 gives r 100, and a touch at (100, 130) is 30 away, under r / 2 = 50,
        // so it triggers nothing except the lift reset below.
        double distance = CircleCalculator.getTwoPointDistant(r, r, event.getX(), event.getY());
        // A lift or cancel anywhere, also in a gap or near the centre, puts the plain background back.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundResource(model.getBgResourceId());
        }
        // Only the ring from half the radius outward responds; the inner disc changes no image on
        // DOWN and fires no click.
        if (distance >= r / 2) {
            double angle = CircleCalculator.getTwoPointAngle(r, r, event.getX(), event.getY());
            LogUtil.LogI("angle-->" + angle);
            // Right wraps through 0 (320..360 and 0..40). The 10 degree gaps between sectors match
            // no direction, so no press or click happens there.
            if (angle <= 40 || angle >= 320) {
                // ACTION_MOVE is not handled, so sliding into another sector keeps the first
                // pressed image, and the click goes to whichever sector the finger lifts in.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(model.getRightBgResourceId());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(model.getBgResourceId());

                    if (model.getListener() != null) {
                        model.getListener().onClick(Direction.Right);
                    }
                }
            } else if (angle >= 50 && angle <= 130) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(model.getUpBgResourceId());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(model.getBgResourceId());

                    if (model.getListener() != null) {
                        model.getListener().onClick(Direction.Up);
                    }
                }
            } else if (angle >= 140 && angle <= 220) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(model.getLeftBgResourceId());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(model.getBgResourceId());

                    if (model.getListener() != null) {
                        model.getListener().onClick(Direction.Left);
                    }
                }
            } else if (angle >= 230 && angle <= 310) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(model.getDownBgResourceId());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(model.getBgResourceId());

                    if (model.getListener() != null) {
                        model.getListener().onClick(Direction.Down);
                    }
                }
            }
        }
        // Returning false leaves the event to the Button's own touch handling; as a clickable view
        // it takes the gesture, so the later MOVE and UP events still reach this listener.
        return false;
    }
}
