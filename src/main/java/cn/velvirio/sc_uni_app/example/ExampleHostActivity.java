/*
 * Example of the host app's part: the SIP client is an SDK whose entries are SipManager.login,
 * loginWithToken (the host's own login token) and loginThird (a third-party account); this screen
 * calls one with its settings (server host and port, account, password or host token, TLS off),
 * taken from the intent extras or, by default, the platform stand-in on this machine. On success
 * SipManager opens the client's main screen (VelvirioActivity).
 */
package cn.velvirio.sc_uni_app.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.SipManager;

public class ExampleHostActivity extends Activity {
    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PASS = "pass";
    /** The host's login token: the SDK logs in with it instead of account and password. */
    public static final String EXTRA_HOST_TOKEN = "host_token";
    /** true: the account logs in as a third-party user (no password). */
    public static final String EXTRA_THIRD = "third";

    /** Every server address of a run is this machine. */
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final String DEFAULT_PORT = "18180";

    private static String extra(Activity a, String key, String def) {
        String v = a.getIntent() == null ? null : a.getIntent().getStringExtra(key);
        return v == null || v.isEmpty() ? def : v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String host = extra(this, EXTRA_HOST, DEFAULT_HOST);
        String port = extra(this, EXTRA_PORT, DEFAULT_PORT);
        String user = extra(this, EXTRA_USER, "demo1");
        String pass = extra(this, EXTRA_PASS, "123456");
        TextView status = new TextView(this);
        status.setText("login " + user + " @ " + host + ":" + port);
        setContentView(status);
        String hostToken = extra(this, EXTRA_HOST_TOKEN, null);
        if (hostToken != null) {
            SipManager.getInstance().loginWithToken(this, host, port, hostToken, false);
        } else if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_THIRD, false)) {
            SipManager.getInstance().loginThird(this, host, port, user, false);
        } else {
            SipManager.getInstance().login(this, host, port, user, pass, false);
        }
    }
}
