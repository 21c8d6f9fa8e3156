/*
 * Callback that takes a single string argument.
 */
package com.tortador.mr101.mediapipe;

public interface IObjectDetectResult {
    void callback(String str);
}
