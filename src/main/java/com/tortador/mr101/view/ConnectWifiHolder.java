/*
 * List row for a saved Wi-Fi network. initView builds the row and wires its delete button;
 * refreshView shows the network name and marks the row as connected when the name matches the
 * device's current SSID. The row works through static members of WifiActivity for the inflater,
 * the list of beans, the DAO and the list refresh.
 */
package com.tortador.mr101.view;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.app.WifiActivity;
import com.tortador.mr101.model.WifiBean;
import com.tortador.mr101.util.Log;

/**
 * wifi ui控制类
 * 
 */
public class ConnectWifiHolder extends BaseHolder<WifiBean> {

	private ImageButton deleteWifiImageButton;

	private TextView wifiNameTextView;
	private TextView wifiStatusTextView;

	/**
	 * Bean bound at construction. The delete button acts on this bean, while refreshView displays
	 * whatever bean it is given.
	 */
	private WifiBean wifiBean;

	public ConnectWifiHolder(WifiBean wifiBean) {
		this.wifiBean = wifiBean;
	}

	@Override
	public View initView() {

		View view = WifiActivity.inflater.inflate(R.layout.item_connect_wifi, null);

		deleteWifiImageButton = (ImageButton) view
				.findViewById(R.id.delete_wifi_ib);

		wifiNameTextView = view.findViewById(R.id.wifiname_connect_tv);
		wifiStatusTextView = view.findViewById(R.id.wifiname_connect_status);

		deleteWifiImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes the entry from the in-memory list, then deletes the stored record by
				// name, then asks the activity to redraw. This order keeps the list and storage in
				// step.
				WifiActivity.wifiBeans.remove(wifiBean);
				WifiActivity.wifidao
						.delete(wifiBean.getName());

				WifiActivity.notifyData();

				Log.e("deletename", wifiBean.getName());
			}
		});

		return view;

	}

	@Override
	public void refreshView(WifiBean data) {
		wifiNameTextView.setText(data.getName());
		
		WifiManager wifiManager = (WifiManager) wifiNameTextView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Android reports the SSID wrapped in double quotes for UTF-8 names, so the quotes are
		// stripped before comparing it with the saved name.
		if (wifiInfo != null && wifiInfo.getSSID().replace("\"", "").equals(data.getName())) {
			wifiStatusTextView.setText(R.string.wifi_ap_connected);		
		}else{
			wifiStatusTextView.setText("");	
		}
	}

}
