package com.tortador.imagetransfer.listener;

/**
 * Called by TcpController once when an established command link is lost (not on failed retries).
 */
public interface OnDisconnectedListener {
    void onDisconnected();
}
