/*
 * List row holder for a Wi-Fi scan result: it inflates the row through the inflater held
 * statically by WifiActivity, shows the network name, and marks the row connected when the
 * device's current connection has the same SSID.
 */
package com.tortador.mr101.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.app.WifiActivity;

public class NearbyWifiHolder extends BaseHolder<ScanResult> {

    private TextView wifiNameTextView;

    private TextView wifiStatusTextView;

    @Override
    public View initView() {
        View view = WifiActivity.inflater.inflate(R.layout.listview_wifi_item, null);

        wifiNameTextView = view.findViewById(R.id.wifiname_tv);
        wifiStatusTextView = view.findViewById(R.id.wifiname_status);

        return view;
    }

    @Override
    public void refreshView(ScanResult data) {
        wifiNameTextView.setText(data.SSID);

        WifiManager wifiManager = (WifiManager) wifiNameTextView.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // getSSID usually wraps the name in double quotes, so they are stripped before comparing;
        // "\"Home\"" becomes Home and matches a scan SSID of Home.
        if (wifiInfo != null && wifiInfo.getSSID().replace("\"", "").equals(data.SSID)) {
            wifiStatusTextView.setText(R.string.wifi_ap_connected);
        } else {
            // Clearing the label keeps a holder refreshed with another network from showing the
            // earlier connected text.
            wifiStatusTextView.setText("");
        }
    }

}
