/*
 * Picks the payment implementation from payType (1 Alipay, 2 WeChat, 3 UnionPay) and launches it
 * on request. Any other payType leaves no implementation, so payLaunch does nothing.
 */
package com.talvotro.comp_pay;

import android.app.Activity;

import com.caldanor.icity.ib.pay.IPayAction;

public class PayAction {

    private IPayAction mIPay;

    public PayAction(Activity activity, String payParams, int payType) {
        if (payType == 1)
            mIPay = new AliPay(activity,payParams);
        else if (payType == 2)
            mIPay = new WeChatPay(activity,payParams);
        else if (payType == 3)
            mIPay = new UnionPay(activity,payParams);
    }

    public void payLaunch(){
        if (mIPay != null)
            mIPay.launchSDK();
    }

}
