/*
 * Paces reconnection attempts to one Bluetooth device by rebroadcasting the CONNECT action from a
 * foreground service. A start intent with "connect" set either counts one more attempt for the
 * remembered address and schedules the broadcast 2200 ms later, or, for a different address,
 * resets the count to 1 and sends it at once. A "stop" extra ends the service. One Runnable on the
 * application's main-thread handler carries the pending broadcast, so a newer request replaces it,
 * and onDestroy removes it.
 */
package com.garbenor.duijiang.ble;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.compat.FocegroundService;

public class BleService extends FocegroundService {

    /**
     * Attempts made for reconnectAddress; a switch to another address resets it to 1.
     */
    private int connectCount;
    /**
     * Empty until the first connect request arrives, so that first request takes the same-device
     * branch.
     */
    private String reconnectAddress;
    private static final int MAX_COUNT = Integer.MAX_VALUE;

    /**
     * Reads reconnectAddress when it runs, not when it is posted, so a device switch before it
     * fires sends the newer address.
     */
    private Runnable delayConnect = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("android.bluetooth.radgerwheel.action.CONNECT");
            intent.putExtra("address", reconnectAddress);

            sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        VedioLiveDebugLog.write("蓝牙重连服务开启");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras, so nothing is handled and the superclass result is
        // returned.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (intent.getBooleanExtra("stop", false)) {
            VedioLiveDebugLog.write("蓝牙重连服务：stopSelf()");
            stopSelf();
        } else if (intent.getBooleanExtra("connect", false)) {
            String address = intent.getStringExtra("address");
            // Trace: the first request for A finds reconnectAddress empty, sets count 1 and waits
            // 2200 ms; a second A gives count 2; then B takes the else branch, count 1, sent
            // immediately.
            if (address.equals(reconnectAddress) || TextUtils.isEmpty(reconnectAddress)) {
                // 同一设备再次重连，累计重连次数
                reconnectAddress = address;
                VedioLiveDebugLog.write("再次重连设备:" + reconnectAddress);
                // On reaching the limit, a RECONNECT_FAILE broadcast carries the address and the
                // service stops itself.
                if (connectCount >= MAX_COUNT) {
                    VedioLiveDebugLog.write("停止重连设备 重连次数过大：" + connectCount);

                    sendReConnectFaileBroadcast();
                    stopSelf();
                } else {
                    connectCount += 1;
                    VedioLiveDebugLog.write("重连设备:" + connectCount);
                    sendBroadCastDelay(2200);
                }
            } else {
                reconnectAddress = address;
                VedioLiveDebugLog.write("切换重连设备:" + address);
                connectCount = 1;
                VedioLiveDebugLog.write("重连设备:" + connectCount);
                sendBroadcast();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removing before posting keeps at most one pending CONNECT; repeated requests within the
     * delay push the send later instead of queueing several.
     */
    private void sendBroadCastDelay(int ms) {
        QavsdkApplication.getMainThreadHandler().removeCallbacks(delayConnect);
        QavsdkApplication.getMainThreadHandler().postDelayed(delayConnect, ms);
    }

    /**
     * A zero delay still goes through the handler, so the broadcast is sent after onStartCommand
     * returns.
     */
    private void sendBroadcast() {
        sendBroadCastDelay(0);
    }

    private void sendReConnectFaileBroadcast() {
        Intent intent = new Intent("android.bluetooth.radgerwheel.action.RECONNECT_FAILE");
        intent.putExtra("address", reconnectAddress);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        VedioLiveDebugLog.write("蓝牙重连服务关闭");

        super.onDestroy();
        // Stops a pending CONNECT broadcast from firing after the service has been destroyed.
        QavsdkApplication.getMainThreadHandler().removeCallbacks(delayConnect);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
