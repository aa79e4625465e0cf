/*
 * Reports an app conversion event to the backend, but only when the build's channel equals one
 * fixed value. It builds a four-field form from a hashed stored device id, the current time and
 * the given type, posts it with headers, and handles the reply on the main thread. A reply code of
 * "0000" clears the stored first_init_time flag; any other code, or a failed request, is only
 * logged.
 */
package com.caldanor.icity.ib.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class XiaoMiConvertUtils {
    private static final String TAG = "XiaoMiConvertUtils";
    public static final String APP_ACTIVE = "APP_ACTIVE";
    public static final String APP_REGISTER = "APP_REGISTER";
    public static final String APP_RETENTION = "APP_RETENTION";

    /**
     * @param convertType APP_ACTIVE:首次启动 APP_REGISTER:首次注册成功 APP_RETENTION:转化活跃日志
     */
    public static void sendConvertRecord(final String convertType) {
        String channel = AppInfoUtil.getUmChannel(BaseApplication.getInstance().getApplicationContext());
        // A different channel, or a null one, returns here before any request is built or sent.
        if (!TextUtils.equals(channel, "xiaomi")) {
            return;
        }
        ArrayMap arrayMap = new ArrayMap();
        // The DEVICE_ID preference is sent only as its MD5 digest.
        arrayMap.put("deviceId", EncryptUtil.md5(SpHelper.getInstance().readStringPreference("DEVICE_ID")));
        // Epoch milliseconds as text, for example 1700000000000 becomes "1700000000000".
        arrayMap.put("convertTime", "" + System.currentTimeMillis());
        arrayMap.put("convertType", convertType);
        arrayMap.put("channel", "xiaomi");
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.city-app.example:8443/operation/channel/channelConvert")
                .params(arrayMap)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals(jsonObject.optString("code"), "0000")) {
                        // Only a "0000" code sets first_init_time to false. The log text joins
                        // type and outcome with no space, giving for example "APP_ACTIVEsuccess".
                        SpHelper.getInstance().writeToPreferences("first_init_time", false);
                        LogProxy.i(TAG, convertType + "success");
                    } else {
                        LogProxy.i(TAG, convertType + "failed");
                    }
                }, error -> {
                    LogProxy.i(TAG, convertType + "failed");
                });
    }
}
