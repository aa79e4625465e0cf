/*
 * Wraps the proximity sensor as one shared plugin per activity and forwards each reading to every
 * OnSensorChangedPlugin registered on that activity. Listening only happens between calls: start
 * registers for the proximity sensor at the normal rate, and release unregisters, which onDestroy
 * also does.
 */
package com.garbenor.videolive;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class SensorActivity extends ActivityPlugin<BaseActivity> implements SensorEventListener{
	
	public interface OnSensorChangedPlugin extends ActivityBasePlugin{
		public void onSensorChanged(SensorEvent sensorEvent);
	}
	
	/**
	 * Returns the plugin already registered on the activity and creates and registers one only
	 * when none exists, so all callers share one listener.
	 */
	public static SensorActivity get(BaseActivity activity){
		for(SensorActivity accelerometerPlugin : activity.<SensorActivity>getPlugins(SensorActivity.class)){
			return accelerometerPlugin;
		}
		SensorActivity accelerometerPlugin = new SensorActivity();
		activity.registerPlugin(accelerometerPlugin);
		return accelerometerPlugin;
	}
	
	private SensorActivity(){}
	
	SensorManager mSensorManager;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		release();
	}
	
	boolean mIsOpen;
	
	public boolean isOpened(){
		return mIsOpen;
	}
	
	public void start(){
		
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this,
				sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		mIsOpen = true;
	}
	
	public void release(){
		try {
			mSensorManager.unregisterListener(this);
			mIsOpen = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped once the activity is gone or finishing, so no listener acts on a
		// closing screen.
		if(mActivity==null || mActivity.isFinishing()){
			return;
		}
		
		for(OnSensorChangedPlugin os : mActivity.
				<OnSensorChangedPlugin>getPlugins(OnSensorChangedPlugin.class)){
			os.onSensorChanged(event);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
