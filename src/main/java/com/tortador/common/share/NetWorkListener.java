/*
 * Watches connectivity broadcasts for an activity and tells a registered Handler whether Wi-Fi is
 * connected. start registers the receiver with the activity and stop unregisters it, so stop
 * belongs after a start. A listener can be set at any time, and broadcasts that arrive while none
 * is set are dropped.
 */
package com.tortador.common.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

public class NetWorkListener
{

	private static boolean show = false;

	private ConnectivityManager connectMgr = null;

	private BroadcastReceiver connectionReceiver;

	private Handler handler;

	private FragmentActivity context;

	public NetWorkListener(FragmentActivity context)
	{
		this.context = context;
	}

	public void registerNetWorkEnableListener(Handler handler)
	{
		this.handler = handler;
	}

	public void start()
	{
		connectionReceiver = new MyConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册receiver
		context.registerReceiver(connectionReceiver, intentFilter);
	}

	public void stop()
	{
		if (connectionReceiver != null)
		{
			context.unregisterReceiver(connectionReceiver);
		}
	}

	private class MyConnectionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 初始化联网管理器
			connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network is read, so a mobile connection alone is reported as false.
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (handler != null)
			{
				handler.process(wifiNetInfo.isConnected());
			}
		}
	}

	/**
	 * Callback for the Wi-Fi state, called on each connectivity broadcast.
	 */
	public interface Handler
	{
		/**
		 * 网络状态处理结果
		 * 
		 * @param status
		 *            <tt>true</tt>网络是连接状态；若返回<tt>false</tt>则是网络未连接
		 */
		public void process(boolean status);
	}
}
