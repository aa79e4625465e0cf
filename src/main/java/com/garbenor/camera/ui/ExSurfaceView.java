/*
 * SurfaceView set as a media overlay that remembers the SurfaceHolder callbacks it registers, so
 * clearCallback can remove them all at once. When setKeepSurfaceAlive(true) is set, the
 * window-visibility, view-visibility and system-UI-visibility callbacks report VISIBLE to the
 * superclass whatever the real state is, so hiding the view does not tear down its surface.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ExSurfaceView extends SurfaceView{
	
	/**
	 * Every callback passed to addCallback is kept here so clearCallback can detach them from the
	 * holder; the list itself is never emptied.
	 */
	List<SurfaceHolder.Callback> mCallbacks = new ArrayList<SurfaceHolder.Callback>();
	boolean mIsKeepAlive;
	OnSurfaceCallBack mOnSurfaceCallBack;

	public ExSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExSurfaceView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setZOrderMediaOverlay(true);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public void addCallback(SurfaceHolder.Callback call){
		mCallbacks.add(call);
		getHolder().addCallback(call);
	}
	
	public void clearCallback(){
		for(SurfaceHolder.Callback call:mCallbacks){
			getHolder().removeCallback(call);
		}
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
		// With keep-alive on, the superclass always sees VISIBLE, so its visibility-driven surface
		// handling does not destroy the surface.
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
	
	public void setKeepSurfaceAlive(boolean isAlive){
		mIsKeepAlive = isAlive;
	}
	
	@Override
	public void onWindowSystemUiVisibilityChanged(int visible) {
		super.onWindowSystemUiVisibilityChanged(mIsKeepAlive ? View.VISIBLE : visible);
	}
	
	
}
