package com.tortador.mr101.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tortador.mr101.R;
import com.tortador.mr101.mediapipe.BitmapConverter;
import com.tortador.mr101.mediapipe.ObjectDetectUtil;
import com.tortador.mr101.mediapipe.PreviewControllerBitmap;
import com.google.mediapipe.components.FrameProcessor;
import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.glutil.EglManager;

import java.util.List;

/**
 * Feeds bitmap frames from the shared preview producer into a MediaPipe GPU graph and only logs
 * the detections; no output video is drawn.
 */
public class MediapipeObjectDetectionActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "MObjectDetectActivity";

    static {
        // Load all native libraries needed by the app.
        System.loadLibrary("mediapipe_jni");
        // Both libraries load when the class loads, so the native code is ready before onCreate
        // builds the EglManager and FrameProcessor.
        System.loadLibrary("opencv_java3");
    }

    // Sends frames into a MediaPipe graph for processing.
    private FrameProcessor processor;

    // Creates and manages an {@link EGLContext}.
    private EglManager eglManager;

    // Converts the produced frames and feeds them to the processor
    private BitmapConverter converter;

    // video frame to be processed by the processor
    private PreviewControllerBitmap bitmapProducer;

    // Switches the preview's hand-off of frames on and off
    private final ObjectDetectUtil objectDetectUtil = new ObjectDetectUtil();

    private LinearLayout backLayout;
    // Name of the input video stream in the graph.
    private static final String INPUT_VIDEO_STREAM_NAME = "input_video";

    // No output video stream is taken from the graph.
    private static final String OUTPUT_VIDEO_STREAM_NAME = null;

    // The name of the out Mediapipe stream to get the object detection results
    private static final String OUTPUT_OUTPUT_DETECTIONS_NAME = "output_detections";

    // The mediapipe graph used for object detection
    private static final String BINARY_GRAPH_NAME = "mobile_gpu_nogui.binarypb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediapipe);
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        // Must come before the FrameProcessor is built, because the graph file is read from the
        // APK assets through the native asset manager.
        AndroidAssetUtil.initializeNativeAssetManager(this);

        // A null parent means the EGL context shares with no other context.
        eglManager = new EglManager(null);
        processor =
                new FrameProcessor(
                        this,
                        eglManager.getNativeContext(),
                        BINARY_GRAPH_NAME,
                        INPUT_VIDEO_STREAM_NAME,
                        OUTPUT_VIDEO_STREAM_NAME);
        // Each packet on the detections stream holds a vector of Detection protos. An empty frame
        // gives an empty list.
        processor.addPacketCallback(
                OUTPUT_OUTPUT_DETECTIONS_NAME,
                (packet) -> {
                    List<DetectionProto.Detection> multiObjectDetections =
                            PacketGetter.getProtoVector(packet, DetectionProto.Detection.parser());
                    Log.v(
                            TAG,"Received multi object detection  packet.1111111111111111111111111111111111111111111111---" +
                                multiObjectDetections);

                });
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume: ");
        super.onResume();
        // The converter is made here and closed in onPause, so each resume binds a fresh converter
        // to the same EGL context and processor.
        converter = new BitmapConverter(eglManager.getContext());
        converter.setConsumer(processor);
        // The producer is a shared instance. It is re-pointed to this activity and to the new
        // converter on every resume.
        bitmapProducer = PreviewControllerBitmap.getInstance().setActivity(this);
        bitmapProducer.setCustomFrameAvailableListner(converter);
        // The preview hands decoded frames to the producer only while object detection is on.
        objectDetectUtil.identify(null);
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"onPause: ");
        super.onPause();
        objectDetectUtil.stop();
        converter.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        processor.close();
        eglManager.release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout:
                // Closing before going back stops frames from reaching the processor while the
                // activity finishes.
                converter.close();
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
