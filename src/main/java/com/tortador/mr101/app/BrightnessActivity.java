/*
 * Lets the user set camera brightness from -4 to 4 with a seek bar of nine positions (0..8) and
 * minus/plus buttons, while the preview is drawn on a GL surface. Each change calls
 * CmdController.setBrightness with the position minus 4. The asynchronous result is posted to the
 * handler. On success the handler stores the new position in oldProgress and in the shared
 * CameraInfo; on failure it moves the bar back to oldProgress and shows a toast. The activity
 * registers with TachApplication and holds a wake lock between onResume and onPause.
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
import com.tortador.mr101.util.WakeLockUtil;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BrightnessActivity extends HandlerActivity implements View.OnClickListener {
    /**
     * Last position the camera accepted, or the one loaded at start; the bar returns here when a
     * request fails.
     */
    private int oldProgress;
    private FrameLayout mainLayout;
    private static final String TAG = "BrightnessActivity"; //$NON-NLS-1$
    private SeekBar seek_Bar;
    private int progress;
    private TachApplication tachApp;
    private LinearLayout subtractLayout;
    private LinearLayout addLayout;
    /**
     * Nine positions, 0..8. The middle position 4 is brightness 0.
     */
    private static final int SEEKBAR_MAX = 8;
    private LinearLayout backLayout;
    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;
    private GLFrameSurface surface;
    /**
     * Created during activity construction, so results from the command listeners are handled on
     * that thread's looper rather than in the listener's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CMD_REQ_SETTING_SUCCESS) {
                // Reads the bar's current position, not the value that was sent.
                oldProgress = seek_Bar.getProgress();
                // seek bar range 0..8 maps to brightness -4..4
                tachApp.getCameraInfo().setBrightness(oldProgress - 4);
            } else if (msg.what == MSG_CMD_REQ_SETTING_FAIL) {
                // Example: confirmed at 4, the user drags to 6 and the camera rejects it, so the
                // bar snaps back to 4.
                seek_Bar.setProgress(oldProgress);
                Toast.makeText(BrightnessActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        // Brightness -4..4 maps to 0..8; for example, a stored brightness of -1 gives position 3.
        // This needs CameraInfo to be set already.
        oldProgress = tachApp.getCameraInfo().getBrightness() + 4;
        seek_Bar.setProgress(oldProgress);
        PreviewController.getInstance().setSurface(this, surface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause so the screen lock is held only while this screen is
        // in front.
        WakeLockUtil.acquire(getApplicationContext());
        setLayoutEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.release();
    }

    public void setLayoutEnabled(boolean isEnable){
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
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A request is sent only if the drag ended on a position other than the confirmed
                // one, so dragging back to the start sends nothing.
                if (oldProgress != seekBar.getProgress()) {
                    CmdController.getInstance().setBrightness(seekBar.getProgress() - 4, new CmdResultListener() {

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

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.subtract_layout) {
            // Minus button: at position 0 the clamp keeps 0 and it still sends -4, unlike the
            // slider, which skips unchanged values.
            progress = seek_Bar.getProgress();

            progress--;
            if (progress < 0) {
                progress = 0;
            }

            seek_Bar.setProgress(progress < 0 ? 0 : progress);

            System.out.println("--------" + progress); //$NON-NLS-1$
            // Example: position 3 goes to 2, and brightness -2 is sent.
            CmdController.getInstance().setBrightness(progress - 4, new CmdResultListener() {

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
            // Plus button: at position 8 the clamp keeps 8 and it sends 4 again.
            progress = seek_Bar.getProgress();

            progress++;
            if (progress > SEEKBAR_MAX) {
                progress = SEEKBAR_MAX;
            }

            seek_Bar.setProgress(progress > SEEKBAR_MAX ? SEEKBAR_MAX : progress);

            // Example: position 5 goes to 6, and brightness 2 is sent.
            CmdController.getInstance().setBrightness(progress - 4, new CmdResultListener() {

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
}
