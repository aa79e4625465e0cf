/*
 * Stores boolean settings in a private SharedPreferences file per user. The file name comes from
 * the current uid, or "default" when no uid is set, passed through NameConflictCompat.formatKey.
 * The file name is computed again on every call, so values follow whichever user is current at
 * that moment.
 */
package com.tencent.qcloud.suixinbo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.compat.NameConflictCompat;
import com.garbenor.core.XApplication;

public class OwnSharedPreference {
	
	public static String BroadCastNumberkey = "BroadCastNumberkey";
	
	public static String getUserSharedPreferenceName() {
		String username = QavsdkApplication.getUid();
		if (TextUtils.isEmpty(username)) {
			return "default";
		} else {
			return username;
		}
	}

	public static String formatKey() {
		return NameConflictCompat.formatKey(getUserSharedPreferenceName());
	}

	public static boolean getBoolValue(String key) {
		return getBoolValue(key, false);
	}
	
	public static boolean getBoolValue(String key, boolean def) {
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(formatKey(),
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, def);
	}

	public static void setBoolValue(String key, boolean value) {
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(formatKey(),
				Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		sp.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * The method reads the value and writes back its inverse. With the key absent and def false,
	 * it stores true and returns true.
	 */
	public static boolean reverseBoolValue(String key , boolean def){
		boolean re = !getBoolValue(key, def);
		setBoolValue(key, re);
		return re;
	}
}
