/*
 * Fetches the module list from GetMdules and stores it through setModules along with the X1 phone
 * flag. A reply without a list string throws before the event is marked successful.
 */
package com.garbenor.duijiang.http;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetMdules extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		JSONObject json = doPost(event, DuijiangURLUtils.GetMdules, null);
		String modules_list = json.getString("list");
		QavsdkApplication.setModules(modules_list, QavsdkApplication.mIsX1Phone);
		
		event.setSuccess(true);
	}

}
