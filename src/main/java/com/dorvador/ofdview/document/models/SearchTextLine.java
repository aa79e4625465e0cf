/*
 * One hit of a text search on one line; a hit that runs on to the next line links it in NextRect.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;
import java.io.Serializable;

public class SearchTextLine implements Serializable {
    private int PageIndex;
    private String Text;
    private RectF Rect;
    private SearchTextLine NextRect;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public RectF getRect() {
        return Rect;
    }

    public void setRect(RectF rect) {
        Rect = rect;
    }

    public SearchTextLine getNextRect() {
        return NextRect;
    }

    public void setNextRect(SearchTextLine nextRect) {
        NextRect = nextRect;
    }
}
