/*
 * Fetches authorisation for a function id, optionally for another user, and returns both a parsed
 * Auth and the raw JSON response. Callers read the Auth at return index 0 and the JSON at index 1.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class GetAuthRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String funId = (String)event.getParamAtIndex(0);
		// Parameter 1 is an optional uid; uid is sent only when it has text, so null or empty asks
		// for the current user.
		String uid = (String)event.getParamAtIndex(1);
		
		RequestParams params = new RequestParams();
		params.add("fun_id", funId);
		if(!TextUtils.isEmpty(uid)){
			params.add("uid", uid);
		}
		JSONObject jsonResult = doPost(event, URLUtils.Auth, params);
		int viewType = jsonResult.getInt("view_type");

		Auth auth = new Auth();
		// Every field of the response is copied into mPropertys before the typed fields are set.
		auth.mPropertys.setValues(jsonResult);
		auth.setViewType(viewType);
		// mUsePlan is assigned only when the key exists, so a missing use_plan leaves Auth's
		// default value in place.
		if(jsonResult.has("use_plan")){
			auth.mUsePlan = WUtils.safeGetBoolean(jsonResult, "use_plan");
		}
		auth.mPlanType = WUtils.safeGetInt(jsonResult, "plan_auth");	
		
		event.addReturnParam(auth);
		event.addReturnParam(jsonResult);
		event.setSuccess(true);
	}

}
