/*
 * Adds shared parameters to every outgoing HTTP request and resolves relative request paths
 * against the URL from the server lookup. For each request, onInterceptAddCommonParams fetches
 * ServerInfo when needed, adds company, token, user and device fields, and decides whether a login
 * signature is wanted. onHttpLogined keeps the login key from the login reply. onInterceptHttpSign
 * signs only when a key is held and the last parameter pass found a user.
 */
package com.garbenor.zhifa_duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.zhifa_duijiang.R;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ZhifaDuijiangCommonValuesHttpPlugin implements HttpCommonParamsIntercepter,HttpLoginListener,
		HttpSignInterceptHandler{

	/**
	 * Key from the most recent login reply; while it is null or empty, no login_sign is added.
	 */
	private String mLoginKey;
	/**
	 * Instance state set during each parameter pass and read by the sign step, so signing follows
	 * whatever the most recent pass decided.
	 */
	private boolean mNeedLoginSign;
	
	@Override
	public void onHttpLogined(Event event, JSONObject loginJsonObject) {
		mLoginKey = WUtils.safeGetString(loginJsonObject, "login_key");
	}
	
	@Override
	public void onInterceptHttpSign(RequestParams rp) {
		if(mNeedLoginSign && !TextUtils.isEmpty(mLoginKey)){
			// The signature covers whatever parameters rp holds at the moment this runs.
			rp.add("login_sign", XHttpRunner.buildSign(rp, mLoginKey));
		}
	}

	@Override
	public String onInterceptAddCommonParams(Event event,
			String url, RequestParams rp) throws Exception{
		FileLogger.InfoLogger.log("add params url:%s", url);
		// The server-lookup request itself is left untouched; every other request may need
		// ServerInfo first.
		if(event.isEventCode(URLUtils.GetServer) == false){
			final boolean isCompleteUrl = url.startsWith("http");
			// Server info is fetched when the IM user is initialised, or when url is a relative
			// path that needs a base. A full http URL with no initialised user passes through
			// unchanged.
			if(IMKernel.getInstance().isUserInitial() || isCompleteUrl == false){
				ServerInfo si = ZhifaDuijiangApplication.requestGetServerInfo();
				if(si == null){
					FileLogger.getInstance("info").log("get server fail");
					// Without server info the request cannot go on, so it fails with the
					// disconnect message.
					throw new StringIdException(R.string.toast_disconnect);
				}else{
					// A com_id the caller already set is kept; only an empty one is filled from
					// server info.
					if(TextUtils.isEmpty(rp.get("com_id"))){
						rp.add("com_id", si.com_id);
					}
					if(TextUtils.isEmpty(si.sso_token) == false){
						rp.add("sso_token", si.sso_token);
						
					}
					if(isCompleteUrl == false){
						if(si != null){
							FileLogger.InfoLogger.log("add params si:%s", si.toString());
							if(si.url.endsWith("/") == false && url.startsWith("/") == false){
								url = si.url + "/" + url;
							}else{
								url = si.url + url;
							}
						}else{
							throw new StringIdException(R.string.toast_disconnect);
						}
					}
				}
			}
		}
		if(SystemUtils.isDebug()){
			rp.put("return_sql", "1");
		}
		// Requests tagged login skip this block, so for them mNeedLoginSign keeps its previous
		// value.
		if(event.getTag("login") == null){
			// The IM local user is preferred; the stored "user" preference is the fallback.
			String check = IMKernel.getLocalUser();
			if(TextUtils.isEmpty(check)){
				check = SharedPreferenceDefine.getStringValue("user", null);
			}
			if(TextUtils.isEmpty(check) == false){
				mNeedLoginSign = true;
				rp.add("user", check);
			}else{
				mNeedLoginSign = false;
			}
		}
		if(QavsdkApplication.isXbRom()){
			String deviceuuid = getX1SN();
			if(TextUtils.isEmpty(deviceuuid) == false){
				rp.add("deviceuuid",deviceuuid);
			}
			rp.add("is_x","1");
		}else{
			rp.add("is_x","0");
		}
		// User detail requests send their id again as uid. Org search and the branch index path
		// get type 1.
		if(event.getEventCode() == WQEventCode.HTTP_GetUserDetail){
			rp.add("uid", rp.get("id"));
		}else if(URLUtils.OrgSearch.equals(event.getStringCode())){
			rp.add("type", "1");
		}else if(url.contains("company/branch/index")){
			rp.add("type", "1");
		}
		// Login requests drop the user field added above, and carry the weak code as h5_ses_token
		// when one exists.
		if(url.contains(URLUtils.Login)){
			if(AppAccountManager.hasWeakCode()){
				rp.put("h5_ses_token", AppAccountManager.getWeakCode());
			}
			rp.remove("user");
		}

        rp.add("device", "intercom");
		return url;
	}
	
	/**
	 * 获取X系列一体机SN号
	 */
	public static String getX1CSN(){
	    // Stays empty if any reflection step fails, because each exception is only printed.
	    String serial = "";
	    try {
	        // Reads a system property through the hidden SystemProperties class by reflection.
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getDeclaredMethod("getStable", String.class);
	        get.setAccessible(true);
	        serial = (String) get.invoke(c, "stable.sys.msnno");
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }
	    if(!TextUtils.isEmpty(serial)) {
	        serial = serial.trim();
	        // The value is trimmed and cut to at most 10 characters, so a 14-character value
	        // yields its first 10. An empty or missing value gives "".
	        return serial.length() >= 10 ? serial.substring(0, 10) : serial;
	    }
	    return "";
	}
	
	/**
	 * 获取安卓设备获取原生SN号
	 */
	public static String getX1SN(){
	    // A non-empty first lookup wins. Only otherwise is the second property read, with the same
	    // trimming and 10-character limit.
	    String serialno = getX1CSN();
	    if(!TextUtils.isEmpty(serialno)) {
	        return serialno;
	    }
	    String serial = "";
	    try {
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getDeclaredMethod("get", String.class);
	        get.setAccessible(true);
	        serial = (String) get.invoke(c, "gsm.serial");
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }

	    if(!TextUtils.isEmpty(serial)) {
	        serial = serial.trim();
	        return serial.length() >= 10 ? serial.substring(0, 10) : serial;
	    }
	    
	    return "";
	}
}
