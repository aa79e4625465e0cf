/*
 * A process-wide singleton that wraps Android Bluetooth for low-energy scanning. Callers must run
 * init first, because it fetches the adapter and builds the scan callback that scanBluetooth and
 * stopScan rely on. A scan starts only when the adapter is on and no scan is running, and it stops
 * itself after SCAN_TIME milliseconds. Each result is passed on to whichever OnScanListener was
 * last handed to scanBluetooth. Location permission checks and classic discovery broadcasts are
 * separate helpers that share no state with the scan.
 */
package com.caldanor.icity.odf.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BluetoothUtils {
    private BluetoothManager bluetoothManager;
    /**
     * Null when the device has no Bluetooth. It is assigned only in init, so every other method
     * needs init to have run.
     */
    public BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBLEScanner;//低功耗蓝牙使用的扫描器
    private ScanCallback mScanCallback;//低功耗蓝牙搜索回调

    public static final String TAG = "BluetoothUtils";
    /**
     * Guard flag set by scanBluetooth and cleared by stopScan, so only one scan runs at a time.
     */
    private boolean mScanning;
    /**
     * Bound to the main looper, so the timed stop runs on the UI thread whatever thread started
     * the scan.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int SCAN_TIME = 6000;//低功耗蓝牙扫描时间限制

    private OnScanListener onScanListener;

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class Holder {
        public static BluetoothUtils INSTANCE = new BluetoothUtils();
    }

    public static BluetoothUtils getInstance() {
        return BluetoothUtils.Holder.INSTANCE;
    }

    public void init(Activity activity) {
        if (bluetoothManager == null)
            bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

        // The callback is built on the first init only, so stopScan always passes the callback a
        // running scan was started with. It reads the listener field for each result.
        if (mScanCallback == null) mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // The listener is read when each result arrives, so results go to the listener
                // from the latest scanBluetooth call.
                if (onScanListener != null)
                    onScanListener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        };

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!isBlueEnable()) {
            // Request code 1 is fixed here. The user's choice comes back through the activity's
            // onActivityResult.
            openBlueSync(activity, 1);
        }
    }

    /* 判断设备是否支持蓝牙 */
    public boolean isSupportBlue() {
        return mBluetoothAdapter != null;
    }

    /* 判断蓝牙是否开启 */
    public boolean isBlueEnable() {
        return isSupportBlue() && mBluetoothAdapter.isEnabled();
    }

    public void openBroadCast(Activity activity, BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered on the activity, so the caller must unregister it before the
        // activity is destroyed.
        activity.registerReceiver(broadcastReceiver, filter);
    }

    /* 使用ACTION_REQUEST_ENABLE Intent提示用户在设备上启用蓝牙 */
    public void openBlueSync(Activity activity, int REQUEST_ENABLE_BT) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /* 开始扫描低功耗设备，SCAN_TIME 后自动停止
     * onScanListener: 扫描监听器
     */
    public void scanBluetooth(OnScanListener onScanListener) {
        // The listener is stored before the enabled check, so even a call that starts no scan
        // replaces it.
        this.onScanListener = onScanListener;

        if (!isBlueEnable()) {
            return;
        }

        // A second call during a running scan only swaps the listener and does not restart or
        // extend the timer.
        if (!mScanning) {
            mScanning = true;
            if (mBLEScanner == null)
                mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();

            mBLEScanner.startScan(mScanCallback);
            // The stop is queued for 6000 ms later on the main thread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, SCAN_TIME);
        }
    }

    /* 停止蓝牙搜索 */
    public void stopScan() {
        // Does nothing if no scan is running, so an early manual stop followed by the timed one is
        // harmless.
        if (mScanning) {
            mBLEScanner.stopScan(mScanCallback);
            mScanning = false;
        }
    }

    /* 判断当前是否拥有所有需要的权限 */
    public Boolean hasPermissions(Activity activity, int closeScanSettingCode) {
        // When permission is missing, this also fires the request and returns false. The answer
        // arrives in onRequestPermissionsResult under closeScanSettingCode.
        if (!hasLocationPermissions(activity)) {
            requestLocationPermission(activity, closeScanSettingCode);
            return false;
        }
        return true;
    }

    /* 判断是否具备位置信息权限 */
    public Boolean hasLocationPermissions(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /* 申请位置权限 */
    public void requestLocationPermission(Activity activity, int closeScanSettingCode) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, closeScanSettingCode);
    }

    public interface OnScanListener {
        void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
    }
}
