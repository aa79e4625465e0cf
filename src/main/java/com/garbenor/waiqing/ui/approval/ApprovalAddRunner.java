/*
 * Posts the event's HashMap parameters to the runner's URL with send_im set to 1, then builds the
 * JSON response into an item of the configured class and returns it on the event.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ApprovalAddRunner extends SimpleItemBaseRunner{

	public ApprovalAddRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		params.add("send_im", "1");
		String id = params.get("id");
		
		JSONObject jsonObResult = doPost(event, mUrl, params);
		// When the request carried an id, it is copied into the response so the built item keeps
		// it.
		if(!TextUtils.isEmpty(id)){
			jsonObResult.put("id", id);
		}
		Object object = JsonParseUtils.buildObject(mItemClass, jsonObResult);
		event.addReturnParam(object);
		event.setSuccess(true);
	}

}
