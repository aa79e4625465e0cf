/*
 * An HTTP runner bound to one url, with providers that add further return values.
 */
package com.garbenor.core.http.impl;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleBaseRunner extends XHttpRunner {

	/** Makes one more return value from the answer. */
	public interface EventReturnParamProvider {
		Object onBuildReturnParam(JSONObject jobjData, Event event);
	}

	protected final String mUrl;
	private List<EventReturnParamProvider> mReturnParamProviders;

	public SimpleBaseRunner(String url) {
		mUrl = url;
	}

	public SimpleBaseRunner addEventReturnParamProvider(EventReturnParamProvider p) {
		if (mReturnParamProviders == null) {
			mReturnParamProviders = new ArrayList<EventReturnParamProvider>();
		}
		mReturnParamProviders.add(p);
		return this;
	}

	protected void addProvidedReturnParams(Event event, JSONObject jo) {
		if (mReturnParamProviders != null) {
			for (EventReturnParamProvider p : mReturnParamProviders) {
				event.addReturnParam(p.onBuildReturnParam(jo, event));
			}
		}
	}

	/** Registers this runner for its url. */
	public SimpleBaseRunner register() {
		return register(mUrl);
	}

	public SimpleBaseRunner register(String code) {
		AndroidEventManager.getInstance().registerEventRunner(code, this);
		return this;
	}
}
