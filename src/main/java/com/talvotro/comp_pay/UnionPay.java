/*
 * Starts a UnionPay payment from a transaction number taken from the "tn" field of the given JSON.
 * When the string is not valid JSON, the whole string is used instead.
 */
package com.talvotro.comp_pay;

import android.app.Activity;

import com.caldanor.icity.ib.pay.IPayAction;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPay implements IPayAction {

    private Activity context;
    private String info;
    private String serverMode = "01";//接入模式   01-测试   00-生产

    public UnionPay(Activity activity,String info1) {
        context = activity;
        try {
            JSONObject object = new JSONObject(info1);
            info = object.optString("tn");
        } catch (JSONException e) {
            e.printStackTrace();
            info = info1;
        }
        // The constructor always replaces the field's initial value, so every launch passes "00".
        serverMode = "00";//使用生产模式
    }


    @Override
    public void launchSDK() {
        UPPayAssistEx.startPay(context, null, null, info, serverMode);
    }
}
