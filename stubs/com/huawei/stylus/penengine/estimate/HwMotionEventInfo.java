/*
 * Stand-in for Huawei's stroke-estimate sample (penengine SDK): position, pressure, tilt, time.
 */
package com.huawei.stylus.penengine.estimate;

public class HwMotionEventInfo {

    private final float x;
    private final float y;
    private final float pressure;
    private final float tilt;
    private final long eventTime;

    public HwMotionEventInfo(float x, float y, float pressure, float tilt, long eventTime) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.tilt = tilt;
        this.eventTime = eventTime;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public long getEventTime() {
        return eventTime;
    }
}
