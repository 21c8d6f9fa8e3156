/*
 * Shows the camera's Wi-Fi name and password in read-only fields and opens ChangeWifiActivity from
 * the change-password row after a run of taps. The fields are filled in onResume, not onCreate, so
 * returning from ChangeWifiActivity shows whatever tachApp's camera info holds at that moment.
 */
package com.tortador.mr101.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;

import java.util.Arrays;

/**
 * Device information
 */
public class DeviceActivity extends FragmentActivity implements View.OnClickListener {
    private TachApplication tachApp;
    private LinearLayout backLayout;
    private LinearLayout changerPasswordLayout;//change wifi setting

    private LinearLayout fatoryResetLayout;

    private EditText et_name;
    private EditText et_password;


    static final int COUNTS = 1;//連點次數
    static final long DURATION = 1000;//指定毫秒數內連點有效
    /**
     * Uptime timestamps of the most recent COUNTS taps on the change-password row, oldest first;
     * zero means no tap has been recorded in that slot.
     */
    long[] mHits = new long[COUNTS];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        et_name.setText(tachApp.getCameraInfo().getWifiName());
        et_password.setText(tachApp.getCameraInfo().getWifiPassword());
    }

    private void initView() {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        changerPasswordLayout = findViewById(R.id.changer_password_layout);
        changerPasswordLayout.setOnClickListener(this);
        fatoryResetLayout = findViewById(R.id.factory_reset_layout);
        fatoryResetLayout.setOnClickListener(this);

        et_name = findViewById(R.id.et_name);
        // Disabled so the values can be seen but not edited here; changes go through
        // ChangeWifiActivity.
        et_name.setEnabled(false);
        et_password = findViewById(R.id.et_password);
        et_password.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.changer_password_layout) {
            //COUNTS clicks within DURATION open the wifi settings page
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            Log.d("haha", "onClick: " + Arrays.toString(mHits) + "_____" + (mHits[0] + DURATION - SystemClock.uptimeMillis()));
            if (mHits[0] + DURATION >= SystemClock.uptimeMillis()) {
                // The array is cleared after a match, so the next opening needs a fresh run of
                // COUNTS taps.
                mHits = new long[COUNTS];
                startActivity(new Intent(this, ChangeWifiActivity.class));
            }
        }
    }
}
