/*
 * The camera screen's infrared (night) lamp: follows the light sensor while the screen is resumed,
 * switches the camera's night vision on in the dark and off in the light, and tells the screen's
 * InfraredLampChangeListeners.
 */
package com.garbenor.vediolive.InfraredLamp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garbenor.camera.XCamera;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class InfraredLamp extends ActivityPlugin<BaseActivity> implements SensorEventListener {

	private SensorManager mSensorManager;
	private boolean mOpened;

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (light != null) {
			mSensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	public boolean isOpened() {
		return mOpened;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float lux = event.values[0];
		if (!mOpened && lux < InfraredLampCheck.DARK_LUX) {
			setOpened(true);
		} else if (mOpened && lux > InfraredLampCheck.LIGHT_LUX) {
			setOpened(false);
		}
	}

	void setOpened(boolean opened) {
		mOpened = opened;
		if (opened) {
			XCamera.get().openNightVision(mActivity);
		} else {
			XCamera.get().closeNightVision(mActivity);
		}
		for (InfraredLampCheck.InfraredLampChangeListener l : mActivity.getPlugins(InfraredLampCheck.InfraredLampChangeListener.class)) {
			l.infraredLampOpened(opened);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
