package com.tortador.mr101.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.aip.asrwakeup3.core.mini.ActivityMiniRecog;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.ble.bean.BleDeviceDTO;
import com.tortador.stub.StandInDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Remote commands reaching H264Activity: BLE notifications through FastBLE, and speech events. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {

    private StandInDevice device;
    private H264Activity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = StandInDevice.start();
        activity = AppStart.launch(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // The screen is not paused or destroyed here; unregistering only stops it from
            // receiving events that later tests post.
            EventBus.getDefault().unregister(activity);
        }
        if (device != null) {
            device.stop();
        }
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Advances the looper clock by 50 ms and also sleeps 50 ms of real time, so both
            // posted delays and background threads can progress; the 200 steps bound the wait near
            // 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static int scaled(int value) {
        // Multiplies before dividing to keep integer precision: value 500 at scale level 80 gives
        // 500 * 80 / 100 = 400.
        return value * TachApplication.getInstance().getControlScaleLevel().getValue() / 100;
    }

    @Test
    public void bleNotificationsMoveTheSticksAndTakeOff() throws Exception {
        UUID svcId = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID chrId = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        BluetoothGattService svc = new BluetoothGattService(svcId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic chr = new BluetoothGattCharacteristic(chrId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        chr.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        svc.addCharacteristic(chr);
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        BleDevice remote = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        AtomicInteger connected = new AtomicInteger();
        BluetoothGatt gatt = BleManager.getInstance().connect(remote, new BleGattCallback() {
            public void onStartConnect() {}
            public void onConnectFail(BleDevice d, BleException e) {}
            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int s) { connected.incrementAndGet(); }
            public void onDisConnected(boolean a, BleDevice d, BluetoothGatt g, int s) {}
        });
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).allowCharacteristicNotification(chr);
        shadowOf(gatt).notifyConnection(remote.getMac());
        idleUntil(() -> connected.get() == 1);
        // Tells the screen which service and characteristic to listen on; idling lets its
        // subscriber run before any notification is sent.
        EventBus.getDefault().post(new BleDeviceDTO(remote, svcId.toString(), chrId.toString()));
        shadowOf(Looper.getMainLooper()).idle();

        // From "0.5,0.2,0,1", flaps 0.5 becomes 500, elevator 0.2 becomes 200 and the fourth value
        // 1 becomes throttle 1000, each before scaling.
        notify(gatt, chr, "{\"type\":\"setRemoteSense\",\"value\":\"0.5,0.2,0,1\"}");
        JoystickCalculator sticks = JoystickCalculator.getInstance();
        assertEquals(scaled(500), sticks.getFlaps());
        assertEquals(scaled(200), sticks.getElevator());
        assertEquals(scaled(1000), sticks.getThrottle());

        // Takeoff is sent only once the app reports the vehicle aground.
        idleUntil(() -> TachApplication.getInstance().getStatus() == AwlinkStatus.aground);
        notify(gatt, chr, "{\"type\":\"takeoff\"}");
        idleUntil(device::isAirborne);
        assertTrue(device.isAirborne());
    }

    /** The remote notifies: Android hands the value to the app's GATT callback. */
    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic chr, String json) {
        // Calls the app's callback directly through the overload that takes the value bytes,
        // standing in for a notification from the remote.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr, json.getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSpeechCommandHoldsTheStickForASecond() throws Exception {
        ActivityMiniRecog recog = Robolectric.setupActivity(ActivityMiniRecog.class);
        // The field and button are found by position: child 0 of the content's first child is the
        // text field and child 1 is the button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) recog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("setRoll 0.5");
        AtomicInteger held = new AtomicInteger();
        // Samples flaps in a tight loop and keeps the largest value seen, because the held value
        // is back to 0 once the command ends.
        Thread watcher = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                held.accumulateAndGet(JoystickCalculator.getInstance().getFlaps(), Math::max);
            }
        });
        watcher.start();
        // The click is expected to return only after the hold is over, since flaps is asserted
        // back at 0 right after it.
        screen.getChildAt(1).performClick();
        watcher.interrupt();
        watcher.join();
        // "setRoll 0.5" is expected to hold flaps at the scaled value of 400, not 500.
        assertEquals(scaled(400), held.get());
        assertEquals(0, JoystickCalculator.getInstance().getFlaps());
    }
}
