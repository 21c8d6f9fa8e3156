/*
 * Lets the user rename the camera's Wi-Fi network and change its password, then moves the phone
 * onto the changed network. A tap on modify validates the fields in checkEditText, shows a waiting
 * dialog and sends the new name and password through CmdController. On success, handler sets
 * isReConnect and starts ConnectWifiThread, which keeps re-adding and enabling the new network.
 * WifiConnectChangedReceiver, registered from onCreate to onDestroy, waits for a connection whose
 * SSID equals the checked name and then posts the final message. That message stops the thread,
 * stores the new values in the camera info and calls H264Activity.reconnectionWifi; handler
 * carries every step that touches the UI.
 */
package com.tortador.mr101.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class ChangeWifiActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "CWifiActivity";

    private WifiConnectChangedReceiver wifiReceiver;
    private IntentFilter filter;
    private EditText nameEt;
    private EditText newPasswordAgainEt;
    private EditText newPasswordEt;
    private Button modifyBtn;
    /**
     * Captured by checkEditText at the last modify tap. The receiver compares the joined SSID with
     * this name, and the success step writes name and newPassword into the camera info.
     */
    private String name;
    private String newPasswordAgain;
    private String newPassword;
    private NotificationYesFragment notificationFragment;
    private TachApplication tachApp;
    private WifiHandle wifiHandle;
    /**
     * Set when the camera accepts the change and cleared once the receiver sees the phone on the
     * new SSID; while it is false, connection broadcasts are ignored.
     */
    private boolean isReConnect = false;
    private boolean isChangeName = false;
    private boolean isChangePassword = false;

    private LinearLayout backLayout;

    private ConnectWifiThread connectWifiThread;
    /**
     * Cipher type of the camera's current network, read once in onCreate from the stored Wi-Fi
     * name and reused for the new configuration, so the renamed network keeps the old security
     * type.
     */
    private int currentWifiType = 0;

    protected static final int MSG_CMD_REQ_NET_SSID = 1;
    protected static final int MSG_CMD_REQ_NET_SSID_FAIL = 2;
    protected static final int MSG_CHANGE_WIFI_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiConnectChangedReceiver();
        wifiHandle = WifiHandle.getInstance(this.getApplicationContext());
        // Unregistered only in onDestroy, so connection changes are still seen while the screen is
        // paused.
        registerReceiver(wifiReceiver, filter);
        initView();
        currentWifiType = wifiHandle.getCipherType(tachApp.getCameraInfo().getWifiName());
    }

    public void initView() {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        nameEt = findViewById(R.id.et_name);
        nameEt.addTextChangedListener(new SearchWather(nameEt));

        newPasswordAgainEt = findViewById(R.id.new_password_again_et);
        newPasswordEt = findViewById(R.id.new_password_et);
        newPasswordAgainEt.addTextChangedListener(new SearchWather(newPasswordAgainEt));
        newPasswordEt.addTextChangedListener(new SearchWather(newPasswordEt));
        modifyBtn = findViewById(R.id.modify_btn);
        modifyBtn.setOnClickListener(this);
        // The button starts disabled; the text watchers enable it once the name is non-empty and
        // both password fields reach 8 characters.
        modifyBtn.setEnabled(false);
        modifyBtn.setBackgroundResource(R.drawable.modify);
        modifyBtn.setTextColor(Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fields are refilled from the stored camera info each time the screen returns, which
        // replaces any unsent edits. Setting the text fires the watchers, so the filter and the
        // button state are worked out again.
        nameEt.setText(tachApp.getCameraInfo().getWifiName());
        newPasswordAgainEt.setText(tachApp.getCameraInfo().getWifiPassword());
        newPasswordEt.setText(tachApp.getCameraInfo().getWifiPassword());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops the retry loop and closes the waiting dialog. isReConnect
        // stays set, so the receiver can still report success if the phone joins the new network
        // later.
        if (connectWifiThread != null) {
            connectWifiThread.isConnecting = false;
            connectWifiThread.interrupt();
            connectWifiThread = null;
        }
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        // A success that came while paused started the retry thread; it ends with the screen.
        if (connectWifiThread != null) {
            connectWifiThread.isConnecting = false;
            connectWifiThread.interrupt();
            connectWifiThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            onBackPressed();

        } else if (id == R.id.modify_btn) {
            // Nothing is sent when validation fails; checkEditText has already shown any toast
            // that applies.
            boolean isLegal = checkEditText();
            if (isLegal) {
                // The dialog stays up until the success message or onPause dismisses it.
                showDialog();
                CmdController.getInstance().changeWiFiInfo(nameEt.getText().toString(),
                        newPasswordEt.getText().toString(),
                        new CmdResultListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                handler.sendEmptyMessage(MSG_CMD_REQ_NET_SSID);
                            }

                            @Override
                            public void onFailed() {
                                handler.sendEmptyMessage(MSG_CMD_REQ_NET_SSID_FAIL);
                            }
                        });

            }
        }
    }

    public void showDialog() {
        notificationFragment = new NotificationYesFragment();
        notificationFragment.setContent(R.string.re_connecting_device);
        notificationFragment.setStyle(NotificationYesFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        notificationFragment.show(getSupportFragmentManager(), "fix_type");
    }

    public void dismissDialog() {
        if (notificationFragment != null) {
            notificationFragment.dismiss();
            notificationFragment = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CMD_REQ_NET_SSID:
                Log.d(TAG, "connectWifiThread.connect");
                // A success that comes after the screen is gone starts no thread.
                if (isDestroyed()) {
                    break;
                }
                // From here on, the receiver treats a connection to the new SSID as the end of the
                // change.
                isReConnect = true;
                // The thread takes the name and password from the fields, plus the cipher type
                // read in onCreate.
                connectWifiThread = new ConnectWifiThread(nameEt.getText().toString(),
                        newPasswordEt.getText()
                                .toString(),
                        currentWifiType);
                connectWifiThread.start();
                break;

            case MSG_CMD_REQ_NET_SSID_FAIL:
                Toast.makeText(ChangeWifiActivity.this, "Open the preview :fail" + msg.arg1,
                        Toast.LENGTH_SHORT).show();
                break;

            case MSG_CHANGE_WIFI_SUCCESS:
                Log.i(TAG, "MSG_CHANGE_WIFI_SUCCESS");

                // The retry loop is stopped first, so it stops removing and re-adding
                // configurations once the phone has joined the new network.
                if (connectWifiThread != null) {
                    connectWifiThread.isConnecting = false;
                    connectWifiThread.interrupt();
                    connectWifiThread = null;
                }

                dismissDialog();
                // Only the hints are set here; the fields keep their current text.
                nameEt.setHint(name);
                newPasswordAgainEt.setHint(newPassword);
                newPasswordEt.setHint(newPassword);
                tachApp.getCameraInfo().setWifiName(name);
                tachApp.getCameraInfo().setWifiPassword(newPassword);
                Toast.makeText(ChangeWifiActivity.this, R.string.wifi_modify_success,
                        Toast.LENGTH_SHORT).show();

                H264Activity.reconnectionWifi();
                break;
            }
        }
    };

    /**
     * Attached to each of the three fields. It strips disallowed characters as they are typed and
     * works out again whether the modify button may be used.
     */
    class SearchWather implements TextWatcher {
        private EditText editText;

        public SearchWather(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String editable = editText.getText().toString();
            String str = stringFilter(editable.toString());
            // setText fires this watcher again, and the second pass finds the text already
            // filtered, so this equality check ends the recursion. The cursor is moved to the end
            // because setText resets it.
            if (!editable.equals(str)) {
                editText.setText(str);
                editText.setSelection(str.length());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only lengths are checked here; matching passwords and the rule against unchanged
            // values are left to checkEditText. Example: name "cam" with passwords of 8 and 7
            // characters keeps the button disabled.
            if (nameEt.getText().length() > 0 && newPasswordEt.getText().length() >= 8 &&
                    newPasswordAgainEt.getText().length() >= 8) {

                modifyBtn.setEnabled(true);
                modifyBtn.setBackgroundResource(R.drawable.modify_click);
                modifyBtn.setTextColor(Color.BLACK);
            } else {
                modifyBtn.setEnabled(false);
                modifyBtn.setBackgroundResource(R.drawable.modify);
                modifyBtn.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Deletes every character outside the set in the pattern, then trims the result. Example: "my
     * wifi" becomes "mywifi", because the space is not in the set. The pattern is compiled and
     * logged on every call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        //regex表示允许输入的字符 
        String regEx = "[^a-zA-Z0-9!#$%&\'()*+-_,./:;<=>?@|{}^~]";
        Pattern p = Pattern.compile(regEx);
        Log.e(TAG, "" + p);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * The second field, the repeated new password, is stored in newPasswordAgain. If both are
     * empty, the request is legal only if the name differs from the stored one. If both are at
     * least 8 characters and equal, it is legal if the password differs from the camera's current
     * one or the name differs. A mismatch or any other length combination shows a toast and
     * returns false.
     */
    public boolean checkEditText() {
        boolean isLegal = false;
        name = nameEt.getText().toString();
        newPasswordAgain = newPasswordAgainEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();
        Log.d(TAG, "checkEditText" + name);
        if (newPassword.length() == 0 && newPasswordAgain.length() == 0) {
            // Example: with both password fields empty and the name equal to the stored one, the
            // result is false and no toast is shown.
            if (!nameEt.getText().toString().equals(tachApp.getCameraInfo().getWifiName())) {
                isLegal = true;
            } else {
                isLegal = false;
            }
        } else if (newPassword.length() >= 8 && newPasswordAgain.length() >= 8) {

            if (newPassword.length() >= 8 && newPasswordAgain.length() >= 8) {
                if (newPasswordAgain.equals(newPassword)) {
                    // Example: the same name with both passwords equal to the stored password
                    // gives false with no toast; changing either value gives true.
                    if ((!newPassword.equals(tachApp.getCameraInfo().getWifiPassword()))
                            || (!nameEt.getText().toString().equals(tachApp.getCameraInfo()
                                    .getWifiName()))) {
                        isLegal = true;
                    } else {
                        isLegal = false;
                    }
                } else {
                    Toast.makeText(this, getText(R.string.entered_passwords_differ),
                            Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            Toast.makeText(this, getText(R.string.check_password_number),
                    Toast.LENGTH_SHORT).show();
        }

        return isLegal;
    }

    public class WifiConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The network info comes from the broadcast extra, and its state must be CONNECTED
                // before the phone's current SSID is read.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (isReConnect && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // The SSID reported by WifiManager goes through StringUtil.getSSID before it
                    // is compared with name, the value captured at the last modify tap.
                    String cameraSsid = StringUtil.getSSID(wifiHandle.getWifiInfo()
                            .getSSID().toString());
                    if (cameraSsid.equals(name)) {
                        // Cleared before posting, so later CONNECTED broadcasts on the same
                        // network don't post success again.
                        isReConnect = false;
                        handler.sendEmptyMessage(MSG_CHANGE_WIFI_SUCCESS);
                    }
                }
            }
        }

    }

    /**
     * While Wi-Fi is enabled, retries every second: it removes the saved config of the network the
     * phone was on when the thread started, then adds and enables the new one. Runs until
     * isConnecting is cleared, on success, in onPause or in onDestroy.
     */
    class ConnectWifiThread extends Thread {
        private String ssid;
        private String password;
        private int type;
        /**
         * Volatile, so the loop sees the main thread's write from onPause, onDestroy or the
         * success handler without other locking.
         */
        private volatile boolean isConnecting;

        public ConnectWifiThread(String ssid, String password, int type) {
            this.ssid = ssid;
            this.password = password;
            this.type = type;
            isConnecting = true;
        }

        @Override
        public void run() {
            WifiConfiguration tempConfig;
            int netID;
            // The previous network is captured once, before any change, so every pass removes that
            // same saved configuration even after the phone has moved.
            String old_ssid = wifiHandle.getWifiInfo().getSSID().toString();
            // Built once and added again on every pass of the loop.
            WifiConfiguration wcg = wifiHandle.createWifiInfo(ssid, password, type);

            while (isConnecting) {
                // While Wi-Fi is not enabled, a pass does nothing and the loop checks again at
                // once.
                if (wifiHandle.getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    tempConfig = wifiHandle.WifiConfigIsExsits(old_ssid);
                    if (tempConfig != null) {
                        Log.d(TAG, "enable:" + tempConfig.networkId);
                        wifiHandle.removeNetwork(tempConfig.networkId);
                    }
                    netID = wifiHandle.addNetworkWcg(wcg);
                    boolean bRet = wifiHandle.enableNetworkWcg(netID);
                    Log.d(TAG, "enable:" + bRet + " " + wcg.SSID + " " + type);
                    // interrupt() from the main thread ends this sleep early. The exception is
                    // swallowed, and the loop condition, already cleared by the caller, then ends
                    // the loop.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }

        }
    }
}
