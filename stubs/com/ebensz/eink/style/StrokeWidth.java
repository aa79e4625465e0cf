/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the width attribute of a node.
 */
package com.ebensz.eink.style;

public class StrokeWidth {

    private final float width;

    public StrokeWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }
}
