package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBLE's (com.clj.fastble) BleWriteCallback, which is not served. BleManager calls
 * it on the main thread.
 */
public abstract class BleWriteCallback {

    /** current and total count the packets: this stand-in writes the data as one packet (1 of 1). */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
