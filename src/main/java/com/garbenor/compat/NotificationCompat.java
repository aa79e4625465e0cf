/*
 * Builds notifications through a chain of overloads that all end in the six-argument buildBuilder,
 * filling in defaults: the app name as title, the launcher drawable as icon, a null or empty
 * ticker and default importance. The final builder is auto-cancel and ongoing, stamped with the
 * current time, and on Android O and later is bound to a channel it creates with the package name
 * as id. Callers either take the Builder to adjust it further or use buildNotification for a
 * finished Notification.
 */
package com.garbenor.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.garbenor.core.XApplication;
import com.garbenor.library.R;

public class NotificationCompat {
	
	public static Notification buildNotification(CharSequence text,PendingIntent pi){
        return buildNotification(XApplication.getApplication().getString(R.string.app_name),
        		R.drawable.ic_launcher, text, null, pi);
	}
	
	public static Notification buildNotification(int icon,CharSequence text,CharSequence ticker,PendingIntent pi){
        return buildNotification(XApplication.getApplication().getString(R.string.app_name),
        		icon, text, ticker, pi);
	}
	
	public static Notification buildNotification(int icon,CharSequence text,PendingIntent pi){
        return buildNotification(XApplication.getApplication().getString(R.string.app_name),
        		icon, text, null, pi);
	}
	
	public static Notification buildNotification(CharSequence title,CharSequence text,PendingIntent pi){
        return buildNotification(title, R.drawable.ic_launcher, text, null, pi);
	}
	
	public static Notification buildNotification(CharSequence title ,int icon,CharSequence text,PendingIntent pi){
        return buildNotification(title, icon, text, null, pi);
    }
	
	public static Notification buildNotification(CharSequence title ,int icon,CharSequence text
			,CharSequence ticker,PendingIntent pi){
		// Goes through the five-argument builder overload with default importance and builds at
		// once.
		return buildBuilder(title, icon, text, ticker, pi).build();
	}
	
	public static Notification.Builder buildBuilder(int icon,
            CharSequence text, CharSequence ticker, PendingIntent pi) {
    return buildBuilder(XApplication.getApplication().getString(R.string.app_name),
            icon, text, ticker, pi, NotificationManager.IMPORTANCE_DEFAULT);
    }
	
	/**
	 * Importance only has an effect on Android O and later, where it becomes the channel's
	 * importance.
	 */
	public static Notification.Builder buildBuilder(int icon,
            CharSequence text, PendingIntent pi, int importance) {
        return buildBuilder(XApplication.getApplication().getString(R.string.app_name),
                icon, text, "", pi, importance);
    }
	
	public static Notification.Builder buildBuilder(int icon,
	            CharSequence text, PendingIntent pi) {
	    return buildBuilder(XApplication.getApplication().getString(R.string.app_name),
	            icon, text, "", pi, NotificationManager.IMPORTANCE_DEFAULT);
	    }
	
	public static Notification.Builder buildBuilder(CharSequence title,
            int icon, CharSequence text, CharSequence ticker, PendingIntent pi) {
        return buildBuilder(title, icon, text, ticker, pi , NotificationManager.IMPORTANCE_DEFAULT);
    }
	
	public static Notification.Builder buildBuilder(int icon,CharSequence title,
            CharSequence text, CharSequence ticker, PendingIntent pi) {
        return buildBuilder(title, icon, text, ticker, pi , NotificationManager.IMPORTANCE_DEFAULT);
    }
	
	/**
	 * Icon-first and title-first overloads have different parameter types at the first two
	 * positions, so the argument order alone picks which one is called; this one just reorders for
	 * the canonical form.
	 */
	public static Notification.Builder buildBuilder(int icon,CharSequence title,CharSequence text,
            CharSequence ticker,PendingIntent pi,int importance){
	    return buildBuilder(title, icon, text, ticker, pi , importance);
	}
	
	public static Notification.Builder buildBuilder(CharSequence title,
            int icon, CharSequence text, CharSequence ticker, PendingIntent pi,
            int importance ) {
        Context mContext = XApplication.getApplication();
        // Ongoing keeps the notification from being swiped away, while auto-cancel still removes
        // it once its content intent is tapped.
        Notification.Builder builder = new Notification.Builder(mContext)
            .setAutoCancel(true)
            .setTicker(ticker)
            .setSmallIcon(icon)
            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
            .setWhen(System.currentTimeMillis())
            .setOngoing(true);

        builder.setSmallIcon(R.drawable.transparent);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建channel
            String packerName = mContext.getPackageName();
            // Every notification from this builder shares one channel whose id is the package name
            // and whose visible name is the title of the latest call.
            NotificationChannel notificationChannel = new NotificationChannel(
                    packerName, title, importance);// 第一个参数为渠道ID
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // A null sound makes the channel silent.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not change its importance, so the
            // importance from the first call on a device stays in effect; later calls can only
            // rename it.
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(packerName);
        }
        // A null title, text or pending intent simply leaves that field unset.
        if (title != null)
            builder.setContentTitle(title);
        if (text != null)
            builder.setContentText(text);
        if (pi != null)
            builder.setContentIntent(pi);
        return builder;
	}
}
