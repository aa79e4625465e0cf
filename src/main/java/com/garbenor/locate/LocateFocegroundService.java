/*
 * A service whose only job is to keep the process in the foreground under LocateManager's
 * notification. It does no work of its own: binding returns null, and onStartCommand just logs and
 * returns the default result. The notification is shown from creation until destruction.
 */
package com.garbenor.locate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

public class LocateFocegroundService extends Service{

	public int buildFocegroundId(){
		return XApplication.getInstance().buildFocegroundId();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// startForeground runs at creation, using an id from XApplication and the notification
		// built by LocateManager.
		startForeground(buildFocegroundId(), LocateManager.getInstance().buildFocegroundNotification());
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLogger.getInstance("locate").log("LocateForegroundService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Passing true also removes the notification shown at creation.
		stopForeground(true);
		super.onDestroy();
		FileLogger.getInstance("locate").log("LocateForegroundServer Destroy");
	}
}
