package com.caldanor.icity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.icity.base.util.LogProxy;

/**
 * 业务 WebView 的页面回调：http(s) 页面在本 WebView 打开，其它协议（tel、mailto、应用 scheme）交给系统；
 * 页面加载完注入桥并发送公共数据
 */
public class IcityWebviewClient<T extends AbstractBridgeWebView> extends WebViewClient {
    private static final String TAG = "IcityWebviewClient";
    private final T webView;

    public IcityWebviewClient(T webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(url);
    }

    private boolean overrideUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            if (webView instanceof NewBridgeWebview) {
                ((NewBridgeWebview) webView).setChangedUrl(url);
            }
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            LogProxy.w(TAG, "no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView instanceof NewBridgeWebview) {
            ((NewBridgeWebview) webView).setChangedUrl(url);
        }
        webView.doOnPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
        webView.sendCommonDataToWeb();
        webView.doOnPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            webView.doOnReceivedError(error.getErrorCode());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.doOnReceivedError(errorCode);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        webView.doOnReceivedSslError();
    }
}
