/*
 * Draws a dashed vertical line by tiling one bitmap from top to bottom with a 5 dp gap between
 * tiles. getFixHeight rounds a height to a whole number of tiles so the line can end cleanly.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public class DashLineView extends View {
	
	private int DEFAULT_line = R.drawable.track_timeline_red;
	private int line = DEFAULT_line;
	
	private Bitmap mBmp;
	/**
	 * Gap in pixels between tiles, converted from 5 dp.
	 */
	private int mSpace;
	
	public DashLineView(Context context) {
		super(context);
		init();
	}
	
	public DashLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DashLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashLine, defStyle, 0);
		if(a != null){
			line = a.getResourceId(R.styleable.DashLine_line, DEFAULT_line);
			a.recycle();
		}
		
		init();
	}
	
	private void init(){
		mBmp = ((BitmapDrawable)getContext().getResources().getDrawable(line)).getBitmap();
		mSpace = SystemUtils.dipToPixel(getContext(), 5);
	}
	
	public void setDashResId(int resId){
		setDashDrawable(resId);
	}
	
	public void setDashDrawable(int line){
		synchronized (mBmp) {
			this.line = line;
			mBmp = ((BitmapDrawable)getContext().getResources().getDrawable(this.line)).getBitmap();
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Tiles start at y=0 and step by bitmap height plus gap; the last one may be clipped by
		// the view's bottom edge.
		for(int i = 0;i < getHeight();){
			canvas.drawBitmap(mBmp, 0, i, null);
			i += mBmp.getHeight() + mSpace;
		}
	}
	
	/**
	 * Example with a 10 px bitmap and 5 px gap: size is 15, and a height of 40 gives 2 full steps
	 * plus a remainder, so num is 3 and the result is 45 with fill or 40 without the trailing gap.
	 */
	public int getFixHeight(int height,boolean fill){
		int size = mBmp.getHeight() + mSpace;
		int num = height / size + (height % size > 0 ? 1 : 0);
		return num * size - (fill ? 0 : mSpace);
	}
}
