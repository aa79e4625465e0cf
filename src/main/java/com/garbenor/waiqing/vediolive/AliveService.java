/*
 * Keeps the process in the foreground by posting a persistent notification as soon as the service
 * is created and removing it when the service is destroyed. Tapping the notification opens the
 * application's main class in a new task. Binding returns null, so the service runs only through
 * start calls.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.video.R;

public class AliveService extends Service{
	static final String Tag="AliveService";

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(100, notification(getString(R.string.runing_background)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}
	public Notification notification(String text){
		Intent openIntent = new Intent(this,VideoBaseApplication.getMainClass());
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification=NotificationCompat.buildNotification(new StringBuffer().append(text).toString(), contentIntent);
	    notification.flags|=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_AUTO_CANCEL;
	    return notification;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	

}
