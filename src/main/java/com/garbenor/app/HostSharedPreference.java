/*
 * Keeps boolean flags in a private preferences file named "host_share" of the running application.
 * The install helper stores true, the check helper reads with a false default, and the uninstall
 * helper removes the key. Every write commits synchronously before returning.
 */
package com.garbenor.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class HostSharedPreference {

	public static final String KEY_APP_HW_VIDEO="com.garbenor.video_hw";
	
	public static final String KEY_APP_HW_DUIJIANG="com.garbenor.duijiang_hw";
	
	public static final String KEY_APP_ZF_VIDEO="com.garbenor.waiqing_videolive";
	
	public static final String KEY_APP_ZF_DUIJIANG="com.garbenor.waiqing_duijiang";
	
	/**
	 * The file is fetched through the application object on every call, so XApplication must
	 * already hold its application before any method here runs.
	 */
	public static SharedPreferences getSharedPreference(){
		return XApplication.getApplication().getSharedPreferences("host_share",Context.MODE_PRIVATE);
	}
	
	public static void putBoolean(String key,boolean value){
		getSharedPreference().edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(String key,boolean def){
		return getSharedPreference().getBoolean(key,def);
	}
	
	public static void remove(String key){
		getSharedPreference().edit().remove(key).commit();
	}
	
	public static void installApp(String key){
		putBoolean(key, true);
	}
	
	/**
	 * Returns false both for a removed key and for a key that was never set.
	 */
	public static boolean isInstall(String key){
		return getBoolean(key, false);
	}
	
	public static void uninstall(String key){
		remove(key);
	}
}
