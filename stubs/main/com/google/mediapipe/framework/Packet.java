package com.google.mediapipe.framework;

import java.util.List;

/**
 * Stand-in for MediaPipe's Packet (com.google.mediapipe.framework), an ML engine that no served
 * package gives. The real one wraps a native packet; this one holds a vector of serialized
 * messages and a timestamp, as made by the stand-in FrameProcessor.
 */
public class Packet {
    private final List<byte[]> protoVector;
    private final long timestamp;

    public Packet(List<byte[]> protoVector, long timestamp) {
        this.protoVector = protoVector;
        this.timestamp = timestamp;
    }

    List<byte[]> getProtoVector() {
        return protoVector;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
