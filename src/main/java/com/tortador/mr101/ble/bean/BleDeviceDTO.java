package com.tortador.mr101.ble.bean;

import com.clj.fastble.data.BleDevice;

/**
 * The BLE remote chosen in BluetoothActivity: the connected device and the UUIDs of the service
 * and characteristic it notifies on. H264Activity also writes to that same characteristic.
 * Kept in TachApplication and posted on EventBus.
 */
public class BleDeviceDTO {
    private BleDevice bleDevice;
    private String uuidService;
    private String uuidNotify;

    public BleDeviceDTO(BleDevice bleDevice, String uuidService, String uuidNotify) {
        this.bleDevice = bleDevice;
        this.uuidService = uuidService;
        this.uuidNotify = uuidNotify;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public String getUuidService() {
        return uuidService;
    }

    public String getUuidNotify() {
        return uuidNotify;
    }

    @Override
    public String toString() {
        return "BleDeviceDTO{name=" + bleDevice.getName() + ", mac=" + bleDevice.getMac()
                + ", uuidService=" + uuidService + ", uuidNotify=" + uuidNotify + "}";
    }
}
