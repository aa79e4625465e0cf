/*
 * A run of page text with its boundary, as text selection returns it.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDText implements Serializable {
    private String Text;
    private OFDRectF Boundary;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public OFDRectF getBoundary() {
        return Boundary;
    }

    public void setBoundary(OFDRectF boundary) {
        Boundary = boundary;
    }
}
