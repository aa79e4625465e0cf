/*
 * The wrapped drawable with a 1px grey line along its left edge, inset by the padding at both
 * ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LeftLineDrawableWrapper extends DrawableWrapper{

	private final Paint mPaint = new Paint();
	private int mPadding;

	public LeftLineDrawableWrapper(Drawable wrapped){
		super(wrapped);
		mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mPaint.setStrokeWidth(1);
	}

	public LeftLineDrawableWrapper setPadding(int padding){
		mPadding = padding;
		invalidateSelf();
		return this;
	}

	public LeftLineDrawableWrapper setLineColor(int color){
		mPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect b = getBounds();
		canvas.drawRect(b.left, b.top + mPadding, b.left + 1, b.bottom - mPadding, mPaint);
	}
}
