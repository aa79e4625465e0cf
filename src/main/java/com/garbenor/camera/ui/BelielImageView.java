/*
 * ImageView whose width follows its measured height: after setBeliel stores a ratio, onMeasure
 * keeps the height and sets the width to height / ratio, truncated to an int. The default -1
 * leaves normal measuring in place.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BelielImageView extends ImageView{
	
	private float mBeliel = -1;
	
	public BelielImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BelielImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BelielImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mBeliel != -1){
			int height = getMeasuredHeight();
			// For example, a height of 720 and a ratio of 0.5625 give a width of 1280. setBeliel
			// only invalidates, so a new ratio takes effect on the next measure pass.
			int width = (int) (height / mBeliel);
			setMeasuredDimension(width, height);
		}
	}
	
	public void setBeliel(float beliel){
		mBeliel = beliel;
		this.invalidate();
	}
	

}
