/*
 * Uploads the local file whose path is the event's second parameter and returns the server's url
 * for it as the event result.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.io.File;

import org.json.JSONObject;

public class PostFileRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		String type = (String) event.getParamAtIndex(0);
		String path = (String) event.getParamAtIndex(1);
		params.add("type", "4");
		params.put("file", new File(path));
		params.add("makethumb", "0");
		JSONObject jsonobject = doPost(event, DuijiangURLUtils.UploadFile, params);
		// getString throws when the reply has no url, so the event is then not marked successful.
		event.addReturnParam(jsonobject.getString("url"));
		event.setSuccess(true);
	}

}
