/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * an item exported from the ink canvas: its data (Strokes), colour and width.
 */
package com.ebensz.widget;

public class ExportData {

    protected Object data;
    protected int color;
    protected float width;

    public ExportData(Object data, int color, float width) {
        this.data = data;
        this.color = color;
        this.width = width;
    }

    public Object getData() {
        return data;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
