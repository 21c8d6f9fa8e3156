package com.google.mediapipe.components;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MediaPipe's FrameProcessor (com.google.mediapipe.components), an ML engine whose
 * graph needs a model that no served package gives. Plain: it runs no graph. It takes each frame
 * given to onNewFrame and answers it, on every output stream that has a callback, with a packet
 * holding no detection.
 */
public class FrameProcessor {
    private final Map<String, List<PacketCallback>> callbacks = new LinkedHashMap<>();

    public FrameProcessor(Context context, long parentNativeContext, String graphName,
                          String inputStream, String outputStream) {
    }

    public synchronized void addPacketCallback(String outputStream, PacketCallback callback) {
        List<PacketCallback> list = callbacks.get(outputStream);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(outputStream, list);
        }
        list.add(callback);
    }

    /**
     * Ends the graph: frames given after this are answered no more.
     */
    public synchronized void close() {
        callbacks.clear();
    }

    /**
     * Called on the thread that delivers the frame; the callbacks run on it too.
     */
    public void onNewFrame(Bitmap bitmap, long timestamp) {
        List<PacketCallback> all = new ArrayList<>();
        synchronized (this) {
            for (List<PacketCallback> list : callbacks.values()) {
                all.addAll(list);
            }
        }
        for (PacketCallback callback : all) {
            callback.process(new Packet(Collections.<byte[]>emptyList(), timestamp));
        }
    }
}
