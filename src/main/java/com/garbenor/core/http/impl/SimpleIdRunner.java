package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;

import org.json.JSONObject;

/** Posts the id given as the event's first param (under "id" unless told otherwise). */
public class SimpleIdRunner extends SimpleBaseRunner {

	private String mIdHttpKey = "id";

	public SimpleIdRunner(String url) {
		super(url);
	}

	public SimpleIdRunner setIdHttpKey(String key) {
		mIdHttpKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.add(mIdHttpKey, String.valueOf(event.getParamAtIndex(0)));
		JSONObject jo = doPost(event, mUrl, rp);
		event.addReturnParam(jo);
		addProvidedReturnParams(event, jo);
		event.setSuccess(true);
	}
}
