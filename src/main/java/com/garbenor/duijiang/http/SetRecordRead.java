/*
 * Posts the event's HashMap parameters to the record-read endpoint and discards the reply.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

public class SetRecordRead extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> map = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(map);
		doPost(event, DuijiangURLUtils.SetRecordRead, params);
	}

}
