/*
 * A location or map failure with the implementation's error code and text.
 */
package com.garbenor.map;

public abstract class MapException extends Exception {

	private static final long serialVersionUID = 1L;

	public abstract int getErrorCode();

	public abstract String getErrorInfo();

	@Override
	public String getMessage() {
		return getErrorCode() + ":" + getErrorInfo();
	}
}
