/*
 * Re-arms the periodic upload alarm through LocateManager before doing any work, so the next cycle
 * is scheduled even if locating fails. It then holds a partial wake lock in static mWakeLock until
 * wakelockRelease is called and starts locating without a LocateInfo.
 */
package com.garbenor.locate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmUploadReceiver extends BroadcastReceiver{

	static PowerManager.WakeLock mWakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LocateManager.setUploadAlarmReceiver(context);
		
		wakelockAcquire(context);
		
		LocateManager.startLocateService((LocateInfo)null);
	}
	
	public static void wakelockAcquire(Context context){
		// Uses the application context to look up PowerManager.
		PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm_lock");
		mWakeLock.acquire();
	}
	
	public static void wakelockRelease(){
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}	
}
