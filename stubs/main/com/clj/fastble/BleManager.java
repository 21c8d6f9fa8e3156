/*
 * Keeps at most one scan and one GATT connection per MAC address, and every result reaches the app
 * through a main-thread handler.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for FastBLE's (com.clj.fastble) BleManager, which is not served: only the members the
 * app calls, done over android.bluetooth. scan runs a BluetoothLeScanner scan for 10 s; connect
 * opens a BluetoothGatt and reports success once the services are discovered; write and notify
 * address a characteristic by its service and characteristic UUIDs on a connected device (notify
 * also writes the client configuration descriptor when the characteristic has one). Every callback
 * runs on the main thread.
 */
public class BleManager {

    private static final long SCAN_TIME_OUT = 10000;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;

    private BleScanCallback scanCallback;
    private ScanCallback leScanCallback;
    private List<BleDevice> scanResultList;
    private final Runnable scanTimeOut = this::cancelScan;

    /** Open connections by MAC address. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app.getApplicationContext();
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isSupportBle() {
        return bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = scanCallback != null || !isBlueEnable() ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResultList = new ArrayList<BleDevice>();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                post(() -> {
                    // Late results of a finished scan are dropped; each MAC is reported once.
                    if (scanCallback != callback) {
                        return;
                    }
                    for (BleDevice found : scanResultList) {
                        if (found.getMac().equals(result.getDevice().getAddress())) {
                            return;
                        }
                    }
                    BleDevice bleDevice = new BleDevice(result.getDevice());
                    scanResultList.add(bleDevice);
                    callback.onScanning(bleDevice);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                post(scanTimeOut);
            }
        };
        post(() -> callback.onScanStarted(true));
        handler().postDelayed(scanTimeOut, SCAN_TIME_OUT);
        scanner.startScan(leScanCallback);
    }

    /** Ends a running scan: onScanFinished gets every device found. */
    public void cancelScan() {
        final BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        final List<BleDevice> list = scanResultList;
        scanCallback = null;
        handler().removeCallbacks(scanTimeOut);
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        try {
            if (scanner != null) {
                scanner.stopScan(leScanCallback);
            }
        } catch (IllegalStateException e) {
            // Bluetooth was turned off: the scan has stopped anyway.
        }
        leScanCallback = null;
        post(() -> callback.onScanFinished(list));
    }

    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        post(() -> callback.onStartConnect());
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        BluetoothDevice device = bleDevice.getDevice();
        connection.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, connection);
        if (connection.gatt == null) {
            post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed")));
            return null;
        }
        connections.put(bleDevice.getMac(), connection);
        return connection.gatt;
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data,
                      final BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuid_service, uuid_write);
        String error = null;
        if (characteristic == null) {
            error = connection == null || !connection.connected ? "this device is not connected" : "this characteristic not found";
        } else if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            error = "this characteristic not support write";
        } else {
            String key = key(characteristic);
            connection.writeCallbacks.put(key, callback);
            characteristic.setValue(data);
            characteristic.setWriteType((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // The whole data array goes out in one characteristic write, unlike FastBLE, whose
            // default write splits data longer than 20 bytes into 20-byte packets and sends them
            // in order; a payload over the link's size can fail or be cut here where FastBLE would
            // send it in pieces.
            if (!connection.gatt.writeCharacteristic(characteristic)) {
                connection.writeCallbacks.remove(key);
                error = "gatt writeCharacteristic fail";
            }
        }
        if (error != null) {
            final BleException exception = new BleException(BleException.ERROR_CODE_OTHER, error);
            post(() -> callback.onWriteFailure(exception));
        }
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuid_service, uuid_notify);
        String error = null;
        if (characteristic == null) {
            error = connection == null || !connection.connected ? "this device is not connected" : "this characteristic not found";
        } else if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            error = "this characteristic not support notify";
        } else if (!connection.gatt.setCharacteristicNotification(characteristic, true)) {
            error = "gatt setCharacteristicNotification fail";
        } else {
            String key = key(characteristic);
            connection.notifyCallbacks.put(key, callback);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                // No client configuration descriptor: the device notifies without being asked.
                post(() -> callback.onNotifySuccess());
                return;
            }
            descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            connection.pendingNotify.put(key, callback);
            if (!connection.gatt.writeDescriptor(descriptor)) {
                connection.pendingNotify.remove(key);
                connection.notifyCallbacks.remove(key);
                error = "gatt writeDescriptor fail";
            }
        }
        if (error != null) {
            final BleException exception = new BleException(BleException.ERROR_CODE_OTHER, error);
            post(() -> callback.onNotifyFailure(exception));
        }
    }

    /** Service UUID and characteristic UUID, lower case. */
    private static String key(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getService().getUuid() + "/" + characteristic.getUuid()).toLowerCase();
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    /** One GATT connection: its android.bluetooth callbacks go to the FastBLE callbacks. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback gattCallback;
        BluetoothGatt gatt;
        volatile boolean connected;
        final Map<String, BleWriteCallback> writeCallbacks = new ConcurrentHashMap<String, BleWriteCallback>();
        final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<String, BleNotifyCallback>();
        /** Notify callbacks waiting for their descriptor write. */
        final Map<String, BleNotifyCallback> pendingNotify = new ConcurrentHashMap<String, BleNotifyCallback>();

        Connection(BleDevice bleDevice, BleGattCallback gattCallback) {
            this.bleDevice = bleDevice;
            this.gattCallback = gattCallback;
        }

        /** The characteristic once connected, else (or for a malformed UUID) null. */
        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            if (!connected) {
                return null;
            }
            try {
                BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
                return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void close() {
            connected = false;
            gatt.disconnect();
            gatt.close();
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                post(() -> {
                    if (!gatt.discoverServices()) {
                        lost(gatt, status, "discoverServices failed");
                    }
                });
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                lost(gatt, status, "connection state " + newState + ", gatt status " + status);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lost(gatt, status, "discover services, gatt status " + status);
                return;
            }
            connected = true;
            post(() -> gattCallback.onConnectSuccess(bleDevice, gatt, status));
        }

        /** The link failed or went down: before onConnectSuccess a failure, after it a disconnection. */
        private void lost(final BluetoothGatt gatt, final int status, String why) {
            final boolean wasConnected = connected;
            connections.remove(bleDevice.getMac(), this);
            close();
            final BleException exception = new BleException(BleException.ERROR_CODE_GATT, why);
            post(() -> {
                if (wasConnected) {
                    // isActiveDisConnected is always false in this stub, since it has no
                    // disconnect method; FastBLE passes true when the app itself closed the link.
                    gattCallback.onDisConnected(false, bleDevice, gatt, status);
                } else {
                    gattCallback.onConnectFail(bleDevice, exception);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final BleWriteCallback callback = writeCallbacks.remove(key(characteristic));
            if (callback == null) {
                return;
            }
            final byte[] value = characteristic.getValue();
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The count is always 1 of 1 in this stub, unlike FastBLE, which calls
                    // onWriteSuccess once per split packet with the packet's index, the packet
                    // total and that packet's bytes.
                    callback.onWriteSuccess(1, 1, value);
                } else {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write, gatt status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            String key = key(descriptor.getCharacteristic());
            final BleNotifyCallback callback = CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())
                    ? pendingNotify.remove(key) : null;
            if (callback == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                notifyCallbacks.remove(key);
            }
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "notify, gatt status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            final BleNotifyCallback callback = notifyCallbacks.get(key(characteristic));
            if (callback == null || value == null) {
                return;
            }
            final byte[] data = value.clone();
            post(() -> callback.onCharacteristicChanged(data));
        }

        /** Before API 33 the value comes only through this older form. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    }
}
