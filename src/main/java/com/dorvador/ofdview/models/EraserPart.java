/*
 * The bitmap of a page area the eraser redraws, with its page and page-relative bounds.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class EraserPart {
    private int page;
    private Bitmap bitmap;
    private RectF pageRelativeBounds;

    public EraserPart(int page, Bitmap bitmap, RectF pageRelativeBounds) {
        this.page = page;
        this.bitmap = bitmap;
        this.pageRelativeBounds = pageRelativeBounds;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getPageRelativeBounds() {
        return pageRelativeBounds;
    }
}
