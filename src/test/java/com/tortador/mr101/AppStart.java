package com.tortador.mr101;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortador.common.share.NetWorkService;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.app.StartUpActivity;
import com.tortador.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as its launcher would, against the stand-in device on
 * 127.0.0.1 (-Ddevice=none leaves the device out, so the app shows itself offline). Not a test:
 * surefire leaves it out of the normal run; the README's start command runs it on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class AppStart {

    /** The stand-in device as the phone's Wi-Fi gateway: 127.0.0.1, low byte first as Android stores it. */
    private static final int DEVICE_GATEWAY = 0x0100007F;
    /** The gateway Robolectric's WifiManager.reconnect() sets, 127.0.0.1 high byte first: the app reads 1.0.0.127. */
    private static final int RECONNECT_GATEWAY = 0x7F000001;

    @Test
    public void start() throws Exception {
        StandInDevice device = "none".equals(System.getProperty("device")) ? null : StandInDevice.start();
        try {
            H264Activity main = launch(RuntimeEnvironment.getApplication(), 8000);
            TachApplication app = TachApplication.getInstance();
            System.out.println("link:    " + app.getStatus() + ", " + text(main, R.id.wifi_icon_iv));
            System.out.println("camera:  " + (app.getCameraInfo() == null ? "not synced" : app.getCameraInfo().getWifiName()));
            System.out.println("battery: " + text(main, R.id.battery_text));
            System.out.println("TF card: " + text(main, R.id.sdcard_tv));
            File png = new File("target/start-screen.png");
            screenshot(main, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            if (device != null) {
                device.stop();
            }
        }
    }

    /** Makes the stand-in device on 127.0.0.1 the phone's Wi-Fi gateway, which the app connects to. */
    public static void gatewayAtDevice() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = DEVICE_GATEWAY;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Points the app at 127.0.0.1, launches StartUpActivity and turns the main looper for ms. */
    public static H264Activity launch(Context app, long ms) throws InterruptedException {
        gatewayAtDevice();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone has joined the drone's access point, close by.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-45);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity launcher = Robolectric.buildActivity(StartUpActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Android creates the services the launcher starts.
        Robolectric.buildService(NetWorkService.class, shadowOf(launcher).getNextStartedService()).create().startCommand(0, 1);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        H264Activity main = Robolectric.buildActivity(H264Activity.class, next).setup().get();
        // Android tells each new connectivity receiver the current state (a sticky broadcast).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        turn(ms);
        return main;
    }

    /**
     * Keeps the main looper turning for about ms of real and app time. A Wi-Fi reconnect (the app's
     * WifiManagerReceiver) leaves Robolectric's gateway at 1.0.0.127; each turn puts it back to the device.
     */
    public static void turn(long ms) throws InterruptedException {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (long t = 0; t < ms; t += 50) {
            DhcpInfo dhcp = wifi.getDhcpInfo();
            if (dhcp != null && dhcp.gateway == RECONNECT_GATEWAY) {
                dhcp.gateway = DEVICE_GATEWAY;
                shadowOf(wifi).setDhcpInfo(dhcp);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "(hidden)";
        }
        int icon = v == null ? 0 : shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
        return icon == 0 ? "-" : "icon " + a.getResources().getResourceEntryName(icon);
    }

    private static void screenshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
