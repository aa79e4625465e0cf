/*
 * Keeps the screen on while a video plays (brightView) and lets it go again (boardView).
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.os.PowerManager;

public class PowerManagerUtil {
    private PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public void brightView(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return;
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "sc_uni_app:video");
        }
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    public void boardView() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
