/*
 * The path an eraser gesture drew on one page, its width and last point.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Path;

public class EraserPath {
    public int page;
    public Path path;
    public float width;
    public float lastX;
    public float lastY;

    public EraserPath(int page, Path path, float width) {
        this.page = page;
        this.path = path;
        this.width = width;
    }
}
