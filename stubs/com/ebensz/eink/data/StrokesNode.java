/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * a stroke on the ink canvas with its colour and width.
 */
package com.ebensz.eink.data;

import com.ebensz.eink.style.ForegroundColor;
import com.ebensz.eink.style.StrokeWidth;
import com.ebensz.epen.Strokes;

public class StrokesNode {

    private Strokes strokeData;
    private int color = 0xff000000;
    private float width = 1f;

    public void setStrokeData(Strokes strokes) {
        strokeData = strokes;
    }

    public Strokes getStrokeData() {
        return strokeData;
    }

    public void setAttribute(Object attribute) {
        if (attribute instanceof ForegroundColor) {
            color = ((ForegroundColor) attribute).getColor();
        } else if (attribute instanceof StrokeWidth) {
            width = ((StrokeWidth) attribute).getWidth();
        }
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
