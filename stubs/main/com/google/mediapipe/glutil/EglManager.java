package com.google.mediapipe.glutil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for MediaPipe's EglManager (com.google.mediapipe.glutil), an ML engine that no served
 * package gives. The plain stand-in does no GL work, so it makes no EGL context: getContext gives
 * EGL_NO_CONTEXT and getNativeContext 0.
 */
public class EglManager {

    public EglManager(Object parentContext) {
    }

    public EGLContext getContext() {
        return EGL10.EGL_NO_CONTEXT;
    }

    public long getNativeContext() {
        return 0;
    }
}
