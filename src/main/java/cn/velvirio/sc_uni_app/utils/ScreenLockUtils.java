/*
 * Whether the screen is locked, and waking it briefly for a notification.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenLockUtils {
    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (km != null && km.isKeyguardLocked()) || (pm != null && !pm.isInteractive());
    }

    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "sc_uni_app:notify");
        wl.acquire(3000);
    }
}
