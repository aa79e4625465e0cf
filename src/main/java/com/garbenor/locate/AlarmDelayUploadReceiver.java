/*
 * Handles an alarm broadcast in four steps. It takes a partial wake lock, cancels the pending
 * alarm of AlarmDelayUploadReceiver2, and re-arms its own alarm for
 * LocateService.getShareDelayLocateTime() from now. It then starts locating with the LocateInfo
 * carried in the intent's "data" extra. Because the alarm targets
 * LocateManager.sAlarmDelayUploadReceiver with ACTION_LOCATE_START, each delivery schedules the
 * next. The lock in mWakeLock stays held after onReceive returns and is dropped only by
 * wakelockRelease.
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

public class AlarmDelayUploadReceiver extends BroadcastReceiver{

	static PowerManager.WakeLock mWakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLogger.getInstance("locate").log("AlarmDelayUploadReceiver");
		
		wakelockAcquire(context);
		
		// Cancelling first stops the ten-minute alarm of AlarmDelayUploadReceiver2 from also
		// firing while this chain is active.
		AlarmDelayUploadReceiver2.cancelDelayUploadAlarmReceiver2(context);
		
		setDelayUploadAlarmReceiver(context);
		startLocateService(context,intent);
	}
	
	/**
	 * Wraps the locate call in a short wake lock; if anything in the try throws, including the
	 * lock calls, success stays false and the call is made again without a lock.
	 */
	public void startLocateService(Context context,Intent intent){
		LocateInfo locateInfo = (LocateInfo)intent.getSerializableExtra("data");
		String action = intent.getAction();
		boolean success = false;
		try{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
			PowerManager.WakeLock mywklk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bright"); 
			mywklk.acquire();
			LocateManager.startLocateService(locateInfo, true,action);
			mywklk.release();
			success = true ;
		}catch(Throwable e){
			e.printStackTrace();
		}	
		if(!success){
			LocateManager.startLocateService(locateInfo, true,action);
		}
	}
	
	public static void wakelockAcquire(Context context){
		try{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm_lock");
			mWakeLock.acquire();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public static void wakelockRelease(){
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}
			
	
	public static void setDelayUploadAlarmReceiver(Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		PendingIntent pendingIntent = getActionStartPendingIntent(context);  
		// For example, a delay of 300000 ms set at time T fires at T+300000 on the wall clock.
		long time = System.currentTimeMillis()+LocateService.getShareDelayLocateTime();
		AlarmManagerCompat.setAlarmClock (am, time, pendingIntent, pendingIntent);
	}
	
	public static PendingIntent getActionStartPendingIntent(Context context) {  
	    Intent intent = new Intent(context, LocateManager.sAlarmDelayUploadReceiver);  
	    intent.setAction(LocateService.ACTION_LOCATE_START);  
	    // Request code 0 and the same flags give back the same PendingIntent for an equal Intent, so each
	    // setAlarmClock replaces the earlier alarm rather than adding one.
	    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);  
	} 
	

}
