/*
 * One row of the invoice export to xlsx, taken from an InvoiceInfo.
 */
package com.dorvador.ofdview.models;

import java.io.Serializable;

public class ExcelInvoiceTitle implements Serializable {
    private String InvoiceCode;
    private String InvoiceNo;
    private String IssueDate;
    private String BuyerName;
    private String SellerName;
    private String TaxExclusiveTotalAmount;
    private String TaxTotalAmount;
    private String TaxInclusiveTotalAmount;

    public ExcelInvoiceTitle(InvoiceInfo info) {
        InvoiceCode = info.getInvoiceCode();
        InvoiceNo = info.getInvoiceNo();
        IssueDate = info.getIssueDate();
        BuyerName = info.getBuyerName();
        SellerName = info.getSellerName();
        TaxExclusiveTotalAmount = info.getTaxExclusiveTotalAmount();
        TaxTotalAmount = info.getTaxTotalAmount();
        TaxInclusiveTotalAmount = info.getTaxInclusiveTotalAmount();
    }

    public String getInvoiceCode() {
        return InvoiceCode;
    }

    public String getInvoiceNo() {
        return InvoiceNo;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public String getBuyerName() {
        return BuyerName;
    }

    public String getSellerName() {
        return SellerName;
    }

    public String getTaxExclusiveTotalAmount() {
        return TaxExclusiveTotalAmount;
    }

    public String getTaxTotalAmount() {
        return TaxTotalAmount;
    }

    public String getTaxInclusiveTotalAmount() {
        return TaxInclusiveTotalAmount;
    }
}
