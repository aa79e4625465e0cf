/*
 * Image span that draws its drawable with its bottom edge 4 dp above the bottom of the line,
 * instead of using the default ImageSpan placement.
 */
package com.garbenor.duijiang.uis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.garbenor.waiqing.utils.WUtils;

public class ExImageSpan extends ImageSpan{

	public ExImageSpan(Drawable d) {
		super(d);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
	    canvas.save();
	    canvas.translate(x, bottom - b.getBounds().bottom - WUtils.dipToPixel(4));
	    b.draw(canvas);
	    canvas.restore();
	}
	
}
