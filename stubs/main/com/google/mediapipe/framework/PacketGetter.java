package com.google.mediapipe.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MediaPipe's PacketGetter (com.google.mediapipe.framework), an ML engine that no
 * served package gives. getProtoVector parses each serialized message of the packet with the
 * parser given. Parser is this stand-in's own type (the real one takes a protobuf Parser).
 */
public final class PacketGetter {

    public interface Parser<T> {
        T parseFrom(byte[] data);
    }

    private PacketGetter() {
    }

    public static <T> List<T> getProtoVector(Packet packet, Parser<T> messageParser) {
        List<T> result = new ArrayList<>();
        for (byte[] data : packet.getProtoVector()) {
            result.add(messageParser.parseFrom(data));
        }
        return result;
    }
}
