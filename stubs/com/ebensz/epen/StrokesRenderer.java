/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * a finished stroke with the colour and width it was drawn in.
 */
package com.ebensz.epen;

public class StrokesRenderer {

    private final Strokes data;
    private final int color;
    private final float width;

    public StrokesRenderer(Strokes data, int color, float width) {
        this.data = data;
        this.color = color;
        this.width = width;
    }

    public Strokes getData() {
        return data;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
