/*
 * The wrapped drawable with a 1px grey line along one edge (the subclass names it), inset by the
 * padding at both ends.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class LineDrawableWrapper extends DrawableWrapper{

	protected final Paint mPaint = new Paint();
	protected int mPadding;

	public LineDrawableWrapper(Drawable wrapped){
		super(wrapped);
		mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mPaint.setStrokeWidth(1);
	}

	public LineDrawableWrapper setPadding(int padding){
		mPadding = padding;
		invalidateSelf();
		return this;
	}

	public LineDrawableWrapper setLineColor(int color){
		mPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawLine(canvas, getBounds());
	}

	/** Draws the line inside the bounds b. */
	protected abstract void drawLine(Canvas canvas, Rect b);
}
