/*
 * Receives each bitmap frame that nv21ToBitmap produces.
 */
package com.tortador.mr101.mediapipe;

import android.graphics.Bitmap;

public interface CustomFrameAvailableListner {
    void onFrame(Bitmap bitmap);
}
