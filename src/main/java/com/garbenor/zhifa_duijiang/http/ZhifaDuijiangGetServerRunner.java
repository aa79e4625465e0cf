/*
 * Resolves which server the app talks to by posting the company name to a server-lookup endpoint,
 * then returns the resulting ServerInfo on the event. With auto-login, an app-info code selects a
 * direct URL. Otherwise each listed XZ server is tried in turn through the proxy, and the first
 * reply with a non-empty url is accepted. If none succeeds, the default lookup URL is used without
 * the proxy. Error replies become a company-not-exist event or a specific message before the base
 * handling runs.
 */
package com.garbenor.zhifa_duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.aliyun.AliyunClient;
import com.garbenor.aliyun.AliyunKey;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.NameObject;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.RequestParams;
import com.garbenor.utils.ProxyManager;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.http.GetServerRunner;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.zhifa_duijiang.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhifaDuijiangGetServerRunner extends GetServerRunner {
	
	public static final String COMPANY_NOT_EXIST = "company_not_exist";
	
	@Override
	public void onEventRun(Event event) throws Exception {
		ServerInfo si = null;
		// Parameter 0 is the company name; an optional Map among the event params seeds the
		// request fields.
		String com_name = (String)event.getParamAtIndex(0);
		@SuppressWarnings("unchecked")
		RequestParams rp = new RequestParams(event.findParam(Map.class));
		rp.add("com_name", com_name);
		rp.put("wqzf", "1");
		String url = null;
		// With auto-login, either sso_code or ses_token must be available, or the lookup fails
		// before any request is sent.
		if(AppAccountManager.isAutoLogin()){
			AppInfo appinfo = AppAccountManager.readAndUpdateAppInfo();
			if(appinfo != null && TextUtils.isEmpty(appinfo.code) == false){
				// Only this branch sets url, and a non-empty url skips the server-list loop below.
				url = getServerURL(appinfo.getBaseUrl());
				rp.put("sso_code", appinfo.code);
			}else if(AppAccountManager.hasWeakCode()){
				rp.put("ses_token", AppAccountManager.getWeakCode());
			}else{
				throw new StringIdException(R.string.login_xb_code_fail);
			}
			
		}
		// The weak code's server is added to the list, so the loop below also tries it.
		if(AppAccountManager.hasWeakCode()){
			String weakCodeUrl = AppAccountManager.getWeakCodeXzUrl();
			if(TextUtils.isEmpty(weakCodeUrl) == false){
				URLUtils.addXZServer(weakCodeUrl, "weak code xz");
			}
		}
		if(TextUtils.isEmpty(url)){
			List<NameObject> nos = URLUtils.getsXZServer();
			for(NameObject no : nos){
				JSONObject jo;
				try {
					ProxyManager.getInstance().useProxy();
					jo = doPost(event, getServerURL(no.getId()), rp);
					// A null reply or any thrown error moves on to the next server instead of
					// failing the event.
					if(jo == null)continue;
				} catch (Throwable e) {
					FileLogger.InfoLogger.log("getServer jo:%s", e.getMessage());
					continue;
				}
				
				AppAccountManager.getInstance().setSessionToken(jo.optString("sso_token"));
				FileLogger.InfoLogger.log("getServer jo:%s", jo);
				si = new ServerInfo(jo);
				// A reply without url falls through to the next server.
				if(TextUtils.isEmpty(si.url) == false){
					setXZJsonObject(jo);
					
					event.addReturnParam(si);
					event.setSuccess(true);
					return;
				}
			}
		}
		// Reached directly when the sso_code URL was set, or when no listed server answered with a
		// url.
		if(TextUtils.isEmpty(url)){
			url = getServerURL();
			ProxyManager.getInstance().cancelProxy();
		}
		JSONObject jo = doPost(event, url, rp);
		si = new ServerInfo(jo);
		FileLogger.InfoLogger.log("getServer:%s", si.toString());
		if(TextUtils.isEmpty(si.url)){
			throw new StringIdException(R.string.load_fail);
		}
		QavsdkApplication.setXZJsonObject(jo);
		event.addReturnParam(si);
		event.setSuccess(true);
	}
	
	/**
	 * Returns null for an empty base, so callers can tell that no URL was built.
	 */
	public static String getServerURL(String baseUrl){
		if(TextUtils.isEmpty(baseUrl)){
			return null;
		}
		return baseUrl + URLUtils.GetServer;
	}
	
	/**
	 * Checks the reply and, when it has a url, stores it and resets the Aliyun client from the
	 * application's OSS settings. The fallback path in onEventRun stores the reply without this
	 * reset.
	 */
	protected void setXZJsonObject(JSONObject jo) throws Exception{
		ServerInfo si = new ServerInfo(jo);
		FileLogger.InfoLogger.log("getServer:%s", si.toString());
		if(TextUtils.isEmpty(si.url)){
			throw new StringIdException(R.string.load_fail);
		}
		QavsdkApplication.setXZJsonObject(jo);
		AliyunKey.initHost(WQApplication.OSS_BUCKET_NAME,WQApplication.OSS_HOST);
		AliyunKey.initKey(WQApplication.OSS_ACCESSID,WQApplication.OSS_ACCESSKEY);
		AliyunKey.setImageService("oss.imageservice.example");
		AliyunClient.reset();
	}
	
	@Override
	protected void onHandleXError(JSONObject jo) throws Exception {
		if(jo != null){
			String error_id = jo.optString("errorid");
			// Error 11001 raises the company-not-exist event only while login is running. Error
			// 11010 stops with the sso code message. Every case not thrown here still reaches the
			// base handler.
			if(("11001").equals(error_id) && WQApplication.isLoginRunning()){
				AndroidEventManager.getInstance().pushEvent(COMPANY_NOT_EXIST);
				//登录过程中，弹出无此公司通知
			}
			if("11010".equals(error_id)){
				throw new StringIdException(R.string.login_sso_code_error);
			}
			super.onHandleXError(jo);
		}else{
			super.onHandleXError(jo);
		}
	}

}
