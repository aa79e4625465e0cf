package com.garbenor.core.http;

import com.garbenor.core.XException;

import org.json.JSONObject;

/** An error answer of the server: its errorid, its message and the whole answer. */
public class XHttpException extends XException {

	private static final long serialVersionUID = 1L;

	/** Read access to the answer that carried the error. */
	public static class JSONObjectWrapper {
		private final JSONObject mJSONObject;

		public JSONObjectWrapper(JSONObject jo) {
			mJSONObject = jo;
		}

		public JSONObject getJSONObject() {
			return mJSONObject;
		}
	}

	private final int mErrorId;
	private final transient JSONObjectWrapper mWrapper;

	public XHttpException(int errorId, String message, JSONObject json) {
		super(message);
		mErrorId = errorId;
		mWrapper = new JSONObjectWrapper(json == null ? new JSONObject() : json);
	}

	public XHttpException(int errorId, String message) {
		this(errorId, message, null);
	}

	public XHttpException(String message) {
		this(0, message, null);
	}

	public int getErrorId() {
		return mErrorId;
	}

	public JSONObjectWrapper getJSONObjectWrapper() {
		return mWrapper;
	}
}
