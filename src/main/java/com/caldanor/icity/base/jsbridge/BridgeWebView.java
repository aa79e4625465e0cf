package com.caldanor.icity.base.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.caldanor.icity.base.util.LogProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 与原生互相调用的 WebView。
 * H5 端：window.WebViewJavascriptBridge.callHandler(name, data, callback) / registerHandler(name, fn)；
 * 消息经 JavascriptInterface "IcityNativeBridge" 以 JSON 传递：
 * {handlerName, data, callbackId} 或 {responseId, responseData}。
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    public static final String JS_INTERFACE = "IcityNativeBridge";

    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},u=0;"
            + "function s(m){window." + JS_INTERFACE + ".postMessage(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){h[n]=f;},"
            + "callHandler:function(n,d,f){var m={handlerName:n,data:d};if(f){var id='js_'+(++u);c[id]=f;m.callbackId=id;}s(m);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var f=c[m.responseId];if(f){f(m.responseData);delete c[m.responseId];}return;}"
            + "var r=m.callbackId?function(d){s({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var hd=h[m.handlerName];if(hd){hd(m.data,r);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsReceiver(), JS_INTERFACE);
    }

    /**
     * 页面加载完后注入 H5 端的桥
     */
    public void injectBridge() {
        loadUrl(BRIDGE_JS);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        handlers.remove(handlerName);
    }

    /**
     * 调用 H5 注册的处理函数
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String id = "native_" + (++uniqueId) + "_" + System.currentTimeMillis();
                callbacks.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (Exception e) {
            LogProxy.e(TAG, "callHandler", e);
        }
        sendToWeb(message);
    }

    private void sendToWeb(JSONObject message) {
        String js = "javascript:window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");";
        mainHandler.post(() -> loadUrl(js));
    }

    /**
     * 处理 H5 发来的一条 JSON 消息（在主线程）
     */
    public void handleMessageFromWeb(String json) {
        try {
            JSONObject m = new JSONObject(json);
            String responseId = m.optString("responseId");
            if (!responseId.isEmpty()) {
                CallBackFunction f = callbacks.remove(responseId);
                if (f != null) {
                    f.onCallBack(m.optString("responseData"));
                }
                return;
            }
            final String callbackId = m.optString("callbackId");
            CallBackFunction response = data -> {
                if (callbackId.isEmpty()) {
                    return;
                }
                JSONObject r = new JSONObject();
                try {
                    r.put("responseId", callbackId);
                    r.put("responseData", data);
                } catch (Exception ignored) {
                }
                sendToWeb(r);
            };
            BridgeHandler handler = handlers.get(m.optString("handlerName"));
            if (handler != null) {
                handler.handler(m.optString("data"), response);
            } else {
                LogProxy.w(TAG, "no handler for " + m.optString("handlerName"));
            }
        } catch (Exception e) {
            LogProxy.e(TAG, "handleMessageFromWeb", e);
        }
    }

    private class JsReceiver {
        @JavascriptInterface
        public void postMessage(String json) {
            mainHandler.post(() -> handleMessageFromWeb(json));
        }
    }
}
