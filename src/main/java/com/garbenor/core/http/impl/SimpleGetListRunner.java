/*
 * Loads a list: posts the event's value map (and the page to load, when an HttpPageParam is
 * given), parses the "list" array of the answer into items of the item class, and returns the
 * List, the page of the answer and the answer itself.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleGetListRunner<T> extends SimpleBaseRunner {

	protected final Class<?> mItemClass;
	protected String mListJsonKey = "list";

	public SimpleGetListRunner(String url, Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}

	public SimpleGetListRunner<T> setListJsonKey(String key) {
		mListJsonKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		request(buildParams(event), event);
	}

	protected RequestParams buildParams(Event event) {
		RequestParams rp = new RequestParams(event.findParam(Map.class));
		HttpPageParam page = event.findParam(HttpPageParam.class);
		if (page != null) {
			rp.add("offset", page.getOffset());
		}
		return rp;
	}

	protected void request(RequestParams rp, Event event) throws Exception {
		JSONObject jo = doPost(event, mUrl, rp);
		if (onHandleReturnParam(event, jo)) {
			event.setSuccess(true);
		}
	}

	/** Adds the parsed list, the page and the answer; answers whether the event succeeded. */
	protected boolean onHandleReturnParam(Event event, JSONObject jsonObj) throws Exception {
		List<Object> list = new ArrayList<Object>();
		JSONArray ja = jsonObj.optJSONArray(mListJsonKey);
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				if (mItemClass == String.class) {
					list.add(ja.optString(i));
				} else {
					JSONObject item = ja.optJSONObject(i);
					if (item != null) {
						list.add(JsonParseUtils.buildObject(mItemClass, item));
					}
				}
			}
		}
		event.addReturnParam(list);
		event.addReturnParam(HttpPageParam.fromJson(jsonObj));
		event.addReturnParam(jsonObj);
		addProvidedReturnParams(event, jsonObj);
		return true;
	}
}
