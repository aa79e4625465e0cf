/*
 * The wrapped drawable with a 1px grey line along its bottom edge, inset by the padding at both
 * ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BottomLineDrawableWrapper extends LineDrawableWrapper{

	public BottomLineDrawableWrapper(Drawable wrapped){
		super(wrapped);
	}

	@Override
	protected void drawLine(Canvas canvas, Rect b) {
		canvas.drawRect(b.left + mPadding, b.bottom - 1, b.right - mPadding, b.bottom, mPaint);
	}
}
