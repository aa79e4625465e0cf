/*
 * A rectangle in page coordinates (millimetres) as the engine reports and takes it: Boundary of
 * annotations, graphic units and text. Kept apart from RectF so that it serialises with Gson;
 * Utils.ofdRectToRectf converts it for drawing.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

import java.io.Serializable;

public class OFDRectF implements Serializable {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public OFDRectF() {
    }

    public OFDRectF(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public OFDRectF(RectF r) {
        if (r != null) {
            set(r.left, r.top, r.right, r.bottom);
        }
    }

    public OFDRectF(OFDRectF r) {
        if (r != null) {
            set(r.left, r.top, r.right, r.bottom);
        }
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(RectF r) {
        set(r.left, r.top, r.right, r.bottom);
    }

    public void set(OFDRectF r) {
        set(r.left, r.top, r.right, r.bottom);
    }

    public final float width() {
        return right - left;
    }

    public final float height() {
        return bottom - top;
    }

    public final float centerX() {
        return (left + right) * 0.5f;
    }

    public final float centerY() {
        return (top + bottom) * 0.5f;
    }

    public boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    public void offset(float dx, float dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    public boolean contains(float x, float y) {
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    /** Grows this rectangle to hold the other one; an empty other leaves it as it is. */
    public void union(float l, float t, float r, float b) {
        if (l < r && t < b) {
            if (left < right && top < bottom) {
                if (left > l) left = l;
                if (top > t) top = t;
                if (right < r) right = r;
                if (bottom < b) bottom = b;
            } else {
                set(l, t, r, b);
            }
        }
    }

    public void union(RectF r) {
        union(r.left, r.top, r.right, r.bottom);
    }

    public void union(OFDRectF r) {
        union(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public String toString() {
        return "OFDRectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
