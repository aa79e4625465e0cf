/*
 * Turns a standard horizontal SeekBar into a vertical one. It swaps width and height when
 * measuring and sizing, rotates the canvas before the superclass draws, and maps touch Y positions
 * to progress itself. The top edge gives maximum progress and the bottom gives zero. Tracking
 * start and stop go to the listener saved by setOnSeekBarChangeListener.
 */
package com.garbenor.videolive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar{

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
		// Passes the dimensions swapped so the superclass lays out its track along this view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the measured result back, so the horizontal
		// bar's length becomes this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees makes the x axis point upward, and translating by -height brings
		// the drawing back into view, so the superclass's left end appears at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}
	
	/**
	 * Kept because onTouchEvent calls it directly on every gesture once it has been set; until
	 * then tracking callbacks are skipped.
	 */
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        mOnSeekBarChangeListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			    // There is no break: DOWN falls through so the first touch also sets progress.
			    if (mOnSeekBarChangeListener != null) {
			        mOnSeekBarChangeListener.onStartTrackingTouch(this);
			    }
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Inverted so that Y 0 gives max and Y equal to the height gives 0. With max 100,
				// height 200 and y 50: 100 - (int)(100*50/200) = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				if(event.getAction() == MotionEvent.ACTION_UP && mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onStopTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
				break;
		}
		
		return true;
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		Log.i("Progress", "" + getProgress());
		// Re-runs size handling after every progress change so the superclass recomputes the thumb
		// for the swapped dimensions.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
