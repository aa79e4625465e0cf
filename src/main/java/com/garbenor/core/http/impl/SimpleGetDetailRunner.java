package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/** Loads one item by the id given as the event's first param and returns it parsed. */
public class SimpleGetDetailRunner extends SimpleBaseRunner {

	private final Class<?> mItemClass;
	private String mSubJsonKey;
	private String mIdHttpKey = "id";

	public SimpleGetDetailRunner(String url, Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}

	/** The answer's member holding the item (the answer itself when not set). */
	public SimpleGetDetailRunner setSubJsonKey(String key) {
		mSubJsonKey = key;
		return this;
	}

	public SimpleGetDetailRunner setIdHttpKey(String key) {
		mIdHttpKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.add(mIdHttpKey, String.valueOf(event.getParamAtIndex(0)));
		JSONObject jo = doPost(event, mUrl, rp);
		JSONObject item = mSubJsonKey == null ? jo : jo.getJSONObject(mSubJsonKey);
		event.addReturnParam(JsonParseUtils.buildObject(mItemClass, item));
		event.addReturnParam(jo);
		addProvidedReturnParams(event, jo);
		event.setSuccess(true);
	}
}
