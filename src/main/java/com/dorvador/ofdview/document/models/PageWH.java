/*
 * Size of a page in millimetres and the box its content takes.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;
import java.io.Serializable;

public class PageWH implements Serializable {
    private int Page;
    private float Width;
    private float Height;
    private RectF ContentBox;

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        Page = page;
    }

    public float getWidth() {
        return Width;
    }

    public void setWidth(float width) {
        Width = width;
    }

    public float getHeight() {
        return Height;
    }

    public void setHeight(float height) {
        Height = height;
    }

    public RectF getContentBox() {
        return ContentBox;
    }

    public void setContentBox(RectF contentBox) {
        ContentBox = contentBox;
    }
}
