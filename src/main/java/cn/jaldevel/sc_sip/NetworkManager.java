/*
 * Watches connectivity for the SIP layer: when the network comes back it asks the SipContext to register again, and it tells the app about account changes by broadcast. */
package cn.jaldevel.sc_sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jaldevel.sc_sip.event.SipRegEvent;

public class NetworkManager {

    public static final String ACTION_SIP_ACCOUNT_CHANGE = "cn.jaldevel.sip.SipRegistrationEventArgs.ACTION_SIP_ACCOUNT_CHANGE";

    private Context context;
    private BroadcastReceiver receiver;

    public void startup(Context context, final SipContext sipContext) {
        this.context = context.getApplicationContext();
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isConnected() && sipContext.hasSuccessRegister() && !sipContext.isRegistered()) {
                    sipContext.reRegister();
                }
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        return isNetConnected(context);
    }

    /** True when the active network is a mobile (SIM) one. */
    public boolean isSimNet() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Tells the app that the SIP account dropped or changed, with the reason to show. */
    public void sendAccountChangeBroadcast(Context context, String reason) {
        Intent intent = new Intent(ACTION_SIP_ACCOUNT_CHANGE);
        intent.putExtra(SipRegEvent.EXTRA_ARGS, new SipRegEvent(0, reason));
        context.sendBroadcast(intent);
    }
}
