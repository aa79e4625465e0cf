/*
 * Stores the login key from a login response and signs later requests with it.
 * onInterceptAddCommonParams adds the user param and sets a flag that onInterceptHttpSign reads,
 * so signing follows the latest params call. One shared instance holds this state.
 */
package com.garbenor.core.http.impl;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.LoginKeyHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class LoginKeyHandlerImpl implements LoginKeyHandler,HttpCommonParamsIntercepter,HttpSignInterceptHandler{
	
	private static LoginKeyHandlerImpl instance = new LoginKeyHandlerImpl();
	
	public static LoginKeyHandlerImpl getInstance(){
		return instance;
	}
	
	private String mLoginKey;
	private boolean mNeedLoginSign;
	private String mLoginEventCode;
	private LoginKeyHandlerImpl(){
		XApplication.addManager(this);
	}
	
	@Override
	public void onHandleLoginKey(Event event, JSONObject jsonObject) {
		mLoginKey = jsonObject.optString("login_key");
		mLoginEventCode = event.getStringCode();
	}

	@Override
	public void onInterceptHttpSign(RequestParams params) {
		if (mNeedLoginSign && !TextUtils.isEmpty(mLoginKey)) {
			// Removing first means the new sign is built without any earlier login_sign value.
			params.remove("login_sign");
			params.add("login_sign", XHttpRunner.buildSign(params, mLoginKey));
		}
	}

	@Override
	public String onInterceptAddCommonParams(Event event, String url,RequestParams params) throws Exception {
		String user = XApplication.getInstance().getLocalUser();
		if (TextUtils.isEmpty(user)) {
			// The login request itself gets no stored user, so it goes out without user or login
			// sign.
			if (!event.isEventCode(mLoginEventCode)) {
				user = SharedPreferenceDefine.getStringValue("user", null);
			}
		}
		if(!TextUtils.isEmpty(user)){
			mNeedLoginSign = true;
			params.add("user",user);
		}else{
			mNeedLoginSign = false;
		}
		return url;
	}

}
