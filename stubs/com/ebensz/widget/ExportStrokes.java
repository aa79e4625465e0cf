/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * an exported stroke; its width may be rescaled.
 */
package com.ebensz.widget;

import com.ebensz.epen.Strokes;

public class ExportStrokes extends ExportData {

    public ExportStrokes(Strokes strokes, int color, float width) {
        super(strokes, color, width);
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
