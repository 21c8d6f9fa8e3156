package com.tortador.mr101.control;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tortador.mr101.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi operations over the system WifiManager: scan, state, and adding and enabling a network.
 * Cipher types, also stored in the wifi table: 1 open, 2 WEP, 3 WPA/WPA2; 0 (unknown) counts as
 * WPA.
 */
public class WifiHandle {

    private static final String TAG = "WifiHandle";

    private static final int WIFI_CIPHER_UNKNOWN = 0;
    private static final int WIFI_CIPHER_NOPASS = 1;
    private static final int WIFI_CIPHER_WEP = 2;
    private static final int WIFI_CIPHER_WPA = 3;

    private static WifiHandle wifiHandle;

    private WifiManager wifiManager;

    private WifiHandle(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHandle getInstance(Context context) {
        if (wifiHandle == null) {
            wifiHandle = new WifiHandle(context.getApplicationContext());
        }
        return wifiHandle;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * Results of the last scan; empty, never null, when there are none.
     */
    public List<ScanResult> getScanResultList() {
        List<ScanResult> list = wifiManager.getScanResults();
        return list == null ? new ArrayList<ScanResult>() : list;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * Cipher type of the scanned network with this SSID, read from its capabilities; 0 when it is
     * not in the scan results.
     */
    public int getCipherType(String ssid) {
        for (ScanResult result : getScanResultList()) {
            if (result.SSID != null && result.SSID.equals(ssid)) {
                String capabilities = result.capabilities == null ? "" : result.capabilities;
                Log.d(TAG, ssid + " capabilities: " + capabilities);
                if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("PSK")) {
                    return WIFI_CIPHER_WPA;
                } else if (capabilities.contains("WEP")) {
                    return WIFI_CIPHER_WEP;
                } else {
                    return WIFI_CIPHER_NOPASS;
                }
            }
        }
        return WIFI_CIPHER_UNKNOWN;
    }

    /**
     * A configuration for the network; type 0 and any unknown type are set up as WPA.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WIFI_CIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WIFI_CIPHER_WEP) {
            // A WEP key of 10, 26 or 58 hex digits is given as is, any other as a quoted string.
            boolean isHex = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
            config.wepKeys[0] = isHex ? password : "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * The saved configuration whose SSID is ssid, with or without quotes; null if none.
     */
    public WifiConfiguration WifiConfigIsExsits(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Returns the new network id, -1 on failure.
     */
    public int addNetworkWcg(WifiConfiguration config) {
        return wifiManager.addNetwork(config);
    }

    public boolean enableNetworkWcg(int netId) {
        boolean result = wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
        return result;
    }

    public void removeNetwork(int netId) {
        wifiManager.removeNetwork(netId);
    }

    public boolean isWifiOpen() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * The new state arrives as WIFI_STATE_CHANGED_ACTION.
     */
    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * The results arrive as SCAN_RESULTS_AVAILABLE_ACTION.
     */
    public void startScan() {
        wifiManager.startScan();
    }
}
