/*
 * A stored text under a key (the cached login answer, say).
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;

public class DBStringVersion extends IDObject {

	private static final long serialVersionUID = 1L;

	public String mVersion;

	public DBStringVersion(String id, String version) {
		super(id);
		mVersion = version;
	}
}
