package com.tortador.imagetransfer.controller;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.listener.FollowListener;
import com.tortador.imagetransfer.listener.TFCardListener;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.model.CameraInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Camera commands over TcpController's link. Each request is {"id":N,"cmd":"name",...}; the reply
 * with the same id and "result":0 means success. Results are posted to the listener on the main
 * thread; tfcard and follow events (no id) go to their listeners on the link's reader thread.
 */
public class CmdController {

    private static final String TAG = "CmdController";

    private static final long TIMEOUT = 5000;
    private static final long FORMAT_TIMEOUT = 30000;

    private static final CmdController ourInstance = new CmdController();

    /**
     * Runs in the main thread just before onSuccess, with the device's reply.
     */
    private interface ReplyAction {
        void apply(JSONObject reply);
    }

    private static class Pending {
        final CmdResultListener listener;
        final ReplyAction onSuccess;
        ScheduledFuture<?> timeout;

        Pending(CmdResultListener listener, ReplyAction onSuccess) {
            this.listener = listener;
            this.onSuccess = onSuccess;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final Map<Integer, Pending> pendings = new ConcurrentHashMap<>();
    /**
     * Writes requests (never on the caller's thread, which is often the main one) and runs the
     * timeouts.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    private volatile TFCardListener tfCardListener;
    private volatile FollowListener followListener;

    public static CmdController getInstance() {
        return ourInstance;
    }

    private CmdController() {
    }

    public void setTfCardListener(TFCardListener tfCardListener) {
        this.tfCardListener = tfCardListener;
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Reads the camera's settings and stores them as the application's CameraInfo before
     * onSuccess.
     */
    public void syncWithDevice(CmdResultListener listener) {
        send("sync", null, listener, TIMEOUT, reply -> TachApplication.getInstance().setCameraInfo(new CameraInfo(
                reply.optString("wifi_name", null),
                reply.optString("wifi_password", null),
                reply.optString("version", null),
                reply.optInt("brightness", 0),
                reply.optInt("contrast", 0),
                reply.optInt("exposure", 0),
                reply.optInt("white_balance", 0))));
    }

    /**
     * Takes a photo on the camera's TF card.
     */
    public void takePic(int mode, int value, CmdResultListener listener) {
        send("take_pic", fields("mode", mode, "value", value), listener, TIMEOUT, null);
    }

    public void startRecord(CmdResultListener listener) {
        send("start_record", null, listener, TIMEOUT, null);
    }

    public void stopRecord(CmdResultListener listener) {
        send("stop_record", null, listener, TIMEOUT, null);
    }

    public void shoot(CmdResultListener listener) {
        send("shoot", null, listener, TIMEOUT, null);
    }

    public void formatTFCard(CmdResultListener listener) {
        send("format_tf", null, listener, FORMAT_TIMEOUT, null);
    }

    public void resetCamera(CmdResultListener listener) {
        send("reset_camera", null, listener, TIMEOUT, null);
    }

    public void setBrightness(int value, CmdResultListener listener) {
        send("set_brightness", fields("value", value), listener, TIMEOUT, null);
    }

    public void setContrast(int value, CmdResultListener listener) {
        send("set_contrast", fields("value", value), listener, TIMEOUT, null);
    }

    public void setExposure(int value, CmdResultListener listener) {
        send("set_exposure", fields("value", value), listener, TIMEOUT, null);
    }

    public void setWhiteBalance(int value, CmdResultListener listener) {
        send("set_white_balance", fields("value", value), listener, TIMEOUT, null);
    }

    /**
     * @param password may be "" when only the name changes
     */
    public void changeWiFiInfo(String ssid, String password, CmdResultListener listener) {
        send("set_wifi", fields("ssid", ssid, "password", password), listener, TIMEOUT, null);
    }

    public void changePreviewResolution(int width, int height, CmdResultListener listener) {
        send("set_resolution", fields("width", width, "height", height), listener, TIMEOUT, null);
    }

    /**
     * Asks the camera to follow the box between the two points (frame pixels). The outcome comes
     * as follow events to the FollowListener.
     */
    public void startFollow(Point start, Point end, CmdResultListener listener) {
        send("start_follow", fields("x1", start.x, "y1", start.y, "x2", end.x, "y2", end.y),
                listener, TIMEOUT, null);
    }

    public void endFollow(CmdResultListener listener) {
        send("end_follow", null, listener, TIMEOUT, null);
    }

    /**
     * One JSON object received on the link: a reply (has "id") or an event.
     */
    void onReceive(JSONObject json) {
        if (json.has("id")) {
            Pending pending = pendings.remove(json.optInt("id", -1));
            if (pending == null) {
                Log.e(TAG, "reply to no pending command: " + json);
                return;
            }
            pending.timeout.cancel(false);
            deliver(pending, json.optInt("result", -1) == 0 ? json : null);
            return;
        }
        String event = json.optString("event");
        if ("tfcard".equals(event)) {
            TFCardListener listener = tfCardListener;
            if (listener == null) {
                return;
            }
            switch (json.optString("state")) {
                case "mounted":
                    listener.onMountSuccess(json.optInt("free"), json.optInt("used"), json.optInt("total"));
                    break;
                case "unplugged":
                    listener.onUnplugged();
                    break;
                case "mount_failed":
                    listener.onMountFailed(json.optBoolean("format"));
                    break;
                case "unsupported":
                    listener.onUnspport();
                    break;
                default:
                    Log.e(TAG, "unknown tfcard state: " + json);
            }
        } else if ("follow".equals(event)) {
            FollowListener listener = followListener;
            if (listener != null) {
                listener.onFollow(json.optBoolean("success"),
                        new Point(json.optInt("x1"), json.optInt("y1")),
                        new Point(json.optInt("x2"), json.optInt("y2")));
            }
        } else {
            Log.e(TAG, "unknown message: " + json);
        }
    }

    /**
     * The link is gone (lost or stopped): every pending command fails.
     */
    void onLinkLost() {
        List<Integer> ids = new ArrayList<>(pendings.keySet());
        for (Integer id : ids) {
            fail(id);
        }
    }

    private void send(String cmd, JSONObject request, CmdResultListener listener, long timeoutMs,
                      ReplyAction onSuccess) {
        final JSONObject json = (request == null) ? new JSONObject() : request;
        final int id = nextId.incrementAndGet();
        try {
            json.put("id", id);
            json.put("cmd", cmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Pending pending = new Pending(listener, onSuccess);
        // The timeout is set before the entry is visible, so a reply always finds it set.
        pending.timeout = worker.schedule(() -> fail(id), timeoutMs, TimeUnit.MILLISECONDS);
        pendings.put(id, pending);
        worker.execute(() -> {
            if (!TcpController.getInstance().send(json.toString())) {
                Log.e(TAG, cmd + " not sent");
                fail(id);
            }
        });
    }

    private void fail(int id) {
        Pending pending = pendings.remove(id);
        if (pending != null) {
            pending.timeout.cancel(false);
            deliver(pending, null);
        }
    }

    /**
     * Posts the outcome to the main thread: onSuccess with the reply, or onFailed when it is null.
     */
    private static void deliver(final Pending pending, final JSONObject reply) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reply != null && pending.onSuccess != null) {
                pending.onSuccess.apply(reply);
            }
            if (pending.listener == null) {
                return;
            }
            if (reply != null) {
                pending.listener.onSuccess(reply);
            } else {
                pending.listener.onFailed();
            }
        });
    }

    /**
     * Request fields from name, value pairs.
     */
    private static JSONObject fields(Object... nameValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < nameValues.length; i += 2) {
                json.put((String) nameValues[i], nameValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
