/*
 * A serialisable object identified by a string id; two objects of the same class with the same id
 * are equal.
 */
package com.garbenor.core;

import java.io.Serializable;

public class IDObject implements IDProtocol, Serializable {

	private static final long serialVersionUID = 1L;

	protected String mId;

	public IDObject() {
	}

	public IDObject(String id) {
		mId = id;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		String id = ((IDObject) o).mId;
		return mId == null ? id == null : mId.equals(id);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + mId + "]";
	}
}
