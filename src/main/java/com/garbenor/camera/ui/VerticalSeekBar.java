/*
 * A SeekBar shown vertically by swapping width and height in the measure and size passes and
 * rotating the canvas a quarter turn before the normal drawing. Touch handling is replaced:
 * vertical position maps to progress, highest at the top, and the stored listener gets the start
 * and stop callbacks.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 垂直方向的SeekBar
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);	//颠倒高度和宽度
	}

	/**
	 * 倒置宽度和高度
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);	//颠倒宽度和高度
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/**
	 * 将要画的内容倒置或旋转
	 */
	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);	//逆时针旋转90度
		// After the -90 rotation the drawing would lie above the view; shifting by the height
		// brings it back and puts the start of the bar at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	
	@Override
	public void setOnSeekBarChangeListener(
			OnSeekBarChangeListener onSeekBarChangeListener) {
		super.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// Kept here so onTouchEvent can send the start and stop callbacks itself.
		mOnSeekBarChangeListener = onSeekBarChangeListener;
	}

	/**
	 * 设置触摸效果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {//重写来拦截触摸事件
		//注* : 倒置之后的高度为原始的宽度
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnSeekBarChangeListener != null)
				mOnSeekBarChangeListener.onStartTrackingTouch(this);

		    break;
		case MotionEvent.ACTION_MOVE:
			
			break;
			
		case MotionEvent.ACTION_UP:

			break;

		case MotionEvent.ACTION_CANCEL:
			if (mOnSeekBarChangeListener != null)
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			return true;
		default:
			return true;
		}
		// Progress is inverted from y: with max 100 and height 400, a touch at y 100 gives 100 -
		// 25 = 75. DOWN, MOVE and UP all reach this line, but CANCEL does not.
		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		if(event.getAction() == MotionEvent.ACTION_UP && mOnSeekBarChangeListener != null)
			mOnSeekBarChangeListener.onStopTrackingTouch(this);	//移动完成
		return true;
	}


	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		Log.i("Progress", getProgress()+"");
		// Reruns the size pass with the current dimensions after each progress change;
		// onSizeChanged above swaps them again.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}


	
}
