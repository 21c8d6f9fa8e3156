package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBLE's (com.clj.fastble) BleScanCallback, which is not served. BleManager calls
 * it on the main thread.
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Once for each device found during the scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** When the scan ends (time-out or cancelScan), with every device found. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
