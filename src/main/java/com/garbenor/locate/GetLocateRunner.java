/*
 * Answers a locate-settings event by posting the uid from parameter 0 to LocateUrl.GetLocateInfo
 * and returning the parsed LocateInfo. When LocateService.UseLocate is off, it makes no request
 * and returns a LocateInfo built from {"islocation":0}, which equals Location_No, and still marks
 * the event successful.
 */
package com.garbenor.locate;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetLocateRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		if(LocateService.UseLocate){
			String uId = (String)event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add("uid", uId);
			
			JSONObject json = doPost(event, LocateUrl.GetLocateInfo, params);
			LocateInfo locateInfo = new LocateInfo(json);
			
			event.addReturnParam(locateInfo);
			event.setSuccess(true);
		}else{
			JSONObject json = new JSONObject();
			json.put("islocation", 0);
			LocateInfo locateInfo = new LocateInfo(json);
			
			event.addReturnParam(locateInfo);
			event.setSuccess(true);
		}
	}
}
