/*
 * Started by KeepAliveService: it takes the same foreground notification id and then leaves the
 * foreground at once, so the keep-alive service stays in the foreground without a visible
 * notification on older systems; it stops itself afterwards.
 */
package cn.velvirio.sc_uni_app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class CancelNoticeService extends Service {
    public static final int NOTICE_ID = 100;
    private static final String CHANNEL_ID = "sc_keep_alive";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "keep alive", NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        startForeground(NOTICE_ID, builder.build());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTICE_ID);
                stopSelf();
            }
        }, 100);
        return START_NOT_STICKY;
    }
}
