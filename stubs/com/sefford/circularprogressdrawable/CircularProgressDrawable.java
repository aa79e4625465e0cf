/*
 * Stand-in for CircularProgressDrawable (library not served): a ring with an outline, its
 * filled arc showing the progress (0..1).
 */
package com.sefford.circularprogressdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {

	public static class Builder {
		private int mOutlineColor = 0xffcccccc;
		private int mRingColor = 0xff2b8ae8;
		private int mCenterColor;
		private int mRingWidth = 10;

		public Builder setOutlineColor(int color) {
			mOutlineColor = color;
			return this;
		}

		public Builder setRingColor(int color) {
			mRingColor = color;
			return this;
		}

		public Builder setCenterColor(int color) {
			mCenterColor = color;
			return this;
		}

		public Builder setRingWidth(int width) {
			mRingWidth = width;
			return this;
		}

		public CircularProgressDrawable create() {
			return new CircularProgressDrawable(mRingWidth, mOutlineColor, mRingColor, mCenterColor);
		}
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mRingWidth;
	private final int mOutlineColor;
	private final int mRingColor;
	private final int mCenterColor;
	private int mOutlineWidth;
	private float mProgress;

	public CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor, int centerColor) {
		mRingWidth = ringWidth;
		mOutlineWidth = ringWidth;
		mOutlineColor = outlineColor;
		mRingColor = ringColor;
		mCenterColor = centerColor;
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOutlineWidth(int width) {
		mOutlineWidth = width;
		invalidateSelf();
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidateSelf();
	}

	public float getProgress() {
		return mProgress;
	}

	@Override
	public void draw(Canvas canvas) {
		RectF r = new RectF(getBounds());
		float inset = Math.max(mRingWidth, mOutlineWidth) / 2f;
		r.inset(inset, inset);
		if (mCenterColor != 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mCenterColor);
			canvas.drawOval(r, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
		}
		mPaint.setStrokeWidth(mOutlineWidth);
		mPaint.setColor(mOutlineColor);
		canvas.drawOval(r, mPaint);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(mRingColor);
		canvas.drawArc(r, -90, 360 * mProgress, false, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
