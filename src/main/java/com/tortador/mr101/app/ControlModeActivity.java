/*
 * Lets the user choose one of three joystick control modes (Button, Touch, Sensor) and marks the
 * current one by showing only that mode's image. A tap on a mode row stores the mode in the
 * application object and in SharedPreferences, then redraws the marks. The redraw reads the mode
 * back from tachApp, so the screen shows the in-memory value. initView must run before
 * setModeImage, because setModeImage uses the image views that initView assigns.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortador.flycontrol.joystick.model.JoystickControlMode;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.SharedPreferencesUtil;

public class ControlModeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ControlModeActivity";

    private TachApplication tachApp;

    private LinearLayout backLayout;
    private LinearLayout buttonModeLayout;
    private LinearLayout touchModeLayout;
    private LinearLayout sensorModeLayout;

    private ImageView buttonModeImage;
    private ImageView touchModeImage;
    private ImageView sensorModeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlmode);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);

        initView();
        setModeImage();
    }

    /**
     * Makes exactly one of the three images visible, chosen by the mode tachApp returns. If the
     * mode matches none of the three constants (for example null), no visibility is changed and
     * the images keep their layout defaults.
     */
    private void setModeImage() {
        if (tachApp.getControlMode() == JoystickControlMode.Button) {
            buttonModeImage.setVisibility(View.VISIBLE);
            touchModeImage.setVisibility(View.INVISIBLE);
            sensorModeImage.setVisibility(View.INVISIBLE);
        } else if (tachApp.getControlMode() == JoystickControlMode.Touch) {
            buttonModeImage.setVisibility(View.INVISIBLE);
            touchModeImage.setVisibility(View.VISIBLE);
            sensorModeImage.setVisibility(View.INVISIBLE);
        } else if (tachApp.getControlMode() == JoystickControlMode.Sensor) {
            buttonModeImage.setVisibility(View.INVISIBLE);
            touchModeImage.setVisibility(View.INVISIBLE);
            sensorModeImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        buttonModeLayout = findViewById(R.id.buttonmode_layout);
        buttonModeLayout.setOnClickListener(this);
        touchModeLayout = findViewById(R.id.touchmode_layout);
        touchModeLayout.setOnClickListener(this);
        sensorModeLayout = findViewById(R.id.sensormode_layout);
        sensorModeLayout.setOnClickListener(this);

        buttonModeImage = findViewById(R.id.buttonmode_image);
        touchModeImage = findViewById(R.id.touchmode_image);
        sensorModeImage = findViewById(R.id.sensormode_image);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.buttonmode_layout) {
            // tachApp is updated before setModeImage because setModeImage reads the mode from
            // tachApp, not from preferences. The preferences write keeps the choice beyond this
            // process. The same order is repeated for Touch and Sensor.
            tachApp.setControlMode(JoystickControlMode.Button);
            SharedPreferencesUtil.setControlMode(this, JoystickControlMode.Button);
            setModeImage();
        } else if (id == R.id.touchmode_layout) {
            tachApp.setControlMode(JoystickControlMode.Touch);
            SharedPreferencesUtil.setControlMode(this, JoystickControlMode.Touch);
            setModeImage();
        } else if (id == R.id.sensormode_layout) {
            tachApp.setControlMode(JoystickControlMode.Sensor);
            SharedPreferencesUtil.setControlMode(this, JoystickControlMode.Sensor);
            setModeImage();
        }
    }
}
