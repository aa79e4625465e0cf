/*
 * Asks /index/opauth for the add permission of a function and maps the answer onto Auth.mPlanType.
 * The string "true" selects the sub view type; otherwise the value is parsed as a number, and 0
 * selects the user's own view type.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.model.Auth;

import org.json.JSONObject;

public class GetOppAuthRunner extends XHttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		
		String funId = (String)event.getParamAtIndex(0);
		
		RequestParams params = new RequestParams();
		params.add("fun_id", funId);
		
		JSONObject jsonObj = doPost(event, "/index/opauth", params);
		Auth auth = new Auth();
		String addAuth = jsonObj.getString("add_auth");
		// The add_auth comparison is exact and case-sensitive, so only the literal "true" selects
		// the sub view type.
		if("true".equals(addAuth)){
			auth.mPlanType = ViewTypeUtils.getSubViewType();
		}else{
			// Any non-zero number is used directly. For example, "2" gives mPlanType 2, while "0"
			// falls back to ViewTypeUtils.getMyViewType().
			int viewType = SystemUtils.safeParseInt(addAuth);
			if(0 == viewType){
				auth.mPlanType = ViewTypeUtils.getMyViewType();
			}else{
				auth.mPlanType = viewType;
			}
		}
		event.addReturnParam(auth);
		event.setSuccess(true);
	}
	
	

}
