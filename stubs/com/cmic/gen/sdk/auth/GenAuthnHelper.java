/*
 * Stand-in for the China Mobile one-tap login SDK (com.cmic.gen.sdk, not served): a sign-in service.
 * There is no SIM and no carrier gateway here: getNetworkType reports the device's real connection
 * with operator "0" (none), and every token request answers 200022 (no mobile network) on the main thread.
 */
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {
    private static GenAuthnHelper instance;
    private GenAuthThemeConfig themeConfig;

    private GenAuthnHelper() {
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) instance = new GenAuthnHelper();
        return instance;
    }

    /** {operatortype: 0 none/1 mobile/2 unicom/3 telecom, networktype: 0 none/1 data/2 wifi/3 both}. */
    public JSONObject getNetworkType(Context context) {
        int network = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            network = info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("operatortype", "0");
            o.put("networktype", String.valueOf(network));
        } catch (JSONException ignored) {
        }
        return o;
    }

    public void setAuthThemeConfig(GenAuthThemeConfig config) {
        themeConfig = config;
    }

    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answerNoCarrier(listener, requestCode);
    }

    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answerNoCarrier(listener, requestCode);
    }

    public void quitAuthActivity() {
    }

    private void answerNoCarrier(GenTokenListener listener, int requestCode) {
        JSONObject o = new JSONObject();
        try {
            o.put("resultCode", 200022);
            o.put("desc", "no carrier network");
        } catch (JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(requestCode, o));
    }
}
