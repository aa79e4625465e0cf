package com.caldanor.comp_user_center.userinfo.model;

/**
 * 运营侧个人数据：是否已有收货地址、是否已开通发票助手及其地址
 */
public class AppPersonalBean {
    public boolean consigneeAddress;
    public boolean invoiceAssistant;
    public String invoiceUrl;
}
