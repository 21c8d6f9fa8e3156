/*
 * Connects the device to one Wi-Fi network, shows a progress dialog meanwhile and reports the
 * outcome. startConnectWifi starts ConnectWifiThread, which repeatedly adds and enables the
 * network configuration, while registerWifiReceiver creates the result handler and registers a
 * receiver for network state broadcasts. A CONNECTED broadcast for the target SSID, accepted only
 * while isReConnect is set, becomes a success message, and running out of attempts becomes a
 * failure message. Both are handled on the main thread, which stops the attempts, closes the
 * dialog and calls unregisterReceiver to tear down the receiver, thread and looper.
 * registerWifiReceiver's thread must have created the handler before either message is sent.
 */
package com.tortador.mr101.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr101.R;
import com.tortador.mr101.app.WifiActivity;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.mr101.db.WifiDao;
import com.tortador.mr101.model.WifiBean;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.SharedPreferencesUtil;
import com.tortador.mr101.util.StringUtil;

import java.util.List;

/**
 * Wifi 网络管理器,处理网络连接,自动连接,广播处理等.
 */
public class WifiManagerReceiver {

    private final static String TAG = "WifiManagerReceiver";
    private String wifiname;
    private String password;
    private Context context;
    /**
     * Cipher type handed to createWifiInfo; reconnectionWifi replaces it with the type
     * getCipherType reports for the saved SSID.
     */
    private int currentWifiType = 0;
    /**
     * Gate for success broadcasts: startConnectWifi sets it and the first accepted success clears
     * it, so later CONNECTED broadcasts are ignored. reconnectionWifi does not set it.
     */
    private boolean isReConnect = false;
    /**
     * When true, a successful connection also stores the network in the database and in
     * WifiActivity's list.
     */
    private boolean isAddData = false;
    private WifiHandle wifiHandle;
    private WifiBean wifiBean;
    private WifiDao wifiDao;
    private WifiManagerHandler wifiManagerHandler;
    /**
     * Message codes for wifiManagerHandler: failure comes from ConnectWifiThread, success from the
     * broadcast receiver, and the third from the handler itself when the saved list is full.
     */
    private final static int MSG_WIFI_CONNECT_FAIlURE = 0;
    private final static int MSG_WIFI_CONNECT_SUCCESS = 1;
    private final static int MSG_WIFI_ADD_SATISFY = 2;
    /** 监听系统状态的广播接收器 */
    public WifiConnectChangedReceiver wifiReceiver;
    /** 广播意图过滤器 */
    public static IntentFilter filter;
    private ConnectWifiThread connectWifiThread;
    /**
     * Looper of the registration thread, kept so unregisterReceiver can quit it and end that
     * thread.
     */
    private Looper looper;
    private NotificationYesFragment notificationFragment;

    
    /**
     * 
     * @param wifiname wifi名称
     * @param password 密码
     * @param type  wifi的类型
     * @param wifiHandle wifi控制上下文
     * @param isAddData   是否添加wifi到数据库
     * @param context   上下文
     */
    public WifiManagerReceiver(String wifiname, String password, int type,
			WifiHandle wifiHandle, boolean isAddData, Context context) {
		this.wifiname = wifiname;
		this.password = password;
		this.currentWifiType = type;
		this.wifiHandle = wifiHandle;
		this.isAddData = isAddData;
		this.context = context;
	}

    /** 
     * 开始连接
     */
    public void startConnectWifi(){
        // Set before the thread starts so that a broadcast arriving during the attempt is
        // accepted. The context must be a FragmentActivity, or the cast below fails. The dialog is
        // added allowing state loss: the context may be a stopped screen under others.
        isReConnect = true;
        connectWifiThread = new ConnectWifiThread();
        connectWifiThread.start();
        notificationFragment = new NotificationYesFragment();
        notificationFragment.setContent(R.string.connect_wifi);
        notificationFragment.setStyle(NotificationYesFragment.STYLE_NORMAL,R.style.Translucent_Origin);
        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(notificationFragment,"fix_type").commitAllowingStateLoss();
        Log.e(TAG, "" + currentWifiType);
    }

    /**
     * 注册广播接收器,并添加意图过滤
     */
    public void registerWifiReceiver(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loopWifiReceiver();
            }
        }).start();
    }

    private void loopWifiReceiver(){
        // Runs on a thread of its own, which prepares the Looper; the handler delivers results on
        // the main thread, since they update the screen.
        if(looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }
        // Replaced on every registration; it uses the main looper, so handleMessage runs on the UI
        // thread whichever thread sends.
        wifiManagerHandler = new WifiManagerHandler(Looper.getMainLooper());
        // If a receiver is already registered, the thread only swaps the handler and returns
        // without looping.
        if(wifiReceiver == null) {
            filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiReceiver = new WifiConnectChangedReceiver();
            context.registerReceiver(wifiReceiver,filter);
            // loop() blocks until unregisterReceiver quits this looper, so this thread stays
            // while the receiver is registered.
            Looper.loop();
        }
        Log.e(TAG, "" + currentWifiType);
    }

    /**
     * 移除该广播接收器
     */
    public void unregisterReceiver(){
        // Clearing the field lets a later registerWifiReceiver register a new receiver.
        if(wifiReceiver != null){
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if(wifiBean != null && wifiDao != null){
            wifiBean = null;
            wifiBean = null;
        }
        if(wifiManagerHandler != null){
            wifiManagerHandler = null;
        }
        if(connectWifiThread != null){
            // The flag is cleared before the interrupt, so a sleeping ConnectWifiThread wakes and
            // leaves its loop instead of trying again.
            connectWifiThread.isConnecting = false;
            connectWifiThread.interrupt();
            connectWifiThread = null;
        }
        // Ends Looper.loop(), so the receiver's thread ends too.
        if(looper != null){
            looper.quit();
            looper = null;
        }
        //关闭正在连接状态的提示
        dismissDialog();
    }

    /**
     * 关闭正在连接状态的提示
     */
    public void dismissDialog(){
        // The null check makes repeat calls harmless, as the failure path calls this directly and
        // again through unregisterReceiver.
        if(notificationFragment != null){
            notificationFragment.dismissAllowingStateLoss();
            notificationFragment = null;
        }
    }

    /**
     * 重新连接已保存的Wifi
     */
    public void reconnectionWifi(){
        String ssid = SharedPreferencesUtil.getSSID(context);
        String ssidPassword = SharedPreferencesUtil.getWifiPassword(context);
        // Nothing happens unless both an SSID and a password were saved; no dialog is shown and
        // isReConnect is left unchanged.
        if(ssid != null && ssidPassword != null) {
            int WifiType = wifiHandle.getCipherType(ssid);
            if (connectWifiThread != null){
                // A thread starts only once: the running one is stopped and a new one started.
                connectWifiThread.isConnecting = false;
                connectWifiThread.interrupt();
                connectWifiThread = new ConnectWifiThread();
                // The fields are set before start(), which is when run() reads them to build the
                // configuration.
                this.wifiname = ssid;
                password = ssidPassword;
                currentWifiType = WifiType;
                connectWifiThread.start();
            } else {
                connectWifiThread = new ConnectWifiThread();
                this.wifiname = ssid;
                password = ssidPassword;
                currentWifiType = WifiType;
                connectWifiThread.start();
            }
        }
    }

    /**
     * 多线程连接 Wifi
     */
    public class ConnectWifiThread extends Thread{

        /**
         * Read on each pass of the loop; owners clear it before interrupting, and the thread
         * clears it itself when attempts run out.
         */
        public boolean isConnecting = true;

        @Override
        public void run() {
            // The configuration is built once per thread from the current name, password and type.
            WifiConfiguration wifiConfig = wifiHandle.createWifiInfo(wifiname, password, currentWifiType);
            int index = 0;
            // Up to 11 passes, index 0 through 10, unless isConnecting is cleared first.
            while(isConnecting && index <= 10){
                Log.e(TAG, "wifiname:" + wifiname);
                // Passes with Wi-Fi not enabled neither attempt nor sleep, so with Wi-Fi off all
                // passes end almost at once and failure is reported.
                if(wifiHandle.getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    int netID = wifiHandle.addNetworkWcg(wifiConfig);
                    Log.e(TAG, "All:" + wifiHandle.enableNetworkWcg(netID) + " " + wifiConfig.SSID + " "
                            + currentWifiType);
                    // One attempt per second while Wi-Fi is enabled; the InterruptedException is
                    // swallowed, so only the cleared flag ends the loop.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                index++;
				Log.e(TAG, "" + index);
            }
            // After the loop runs out, index is 11; a stop while index is still below 10 sends no
            // failure message.
            if(index >= 10){
                isConnecting = false;
                interrupt();
                Log.e(TAG, index + "停止");
                wifiManagerHandler.sendEmptyMessage(MSG_WIFI_CONNECT_FAIlURE);
            }
        }
    }

    /**
     * Handles all three message codes; both outcomes end by calling unregisterReceiver, except
     * when a full saved list is reported.
     */
    class WifiManagerHandler extends Handler {
        WifiManagerHandler() {
        }

        WifiManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WIFI_CONNECT_FAIlURE:
                    // Failure tears everything down; unregisterReceiver's own dismissDialog call
                    // then finds nothing to close.
                    dismissDialog();
                    unregisterReceiver();
                    Toast.makeText(context, R.string.wificonnect_failure, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WIFI_CONNECT_SUCCESS:
                    isReConnect = false;
                    // connectWifiThread is null once unregisterReceiver has run, so a duplicate
                    // success message does not close the dialog or refresh the list again.
                    if(connectWifiThread != null) {
                        connectWifiThread.isConnecting = false;
                        connectWifiThread.interrupt();
                        connectWifiThread = null;
                        Log.e(TAG, "连接成功");
                        dismissDialog();
                        Log.e("WeChatShareUtilpicPath", "");
						WifiActivity.notifyData();
                    }
                    if(isAddData){
                        wifiDao = WifiDao.getInstance(context);
                        // Networks already stored under this name are not added again.
                        if(!wifiDao.find(wifiname)) {
                            List<WifiBean> all = wifiDao.getAll();
                            // Six or more stored networks reject the new one, while with five
                            // stored it is added as the sixth. The break leaves the switch, so
                            // unregisterReceiver below is skipped in that case.
                            if (all.size() > 5) {
                                wifiManagerHandler.sendEmptyMessage(MSG_WIFI_ADD_SATISFY);
                                break;
                            } else {
                                wifiBean = new WifiBean(wifiname, password, currentWifiType);
                                WifiActivity.wifiBeans.add(wifiBean);
                                wifiDao.add(wifiBean);
								WifiActivity.notifyData();
                                reconnectionWifi();
                                Log.e("adddata", wifiBean.toString() + "添加成功");
                            }
                        }
                    }
                    unregisterReceiver();
                    break;
                case MSG_WIFI_ADD_SATISFY:
                    Toast.makeText(context,R.string.save_wifi,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * 监听wifi系统状态的广播接收器
     */
    class WifiConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.e(TAG, "WifiConnectChangedReceiver:" + networkInfo.getState().toString());
                // Success needs all three: an attempt in progress, a CONNECTED state, and the
                // current SSID, passed through StringUtil.getSSID, equal to wifiname.
                if(isReConnect && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                        && (StringUtil.getSSID(wifiHandle.getWifiInfo().getSSID().toString())).equals(wifiname)){
                    wifiManagerHandler.sendEmptyMessage(MSG_WIFI_CONNECT_SUCCESS);
                }
            }
        }
    }
}
