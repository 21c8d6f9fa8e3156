/*
 * Screen for accelerometer and magnetometer calibration and for zeroing the stored aileron and
 * lifting trim. showCheckDialog sends a check command through Controller and opens a progress
 * dialog. UdpControlClient passes AwlinkSensorCheckInfo replies to receiveHandle, which picks the
 * acc or mag progress according to isAccCalibrate and posts it to the handler. The handler updates
 * the visible dialog and closes it when progress reaches 100. Entries for sensors whose stored
 * status is Exception are hidden when the view is built.
 */
package com.tortador.mr101.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkCheckMode;
import com.tortador.awlink.bean.AwlinkSensorCheckInfo;
import com.tortador.awlink.bean.AwlinkSensorStatus;
import com.tortador.common.fragments.NotificationProgressFragment;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.Controller;
import com.tortador.mr101.control.UdpControlClient;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.SharedPreferencesUtil;

public class CalibrateActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout back_layout;
    private LinearLayout mag_level_layout;
    private LinearLayout zero_aileron_lifting;
    /**
     * Trim values loaded from preferences in onCreate, used only to fill the label.
     */
    private float alieron;
    private float lift;
    private NotificationYesFragment notificationFragment;
    private TextView zero_aileron_tv;
    private TcpController tcpController;
    private LinearLayout acc_calibrate_layout;
    /**
     * Chooses which field of each check reply is forwarded. It is set before every check and
     * cleared when acc calibration reaches 100.
     */
    private boolean isAccCalibrate = false;
    private NotificationProgressFragment notificationProgressFragment;
    private final static int MSG_ACC_CALIBRATION = 0;
    private final static int MSG_MAG_CALIBRATION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct);
        initView();
        TachApplication.getInstance().addActivity(this);
        alieron = SharedPreferencesUtil.getAileron(this);
        lift = SharedPreferencesUtil.getLifting(this);
        zero_aileron_tv.setText(String.format(getResources().getString(R.string.zero_aileron_lifting), alieron, lift));
        // Registered before the request below, so its reply can be routed to receiveHandle.
        UdpControlClient.setReceviceHandle(receiveHandle);
        // The reply arrives with isAccCalibrate false, so it is posted as a mag message. The
        // handler drops it because no progress dialog is shown yet.
        Controller.getInstance().getSensorCheckInfo();
    }

    private void initView() {
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        mag_level_layout = findViewById(R.id.mag_level_layout);
        mag_level_layout.setOnClickListener(this);
        zero_aileron_lifting = findViewById(R.id.zero_aileron_lifting);
        zero_aileron_lifting.setOnClickListener(this);
        acc_calibrate_layout = findViewById(R.id.acc_calibrate_layout);
        acc_calibrate_layout.setOnClickListener(this);
        zero_aileron_tv = findViewById(R.id.zero_aileron_tv);
        // hide calibration entries for sensors reported as faulty
        if (TachApplication.getInstance().getSensorStatusInfo() !=
                null) {
            // Only checked once a sensor status has been stored. With a null status both
            // calibration entries stay visible.
            if (TachApplication.getInstance().getSensorStatusInfo().getMag() ==
                    AwlinkSensorStatus.Exception) {
                mag_level_layout.setVisibility(View.GONE);
            }
            if (TachApplication.getInstance().getSensorStatusInfo().getAcc() ==
                    AwlinkSensorStatus.Exception) {
                acc_calibrate_layout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_layout) {
            onBackPressed();
        } else if (id == R.id.mag_level_layout) {
            // Cleared so replies during this check are read from the mag field.
            isAccCalibrate = false;
            showCheckDialog(AwlinkCheckMode.MAG, R.string.mag_level_calibrating);
        } else if (id == R.id.zero_aileron_lifting) {
            // Resets the joystick inching, stores 0 for both trims, updates the label to 0.0 and
            // sends a zero offset to the aircraft.
            JoystickCalculator.getInstance().resetInching(this);
            SharedPreferencesUtil.setAileron(this, 0);
            SharedPreferencesUtil.setLifting(this, 0);
            zero_aileron_tv.setText(String.format(getResources().getString(R.string.zero_aileron_lifting), 0f, 0f));
            Controller.getInstance().setZeroOffset(0, 0, 0);
        } else if (id == R.id.acc_calibrate_layout) {
            isAccCalibrate = true;
            showCheckDialog(AwlinkCheckMode.ACC, R.string.acc_calibrating);
        }
    }





    /**
     * Sends the check before showing a fresh dialog, so replies that arrive before the dialog is
     * visible are ignored by the handler. Closing the dialog clears the reference, so later
     * progress messages are dropped.
     */
    public void showCheckDialog(AwlinkCheckMode checkMode, int progressContentID) {
        Log.d("CalibrateActivity", "send check connect..." + checkMode);
        Controller.getInstance().sendCheck(checkMode, 0);
        notificationProgressFragment = new NotificationProgressFragment();

        notificationProgressFragment.setContent(progressContentID);
        notificationProgressFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        notificationProgressFragment.setResultHandler(new NotificationProgressFragment.ResultHandler() {
            @Override
            public void process() {
                notificationProgressFragment.dismiss();
                notificationProgressFragment = null;
            }
        });
        notificationProgressFragment.show(CalibrateActivity.this.getSupportFragmentManager(), "fix_type");
    }

    /**
     * Other response types are ignored. Check replies go through the handler so dialog updates run
     * on the handler's looper, not in the receiving thread.
     */
    UdpControlClient.ReceiveHandle receiveHandle = new UdpControlClient.ReceiveHandle() {
        @Override
        public void process(Object responseInfo) {

            if (responseInfo instanceof AwlinkSensorCheckInfo) {
                AwlinkSensorCheckInfo checkInfo = (AwlinkSensorCheckInfo) responseInfo;
                Log.d("CalibrateActivity", "get check info..." + checkInfo);
                if (isAccCalibrate) {
                    handler.sendMessage(handler.obtainMessage(MSG_ACC_CALIBRATION, checkInfo.getAcc()));
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_MAG_CALIBRATION, checkInfo.getMag()));
                }
            }
        }
    };

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == MSG_ACC_CALIBRATION) {
                // Progress is applied only while the dialog is shown. The value is read as a
                // percentage, and only exactly 100 closes it; for example, 40 moves the bar to 40.
                if (notificationProgressFragment != null && notificationProgressFragment.isVisible()) {
                    int  progress=(Integer)(msg.obj);
                    notificationProgressFragment.setProgressBar(progress);
                    if(progress==100){
                        notificationProgressFragment.dismiss();
                        // Reset so that later replies, such as those from a mag check, read the
                        // mag field.
                        isAccCalibrate = false;
                        Toast.makeText(CalibrateActivity.this, R.string.acc_finish, Toast.LENGTH_SHORT).show();
                    }
                }

            }else if(msg.what == MSG_MAG_CALIBRATION){
                if (notificationProgressFragment != null && notificationProgressFragment.isVisible()) {
                    int  progress=(Integer)(msg.obj);
                    notificationProgressFragment.setProgressBar(progress);
                    // Same closing rule as acc; isAccCalibrate is already false on this path, so
                    // nothing is reset.
                    if(progress==100){
                        notificationProgressFragment.dismiss();
                        Toast.makeText(CalibrateActivity.this, R.string.mag_finish, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}
