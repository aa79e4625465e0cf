/*
 * Posts the event's HashMap as request parameters to mUrl and returns the response JSON. With an
 * item class set, it also returns an item built from that JSON, placed before the JSON. With
 * useParamSetValue on, the sent parameters and plugin-supplied extras are merged into the JSON
 * first, so the item carries values the server did not echo.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SimpleAddRunner extends SimpleItemBaseRunner{
	
	private boolean mUseParamSetValue;
	/**
	 * Created lazily on the first addSetValuePlugin call; it stays null when no plugin is added.
	 */
	private List<HttpParamActivityPlugin> mSetValuePlugins;
	
	public SimpleAddRunner(String eventCode, Class<?> cls) {
		super(eventCode, cls);
	}

	@Override
	public SimpleAddRunner useParamSetValue(boolean use){
		mUseParamSetValue = use;
		return this;
	}
	
	public SimpleAddRunner addSetValuePlugin(HttpParamActivityPlugin httpParamActivityPlugin){
		if(mSetValuePlugins == null){
			mSetValuePlugins = new ArrayList<HttpParamActivityPlugin>();
		}
		mSetValuePlugins.add(httpParamActivityPlugin);
		return this;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> map = event.findParam(HashMap.class);
		RequestParams requestParams = new RequestParams(map);
		JSONObject json = doPost(event, mUrl,requestParams);
		if(mItemClass != null){
			if(mUseParamSetValue){
				WUtils.safePutMapToJsonObject(json, map);
				if(mSetValuePlugins != null){
					// Every plugin writes into one shared map, merged after the request
					// parameters.
					HashMap<String, String> mapExtra = new HashMap<String, String>();
					for(HttpParamActivityPlugin plugin : mSetValuePlugins){
						plugin.onAddHttpParam(mapExtra);
					}
					WUtils.safePutMapToJsonObject(json, mapExtra);
				}
			}
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, json));
		}
		event.addReturnParam(json);
		event.setSuccess(true);
	}

}
