package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's PacketCallback (com.google.mediapipe.framework), an ML engine that no
 * served package gives: called with each packet of an output stream.
 */
public interface PacketCallback {
    void process(Packet packet);
}
