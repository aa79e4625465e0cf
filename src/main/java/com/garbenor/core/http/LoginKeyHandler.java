package com.garbenor.core.http;

import com.garbenor.core.Event;

import org.json.JSONObject;

/** Takes the login key out of a login answer. */
public interface LoginKeyHandler {
	void onHandleLoginKey(Event event, JSONObject jsonObject);
}
