/*
 * Pairs an id with an integer error code, both fixed when the object is created.
 */
package com.garbenor.locate;

import com.garbenor.core.IDObject;

public class Unusual extends IDObject{

	private static final long serialVersionUID = 1L;

	int mErrorCode;
	
	public Unusual(String id,int errorCode) {
		super(id);
		mErrorCode = errorCode;
	}
}
