/*
 * Loads the group list without member data, fills in each group's speaking priority and gathers
 * broadcast notices. The return parameters are, in order, the Group list, the raw list reply and a
 * notice map. The map may hold a "broadcast" entry for the current broadcast and a "list" of other
 * users' broadcasts. Failures of the priority and notice requests are caught and do not fail the
 * event.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetGroupList extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.put("no_users", "1");
		JSONObject json = doPost(event, DuijiangURLUtils.GetList, params);
		List<Group> list = JsonParseUtils.parseArrays(
				json.optJSONArray("list"), Group.class);

		RequestParams params1 = new RequestParams();
		StringBuilder sb = new StringBuilder();
		
		for(Group group:list){
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(group.getId());
		}
		
		// Ids joined by commas, e.g. groups 4, 9 and 12 give "4,9,12"; an empty list sends an
		// empty string.
		params1.add("group_id_str", sb.toString());
		
		try {
			if(QavsdkApplication.isGetPriority()) {
				JSONObject jsObject = doPost(event, DuijiangURLUtils.GetPriority, params1);
				jsObject = jsObject.getJSONObject("list");
				for(Group group:list){
					// Groups missing from the priority reply get an empty priority.
					group.speak_priority = jsObject.optString(group.getId(), "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HashMap<String, Object> notice = new HashMap<String, Object>();
		try{
			JSONObject jon = doPost(event, DuijiangURLUtils.GetNotice, new RequestParams());
			List<BroadCastGroup> mBroadCastList = JsonParseUtils.parseArrays(
					jon.getJSONArray("list"), BroadCastGroup.class);

			
			if (jon.has("broadcasting")) {
				JSONObject broadJon = jon.getJSONObject("broadcasting");
				BroadCastGroup item = new BroadCastGroup();
				item.status = "2".equals(broadJon.getString("status"));
				// The current broadcast carries only the leader's uid, so its name is left empty.
				// It is reported only when it has an id.
				item.leader = new NameObject(
						broadJon.optString("uid"), "");
				item.broadcast = new ArrayList<String>();
				item.gid = broadJon.optString("id");
				String[] array = broadJon.optString("group_id").split(",");
				for (String tem : array) {// 广播中的id
					item.broadcast.add(tem);
				}
				if (!TextUtils.isEmpty(item.gid)) {
					notice.put("broadcast", item);
				}
			}

			List<BroadCastGroup> tempList = new ArrayList<BroadCastGroup>();
			for (BroadCastGroup item : mBroadCastList) {
				if (item.leader.getId().equals(QavsdkApplication.getUid())) {
					tempList.add(item);
				}
			}
			// removeAll compares with BroadCastGroup.equals, which matches by gid. So every entry
			// that shares a gid with one of the user's own broadcasts is dropped.
			mBroadCastList.removeAll(tempList);
			notice.put("list", mBroadCastList);
			
		}catch(Exception e){
			if(SystemUtils.isDebug()){
				e.printStackTrace();
			}
		}
		
		event.addReturnParam(list);
		event.addReturnParam(json);
		event.addReturnParam(notice);
		event.setSuccess(true);
		
	}

}
