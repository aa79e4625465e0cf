/*
 * Runs as a foreground service with an ongoing notification and keeps polling for the device
 * location. onCreate calls startForeground and then requestGetLocation. requestGetLocation creates
 * a single listener, issues a locate request with a 60 s timeout, and reschedules itself on the
 * main-thread handler every three minutes through mRefreshLocation. The loop runs until
 * cancelLocation removes both the listener and the pending runnable. Successful fixes are stored
 * by resetLocation and read back through getLocation.
 */
package com.garbenor.test;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.util.XbLog;
import com.garbenor.video.R;
import com.garbenor.videolive.settings.VideoLiveSettings;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

public class TestService extends Service{

	static final String tag = TestService.class.getSimpleName();
	
	/**
	 * Null until the first successful fix arrives; a failed request leaves the previous value in
	 * place.
	 */
	private XLocation location;
	
	XLocationManager.OnGetLocationListener mGetLocationListener;
	
	/**
	 * Main-thread handler, so mRefreshLocation and each new locate request run on the main thread.
	 */
	Handler mMainHandler = XApplication.getMainThreadHandler();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The notification stays posted while the service is in the foreground;
		// stopForeground(true) in onDestroy removes it.
		startForeground(1000, notification("test"));
		requestGetLocation();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binders no interface, so the service is only useful when started.
		return null;
	}

	@Override
	public void onDestroy() {
		cancelLocation();
		super.onDestroy();
		stopForeground(true);
	}
	
	public Notification notification(String desc)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, VideoBaseApplication.getMainClass());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		// With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
		// and replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		StringBuffer sb = new StringBuffer();
		sb.append(desc);
		Notification mNotification = NotificationCompat.buildNotification(sb.toString(), pendingIntent);
		mNotification.largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		mNotification.icon = R.drawable.ic_launcher;
		// The ongoing flag keeps the notification from being swiped away while the service runs.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		return mNotification;
	}
	
	public void requestGetLocation(){
		// Created once and reused on every refresh, so cancelLocation can remove it by identity.
		if (mGetLocationListener == null) {
			mGetLocationListener = new XLocationManager.OnGetLocationListener() {

				@Override
				public void onGetLocationFinished(XLocation xLocation, boolean ret) {
					XbLog.i(tag, "onGetLocationFinished");
					// The stored location is replaced only when both the result flag is true and a
					// location is present.
					if (ret) {
						if (xLocation != null) {
							resetLocation(xLocation);
							XbLog.i(tag, "location: Lat" + xLocation.getLatitude() + ",Longitude:" + xLocation.getLongitude());
						}
					}
				}
				
			};
		}
		
			XLocationManager.LocateParamBuilder builder = new XLocationManager.LocateParamBuilder().setBackgroundPause(false)
					.setAutoClear(true).setTimeOut(60000L)
					.setNeedDesc(VideoBaseApplication.mVersion != VideoBaseApplication.Version.XJ);

		XLocationManager.requestGetLocation(mGetLocationListener, builder);
		
		// refresh the location again in 3 minutes
		mMainHandler.removeCallbacks(mRefreshLocation);
		mMainHandler.postDelayed(mRefreshLocation, 3 * 60 * 1000);
	}
	
	/**
	 * Calls requestGetLocation, which posts this runnable again, so the loop keeps itself going.
	 */
	Runnable mRefreshLocation = new Runnable() {

		@Override
		public void run() {
			requestGetLocation();
		}
	};
	
	public void resetLocation(XLocation location){
		// Stored before the recording checks, so getLocation sees it whatever those checks decide.
		this.location = location;
		if (isLocalVideoRecording()) {
			if (VideoBaseApplication.isRomSupportRecordWater()) {
				if (VideoLiveSettings.isCameraWaterOn()) {
				}
			}
		}
	}
	
	public boolean isLocalVideoRecording() {
		return true;
	}
	
	public XLocation getLocation() {
		return location;
	}
	
	public void cancelLocation(){
		if (mGetLocationListener != null) {
			XLocationManager.cancelLocationListener(mGetLocationListener);
			// Clearing the field means a later requestGetLocation builds a new listener.
			mGetLocationListener = null;
		}
		// Also stops the three-minute loop, so no further request fires.
		mMainHandler.removeCallbacks(mRefreshLocation);
	}
}
