package com.tortador.mr101.util;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * WifiInfo.getSSID() quotes UTF-8 names: "\"Drone\"" gives "Drone". Anything not wrapped in
	 * one pair of double quotes (e.g. "<unknown ssid>", a hex SSID) is returned unchanged.
	 */
	public static String getSSID(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
