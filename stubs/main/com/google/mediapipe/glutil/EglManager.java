package com.google.mediapipe.glutil;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for MediaPipe's EglManager (com.google.mediapipe.glutil), an ML engine that no served
 * package gives. The plain stand-in does no GL work and makes no EGL context, so there is none
 * to share: getContext gives null and getNativeContext 0. (Touching EGL10 would load the native
 * EGL binding, which a JVM host does not have.)
 */
public class EglManager {

    public EglManager(Object parentContext) {
    }

    public EGLContext getContext() {
        return null;
    }

    public long getNativeContext() {
        return 0;
    }

    /** Releases the EGL context; the stand-in holds none. */
    public void release() {
    }
}
