/*
 * Settings of the message SDK (last fetch times) over SharedPreferences: put stages a value that
 * commit (or put with commit=true) saves.
 */
package velvirio.cn.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationService {

    private static final String PREFS = "message_configuration";

    private final SharedPreferences settings;
    private final SharedPreferences.Editor editor;

    public ConfigurationService(Context context) {
        settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public long getLong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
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
