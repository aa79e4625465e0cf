/*
 * An image in text, moved down by a y offset (pixels) from where ImageSpan draws it.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

public class OffsetImageSpan extends ImageSpan{

	private int mYOffset;

	public OffsetImageSpan(Context context,int resourceId,int verticalAlignment){
		super(context, resourceId, verticalAlignment);
	}

	public OffsetImageSpan setYOffset(int offset){
		mYOffset = offset;
		return this;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		canvas.save();
		canvas.translate(0, mYOffset);
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		canvas.restore();
	}
}
