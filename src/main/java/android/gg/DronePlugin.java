/*
 * Routes JavaScript calls from a Cordova app to native features: opening an image-transfer screen,
 * connecting to a Bluetooth EEG service and streaming its readings, starting and stopping an RTSP
 * preview through PreviewJNI, asking the media scanner to index a file, and running one-shot
 * object detection. initialize binds EEGBluetoothService, and only the binding callback attaches
 * the connection and algorithm listeners. Those listeners write into the shared bodyInfo array,
 * which is sent to the bleConnectAndListen caller on each gyro reading and once on disconnect.
 * Detection labels arrive through DetectHandler and are polled by DetectThread, which answers once
 * with the first label.
 */
package android.gg;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.jni.PreviewJNI;
import com.tortador.imagetransfer.listener.PreviewListener;
import com.tortador.mr101.app.StartUpActivity;
import com.tortador.mr101.mediapipe.ObjectDetectUtil;
import com.tortador.util.WiFiUtil;
import com.welnelix.esalgosdkb.AlgoListener;
import com.welnelix.esalgosdkb.ESAlgoSDKB;
import com.example.yy.bleupdateshowresult.bluetooth.EEGBluetoothService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DronePlugin extends CordovaPlugin  implements PreviewListener {

    public static final String TAG = DronePlugin.class.getSimpleName();

    /**
     * Each action constant is matched with equals in execute, so it must equal the string the
     * JavaScript side passes.
     */
    public static final String ACTION_TO_IMG_TRANS = "toImgTrans";
    public static final String ACTION_BLE_INIT = "bleInit";
    public static final String ACTION_BLE_CONNECT_AND_LISTEN = "bleConnectAndListen";
    public static final String ACTION_RTSP_START = "rtspStart";
    public static final String ACTION_RTSP_STOP = "rtspStop";
    public static final String ACTION_SCAN_IMG = "scanImg";
    public static final String ACTION_OBJECT_DETECT = "objectDetect";
    public static final String ACTION_STOP_OBJECT_DETECT = "stopObjectDetect";

    /**
     * Passed to connectDevice as its timeout argument.
     */
    public static final int CONNECT_TIME_OUT = 10000;
    private EEGBluetoothService eegBluetoothService = null;
    private ESAlgoSDKB esAlgoSDKB = null;
    /**
     * Only the conn callbacks change this flag, so it is still false when initialize first runs,
     * and the bind and helper setup happen then.
     */
    private boolean isBind = false;
    private Context mContext = null;

    // ble body info
    private CallbackContext callbackContext = null;
    // rtspStart's context, kept apart so play results and body info each reach their own caller
    private CallbackContext rtspCallbackContext = null;
    /**
     * Shared by the listeners and playResult, and each send builds a new result first.
     */
    private PluginResult pluginResult = null;
    /**
     * Written by DetectThread on a pool thread and by execute, and read by DetectHandler, hence
     * volatile. When it is false, the handler stores an empty list instead of the incoming labels.
     */
    private volatile boolean isUpdateLabel = true;
    // Receives the detected labels
    DetectHandler detectHandler;
    /**
     * The list is swapped whole rather than changed in place. objectDetect sets it to EMPTY_LIST
     * before starting a thread, so DetectThread never reads it as null.
     */
    private volatile List<String> detectedLabels;
    public DetectThread detectThread;

    public DronePlugin() {}

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registers the plugin with PreviewJNI so that playResult reaches this object.
        PreviewJNI.setPreviewListener(this);

        // keep mContext ref in case it needs to be passed back to the api
        mContext = cordova.getContext();
        // BIND_AUTO_CREATE starts the service if it is not running. The service object arrives
        // later in conn.onServiceConnected, so eegBluetoothService stays null until then.
        if (!isBind) {
            Intent intent = new Intent(mContext, EEGBluetoothService.class);
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            // object detect util
            objectDetectUtil = new ObjectDetectUtil(cordova.getActivity());
            detectHandler = new DetectHandler();
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();

        // The binding may not have completed yet, so the service can still be null.
        if (eegBluetoothService != null) {
            eegBluetoothService.close();
            // Detaching the listener stops further connection and gyro callbacks from writing to
            // bodyInfo or sending through a stale context.
            eegBluetoothService.removeConnectStateListener(this.iConnectStateListener);
            eegBluetoothService = null;
        }
        mContext.unbindService(conn);
        // The native preview is shut down only if rtspStart left it running.
        if (this.isPreviewing) {
            PreviewJNI.shutDown();
        }
        PreviewJNI.setPreviewListener(null);
        objectDetectUtil.stop();
    }

    /**
     * Executes the request.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     * @param callbackContext the callback context used when calling back into JavaScript.
     * @return whether the action was valid.
     */
    @Override
    public boolean execute(String action,
                           JSONArray args,
                           CallbackContext callbackContext)
            throws JSONException {

        Log.d(TAG, "action:" + action + " isPreviewing" + isPreviewing);
        if (action.equals(ACTION_TO_IMG_TRANS)) {
            // Turns off object detection in PreviewController before StartUpActivity opens, and
            // answers success at once without waiting for the activity.
            PreviewController.getInstance().setIsObjectDetect(false);
            cordova.getActivity().startActivity(new Intent(
                    cordova.getActivity().getBaseContext(), StartUpActivity.class));
            callbackContext.success();
            return true;
        } else if(action.equals(ACTION_BLE_INIT)){

            // The adapter is looked up once and cached, so later bleInit calls just succeed. When
            // BLE is missing, the error is sent and false is returned.
            if (this.bluetoothAdapter == null) {
                Activity activity = cordova.getActivity();
                //BLE check
                boolean isSupported = activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
                if (!isSupported) {
                    callbackContext.error("This hardware does not support Bluetooth Low Energy.");
                    return false;
                }

                // Initializes a Bluetooth adapter.  For API level 18 and above, get a
                // reference to BluetoothAdapter through BluetoothManager.
                BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                this.bluetoothAdapter = bluetoothManager.getAdapter();
            }
            callbackContext.success();

        }else if(action.equals(ACTION_BLE_CONNECT_AND_LISTEN)){

            // args[0] is the device's MAC address. No result is sent here, because replies come
            // later through iConnectStateListener on the stored context.
            String macAddress = args.getString(0);
            onListenBleInfo(macAddress, callbackContext);

        }else if (action.equals(ACTION_RTSP_START)) {
            // The context is kept so playResult can answer later; rtspStart itself never calls
            // success.
            this.rtspCallbackContext = callbackContext;
            // A repeated rtspStart while previewing only replaces the stored context and leaves
            // the running stream alone.
            if (!this.isPreviewing) {
                this.isPreviewing = true;
                // PreviewController takes the one listener when it previews (objectDetect, the
                // flight screen), so the plugin takes it back for its own stream.
                PreviewJNI.setPreviewListener(this);
                PreviewJNI.init(WiFiUtil.getRouterIP());
            }

        }else if (action.equals(ACTION_RTSP_STOP)) {
            // Succeeds even if no preview was running.
            if (this.isPreviewing) {
                this.isPreviewing = false;
                PreviewJNI.shutDown();
            }

            callbackContext.success();

        }else if(action.equals(ACTION_SCAN_IMG)){

            String filePath = args.getString(0);
            // success is sent only from the scanner's completion callback. A null MIME-type array
            // lets the scanner infer the type from the file extension.
            MediaScannerConnection.scanFile(cordova.getActivity().getBaseContext(), new String[]{filePath}, null,  new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                    callbackContext.success();
                }
            });

        }else if (action.equals(ACTION_OBJECT_DETECT)){

            // Detection starts posting labels to detectHandler. Any previous DetectThread is
            // stopped so that only one caller gets an answer, and the label state is reset so a
            // label from an earlier run is not returned.
            objectDetectUtil.identify(detectHandler);
            if(detectThread != null && detectThread.isRunning){
                detectThread.stopRunning();
            }
            isUpdateLabel = true;
            detectedLabels = ObjectDetectUtil.EMPTY_LIST;
            // The new thread keeps this call's context and answers it once.
            detectThread = new DetectThread(callbackContext);
            cordova.getThreadPool().submit(detectThread);

        }else if (action.equals(ACTION_STOP_OBJECT_DETECT)){

            if(detectThread != null && detectThread.isRunning){
                detectThread.stopRunning();
            }
            objectDetectUtil.stop();
            callbackContext.success();

        } else {

            // Any unknown action returns false and sends nothing.
            return false;

        }

        return true;

    }

    /**
     * Submitted to Cordova's thread pool as a Runnable, so run executes on a pool thread and not
     * on a thread of its own.
     */
    private class DetectThread extends Thread {
        private volatile boolean isRunning = true;

        private CallbackContext callbackContext;

        public DetectThread(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        public void stopRunning(){
            this.isRunning = false;
        }

        @Override
        public void run() {

            // Checks every 250 ms. On the first non-empty list, for example ["cup", "person"], it
            // sends "cup", stops the handler from storing labels, and stops detection. The loop
            // then ends after one more sleep.
            while (isRunning) {

                if(  !detectedLabels.isEmpty()){

                    callbackContext.success(detectedLabels.get(0));
                    isUpdateLabel = false;
                    isRunning = false;
                    objectDetectUtil.stop();
                    Log.d(TAG, "识别结束");
                }
                Log.d(TAG, "run: " + detectedLabels);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that ran initialize.
     */
    private class DetectHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.obj);
            if(isUpdateLabel) {

                // msg.obj is cast unchecked and is assumed to be a List of String.
                detectedLabels = (List<String>) msg.obj;
            }else{

                // Once a result has been sent, later messages keep the stored list empty.
                detectedLabels = ObjectDetectUtil.EMPTY_LIST;

            }

        }
    }

    /**
     * Needs bleInit to have set bluetoothAdapter and the service to be bound. getRemoteDevice
     * throws IllegalArgumentException for a malformed address. The stored context is the one later
     * streamed to.
     */
    private void onListenBleInfo(String macAddress, CallbackContext callbackContext){
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        this.callbackContext = callbackContext;
        eegBluetoothService.connectDevice(device, CONNECT_TIME_OUT);
    }

    /**
     * Attached in onServiceConnected and removed in onDestroy.
     */
    private EEGBluetoothService.IConnectStateListener iConnectStateListener = new EEGBluetoothService.IConnectStateListener() {
        @Override
        public void onRssi(int rssi) {
        }
        @Override
        public void onConnectStateChanged(boolean bIsConnected) {
            Log.e(TAG+"yxc", "onConnectStateChanged==============>isConnected:" + bIsConnected);
            // The last byte, index 48, is the connection flag: 1 when connected, 0 when not.
            bodyInfo[bodyInfo.length - 1] = (byte)(bIsConnected ? 0x01 : 0x00);
            if (!bIsConnected) {
                // A disconnect zeroes all 49 bytes, flag included, and sends one final result
                // without keepCallback, which releases the JavaScript callback.
                Arrays.fill(bodyInfo, (byte) 0x00);
                pluginResult = new PluginResult(PluginResult.Status.OK, bodyInfo);
                pluginResult.setKeepCallback(false);
                if (callbackContext != null) {
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }

        @Override
        public void onNoise(int value) {
            // Noise is stored at bytes 0–3.
            intToByte4(bodyInfo, 0, value);
        }

        @Override
        public void onEeg(int value) {
        }

        @Override
        public void onGyro(float[] values) {
            // Gyro floats are rounded into bytes 12, 16 and 20. For example, 2.6 becomes 3, stored
            // as 00 00 00 03. Each gyro reading triggers a send of the whole array, holding the
            // latest values from the other callbacks, and it reaches JavaScript as an ArrayBuffer.
            intToByte4(bodyInfo, 12, Math.round(values[0]));
            intToByte4(bodyInfo, 16, Math.round(values[1]));
            intToByte4(bodyInfo, 20, Math.round(values[2]));

            pluginResult = new PluginResult(PluginResult.Status.OK, bodyInfo);
            pluginResult.setKeepCallback(true); // Keep callback
            callbackContext.sendPluginResult(pluginResult);

        }
    };

    private AlgoListener algoListener = new AlgoListener() {
        @Override
        public void gotResult(long delta) {
            // Attention goes into bytes 4–7 and meditation into bytes 8–11. Nothing is sent here,
            // so the next gyro reading carries them.
            int att = esAlgoSDKB.getAttention();
            int med = esAlgoSDKB.getMeditation();

            intToByte4(bodyInfo, 4, att);
            intToByte4(bodyInfo, 8, med);

            Log.e(TAG, "专注力=>" + att);
            Log.e(TAG, "冥想值=> " + med );
        }

        @Override
        public void onWave(float[] rawData, Map<String, Float> waveDatas) {
            // The six band values are truncated by intValue and written at offsets 24 through 44,
            // four bytes apart.
            intToByte4(bodyInfo, 24, waveDatas.get("δ").intValue());
            intToByte4(bodyInfo, 28, waveDatas.get("θ").intValue());
            intToByte4(bodyInfo, 32, waveDatas.get("α").intValue());
            intToByte4(bodyInfo, 36, waveDatas.get("SMR").intValue());
            intToByte4(bodyInfo, 40, waveDatas.get("β-").intValue());
            intToByte4(bodyInfo, 44, waveDatas.get("β+").intValue());
        }

        @Override
        public void stateChange(ESAlgoSDKB.STATE state) {
        }
    };

    /**
     * Holds twelve big-endian ints in bytes 0–47 (noise, attention, meditation, three gyro axes,
     * six bands) plus the connection flag at byte 48.
     */
    private byte[] bodyInfo = new byte[49];

    // Writes the int big-endian into four bytes starting at offset, so offset must be at most
    // input.length - 4. Example: 0x01020304 gives 01 02 03 04, and -1 gives FF FF FF FF. The same
    // array is returned.
    public static byte[] intToByte4(byte[] input, final int offset, final int integer)
    {
        input[offset] = (byte)(integer >> 24);
        input[offset + 1] = (byte)(integer >> 16);
        input[offset + 2] = (byte)(integer >> 8);
        input[offset + 3] = (byte)(integer & 0xFF);

        return input;
    }

    //服务连接的回调
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Only in this callback is the service object available, so both listeners are wired
            // up here.
            isBind = true;
            eegBluetoothService = ((EEGBluetoothService.EEGBluetoothBinder) service)
                    .getService();

            eegBluetoothService.addConnectStateListener(iConnectStateListener);
            esAlgoSDKB = eegBluetoothService.getEsAlgoSDKB();
            esAlgoSDKB.setAlgoListener(algoListener);
            Log.d(TAG, "eegBluetoothService is inited ");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Clears only the flag; eegBluetoothService still refers to the old service.
            isBind = false;
            Log.e(TAG, "onServiceDisconnected: " );

        }
    };

    @Override
    public void playResult(int isResult) {

        Log.d(TAG, "playResult:" + isResult);
        // Any nonzero isResult maps to true. keepCallback lets every later play result reach the
        // same rtspStart caller.
        pluginResult = new PluginResult(PluginResult.Status.OK, isResult != 0);
        pluginResult.setKeepCallback(true); // Keep callback
        rtspCallbackContext.sendPluginResult(pluginResult);

    }

    /**
     * Frame data is ignored; the plugin reports only play status.
     */
    @Override
    public void onFrame(byte[] bytes) {

    }

    @Override
    public void onSPSFrame(byte[] bytes, int width, int height) {

    }

    @Override
    public void onPPSFrame(byte[] bytes) {

    }

    /**
     * Set once by bleInit and read by onListenBleInfo.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Records whether rtspStart started the native preview, so rtspStop and onDestroy shut it down
     * only then.
     */
    private boolean isPreviewing = false ;
    /**
     * Created in initialize and stopped in onDestroy.
     */
    ObjectDetectUtil objectDetectUtil;

    static {
        // Loaded once when the class loads, before PreviewJNI or detection can run. A missing
        // library throws UnsatisfiedLinkError during class loading.
        System.loadLibrary("avutil-55");
        System.loadLibrary("swscale-4");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("live555");
        System.loadLibrary("Mp4v2");
        System.loadLibrary("main");
        System.loadLibrary("mediapipe_jni");
        System.loadLibrary("opencv_java3");
    }
}
