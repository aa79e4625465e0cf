/*
 * Connects a TextureView to the camera plugin. It keeps the latest SurfaceTexture, marks the
 * surface alive, and starts the preview once the texture is available. The preview is stopped when
 * the texture is destroyed.
 */
package com.garbenor.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.garbenor.util.XbLog;

public class TextureViewCamera implements TextureView.SurfaceTextureListener,SurfaceCameraActivity.CameraView{
	
	static final String tag = "TextureViewCamera";

	SurfaceCameraActivity mCameraActivity;
	
	TextureView mTextureView;
	
	SurfaceTexture mSurfaceTexture;
	
	public TextureViewCamera(TextureView textureView,SurfaceCameraActivity cameraActivity){
		mCameraActivity = cameraActivity;
		mTextureView = textureView;
		mTextureView.setSurfaceTextureListener(this);
	}
	
	/**
	 * Reattaches the texture kept from the last callback to the view, if there is one.
	 */
	public void onResume(){
		if(mSurfaceTexture != null){
			mTextureView.setSurfaceTexture(mSurfaceTexture);
		}
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		XbLog.i(tag, "onSurfaceTextureAvailable");
		mSurfaceTexture = surface;
		mCameraActivity.setSurfaceAlive(true);
		mCameraActivity.startPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		XbLog.i(tag, "onSurfaceTextureSizeChanged");
		mSurfaceTexture = surface;
		// Only refreshes the reference and the flag; the preview is not restarted on a size
		// change.
		mCameraActivity.setSurfaceAlive(true);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		XbLog.i(tag, "onSurfaceTextureDestroyed");
		mCameraActivity.setSurfaceAlive(false);
		mCameraActivity.stopPreview();
		mSurfaceTexture = null;
		// Returning true tells the TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void setCameraView(SurfaceCameraActivity cameraActivity) {
		cameraActivity.setPreviewTextureAsync(mSurfaceTexture);
	}

}
