/*
 * Details of a seal: id, name, owner, validity.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class SealInfo implements Serializable {
    private String SealID;
    private String SealName;
    private String SealType;
    private String Owner;
    private String ValidFrom;
    private String ValidTo;

    public String getSealID() {
        return SealID;
    }

    public void setSealID(String sealID) {
        SealID = sealID;
    }

    public String getSealName() {
        return SealName;
    }

    public void setSealName(String sealName) {
        SealName = sealName;
    }

    public String getSealType() {
        return SealType;
    }

    public void setSealType(String sealType) {
        SealType = sealType;
    }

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
