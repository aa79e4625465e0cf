/*
 * Handles the end of a CreateGroup request: when the server answers with the new group's id, the
 * group chat of that id is opened and the IM group list is read again, so the new group shows in it.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;

import org.json.JSONObject;

public class CreateGroupActivityEventHandler implements BaseActivity.ActivityEventHandler {

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (event.isSuccess()) {
			String result = event.findReturnParam(String.class);
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.has("data") && jo.optJSONObject("data") != null) {
					jo = jo.getJSONObject("data");
				}
				String id = jo.optString("id", jo.optString("group_id"));
				if (!TextUtils.isEmpty(id)) {
					AndroidEventManager.getInstance().pushEvent(RosterServicePlugin.IM_LoadGroupChats);
					ActivityType.launchChatActivity(activity, ActivityType.GroupChat, id, jo.optString("name", id));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
