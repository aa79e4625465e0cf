/*
 * Manages the screen and wake locks for the live-camera activity. Proximity readings come from
 * SensorActivity. A near reading (0) that lasts 2 seconds turns the screen off with the proximity
 * wake lock and, unless video is recording, moves the task to the back 60 seconds later; any other
 * reading undoes this. Separately, resetScreenTime keeps the screen on and holds a partial wake
 * lock, then lets both go after 60 seconds unless video is recording. onVideoRuning switches
 * between these states as recording starts and stops.
 */
package com.garbenor.videolive;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.PowerManager;
import android.view.WindowManager;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.utils.XUtils;
import com.garbenor.videolive.video.OnVideoListenerPlugin;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.gallery.GestureDetectorActivityPlugin;

public class PowerManagerActivityPlugin extends ActivityPlugin<OnLiveCameraActivity>
			implements SensorActivity.OnSensorChangedPlugin ,
						GestureDetectorActivityPlugin.OnTounchToggleListener,
						OnVideoListenerPlugin{

	static final String tag = "PowerManagerActivityPlugin";
	/**
	 * 60 seconds, used both for the screen-off timeout and for the delayed move to the back.
	 */
	final static long mDelayTime = 60*1000;
	
	PowerManager mPowerManager;
	PowerManager.WakeLock mScreenLock;
	SensorActivity mSensorActivity;
	
	PowerManager.WakeLock mUpWakeLock;
	PowerManager.WakeLock mSensorWakeLock;

	@Override
	protected void onAttachActivity(OnLiveCameraActivity activity) {
		super.onAttachActivity(activity);

		XbLog.i(tag, "onAttachActivity");
		mSensorActivity = SensorActivity.get(activity);
		mPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// turnOnScreen acquires this and releases it at once; ACQUIRE_CAUSES_WAKEUP makes that
		// brief hold turn the screen on.
		mUpWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SCREEN_DIM_WAKE_LOCK");
		mScreenLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SCREEN_LOCK");
		mScreenLock.setReferenceCounted(false);
		// Turns the screen off while the sensor is covered, and is held only between
		// acquireSensorScreen and releaseSensorScreen.
		mSensorWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, 
				"PROXIMITY_SCREEN_OFF_WAKE_LOCK");
	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsPause = false;
		XbLog.i(tag, "onResume");
		if(!mPowerManager.isScreenOn()){
			turnOnScreen();
		}
		// The last reading is replayed first (initially -1, which is not near), which releases any
		// proximity lock; then listening resumes and the screen timer restarts.
		if(isPowerOn()){
			onPowerSensorChanged(mResult);
			mSensorActivity.start();
			resetScreenTime();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// releaseSensorScreen ends by restarting the screen timer, so removeLockScreenTime must
		// come after it, or a timer would stay posted while paused.
		if(isPowerOn()){
			mActivity.removeCallbacks(mAcquireSensorScreen);
			releaseSensorScreen();
			removeLockScreenTime();

			XbLog.i(tag, "onPause");
		}
		
		// The sensor keeps listening while paused; this flag tells the next far reading to stop
		// it.
		mIsPause = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseSensorScreen();
		removeLockScreenTime();
		mScreenLock.release();
		mSensorActivity.release();
	}
	
	public void turnOnScreen() {
		try {
			mUpWakeLock.acquire();
			mUpWakeLock.release();
			XbLog.i(tag, "turnOnScreen");
		} catch (Exception e) {
			XbLog.i(tag, "turnOnScreen Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	boolean mIsSensorScreenOn;
	
	/**
	 * mIsSensorScreenOn makes repeated calls do nothing, and the "proximity" extra becomes 0 while
	 * the lock is held.
	 */
	public void acquireSensorScreen(){
		try {
			if(mIsSensorScreenOn){
				return;
			}
			if(mSensorWakeLock.isHeld()){
				mSensorWakeLock.release();
			}
			mSensorWakeLock.acquire();
			mIsSensorScreenOn = true;
			setProximityValue(0);
			
			XbLog.i(tag, "acquireSensorScreen ");
		} catch (Exception e) {
			XbLog.i(tag, "acquireSensorScreen Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Always restarts the screen timer, even if no proximity lock was held, and sets the
	 * "proximity" extra to 1.
	 */
	public void releaseSensorScreen(){
		try {
			if(mIsSensorScreenOn){
				if(mSensorWakeLock.isHeld()){
					mSensorWakeLock.release();
				}
				mIsSensorScreenOn = false;
			}
			setProximityValue(1);
			
			XbLog.i(tag, "releaseSensorScreen ");
		} catch (Exception e) {
			XbLog.i(tag, "releaseSensorScreen Exception:"+e.getMessage());
			e.printStackTrace();
		}
		resetScreenTime();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_PROXIMITY){
			float value = event.values[0];
			// Identical readings are ignored. The value is stored as an int, so a far reading of
			// 5.0 becomes 5; only 0 counts as near.
			if( mResult == value){
				return;
			}
			mResult = (int) value;
			onPowerSensorChanged(mResult);
		}
	}
	
	boolean mIsPause;
	int mResult = -1;
	
	/**
	 * Every reading cancels the pending screen-off and the pending move to the back, so only a
	 * reading that stays at 0 for 2 seconds, while the activity is resumed, takes effect.
	 */
	public void onPowerSensorChanged(int result){
		XbLog.i(tag, "onPowerSensorChanged result:"+result);
		mActivity.removeCallbacks(mAcquireSensorScreen);
		removeCameraDelay();
		if(result == 0){
			if(mActivity.isResume()){
				mActivity.postDelayed(mAcquireSensorScreen, 2000);
			}
		}else{
			releaseSensorScreen();
			// While paused, the first reading that is not near also stops the sensor, and onResume
			// starts it again.
			if(mIsPause){
				mSensorActivity.release();
			}
		}
	}
	
	public void setProximityValue(float value){
		mActivity.getIntent().putExtra("proximity", value);
	}
	
	private Runnable mAcquireSensorScreen = new Runnable() {
		
		@Override
		public void run() {
			if(isActivityAvailable() ){
				acquireSensorScreen();
				if(!mActivity.isVideoRuning()){
					pauseCameraDelay();
				}
			}
		}
	};
	
	public boolean isActivityAvailable(){
		return mActivity!=null && !mActivity.isFinishing();
	}
	
	//涉及关闭屏幕的操作
	public void removeLockScreenTime(){
		mActivity.removeCallbacks(mRequestLockScreen);
		removeCameraDelay();
	}
	
	/**
	 * Keeps the screen on now and schedules mRequestLockScreen 60 seconds later, or cancels it
	 * while video is recording.
	 */
	public void resetScreenTime(){
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mScreenLock.acquire();
		if(mActivity.isVideoRuning()){
			removeLockScreenTime();
			return;
		}
		
		requestLockScreenDelay();
	}
	
	@Override
	public void onTounchToggle(boolean toggleScreen) {
		resetScreenTime();
	}
	
	private Runnable mRequestLockScreen = new Runnable() {
		
		@Override
		public void run() {
			if(isActivityAvailable() ){
				XbLog.i(tag, "clear FLAG_KEEP_SCREEN_ON");
				
				// Recording may have started since the timer was set, and in that case the screen
				// is kept on instead of released.
				if(mActivity.isVideoRuning()){
					mScreenLock.acquire();
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else
				{
					mScreenLock.release();
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	};
	
	private Runnable mCheckPower = new Runnable() {
		
		@Override
		public void run() {
			if(isActivityAvailable() ){
				moveTaskToBackAndSensorScreen();
			}
		}
	};

	private Runnable mCameraPause = new Runnable() {
		
		@Override
		public void run() {
			if(isActivityAvailable() ){
				moveTaskToBackAndSensorScreen();
			}
		}
	};
	
	private void removeCameraDelay(){
		mActivity.removeCallbacks(mCameraPause);
	}
	
	private void pauseCameraDelay(){
		mActivity.removeCallbacks(mCameraPause);
		mActivity.postDelayed(mCameraPause, mDelayTime);
	}
	
	/**
	 * Runs after the last picture is saved and when recording stops. If XUtils.isPowerClose
	 * reports true, the task goes to the back at once and the proximity lock is taken.
	 */
	public void checkPower(){
		if(XUtils.isPowerClose(mActivity)){
			moveTaskToBackAndSensorScreen();
			XbLog.i(tag, "checkPower");
		}
	}
	
	public void moveTaskToBackAndSensorScreen(){
		mActivity.moveTaskToBack(true);
		acquireSensorScreen();
		XbLog.i(tag, "moveTaskToBack");
	}
	public boolean isPowerClose(){
		return XUtils.isPowerClose(mActivity);
	}
	
	public boolean isPowerOn(){
		return !isPowerClose();
	}
	
	/**
	 * When isPowerClose is false, a recording start keeps the screen on and cancels both timers;
	 * when true, only the keep-on flag is cleared. A stop releases the partial lock, then either
	 * goes to the back or restarts the timer.
	 */
	@Override
	public void onVideoRuning(boolean run) {
		if(run){
			if(XUtils.isPowerClose(mActivity)){
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mScreenLock.acquire();
				removeLockScreenTime();
			}
		}else{
			mScreenLock.release();
			
			if(XUtils.isPowerClose(mActivity)){
				checkPower();
			}else{
				resetScreenTime();
			}
		}
		
	}
	
	public void requestLockScreenDelay(){
		mActivity.removeCallbacks(mRequestLockScreen);
		mActivity.postDelayed(mRequestLockScreen, mDelayTime);
	}

}
