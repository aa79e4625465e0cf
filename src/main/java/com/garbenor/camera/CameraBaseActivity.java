/*
 * Base activity for camera screens. It holds the shared XCamera, passes preview-callback control
 * through to it, and sends camera open and close events to every registered CameraActivityPlugin.
 * Subclasses supply takePicture and setThumb and may override the video flags.
 */
package com.garbenor.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;

public abstract class CameraBaseActivity extends BaseActivity{

	/**
	 * Taken from XCamera.get() when the instance is built, and returned unchanged by getXCamera.
	 */
	protected XCamera mCamera = XCamera.get();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public XCamera getXCamera(){
		return mCamera;
	}
	
	public Camera getCamera(){
		return mCamera.getCamera();
	}
	
	public void startPreviewCallBack() {
		mCamera.startPreviewCallback();
	}

	public void stopPreviewCallBack() {
		mCamera.stopPreviewCallBack();
	}

	/**
	 * Calls each registered CameraActivityPlugin in the order getPlugins returns them.
	 */
	public void onCameraOpend(XCamera camera) {
		for(CameraActivityPlugin plugin:getPlugins(CameraActivityPlugin.class)){
			plugin.onCameraOpend(camera);
		}
	}

	public void onCameraClosed() {
		for(CameraActivityPlugin plugin:getPlugins(CameraActivityPlugin.class)){
			plugin.onCameraClosed();
		}
	}
	
	public abstract void takePicture();
	
	public boolean isVideoEnable(){
		return true;
	}
	public boolean isVideoRuning(){
		return false;
	}

	/**
	 * 设置缩略图
	 * 
	 * @param bm
	 *            缩略图
	 * @param path
	 *            所要设置的图片地址
	 */
	public abstract void setThumb(Bitmap bm, String path);

}
