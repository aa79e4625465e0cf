/*
 * Keeps the packet writer's stream alive from an alarm. app, mAm, writer, thread and delay are
 * static fields set from outside, and they must be assigned before start. start arms the first
 * alarm 15 s out while holding a brief partial wake lock. Each onReceive sends "<p/>" after delay
 * ms without writes and rearms the alarm. This continues only while the writer runs and its
 * keepAliveThread equals thread.
 */
package org.jivesoftware.smack;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

public class KeepAliveTaskEx extends BroadcastReceiver {
    public static Application app;
    public static int delay;

    public static AlarmManager mAm;
    public static SMPacketWriter writer;
    public static Thread thread;

    public static void start() {
        // Keep the CPU running with a partial wake lock
        PowerManager mPowerManager = ((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();
        startalarm(15000);
        wakeLock.release();
    }


    public static PendingIntent getActionStartPendingIntent() {
        Intent i = new Intent(app, KeepAliveTaskEx.class);
        i.setAction(app.getPackageName() + ".intent.action.start");
        PendingIntent pendIntent = PendingIntent.getBroadcast(app, 0, i, PendingIntent.FLAG_IMMUTABLE);

        // Service可以用 getService
        return pendIntent;
    }

    public static void startalarm(long delay) {
        PendingIntent pendIntent = getActionStartPendingIntent();
        // ELAPSED_REALTIME_WAKEUP counts from boot, so clock changes do not shift it, and it wakes
        // the device.
        mAm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+delay, pendIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.write("keepAliveThread 1");
        if (!writer.done() && writer.keepAliveThread == thread) {
            long sleepTime = delay;
            // Locks the same Writer the writer thread locks around each stanza, so the ping never
            // lands inside a stanza.
            synchronized (writer.writer) {
                // With delay 30000, the ping is sent when the last write was 40000 ms ago and
                // skipped at 20000 ms.
                if (System.currentTimeMillis() - writer.lastActive >= delay) {
                    try {
                        writer.writer.write("<p/>");
                        writer.writer.flush();
                        DebugLog.write("writePackets:<p/>");
                    } catch (Exception e) {

                    }
                }
                DebugLog.write("keepAliveThread sleepTime:" + sleepTime);
            }
            startalarm(sleepTime);
        }

        DebugLog.write("keepAliveThread 2");
    }
}
