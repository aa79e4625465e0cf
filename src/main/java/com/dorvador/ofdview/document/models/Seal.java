/*
 * A seal offered by an e-seal plugin.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class Seal implements Serializable {
    private String SealID;
    private String SealName;
    private String SealType;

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
}
