/*
 * Holds the device's last reported position and forwards position and keep-alive messages to a
 * GisTrailImpl server. sendLocation stores the coordinates first and only then sends them, so
 * getLongitude, getLatitude and getLocation return the latest values even when nothing is sent.
 * sendKeepAlive sends a speaker flag, a first flag and the Wi-Fi MAC address (the Android ID where
 * the platform hides it) as device id. Both calls first make the server on the AppMsg address with
 * the login token when there is none yet, and log and return while neither is known; replies only
 * go to the log through OnRemoteWithNoDataListener callbacks. clearGisInfo resets the stored
 * position to 0,0.
 */
package cn.velvirio.sc_uni_app.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.api.GisTrailImpl;
import cn.velvirio.sc_uni_app.api.OnRemoteWithNoDataListener;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.utils.ClockManager;

import velvirio.cn.sc_base.log.SCLog;

public class GisTrailServiceManager {

    protected static final String TAG = GisTrailServiceManager.class.getName();
    private Context context;
    /**
     * 60 * 1000 - 5000 gives 55000 ms, five seconds shorter than the 60000 ms OUT_TIME below.
     */
    private static final long INTERVAL_TIME = 60 * 1000 - 5000;
    private static final long OUT_TIME = 60 * 1000;
    private GisTrailImpl server;
    private Boolean first = true;
    /**
     * The stored longitude and latitude start at 0,0 and return there after clearGisInfo.
     */
    private double mLongitude = 0d;

    private double mLatitude = 0d;
    private ClockManager clockManager;

    public GisTrailServiceManager(Context context) {
        this.context = context;
        SCLog.i(TAG, "new GisTrailServiceManager()");
    }

    /**
     * Makes the server on the AppMsg address with the login token, once both are known and while
     * there is none yet.
     */
    private void makeServer() {
        if (server == null && DataModel.isAppMsgAvailable() && !TextUtils.isEmpty(DataModel.getInstance().token)) {
            server = new GisTrailImpl(context, DataModel.getGisTrailUrl(SipManager.getInstance()), DataModel.getInstance().token);
        }
    }

    public void sendLocation(double longitude, double latitude) {
        SCLog.i(TAG, "sendLocation: longitude=" + longitude + ", latitude" + latitude);
        // The position is saved before the server check, so it is kept even when the send is
        // skipped.
        mLongitude = longitude;
        mLatitude = latitude;

        makeServer();
        // With no server the call only logs; nothing is queued to be sent later.
        if (server == null) {
            SCLog.e(TAG, "sendLocation: server == null");
            return;
        }
        server.sendLocation(longitude, latitude, new OnRemoteWithNoDataListener() {

            @Override
            public void onSuccess() {
                SCLog.i(TAG, "sendLocation: success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                SCLog.e(TAG, "sendLocation: [ code: " + errorCode + ", message: " + errorMessage + "]");
            }

            @Override
            public void onError() {
                SCLog.e(TAG, "sendLocation: error");
            }
        });
    }

    /**
     * 发送心跳
     */
    public void sendKeepAlive(boolean isSpeaker, Boolean first) {
        // The first parameter hides the first field, so the value sent is the caller's argument,
        // not the field.
        SCLog.i(TAG, "sendKeepAlive: active=" + isSpeaker + ", first" + first);

        makeServer();
        if (server == null) {
            // The log text here still says sendLocation although this is the keep-alive path.
            SCLog.e(TAG, "sendLocation: server == null");
            return;
        }
        server.sendKeepAlive(isSpeaker, getDeviceId(), first, new OnRemoteWithNoDataListener() {
            @Override
            public void onSuccess() {
                SCLog.i(TAG, "SendKeepAlive: success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                SCLog.e(TAG, "sendKeepAlive: [ code: " + errorCode + ", message: " + errorMessage + "]");
            }

            @Override
            public void onError() {
                SCLog.e(TAG, "sendKeepAlive: error");
            }
        });
    }

    private String getDeviceId() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The device id is the MAC address from the current Wi-Fi connection info, read again on
        // every keep-alive; when the platform hides it, the Android ID is used instead.
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        if (mac == null || "02:00:00:00:00:00".equals(mac)) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mac;
    }

    public void clearGisInfo() {
        mLongitude = 0d;
        mLatitude = 0d;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getLocation() {
        // The text is longitude then latitude joined by a comma, for example 120.1 and 30.2 give
        // "120.1,30.2", and after clearGisInfo it is "0.0,0.0".
        return mLongitude + "," + mLatitude;
    }
}
