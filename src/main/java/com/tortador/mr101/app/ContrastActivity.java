/*
 * Adjusts camera contrast with a seek bar and two step buttons, while the preview draws on the
 * GLFrameSurface that onCreate hands to PreviewController. Bar positions 0 to SEEKBAR_MAX stand
 * for contrast values centred on zero: position p is sent through CmdController as p minus
 * SEEKBAR_MAX/2. oldProgress holds the last position the camera accepted; handler moves it forward
 * on success and puts the bar back to it on failure. A wake lock is held from onResume to onPause.
 */
package com.tortador.mr101.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.LayoutParamsUtil;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.WakeLockUtil;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ContrastActivity extends HandlerActivity implements View.OnClickListener {
    private static final String TAG = "ContrastActivity";
    private TachApplication tachApp;
    private LinearLayout backLayout;
    private LinearLayout subtractLayout;
    private LinearLayout addLayout;
    private FrameLayout mainLayout;
    private SeekBar seek_Bar;
    private int progress;

    /**
     * With 8, the bar's nine positions map to contrast values -4 through 4.
     */
    private static final int SEEKBAR_MAX = 8;
    private int oldProgress;

    private GLFrameSurface surface;

    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrast);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();

        // Example: a stored contrast of -1 becomes position -1 + 4 = 3. This must follow initView,
        // because seek_Bar is found there.
        oldProgress = tachApp.getCameraInfo().getContrast() + SEEKBAR_MAX / 2;
        seek_Bar.setProgress(oldProgress);

        PreviewController.getInstance().setSurface(this, surface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // acquire here and release in onPause pair up over each period in the foreground.
        WakeLockUtil.acquire(getApplicationContext());
        // The bar and both buttons are enabled again each time the screen returns.
        setLayoutEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        WakeLockUtil.release();
    }

    public void setLayoutEnabled(boolean isEnable) {
        subtractLayout.setEnabled(isEnable);
        addLayout.setEnabled(isEnable);
        seek_Bar.setEnabled(isEnable);
    }

    private void initView() {
        surface = findViewById(R.id.surfaceview);
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mainLayout = findViewById(R.id.main_layout);
        // The main layout takes its size from LayoutParamsUtil.
        LayoutParams params = LayoutParamsUtil.setSDLWindowSize(getContext(),
                mainLayout);
        mainLayout.setLayoutParams(params);

        seek_Bar = findViewById(R.id.seekBar);
        seek_Bar.setMax(SEEKBAR_MAX);
        subtractLayout = findViewById(R.id.subtract_layout);
        subtractLayout.setOnClickListener(this);
        addLayout = findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);

        seek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A drag sends a command only when the bar stops away from the last accepted
                // position; a drag from 3 back to 3 sends nothing.
                if (oldProgress != seekBar.getProgress()) {
                    CmdController.getInstance().setContrast(seekBar.getProgress() - SEEKBAR_MAX / 2,
                            new CmdResultListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                                }

                                @Override
                                public void onFailed() {
                                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                                }
                            });
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.subtract_layout) {
            progress = seek_Bar.getProgress();
            progress--;

            // Clamped at 0, so the lowest value sent is 0 - 4 = -4; a tap at the bottom sends -4
            // again.
            if (progress < 0) {
                progress = 0;
            }
            // The bar moves before the camera answers, and a failure moves it back.
            seek_Bar.setProgress(progress);
            Log.d(TAG, "--------" + progress);
            CmdController.getInstance().setContrast(progress - SEEKBAR_MAX / 2,
                    new CmdResultListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                        }

                        @Override
                        public void onFailed() {
                            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                        }
                    });

        } else if (id == R.id.add_layout) {
            progress = seek_Bar.getProgress();
            progress++;

            // Clamped at SEEKBAR_MAX, so the highest value sent is 8 - 4 = 4; a tap at the top
            // sends 4 again.
            if (progress > SEEKBAR_MAX) {
                progress = SEEKBAR_MAX;
            }
            seek_Bar.setProgress(progress);
            Log.d(TAG, "--------" + progress);
            CmdController.getInstance().setContrast(progress - SEEKBAR_MAX / 2,
                    new CmdResultListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                        }

                        @Override
                        public void onFailed() {
                            handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                        }
                    });
        }
    }

    /**
     * Built while the activity is constructed, so the listener callbacks' messages are handled on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_CMD_REQ_SETTING_SUCCESS:
                // The bar's current position is taken as accepted and stored in contrast units;
                // for example, position 6 stores 2.
                oldProgress = seek_Bar.getProgress();
                tachApp.getCameraInfo().setContrast(oldProgress - SEEKBAR_MAX / 2);
                break;

            case MSG_CMD_REQ_SETTING_FAIL:
                // Example: with oldProgress 4, a tap to 5 that fails puts the bar back at 4 and
                // enables the controls again.
                setLayoutEnabled(true);
                seek_Bar.setProgress(oldProgress);
                Toast.makeText(ContrastActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
    };

}
