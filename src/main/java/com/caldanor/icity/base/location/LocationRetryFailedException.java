package com.caldanor.icity.base.location;

/**
 * 重试多次后仍然定位失败
 */
public class LocationRetryFailedException extends Exception {
    public LocationRetryFailedException(Throwable cause) {
        super(cause);
    }
}
