/*
 * A lazily created singleton that owns the open android.hardware.Camera, its last parameters and
 * the selected camera id. open creates the device, retrying if asked, or reconnects an existing
 * one. switchCamera swaps between ids 0 and 1 with a fallback. release frees the device. The
 * public methods are synchronized on the instance, so these steps never interleave.
 */
package com.garbenor.camera;

import android.hardware.Camera;
import android.os.HandlerThread;
import android.util.Log;

import com.garbenor.util.XbLog;

import java.io.IOException;

public class CameraHolder {

	private static final String TAG = "CameraHolder";

	private Camera mCameraDevice;
	private Camera.Parameters mParameters;
	/**
	 * The camera id that open uses, 0 or 1. Only switchCamera changes it.
	 */
	private int positon = 0; 
	private CameraHolderListener listener;
	
	private static CameraHolder sHolder;

	private CameraHolder() {
		// We manage the camera HandlerThread here.
		HandlerThread st = new HandlerThread("CameraHolder");
		st.start();
	}
	
	/**
	 * Holding the class lock ensures only one instance is ever created.
	 */
	public synchronized static CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}
	
	public void setListener(CameraHolderListener listener){
		this.listener = listener;
	}
	public Camera getCamera(){
		return mCameraDevice;
	}
	public int getCameraId(){
		return positon;
	}

	/**
	 * With retry, it tries up to 16 times, 300 ms apart. Without it, it tries once. If no device
	 * opened, it wraps the last RuntimeException in CameraHardwareException.
	 */
	public synchronized Camera open(boolean retry) throws XCamera.CameraHardwareException {
		if (mCameraDevice == null) {
        	RuntimeException e = null;
        	int tryTime = 0;
        	do {
        		try {
        			XbLog.i(TAG, "Camera open()");
        			mCameraDevice = Camera.open(positon);
        			XbLog.i(TAG, "Camera open() end");
        			mParameters = mCameraDevice.getParameters();
                } catch(final RuntimeException ex) {
                	e = ex;
                	
                	XbLog.i(TAG, "create mCameraDevice null");
                    if (retry) {
                    	try {
							Thread.sleep(300);
						} catch (InterruptedException ignore) {
						}
                    	tryTime++;
                    }
                }
            } while (tryTime < 16 && retry && mCameraDevice == null);
        	
        	if (mCameraDevice == null && e != null) {
        		throw new XCamera.CameraHardwareException(e);
        	}
		} else {
			// An existing device is reconnected and given back its saved parameters rather than
			// opened again.
			try {
				mCameraDevice.reconnect();
			} catch (IOException e) {
				Log.e(TAG, "reconnect failed.");
				throw new XCamera.CameraHardwareException(e);
			}
			mCameraDevice.setParameters(mParameters);
		}
		
		return mCameraDevice;
	}

	/**
	 * Returns null when fewer than two cameras exist or none is open. Otherwise it releases the
	 * current device and opens the other one. The listener gets the requested id and whether that
	 * id opened, and on failure the device falls back to the other camera.
	 */
	public synchronized Camera.Parameters switchCamera() throws XCamera.CameraHardwareException {
		// close current and open another camera
		int nums = Camera.getNumberOfCameras();
		if(nums <= 1){
			return null;
		}
		if(mCameraDevice == null){
			return null;
		}
		if(positon == 0){
			// Preview callbacks and preview are stopped before the device is released.
			mCameraDevice.setPreviewCallbackWithBuffer(null);
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice.setZoomChangeListener(null);
			try {
				positon = 1;
				mCameraDevice = Camera.open(1);
				if(listener != null){
					listener.switchCameraResult(1, true);
				}
			} catch (RuntimeException e) {
				try {//前置摄像头打开失败，则打开后置摄像头
					mCameraDevice = Camera.open();
					positon = 0;
					if(listener != null){
						listener.switchCameraResult(1, false);
					}
				} catch (RuntimeException e2) {
					Log.e(TAG, "fail to connect Camera", e2);
					throw new XCamera.CameraHardwareException(e2);
				}
			}
			// Refreshes the saved parameters from the new device so that a later reconnect in open
			// applies them.
			mParameters = mCameraDevice.getParameters();
		}else if(positon == 1){
			mCameraDevice.setPreviewCallbackWithBuffer(null);
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice.setZoomChangeListener(null);
			try {
				positon = 0;
				mCameraDevice = Camera.open(0);
				if(listener != null){
					listener.switchCameraResult(0, true);
				}
			} catch (RuntimeException e) {
				try {//打开后置失败时，打开前置
					positon = 1;
					mCameraDevice = Camera.open(1);
					if(listener != null){
						listener.switchCameraResult(0, false);
					}
				} catch (RuntimeException e2) {
					Log.e(TAG, "fail to connect Camera", e2);
					throw new XCamera.CameraHardwareException(e2);
				}
			}
			mParameters = mCameraDevice.getParameters();
		}
		return mParameters;
	}
	public synchronized void release(){
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
		}
		// Clearing mCameraDevice makes the next open create a new device using the current
		// positon. mParameters is kept.
		releaseCamera();
	}

	private synchronized void releaseCamera() {
		if (mCameraDevice == null) {
			return;
		}

		mCameraDevice.release();
		mCameraDevice = null;
	}


	public static interface CameraHolderListener{
		abstract public void switchCameraResult(int positon,boolean result);
	}
	
}
