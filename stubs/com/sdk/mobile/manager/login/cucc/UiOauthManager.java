/*
 * Stand-in for the China Unicom one-tap login SDK (not served): a sign-in service. There is no SIM
 * or carrier gateway here, so pre-login fails with status 1 (no mobile network) on the main thread
 * and no auth screen opens.
 */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.OnCustomViewListener;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.manager.UiConfig;

public class UiOauthManager {
    private static UiOauthManager instance;
    private OnCustomViewListener otherLoginListener;

    public static synchronized UiOauthManager getInstance(Context context) {
        if (instance == null) instance = new UiOauthManager();
        return instance;
    }

    public void setOtherLoginListener(OnCustomViewListener listener) {
        otherLoginListener = listener;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void login(int timeoutSeconds, CallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onFailed(1, 1, "no carrier network", ""));
    }

    public void openActivity(UiConfig config, int timeoutSeconds, UiOauthListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailed(new OauthResultMode(1, "no carrier network", 1, null), new UiHandler()));
    }
}
