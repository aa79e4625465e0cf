/*
 * Posts the event's HashMap parameters to mUrl and returns the changed item followed by the
 * response JSON. If the response lacks the id key, the id sent in the request is copied into it.
 * With setModifyItemFromParam on, the item passed in the event is filled from the response through
 * parseAll instead of building a new one.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SimpleModifyRunner extends SimpleItemBaseRunner{
	
	private String mIdKey;
	private boolean mModifyItemFromParam;
	
	public SimpleModifyRunner(String eventCode, Class<?> cls) {
		super(eventCode, cls);
		// The default id key is "id"; setIdKey changes which field is copied back.
		mIdKey = "id";
	}
	
	public SimpleModifyRunner setIdKey(String key){
		mIdKey = key;
		return this;
	}
	
	public SimpleModifyRunner setModifyItemFromParam(boolean modify){
		mModifyItemFromParam = modify;
		return this;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams param = new RequestParams((HashMap<String, String>) event.findParam(HashMap.class));
		Object itemParam = null;
		// The caller's item is looked up before the post, and only when an item class is set.
		if(mModifyItemFromParam && mItemClass != null){
			itemParam = event.findParam(mItemClass);
		}
		JSONObject json = doPost(event,mUrl,param);
		if(mItemClass != null){
			if(!json.has(mIdKey)){
				json.put(mIdKey, param.get(mIdKey));
			}
			if(itemParam == null){
				event.addReturnParam(JsonParseUtils.buildObject(mItemClass, json));
			}else{
				event.addReturnParam(JsonParseUtils.parseAll(json, itemParam));
			}
		}
		event.addReturnParam(json);
		event.setSuccess(true);
	}

}
