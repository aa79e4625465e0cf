/*
 * The magnified picture under the finger and where it was taken.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;

public class MagnifierModel {
    private int page;
    private Bitmap magnifierBitmap;
    private float x;
    private float y;

    public MagnifierModel(int page, Bitmap magnifierBitmap, float x, float y) {
        this.page = page;
        this.magnifierBitmap = magnifierBitmap;
        this.x = x;
        this.y = y;
    }

    public boolean isRecycled() {
        return magnifierBitmap == null || magnifierBitmap.isRecycled();
    }

    public int getPage() {
        return page;
    }

    public Bitmap getMagnifierBitmap() {
        return magnifierBitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
