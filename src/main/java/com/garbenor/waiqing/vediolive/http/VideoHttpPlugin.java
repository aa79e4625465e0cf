/*
 * Singleton HTTP interceptor. It turns relative URLs into full API URLs and adds the session
 * token, company, device and user parameters to every request. It keeps the session token in
 * memory and in shared preferences, loaded at construction and cleared when the user is released.
 */
package com.garbenor.waiqing.vediolive.http;

import android.text.TextUtils;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.videolive.X1App;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

public class VideoHttpPlugin implements HttpCommonParamsIntercepter,UserReleaseListener,HttpSignInterceptHandler{
	
    /**
     * The ses_token field below has no initializer, so the value this constructor loads during
     * class initialization is not reset afterwards.
     */
    private static VideoHttpPlugin sInstance = new VideoHttpPlugin();
    
    public static VideoHttpPlugin getInstance(){
        return sInstance;
    }
    
	private VideoHttpPlugin(){
		ses_token = SharedPreferenceDefine.getStringValue("ses_token", null);
	}
	
	private static String ses_token;

	public static void setSesToken(String token){
		ses_token = token;
		SharedPreferenceDefine.setStringValue("ses_token", token);
	}

	@Override
	public void onUserRelease(String uid) {
		setSesToken(null);
	}

	@Override
	public String onInterceptAddCommonParams(Event event,String url, RequestParams params) throws Exception {
		// A relative path such as "/x/index/modules" is prefixed with the API URL; anything
		// starting with "http" is used as is.
		if(!url.startsWith("http")){
			url = VideoBaseApplication.getInstance().getApiUrl() + url;
		}
		if(!TextUtils.isEmpty(ses_token)){
			params.add("ses_token", ses_token);
		}
		// The weak code travels as h5_ses_token only on login requests.
		if(event.isEventCode(WQEventCode.HTTP_Login)){
			if(AppAccountManager.hasWeakCode()){
				params.put("h5_ses_token", AppAccountManager.getWeakCode());
			}
		}
		String company_id = VideoBaseApplication.getCompanyID();
		if(!TextUtils.isEmpty(company_id)){
			params.add("com_id", company_id);
		}
		// Auto login always reports is_x as "0", whatever the device.
		if(AppAccountManager.isAutoLogin()){
			params.add("is_x", "0");
		}else{
			params.add("is_x", VideoBaseApplication.isXbDevice()?"1":"0");
		}
		// A caller-supplied user parameter is left untouched.
		if(TextUtils.isEmpty(params.get("user"))){
			String user = VideoBaseApplication.getHttpUser();
			if(!TextUtils.isEmpty(user)){
				params.add("user", user);
			}
		}
		if(X1App.isXbDevice()){
			String sn = X1App.getSN();
			if(!TextUtils.isEmpty(sn)){
				params.add("deviceuuid", sn);
			}
		}

		params.add("_user_type", "2");
		params.add("_source", "chuxiong");

		return url;
	}

	@Override
	public void onInterceptHttpSign(RequestParams params) {
		params.add("device", "recorder");
	}
	
}
