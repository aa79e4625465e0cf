/*
 * A colour of a graphic unit (stroke or fill), as an ARGB int.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDColor implements Serializable {

    private int Color;

    public int getColor() {
        return Color;
    }

    public void setColor(int color) {
        Color = color;
    }
}
