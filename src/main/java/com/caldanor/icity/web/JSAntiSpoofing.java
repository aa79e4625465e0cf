package com.caldanor.icity.web;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.util.LogProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * H5 "safe"：检查运行环境（root、模拟器、调试）并把结果回给 H5，risk 为 1 表示环境有风险
 */
public class JSAntiSpoofing {
    private static final String TAG = "JSAntiSpoofing";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
    private static JSAntiSpoofing instance;

    public static synchronized JSAntiSpoofing getInstance() {
        if (instance == null) {
            instance = new JSAntiSpoofing();
        }
        return instance;
    }

    public void ydtAntiSpoofing(Activity activity, JSONObject data, CallBackFunction function) {
        boolean root = false;
        for (String path : SU_PATHS) {
            root |= new File(path).exists();
        }
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
        boolean debug = Debug.isDebuggerConnected()
                || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            JSONObject result = new JSONObject();
            result.put("isRoot", root ? "1" : "0");
            result.put("isEmulator", emulator ? "1" : "0");
            result.put("isDebug", debug ? "1" : "0");
            result.put("risk", root || emulator || debug ? "1" : "0");
            JSONObject json = new JSONObject();
            json.put("type", "safe");
            json.put("reqid", data != null ? data.optString("reqid") : "");
            json.put("data", result);
            if (function != null) {
                function.onCallBack(json.toString());
            }
        } catch (JSONException e) {
            LogProxy.w(TAG, e.getMessage());
        }
    }
}
