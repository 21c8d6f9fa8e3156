package com.tortador.imagetransfer.listener;

/**
 * Called by TcpController each time the command link to the camera is established.
 */
public interface OnConnectedListener {
    void onConnected();
}
