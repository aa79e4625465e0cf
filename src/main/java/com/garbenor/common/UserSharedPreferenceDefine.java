/*
 * Settings of the logged-in user: a settings file per user (empty user: a shared one).
 */
package com.garbenor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class UserSharedPreferenceDefine {

	public static SharedPreferences getSharedPreferences() {
		String user = XApplication.GetLocalUser();
		return XApplication.getApplication().getSharedPreferences("user_" + (user == null ? "" : user), Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public static void setStringValue(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	public static int getIntValue(String key, int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	public static void setIntValue(String key, int value) {
		getSharedPreferences().edit().putInt(key, value).commit();
	}

	public static long getLongValue(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public static void setLongValue(String key, long value) {
		getSharedPreferences().edit().putLong(key, value).commit();
	}

	public static boolean getBoolValue(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static void setBoolValue(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		getSharedPreferences().edit().remove(key).commit();
	}
}
