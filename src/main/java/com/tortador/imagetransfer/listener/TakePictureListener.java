package com.tortador.imagetransfer.listener;

/**
 * Outcome of PreviewController.takePicture: onSuccess once the JPEG file is complete.
 */
public interface TakePictureListener {

    void onSuccess();

    void onFailed();
}
