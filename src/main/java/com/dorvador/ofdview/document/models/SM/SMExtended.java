/*
 * Extended data of an SM-encrypted document.
 */
package com.dorvador.ofdview.document.models.SM;

import java.io.Serializable;

public class SMExtended implements Serializable {
    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
