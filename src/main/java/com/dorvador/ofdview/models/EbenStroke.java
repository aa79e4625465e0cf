/*
 * One ebensz pen stroke on a page: points, pressures and times, colour and width, and the other pages the same stroke crossed.
 */
package com.dorvador.ofdview.models;

import java.io.Serializable;
import java.util.List;

public class EbenStroke implements Serializable {
    private long id;
    private int page;
    private float[] points;
    private float[] pressures;
    private long[] times;
    private int pointCount;
    private int color;
    private float width;
    private List<Integer> connectPages;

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

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public float[] getPressures() {
        return pressures;
    }

    public void setPressures(float[] pressures) {
        this.pressures = pressures;
    }

    public long[] getTimes() {
        return times;
    }

    public void setTimes(long[] times) {
        this.times = times;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public List<Integer> getConnectPages() {
        return connectPages;
    }

    public void setConnectPages(List<Integer> connectPages) {
        this.connectPages = connectPages;
    }
}
