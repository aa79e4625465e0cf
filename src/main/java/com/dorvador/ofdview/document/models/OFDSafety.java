/*
 * The document's permissions (edit, annotate, export, print, signature).
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDSafety implements Serializable {
    private boolean Edit;
    private boolean Annot;
    private boolean Export;
    private boolean Signature;
    private boolean Watermark;
    private boolean PrintScreen;
    private int Copies;
    private String StartDate;
    private String EndDate;

    public boolean isEdit() {
        return Edit;
    }

    public void setEdit(boolean edit) {
        Edit = edit;
    }

    public boolean isAnnot() {
        return Annot;
    }

    public void setAnnot(boolean annot) {
        Annot = annot;
    }

    public boolean isExport() {
        return Export;
    }

    public void setExport(boolean export) {
        Export = export;
    }

    public boolean isSignature() {
        return Signature;
    }

    public void setSignature(boolean signature) {
        Signature = signature;
    }

    public boolean isWatermark() {
        return Watermark;
    }

    public void setWatermark(boolean watermark) {
        Watermark = watermark;
    }

    public boolean isPrintScreen() {
        return PrintScreen;
    }

    public void setPrintScreen(boolean printScreen) {
        PrintScreen = printScreen;
    }

    public int getCopies() {
        return Copies;
    }

    public void setCopies(int copies) {
        Copies = copies;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }
}
