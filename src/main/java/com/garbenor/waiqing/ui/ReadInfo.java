/*
 * The newest item id of a list that the user has seen, kept by id; a list has news while its
 * newest id is above it.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.IDObject;

public class ReadInfo extends IDObject {

	private static final long serialVersionUID = 1L;

	public long mReadedId;

	public ReadInfo(String id, long readedId) {
		super(id);
		mReadedId = readedId;
	}

	public long getReadedId() {
		return mReadedId;
	}

	public static boolean hasRead(long maxId, long readedId) {
		return maxId <= readedId;
	}
}
