/*
 * Robolectric tests that drive the imgTrans, DronePlugin and FFMpeg plugins and collect every
 * result a plugin sends into one blocking queue. setUp gives each test a fresh AppCompat activity.
 * DronePlugin tests first register EEGBluetoothService for binding and idle the main looper so the
 * connection reaches the plugin. Tests that stream from the drone start StandInDevice and stop it
 * in finally. Headset tests push framed bytes through the shadow GATT callback and decode the last
 * base64 result the plugin sent.
 */
package android.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.example.yy.bleupdateshowresult.bluetooth.EEGBluetoothService;
import com.example.yy.bleupdateshowresult.bluetooth.EEGBluetoothServiceTest;
import com.melnovo.plugin.FFMpeg;
import com.tortador.mr101.AppStart;
import com.tortador.mr101.app.StartUpActivity;
import com.tortador.stub.StandInDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mivelin.plugins.imgTrans;

/**
 * The three Cordova plugins called the way Cordova calls them: a CordovaInterfaceImpl for an
 * activity, privateInitialize, then execute; results are taken from the CallbackContext.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {
    /**
     * The shadow adapter makes a remote device for this address, and the headset tests take that
     * device's first GATT connection.
     */
    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppCompatActivity activity;
    private CordovaInterfaceImpl cordova;
    private EEGBluetoothService eeg;
    /**
     * The queue is unbounded, so plugin threads can add results while the test blocks in take or
     * poll.
     */
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    /**
     * Cordova's success and error helpers both end in sendPluginResult, so every result on this
     * callback lands in results.
     */
    private final CallbackContext callback = new CallbackContext("1", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup, because AppCompatActivity refuses to build its views
        // without an AppCompat theme.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        activity = host.setup().get();
        cordova = new CordovaInterfaceImpl(activity);
    }

    private <T extends CordovaPlugin> T plugin(T p) {
        // The web view is passed as null, so only plugin code that never touches it can run here.
        p.privateInitialize(p.getClass().getSimpleName(), cordova, null, new CordovaPreferences());
        return p;
    }

    /** DronePlugin binds EEGBluetoothService; the test plays the system's part of the binding. */
    private DronePlugin drone() {
        eeg = Robolectric.buildService(EEGBluetoothService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, EEGBluetoothService.class), eeg.onBind(null));
        DronePlugin p = plugin(new DronePlugin());
        // Idling runs the queued bind callback, so the plugin holds the service before drone
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    /** The stand-in device on 127.0.0.1, made the Wi-Fi gateway the plugin connects to. */
    private static StandInDevice startDevice() throws Exception {
        AppStart.gatewayAtDevice();
        return StandInDevice.start();
    }

    private String startedActivity() {
        // Robolectric records started activities instead of running them. This throws
        // NullPointerException if none was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void imgTransCoolMethodOpensStartUp() throws Exception {
        imgTrans p = plugin(new imgTrans());
        assertTrue(p.execute("coolMethod", new JSONArray(), callback));
        assertEquals(StartUpActivity.class.getName(), startedActivity());
        assertTrue(results.isEmpty());
        // Unknown actions return false, which Cordova treats as an invalid action.
        assertFalse(p.execute("other", new JSONArray(), callback));
    }

    @Test
    public void droneToImgTransOpensStartUp() throws Exception {
        assertTrue(drone().execute("toImgTrans", new JSONArray(), callback));
        assertEquals(StartUpActivity.class.getName(), startedActivity());
        // Status is compared by ordinal because getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(), results.take().getStatus());
    }

    @Test
    public void droneRtspStartReportsPlayResultFromDevice() throws Exception {
        StandInDevice device = startDevice();
        try {
            DronePlugin p = drone();
            assertTrue(p.execute("rtspStart", new JSONArray(), callback));
            // The timeout turns a silent device into null and a failure below, instead of a hang.
            PluginResult played = results.poll(10, TimeUnit.SECONDS);
            assertEquals("false", played.getMessage()); // result 0: connected, no error
            // The callback is kept, so the plugin can send more play results on it; the final poll
            // checks that none come after stop.
            assertTrue(played.getKeepCallback());
            assertTrue(p.execute("rtspStop", new JSONArray(), callback));
            assertEquals(PluginResult.Status.OK.ordinal(), results.take().getStatus());
            assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS)); // no play result after stop
        } finally {
            device.stop();
        }
    }

    @Test
    public void droneObjectDetectGetsEmptyDetectionsUntilStoppedThenRtspStartStillAnswers() throws Exception {
        StandInDevice device = startDevice();
        try {
            DronePlugin p = drone();
            assertTrue(p.execute("objectDetect", new JSONArray(), callback));
            // Waits up to about ten seconds, idling the main looper so posted work runs, until
            // detection reports a label list.
            for (int i = 0; i < 100 && p.objectDetectUtil.getLabel() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // An empty list, not null, means detection ran and found nothing.
            assertEquals(Arrays.asList(), p.objectDetectUtil.getLabel());
            // While running, objectDetect sends nothing on its callback.
            assertTrue(results.isEmpty());
            assertTrue(p.execute("stopObjectDetect", new JSONArray(), callback));
            assertEquals(PluginResult.Status.OK.ordinal(), results.take().getStatus());
            assertTrue(p.execute("rtspStart", new JSONArray(), callback)); // detection's preview had the stream's listener
            assertEquals("false", results.poll(10, TimeUnit.SECONDS).getMessage());
        } finally {
            device.stop();
        }
    }

    private int exec(FFMpeg p, String command) throws Exception {
        p.execute("exec", new JSONArray().put(command), callback);
        // The message is the command's return code as text, and the wait is capped at 30 seconds.
        return Integer.parseInt(results.poll(30, TimeUnit.SECONDS).getMessage());
    }

    @Test
    public void ffmpegExecConvertsAndProbeDescribes() throws Exception {
        FFMpeg p = plugin(new FFMpeg());
        // The space in the directory name checks that a quoted path stays one argument.
        File dir = new File(tmp.getRoot(), "a b");
        assertTrue(dir.mkdir());
        String wav = new File(dir, "in.wav").getPath();
        String flac = new File(dir, "out.flac").getPath();
        // The lavfi sine source makes half a second of 440 Hz tone without any input file.
        assertEquals(0, exec(p, "-y -f lavfi -i sine=frequency=440:duration=0.5 \"" + wav + "\""));
        // Single quotes on the input and double quotes on the output check both quoting styles.
        assertEquals(0, exec(p, "-y -i '" + wav + "' -ac 1 \"" + flac + "\""));

        assertTrue(p.execute("probe", new JSONArray().put(flac), callback));
        PluginResult probed = results.take();
        assertEquals(PluginResult.Status.OK.ordinal(), probed.getStatus());
        // The message is a JSON string that holds JSON text: nextValue unwraps the string, then
        // the inner text is parsed.
        JSONObject info = new JSONObject((String) new JSONTokener(probed.getMessage()).nextValue());
        JSONObject stream = info.getJSONArray("streams").getJSONObject(0);
        assertEquals("flac", stream.getString("codec_name"));
        assertEquals(1, stream.getInt("channels"));
        assertEquals(0.5, info.getJSONObject("format").getDouble("duration"), 0.05);

        String missing = new File(dir, "missing.wav").getPath();
        // A missing input must give a nonzero return code.
        assertTrue(exec(p, "-y -i \"" + missing + "\" \"" + wav + "\"") != 0);
        p.execute("probe", new JSONArray().put(missing), callback);
        PluginResult failed = results.take();
        assertEquals(PluginResult.Status.ERROR.ordinal(), failed.getStatus());
        // The failure message is also used as the assertion's text.
        assertTrue(failed.getMessage(), failed.getMessage().contains("No such file"));
    }

    /** AA AA, length, payload, then the NOT of the payload sum. */
    private static void frame(ByteArrayOutputStream out, byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            // Bytes add as signed values, which does not change the low 8 bits written below.
            sum += b;
        }
        out.write(0xAA);
        out.write(0xAA);
        // The length must fit one byte; the payloads here are 130 and 28 bytes.
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        // Only the low byte of ~sum is written. Example: a payload {0x01, 0x02} sums to 3 and is
        // written as 0xFC.
        out.write(~sum);
    }

    @Test
    public void droneStreamsHeadsetFramesAsBodyInfo() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        DronePlugin p = drone();
        p.execute("bleInit", new JSONArray(), callback);
        p.execute("bleConnectAndListen", new JSONArray().put(MAC), callback);

        // The headset: one service with a write and a notify characteristic.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = EEGBluetoothServiceTest.answerAsHeadset(gatt);
        BluetoothGattCallback stack = shadowOf(gatt).getGattCallback();
        eeg.startData(EEGBluetoothService.OPEN_EEG_TYPE);

        // 512 samples at 512 Hz: 10 Hz of amplitude 200 plus 20 Hz of amplitude 400.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int f = 0; f < 8; f++) {
            byte[] raw = new byte[130];
            raw[0] = (byte) 0x80;
            raw[1] = (byte) 128;
            for (int k = 0; k < 64; k++) {
                // t covers one full turn over the 512 samples, so sin(10t) makes 10 cycles in 512
                // samples, which at 512 Hz is 10 Hz.
                double t = 2 * Math.PI * (f * 64 + k) / 512;
                int v = (int) Math.round(200 * Math.sin(10 * t) + 400 * Math.sin(20 * t));
                // Samples are 16-bit, high byte first. Example: v = 300 is written as 0x01, 0x2C.
                raw[2 + 2 * k] = (byte) (v >> 8);
                raw[3 + 2 * k] = (byte) v;
            }
            frame(stream, raw);
        }
        ByteBuffer tail = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 4 to 15 stay zero, and the three little-endian floats fill bytes 16 to 27. The 37
        // at index 1 comes back as the body's noise.
        tail.put((byte) 0x02).put((byte) 37).put((byte) 0x82).put((byte) 24).position(16);
        tail.putFloat(12.4f).putFloat(-3.6f).putFloat(100f);
        frame(stream, tail.array());
        byte[] bytes = stream.toByteArray();
        // The last chunk may be shorter, and each chunk goes through the GATT callback as one
        // change notification.
        for (int i = 0; i < bytes.length; i += 20) { // 20-byte notifications
            notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(i + 20, bytes.length)));
            stack.onCharacteristicChanged(gatt, notify);
        }

        PluginResult last = null;
        // Drains the queue without waiting and keeps only the last result sent.
        for (PluginResult r; (r = results.poll()) != null; ) {
            last = r;
        }
        assertTrue(last.getKeepCallback());
        // ByteBuffer reads big-endian by default, so the body's ints are checked as big-endian at
        // offsets 0 to 44, and its one status byte sits at 48.
        ByteBuffer body = ByteBuffer.wrap(Base64.decode(last.getMessage(), Base64.DEFAULT));
        assertEquals(49, body.capacity());
        assertEquals(37, body.getInt(0)); // noise
        assertEquals(80, body.getInt(4)); // attention: beta share of theta+alpha+beta
        assertEquals(20, body.getInt(8)); // meditation: alpha share
        // Example: 12.4, −3.6 and 100 round to 12, −4 and 100.
        assertEquals(12, body.getInt(12)); // gyro x, y, z rounded
        assertEquals(-4, body.getInt(16));
        assertEquals(100, body.getInt(20));
        // Bands of the last 256 samples (2 Hz per bin): 10 Hz in theta (bins 3-6), 20 Hz in alpha (7-11).
        assertEquals(Math.pow(200 * 128, 2) / 4, body.getInt(28), 2e6);
        assertEquals(Math.pow(400 * 128, 2) / 5, body.getInt(32), 5e6);
        // The other bands hold only leakage and must stay below 1e5.
        for (int at : new int[]{24, 36, 40, 44}) {
            assertTrue(body.getInt(at) < 1e5);
        }
        assertEquals(1, body.get(48)); // connected
    }

    @Test
    public void droneDestroyedBeforeTheServiceBindsTearsDown() throws Exception {
        eeg = Robolectric.buildService(EEGBluetoothService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, EEGBluetoothService.class), eeg.onBind(null));
        // onDestroy runs right after initialize, before the looper delivers the bind callback, and
        // the test passes if nothing throws.
        plugin(new DronePlugin()).onDestroy(); // the binding's callback has not run yet
    }

    @Test
    public void droneSendsHeadsetAndRtspResultsToTheirOwnCallers() throws Exception {
        StandInDevice device = startDevice();
        try {
            shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            DronePlugin p = drone();
            LinkedBlockingQueue<PluginResult> ble = new LinkedBlockingQueue<>();
            p.execute("bleInit", new JSONArray(), callback);
            // A second CallbackContext for the headset, so each result is told apart by the
            // callback that gets it.
            p.execute("bleConnectAndListen", new JSONArray().put(MAC), new CallbackContext("2", null) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    ble.add(result);
                }
            });
            // Clears what bleInit sent on the shared callback before the rtsp check.
            results.clear();
            assertTrue(p.execute("rtspStart", new JSONArray(), callback));
            assertEquals("false", results.poll(10, TimeUnit.SECONDS).getMessage());
            // Closing the link makes the headset path send one more 49-byte body, which must reach
            // ble and not the rtsp caller.
            eeg.close(); // the headset's link goes down
            assertEquals(49, Base64.decode(ble.poll(5, TimeUnit.SECONDS).getMessage(), Base64.DEFAULT).length);
            assertTrue(results.isEmpty());
            p.execute("rtspStop", new JSONArray(), callback);
        } finally {
            device.stop();
        }
    }
}
