/*
 * Keeps the login token that the network layer sends with every request.
 */
package velvirio.sc_network.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtil {

    private static final String PREFS = "sc_network";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    public CacheUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }
}
