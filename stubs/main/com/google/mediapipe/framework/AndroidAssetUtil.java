package com.google.mediapipe.framework;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Stand-in for MediaPipe's AndroidAssetUtil (com.google.mediapipe.framework), an ML engine that no
 * served package gives. The real one hands the asset manager to the native graph loader; this one
 * only keeps it. Part of the plain MediaPipe stand-in: see components.FrameProcessor.
 */
public final class AndroidAssetUtil {
    private static AssetManager assetManager;

    private AndroidAssetUtil() {
    }

    public static boolean initializeNativeAssetManager(Context androidContext) {
        assetManager = androidContext.getAssets();
        return assetManager != null;
    }
}
