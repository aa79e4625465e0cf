/*
 * Connects a SurfaceView to the camera plugin. It keeps the current holder and reports the surface
 * lifetime through setSurfaceAlive. As the plugin's intercept listener, it shows the view on open
 * and hides it on close. The preview starts on surfaceChanged and stops when the surface is
 * destroyed.
 */
package com.garbenor.camera;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garbenor.util.XbLog;

public class SurfaceViewCamera implements SurfaceHolder.Callback,SurfaceCameraActivity.CameraInterceptListener,SurfaceCameraActivity.CameraView{
	
	static final String tag = "SurfaceViewCamera";

	SurfaceCameraActivity mCameraActivity;
	
	SurfaceView mSurfaceView;
	
	SurfaceHolder mSurfaceHolder;
	
	public SurfaceViewCamera(SurfaceView surfaceView,SurfaceCameraActivity cameraActivity){
		mCameraActivity = cameraActivity;
		mSurfaceView = surfaceView;
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on older Android versions; newer versions
		// ignore this type.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraActivity.setCameraInterceptListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		XbLog.i(tag, "surfaceCreated");
		mSurfaceHolder = holder;
		mCameraActivity.setSurfaceAlive(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		XbLog.i(tag, "surfaceChanged");
		mSurfaceHolder = holder;
		mCameraActivity.setSurfaceAlive(true);
		// Starting here rather than in surfaceCreated means the surface already has its size;
		// startPreview does nothing until the camera is alive.
		mCameraActivity.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		XbLog.i(tag, "surfaceDestroyed");
		mCameraActivity.setSurfaceAlive(false);
		mCameraActivity.stopPreview();
	}

	@Override
	public void onOpen() {
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClose() {
		// Hiding a SurfaceView destroys its surface, which triggers surfaceDestroyed and stops the
		// preview.
		mSurfaceView.setVisibility(View.GONE);
	}

	@Override
	public void setCameraView(SurfaceCameraActivity cameraActivity) {
		cameraActivity.setPreviewDisplayAsync(mSurfaceHolder);
	}

}
