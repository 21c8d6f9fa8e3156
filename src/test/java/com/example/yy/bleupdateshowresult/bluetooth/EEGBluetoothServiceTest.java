package com.example.yy.bleupdateshowresult.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/** The headset service against Robolectric's GATT, the test playing the headset's part. */
@RunWith(RobolectricTestRunner.class)
public class EEGBluetoothServiceTest {
    private static final String MAC = "00:11:22:33:44:55";

    /** Connects to a headset with a write and a notify characteristic, up to notifications on. */
    private static BluetoothGatt connect(EEGBluetoothService eeg, BluetoothDevice device) {
        eeg.connectDevice(device, 10000);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        answerAsHeadset(gatt);
        return gatt;
    }

    /**
     * Answers on this GATT as the headset: one service with a write and a notify characteristic,
     * connected, up to notifications on. Returns the notify characteristic.
     */
    public static BluetoothGattCharacteristic answerAsHeadset(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(EEGBluetoothService.SERVICE_UUID), 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(EEGBluetoothService.NOTIFY_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString(EEGBluetoothService.DESCRIPTOR_UUID), 0);
        notify.addDescriptor(cccd);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString(EEGBluetoothService.WRITE_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS);
        return notify;
    }

    @Test
    public void droppedLinkIsClosedAndReconnectSoonAfterStillConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        EEGBluetoothService eeg = Robolectric.buildService(EEGBluetoothService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt first = connect(eeg, device);
        shadowOf(first).notifyDisconnection(MAC); // out of range
        assertTrue(shadowOf(first).isClosed());

        eeg.connectDevice(device, 10000); // the user reconnects before the RSSI poll's first tick
        Thread.sleep(3500);
        BluetoothGatt second = shadowOf(device).getBluetoothGatts().get(1);
        shadowOf(second).notifyConnection(MAC);
        assertTrue(shadowOf(second).isConnected());
    }
}
