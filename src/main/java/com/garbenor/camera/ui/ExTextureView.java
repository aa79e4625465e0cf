/*
 * TextureView that acts as its own SurfaceTextureListener and forwards the created, size-changed
 * and destroyed events to an OnSurfaceCallBack, if one is set. With keep-alive on, visibility
 * changes are reported as VISIBLE and detaching from the window skips the superclass handling, so
 * the texture survives the view being hidden or removed.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ExTextureView extends TextureView implements TextureView.SurfaceTextureListener{
	
	boolean mIsKeepAlive;
	OnSurfaceCallBack mOnSurfaceCallBack;

	public ExTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExTextureView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Called from every constructor, so the forwarding works however the view is inflated.
		setSurfaceTextureListener(this);
	}
	
	public void setOnSurfaceCallBack(OnSurfaceCallBack onSurfaceCallBack) {
		mOnSurfaceCallBack = onSurfaceCallBack;
	}
	
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(mIsKeepAlive ? View.VISIBLE : visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, mIsKeepAlive ? View.VISIBLE : visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// With keep-alive on, TextureView's own detach handling does not run, so the surface
		// texture is kept when the view leaves the window.
		if(!mIsKeepAlive)
			super.onDetachedFromWindow();
	}
	
	public void setKeepSurfaceAlive(boolean isAlive){
		mIsKeepAlive = isAlive;
	}
	
	@Override
	public void onWindowSystemUiVisibilityChanged(int visible) {
		super.onWindowSystemUiVisibilityChanged(mIsKeepAlive ? View.VISIBLE : visible);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// A listener set after the texture already exists does not receive this event.
		if(mOnSurfaceCallBack != null){
			mOnSurfaceCallBack.onSurfaceCreated(surfaceTexture);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		if(mOnSurfaceCallBack != null){
			mOnSurfaceCallBack.onSurfaceChanged(surfaceTexture, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if(mOnSurfaceCallBack != null){
			mOnSurfaceCallBack.onSurfaceDestroyed(surfaceTexture);
		}
		// Returning false tells TextureView not to release the SurfaceTexture; whoever receives
		// onSurfaceDestroyed is responsible for releasing it.
		return false;
	}

	/**
	 * Per-frame updates are ignored.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		
	}
	
}
