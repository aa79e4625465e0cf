/*
 * Loads one group's detail and adds a short member-name summary. When priority is enabled it also
 * adds the group's speaking priority, then returns the Group as the event's first return
 * parameter.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GetGroupInfo extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		Group group = JsonParseUtils.buildObject(Group.class,
				doPost(event, DuijiangURLUtils.GetGroupInfo, params));
		// 取前5个成员名字拼接
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (PicUrlObject pus : group.getUsers()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pus.getName());
			// Stops after five names, e.g. members A to G give "A,B,C,D,E".
			if (++count >= 5) {
				break;
			}
		}

		group.user_name_str = sb.toString();

		// Added to the same params, so the priority request also carries the original detail
		// parameters.
		params.add("group_id_str", group.getId());
		
		
		try {
			if(QavsdkApplication.isGetPriority()) {
				JSONObject jsObject = doPost(event, DuijiangURLUtils.GetPriority, params);
				jsObject = jsObject.getJSONObject("list");
				group.speak_priority = jsObject.optString(group.getId(), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		event.addReturnParam(group);
		event.setSuccess(true);
	}

	

}
