package com.caldanor.icity.ib.wallet.model;

/**
 * 支付宝授权所需的应用信息（由服务端下发）
 */
public class AlipayInfo {
    public String appID;
    public String pid;
    public String rsa2PrivateKey;
}
