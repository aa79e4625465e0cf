/*
 * Carries an AMap error code and optional detail text through the library's MapException API; both
 * constructors apply the same code remapping before storing.
 */
package com.garbenor.map.impl.gd;

import com.garbenor.map.MapException;

public class GDMapException extends MapException{

	public GDMapException(int code) {
		// SDK error code 12 is reported as 31
		mErrorCode = code == 12 ? 31 : code;
	}
	
	public GDMapException(int code,String detail) {
		mErrorCode = code == 12 ? 31 : code;
		mErrorInfo = detail;
	}
	
	private int mErrorCode;
	private String mErrorInfo;

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Null when the one-argument constructor was used.
	 */
	@Override
	public String getErrorInfo() {
		return mErrorInfo;
	}

	private static final long serialVersionUID = 1L;

}
