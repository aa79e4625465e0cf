/*
 * Serializable holder for the values of one transaction: QR number, voucher number, two reserved
 * fields, a unique id and a password, each exposed through a plain getter and setter.
 */
package com.caldanor.icity.buscode.model;

import java.io.Serializable;

public class ExcessBean implements Serializable {
    private String qrNo;
    private String voucherNum;
    private String upReserved;
    private String reqReserved;
    private String uniqueId;
    /**
     * Stored as a plain String and not marked transient, so Java serialization writes it out along
     * with the other fields.
     */
    private String password;

    public String getQrNo() {
        return qrNo;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public String getUpReserved() {
        return upReserved;
    }

    public String getReqReserved() {
        return reqReserved;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPassword() {
        return password;
    }

    public void setQrNo(String qrNo) {
        this.qrNo = qrNo;
    }

    public void setVoucherNum(String voucherNum) {
        this.voucherNum = voucherNum;
    }

    public void setUpReserved(String upReserved) {
        this.upReserved = upReserved;
    }

    public void setReqReserved(String reqReserved) {
        this.reqReserved = reqReserved;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
