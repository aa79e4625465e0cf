/*
 * Sizes a surface view so its height follows its measured width through a width-to-height ratio.
 * setRatio stores the ratio and at once rewrites the layout height from the current measured
 * width. onMeasure applies the same ratio on every measure pass and caches the width, which is
 * reset to -1 when the view is detached.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PreviewSurfaceView extends ExSurfaceView{
	
	float mRatio = -1;
	int mMeasuredWidth = -1;

	public PreviewSurfaceView(Context context) {
		super(context);
	}
	
	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setRatio(float r){
		mRatio = r;
		resizeView();
	}
	
	public boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// -1 means no ratio has been set. Landscape divides and portrait multiplies: width 1280
		// with ratio 1.6 gives height 800 in landscape, and width 800 gives 1280 in portrait.
		if(mRatio != -1){
			if(isLandscape()){
				int h = (int)(getMeasuredWidth()/mRatio);
				setMeasuredDimension(getMeasuredWidth(), h);
			}else{
				int w = (int)(getMeasuredWidth()*mRatio);
				setMeasuredDimension(getMeasuredWidth(), w);
			}
		}
		mMeasuredWidth = getMeasuredWidth();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mMeasuredWidth = -1;
	}
	
	public void resizeView() {
		mMeasuredWidth = getMeasuredWidth();
		// Skips the resize until a measure pass has produced a real width above 10.
		if (mMeasuredWidth != -1 && mMeasuredWidth > 10) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if(isLandscape()){
				params.height = (int)(mMeasuredWidth/mRatio);
			}else{
				params.height = (int)(mMeasuredWidth*mRatio);
			}
			setLayoutParams(params);
		}
	}
}
