/*
 * Logs a user in over several HTTP calls. Event params are 0 the account, 1 the password and 2 a
 * fallback password. When no app URL is known yet, requestXZ first resolves the company's server
 * configuration by trying each registered XZ server in turn, then falling back to one retry URL.
 * The credentials then go to the login endpoint, and the token, identity and modules are stored in
 * VideoBaseApplication. requestLoginEx adds user detail, video and IM config, each fetched only
 * when its URL is non-empty. The response JSON is enriched along the way and handed to
 * onHttpLogined.
 */
package com.garbenor.waiqing.vediolive.http;

import android.os.Build;
import android.text.TextUtils;

import com.garbenor.aliyun.AliyunKey;
import com.garbenor.app.account.AESCrypt;
import com.garbenor.app.account.Account;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.NameObject;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.ProxyManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.waiqing.vediolive.UserInfo;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.util.UUID;

import org.json.JSONObject;

public class LoginRunner extends XHttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		// setXzJsonResult stores the response's "url" as the app URL, so this server lookup runs
		// again only while that value is empty.
		if(TextUtils.isEmpty(VideoBaseApplication.getAPPURL())){//重新获取配置
			RequestParams params_getServer = new RequestParams();
			if(VideoBaseApplication.isLoginCompany()){
				params_getServer.add("com_name", VideoBaseApplication.getCompanyName());
			}
			params_getServer.add("account", account);
			// Can throw StringIdException during auto login when there is neither an app code nor
			// a weak code, which aborts the whole login.
			requestXZ(event, params_getServer);
		}
        RequestParams params = new RequestParams();
        String phone_account = ((String)event.getParamAtIndex(0));
        if(!TextUtils.isEmpty(phone_account))
        	params.add("account",phone_account );
        String phone_password = ((String)event.getParamAtIndex(1));
        if(!TextUtils.isEmpty(phone_password))
        	params.add("pwd",phone_password );  
        params.add("phonemodel", SystemUtils.getPhoneModel()+",android "+Build.VERSION.RELEASE);
        params.add("android_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // A fresh random UUID is sent each call, so this value differs on every login.
        params.add("imsi", UUID.randomUUID().toString());
        params.add("is_auto", "0");
        params.add("is_root", "0");
        if(AppAccountManager.isAutoLogin()){
        	AppInfo appinfo = AppAccountManager.readAppInfo();
        	if(appinfo != null){
        		params.put("sso_code", appinfo.code);
        	}
        }
        
        JSONObject jo = doPost(event, VideoUrls.Login, params);
        // optString yields "" when the key is missing; VideoHttpPlugin then sends no ses_token
        // because it skips empty tokens.
        VideoHttpPlugin.setSesToken(jo.optString("ses_token"));
        VideoBaseApplication.setUser(jo.optString("uid"));
        VideoBaseApplication.setUserName(jo.optString("name"));
        String code = jo.optString("code");
        FileLogger.getDebugLogger().log("code:%s", code);
        // The user number keeps its previous value unless the response carries a non-empty code.
        if(!TextUtils.isEmpty(code)){
        	VideoBaseApplication.setUserNumber(code);
        }
        
        VideoBaseApplication.setModules(jo.optString("fun_list"), false);
        
        // Any failure here is only printed. Because the put sits after buildObject, a parse
        // failure also leaves "account" out of the JSON passed on.
        try {
        	UserInfo userinfo = JsonParseUtils.buildObject(UserInfo.class, jo);
        	VideoBaseApplication.setUserInfo(userinfo);
        	jo.put("account", account);
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
        // With "pwdex" present, the stored password is its AES decryption. Otherwise it is event
        // param 2, not the param 1 that was posted.
        String pwdEx = jo.optString("pwdex");
        if(!TextUtils.isEmpty(pwdEx)){
        	jo.put("pwd", decryptPwd(pwdEx));
        }else{
        	jo.put("pwd", event.getParamAtIndex(2));
        }
        
        // Reuses the login params for the follow-up posts and may overwrite "uid" and "pwd" in jo
        // before onHttpLogined reads it.
        requestLoginEx(event, params, jo);
        VideoBaseApplication.getInstance().onHttpLogined(jo);
        event.setSuccess(true);
	}
	
	/**
	 * Chooses how to authenticate the server lookup. Auto login with an app code sends sso_code
	 * and uses the app info's base URL as the only target. Auto login with no code but a weak code
	 * sends that as ses_token. Otherwise it loops over the XZ servers, and the first non-null
	 * response wins; errors are logged and the next entry is tried. If none answers, it posts once
	 * to VideoUrls.GetServer() with the proxy cancelled, and exceptions from that last post
	 * propagate.
	 */
	public void requestXZ(Event event,RequestParams params_getServer ) throws Exception{
        JSONObject jo_GetServer = null;
        {
        	String retry_url = null;
            if(AppAccountManager.isAutoLogin()){
            	AppInfo appinfo = AppAccountManager.readAndUpdateAppInfo();
            	if(appinfo != null && !TextUtils.isEmpty(appinfo.code)){
            		params_getServer.put("sso_code", appinfo.code);
            		retry_url = getServerURL(appinfo.getBaseUrl()) ;
            	}else if(!AppAccountManager.hasWeakCode()){
            		throw new StringIdException(R.string.join_xb_fail);
            	}else{
            		params_getServer.put("ses_token", AppAccountManager.getWeakCode());
            	}
            }
            if(AppAccountManager.hasWeakCode()){
            	String xzUrl = AppAccountManager.getWeakCodeXzUrl();
            	if(!TextUtils.isEmpty(xzUrl)){
        			// The weak code's URL is appended to the shared list, so it is tried after any
        			// entries already there.
        			VideoUrls.addXZServer(xzUrl, "weak code xz");
            	}
            }
            if(TextUtils.isEmpty(retry_url)){
            	for(NameObject object : VideoUrls.getsXZServer()){
            		try{
                        // The proxy is switched on before each attempt and is cancelled only on
                        // the final fallback path.
                        ProxyManager.getInstance().useProxy();
                        jo_GetServer = doPost(event, getServerURL(object.getId()) , params_getServer);
                        if(jo_GetServer != null){
                        	// log the response without the session token
                        	JSONObject loggedJson = new JSONObject(jo_GetServer.toString());
                        	// The copy is built by reparsing the text, so removing the token from
                        	// it leaves jo_GetServer unchanged for the calls below.
                        	loggedJson.remove("sso_token");
                        	FileLogger.InfoLogger.log("getServer jo:%s", loggedJson);
                			AppAccountManager.getInstance().setSessionToken(jo_GetServer.optString("sso_token"));
                			Account account = JsonParseUtils.buildObject(Account.class, jo_GetServer);
            				// This overrides the token set just above. If building Account throws,
            				// the catch moves on to the next server with the raw token already
            				// stored.
            				AppAccountManager.getInstance().setSessionToken(account.sso_token);
                        	setXzJsonResult(jo_GetServer);
            				return;
                        }
            		}catch(Throwable e){
            			FileLogger.InfoLogger.log("getServer jo:%s", e.getMessage());
            			continue;
            		}
            	}
            }
            // Reached when the list was empty or every server failed or returned null, and no
            // app-info URL was found. The fallback is the current server host plus the GetServer
            // path.
            if(TextUtils.isEmpty(retry_url)){
	            retry_url = VideoUrls.GetServer();
	            ProxyManager.getInstance().cancelProxy();
            }
            jo_GetServer = doPost(event, retry_url , params_getServer);
			Account account = JsonParseUtils.buildObject(Account.class, jo_GetServer);
			AppAccountManager.getInstance().setSessionToken(account.sso_token);
        	setXzJsonResult(jo_GetServer);
        }
	}
	
	public static String getServerURL(String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		return url + VideoUrls.GetServer;
	}
	
	/**
	 * AliyunKey.initHost must run after the OSS setters, since it reads back the bucket and host
	 * they just stored.
	 */
	private void setXzJsonResult(JSONObject streamUrlJson){
        VideoBaseApplication.setCompanyID(streamUrlJson.optString("com_id"));
        VideoBaseApplication.setAPPURL( streamUrlJson.optString("url") ); 
        VideoBaseApplication.setOSS_BUCKET_NAME(streamUrlJson.optString("oss_bucket")); 
        VideoBaseApplication.setOSS_HOST( streamUrlJson.optString("oss_endpoint") ); 
        VideoBaseApplication.setIMIP(streamUrlJson.optString("imurl") ); 
        VideoBaseApplication.setIMPort(streamUrlJson.optInt("import") ); 
        VideoBaseApplication.getInstance().setVideoUrl( streamUrlJson.optString("video_server_url") ); 
        AliyunKey.initHost(VideoBaseApplication.GetOSS_BUCKET_NAME(), VideoBaseApplication.GetOSS_HOST());
	}
	
	private static String decryptPwd(String pwd){
		return AESCrypt.decrypt(pwd);
	}
	
	 /**
	  * Each block overrides values from the login response, so the detail endpoint's id, company
	  * and code win over the login's uid and code.
	  */
	 public void requestLoginEx(Event event,RequestParams params,JSONObject pUser) throws Exception{
        if(!TextUtils.isEmpty(VideoUrls.UserDetail)){//用户详情
			JSONObject jo = doPost(event, VideoUrls.UserDetail, params );

        	String uid = jo.optString("id");
            String companyID = jo.optString("com_id");
            String name = jo.optString("name");
            String number = jo.optString("code");;
            
            VideoBaseApplication.setUser(uid);
            VideoBaseApplication.setCompanyID(companyID);
            VideoBaseApplication.setUserName(name);
            VideoBaseApplication.setUserNumber(number);;
            UserInfo userinfo = JsonParseUtils.buildObject(UserInfo.class, jo);
        	VideoBaseApplication.setUserInfo(userinfo);
        	// Keeps the uid passed to onHttpLogined in step with the one stored from the detail
        	// response.
        	pUser.put("uid", uid);
        }
        
        if(!TextUtils.isEmpty(VideoUrls.VideoConfig)){//视频信息
        	JSONObject jo = doPost(event, VideoUrls.VideoConfig, params );
        	String video_server_url = jo.optString("video_server_url");
        	pUser.put("video_server_url", video_server_url);
        	// The same video URL is stored under both keys.
        	pUser.put("videoback_server_ip_port", video_server_url);
        }
        
        if(!TextUtils.isEmpty(VideoUrls.IMConfig)){//IM信息
        	JSONObject jo = doPost(event, VideoUrls.IMConfig, params );
        	VideoBaseApplication.setIMIP(jo.optString("im_url") ); 
            VideoBaseApplication.setIMPort(jo.optInt("im_port") );
            String im_pwd = jo.optString("im_pwd");
            // The IM password replaces the login password in pUser only when the IM response
            // provides a non-empty one.
            if(!TextUtils.isEmpty(im_pwd)){
            	pUser.put("pwd", im_pwd);
            }
        }       
	 }
}
