package com.garbenor.core;

/** An IDObject with a name. */
public class NameObject extends IDObject implements NameProtocol, Comparable<NameObject> {

	private static final long serialVersionUID = 1L;

	protected String mName;

	public NameObject() {
	}

	public NameObject(String id) {
		super(id);
	}

	public NameObject(String id, String name) {
		super(id);
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/** By name, then by id (nulls first). */
	@Override
	public int compareTo(NameObject another) {
		int c = compare(getName(), another.getName());
		return c != 0 ? c : compare(getId(), another.getId());
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	@Override
	public String toString() {
		return mName == null ? String.valueOf(getId()) : mName;
	}
}
