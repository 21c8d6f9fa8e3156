package com.tortador.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device address every connection uses: the Wi-Fi DHCP gateway, reached through the
 * application as FtpManager and the plugins do, and the fixed fallback without one.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiUtilTest {

	private WifiManager wifiManager() {
		Context app = RuntimeEnvironment.getApplication();
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void routerIpIsTheDhcpGatewayInDottedOrder() {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as Android stores it
		shadowOf(wifiManager()).setDhcpInfo(dhcp);

		assertEquals("127.0.0.1", WiFiUtil.getRouterIP());
	}

	@Test
	public void routerIpFallsBackWithoutGateway() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("192.168.100.1", WiFiUtil.getRouterIP(app));

		shadowOf(wifiManager()).setDhcpInfo(new DhcpInfo());
		assertEquals("192.168.100.1", WiFiUtil.getRouterIP(app));
	}
}
