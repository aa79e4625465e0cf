/*
 * Bluetooth LE access of the PTT button: adapter on/off, scanning, one GATT connection at a time
 * and its events (connected and disconnected, services found, notifications, reads, writes, RSSI)
 * handed to the BleWrapperUiCallbacks. mConnected tells every user whether a button is connected.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BleWrapper {

	public static volatile boolean mConnected = false;

	private final Context mContext;
	private final BleWrapperUiCallbacks mUiCallback;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothDevice mBluetoothDevice;
	private String mDeviceAddress;
	private volatile boolean mConnecting = false;

	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mUiCallback.uiDeviceFound(device, rssi, scanRecord);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mConnecting = false;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
				gatt.readRemoteRssi();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, gatt.getServices());
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] raw = ch.getValue();
				Integer intValue = raw == null || raw.length == 0 ? null
						: ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				mUiCallback.uiNewValueForCharacteristic(gatt, mBluetoothDevice, ch.getService(), ch,
						raw == null ? "" : new String(raw), intValue == null ? 0 : intValue, raw,
						new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			mUiCallback.uiGotNotification(gatt, mBluetoothDevice, ch.getService(), ch);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiSuccessfulWrite(gatt, mBluetoothDevice, ch.getService(), ch, "write ok");
			} else {
				mUiCallback.uiFailedWrite(gatt, mBluetoothDevice, ch.getService(), ch, "write failed: " + status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiNewRssiAvailable(gatt, mBluetoothDevice, rssi);
			}
		}
	};

	public BleWrapper(Context context, BleWrapperUiCallbacks callback) {
		mContext = context;
		mUiCallback = callback != null ? callback : new BleWrapperUiCallbacks.Null();
	}

	public boolean checkBleHardwareAvailable() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& mContext.getSystemService(Context.BLUETOOTH_SERVICE) != null;
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (mBluetoothManager != null && mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public boolean isBtEnabled() {
		initialize();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	@SuppressWarnings("MissingPermission")
	public void openBt() {
		if (initialize() && !mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	@SuppressWarnings("MissingPermission")
	public void closeBt() {
		if (initialize() && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}

	@SuppressWarnings({"MissingPermission", "deprecation"})
	public void startScanning() {
		if (initialize()) {
			mBluetoothAdapter.startLeScan(mScanCallback);
		}
	}

	@SuppressWarnings({"MissingPermission", "deprecation"})
	public void stopScanning() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mScanCallback);
		}
	}

	/** Connects to the button at the address; false when that is not possible. */
	@SuppressWarnings("MissingPermission")
	public boolean connect(String address) {
		if (!initialize() || address == null) {
			return false;
		}
		if (mBluetoothGatt != null && address.equals(mDeviceAddress)) {
			mConnecting = true;
			return mBluetoothGatt.connect();
		}
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		if (mBluetoothDevice == null) {
			return false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mDeviceAddress = address;
		mConnecting = true;
		mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
		mUiCallback.uiStartConnection(mBluetoothGatt, mBluetoothDevice);
		return mBluetoothGatt != null;
	}

	@SuppressWarnings("MissingPermission")
	public void diconnect() {
		mConnecting = false;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
		mConnected = false;
	}

	@SuppressWarnings("MissingPermission")
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = null;
	}

	/** True while a connection is being made. */
	public boolean isConnection() {
		return mConnecting;
	}

	public boolean isConnected() {
		return mConnected && mBluetoothGatt != null;
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}
}
