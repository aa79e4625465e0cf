/*
 * Switches the JVM-wide HTTP and HTTPS proxy system properties on and off, and saves the choice in
 * user preferences so it is applied again when the singleton is created. setProxy records each
 * property's earlier value in mOldPropertys through setProperty. cancelProxy writes those values
 * back and clears the saved flag, host and port. A non-null mOldPropertys marks a proxy as
 * applied. A missing host or port is taken from string resources, and an optional default
 * Authenticator supplies credentials, also from resources.
 */
package com.garbenor.utils;

import android.text.TextUtils;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.library.R;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProxyManager implements HttpLoginListener{
	
	private String mIsProxyHttpKey = KEY_IsProxy;

	/**
	 * Eager singleton; creating it runs the constructor, which may apply a saved proxy again.
	 */
	private static ProxyManager instance = new ProxyManager();
	
	public static ProxyManager getInstance(){
		return instance;
	}
	
	public void setIsProxyHttpKey(String key){
		mIsProxyHttpKey = key;
	}
	
	private static final String KEY_IsProxy = "is_proxy";
	private static final String KEY_Proxy_Host = "key_proxy_host";
	private static final String KEY_Proxy_Port = "key_proxy_port";
	private ProxyManager(){
		// Applies the proxy saved by an earlier setProxy again, so it lasts across restarts; a
		// saved port of 0 makes setProxy use the resource port.
		if(UserSharedPreferenceDefine.getBoolValue(KEY_IsProxy, false)){
			setProxy(UserSharedPreferenceDefine.getStringValue(KEY_Proxy_Host, null), UserSharedPreferenceDefine.getIntValue(KEY_Proxy_Port, 0));
		}
	}
	
	/**
	 * Values the overridden properties had before setProxy, keyed by property name; null means no
	 * proxy is applied.
	 */
	private HashMap<String, String> mOldPropertys;
	
	/**
	 * Writes the recorded values back and removes the authenticator; a null or empty recorded
	 * value is written back as an empty string. The finally block clears the flag and the saved
	 * settings even when nothing was recorded or a write throws.
	 */
	public synchronized void cancelProxy(){
		try{
			if(mOldPropertys != null){
				for(Map.Entry<String, String> entry : mOldPropertys.entrySet()){
					if(!TextUtils.isEmpty(entry.getValue())){
						System.setProperty(entry.getKey(), entry.getValue());
						FileLogger.getInstance("http").log("key:%s, value"
								+ "%s",entry.getKey(),entry.getValue());
					}else{
						System.setProperty(entry.getKey(), "");
						FileLogger.getInstance("http").log("key:%s, value:%s",entry.getKey(),"");
					}
				}
				Authenticator.setDefault(null);
				mOldPropertys = null;
			}
		}finally{
			isProxyed = false;
			UserSharedPreferenceDefine.setBoolValue(KEY_IsProxy, false);
			UserSharedPreferenceDefine.setStringValue(KEY_Proxy_Host, null);
			UserSharedPreferenceDefine.setIntValue(KEY_Proxy_Port, 0);
		}
	}
	
	/**
	 * Set true by setProxy once a host and port are applied, and false by cancelProxy.
	 */
	private volatile boolean isProxyed;
	public synchronized boolean isProxyed(){
		return isProxyed;
	}
	
	/**
	 * While proxied, the live property holds the proxy host, so the value saved before the
	 * override is returned; otherwise the current property is returned.
	 */
	public String getOldProxyHost(){
		if(isProxyed()){
			if(mOldPropertys != null){
				return mOldPropertys.get("http.proxyHost");
			}else{
				return null;
			}
		}else{
			return System.getProperty("http.proxyHost");
		}
	}
	
	/**
	 * Same lookup as getOldProxyHost, parsed to int; a missing, empty or unparsable port gives 0,
	 * and a parse failure is caught and printed.
	 */
	public int getOldProxyPort(){
		try{
			if(isProxyed()){
				if(mOldPropertys != null){
					String port = mOldPropertys.get("http.proxyPort");
					if(!TextUtils.isEmpty(port)){
						return Integer.valueOf(port);
					}else{
						return 0;
					}
				}else{
					return 0;
				}
			}else{
				String port = System.getProperty("http.proxyPort");
				if(!TextUtils.isEmpty(port)){
					return Integer.valueOf(port);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Passing null and 0 makes setProxy take both host and port from string resources.
	 */
	public final void useProxy(){
		setProxy(null,0);
	}
	
	public final void useProxy(String hostName,int port){
		setProxy(hostName, port);
	}
	
	private synchronized void setProxy(String hostName,int port){
		// A second call while a proxy is applied is ignored, so cancelProxy must run before
		// switching host or port.
		if(mOldPropertys == null){
			if(TextUtils.isEmpty(hostName)){
				hostName = XApplication.getApplication().getString(R.string.proxy_host);
			}
			// Example: useProxy("h", 0) keeps host "h" and takes the port from the resource; if
			// that parses to 0 or less, no property changes.
			if(port <= 0){
				port = SystemUtils.safeParseInt(XApplication.getApplication().getString(R.string.proxy_port));
			}
			if(!TextUtils.isEmpty(hostName) && port > 0){
				// The http, https and plain keys are all set, so clients reading any of them see
				// the proxy.
				setProperty("http.proxySet", "true");
				setProperty("http.proxyHost", hostName);
				setProperty("http.proxyPort", String.valueOf(port));
				setProperty("https.proxyHost", hostName);
				setProperty("https.proxyPort", String.valueOf(port));
				setProperty("proxyHost", hostName);
				setProperty("proxyPort", String.valueOf(port));
				
				isProxyed = true;
				UserSharedPreferenceDefine.setBoolValue(KEY_IsProxy, true);
				UserSharedPreferenceDefine.setStringValue(KEY_Proxy_Host,hostName);
				UserSharedPreferenceDefine.setIntValue(KEY_Proxy_Port, port);
				
				FileLogger.getInstance("http").log("http.proxyHost:%s,http.proxyPort:%s",hostName,port);
			}
			
			// Credentials are installed whether or not a host and port were applied above.
			final String userName = XApplication.getApplication().getString(R.string.proxy_user);
			final String pwd = XApplication.getApplication().getString(R.string.proxy_pwd);
			if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)){
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(userName, new String(pwd).toCharArray());
					}
				});
			}
		}
	}
	
	/**
	 * Creates the map on first use and records the value present before this override, which may
	 * be null, so cancelProxy can write it back.
	 */
	private void setProperty(String key,String newValue){
		if(mOldPropertys == null){
			mOldPropertys = new HashMap<String, String>();
		}
		String oldValue = System.getProperty(key);
		mOldPropertys.put(key,oldValue);
		System.setProperty(key, newValue);
		FileLogger.getInstance("http").log("key:%s,oldValue:%s",key,oldValue);
	}

	@Override
	public void onHttpLogined(Event event, JSONObject jobj) {
		
	}
}
