/*
 * Runs a MediaPipe object-detection graph on preview frames and reports the detected labels. The
 * constructor builds the graph processor on a new EGL context and chains the preview bitmap
 * producer into a converter that feeds that processor. Each detections packet becomes a list
 * holding the first label of every detection, which is stored for getLabel and posted to the
 * handler. identify turns detection on, starts the preview and supplies that handler, and stop
 * reverses both.
 */
package com.tortador.mr101.mediapipe;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.tortador.imagetransfer.controller.PreviewController;
import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.glutil.EglManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ObjectDetectUtil {
    private static final String TAG = "ObjectDetectUtil";

    private static final String BINARY_GRAPH_NAME = "mobile_gpu_nogui.binarypb";
    private static final String INPUT_VIDEO_STREAM_NAME = "input_video";
    // No video output stream; only detections are consumed
    private static final String OUTPUT_VIDEO_STREAM_NAME = null;
    private static final String OUTPUT_OUTPUT_DETECTIONS_NAME = "output_detections";

    private Activity activity;

    private Handler handler;

    private Context mContext;

    EglManager eglManager;
    private FrameProcessor processor;
    private BitmapConverter  converter;

    private PreviewControllerBitmap bitmapProducer;

    /**
     * Null until the first detections packet. It is volatile because the packet callback writes it
     * and getLabel reads it.
     */
    private volatile List<String> label;

    /**
     * Assigned when a packet holds no detections, so readers get an empty list rather than the
     * previous labels.
     */
    public static List<String> EMPTY_LIST = new ArrayList<>(0);

    public ObjectDetectUtil() {
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public ObjectDetectUtil(Activity activity) {
        this.activity = activity;
        this.mContext = activity.getBaseContext();
        // Must run before the FrameProcessor is built so the graph file can be read from the app's
        // assets.
        AndroidAssetUtil.initializeNativeAssetManager(this.mContext);
        this.eglManager = new EglManager(null);
        this.processor =
                new FrameProcessor(
                        this.mContext,
                        eglManager.getNativeContext(),
                        BINARY_GRAPH_NAME,
                        INPUT_VIDEO_STREAM_NAME,
                        OUTPUT_VIDEO_STREAM_NAME);
        this.converter = new BitmapConverter(eglManager.getContext());
        // setActivity creates the RenderScript context that nv21ToBitmap uses for every frame.
        this.bitmapProducer = PreviewController.getInstance().getVideoListener().setActivity(activity);

        // 回调函数 add call back
        processor.addPacketCallback(OUTPUT_OUTPUT_DETECTIONS_NAME, (packet) -> {
            List<DetectionProto.Detection> multiDetections = PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
            Log.v(TAG, "Received multi object detection  packet.1111111111111111111111111111111111111111111111---" + multiDetections);
            if (multiDetections.size() != 0) {
                // Keeps only the first label of each detection, so two detections labelled cup and
                // person give [cup, person].
                label = multiDetections.stream().map(item -> item.getLabel(0)).collect(Collectors.toList());
            } else {
                label = EMPTY_LIST;
            }
            // Receivers recognise the result by what == 1 and read the list from obj. The handler
            // comes from identify, so identify must have run before the first packet arrives.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = label;
            handler.sendMessage(msg);

        });

        // Frames then flow from the producer's nv21ToBitmap into the converter, and from the
        // converter into the processor as its consumer.
        this.converter.setConsumer(this.processor);
        this.bitmapProducer.setCustomFrameAvailableListner(converter);
    }

    public void identify(Handler handler) {
        Log.i(TAG, "开始识别");
        // 设置识别标识
        PreviewController.getInstance().setIsObjectDetect(true).startPreview();
        this.handler = handler;
    }

    public void stop() {
        Log.i(TAG, "结束识别");
        PreviewController.getInstance().setIsObjectDetect(false).stopPreview();
    }

    public List<String> getLabel() {
        return this.label;
    }
}
