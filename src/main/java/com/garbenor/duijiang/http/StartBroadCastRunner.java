/*
 * Starts a broadcast to the groups in the HashMap's group_ids. It gets a broadcast id from the
 * server unless one is passed as a String parameter, then asks the live service and MeetManager to
 * open the broadcast. The id is returned in every case. If the live context is not ready or either
 * open step fails, it posts EndBroadCast for the same id and marks the event failed, so the server
 * record gets closed.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.duijiang.service.LiveService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.telmevan.meet.MeetManager;

import org.json.JSONObject;

public class StartBroadCastRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> map = event.findParam(HashMap.class);
		String id = event.findParam(String.class);
		// A non-empty id means the server record already exists, so the start request is skipped.
		if(TextUtils.isEmpty(id)){
			JSONObject jsonobject = doPost(event, DuijiangURLUtils.StartBroadCast, new RequestParams(map));
			id = jsonobject.getString("id");
		}
		LiveService service = event.findParam(QavsdkApplication.service);
		event.addReturnParam(id);
		// Set early and turned back to false below on failure.
		event.setSuccess(true);
		VedioLiveDebugLog.write("StartBroadCastRunner step 1");
		boolean success = false;
		if(service.contextPrepared()){
			List<String> groupids = new ArrayList<String>();
			// Needs a group_ids entry; empty pieces are dropped, e.g. "a,,b," yields [a, b].
			for(String groupid : map.get("group_ids").split(",")){
				if(!TextUtils.isEmpty(groupid)){
					groupids.add(groupid);
				}
			}
			VedioLiveDebugLog.write("StartBroadCastRunner step 2");
			if(MeetManager.getInstance().broadcast(groupids, true)){
				VedioLiveDebugLog.write("StartBroadCastRunner step 3");
				if(service.ViewDragOpenHandle()){
					VedioLiveDebugLog.write("StartBroadCastRunner step 4");
					success = true;
				}else{
					VedioLiveDebugLog.write("StartBroadCastRunner step 5");
				}
			}else{
				VedioLiveDebugLog.write("StartBroadCastRunner step 6");
			}
		}
		if(!success){
			VedioLiveDebugLog.write("StartBroadCastRunner Fail,do EndBroadCast");
			// Reuses the request map and adds the id, an empty url and a zero time for the end
			// request.
			map.put("id", id);
			map.put("url", "");
			map.put("time", "0");
			doPost(event, DuijiangURLUtils.EndBroadCast, new RequestParams(map));
			event.setSuccess(false);
			VedioLiveDebugLog.write("StartBroadCastRunner Fail,EndBroadCast success");
		}
	}

}
