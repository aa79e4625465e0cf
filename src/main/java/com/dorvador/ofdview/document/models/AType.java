/*
 * An annotation kind (Type and optional Subtype) used to pick annotations to hide, export or import.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class AType implements Serializable {
    private String Type;
    private String SubType;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSubType() {
        return SubType;
    }

    public void setSubType(String subType) {
        SubType = subType;
    }
}
