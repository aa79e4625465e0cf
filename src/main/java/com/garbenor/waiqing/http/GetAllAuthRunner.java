/*
 * Builds an Auth for one function id from two sequential posts: the auth URL supplies view_type
 * and use_plan, and /index/opauth supplies add_auth ("true" or a number) as the plan type. Both
 * posts must succeed, since a missing field or a failed post throws before the Auth is returned.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class GetAllAuthRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		// Parameter 0 is the function id and is sent as fun_id in both requests.
		String funId = (String) event.getParamAtIndex(0);
		Auth auth = new Auth();
		
		RequestParams securityParams = new RequestParams();
		securityParams.add("fun_id", funId);
		JSONObject jsonResult = doPost(event, URLUtils.Auth, securityParams);
		// getInt throws if view_type is absent, whereas use_plan falls back through
		// safeGetBoolean.
		auth.setViewType(jsonResult.getInt("view_type"));
		auth.mUsePlan = WUtils.safeGetBoolean(jsonResult, "use_plan");
		 
		RequestParams planParams = new RequestParams();
		planParams.add("fun_id", funId);
		JSONObject jsonPlan = doPost(event, "/index/opauth", planParams);
		// add_auth is the text "true" for the sub view type, as GetOppAuthRunner reads it, or else
		// a number.
		auth.mPlanType = "true".equals(jsonPlan.optString("add_auth")) ? ViewTypeUtils.getSubViewType() : jsonPlan.getInt("add_auth");
		event.addReturnParam(auth);
		
		event.setSuccess(true);
	}

}
