package com.caldanor.icity.base.location;

/**
 * 定位返回了错误码
 */
public class LocationCodeException extends Exception {
    private final int errorCode;

    public LocationCodeException(int errorCode, String errorInfo) {
        super(errorInfo);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
