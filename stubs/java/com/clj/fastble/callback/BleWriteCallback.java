// Stand-in for FastBle's BleWriteCallback (com.clj.fastble.callback.BleWriteCallback): result of
// BleManager.write, on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** The stand-in writes a frame in one packet: current = total = 1. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
