/*
 * Keeps a 1x1 window on screen and listens for screen and network broadcasts, logging them to the
 * "locate" file log. start() adds the window and registers the receiver, each at most once; stop()
 * removes both and resets the fields, so start() can run again afterwards. On screen-off the
 * receiver takes a partial wake lock and launches OnePixelActivity with the keyguard briefly
 * disabled. That wake lock stays in a static field until wakelockRelease is called.
 */
package com.garbenor.waiqing;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

public class KeepAliveManager {

	/**
	 * Eager singleton, so every caller shares the same window and receiver fields.
	 */
	private static KeepAliveManager instance = new KeepAliveManager();
	private OnePixelReceiver mOnePixelReceiver;
	private View mOnePixelPhoneView;
	
	public static KeepAliveManager getInstance(){
		return instance;
	}
	
	/**
	 * The null checks in here and in addPhoneWindow mean repeated calls add no second window and
	 * register no second receiver.
	 */
	public void start(){
		addPhoneWindow();
		if (mOnePixelReceiver == null) {
			mOnePixelReceiver = new OnePixelReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			intentFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			XApplication.getApplication().registerReceiver(mOnePixelReceiver, intentFilter);
		}
	}
	
	/**
	 * Both fields go back to null so that a later start() recreates the window and the receiver.
	 */
	public void stop(){
		if (mOnePixelPhoneView != null) {
			((WindowManager)XApplication.getApplication().getSystemService(Context.WINDOW_SERVICE)).removeView(mOnePixelPhoneView);
			mOnePixelPhoneView = null;
		}
		if (mOnePixelReceiver != null) {
			XApplication.getApplication().unregisterReceiver(mOnePixelReceiver);
			mOnePixelReceiver = null;
		}
	}
	
	/**
	 * If addView throws, the error is printed and the field stays null, so the next start() tries
	 * again.
	 */
	void addPhoneWindow(){
		if (mOnePixelPhoneView == null) {
			WindowManager windowManager = (WindowManager)XApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
			View phoneView = new View(XApplication.getApplication());
			// Grey with a low alpha byte of 0x22, so the one-pixel window is nearly transparent.
			int color = 0x22999999;
			phoneView.setBackgroundColor(color);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = 1;
			params.width = 1;
			params.format = PixelFormat.RGBA_8888;
			// Not focusable, so the window takes no key input away from whatever is underneath.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			try{
				windowManager.addView(phoneView, params);
				mOnePixelPhoneView = phoneView;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	protected static class OnePixelReceiver extends BroadcastReceiver { 
		
		/**
		 * Static, so that wakelockRelease can reach the lock taken in an earlier onReceive call.
		 */
		static PowerManager.WakeLock mWakeLock;
		
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// The wake lock is taken before the launch so the CPU stays awake while the activity
			// starts.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) { 
				FileLogger.getInstance("locate").log("screen_off");
				wakelockAcquire(context);
				launchOnePixelActivity(context);
			}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				FileLogger.getInstance("locate").log("screen_on");
			}else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if(!isScreenOn){
					FileLogger.getInstance("locate").log("rssi_changed");
				}
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					FileLogger.getInstance("locate").log("wifi_state_changed");
				}
			} else if(intent.getAction().equals(ACTION_CONNECTIVITY_CHANGE)){
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					FileLogger.getInstance("locate").log("connectivity_change");
				}
			}
		} 
		
		/**
		 * The keyguard is disabled and a partial wake lock is held only around startActivity, and
		 * both are restored afterwards. FLAG_ACTIVITY_NEW_TASK is needed because the caller's
		 * context is not an Activity. If any step throws, the activity is started anyway, without
		 * the keyguard or wake-lock handling.
		 */
		public static void launchOnePixelActivity(Context context){
			FileLogger.getInstance("locate").log("launchOnePixelActivity");
			Intent intent = new Intent(context,OnePixelActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
				keyguardLock.disableKeyguard();
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		        PowerManager.WakeLock w = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bright");
		        w.acquire();
		        context.startActivity(intent);
		        w.release();
		        keyguardLock.reenableKeyguard();
			}catch (Exception e) {
				e.printStackTrace();
				context.startActivity(intent);
			}
		}
		
		/**
		 * A partial wake lock keeps the CPU running while the screen is off. Any failure is
		 * printed and ignored, leaving the field unchanged.
		 */
		public static void wakelockAcquire(Context context){
			try{
				if (mWakeLock != null && mWakeLock.isHeld()) {
					return;
				}
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm_lock");
				mWakeLock.acquire();
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Does nothing when no lock is held.
		 */
		public static void wakelockRelease(){
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}
}
