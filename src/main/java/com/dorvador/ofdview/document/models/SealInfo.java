/*
 * Details of a seal: id, name and type (as listed), owner, validity.
 */
package com.dorvador.ofdview.document.models;

public class SealInfo extends Seal {
    private String Owner;
    private String ValidFrom;
    private String ValidTo;

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        ValidFrom = validFrom;
    }

    public String getValidTo() {
        return ValidTo;
    }

    public void setValidTo(String validTo) {
        ValidTo = validTo;
    }
}
