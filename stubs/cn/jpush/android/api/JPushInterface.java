/*
 * Stand-in for the JPush Android SDK (cn.jiguang.sdk:jpush, not served). Push delivery is an
 * outside service: this plain stand-in keeps the local state the app sets and reads (registration
 * id, alias, tags, stopped flag, badge) and clears the app's notifications; nothing is sent.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static boolean sDebug;
    private static boolean sInited;
    private static boolean sStopped;
    private static String sRegistrationId = "";
    private static String sAlias = "";
    private static Set<String> sTags = Collections.emptySet();
    private static int sBadge;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void init(Context context) {
        sInited = true;
        if (sRegistrationId.isEmpty()) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    public static synchronized boolean isInited() {
        return sInited;
    }

    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        sAlias = alias == null ? "" : alias;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        sTags = tags == null ? Collections.emptySet() : new LinkedHashSet<>(tags);
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(sTags);
    }

    public static synchronized void setBadgeNumber(Context context, int num) {
        sBadge = num;
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
