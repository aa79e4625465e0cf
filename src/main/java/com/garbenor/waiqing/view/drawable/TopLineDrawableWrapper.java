/*
 * The wrapped drawable with a 1px grey line along its top edge, inset by the padding at both
 * ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TopLineDrawableWrapper extends LineDrawableWrapper{

	public TopLineDrawableWrapper(Drawable wrapped){
		super(wrapped);
	}

	@Override
	protected void drawLine(Canvas canvas, Rect b) {
		canvas.drawRect(b.left + mPadding, b.top, b.right - mPadding, b.top + 1, mPaint);
	}
}
