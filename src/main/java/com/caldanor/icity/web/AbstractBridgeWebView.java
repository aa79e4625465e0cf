package com.caldanor.icity.web;

import com.caldanor.icity.ib.ICityHttpOperation;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.share.OnSharedListener;

import org.json.JSONObject;

/**
 * 业务 WebView 的约定：页面状态回调、H5 与原生互发消息、页面结果转交
 */
public abstract class AbstractBridgeWebView extends BridgeWebView implements IBridge2Web, OnSharedListener {

    public AbstractBridgeWebView(Context context) {
        super(context);
    }

    public AbstractBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 页面地址里的服务主机（*.example）按服务地址设置改写
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(ICityHttpOperation.resolveUrl(url));
    }

    /**
     * 注册 H5 调原生的处理函数
     */
    public abstract void registerBridge2Native();

    /**
     * 原生内部消息（分享、加载框、定位结果等）
     */
    public abstract Object dispatch2NativeMsg(String methodName, JSONObject jsonObject);

    public abstract void doOnPageStarted();

    public abstract void doOnPageFinished();

    public abstract void doOnReceivedError(int errorCode);

    public abstract void doOnReceivedSslError();

    /**
     * 回应 H5 最近一次带回调的请求
     */
    public abstract void executeCallback(String msg);

    public abstract void onWebViewActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract WebView getWebview();
}
