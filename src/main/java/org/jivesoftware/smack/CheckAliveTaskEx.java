/*
 * Runs a periodic liveness check of the packet reader from an exact alarm. init must run before
 * start or startalarm, because both use app and mAm. Each onReceive rearms the alarm and then
 * cancels it again if reader.checkAlive(false) fails.
 */
package org.jivesoftware.smack;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckAliveTaskEx extends BroadcastReceiver {
    /**
     * Alarm period in milliseconds: 1000 * 360 = 360000, which onReceive logs as 360000/60000 = 6.
     */
    public static int Interval = 1000 * 360;

    public static AlarmManager mAm;

    public static Application app;
    public static SMPacketReader reader;


    public static void start() {
        startalarm(Interval);
    }

    public static void init(Application a) {
        app = a;
        mAm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    }



    public static PendingIntent getActionStartPendingIntent() {
        Intent i = new Intent(app, CheckAliveTaskEx.class);
        i.setAction(app.getPackageName() + ".intent.action.checkalive");
        // Request code 0 and a fixed action give an equal PendingIntent on every call, so setExact
        // replaces a pending alarm and stopalarm cancels it.
        PendingIntent pendIntent = PendingIntent.getBroadcast(app, 0, i, PendingIntent.FLAG_IMMUTABLE);

        // Service可以用 getService
        return pendIntent;
    }

    public static void startalarm(long delay) {
        DebugLog.write("CheckAliveTaskEx startalarm");
        PendingIntent pendIntent = getActionStartPendingIntent();
        DebugLog.write("CheckAliveTaskEx startalarm 1");
        mAm.setExact(AlarmManager.RTC,System.currentTimeMillis()+delay, pendIntent);

    }

    public static void stopalarm() {
        DebugLog.write("CheckAliveTaskEx stopalarm");
        if (mAm != null) {
            PendingIntent pendIntent = getActionStartPendingIntent();
            mAm.cancel(pendIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.write("CheckAliveTaskEx ..."+(Interval/60000)+"M");
        // With no reader, or a finished one, nothing is rearmed and the chain ends.
        if (reader != null && !reader.done) {
            startalarm(Interval);
               if(!reader.checkAlive(false)){
                stopalarm();
            }
        }
    }
}
