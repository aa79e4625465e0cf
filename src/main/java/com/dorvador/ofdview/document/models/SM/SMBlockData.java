/*
 * Block data (MB) of an SM-encrypted document.
 */
package com.dorvador.ofdview.document.models.SM;

import java.io.Serializable;

public class SMBlockData implements Serializable {
    private String Data;
    private String Type;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
