/*
 * The wrapped drawable with a 1px grey line along its top edge, inset by the padding at both
 * ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TopLineDrawableWrapper extends DrawableWrapper{

	private final Paint mPaint = new Paint();
	private int mPadding;

	public TopLineDrawableWrapper(Drawable wrapped){
		super(wrapped);
		mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mPaint.setStrokeWidth(1);
	}

	public TopLineDrawableWrapper setPadding(int padding){
		mPadding = padding;
		invalidateSelf();
		return this;
	}

	public TopLineDrawableWrapper setLineColor(int color){
		mPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		canvas.drawRect(b.left + mPadding, b.top, b.right - mPadding, b.top + 1, mPaint);
	}
}
