/*
 * Asks the server for the speaking priority of the event's Group, keyed by its room_id, stores it
 * on the group and persists it without updating usetime.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetSpeakPriority extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Group group = event.findParam(Group.class);
		RequestParams params = new RequestParams();
		params.add("group_id_str", group.room_id);
		JSONObject jsonobject = doPost(event, DuijiangURLUtils.GetPriority, params);
		// A room missing from the reply's list object yields an empty string.
		group.speak_priority = jsonobject.getJSONObject("list").optString(group.room_id, "");
		group.saveToDB(false);
	}

}
