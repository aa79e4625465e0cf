package com.garbenor.core.module;

import com.garbenor.core.Event;

import org.json.JSONObject;

/** Told with the login response when an HTTP login succeeds. */
public interface HttpLoginListener extends AppBaseListener {
	void onHttpLogined(Event event, JSONObject jsonObject);
}
