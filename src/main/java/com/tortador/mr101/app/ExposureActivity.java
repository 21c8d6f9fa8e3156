/*
 * Sets camera exposure over a live preview using a seek bar with range 0..8, which maps to
 * exposure -4..+4 as progress minus 4. A change starts either from a drag, which is sent when the
 * finger lifts, or from the minus and plus rows, which step by one. Each change calls
 * CmdController.setExposure with a listener that posts a result code to handler. On success,
 * handler records the bar value as oldProgress and stores the exposure in the camera info; on
 * failure, it moves the bar back to oldProgress. oldProgress therefore holds the last value the
 * camera accepted.
 */
package com.tortador.mr101.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
public class ExposureActivity extends HandlerActivity implements View.OnClickListener {

    /**
     * Codes posted to handler by the setExposure listeners; these are handler's only two branches.
     */
    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;

    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

    private static final String TAG = "ExposureActivity";
    private TachApplication tachApp;

    private GLFrameSurface surface;
    private LinearLayout backLayout;

    private FrameLayout mainLayout;


    private LinearLayout subtractLayout;

    private LinearLayout addLayout;

    private SeekBar seek_Bar;

    /**
     * Working value for the minus and plus taps, read from the bar, stepped and clamped before it
     * is sent.
     */
    private int progress;

    /**
     * Bar position (0..8) the camera last accepted; failures roll the bar back to it.
     */
    private int oldProgress;


    //maximum value of the progress bar
    private static final int SEEKBAR_MAX = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        // Converts the stored exposure to a bar position: exposure -2 gives progress 2, and
        // exposure 0 gives the middle position 4.
        oldProgress = tachApp.getCameraInfo().getExposure() + 4;
        seek_Bar.setProgress(oldProgress);
        PreviewController.getInstance().setSurface(this, surface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is taken here and released in onPause, so it is held only while this
        // screen is in the foreground.
        WakeLockUtil.acquire(getApplicationContext());
        setLayoutEnabled(true);
        Log.d(TAG, "updateViews");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.release();
    }

    /**
     * Each handler branch calls this with true, so the controls are usable again once a reply has
     * arrived.
     */
    public void setLayoutEnabled(boolean isEnable) {
        Log.d(TAG, "setLayoutEnabled" + isEnable);
        subtractLayout.setEnabled(isEnable);
        addLayout.setEnabled(isEnable);
        seek_Bar.setEnabled(isEnable);
    }

    private void initView() {
        surface = findViewById(R.id.surfaceview);
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mainLayout = findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));

        seek_Bar = findViewById(R.id.seekBar);
        seek_Bar.setMax(SEEKBAR_MAX);
        subtractLayout = findViewById(R.id.subtract_layout);
        subtractLayout.setOnClickListener(this);
        addLayout = findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);
        seek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A command is sent only when the drag ended on a value different from the last
                // accepted one. For example, releasing at 5 after 4 sends exposure +1; releasing
                // back at 4 sends nothing.
                if (oldProgress != seekBar.getProgress()) {
                    CmdController.getInstance().setExposure(seekBar.getProgress() - 4, new CmdResultListener() {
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
        });
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there. This lets the CmdController callbacks, whatever thread they arrive on, reach the
     * views safely through messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CMD_REQ_SETTING_SUCCESS) {
                setLayoutEnabled(true);
                oldProgress = seek_Bar.getProgress();//change local progress
                tachApp.getCameraInfo().setExposure(oldProgress - 4);// change local exposure
            } else if (msg.what == MSG_CMD_REQ_SETTING_FAIL) {
                setLayoutEnabled(true);
                // The bar was moved before the reply arrived, so a failure puts it back to the
                // last accepted value and the bar matches the camera again.
                seek_Bar.setProgress(oldProgress);
                Toast.makeText(ExposureActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.subtract_layout) {
            progress = seek_Bar.getProgress();
            progress--;
            // Clamping at 0 means a tap at the bottom still sends exposure -4 again instead of
            // going out of range.
            if (progress < 0) {
                progress = 0;
            }
            // The bar is moved before the reply; handler confirms the move on success or undoes it
            // on failure.
            seek_Bar.setProgress(progress);
            Log.d(TAG, "--------" + progress);
            CmdController.getInstance().setExposure(progress - 4, new CmdResultListener() {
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
            // The upper clamp at SEEKBAR_MAX (8) caps the exposure sent at +4.
            if (progress > SEEKBAR_MAX) {
                progress = SEEKBAR_MAX;
            }
            seek_Bar.setProgress(progress);
            Log.d(TAG, "--------" + progress);
            CmdController.getInstance().setExposure(progress - 4, new CmdResultListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_SUCCESS);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
                }
            });
        } else {
            // Only the back, minus and plus rows register this listener, so any other id is
            // treated as a wiring error.
            throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }
}
