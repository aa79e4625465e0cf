package com.caldanor.icity.ib.wallet.model;

import java.io.Serializable;

/**
 * 实名认证信息
 */
public class VerifyBean implements Serializable {
    public String idCard;
    public String custName;
    public String checkPhone;
    public boolean faceRealNameCheck;
    public boolean phoneRealNameCheck;
    public String isRealName;
}
