/*
 * Returns a UserDetail for the uid in parameter 0. The uid "support" is answered locally with a
 * fixed feedback entry, and any other uid is posted to the user-detail URL. The uid is always
 * written into the JSON before it is parsed, so the built object carries the requested uid. The
 * user is kept as his card (VCardProvider).
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserDetailRunner extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = null;
		uid = (String) event.getParamAtIndex(0);
		UserDetail user = null; 
		// For "support", no request is made; the name comes from the suggestion_feedback string
		// resource.
		if("support".equals(uid)){
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("name", WUtils.getString(R.string.suggestion_feedback));
			user = JsonParseUtils.buildObject(UserDetail.class, json);
		}else{
			// Extra request parameters come from the first HashMap param of the event, if any; id
			// and is_use_auth are then added on top.
			RequestParams params = new RequestParams((Map<String, String>) event.findParam(HashMap.class));
			params.add("id", uid);
			// is_use_auth defaults to "0" only when the caller did not supply it, so a caller
			// value is kept.
			if(TextUtils.isEmpty(params.get("is_use_auth"))){
				params.add("is_use_auth", "0");
			}
			JSONObject jsonResult = doPost(event, URLUtils.UserDetail, params);
			// uid overwrites any uid field in the response, which keeps the returned user tied to
			// the requested id.
			jsonResult.put("uid", uid);
			user = JsonParseUtils.buildObject(UserDetail.class, jsonResult);
		}
		// the detail is the user's card: kept, so rows that know only his id (recent chats) show his name
		VCardProvider.getInstance().saveVCard(user);
		event.addReturnParam(user);	
		event.setSuccess(true);
	}

}
