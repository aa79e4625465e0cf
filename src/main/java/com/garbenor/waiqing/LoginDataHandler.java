/*
 * Singleton that adds itself to XApplication as a manager. It keeps user fields copied from the
 * login response and adds the session token to outgoing requests. The token lives in a static
 * field backed by shared preferences, so it outlasts a restart. The profile fields are only set
 * once onHttpLogined runs.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.module.HttpLoginListener;

import org.json.JSONObject;

public class LoginDataHandler implements HttpLoginListener,HttpCommonParamsIntercepter{

	private static LoginDataHandler instance = new LoginDataHandler();
	
	private String mLoginKey;
	private String uid;
	private String phone;
	private String name;
	private String dept_name;//所属部门
	private static String ses_token;
	
	public static LoginDataHandler getInstance(){
		return instance;
	}
	
	private LoginDataHandler(){
		XApplication.addManager(this);
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject jsonObject) {
		// optString returns "" for a missing key, so after login these fields hold empty strings
		// rather than null.
		mLoginKey = jsonObject.optString("login_key");
		uid = jsonObject.optString("uid");
		phone = jsonObject.optString("phone");
		name = jsonObject.optString("name");
		dept_name = jsonObject.optString("dept_name");
	}
	
	public static void setSes_token(String token){
		ses_token = token;
		SharedPreferenceDefine.setStringValue("ses_token", token);
	}
	
	/**
	 * Reloads from preferences whenever the in-memory copy is empty; returns null if no token was
	 * ever stored.
	 */
	public static String getSes_token(){
		if (TextUtils.isEmpty(ses_token)) {
			ses_token = SharedPreferenceDefine.getStringValue("ses_token", null);
		}
		return ses_token;
	}
	
	public String getLoginKey(){
		return mLoginKey;
	}
	
	public String getUid(){
		return uid;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getDept_name(){
		return dept_name;
	}
	
	@Override
	public String onInterceptAddCommonParams(Event event, String url,
			RequestParams params) throws Exception {
		// The token is only added when the request does not already carry one, and the url is
		// returned unchanged.
		if(TextUtils.isEmpty(params.get("ses_token"))){
			String token = getSes_token();
			if (!TextUtils.isEmpty(token)) {
				params.add("ses_token", token);
			}
		}
		return url;
	}
}
