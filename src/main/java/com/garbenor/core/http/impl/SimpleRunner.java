/*
 * Posts the event's HashMap param to a fixed URL and returns the response, as a string and as
 * JSON, as the event's result, marking it successful.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;

public class SimpleRunner extends SimpleBaseRunner{
	
	public SimpleRunner(String url){
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject result = doPost(event,mUrl,new RequestParams(event.findParam(HashMap.class)));
		event.addReturnParam(result.toString());
		// callers read the answer as text or as JSON
		event.addReturnParam(result);
		event.setSuccess(true);
	}
	
}
