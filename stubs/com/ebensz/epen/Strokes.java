/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * one stroke as x,y pairs with a pressure and an event time per point.
 */
package com.ebensz.epen;

import android.graphics.Matrix;

public class Strokes {

    private float[] points;
    private float[] pressures;
    private long[] eventTimes;

    public Strokes(float[] points, float[] pressures, long[] eventTimes) {
        this.points = points == null ? new float[0] : points.clone();
        this.pressures = pressures == null ? new float[0] : pressures.clone();
        this.eventTimes = eventTimes == null ? new long[0] : eventTimes.clone();
    }

    public float[] getPoints() {
        return points;
    }

    public float[] getPressures() {
        return pressures;
    }

    public long[] getEventTimes() {
        return eventTimes;
    }

    public int getPointCount() {
        return points.length / 2;
    }

    public void offset(float dx, float dy) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
    }

    public void transform(Matrix matrix) {
        matrix.mapPoints(points);
    }
}
