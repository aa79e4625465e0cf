/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the colour attribute of a node.
 */
package com.ebensz.eink.style;

public class ForegroundColor {

    private final int color;

    public ForegroundColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
