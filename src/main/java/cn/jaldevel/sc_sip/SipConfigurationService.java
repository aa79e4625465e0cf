/*
 * The SDK's settings store over SharedPreferences: get reads the saved value, put stages a value that commit (or put with commit=true) saves. */
package cn.jaldevel.sc_sip;

import android.content.Context;
import android.content.SharedPreferences;

public class SipConfigurationService {

    public static final String PREFS_NAME = "sip_configuration";

    private final SharedPreferences settings;
    private final SharedPreferences.Editor editor;

    public SipConfigurationService(Context context) {
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    public boolean contains(String key) {
        return settings.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public long getlong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return putString(key, value, false);
    }

    public boolean putString(String key, String value, boolean commit) {
        editor.putString(key, value);
        return !commit || editor.commit();
    }

    public boolean putInt(String key, int value) {
        return putInt(key, value, false);
    }

    public boolean putInt(String key, int value, boolean commit) {
        editor.putInt(key, value);
        return !commit || editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return putBoolean(key, value, false);
    }

    public boolean putBoolean(String key, boolean value, boolean commit) {
        editor.putBoolean(key, value);
        return !commit || editor.commit();
    }

    public boolean putLong(String key, long value) {
        return putLong(key, value, false);
    }

    public boolean putLong(String key, long value, boolean commit) {
        editor.putLong(key, value);
        return !commit || editor.commit();
    }

    public boolean commit() {
        return editor.commit();
    }
}
