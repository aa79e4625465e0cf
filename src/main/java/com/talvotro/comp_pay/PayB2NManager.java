package com.talvotro.comp_pay;

import android.app.Activity;
import android.content.Context;

import com.caldanor.icity.base.jsbridge.BaseB2NManager;
import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.base.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * H5 的微信支付（WebType_iCityPay_WeChatPay）：消息里的下单参数交给微信支付；
 * 支付结果由 WXPayEntryActivity 送到收银台
 */
public class PayB2NManager extends BaseB2NManager {

    public PayB2NManager() {
        super(null);
    }

    @Override
    public BaseB2NManager findMessage(int level, String message, CallBackFunction function, BridgeWebView webView) {
        try {
            JSONObject data = new JSONObject(message).optJSONObject("data");
            Context context = webView.getContext();
            if (data != null && context instanceof Activity) {
                new PayAction((Activity) context, data.toString(), 2).payLaunch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BaseB2NManager noDeal(int type, CallBackFunction function) {
        return null;
    }
}
