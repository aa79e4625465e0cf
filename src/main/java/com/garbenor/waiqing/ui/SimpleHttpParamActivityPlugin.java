/*
 * Adds one fixed parameter to the requests of the screen it is registered on.
 */
package com.garbenor.waiqing.ui;

import java.util.HashMap;

public class SimpleHttpParamActivityPlugin implements HttpParamActivityPlugin {

	private final String mKey;
	private final String mValue;

	public SimpleHttpParamActivityPlugin(String key, String value) {
		mKey = key;
		mValue = value;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put(mKey, mValue);
	}
}
