package com.caldanor.comp_user_center.address.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 收货地址（服务端字段 consigneeName、consigneePhone、detailAddress、label、isDefault）
 */
public class AddressBean {
    public int id;
    @JSONField(name = "consigneeName")
    public String name;
    @JSONField(name = "consigneePhone")
    public String phone;
    public String province;
    public String city;
    public String zone;
    @JSONField(name = "detailAddress")
    public String secondAddress;
    @JSONField(name = "label")
    public String tags;
    public boolean isDefault;

    /** 完整地址文字 */
    public String fullAddress() {
        return nz(province) + nz(city) + nz(zone) + nz(secondAddress);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
