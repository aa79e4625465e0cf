/*
 * FrameLayout that applies the same rule as BelielImageView. It keeps the measured height and,
 * once setBeliel has set a ratio other than -1, sets the width to height / ratio.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 
 * 当遮罩不跟随surface一起绘制时 通过这个控制两者比例
 */
public class CameraLayout extends FrameLayout{

	private float mBeliel = -1;
	
	public CameraLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mBeliel != -1){
			int height = getMeasuredHeight();
			// For example, a height of 1080 and a ratio of 0.75 give a width of 1440, truncated
			// toward zero.
			int width = (int) (height / mBeliel);
			setMeasuredDimension(width, height);
		}
	}
	
	public void setBeliel(float beliel){
		mBeliel = beliel;
		this.invalidate();
	}
}
