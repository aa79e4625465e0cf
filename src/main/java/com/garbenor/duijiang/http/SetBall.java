/*
 * Sends the optional ids string from the event's first parameter to the set-ball endpoint and
 * returns the string list the server sends back.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SetBall extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// A null first parameter sends the request without an ids field.
		if(event.getParamAtIndex(0) != null){
			params.put("ids", (String)event.getParamAtIndex(0));
		}
		JSONObject jsonobject = doPost(event, DuijiangURLUtils.SetBall, new RequestParams(params));
		VedioLiveDebugLog.write("SetBall :"+jsonobject.toString()+" p:"+event.getParamAtIndex(0));
		// Success and the return list are set only when the reply contains list; otherwise this
		// method sets neither.
		if(jsonobject.has("list")){
			@SuppressWarnings("unchecked")
			List<String> s = JsonParseUtils.parseArrays(jsonobject, "list", String.class);
			event.addReturnParam(s);
			event.setSuccess(true);
		}
	}

}
