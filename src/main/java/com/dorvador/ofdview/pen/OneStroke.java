/*
 * One pen stroke: its samples as written (circles) and before re-scaling (oldCircles), the outline
 * parts a vector save builds from them, and the pen mode and colour it was written with.
 */
package com.dorvador.ofdview.pen;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OneStroke implements Serializable {

    private long id;
    private int page;
    private int penMode;
    private int penColor;
    private boolean end;
    private final List<Circle> circles = new ArrayList<>();
    private final List<Circle> oldCircles = new ArrayList<>();
    /** Rebuilt from the circles when needed, so not kept when the stroke is saved. */
    private transient List<Part> parts;

    /**
     * A piece of the stroke outline: points along one side (start) and back along the other
     * (end).
     */
    public static class Part {
        private final List<PointF> startPoints = new ArrayList<>();
        private final List<PointF> endPoints = new ArrayList<>();

        public List<PointF> getStartPoints() {
            return startPoints;
        }

        public List<PointF> getEndPoints() {
            return endPoints;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPenMode() {
        return penMode;
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Circle> getOldCircles() {
        return oldCircles;
    }

    public List<Part> getParts() {
        if (parts == null) {
            parts = new ArrayList<>();
        }
        return parts;
    }
}
