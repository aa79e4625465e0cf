package com.caldanor.icity.base.location;

/**
 * 没有拿到定位结果
 */
public class LocationFailedException extends Exception {
    public LocationFailedException() {
        super("location failed");
    }
}
