/*
 * Ends a broadcast in three steps. It stops the broadcast locally through MeetManager, then posts
 * the parameter map to EndBroadCast. If that post does not throw, it pushes an AddEndBroadCast
 * event with the same map and recording path for the upload step.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import me.telmevan.meet.MeetManager;

public class EndBroadCastRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, Object> map = event.findParam(HashMap.class);
		String path = event.findParam(String.class);
		MeetManager.getInstance().broadcast(null, false);
		doPost(event, DuijiangURLUtils.EndBroadCast, new RequestParams(map));
		AndroidEventManager.getInstance().pushEvent(
                DuijiangURLUtils.AddEndBroadCast, map, path);
	}
}
