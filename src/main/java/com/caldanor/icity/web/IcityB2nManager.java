package com.caldanor.icity.web;

import com.caldanor.icity.base.jsbridge.BaseB2NManager;
import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * H5 调原生处理链的业务一环：消息交给 Bridge2NativeManager，它不认识的交给链上的下一个
 */
public class IcityB2nManager extends BaseB2NManager {
    private final Bridge2NativeManager mB2nManager;

    /**
     * @param comeFrom 页面类名（登录后回到该页）
     * @param fromPage 来源页标记
     */
    public IcityB2nManager(BaseB2NManager nextManager, IBridgeWebViewContainer webViewContainer, AbstractBridgeWebView bridgeWebView,
                           int level, String comeFrom, String fromPage) {
        super(nextManager);
        mB2nManager = new Bridge2NativeManager(webViewContainer, bridgeWebView, level, comeFrom, fromPage);
    }

    public Bridge2NativeManager getmB2nManager() {
        return mB2nManager;
    }

    /**
     * bridgeToNative 返回本管理者表示已处理；返回 null 时，已经回应过页面的也算处理完，
     * 没有回应的（不认识的功能）交给链上的下一个
     */
    @Override
    public BaseB2NManager findMessage(int type, String message, CallBackFunction function, BridgeWebView webView) {
        AtomicBoolean answered = new AtomicBoolean(false);
        CallBackFunction reply = function == null ? null : data -> {
            answered.set(true);
            function.onCallBack(data);
        };
        if (mB2nManager.bridgeToNative(this, message, reply) != null || answered.get()) {
            return null;
        }
        return getNextManager();
    }

    @Override
    public BaseB2NManager noDeal(int type, CallBackFunction function) {
        return getNextManager() != null ? getNextManager().noDeal(type, function) : null;
    }
}
