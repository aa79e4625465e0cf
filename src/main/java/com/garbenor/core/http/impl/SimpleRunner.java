/*
 * Posts the event's HashMap param to a fixed URL and returns the raw response string as the
 * event's result, marking it successful.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;

import java.util.HashMap;

public class SimpleRunner extends SimpleBaseRunner{
	
	public SimpleRunner(String url){
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		String result = doPost(event,mUrl,new RequestParams(event.findParam(HashMap.class))).toString();
		event.addReturnParam(result);
		event.setSuccess(true);
	}
	
}
