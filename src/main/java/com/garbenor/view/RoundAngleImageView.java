package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image clipped to a rectangle with round corners (radius setRoundAngle, in pixels). */
public class RoundAngleImageView extends ImageView {

	private int mRoundAngle;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoundAngle(int radius) {
		mRoundAngle = radius;
		invalidate();
	}

	public int getRoundAngle() {
		return mRoundAngle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRoundAngle > 0) {
			mPath.reset();
			mRect.set(0, 0, getWidth(), getHeight());
			mPath.addRoundRect(mRect, mRoundAngle, mRoundAngle, Path.Direction.CW);
			canvas.clipPath(mPath);
		}
		super.onDraw(canvas);
	}
}
