package com.caldanor.icity.base.jsbridge;

import org.json.JSONObject;

/**
 * 处理链的末端：回应没有任何管理者认识的消息
 */
public class CommonB2NManager extends BaseB2NManager {

    public CommonB2NManager() {
        super(null);
    }

    @Override
    public BaseB2NManager findMessage(int type, String message, CallBackFunction function, BridgeWebView webView) {
        return nextManager != null ? nextManager : this;
    }

    @Override
    public BaseB2NManager noDeal(int type, CallBackFunction function) {
        if (function != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", "-1");
                result.put("message", "unsupported");
                function.onCallBack(result.toString());
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
