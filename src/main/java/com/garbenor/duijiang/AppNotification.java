/*
 * Builds notifications that work across Android versions and uses one to keep a location service
 * in the foreground. startForegroundCompat builds an ongoing notification through
 * createNotification. createNotification picks either the legacy Notification constructor or a
 * Notification.Builder, based on the app's target SDK. On the builder path, a notification channel
 * is first registered through reflection. The NotificationManager field doubles as the "started"
 * flag: start sets it and stopForegroundCompat clears it, so start runs again only after a stop.
 * Both methods post and cancel with the same notification id, 1.
 */
package com.garbenor.duijiang;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.garbenor.core.XApplication;
import com.garbenor.duijiang_core.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppNotification {

    /**
     * Treated as a Service only when it really is one; any other Context just gets the
     * notification posted.
     */
    private Context service;
    private volatile   NotificationManager mNM;

    public AppNotification(Context service) {
        this.service = service;
    }
    /**
     * 将service提高为前台级别。
     */
    public void startForegroundCompat(Class<? extends Activity> activityClass) {
        // A non-null manager means the notification is already showing, so repeated calls do
        // nothing until stopForegroundCompat clears it.
        if (mNM != null) return;

        // 设置notification的各种图标数据什么的。。。
        mNM = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String contentTitle = "后台定位";
        String contentText = "后台定位中...";
        // The PendingIntent opens activityClass. Request code 0 with FLAG_UPDATE_CURRENT replaces
        // the extras of any matching PendingIntent already created. The channel is "location",
        // with importance 4 passed through.
        final Notification notification = createNotification(service, "location", contentTitle, contentText, PendingIntent.getActivity(service, 0, new Intent(service, activityClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), 4);
        // Together these flags keep the user from swiping or clearing the notification while it is
        // active.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // startForeground applies only to a Service; the notify call below posts the same id in
        // every case.
        if (service instanceof Service) {
            Service s = (Service) service;
            s.startForeground(1, notification);
        }
        mNM.notify(1, notification);
    }

    public void stopForegroundCompat() {
        if (mNM != null) {
            mNM.cancel(1);
            if (service instanceof Service) {
                Service s = (Service) service;
                s.stopForeground(true);
            }
        }

        // Cleared even when nothing was started, so the next startForegroundCompat always
        // proceeds.
        mNM = null;
    }

    /** Notification Builder */
    private static Notification.Builder createNotificationBuilder(Context context, String channelId, String channelName) {
        return createNotificationBuilder(context, R.drawable.ic_launcher, channelId, channelName, 2);
    }

    private static Notification.Builder createNotificationBuilder(Context context, int iconId, String channelId, String channelName, int importance) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is registered before the builder is made, so the builder's channel id names
        // an existing channel. Any reflection failure here is swallowed and a builder is still
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> notificationChannel = Class.forName("android.app.NotificationChannel");

                Constructor<?> channelCon = notificationChannel.getDeclaredConstructor(String.class, CharSequence.class, int.class);
                channelCon.setAccessible(true);

                Object channel = channelCon.newInstance(channelId, channelName, importance);

                Method create = mNotificationManager.getClass().getDeclaredMethod("createNotificationChannel", Class.forName("android.app.NotificationChannel"));
                create.setAccessible(true);
                create.invoke(mNotificationManager, channel);
            } catch (Exception e) {

            }
        }

        Notification.Builder builder = null;
        // On O and later, the builder comes from the (Context, String) constructor reached by
        // reflection; older releases use the one-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> builderCon = Class.forName("android.app.Notification$Builder");
                Constructor<?> con = builderCon.getDeclaredConstructor(Context.class, String.class);
                con.setAccessible(true);
                builder = (Notification.Builder) con.newInstance(context, channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder = new Notification.Builder(context);
        }
        // The channel name becomes the content title, the current time is the timestamp, and the
        // same resource id is used as the small icon and decoded for the large icon.
        builder.setContentTitle(channelName);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(iconId);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        builder.setLargeIcon(icon);
        return builder;
    }

    /**
     * create notification
     */
    public static Notification createNotification(Context context, String channelId, String channelName, String content, PendingIntent deleteIntent) {
        return createNotification(context, channelId, channelName, content, deleteIntent, 2);
    }

    public static Notification createNotification(Context context, String channelId, String channelName, String content, PendingIntent deleteIntent, int importance) {
        return createNotification(context, R.drawable.ic_launcher, channelId, channelName, content, deleteIntent, importance);
    }


    public static Notification createNotification(Context context, int iconId, String channelId, String channelName,
                                                  String content, PendingIntent deleteIntent, int importance) {
        Notification n = null;
        // The path is chosen by the app's targetSdkVersion read from XApplication, and the legacy
        // path is taken only on devices before M, where setLatestEventInfo still exists.
        int sdk = XApplication.getApplication().getApplicationInfo().targetSdkVersion;
        if (sdk < Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On the legacy path, setLatestEventInfo is called through reflection. If lookup or
            // invocation fails, the stack trace is printed and the notification is returned
            // without that title and text.
            n = new Notification(iconId, channelName, System.currentTimeMillis());
            try {
                Method method = Notification.class.getDeclaredMethod(
                        "setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                        PendingIntent.class);
                method.setAccessible(true);
                method.invoke(n, XApplication.getApplication(), channelName, content, deleteIntent);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                    | NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            // deleteIntent is installed as the content intent, so it fires when the notification
            // is tapped.
            Notification.Builder builder = createNotificationBuilder(context, iconId, channelId, channelName, importance);
            builder.setContentText(content).setContentIntent(deleteIntent);
            n = builder.build();
        }
        return n;
    }
}
