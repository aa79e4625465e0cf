package com.garbenor.core.http;

import java.util.HashMap;

/** Builds a map of request values in one expression. */
public class HttpMapValueBuilder {

	private final HashMap<String, String> mMap = new HashMap<String, String>();

	public HttpMapValueBuilder put(String key, String value) {
		mMap.put(key, value);
		return this;
	}

	public HashMap<String, String> build() {
		return mMap;
	}
}
