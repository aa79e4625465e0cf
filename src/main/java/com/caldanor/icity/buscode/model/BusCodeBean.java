/*
 * Serializable holder for one generated bus QR code result: open state, QR number, validity time,
 * order number and icon URL, all kept as Strings with no parsing or checks.
 */
package com.caldanor.icity.buscode.model;

import java.io.Serializable;

public class BusCodeBean implements Serializable {
    private String openState;
    private String qrNo;
    /**
     * Kept as raw text; any conversion to a time or duration happens in the caller.
     */
    private String qrValidTime;
    private String orderNumber;
    private String iconUrl;

    public void setOpenState(String openState) {
        this.openState = openState;
    }

    public void setQrNo(String qrNo) {
        this.qrNo = qrNo;
    }

    public void setQrValidTime(String qrValidTime) {
        this.qrValidTime = qrValidTime;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOpenState() {
        return openState;
    }

    public String getQrNo() {
        return qrNo;
    }

    public String getQrValidTime() {
        return qrValidTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
