package com.caldanor.icity.base.jsbridge;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

/**
 * 承载 BridgeWebView 的页面（Activity 或 Fragment）
 */
public interface IBridgeWebViewContainer {

    /**
     * H5 请求页面处理的消息
     */
    Object dispatch2NativeMsg(String methodName, JSONObject jsonObject);

    View getRootView();

    void showLoading();

    void hideLoading();

    void setChangedUrl(String url);

    default BridgeWebView getBridgeWebView() {
        return null;
    }

    default void doOnPageStarted() {
    }

    default void doOnPageFinished() {
    }

    default void doOnReceivedError(int errorCode) {
    }

    default void doOnReceivedSslError() {
    }

    default void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
