/*
 * One sample of a pen stroke: a disc at (x, y) with radius r on a page, plus the random texture
 * angle and the matrix some pens draw it with.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;

public class Circle implements Serializable {

    public int page;
    public float x;
    public float y;
    public float r;
    public float degree;
    public transient Matrix matrix;

    public Circle() {
    }

    public Circle(int page, float x, float y, float r) {
        setValue(page, x, y, r);
    }

    public void setValue(int page, float x, float y, float r) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.r = r;
    }

    public void setValue(Circle c) {
        setValue(c.page, c.x, c.y, c.r);
        this.degree = c.degree;
        this.matrix = c.matrix;
    }

    public RectF getRectF() {
        return new RectF(x - r, y - r, x + r, y + r);
    }

    /** The bounds with position and radius scaled by ratio. */
    public RectF getRectF(float ratio) {
        return new RectF((x - r) * ratio, (y - r) * ratio, (x + r) * ratio, (y + r) * ratio);
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void scale(float s) {
        x *= s;
        y *= s;
        r *= s;
    }
}
