/*
 * The fields of an electronic invoice the engine reads from a document.
 */
package com.dorvador.ofdview.models;

import java.io.Serializable;

public class InvoiceInfo implements Serializable {
    private String InvoiceCode;
    private String InvoiceNo;
    private String IssueDate;
    private String BuyerName;
    private String BuyerTaxID;
    private String SellerName;
    private String SellerTaxID;
    private String TaxExclusiveTotalAmount;
    private String TaxTotalAmount;
    private String TaxInclusiveTotalAmount;

    public String getInvoiceCode() {
        return InvoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        InvoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return InvoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        InvoiceNo = invoiceNo;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(String issueDate) {
        IssueDate = issueDate;
    }

    public String getBuyerName() {
        return BuyerName;
    }

    public void setBuyerName(String buyerName) {
        BuyerName = buyerName;
    }

    public String getBuyerTaxID() {
        return BuyerTaxID;
    }

    public void setBuyerTaxID(String buyerTaxID) {
        BuyerTaxID = buyerTaxID;
    }

    public String getSellerName() {
        return SellerName;
    }

    public void setSellerName(String sellerName) {
        SellerName = sellerName;
    }

    public String getSellerTaxID() {
        return SellerTaxID;
    }

    public void setSellerTaxID(String sellerTaxID) {
        SellerTaxID = sellerTaxID;
    }

    public String getTaxExclusiveTotalAmount() {
        return TaxExclusiveTotalAmount;
    }

    public void setTaxExclusiveTotalAmount(String taxExclusiveTotalAmount) {
        TaxExclusiveTotalAmount = taxExclusiveTotalAmount;
    }

    public String getTaxTotalAmount() {
        return TaxTotalAmount;
    }

    public void setTaxTotalAmount(String taxTotalAmount) {
        TaxTotalAmount = taxTotalAmount;
    }

    public String getTaxInclusiveTotalAmount() {
        return TaxInclusiveTotalAmount;
    }

    public void setTaxInclusiveTotalAmount(String taxInclusiveTotalAmount) {
        TaxInclusiveTotalAmount = taxInclusiveTotalAmount;
    }
}
