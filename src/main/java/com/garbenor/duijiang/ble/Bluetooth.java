/*
 * Coordinates Bluetooth for a LiveService. It owns a BleWrapper used to check the adapter, switch
 * it on or off and scan, keeps a list of found devices, and requests connections by broadcasting a
 * CONNECT action with an address. State changes come back as broadcasts to one receiver, which
 * refreshes the list, rescans, toggles UseBleMicrophoneHandler and notifies registered
 * BluetoothListeners. Connection status and the bound address are read from the static wrapper in
 * BleBroadcastReceiver, not from mBleWrapper. onCreate must run before other methods because it
 * creates the wrapper, microphone handler and receiver; onDestroy undoes that.
 */
package com.garbenor.duijiang.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.service.LiveService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 对蓝牙基本操作的封装
 * @see BleBroadcastReceiver
 */
public class Bluetooth {
    /**
     * Static gate for connect(): while false, found devices are still listed but no CONNECT
     * broadcast is sent. Only open() and close() set it.
     */
    public static boolean opened;

    private boolean mScanning = false;
    /**
     * Each scan start arms the timeout runnable, which stops scanning after 20 000 ms.
     */
    private final static long SCANNING_TIMEOUT = 20 * 1000; // 20 seconds
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object; the scan timeout runs there.
     */
    private Handler mHandler = new Handler();

    private BleWrapper mBleWrapper = null;

    /**
     * Kept in discovery order and matched by address only, because BluetoothDeviceBean compares
     * addresses; the order picks the next device after a cast-off.
     */
    private List<BluetoothDeviceBean> devices = new ArrayList<BluetoothDeviceBean>();
    /**
     * A set, so registering the same listener twice still notifies it once.
     */
    private Set<BluetoothListener> listener = new HashSet<Bluetooth.BluetoothListener>();
    private UseBleMicrophoneHandler microphone;

    private LiveService service;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String address = intent.getStringExtra("address");
            // Bluetooth came on: re-add the last device, rescan, tell listeners, then start the
            // microphone.
            if ("android.bluetooth.radgerwheel.action.has.OPEN".equals(action)) {
                VedioLiveDebugLog.write("开始了蓝牙工作");
                initDevicesListView();

                for (BluetoothListener listener : listener) {
                    listener.onBleChange();
                }
                microphone.startUseBleMicrophone();
            } else if ("android.bluetooth.radgerwheel.action.has.CLOSE".equals(action)) {
                VedioLiveDebugLog.write("停止了蓝牙工作");
                // Bluetooth went off: the list is cleared and listeners hear of the item change
                // before the state change.
                stopcanning();
                devices.clear();


                for (BluetoothListener listener : listener) {
                    listener.onDeviceItemChanged();
                }

                for (BluetoothListener listener : listener) {
                    listener.onBleChange();
                }
                microphone.stopUseBleMicrophone();
            } else if ("android.bluetooth.radgerwheel.action.has.CONNECTED".equals(action)) {
                VedioLiveDebugLog.write("链接到了设备工作");

                for (BluetoothListener listener : listener) {
                    listener.onDeviceConnectedChange();
                }
            } else if ("android.bluetooth.radgerwheel.action.has.DISCONNECT".equals(action)) {
                VedioLiveDebugLog.write("断开链接了设备工作");
                for (BluetoothListener listener : listener) {
                    listener.onDeviceConnectedChange();
                }
            } else if ("android.bluetooth.radgerwheel.action.RECONNECT_FAILE".equals(action)) {
                VedioLiveDebugLog.write("重连次数过大，断开链接");
                if (devices.size() <= 0) {
                    VedioLiveDebugLog.write("重连次数过大，断开链接 2");
                }
            } else if ("android.bluetooth.radgerwheel.action.DEVICECASTOFF".equals(action)) {
                VedioLiveDebugLog.write("抛弃链接设备工作");
                // A probe bean with only the address finds the cast-off device's position, and -1
                // becomes 0. trimDevices then drops every cast-off address, so later items shift
                // down and the modulo wraps. Example: [A,B,C] with B cast off gives index 1, list
                // [A,C], 1 % 2 = 1, connect C; with C cast off, index 2, list [A,B], 2 % 2 = 0,
                // connect A.
                int index = devices.indexOf(new BluetoothDeviceBean("", address, ""));
                if (index < 0) index = 0;

                trimDevices();

                if (devices.size() > 0) {
                    // 链接列表中的下一个设备
                    index = index % devices.size();
                    connect(devices.get(index).getAddress());

                } else {
                    VedioLiveDebugLog.write("抛弃链接设备工作 2");
                }
            } else if ("android.bluetooth.radgerwheel.action.STARTCONNECTION".equals(action)) {
                VedioLiveDebugLog.write("开始连接蓝牙");

                for (BluetoothListener listener : listener) {
                    listener.onStartDeviceConnect();
                }
            }
        }
    };

    public Bluetooth(LiveService service) {
        this.service = service;
    }

    public void onCreate() {
        // Only uiDeviceFound is overridden; posting to the main-thread handler keeps changes to
        // the device list on one thread.
        mBleWrapper = new BleWrapper(service, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
                XApplication.getMainThreadHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        addDeviceAddConnect(device.getName(), device.getAddress());
                    }
                });
            }
        });
        microphone = new UseBleMicrophoneHandler();

        IntentFilter filter = new IntentFilter("android.bluetooth.radgerwheel.action.has.CONNECTED");
        filter.addAction("android.bluetooth.radgerwheel.action.has.DISCONNECT");
        filter.addAction("android.bluetooth.radgerwheel.action.DEVICECASTOFF");
        filter.addAction("android.bluetooth.radgerwheel.action.RECONNECT_FAILE");
        filter.addAction("android.bluetooth.radgerwheel.action.has.OPEN");
        filter.addAction("android.bluetooth.radgerwheel.action.has.CLOSE");
        filter.addAction("android.bluetooth.radgerwheel.action.STARTCONNECTION");

        // Registered on the service, which onDestroy needs in order to unregister it before
        // clearing the reference.
        service.registerReceiver(broadcastReceiver, filter);

        // If Bluetooth is already on, the list and microphone start now; otherwise they wait for
        // the OPEN broadcast.
        if (isBlueOpened()) {
            openBT();
        }
    }

    public boolean isBlueOpened() {
        return mBleWrapper.isBtEnabled();
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Returns false when BleBroadcastReceiver has no wrapper yet, and so does isConnected.
     */
    public boolean isConnection() {
        if (BleBroadcastReceiver.mBleWrapper != null) {
            return BleBroadcastReceiver.mBleWrapper.isConnection();
        }
        return false;
    }

    public boolean isConnected() {
        if (BleBroadcastReceiver.mBleWrapper != null) {
            return BleBroadcastReceiver.mBleWrapper.isConnected();
        }
        return false;
    }

    public void addListener(BluetoothListener listener) {
        this.listener.add(listener);
    }

    public void removeListener(BluetoothListener listener) {
        this.listener.remove(listener);
    }

    /**
     * 打开蓝牙
     */
    public void openBT() {
        VedioLiveDebugLog.write("openBT() 1");
        if (!mBleWrapper.checkBleHardwareAvailable()) {
            VedioLiveDebugLog.write("手机没有蓝牙设备");
            return;
        }
        VedioLiveDebugLog.write("openBT() 2");
        // When the adapter is off this only asks to enable it; listing, scanning and the
        // microphone follow from the OPEN broadcast.
        if (!isBlueOpened()) {
            mBleWrapper.openBt();
        } else {
            VedioLiveDebugLog.write("openBT() 3");
            initDevicesListView();
            microphone.startUseBleMicrophone();
        }
    }

    /**
     * 关闭蓝牙
     */
    public void closeBT() {
        VedioLiveDebugLog.write("closeBT() 1");
        if (!mBleWrapper.checkBleHardwareAvailable()) {
            VedioLiveDebugLog.write("手机没有蓝牙设备");
            return;
        }
        VedioLiveDebugLog.write("closeBT() 2");
        if (isBlueOpened()) {
            mBleWrapper.closeBt();
        } else {
            VedioLiveDebugLog.write("closeBT() 3");
        }
    }

    /**
     * 启用设备链接并开始扫描
     */
    public void open() {
        // Opens the gate, then re-adds the last device and rescans. Devices already listed while
        // the gate was closed are not connected here, because addDeviceAddConnect connects only on
        // first insertion.
        opened = true;
        initDevicesListView();
    }

    /**
     * 停用设备链接，断开链接并停止扫描
     */
    public void close() {
        // The gate closes first, so nothing found during teardown sends a CONNECT.
        opened = false;
        closeConnect();
        stopcanning();
        devices.clear();
    }

    /**
     * 关闭链接
     */
    public void closeConnect() {
        BleBroadcastReceiver.forchDisconnect();
    }

    /**
     * 打开链接
     */
    public void openConnect(String address) {
        // Disconnecting first means the new address replaces the current link rather than adding
        // to it.
        BleBroadcastReceiver.forchDisconnect();
        connect(address);
    }

    /**
     * 获取蓝牙列表
     */
    public List<BluetoothDeviceBean> getDevices() {
        // Returns the live list itself, so callers see later additions, removals and clears.
        return devices;
    }

    /**
     * 获取绑定设备
     */
    public BluetoothDeviceBean getCurrentHandleD() {
        // Null when there is no wrapper, the bound address is empty, or that address is not in the
        // list.
        if (BleBroadcastReceiver.mBleWrapper != null) {
            if (!TextUtils.isEmpty(BleBroadcastReceiver.mBleWrapper.getDeviceAddress())) {
                for (BluetoothDeviceBean b : devices) {
                    if (b.getAddress().equals(BleBroadcastReceiver.mBleWrapper.getDeviceAddress())) {
                        return b;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * 获取绑定设备的地址
     */
    public String getCurrentHandleA() {
        if (BleBroadcastReceiver.mBleWrapper != null) {
            return BleBroadcastReceiver.mBleWrapper.getDeviceAddress();
        }
        return null;
    }

    /**
     * 获取连接了的设备的名称
     */
    public String getConnectedName() {
        if (BleBroadcastReceiver.mBleWrapper != null) {
            if (BleBroadcastReceiver.mBleWrapper.isConnected()) {
                BluetoothDeviceBean bean = getCurrentHandleD();
                if (bean != null) {
                    // Falls back to the address when the name is empty; returns "" when nothing is
                    // connected.
                    if (TextUtils.isEmpty(bean.name)) {
                        return bean.address;
                    }
                    return bean.name;
                }
            }
        }
        return "";
    }

    private void initDevicesListView() {
        tryToAddConnectedDevice();
        startscaning();
    }

    /**
     * 添加蓝牙设备并链接
     */
    private void addDeviceAddConnect(String name, String address) {
        // Addresses in BleBroadcastReceiver's cast-off set are never listed, including the
        // remembered last device.
        if (BleBroadcastReceiver.deviceCastOff.contains(address)) {
            VedioLiveDebugLog.write("此设备不可添加:" + address);
            return;
        }

        BluetoothDeviceBean bean = new BluetoothDeviceBean(name, address, "");
        boolean isNotifyChange = false;
        // Only a new address triggers a connect and a notification; a repeat with a different name
        // is ignored and keeps the old name.
        if (!devices.contains(bean)) {
            devices.add(bean);
            connect(address);

            isNotifyChange = true;
        }

        if (isNotifyChange) {
            for (BluetoothListener listener : listener) {
                listener.onDeviceItemChanged();
            }
        }
    }

    /**
     * 修剪设备列表
     */
    private void trimDevices() {
        boolean isNotifyChange = false;

        // One removal per cast-off address is enough because the list never holds two beans with
        // the same address.
        for (String addres : BleBroadcastReceiver.deviceCastOff) {
            int index;
            if ((index = devices.indexOf(new BluetoothDeviceBean("", addres, ""))) >= 0) {
                devices.remove(index);
                isNotifyChange = true;
            }
        }
        if (isNotifyChange) {
            for (BluetoothListener listener : listener) {
                listener.onDeviceItemChanged();
            }
        }
    }

    /**
     * 试着添加上次链接的设备
     */
    private void tryToAddConnectedDevice() {
        // The last device comes from the system settings keys; the name may be null, which
        // getShowFlag turns into the address.
        String address = Settings.System.getString(service.getContentResolver(), "ble_connected_address");
        VedioLiveDebugLog.write("准备链接上次的设备");
        if (address != null && !address.isEmpty()) {
            String name = Settings.System.getString(service.getContentResolver(), "ble_connected_name");

            VedioLiveDebugLog.write("准备链接上次的设备：" + address + " " + name);

            addDeviceAddConnect(name, address);
        } else {
            VedioLiveDebugLog.write("撤销链接上次的设备：" + address);
        }
    }

    /**
     * 停止扫描
     */
    public void stopcanning() {
        // stopScanning is called only while a scan is marked as running, but the timeout is
        // removed and listeners are notified every time.
        if (mBleWrapper != null && mScanning) {
            mBleWrapper.stopScanning();
        }
        mHandler.removeCallbacks(timeout);
        mScanning = false;

        for (BluetoothListener l : listener) {
            l.onDeviceScanChange();
        }
    }

    /**
     * 发起蓝牙扫描
     */
    public void startscaning() {
        // The pending timeout is dropped here and armed again in the background task, so each
        // rescan gets a full 20 s window.
        mHandler.removeCallbacks(timeout);
        new BleScanAsyncTask().execute();
    }

    public void onDestroy() {
        stopcanning();
        microphone.release();

        service.unregisterReceiver(broadcastReceiver);
        // Cleared only after unregistering, which needs the service reference.
        service = null;

        listener.clear();

        devices.clear();
    }

    Runnable timeout = new Runnable() {

        @Override
        public void run() {
            VedioLiveDebugLog.write("超时停止扫描工作");
            stopcanning();
        }
    };

    private class BleScanAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            VedioLiveDebugLog.write("启动扫描工作");

            mBleWrapper.initialize();

            // Marking the scan as running before it starts lets a timeout or stopcanning call
            // reach stopScanning.
            mScanning = true;

            addScanningTimeout();
            mBleWrapper.startScanning();

            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);

            // Runs on the main thread after doInBackground, when isScanning() already reports
            // true.
            for (BluetoothListener l : listener) {
                l.onDeviceScanChange();
            }

        }
    }

    /**
     * 连接对应的设备
     */
    private void connect(String address) {
        // While the gate is closed the request is dropped, not queued.
        if (opened) {
            VedioLiveDebugLog.write("开始链接设备工作");
            Intent intent = new Intent("android.bluetooth.radgerwheel.action.CONNECT");
            intent.putExtra("address", address);
            service.sendBroadcast(intent);
        }
    }

    private void addScanningTimeout() {
        // Removing before posting keeps a single pending timeout and restarts the 20 s window.
        mHandler.removeCallbacks(timeout);
        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }

    public static class BluetoothDeviceBean {
        String name;
        String address;
        String status;

        @Override
        public boolean equals(Object o) {
            // Equal by address alone, ignoring name and status; address must be non-null, and the
            // argument is cast without a type check.
            return o == this || (o != null && address.equals(((BluetoothDeviceBean) o).address));
        }

        @Override
        public int hashCode() {
            // Hashes the address, matching equals, so beans behave consistently in hashed
            // collections.
            return address.hashCode();
        }

        public BluetoothDeviceBean(String name, String address, String status) {
            super();
            this.name = name;
            this.address = address;
            this.status = status;
        }

        /**
         * Display label: the name, or the address when the name is null or empty.
         */
        public String getShowFlag() {
            if (TextUtils.isEmpty(name)) {
                return address;
            }
            return name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Receives the callbacks sent by the receiver, the scan code and the list code; for example, a
     * CLOSE broadcast fires onDeviceItemChanged and then onBleChange on every listener.
     */
    public static interface BluetoothListener {

        /**
         * 当蓝牙的开启与关闭时的响应
         */
        public void onBleChange();

        /**
         * 当蓝牙列表里的某一项发生变化时的响应(增加或减少)
         */
        public void onDeviceItemChanged();

        /**
         * 当链接到的某个设备的状态发生变化时的响应(断开或链接)
         */
        public void onDeviceConnectedChange();

        /**
         * 当蓝牙扫描的状态发生变化时的响应
         */
        public void onDeviceScanChange();

        /**
         * 开链接蓝牙设备时的响应
         */
        public void onStartDeviceConnect();

    }
}
