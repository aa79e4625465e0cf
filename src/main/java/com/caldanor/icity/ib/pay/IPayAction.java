package com.caldanor.icity.ib.pay;

/**
 * 一种支付渠道：拉起对应的支付 SDK
 */
public interface IPayAction {
    void launchSDK();
}
