package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the camera setting screens (brightness, contrast, exposure, white balance). Each screen
 * keeps its own handler; this base only gives them their context.
 */
public class HandlerActivity extends Activity {

    public Context getContext() {
        return this;
    }
}
