package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

import org.json.JSONObject;

/** Sees every answer that came from the network. */
public interface HttpResultHandler extends AppBaseListener {
	void onHandleHttpResult(Event event, String url, RequestParams params, String strResult, JSONObject jsonResult);
}
