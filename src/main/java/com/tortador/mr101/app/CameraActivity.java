/*
 * Main camera-settings menu. Each row's click goes through onClick, which opens the white balance,
 * exposure, contrast or brightness screen only while TcpController reports a connection, and
 * otherwise shows the no-device toast. The factory reset row sends its command with no connection
 * check. Its listener only posts a message code to handler, which shows the result toast and, on
 * success, asks CmdController to sync with the device. The activity registers itself with
 * TachApplication in onCreate before it builds its views.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.view.DialogView;

import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CameraActivity";

    private TachApplication tachApp;

    private LinearLayout backLayout;
    private LinearLayout whiteBalanceLayout;
    private LinearLayout exposureLayout;
    private LinearLayout contrastLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout factoryResetLayout;

    /**
     * Message codes for handler, one for each outcome of the reset command. They are compared only
     * by this class's private handler, so other screens can reuse the same numbers.
     */
    protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET = 1;
    protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        // initView must run after setContentView, because findViewById searches the inflated
        // layout.
        initView();
    }

    private void initView() {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        whiteBalanceLayout = findViewById(R.id.white_balance_layout);
        whiteBalanceLayout.setOnClickListener(this);

        exposureLayout = findViewById(R.id.exposure_layout);
        exposureLayout.setOnClickListener(this);

        contrastLayout = findViewById(R.id.contrast_layout);
        contrastLayout.setOnClickListener(this);

        brightnessLayout = findViewById(R.id.brightness_layout);
        brightnessLayout.setOnClickListener(this);

        factoryResetLayout = findViewById(R.id.factory_reset_layout);
        factoryResetLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back row behaves like the system back key, so the screen closes the same way either
        // way.
        if (id == R.id.back_layout) {
            onBackPressed();

        } else if (id == R.id.white_balance_layout) {
            // Each settings screen talks to the camera, so the connection is checked at click time
            // and no settings screen is opened from here while disconnected.
            if (TcpController.getInstance().isConnect()) {
                startActivity(new Intent(this, WhiteBalanceActivity.class));
            } else {
                showUnconnectedMsg();
            }
        } else if (id == R.id.exposure_layout) {
            if (TcpController.getInstance().isConnect()) {
                startActivity(new Intent(this, ExposureActivity.class));
            } else {
                showUnconnectedMsg();
            }
        } else if (id == R.id.contrast_layout) {
            if (TcpController.getInstance().isConnect()) {
                startActivity(new Intent(this, ContrastActivity.class));
            } else {
                showUnconnectedMsg();
            }
        } else if (id == R.id.brightness_layout) {
            if (TcpController.getInstance().isConnect()) {
                startActivity(new Intent(this, BrightnessActivity.class));
            } else {
                showUnconnectedMsg();
            }
        } else if (id == R.id.factory_reset_layout) {
            // Factory reset is sent whatever the connection state. Both outcomes are forwarded as
            // bare message codes, so the toast and the sync run from handler, not from the
            // callback.
            CmdController.getInstance().resetCamera(
                    new CmdResultListener() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            handler.sendEmptyMessage(MSG_CMD_REQ_FACTORY_RESTORE_SET);
                        }

                        @Override
                        public void onFailed() {
                            handler.sendEmptyMessage(MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL);
                        }
                    });
        }
    }

    /**
     * Shown when a settings row is tapped without a TCP connection; the text comes from the
     * no_device string resource.
     */
    private void showUnconnectedMsg() {
        DialogView.showToast(this,
                this.getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
    }

    /**
     * Created while the activity object is constructed, so it is bound to that thread's looper.
     * handleMessage runs there whatever thread the command callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CMD_REQ_FACTORY_RESTORE_SET:
                Toast.makeText(CameraActivity.this, R.string.factory_reset_success,
                        Toast.LENGTH_SHORT).show();
                // The controller is asked to sync with the device only after a successful reset; a
                // failed reset shows a toast and nothing else.
                CmdController.getInstance().syncWithDevice(null);
                break;
            case MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL:
                Toast.makeText(CameraActivity.this, R.string.factory_reset_failed,
                        Toast.LENGTH_SHORT).show();
                break;
            }
        };
    };
}
