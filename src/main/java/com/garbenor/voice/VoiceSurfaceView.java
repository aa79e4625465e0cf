/*
 * Draws a row of rectSize rounded bars, centred vertically, whose heights are random multiples of
 * the last volume set. setCurrentVolume stores the volume and asks for a redraw 300 ms later; each
 * draw picks fresh random heights. Colours, bar count and gap come from XML attributes when
 * present; bar width and the centre line are computed in onSizeChanged.
 */
package com.garbenor.voice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.XUtils;

public class VoiceSurfaceView extends View {

	protected Paint mPaint;

	/**
	 * Gap between bars, 4 dp unless the rectOffset attribute sets it.
	 */
	private float offset = XUtils.dipToPixel(4);
	private float width;
	private float baseheight;
	private float height;

	private int currentVolume;
	/**
	 * Number of bars, 50 unless the rectCount attribute sets it.
	 */
	private int rectSize = 50;

	private int volumeColor = Color.WHITE;
	private int backgroundColor = Color.parseColor("#ff818ca0");

	public VoiceSurfaceView(Context context)
	{
		super(context);
		init(context, null);
	}

	public VoiceSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public VoiceSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs){
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VoiceSurfaceView);  
			volumeColor = ta.getColor(R.styleable.VoiceSurfaceView_volumeColor, volumeColor);
			backgroundColor = ta.getColor(R.styleable.VoiceSurfaceView_backgroundColor, backgroundColor);
			rectSize = ta.getInt(R.styleable.VoiceSurfaceView_rectCount, rectSize);
			offset = ta.getDimension(R.styleable.VoiceSurfaceView_rectOffset, offset);
			ta.recycle();
		}
		mPaint = new Paint();
		mPaint.setColor(volumeColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setCurrentVolume(int volume)
	{
		currentVolume = volume;
		postInvalidateDelayed(300);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Shares the width left after rectSize - 1 gaps, e.g. 500 px, 50 bars, 4 px gap: (500 -
		// 196) / 50 = 6.08 px per bar.
		width = (getMeasuredWidth() - offset * (rectSize - 1)) / rectSize;
		baseheight = getMeasuredHeight() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(backgroundColor);
		for (int i = 0; i < rectSize; i++)
		{
			int minHeight = XUtils.dipToPixel(4);
			// A factor in [0, 1), so a bar's half-height lies between minHeight and minHeight +
			// volume, or twice the volume for the wide bars; the range 12–38 is fixed and is
			// centred only for 50 bars.
			double num = Math.random();
			// middle bars swing twice as far
			if(i >= 12 && i <= 38){
				height = (float) (minHeight + currentVolume * num * 2);
			}else{
				height = (float) (minHeight + currentVolume * num);
			}
			// Bar i starts at (width + offset) * i and spans baseheight ± height, with 5 px corner
			// radii.
			canvas.drawRoundRect(new RectF((width + offset) * i, baseheight
					- height, (width + offset) * i + width, baseheight + height), 5, 5, mPaint);
		}
	}
}
