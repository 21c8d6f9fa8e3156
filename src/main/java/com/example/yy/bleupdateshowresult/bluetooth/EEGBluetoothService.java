/*
 * Runs as a bound Android service that scans for BLE devices, connects to one, turns on
 * notifications and then drives it with fixed command frames written to the first writable
 * characteristic it finds. Once a notification descriptor write completes, the service sends
 * CHECK_VERSION_CODE, and the version reply switches it to streaming. Each notification is routed
 * by currentType, the type of the last command sent through startData. Raw samples go to
 * connect-state listeners and, in blocks of 256, to the ESAlgoSDKB algorithm, whose results are
 * saved with the latest noise value and uploaded through UploadUtil when the hour changes. A
 * firmware image set by setUpdateDataBuffer is sent after UPDATE_TYPE in 133-byte blocks split
 * into 20-byte writes, and the device's replies decide when to advance, resend or finish.
 */
package com.example.yy.bleupdateshowresult.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welnelix.esalgosdkb.AlgoListener;
import com.welnelix.esalgosdkb.ESAlgoSDKB;
import com.es.esalgosupport.Share;
import com.example.yy.bleupdateshowresult.entity.GearEntity;
import com.example.yy.bleupdateshowresult.entity.GearPacket;
import com.example.yy.bleupdateshowresult.util.CRCUtil;
import com.example.yy.bleupdateshowresult.util.MathUtils;
import com.example.yy.bleupdateshowresult.util.ParseBluetoothDataUtil;
import com.example.yy.bleupdateshowresult.util.UploadUtil;
import com.example.yy.bleupdateshowresult.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class EEGBluetoothService extends Service {
    private final String TAG = "CMApp" + EEGBluetoothService.class.getSimpleName();
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Values for currentType, set by startData. The GATT callbacks read it to decide how each
     * write completion and each notification is handled.
     */
    public static final int OPEN_EEG_TYPE = 0x01;
    public static final int CLOSE_EEG_TYPE = 0x02;
    public static final int UPDATE_TYPE = 0x03;
    public static final int CHECK_VERSION_TYPE = 0x04;
    /**
     * Fixed command frames that startData writes unchanged through writeData, each paired with the
     * type constant of the same name.
     */
    public static final byte[] OPEN_EEG_DATA_ORDER = new byte[]{(byte) 0xaa, (byte) 0xaa, 0x08, 0x40, 0x02, 0x00, 0x01, (byte) 0xbc};
    public static final byte[] CLOSE_EEG_DATA_ORDER = new byte[]{(byte) 0xaa, (byte) 0xaa, 0x08, 0x41, 0x02, 0x00, 0x01, (byte) 0xbb};
    public static final byte[] UPDATE_ORDER_CODE = new byte[]{(byte) 0xaa, (byte) 0xaa, 0x08, 0x50, 0x02, 0x00, 0x01, (byte) 0xac};
    public static final byte[] CHECK_VERSION_CODE = new byte[]{(byte) 0xaa, (byte) 0xaa, 0x08, 0x51, 0x02, 0x00, 0x01, (byte) 0xab};
    /**
     * Bytes of the firmware update exchange. The first byte of a device notification is compared
     * with START_SENDING_CODE, ACK and NACK. PACKAGE_HEAD opens each block, NO_DATA_VALUE pads a
     * short last block, and UPDATE_OFF is written alone after the final block.
     */
    private final byte START_SENDING_CODE = 0x43;
    public static final byte ACK = 6;
    public static final byte NACK = 21;
    public static final byte PACKAGE_HEAD = 0x01;
    public static final byte NO_DATA_VALUE = 0x1a;
    public static final byte UPDATE_OFF = 0x04;
    /**
     * Largest slice of a 133-byte block sent in one characteristic write. The write completion of
     * each slice starts the next one.
     */
    public static final int INNER_UPDATE_PACKAGE_LENGHT = 20;
    public static final int OTHER_LENGTH = 5;
    private BluetoothGattCharacteristic notifyCharacter;
    /**
     * Collect the notify- and write-capable characteristics seen before showAllServices stops
     * scanning. writeData always writes to entry 0 of writeCharacterList, so nothing can be
     * written until discovery has filled it.
     */
    private List<BluetoothGattCharacteristic> notifyCharacterList;
    private BluetoothGattCharacteristic writeCharacter;
    private List<BluetoothGattCharacteristic> writeCharacterList;
    private BluetoothGatt bluetoothGatt;
    private BluetoothAdapter bluetoothAdapter;
    private int readCount;
    private List<IScanListener> scanListenerList;
    private List<IConnectStateListener> connectStateListenerList;
    private List<IFirmwareListener> updateFirmwareListenerList;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothGattCallback bluetoothGattCallback;
    private boolean isScanning;
    private boolean isUpdateStarted;
    /**
     * Byte offset into updateDataBuffer of the block being sent, always a multiple of 128, and the
     * offset inside that 133-byte block of the next slice to write.
     */
    private int updatePackageIndex;
    private int updatePackateInnerIndex;
    private byte[] updateDataBuffer;
    private byte[] currentPackage;
    private Timer rssiTimer;
    private TimerTask rssiTimerTask;
    private Handler handler;
    /**
     * isConnected is set only by notifyConnectState and by connectDevice. While isManual is true,
     * notifyConnectState skips the listeners and the algorithm start or stop.
     */
    private boolean isConnected;
    private boolean isManual;

    private byte[] buffer;
    private int currentType;
    private Timer connectTimer;

    private ParseBluetoothDataUtil parseBluetoothDataUtil;
    private RequestQueue requestQueue;
    private UploadUtil uploadUtil;
    /**
     * Last hour already uploaded, in the uploadUtil.sdfH form. It is stored through Share under
     * HOUR_UPLOAD and read back in initUtil, so the value carries over between service instances.
     */
    private String hourUpload = "1970-01-01 00";
    private ESAlgoSDKB esAlgoSDKB = new ESAlgoSDKB();
    private AlgoListener algoListener = new AlgoListener() {

        @Override
        public void stateChange(ESAlgoSDKB.STATE state) {

        }

        @Override
        public void gotResult(long count) {
            // Runs for each algorithm result. A non-negative attention value is saved with the
            // noise value last reported by the device, and an upload is triggered only when the
            // hour has moved past hourUpload.
            Log.i(TAG, "gotResult "+count);
            int att =  esAlgoSDKB.getAttention();
            Log.i(TAG, "getAttention "+att);
            if (att >= 0) uploadUtil.saveAttention(att, noise);

            // hourly upload
            String hourNow = uploadUtil.sdfH.format(new Date());
            // This is a plain string comparison, so it detects a new hour only while sdfH gives a
            // fixed-width, most-significant-first form like the default value.
            if (hourNow.compareTo(hourUpload) > 0) {
                hourUpload = hourNow;
                Share.put(uploadUtil.HOUR_UPLOAD, hourUpload);
                uploadUtil.findAttention();
            }
        }

        @Override
        public void onWave(float[] wave, Map<String, Float> info) {

        }
    };
    /**
     * Latest noise level, in 0 to 255 once the device has reported one. It is saved alongside each
     * attention result.
     */
    private int noise = 200;
    /**
     * Count of samples in the current block and the block itself. eegCount is reset to 0 at 256,
     * so the modulo always leaves it unchanged.
     */
    private int eegCount = 0;
    private int eegData[] = new int[256];

    @Override
    public void onCreate() {
        super.onCreate();
        scanListenerList = new ArrayList<>();
        connectStateListenerList = new ArrayList<>();
        updateFirmwareListenerList = new ArrayList<>();
        notifyCharacterList = new ArrayList<>();
        writeCharacterList = new ArrayList<>();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The Handler is tied to the thread running onCreate, which for a Service is the main
        // thread. The scan stop, the reconnect delay and the update-complete delay all run there.
        handler = new Handler();
        isScanning = false;

        // Must run before connectDevice, which passes bluetoothGattCallback to connectGatt.
        initCallBack();
        initUtil();
    }

    private void initUtil() {
        // Share is initialised first because HOUR_UPLOAD is read back through it at the end of
        // this method.
        Share.init(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        parseBluetoothDataUtil = new ParseBluetoothDataUtil();
        uploadUtil = new UploadUtil(getApplicationContext());
        // The SDK's static init and listener are set up here, before startAlgorithm runs on the
        // first connection.
        ESAlgoSDKB.init();
        esAlgoSDKB.setAlgoListener(algoListener);
        hourUpload = (String) Share.get(uploadUtil.HOUR_UPLOAD, hourUpload);
    }

    public ESAlgoSDKB getEsAlgoSDKB() {
        return esAlgoSDKB;
    }

    /**
     * A new task is made for every connection because a java.util.TimerTask can be scheduled only
     * once. The task polls RSSI while connected and cancels itself and the timer once the link is
     * down. It cancels only itself, and clears the field only while it still holds this task, so a
     * tick that comes after a reconnect leaves the new connection's task alone.
     */
    private void initTimerTask() {
        Log.e(TAG, "initTimerTask: ========================?");
        rssiTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(rssiTimer != null && isConnected){
                    // The result arrives in onReadRemoteRssi and is passed to the connect-state
                    // listeners.
                    bluetoothGatt.readRemoteRssi();
                }else{
                    Log.e(TAG, "run: ==============>222222=>isConnected:"+isConnected+"   rssiTimer:"+(rssiTimer != null) );
                    if(rssiTimer != null){
                        try {
                            cancel();
                            rssiTimer.cancel();
                            rssiTimer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (rssiTimerTask == this) rssiTimerTask = null;
                }
            }
        };
    }

    private void initCallBack() {
        bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                boolean readRssi = false;
                // On connect, RSSI polling starts after 3000 ms and repeats every 300 ms, using
                // the task that connect made through initTimerTask. Service discovery begins, and
                // setup continues in onServicesDiscovered.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // A timer left from the previous link is stopped before the new one starts.
                    if (rssiTimer != null) rssiTimer.cancel();
                    rssiTimer = new Timer();
                    rssiTimer.schedule(rssiTimerTask, 3000, 300);
                    gatt.discoverServices();
                } else {
                    // Every state other than STATE_CONNECTED is treated as the end of the link.
                    connectFailedCloseGatt(gatt);
                }
                Log.e(TAG, "onConnectionStateChange===========>status:" + status + "   newState:" + newState + "   readRssi:" + readRssi);

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.e(TAG, "onServicesDiscovered============>status:" + status);
                // Enabling notifications here leads to onDescriptorWrite, which completes the
                // connection.
                showAllServices(gatt);

            }


            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.e(TAG, "onCharacteristicRead===========>" + status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                byte[] value = characteristic.getValue();
                Log.e(TAG, "onCharacteristicWrite+++++++++++>" + status+"  value:"+Utils.bytes2String(value, value.length));
                // A write completion matters only during an update, where it sends the next
                // 20-byte slice of the current block.
                switch (currentType) {
                    case EEGBluetoothService.UPDATE_TYPE:
                        handleWriteResult(gatt, characteristic);
                        break;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] value = characteristic.getValue();
                // The same bytes are parsed by whatever handler the last startData type selects,
                // so changing the type changes how the next notifications are read. Types without
                // a case, such as CLOSE_EEG_TYPE, drop them.
                switch (currentType) {
                    case EEGBluetoothService.OPEN_EEG_TYPE:
                        handleEEGData(value);
                        break;
                    case EEGBluetoothService.UPDATE_TYPE:
                        handleUpdateResult(gatt, characteristic);
                        break;
                    case EEGBluetoothService.CHECK_VERSION_TYPE:
                        handleVersion(value);
                        break;
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.e(TAG, "onDescriptorRead================>" + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] value = descriptor.getValue();
                String temp = "";
                if (null == value || value.length == 0) {
                    temp = value + "  null!=value || value.length==0";
                } else {
                    temp = "value:" + Utils.bytes2String(value, value.length);
                }
                Log.e(TAG, "onDescriptorWrite==========>" + status + "   " + temp);

                // Each completed descriptor write marks the link up, which also cancels the
                // connect timeout and starts the algorithm. It then sends the version request,
                // whose reply is routed to handleVersion.
                notifyConnectState(true);
                startData(CHECK_VERSION_TYPE);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.e(TAG, "onReliableWriteCompleted: " + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                notifyRssi(rssi);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.e(TAG, "onMtuChanged+++++++++++>mtu:" + mtu);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one of them hands out this same service
        // instance.
        return new EEGBluetoothBinder();
    }

    public class EEGBluetoothBinder extends Binder {
        public EEGBluetoothService getService() {
            return EEGBluetoothService.this;
        }
    }

    private void handleUpdateResult(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        // Only the first byte of the device reply is examined. Any value other than the three
        // codes is ignored.
        switch (character.getValue()[0]) {
            case START_SENDING_CODE:
                // The indexes are reset and the update is marked started before the block at
                // offset 0 goes out.
                initUpdate(gatt, character);
                sendPackageData(gatt, character);
                break;
            case ACK:
                // The device accepted the block, so the offset moves to the next 128 bytes. With a
                // 300-byte image, ACKs move it to 128, 256 and then 384, which is past the end, so
                // UPDATE_OFF is written. Listeners are told 300 ms later.
                updatePackageIndex += 128;
                notifyUpdateProgress(updateDataBuffer.length, updatePackageIndex);
                if (updatePackageIndex < updateDataBuffer.length) {
                    sendPackageData(gatt, character);
                } else {
                    sendUpdateComplete(gatt);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyUpdateComplete(true);
                        }
                    }, 300);
                }
                break;
            // The offset is unchanged, so sendPackageData rebuilds and resends the same block from
            // its first slice.
            case NACK:
                sendPackageData(gatt, character);
                break;

        }
    }

    private void handleEEGData(byte[] values) {
        // The parser returns a GearPacket of entries for onEventAsync. notifyConnectState clears
        // the parser's cache whenever the link goes down.
        GearPacket gearPacket = parseBluetoothDataUtil.addData(values, values.length);
        onEventAsync(gearPacket);
    }

    private void handleVersion(byte[] bytes) {
        // A version reply is parsed directly from this one notification, without going through
        // addData.
        GearPacket gearPacket = new GearPacket(parseBluetoothDataUtil.parseGearData(bytes, bytes.length));
        onEventAsync(gearPacket);
    }

    public void onEventAsync(GearPacket packet) {
        for (int i = 0; i < packet.list.size(); i++) {
            GearEntity entity = packet.list.get(i);
            switch (entity.code) {
                case GearEntity.RAW_DATA_CODE: // EEG samples
                    // Each pair of bytes forms one sample, so an odd-length value drops its last
                    // byte. For example, 5 bytes give 2 samples.
                    for (int k = 0; k < entity.value.length / 2; k++) {
                        int eeg = MathUtils.bytes2Integer2(entity.value[k * 2], entity.value[k * 2 + 1]);
                        notifyEeg(eeg);
                        eegData[eegCount%256] = eeg;
                        eegCount++;
                        // A full block of 256 goes to the algorithm, and a new array is allocated
                        // so that later samples never write into the one already passed to
                        // inputData.
                        if (eegCount == 256) {
                            esAlgoSDKB.inputData(eegData);
                            eegCount = 0;
                            eegData = new int[256];
                        }
                    }
                    break;
                case GearEntity.NOISE_CODE: // noise
                    if (entity.value.length > 0) {
                        // Masking maps the signed byte to 0 to 255, so a byte of -56 becomes 200.
                        noise = entity.value[0] & 0xff;
                        notifyNoise(noise);
                    }
                    break;
                case GearEntity.GYRO_CODE: // gyroscope
                    float gyro[] = ParseBluetoothDataUtil.bytes2Floats(entity.value);
                    notifyGyro(gyro);
                    break;
                case GearEntity.VERSION_CODE: // version and device id
                    // Streaming is switched on first, so currentType becomes OPEN_EEG_TYPE and
                    // later notifications go to handleEEGData.
                    startData(EEGBluetoothService.OPEN_EEG_TYPE);
                    byte[] values = entity.value;
                    byte[] temp = new byte[4];
                    String verString = "";
                    // Bytes 12 to 15 are read as ASCII only when the value has at least 16 bytes.
                    // Otherwise the version string stays empty.
                    if (values.length >= 12 + temp.length) {
                        for (int index = 0; index < temp.length; index++) {
                            temp[index] = values[index + 12];
                        }

                        try {
                            verString = new String(temp, "US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e(TAG, "CHECK_VERSION " + verString);

                    byte[] deviceId = new byte[12];
                    // Up to 12 id bytes are read from offset 16. Any bytes past the end of the
                    // value stay zero, so a 20-byte value yields 4 id bytes followed by 8 zeros.
                    for (int j = 0; j < deviceId.length && j < values.length-16; j++) {
                        deviceId[j] = values[j+16];
                    }
                    String deviceSn = Utils.bytesToHexString(deviceId);
                    Log.e(TAG, "CHECK_DEVICE_ID " + deviceSn);
                    uploadUtil.saveDevice(deviceSn);
                    break;
            }


        }
    }

    private void handleWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        Log.e(TAG, "handleWriteResult=============>" + updatePackateInnerIndex);
        // isUpdateStarted is false until the device first sends START_SENDING_CODE, because
        // connect resets it. This keeps the write of the update command itself from sending
        // slices. After a block's last slice the index equals the block length, so sending pauses
        // until the device answers with ACK or NACK.
        if (isUpdateStarted && updatePackateInnerIndex < currentPackage.length) {
            sendInnerPackage(gatt, character);
        }

    }

    private void initUpdate(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        updatePackageIndex = 0;
        updatePackateInnerIndex = 0;
        isUpdateStarted = true;

    }

    /**
     * Builds a new block from updatePackageIndex and sends its first slice. The remaining slices
     * follow from handleWriteResult.
     */
    private void sendPackageData(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        Log.e(TAG, "sendPackageData=========================>updatePackageIndex:" + updatePackageIndex);
        updatePackateInnerIndex = 0;
        currentPackage = makeUpdatePackage(updateDataBuffer, updatePackageIndex);
        sendInnerPackage(gatt, character);
    }

    private void sendInnerPackage(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
        Log.e(TAG, "sendInnerPackage==========================>updatePackateInnerIndex:" + updatePackateInnerIndex);
        byte[] buf = makeInnerPackageData(currentPackage, updatePackateInnerIndex);
        writeData(buf);
        // Advancing by the real slice length leaves the index exactly at the block length after
        // the short final slice.
        updatePackateInnerIndex += buf.length;
    }

    private byte[] makeInnerPackageData(byte[] data, int currentPosition) {
        byte[] sendData;
        // For a 133-byte block, offsets 0 to 100 each give 20 bytes, and offset 120 gives the last
        // 13 bytes, so one block takes 7 writes.
        if (currentPosition + INNER_UPDATE_PACKAGE_LENGHT > data.length) {
            sendData = new byte[data.length - currentPosition];
            for (int i = 0; i < sendData.length; i++) {
                sendData[i] = data[currentPosition + i];
            }
        } else {
            sendData = new byte[INNER_UPDATE_PACKAGE_LENGHT];
            for (int i = 0; i < sendData.length; i++) {
                sendData[i] = data[currentPosition + i];
            }
        }
        return sendData;
    }

    /**
     * Layout is header, block number, complement of the number, 128 data bytes, then CRC high and
     * low bytes. For a 300-byte image at offset 256, the last 44 bytes fill positions 3 to 46 and
     * positions 47 to 130 are padded with NO_DATA_VALUE.
     */
    private byte[] makeUpdatePackage(byte[] data, int currentPackageIndex) {
        // 3 header bytes, 128 data bytes, 2 CRC bytes
        byte[] packageData = new byte[133];
        if (currentPackageIndex + 128 > data.length) {
            for (int i = 3; i < data.length - currentPackageIndex + 3; i++) {
                packageData[i] = data[currentPackageIndex + i - 3];
            }
            for (int i = 3 + (data.length - currentPackageIndex); i < packageData.length - 2; i++) {
                packageData[i] = NO_DATA_VALUE;
            }
        } else {
            for (int i = 3; i < packageData.length - 2; i++) {
                packageData[i] = data[currentPackageIndex + i - 3];
            }
        }
        // The CRC is taken with bounds 3 and 131 before the header bytes are written.
        short crc = CRCUtil.crc(packageData, 3, packageData.length - 2);
        packageData[0] = PACKAGE_HEAD;
        // Block numbers count from 1, so offset 256 gives 3 and its complement byte is 0xFC. The
        // byte cast wraps, so offset 32640 gives block byte 0.
        packageData[1] = (byte) ((currentPackageIndex / 128) + 1);
        packageData[2] = (byte) ~packageData[1];
        packageData[packageData.length - 2] = (byte) ((crc & 0xff00) >> 8);
        packageData[packageData.length - 1] = (byte) (crc & 0x00ff);
        return packageData;
    }

    /**
     * Its write completion reaches handleWriteResult, which sends nothing because the slice index
     * already equals the block length.
     */
    private void sendUpdateComplete(BluetoothGatt gatt) {
        byte[] data = new byte[1];
        data[0] = UPDATE_OFF;
        writeData(data);
    }

    /**
     * notifyData runs first and writes the descriptors. This loop only picks the characteristics
     * later used for writes and notifications.
     */
    private void showAllServices(BluetoothGatt gatt) {
        notifyData(gatt);
        List<BluetoothGattService> serviceList = gatt.getServices();


        for (int i = 0; i < serviceList.size(); i++) {
            BluetoothGattService service = serviceList.get(i);
            List<BluetoothGattCharacteristic> characteList = service.getCharacteristics();
            boolean needBreak = false;
            for (int j = 0; j < characteList.size(); j++) {
                BluetoothGattCharacteristic ch = characteList.get(j);
                int pro = ch.getProperties();
                int write = pro & BluetoothGattCharacteristic.PROPERTY_WRITE;
                int notify = pro & BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                // The scan stops once both a notify and a write characteristic are known. A
                // characteristic with both properties is added to both lists and ends the scan if
                // it is the first of either kind.
                if (notify != 0) {
                    notifyCharacterList.add(ch);
                    notifyCharacter = ch;
                    if (null != writeCharacter) {
                        needBreak = true;
                        break;
                    }
                }

                if (write != 0) {
                    writeCharacterList.add(ch);
                    writeCharacter = ch;
                    if (null != notifyCharacter) {
                        needBreak = true;
                    }
                }

                if (needBreak) {
                    break;
                }
            }
            if (needBreak) {
                break;
            }
        }
        // Notification is set on the last notify characteristic kept by the scan above.
        gatt.setCharacteristicNotification(notifyCharacter, true);
        Log.e(TAG, "通知了数据================》");
    }


    /**
     * Characteristic state is cleared first so a new link never writes to the previous device's
     * characteristic.
     */
    public void connectDevice(final BluetoothDevice device, final long timeOut) {
        notifyCharacterList.clear();
        writeCharacterList.clear();
        notifyCharacter = null;
        writeCharacter = null;
        // isConnected is cleared directly, so connect-state listeners are not told of this drop.
        // The new attempt starts 300 ms after the old GATT is closed.
        if (isConnected) {
            closeConnect(false);
            isConnected = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(device, timeOut);
                }
            }, 300);
        } else {
            connect(device, timeOut);
        }

    }

    private void connect(BluetoothDevice device, long timeOut) {
        // A pending attempt is given up: its GATT closed and its timeout stopped.
        if (connectTimer != null) connectTimer.cancel();
        if (bluetoothGatt != null) bluetoothGatt.close();
        // With autoConnect false, this is a single direct connection attempt, and its result
        // arrives in onConnectionStateChange.
        bluetoothGatt = device.connectGatt(getApplicationContext(), false, bluetoothGattCallback);
        connectTimer = new Timer();
        // A new RSSI task is made for this link, and onConnectionStateChange schedules it once
        // connected.
        initTimerTask();
        isUpdateStarted = false;
        isManual = false;

        // If the link is not up by timeOut, the attempt is closed. isManual is cleared after
        // closeConnect(true), so the false state still reaches listeners. notifyConnectState
        // cancels this timer on either outcome, so it fires at most once per attempt.
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isConnected) {
                    closeConnect(true);
                    isManual = false;
                    notifyConnectState(false);
                    connectTimer = null;
                }
            }
        }, timeOut);
    }

    public void startData(int type) {
        Log.i(TAG, "startData "+type);
        // currentType is set before the command is written, so the reply is routed to the handler
        // that matches it.
        currentType = type;
        switch (type) {
            case EEGBluetoothService.OPEN_EEG_TYPE:
                openEEGData();
                break;
            case EEGBluetoothService.CLOSE_EEG_TYPE:
                closeEEGData();
                break;
            case EEGBluetoothService.UPDATE_TYPE:
                updateVersion();
                break;
            case EEGBluetoothService.CHECK_VERSION_TYPE:
                checkVersion();
                break;
        }
    }

    private void openEEGData() {
        writeData(OPEN_EEG_DATA_ORDER);
    }

    private void closeEEGData() {
        writeData(CLOSE_EEG_DATA_ORDER);
    }

    private void updateVersion() {
        writeData(UPDATE_ORDER_CODE);
    }

    private void checkVersion() {
        writeData(CHECK_VERSION_CODE);
    }

    /**
     * If the connect timeout is still pending, the attempt failed before finishing, so the GATT is
     * closed here as well. A link that drops once up has its GATT closed too. In both cases
     * listeners are told the link is down.
     */
    private void connectFailedCloseGatt(BluetoothGatt gatt) {
        if (null != connectTimer) {
            try {
                connectTimer.cancel();
                connectTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyConnectState(false);
            closeConnect(false);
        } else {
            notifyConnectState(false);
            gatt.close();
        }
    }

    public void writeData(byte[] data) {
        Log.e(TAG, "writeData===========>writeCharacterList.size():" + writeCharacterList.size());
        // Needs discovery to have filled writeCharacterList and bluetoothGatt to be set. All
        // commands and update slices go to entry 0.
        writeCharacterList.get(0).setValue(data);
        bluetoothGatt.writeCharacteristic(writeCharacterList.get(0));
    }

    private void closeConnect(boolean isManual) {
        Log.e(TAG, "closeConnect================>isManual:" + isManual);
        // The flag is recorded before disconnecting, and the next notifyConnectState call reads it
        // to decide whether listeners are told.
        this.isManual = isManual;
        if (null != bluetoothGatt) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
    }

    public void close() {
        // isManual is false here, so listeners hear of the drop and the algorithm is stopped.
        closeConnect(false);
        notifyConnectState(false);
    }

    public void startScan(final long timeOut) {
        // A call made while a scan is running is ignored and does not extend the running timeout.
        if (!isScanning) {
            isScanning = true;
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    notifyDeviceScaned(device, rssi);
                }
            };
            bluetoothAdapter.startLeScan(leScanCallback);
            // After timeOut, the scan stops, its callback is cleared and scan listeners receive
            // onScanCompleted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    isScanning = false;
                    leScanCallback = null;
                    notifyScanCompleted();
                }
            }, timeOut);
        }
    }


    /**
     * Asks for notifications on the characteristics of every service and writes the descriptor of
     * the first one that accepts.
     */
    private void notifyData(BluetoothGatt gatt) {
        Log.e(TAG, "notifyData============================>");
        List<BluetoothGattService> serviceList = gatt.getServices();
        for (int i = 0; i < serviceList.size(); i++) {
            List<BluetoothGattCharacteristic> characterList = serviceList.get(i).getCharacteristics();
            for (int j = 0; j < characterList.size(); j++) {
                boolean isNotified = gatt.setCharacteristicNotification(characterList.get(j), true);
                if (isNotified) {
                    // 0x2902 is the standard Client Characteristic Configuration descriptor, where
                    // writing ENABLE_NOTIFICATION_VALUE turns on notifications.
                    BluetoothGattDescriptor descriptor = characterList.get(j).getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
                    if (null != descriptor) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        // The break leaves only the inner loop, so each service gets at most one
                        // descriptor write.
                        break;
                    }
                }
            }
        }

    }

    public void notifyDeviceScaned(BluetoothDevice device, int rssi) {
        // Every scan result is passed on with its RSSI, with no filtering here.
        for (int i = 0; i < scanListenerList.size(); i++) {
            scanListenerList.get(i).onDeviceScaned(device, rssi);
        }
    }

    private void notifyScanCompleted() {
        Log.e(TAG, "扫描结束");
        for (int i = 0; i < scanListenerList.size(); i++) {
            scanListenerList.get(i).onScanCompleted();
        }
    }

    public void addScanListener(IScanListener iScanListener) {
        // Adding a listener twice has no effect, and the same applies to the other two add
        // methods.
        if (!scanListenerList.contains(iScanListener)) {
            scanListenerList.add(iScanListener);
        }
    }

    public void removeScanListener(IScanListener iScanListener) {
        scanListenerList.remove(iScanListener);
    }

    public void addConnectStateListener(IConnectStateListener iConnectStateListener) {
        if (!connectStateListenerList.contains(iConnectStateListener)) {
            connectStateListenerList.add(iConnectStateListener);
        }
    }

    public void removeConnectStateListener(IConnectStateListener iConnectStateListener) {
        connectStateListenerList.remove(iConnectStateListener);
    }

    private void notifyConnectState(boolean connectState) {
        Log.d(TAG, "notifyConnectState=============>connectState:" + connectState+"   isManual:"+isManual);
        // The connect timeout is cancelled on either outcome, so it cannot fire after the link has
        // already been reported up or down.
        isConnected = connectState;
        if (connectTimer != null) {
            try {
                connectTimer.cancel();
                connectTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parser state from a dropped link is discarded, so it cannot mix with data from the next
        // connection.
        if (!isConnected) parseBluetoothDataUtil.clearCache();

        // A manual close, such as after a firmware update, skips the listeners and the algorithm
        // start or stop, but isConnected and the timer are still updated.
        if (!isManual) {
            Log.e(TAG, "notifyConnectState: 通知了");
            for (int i = 0; i < connectStateListenerList.size(); i++) {
                connectStateListenerList.get(i).onConnectStateChanged(isConnected);
            }

            if (isConnected) {
                esAlgoSDKB.startAlgorithm("welnelix");
            } else {
                esAlgoSDKB.stopAlgorithm();
                // uploadUtil.bTest is checked on every reported disconnect before findAttention is
                // called.
                if (uploadUtil.bTest) uploadUtil.findAttention();
            }
        }
    }

    private void notifyEeg(int eeg) {
        // Each sample is delivered on its own, with one call per listener, as soon as it is
        // decoded.
        for (int i = 0; i < connectStateListenerList.size(); i++) {
            connectStateListenerList.get(i).onEeg(eeg);
        }
    }

    private void notifyNoise(int noise) {
        for (int i = 0; i < connectStateListenerList.size(); i++) {
            connectStateListenerList.get(i).onNoise(noise);
        }
    }

    private void notifyRssi(int rssi) {
        for (int i = 0; i < connectStateListenerList.size(); i++) {
            connectStateListenerList.get(i).onRssi(rssi);
        }
    }

    private void notifyGyro(float gyro[]) {
        for (int i = 0; i < connectStateListenerList.size(); i++) {
            connectStateListenerList.get(i).onGyro(gyro);
        }
    }

    public void addUpdateFirmwareListener(IFirmwareListener iFirmwareListener) {
        if (!updateFirmwareListenerList.contains(iFirmwareListener)) {
            updateFirmwareListenerList.add(iFirmwareListener);
        }
    }

    public void removeUpdateFirmwareListener(IFirmwareListener iFirmwareListener) {
        updateFirmwareListenerList.remove(iFirmwareListener);
    }

    /**
     * Closes as a manual disconnect. Only firmware listeners hear about it, and connect-state
     * listeners are not told, though the link is marked down.
     */
    private void notifyUpdateComplete(boolean isUpdateSuccess) {
        closeConnect(true);
        notifyConnectState(false);
        for (int i = 0; i < updateFirmwareListenerList.size(); i++) {
            updateFirmwareListenerList.get(i).onUpdateCompleted(isUpdateSuccess);
        }
    }

    private void notifyUpdateProgress(int total, int current) {
        for (int i = 0; i < updateFirmwareListenerList.size(); i++) {
            updateFirmwareListenerList.get(i).onUpdateProgress(total, current);
        }
    }


    public void setUpdateDataBuffer(byte[] updateDataBuffer) {
        // Must be set before the device replies with START_SENDING_CODE, because makeUpdatePackage
        // reads it for every block.
        this.updateDataBuffer = updateDataBuffer;
    }

    public interface IScanListener {
        void onDeviceScaned(BluetoothDevice device, int rssi);

        void onScanCompleted();
    }

    /**
     * Carries link state and every streamed value: samples, noise, RSSI and gyroscope floats.
     */
    public interface IConnectStateListener {
        void onConnectStateChanged(boolean connectState);

        void onEeg(int eeg);

        void onNoise(int noise);

        void onRssi(int rssi);

        void onGyro(float[] data);
    }

    public interface IFirmwareListener {
        void onUpdateProgress(int totalSize, int currentSize);

        void onUpdateCompleted(boolean isUpdateSuccess);
    }

}
