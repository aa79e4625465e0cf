/*
 * An outline (table of contents) entry with its target page and children.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.List;

public class OutLine implements Serializable {
    private String Title;
    private int PageIndex;
    private float X;
    private float Y;
    private List<OutLine> Children;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public float getX() {
        return X;
    }

    public void setX(float x) {
        X = x;
    }

    public float getY() {
        return Y;
    }

    public void setY(float y) {
        Y = y;
    }

    public List<OutLine> getChildren() {
        return Children;
    }

    public void setChildren(List<OutLine> children) {
        Children = children;
    }
}
