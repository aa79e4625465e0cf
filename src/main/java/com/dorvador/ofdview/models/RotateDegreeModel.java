/*
 * The rotate dial shown while an annotation turns: page, centre and angle (radians).
 */
package com.dorvador.ofdview.models;

public class RotateDegreeModel {
    private int page;
    private float x;
    private float y;
    private double theta;

    public RotateDegreeModel(int page, float x, float y, double theta) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.theta = theta;
    }

    public int getPage() {
        return page;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public double getTheta() {
        return theta;
    }
}
