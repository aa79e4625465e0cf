/*
 * Frame layout that detaches and reattaches its surface child. getSurface finds and caches the
 * child with id surface, or creates a detached SurfaceView if there is none. pause removes it, and
 * resume adds it back at index 0, behind the other children, only when it has no parent.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.camera.R;

public class SurfaceParent extends FrameLayout{
	
	View mSurfaceView;
	
	public SurfaceParent(Context context) {
		super(context);
	}

	public SurfaceParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurfaceParent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public View getSurface(){
		if(mSurfaceView == null){
			mSurfaceView = findViewById(R.id.surface);
		}
		if(mSurfaceView == null){
			mSurfaceView = new SurfaceView(getContext());
		}
		return mSurfaceView;
	}
	
	public void pause(){
		removeView(getSurface());
	}
	
	public void resume(){
		if(getSurface().getParent() == null){
			addView(getSurface(),0);
		}
	}

}
