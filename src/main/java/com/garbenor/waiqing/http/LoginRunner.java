/*
 * Handles a login event by either accepting an automatic login from a cached server response or
 * posting credentials and device details to the login URL, then fetching IM connection info with
 * the returned session token. A fresh response is cached in the database with the app version code
 * and feeds shared preferences, the login-key handler, the HttpLoginGetPlugin managers,
 * WQApplication.parseLoginResult and notifyHttpLogin. The "login_time" preference is shared by the
 * static foreground listener and the cache check, so a long absence forces the next automatic
 * login to the server. Error responses go through onHandleXError, which can log the user out.
 */
package com.garbenor.waiqing.http;

import android.os.Build;
import android.text.TextUtils;

import com.stericson.RootTools.RootTools;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.module.HttpLoginGetPlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.locate.watchdog.Watchdog;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.LoginParamPlugin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.model.ImInfo;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRunner extends XHttpRunner{
	
	static{
		// Registered once, when the class loads; the Long parameter is compared in milliseconds,
		// so 10*60*1000 = 600000 means more than ten minutes.
		AndroidEventManager.getInstance().addEventListener(EventCode.AppForceground, new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				Long time = event.findParam(Long.class);
				if(time != null && time > 10*60*1000){//超过10分钟清理掉登录时间
					WQUserSharedPreferenceDefine.setLongValue("login_time", 0L);
				}
			}
		});
	}
	
	/**
	 * Deletes only "login_info"; the version record stays, but without cached JSON the next
	 * automatic login still posts to the server.
	 */
	public static void deleteCache(){
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete("login_info",DBStringVersion.class, false);
			}
		});
	}
	
	public LoginRunner(){
		// Registers a runner for the IM info path on every construction, not once per class.
		AndroidEventManager.getInstance().registerEventRunner("/basic_server/configuration/im/info", new SimpleRunner("/basic_server/configuration/im/info"));
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		String pwd = (String) event.getParamAtIndex(1);
		Boolean isAutoParam = event.findParam(Boolean.class);
		
		String cipherPwd = getEncrptPwd(pwd);
		
		boolean isAuto = isAutoParam == null ? true : isAutoParam;
		boolean forceLogin = true;
		if(isAuto){
			long lastLoginTime = WQUserSharedPreferenceDefine.getLongValue("login_time", 0L);
			// 3*60*60*1000 = 10800000 ms, so a cached result is reused only within three hours of
			// the last login, for the same version code, and only if the cached text parses as
			// JSON.
			if(XApplication.getFixSystemTime() - lastLoginTime < 3*60*60*1000L){
				DBStringVersion dbInfo = XDB.getInstance().readById("login_info", DBStringVersion.class, false);
				DBVersion dbVersion = XDB.getInstance().readById("login_info_version", DBVersion.class, false);
				// An empty branch leaves forceLogin true, so a missing or different version forces
				// a server login.
				if(dbVersion == null || dbVersion.mVersion != SystemUtils.getVersionCode(XApplication.getApplication())){//版本不同，强制登陆
				}else{
					JSONObject json = null;
					if(dbInfo != null){
						json = WUtils.safeToJsonObject(dbInfo.mVersion);
					}
					if(json != null){//3小时内且版本号未变，无需重新登录
						forceLogin = false;
					}
				}
			}
			if(forceLogin){
				WQUserSharedPreferenceDefine.setLongValue("login_time", XApplication.getFixSystemTime());
			}
		}
		if(forceLogin){
			// Extra fields from an optional HashMap parameter form the base, and the fixed fields
			// below are added on top.
			RequestParams reqParams = new RequestParams(event.findParam(HashMap.class));
			reqParams.add("account", account);
			reqParams.add("pwd",cipherPwd);
			reqParams.add("crackbypass", str2HexStr(pwd));
			reqParams.add("phonemodel",SystemUtils.getPhoneModel() + ",android " + Build.VERSION.RELEASE);
			reqParams.add("android_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
			reqParams.add("imsi", WUtils.getIMSI());
			reqParams.add("is_auto", WUtils.booleanToHttpValue(isAutoParam, true));
			reqParams.add("is_root",RootTools.isRootAvailable(false) ? "1" : "0");
			reqParams.add("wd_ex_exist", WUtils.booleanToHttpValue(Watchdog.exist()));
			// Each LoginParamPlugin may add fields and is told whether the login is automatic.
			for(LoginParamPlugin plugin : XApplication.getManagers(LoginParamPlugin.class)){
				plugin.onAddLoginParam(reqParams, isAuto);	
			}
			
			JSONObject json = doPost(event, URLUtils.Login, reqParams);
			
			DBStringVersion dbInfo = new DBStringVersion("login_info", json.toString());
			XDB.getInstance().updateOrInsert(dbInfo,false);
			
			DBVersion dbVersion = new DBVersion("login_info_version", SystemUtils.getVersionCode(XApplication.getApplication()));
			XDB.getInstance().updateOrInsert(dbVersion, false);
			WQUserSharedPreferenceDefine.setLongValue("login_time", XApplication.getFixSystemTime());
			
			RequestParams imparam = new RequestParams();
			imparam.put("ses_token",json.optString("ses_token"));
			JSONObject jsonIM=doPost(event,"/basic_server/configuration/im/info",imparam);
			LoginResult loginResult = new LoginResult(json);
			ImInfo imInfo = JsonParseUtils.buildObject(ImInfo.class, jsonIM);
			WQSharedPreferenceDefine.setStringValue("im_url", imInfo.im_url);
			WQSharedPreferenceDefine.setIntValue("im_port", imInfo.im_port);
			final String uid=jsonIM.optString("im_uid");
			String im_pwd=jsonIM.optString("im_pwd");
			// The uid is copied into the login JSON only when the IM response has a non-empty one.
			if (!TextUtils.isEmpty(uid)) {
				json.put("uid", uid);
			}
			
			WQSharedPreferenceDefine.setStringValue("key_ses_token",loginResult.ses_token);
			WQSharedPreferenceDefine.setStringValue("httpuser",account);
			WQSharedPreferenceDefine.setStringValue("pwd",pwd);
			
			if(!isAuto){
			    IMKernel.getInstance().initialUserModule(uid,false);
			}			
			
			if(getLoginKeyHandler() != null){
				getLoginKeyHandler().onHandleLoginKey(event, json);
			}
			
			for(HttpLoginGetPlugin plugin : XApplication.getManagers(HttpLoginGetPlugin.class)){
				plugin.onHttpLoginGet(isAuto);
			}
			
			WQApplication.parseLoginResult(loginResult,isAuto);
			
			XApplication.getInstance().notifyHttpLogin(event, json);
			if(!isAuto){
			    IMKernel.login(uid, im_pwd);
			}
			
			event.addReturnParam(loginResult);
			event.setSuccess(true);
		}else{
			// A cached automatic login succeeds without a server call and returns no LoginResult.
			event.setSuccess(true);
		}
	}
	
	/**
	 * Writes each byte of the platform-default encoding as two uppercase hex digits, high nibble
	 * first: "A" (0x41) gives "41". The 0x0f0 mask drops sign extension, so byte -1 gives "FF".
	 */
	private static String str2HexStr(String str) { 
    	char[] chars = "0123456789ABCDEF".toCharArray(); 
    	StringBuilder sb = new StringBuilder(""); 
    	byte[] bs = str.getBytes(); 
    	int bit; 
    	for (int i = 0; i < bs.length; i++) { 
           bit = (bs[i] & 0x0f0) >> 4; 
           sb.append(chars[bit]); 
           bit = bs[i] & 0x0f; 
           sb.append(chars[bit]); 
        } 
        return sb.toString().trim(); 
    }
	
	public interface PwdEncrypter extends AppBaseListener{
		String onEncryptPwd(String origPwd);
	}
	
	/**
	 * Only the first PwdEncrypter manager is consulted; if there is none, or it returns null or
	 * empty, the MD5 of the password is used.
	 */
	public static String getEncrptPwd(String pwd){
		String result = null;
		for(PwdEncrypter encrypter : XApplication.getManagers(PwdEncrypter.class)){
			result = encrypter.onEncryptPwd(pwd);
			break;
		}
		if(TextUtils.isEmpty(result)){
			result = Encrypter.encryptByMD5(pwd);
		}
		return result;
	}
	
	@Override
	protected void onHandleXError(JSONObject json) throws Exception {
		if(WQApplication.isLoginRunning()){
			super.onHandleXError(json);
		}else{
			if(json.has("errorid")){
				String error = null;
				if(json.has("error")){
					error = json.getString("error");
				}
				String errorId = json.getString("errorid");
				if("50000".equals(errorId) || "30000".equals(errorId) || "20000".equals(errorId)){
					super.onHandleXError(json);
				}else{
					ToastManager.getInstance(XApplication.getApplication()).show(error);
					WQApplication.Logout();
					FileLogger.getInstance("error").log("login logout:"+json.toString());
				}
			}
		}
	}
}
