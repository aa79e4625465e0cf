package com.garbenor.core;

/** A failure whose message is a string resource, shown to the user as it is. */
public class StringIdException extends XException {

	private static final long serialVersionUID = 1L;

	private final int mStringId;

	public StringIdException(int stringId) {
		super(resolve(stringId));
		mStringId = stringId;
	}

	public int getStringId() {
		return mStringId;
	}

	private static String resolve(int id) {
		try {
			return XApplication.getApplication().getString(id);
		} catch (Exception e) {
			return String.valueOf(id);
		}
	}
}
