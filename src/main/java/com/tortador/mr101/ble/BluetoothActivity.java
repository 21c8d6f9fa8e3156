/*
 * Scans for BLE devices, connects the one tapped and hands it to the rest of the app. onCreate
 * sets up BleManager and the list. checkPermissionsAndScan then either starts the scan or requests
 * the runtime permissions, and the permission result starts it when all are granted. Each scan hit
 * is appended to bleDevices and shown by DeviceAdapter; a tap cancels the scan and connects. On
 * success findChannel picks a service and characteristic, and the result is stored in
 * TachApplication and posted on EventBus before the screen closes. A later disconnect of that same
 * device clears the stored one.
 */
package com.tortador.mr101.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.ble.bean.BleDeviceDTO;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.view.BaseHolder;
import com.tortador.mr101.view.MyAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for BLE remotes and connects the one tapped. Its channel is a characteristic that both
 * notifies and takes writes, else the Nordic UART service's notify characteristic. The chosen
 * device is kept in TachApplication and posted on EventBus, where H264Activity subscribes to its
 * notifications; then the screen closes.
 */
public class BluetoothActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BluetoothActivity";
	/**
	 * onRequestPermissionsResult checks this code so it ignores other permission requests.
	 */
	private static final int REQUEST_BLE_PERMISSIONS = 2;
	/**
	 * findChannel only uses these when no characteristic both notifies and takes writes.
	 */
	private static final String UUID_UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String UUID_UART_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	private LinearLayout backLayout;
	private Button scanBtn;
	private TextView stateTv;
	private ListView deviceListView;
	private LayoutInflater inflater;
	private List<BleDevice> bleDevices = new ArrayList<BleDevice>();
	private DeviceAdapter deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		TachApplication.getInstance().addActivity(this);
		// BleManager is initialised before any other BleManager call below.
		BleManager.getInstance().init(getApplication());

		inflater = LayoutInflater.from(this);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		scanBtn = findViewById(R.id.ble_scan_btn);
		scanBtn.setOnClickListener(this);
		stateTv = findViewById(R.id.ble_state_tv);
		deviceListView = findViewById(R.id.ble_device_list);
		deviceAdapter = new DeviceAdapter(bleDevices);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(bleDevices.get(position));
			}
		});

		// Without BLE support the scan button is disabled, and neither permissions nor scanning
		// are attempted.
		if (!BleManager.getInstance().isSupportBle()) {
			stateTv.setText(R.string.ble_not_supported);
			scanBtn.setEnabled(false);
			return;
		}
		checkPermissionsAndScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any scan in progress is stopped when the screen leaves the foreground.
		BleManager.getInstance().cancelScan();
	}

	private String[] neededPermissions() {
		// From Android 12, scanning and connecting need their own runtime permissions on top of
		// location.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
		}
		return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
	}

	private void checkPermissionsAndScan() {
		List<String> missing = new ArrayList<String>();
		for (String permission : neededPermissions()) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			startScan();
		} else {
			// Only the missing permissions are requested; the answer arrives in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_BLE_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_BLE_PERMISSIONS) {
			return;
		}
		for (int result : grantResults) {
			// A single denied permission stops the scan and shows the denial message.
			if (result != PackageManager.PERMISSION_GRANTED) {
				stateTv.setText(R.string.ble_permission_denied);
				return;
			}
		}
		startScan();
	}

	private void startScan() {
		// When Bluetooth is off, only a message is shown; nothing here turns it on.
		if (!BleManager.getInstance().isBlueEnable()) {
			stateTv.setText(R.string.ble_disabled);
			return;
		}
		// The list is cleared before each scan so repeated scans don't pile up old results.
		bleDevices.clear();
		deviceAdapter.notifyDataSetChanged();
		BleManager.getInstance().scan(new BleScanCallback() {
			@Override
			public void onScanStarted(boolean success) {
				stateTv.setText(success ? R.string.ble_scanning : R.string.ble_scan_failed);
				// The button stays disabled while a scan runs. It is enabled again here when the
				// start fails, or in onScanFinished.
				scanBtn.setEnabled(!success);
			}

			@Override
			public void onScanning(BleDevice bleDevice) {
				bleDevices.add(bleDevice);
				deviceAdapter.notifyDataSetChanged();
			}

			@Override
			public void onScanFinished(List<BleDevice> scanResultList) {
				scanBtn.setEnabled(true);
				// The message is based on the list collected in onScanning, not on scanResultList.
				stateTv.setText(bleDevices.isEmpty() ? R.string.ble_no_device : R.string.ble_scan_done);
			}
		});
	}

	private void connect(BleDevice bleDevice) {
		// Scanning is stopped before connecting, because a tap can come while a scan is still
		// running.
		BleManager.getInstance().cancelScan();
		BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
			@Override
			public void onStartConnect() {
				stateTv.setText(getString(R.string.ble_connecting, deviceName(bleDevice)));
			}

			@Override
			public void onConnectFail(BleDevice device, BleException exception) {
				Log.e(TAG, "connect failed: " + exception.getDescription());
				stateTv.setText(R.string.ble_connect_failed);
			}

			@Override
			public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
				String[] channel = findChannel(gatt);
				// Without a usable channel nothing is stored or posted, and the screen stays open
				// showing the message.
				if (channel == null) {
					stateTv.setText(R.string.ble_no_channel);
					return;
				}
				BleDeviceDTO bleDeviceDTO = new BleDeviceDTO(device, channel[0], channel[1]);
				Log.d(TAG, "connected: " + bleDeviceDTO);
				// The device is stored before posting, so subscribers that read TachApplication
				// already see it.
				TachApplication.setBleDeviceDTO(bleDeviceDTO);
				EventBus.getDefault().post(bleDeviceDTO);
				Toast.makeText(getApplicationContext(), getString(R.string.ble_connected, deviceName(device)),
						Toast.LENGTH_SHORT).show();
				// The screen only closes after a successful connection with a channel.
				finish();
			}

			@Override
			public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
				Log.d(TAG, "disconnected: " + device.getMac());
				// The remote is gone: H264Activity then asks to connect again instead of writing.
				BleDeviceDTO stored = TachApplication.getBleDeviceDTO();
				// Matching by MAC means a disconnect of some other device leaves the current one
				// in place.
				if (stored != null && stored.getBleDevice().getMac().equals(device.getMac())) {
					TachApplication.setBleDeviceDTO(null);
				}
			}
		});
	}

	/**
	 * Returns the service and characteristic UUIDs of the channel, or null when there is none.
	 */
	private String[] findChannel(BluetoothGatt gatt) {
		// The first characteristic in service order that has a notify or indicate property and a
		// write property, with or without response, wins.
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				int properties = characteristic.getProperties();
				boolean notify = (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
				boolean write = (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
				if (notify && write) {
					return new String[] {service.getUuid().toString(), characteristic.getUuid().toString()};
				}
			}
		}
		BluetoothGattService uart = gatt.getService(UUID.fromString(UUID_UART_SERVICE));
		// This fallback only needs the notify characteristic to exist; it does not check for a
		// write property.
		if (uart != null && uart.getCharacteristic(UUID.fromString(UUID_UART_NOTIFY)) != null) {
			return new String[] {UUID_UART_SERVICE, UUID_UART_NOTIFY};
		}
		return null;
	}

	private String deviceName(BleDevice bleDevice) {
		String name = bleDevice.getName();
		// A null or empty name is shown as the placeholder string.
		return name == null || name.isEmpty() ? getString(R.string.ble_unnamed) : name;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_layout) {
			onBackPressed();
		} else if (id == R.id.ble_scan_btn) {
			checkPermissionsAndScan();
		}
	}

	class DeviceAdapter extends MyAdapter<BleDevice> {

		public DeviceAdapter(List<BleDevice> data) {
			super(data);
		}

		@Override
		public BaseHolder<BleDevice> getHolder(int position) {
			return new DeviceHolder();
		}
	}

	class DeviceHolder extends BaseHolder<BleDevice> {
		private TextView nameTv;
		private TextView macTv;

		@Override
		public View initView() {
			// The view is inflated with no parent, so it gets no layout params from the list.
			View view = inflater.inflate(R.layout.item_ble_device, null);
			nameTv = view.findViewById(R.id.ble_name_tv);
			macTv = view.findViewById(R.id.ble_mac_tv);
			return view;
		}

		@Override
		public void refreshView(BleDevice data) {
			nameTv.setText(deviceName(data));
			macTv.setText(data.getMac());
		}
	}
}
