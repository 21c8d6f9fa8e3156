package com.tortador.imagetransfer.listener;

import org.json.JSONObject;

/**
 * Outcome of one camera command sent through CmdController. Exactly one of the two methods is
 * called per command, posted on the main thread.
 */
public interface CmdResultListener {

    /**
     * The device answered with result 0.
     *
     * @param json the device's reply
     */
    void onSuccess(JSONObject json);

    /**
     * Not connected, write error, non-zero result, timeout or link lost while pending.
     */
    void onFailed();
}
