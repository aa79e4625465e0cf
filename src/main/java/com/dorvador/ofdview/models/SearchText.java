/*
 * One search hit as the view draws it: page, text, the rectangles on the page and whether it is the selected hit.
 */
package com.dorvador.ofdview.models;

import android.graphics.RectF;
import java.util.List;

public class SearchText {
    private int page;
    private String text;
    private List<RectF> rects;
    private boolean selected;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<RectF> getRects() {
        return rects;
    }

    public void setRects(List<RectF> rects) {
        this.rects = rects;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
