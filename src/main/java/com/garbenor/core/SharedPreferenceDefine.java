/*
 * Static access to the app's shared settings file. Module classes extend it to define their
 * keys.
 */
package com.garbenor.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceDefine {

	public static final String KEY_ServerType = "server_type";

	public static final String NAME = "xapp_define";

	public static SharedPreferences getSharedPreferences() {
		return XApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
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

	public static boolean getBooleanValue(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static void setBooleanValue(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolValue(String key, boolean defValue) {
		return getBooleanValue(key, defValue);
	}

	public static void setBoolValue(String key, boolean value) {
		setBooleanValue(key, value);
	}

	public static void remove(String key) {
		getSharedPreferences().edit().remove(key).commit();
	}
}
