/*
 * Robolectric tests of WifiActivity, driven through the OnDevice helpers. The fields take the
 * WifiManager and WifiDao from the TachApplication singletons. The first test saves two networks,
 * opens the saved section and deletes one from its row. The second test joins a scanned network
 * through the password dialog, sends a connected broadcast, and waits for the network to be saved
 * with its password. The third test builds a WifiManagerReceiver directly, runs its connect and
 * reconnect calls, and checks that its looper thread ends after unregistering.
 */
package com.tortador.mr101.app;

import static com.tortador.mr101.app.OnDevice.open;
import static com.tortador.mr101.app.OnDevice.tap;
import static com.tortador.mr101.app.OnDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.common.fragments.ConnectWifiFragment;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.mr101.db.WifiDao;
import com.tortador.mr101.model.WifiBean;
import com.tortador.mr101.service.WifiManagerReceiver;
import com.tortador.mr101.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;

/** The phone Wi-Fi screen: saved networks (WifiDao) and joining a nearby one. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    private final TachApplication app = TachApplication.getInstance();
    // WifiHandle and WifiDao keep the first test's context for the whole class.
    private final WifiManager wifi = WifiHandle.getInstance(app).getWifiManager();
    private final WifiDao dao = WifiDao.getInstance(app);

    @Test
    public void savedNetworksAreListedAndCanBeDeleted() {
        // Both networks are saved before the screen opens, so the saved list is built with them.
        dao.add(new WifiBean("Home", "homepass", 3));
        dao.add(new WifiBean("Office", "officepass", 3));
        WifiActivity screen = open(WifiActivity.class);
        ListView saved = screen.findViewById(R.id.wifi_list2);
        assertFalse(saved.isShown()); // every section opens collapsed
        assertFalse(screen.findViewById(R.id.wifi_list1).isShown());
        assertFalse(screen.findViewById(R.id.aviation_control_Layout).isShown());
        // Tapping the header expands the saved section.
        tap(screen, R.id.connected_wifi_layout);
        assertTrue(saved.isShown());
        // populateItems lays out the rows so getChildAt returns them.
        shadowOf(saved).populateItems();
        int count = saved.getAdapter().getCount();
        // Counting from the end copes with rows left by other tests. Home is expected second to
        // last, and Office, added after it, is last.
        View row = saved.getChildAt(count - 2);
        assertEquals("Home", ((TextView) row.findViewById(R.id.wifiname_connect_tv)).getText().toString());
        row.findViewById(R.id.delete_wifi_ib).performClick();
        assertFalse(dao.find("Home"));
        assertTrue(dao.find("Office"));
        // The delete must update the adapter right away, with no reopening.
        assertEquals(count - 1, saved.getAdapter().getCount());
    }

    @Test
    public void aNearbyNetworkIsJoinedWithItsPasswordAndSaved() throws Exception {
        // Sets one scan result: a WPA2 network at -50 dBm on 2412 MHz.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
        WifiActivity screen = open(WifiActivity.class);
        tap(screen, R.id.select_near_wifi_Layout);
        ListView nearby = screen.findViewById(R.id.wifi_list1);
        assertTrue(nearby.isShown());
        shadowOf(nearby).populateItems();
        assertEquals("Cafe", ((TextView) nearby.getChildAt(0).findViewById(R.id.wifiname_tv)).getText().toString());
        shadowOf(nearby).performItemClick(0);
        // Idling commits the fragment transaction, so the dialog can be found by its "fix_type"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectWifiFragment dialog = (ConnectWifiFragment) screen.getSupportFragmentManager().findFragmentByTag("fix_type");
        ((EditText) dialog.getView().findViewById(R.id.password_et)).setText("cafepass1");
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        // Confirming registers a WifiManagerReceiver. Matching on the class-name prefix also
        // counts nested or anonymous classes inside it.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream().anyMatch(
                w -> w.broadcastReceiver.getClass().getName().startsWith("com.tortador.mr101.service.WifiManagerReceiver")));

        // The phone joins the network.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("Cafe");
        shadowOf(wifi).setConnectionInfo(joined);
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        waitFor(() -> dao.find("Cafe"));
        // get() cannot fail here, because find has already reported the name.
        WifiBean saved = dao.getAll().stream().filter(b -> b.getName().equals("Cafe")).findFirst().get();
        assertEquals("cafepass1", saved.getPassword());
        assertEquals(3, saved.getType());
    }

    @Test
    public void theSavedNetworkIsRejoinedDuringAJoinAndTheReceiverThreadEndsOnUnregister() throws Exception {
        WifiActivity screen = open(WifiActivity.class);
        // The Home credentials are stored before reconnectionWifi is called.
        SharedPreferencesUtil.setSSID(app, "Home");
        SharedPreferencesUtil.setWifiPassword(app, "homepass");
        WifiManagerReceiver receiver = new WifiManagerReceiver("Cafe", "cafepass1", 3, WifiHandle.getInstance(app), false, screen);
        receiver.registerWifiReceiver();
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream().anyMatch(
                w -> w.broadcastReceiver.getClass().getName().startsWith(WifiManagerReceiver.class.getName())));
        receiver.startConnectWifi();
        receiver.reconnectionWifi();
        // Reads the receiver's private looper field by reflection to reach the thread that runs
        // it.
        Field looper = WifiManagerReceiver.class.getDeclaredField("looper");
        looper.setAccessible(true);
        Thread thread = ((Looper) looper.get(receiver)).getThread();
        receiver.unregisterReceiver();
        // join waits at most 5 s. isAlive being false shows the thread ended and the wait did not
        // simply time out.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
