/*
 * Posts the event's parameter map to DissoveDuijiang and marks the event successful without
 * reading the reply; a throwing doPost skips that step.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

public class DeleteDuijiangRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		doPost(event, DuijiangURLUtils.DissoveDuijiang, params);
		event.setSuccess(true);
	}

}
