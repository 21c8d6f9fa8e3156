package com.tortador.imagetransfer.listener;

/**
 * TF card state reported by the camera's tfcard events. Called on the command link's reader
 * thread. Sizes are in MB.
 */
public interface TFCardListener {

    void onMountSuccess(int freeSpace, int usedSpace, int totalSpace);

    void onUnplugged();

    /**
     * @param toFormat true when the card can be made usable by formatting it
     */
    void onMountFailed(boolean toFormat);

    void onUnspport();
}
