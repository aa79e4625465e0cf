/*
 * The device orientation (snapped to 0, 90, 180, 270) from the orientation sensor while a
 * camera screen is resumed, and the rotation pictures and videos get from it for the open camera.
 */
package com.garbenor.camera;

import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

public class CameraOrientationManager {

	public interface OrientationchangedListener {
		void onOrientationchanged(int orientation);
	}

	private static CameraOrientationManager sInstance;

	public static synchronized CameraOrientationManager get() {
		if (sInstance == null) {
			sInstance = new CameraOrientationManager();
		}
		return sInstance;
	}

	private final List<OrientationchangedListener> mListeners = new ArrayList<OrientationchangedListener>();
	private final List<Object> mEnablers = new ArrayList<Object>();
	private OrientationEventListener mSensor;
	private int mOrientation = 90;

	private CameraOrientationManager() {
	}

	/** Starts following the sensor for owner (stops when the last owner disables). */
	public synchronized void enable(OrientationchangedListener owner) {
		addOrientationchangedListener(owner);
		if (!mEnablers.contains(owner)) {
			mEnablers.add(owner);
		}
		if (mSensor == null) {
			mSensor = new OrientationEventListener(XApplication.getApplication()) {
				@Override
				public void onOrientationChanged(int orientation) {
					onSensorOrientation(orientation);
				}
			};
		}
		if (mSensor.canDetectOrientation()) {
			mSensor.enable();
		}
	}

	public synchronized void disable(OrientationchangedListener owner) {
		removeOrientationchangedListener(owner);
		mEnablers.remove(owner);
		if (mEnablers.isEmpty() && mSensor != null) {
			mSensor.disable();
		}
	}

	void onSensorOrientation(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		int snapped = ((orientation + 45) / 90 * 90) % 360;
		if (snapped != mOrientation) {
			mOrientation = snapped;
			for (OrientationchangedListener l : new ArrayList<OrientationchangedListener>(mListeners)) {
				l.onOrientationchanged(snapped);
			}
		}
	}

	public synchronized void addOrientationchangedListener(OrientationchangedListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public synchronized void removeOrientationchangedListener(OrientationchangedListener l) {
		mListeners.remove(l);
	}

	public int getOrientation() {
		return mOrientation;
	}

	/** Rotation of the picture or video for the current camera at the current orientation. */
	public int getRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(XCamera.getCameraId(), info);
		} catch (RuntimeException e) {
			return mOrientation;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - mOrientation + 360) % 360;
		}
		return (info.orientation + mOrientation) % 360;
	}
}
