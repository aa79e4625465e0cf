/*
 * Caches the device battery level in static mCurrentBatteryLevel from the ACTION_BATTERY_CHANGED
 * broadcast. Watching starts when a user is initialised and stops on release.
 * getCurrentBatteryLevel also calls startWatch every time, so each read refreshes the value.
 * mRegistered.getAndSet keeps each register paired with exactly one unregister, even across
 * threads.
 */
package com.garbenor.locate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class BatteryManager implements UserInitialListener,UserReleaseListener{

	private static BatteryManager sInstance = new BatteryManager();
	
	public static BatteryManager getInstance(){
		return sInstance;
	}
	
	private BatteryChangeReceiver mReceiver;
	private AtomicBoolean mRegistered = new AtomicBoolean();
	
	public BatteryManager(){
	}
	
	@Override
	public void onUserInitial(String previousUserId, boolean change) {
		 
		startWatch();
	}

	@Override
	public void onUserRelease(String previousUserId) {
		 
		stopWatch();
	}
	
	protected void startWatch(){
		if(!mRegistered.getAndSet(true)){
			IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mReceiver = new BatteryChangeReceiver();
			// For this sticky action, registerReceiver returns the current intent at once. If that
			// gives a level above 0, the receiver is unregistered straight away, so it stays
			// registered only when the level is 0 or no intent came back.
			Intent intent = XApplication.getApplication().registerReceiver(mReceiver, batteryFilter);
			if(intent!=null){
				mCurrentBatteryLevel = intent.getIntExtra("level", 0);
				if(mCurrentBatteryLevel>0){
					stopWatch();
				}
			}
		}
	}
	
	protected void stopWatch(){
		if(mRegistered.getAndSet(false)){
			XApplication.getApplication().unregisterReceiver(mReceiver);
		}
	}

	private static int mCurrentBatteryLevel;
	
	public static int getCurrentBatteryLevel(){
		getInstance().startWatch();
		return mCurrentBatteryLevel;
	}
	
	private static class BatteryChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
				// A missing "level" extra yields 0, which the next startWatch call treats as
				// unread.
				mCurrentBatteryLevel = intent.getIntExtra("level", 0);
			}
		}
	}	
}
