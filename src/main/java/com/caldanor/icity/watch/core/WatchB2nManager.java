/*
 * Handles bridge messages from a web view by parsing a JSON payload and calling openPtt or
 * openVideo on the host wrapper with the message's weakCode. The callback function is never
 * invoked, and no follow-up manager is ever returned.
 */
package com.caldanor.icity.watch.core;

import android.text.TextUtils;

import com.caldanor.icity.base.jsbridge.BaseB2NManager;
import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.garbenor.sdk.app.HostWrapper;

import org.json.JSONObject;

public class WatchB2nManager extends BaseB2NManager {

    public WatchB2nManager() {
        super(null);
    }

    @Override
    public BaseB2NManager findMessage(int istreamCode, String message, final CallBackFunction function, BridgeWebView webView) {
        dealFace(message, function);

        return null;
    }

    private void dealFace(String message, CallBackFunction function) {
        try {
            JSONObject json = new JSONObject(message);
            String weakCode = json.optString("weakCode");
            String type = json.optString("type");
            // Type "1" calls openPtt and "2" calls openVideo; any other or missing type does
            // nothing.
            if (TextUtils.equals("1", type)) {
                HostWrapper.getInstance().openPtt(weakCode);
            } else if (TextUtils.equals("2", type)) {
                HostWrapper.getInstance().openVideo(weakCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public BaseB2NManager noDeal(int whichReq, CallBackFunction function) {
        return null;
    }


}
