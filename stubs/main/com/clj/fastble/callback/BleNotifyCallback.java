package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBLE's (com.clj.fastble) BleNotifyCallback, which is not served. BleManager calls
 * it on the main thread.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** Each value the device notifies on the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
