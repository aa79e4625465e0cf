package com.caldanor.icity.ib.wallet.model;

import java.io.Serializable;

/**
 * 钱包信息
 */
public class WalletInfoBean implements Serializable {
    /**
     * 是否已设置钱包密码（1 是）
     */
    public int hasWalletPassword;
    /**
     * 是否已绑定支付宝（1 是）
     */
    public int alipayBinding;
}
