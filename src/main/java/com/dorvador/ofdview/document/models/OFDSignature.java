/*
 * One signature of the document and the stamps it shows on pages (1-based page numbers).
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.List;

public class OFDSignature implements Serializable {

    private int SignatureId;
    private String Type;
    private String Signer;
    private String SignDateTime;
    private List<PageInfo> SignStampList;

    /** Where one stamp of the signature sits: page (1-based) and rectangle in page units. */
    public static class PageInfo implements Serializable {
        private int Page;
        private RectF RectF;

        public int getPage() {
            return Page;
        }

        public RectF getRectF() {
            return RectF;
        }
    }

    public int getSignatureId() {
        return SignatureId;
    }

    public String getType() {
        return Type;
    }

    public String getSigner() {
        return Signer;
    }

    public String getSignDateTime() {
        return SignDateTime;
    }

    public List<PageInfo> getSignStampList() {
        return SignStampList;
    }
}
