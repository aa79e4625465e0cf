/*
 * Keeps the app's process in the foreground with an ongoing notification and reports shutdowns
 * that were not planned. Each start command posts the notification, whose tap sends a broadcast.
 * It also starts CancelNoticeService and asks the system to recreate the service after it is
 * killed. On destroy it removes the notification and, unless the static isStopService flag was set
 * beforehand, broadcasts a destroy action so a receiver can react. Binding returns a Messenger
 * over a handler that acts on no messages.
 */
package cn.velvirio.sc_uni_app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import cn.velvirio.sc_uni_app.R;

public class KeepAliveService extends Service {

    private static final String TAG = KeepAliveService.class.getName();
    /**
     * notification id
     */
    public static final int NOTIFY_ID = 0x000100;
    public static final int REQUEST_CODE = 0x000200;
    /**
     * Must be set to true before a deliberate stop; while it is false, onDestroy treats the
     * shutdown as unexpected and sends the destroy broadcast.
     */
    public static boolean isStopService = false;
    /**
     * Returns false for every message, so the Messenger handed out in onBind accepts messages but
     * acts on none.
     */
    private Handler keepAliveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        printLog("onBind");
        return new Messenger(keepAliveHandler).getBinder();
    }

    @Override
    public boolean stopService(Intent name) {
        // Appends the "from" extra only when the intent is non-null and the extra is non-empty,
        // e.g. from=X logs "stopService from X".
        printLog("stopService" + (name != null && !TextUtils.isEmpty(name.getStringExtra("from")) ? " from " + name.getStringExtra("from") : ""));
        return super.stopService(name);
    }

    @Override
    public void onCreate() {
        printLog("onCreate");
        super.onCreate();
    }

    /**
     * 防止Service被回收
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        printLog("onStartCommand");
        // 设置Service为前台服务，尽量避免Service被回收，提高Service优先级
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                REQUEST_CODE,
                new Intent("cn.velvirio.sc_uni_app.ACTION_START_MAIN"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notifyBuilder = new Notification.Builder(this.getApplicationContext());
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setSmallIcon(R.drawable.icon_notification);
        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        notifyBuilder.setContentTitle(this.getResources().getString(R.string.app_name));
        notifyBuilder.setWhen(System.currentTimeMillis());
        Notification notification = notifyBuilder.build();
        // Marks the notification ongoing so it cannot be swiped away while the service is in the
        // foreground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFY_ID, notification);
        startService(new Intent(this, CancelNoticeService.class));
        // START_STICKY makes the system restart the service after killing it, which runs this
        // method again and posts the notification again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        printLog("onDestroy");
        stopForeground(true);
        if (!isStopService) {
            sendBroadcast(new Intent(".cn.velvirio.sc_uni_appACTION_SERVICE_DESTROY"));
        }
        super.onDestroy();
    }

    private void printLog(String logMessage) {
        Log.e(TAG, logMessage);
    }
}
