/*
 * One block of a multi-text annotation (JSON list): the text and its signer line.
 */
package com.dorvador.ofdview.models;

import java.io.Serializable;

public class MultiText implements Serializable {
    private String signInfo;
    private String text;

    public String getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
