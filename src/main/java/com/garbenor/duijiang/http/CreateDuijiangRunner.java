/*
 * Posts the event's parameter map to CreateDuijiang, logs the reply and returns the whole JSON
 * reply as the event's first return parameter. If doPost throws, the event is never marked
 * successful.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateDuijiangRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		JSONObject jsObj = doPost(event, DuijiangURLUtils.CreateDuijiang, params);
		VedioLiveDebugLog.write("CreateDuijiangRunner :"+jsObj.toString());
		event.addReturnParam(jsObj);
		event.setSuccess(true);
	}

	
}
