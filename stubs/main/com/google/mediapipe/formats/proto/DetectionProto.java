package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.PacketGetter;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for MediaPipe's DetectionProto (com.google.mediapipe.formats.proto), an ML engine that
 * no served package gives. A Detection here is only its labels; serialized, they are UTF-8 text,
 * one label per line.
 */
public final class DetectionProto {

    private DetectionProto() {
    }

    public static final class Detection {
        private static final PacketGetter.Parser<Detection> PARSER = new PacketGetter.Parser<Detection>() {
            @Override
            public Detection parseFrom(byte[] data) {
                return new Detection(new String(data, StandardCharsets.UTF_8).split("\n"));
            }
        };

        private final String[] labels;

        private Detection(String[] labels) {
            this.labels = labels;
        }

        public static PacketGetter.Parser<Detection> parser() {
            return PARSER;
        }

        public String getLabel(int index) {
            return labels[index];
        }

        @Override
        public String toString() {
            return "Detection" + java.util.Arrays.toString(labels);
        }
    }
}
