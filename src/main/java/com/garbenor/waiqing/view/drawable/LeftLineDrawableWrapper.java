/*
 * The wrapped drawable with a 1px grey line along its left edge, inset by the padding at both
 * ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LeftLineDrawableWrapper extends LineDrawableWrapper{

	public LeftLineDrawableWrapper(Drawable wrapped){
		super(wrapped);
	}

	@Override
	protected void drawLine(Canvas canvas, Rect b) {
		canvas.drawRect(b.left, b.top + mPadding, b.left + 1, b.bottom - mPadding, mPaint);
	}
}
