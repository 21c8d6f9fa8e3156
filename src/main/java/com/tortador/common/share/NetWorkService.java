/*
 * Background service that follows network changes and Wi-Fi signal strength for H264Activity. On a
 * connectivity broadcast with mobile or Wi-Fi connected, it runs NetUtil's reachability check. A
 * positive result is posted to netHandler, which shows a notification and a dialog naming the
 * network type, and H264Activity.reconnectionWifi is then called. Separately, netHandler polls the
 * Wi-Fi RSSI every 2 s and passes an inverted 1–5 level to H264Activity. onCreate starts both the
 * receiver and the poll, and onDestroy stops both.
 */
package com.tortador.common.share;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.tortador.common.utils.LogUtil;
import com.tortador.common.utils.NetUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;

public class NetWorkService extends Service
{

	private ConnectivityManager connectMgr = null;
	private WifiManager wifiManager = null;
	private WifiInfo wifiInfo = null;
	public static boolean isconnectWifi = false;
	private int level;
	public static final String TAG = "NetWorkService";
	private BroadcastReceiver mReceiver;
	private NetWorkService.Handler handler;

	public void onCreate()
	{
		mReceiver = new BroadcastReceiver()
		{

			public void onReceive(Context context, Intent intent)
			{

				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
				{

					// 初始化联网管理器
					connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// The active network is captured as final so the ping callback can hand it on
					// to netHandler as msg.obj.
					final NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

					Log.e(TAG, "mReceiver");
					// Goes on when mobile (where the device has a mobile radio) or Wi-Fi reports
					// connected.
					if ((mobNetInfo != null && mobNetInfo.isConnected()) || wifiNetInfo.isConnected())
					{
						LogUtil.LogI(networkInfo.getTypeName() + "  network connected");
						NetUtil.netWorkEnable(new NetUtil.PingResult()
						{
							@Override
							public void process(boolean result)
							{
								if (result)
								{
									// Posting through netHandler runs the notification and dialog
									// on the looper netHandler is bound to, not on the thread that
									// delivers the ping result.
									Message msg = netHandler.obtainMessage();
									msg.what = MSG_NET_AVAILABLE;
									msg.obj = networkInfo;
									netHandler.sendMessage(msg);
									LogUtil.LogI("网络可用");
									
									H264Activity.reconnectionWifi();
								}
								else
								{
									netHandler.sendEmptyMessage(MSG_NET_DISABLED);
									Log.e(TAG, "网络不可用");
								}
							}
						});
					}
					else
					{
						LogUtil.LogI("disconnect");
					}
				}
				else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()))
				{
					// not a logic to check network connection
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 注册receiver
		registerReceiver(mReceiver, mFilter);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// Starts the signal poll. Each MSG_WIFI_LEVEL reschedules itself 2 s later, so polling
		// continues for the life of the service; onDestroy removes the pending one.
		netHandler.sendEmptyMessage(MSG_WIFI_LEVEL);
	}

	private static final int MSG_NET_AVAILABLE = 0;
	private static final int MSG_NET_DISABLED = 1;
	private static final int MSG_WIFI_LEVEL = 2;
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * service, which for a Service is the main thread.
	 */
	private android.os.Handler netHandler = new android.os.Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_NET_AVAILABLE:
				NetworkInfo networkInfo = (NetworkInfo) msg.obj;
				// Type name "WIFI" picks the Wi-Fi strings, and any other type gets the mobile
				// ones.
				NetUtil.showNotification(
						NetWorkService.this,
						networkInfo.getTypeName().equals("WIFI") ? getText(R.string.Wifi_Network_connect_normal)
								.toString() : getText(R.string.Mobile_Network_connect_normal).toString());
				NetUtil.showCheckFrame(networkInfo.getTypeName().equals("WIFI") ? getText(
						R.string.Wifi_Network_connect_normal_Diologview).toString() : getText(
						R.string.Mobile_Network_connect_normal_Diologview).toString());
				break;
			case MSG_WIFI_LEVEL:
				wifiInfo = wifiManager.getConnectionInfo();
				int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);// 结果为0~4间的整型数

				// The level is inverted to 5 - strength. For example, strength 4 (strongest) sends
				// 1 and strength 0 sends 5.
				switch (strength)
				{
				case 0:
					H264Activity.wifiLevelChangeListener(5);
					break;
				case 1:
					H264Activity.wifiLevelChangeListener(4);
					break;
				case 2:
					H264Activity.wifiLevelChangeListener(3);
					break;
				case 3:
					H264Activity.wifiLevelChangeListener(2);
					break;
				case 4:
					H264Activity.wifiLevelChangeListener(1);
					break;
				default:
					break;
				}
				sendEmptyMessageDelayed(MSG_WIFI_LEVEL, 2000);
				break;
			}
		}
	};

	@Override
	public void onStart(final Intent intent, final int startId)
	{
		super.onStart(intent, startId);
	}

	/**
	 * Returning null means clients cannot bind, so the service only runs when started.
	 */
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void registerNetWorkEnableListener(Handler handler)
	{
		this.handler = handler;
	}

	public void onDestroy()
	{
		super.onDestroy();
		netHandler.removeCallbacksAndMessages(null);
		if (mReceiver != null)
		{
			this.unregisterReceiver(mReceiver);
			// Nulling the field makes a repeated onDestroy skip a second unregister, which would
			// throw.
			mReceiver = null;
		}
	}

	public interface Handler
	{
		/**
		 * 网络状态处理结果
		 * 
		 */
		public void process();
	}
}
