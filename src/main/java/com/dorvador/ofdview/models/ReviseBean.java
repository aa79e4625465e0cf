/*
 * One card of the revision panel: its annotation, its top, and the areas of the card, its title and its more button (panel coordinates).
 */
package com.dorvador.ofdview.models;

import android.graphics.RectF;

public class ReviseBean {
    private AnnotationModel annotationModel;
    private float top;
    private RectF allRectf;
    private RectF titleRectf;
    private RectF moreRectf;

    public AnnotationModel getAnnotationModel() {
        return annotationModel;
    }

    public void setAnnotationModel(AnnotationModel annotationModel) {
        this.annotationModel = annotationModel;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public RectF getAllRectf() {
        return allRectf;
    }

    public void setAllRectf(RectF allRectf) {
        this.allRectf = allRectf;
    }

    public RectF getTitleRectf() {
        return titleRectf;
    }

    public void setTitleRectf(RectF titleRectf) {
        this.titleRectf = titleRectf;
    }

    public RectF getMoreRectf() {
        return moreRectf;
    }

    public void setMoreRectf(RectF moreRectf) {
        this.moreRectf = moreRectf;
    }
}
