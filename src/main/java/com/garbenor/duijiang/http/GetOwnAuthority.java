/*
 * Posts the event's HashMap parameters to the own-authority endpoint and stores two permission
 * flags from the reply in QavsdkApplication's static state.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class GetOwnAuthority extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
	      HashMap<String, String> map = event.findParam(HashMap.class);
	      RequestParams params = new RequestParams(map);
	      JSONObject jsonobject = doPost(event, DuijiangURLUtils.GetOwnAuthority, params);
	      // A missing key defaults to false, so a reply without it turns the permission off rather
	      // than keeping the earlier value.
	      QavsdkApplication.setBroadcast_launch(jsonobject.optBoolean("broadcast_launch", false));
	      QavsdkApplication.setGroup_create(jsonobject.optBoolean("intercom_manage", false));
	      event.setSuccess(true);
	}

}
