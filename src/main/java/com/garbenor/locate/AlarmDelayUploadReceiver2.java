/*
 * Holds a one-shot fallback alarm. setDelayUploadAlarmReceiver2 clears any pending one and
 * schedules a broadcast ten minutes ahead, and cancelDelayUploadAlarmReceiver2 removes it. When it
 * fires, onReceive holds a partial wake lock only while LocateManager.startLocateService runs with
 * the intent's "data" LocateInfo and action. Unlike its AlarmDelayUploadReceiver counterpart, this
 * receiver does not re-arm itself.
 */
package com.garbenor.locate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.AlarmManagerCompat;

import com.garbenor.core.FileLogger;

public class AlarmDelayUploadReceiver2 extends BroadcastReceiver{

	static PowerManager.WakeLock mWakeLock;	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLogger.getInstance("locate").log("AlarmDelayUploadReceiver2");
		
		wakelockAcquire(context);
		LocateInfo locateInfo = (LocateInfo)intent.getSerializableExtra("data");
		LocateManager.startLocateService(locateInfo, true,intent.getAction());
		
		// Released as soon as startLocateService returns, so the lock covers only that call.
		wakelockRelease();
	}
	
	/**
	 * There is no try block here, so a failure to create or acquire the lock ends onReceive before
	 * locating starts.
	 */
	public static void wakelockAcquire(Context context){
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm_lock");
		mWakeLock.acquire();
	}
	
	public static void wakelockRelease(){
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}
			
	
	public static void setDelayUploadAlarmReceiver2(Context context){
		// Cancelling first keeps at most one pending alarm, though the equal PendingIntent would
		// replace it anyway.
		cancelDelayUploadAlarmReceiver2(context);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getActionStartPendingIntent(context);  
		// 1000*10*60 = 600000 ms, so the alarm fires ten minutes after this call.
		long time = System.currentTimeMillis()+1000*10*60;
		AlarmManagerCompat.setAlarmClock (am, time, pendingIntent, pendingIntent);

		FileLogger.getInstance("locate").log("setDelayUploadAlarmReceiver2 time:%s",time);
	}
	
	/**
	 * set and cancel both build the Intent this way, so cancel matches exactly the alarm that set
	 * registered.
	 */
	private static PendingIntent getActionStartPendingIntent(Context context) {  
	    Intent intent = new Intent(context, LocateManager.sAlarmDelayUploadReceiver2);  
	    intent.setAction(LocateService.ACTION_LOCATE_START);  
	    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);  
	} 
	
	public static void cancelDelayUploadAlarmReceiver2(Context context){
		FileLogger.getInstance("locate").log("cancelDelayUploadAlarmReceiver2");
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getActionStartPendingIntent(context);  
		alarmManager.cancel(pendingIntent);
	}
}
