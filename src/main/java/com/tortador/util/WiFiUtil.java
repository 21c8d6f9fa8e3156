package com.tortador.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tortador.mr101.TachApplication;

/**
 * The device's address: the Wi-Fi DHCP gateway, since the phone joins the drone's own access
 * point. Every connection to the device takes its host from here.
 */
public class WiFiUtil {

	/** Used when Wi-Fi reports no gateway. */
	private static final String DEFAULT_ROUTER_IP = "192.168.100.1";

	private WiFiUtil() {
	}

	/**
	 * The gateway as dotted text, never null. DhcpInfo.gateway is little-endian: its low byte is
	 * the first octet. 0 or no Wi-Fi information gives DEFAULT_ROUTER_IP.
	 */
	public static String getRouterIP(Context ctx) {
		if (ctx == null) {
			return DEFAULT_ROUTER_IP;
		}
		WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
		if (dhcpInfo == null || dhcpInfo.gateway == 0) {
			return DEFAULT_ROUTER_IP;
		}
		int ip = dhcpInfo.gateway;
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}

	/**
	 * Same as getRouterIP(Context) with the application as context.
	 */
	public static String getRouterIP() {
		return getRouterIP(TachApplication.getInstance());
	}
}
