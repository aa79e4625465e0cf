/*
 * One group of the floating globe: a round icon that draws the group's short name and unread
 * count, and shows the talk state around it: a ring while someone speaks (blinking in the last
 * seconds), a pulsing ring while waiting (waver), a turning arc while entering (rotate), a red
 * ring on error. The listener hears when the finger lifts after a long press. The padding is the
 * room left for the rings: getOffsetx is the left part outside the circle.
 */
package com.garbenor.duijiang.uis.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CanTouchImageView extends ImageView {

	public interface TouchImageViewListener {
		void onLongPressUp(android.view.View v);
	}

	private TouchImageViewListener mListener;
	private String mContent = "";
	private int mUnread;
	private int mTextColor = Color.WHITE;
	private boolean mSpeack, mTimeDown, mWaver, mRotate, mError;
	private int mFrame;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	private final Runnable mAnimate = new Runnable() {
		@Override
		public void run() {
			mFrame++;
			invalidate();
			if (isAnimating()) {
				postDelayed(this, 80);
			}
		}
	};

	public CanTouchImageView(Context context) {
		super(context);
	}

	public CanTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(TouchImageViewListener listener) {
		mListener = listener;
	}

	public void setContent(String content) {
		mContent = content == null ? "" : content;
		invalidate();
	}

	public void setUnread(int unread) {
		mUnread = unread;
		invalidate();
	}

	public int getOffsetx() {
		return getPaddingLeft();
	}

	public int getRealWidth() {
		int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
		return w > 0 ? w : getLayoutParams() != null ? Math.max(0, getLayoutParams().width) : 0;
	}

	/** Back to the plain icon: no text, no badge, no state. */
	public void reset() {
		mContent = "";
		mUnread = 0;
		mTextColor = Color.WHITE;
		mSpeack = mTimeDown = mWaver = mRotate = mError = false;
		removeCallbacks(mAnimate);
		invalidate();
	}

	public void setDrawTextColor_Gray() {
		mTextColor = Color.GRAY;
		invalidate();
	}

	public void setDrawTextColor_LightGray() {
		mTextColor = Color.LTGRAY;
		invalidate();
	}

	public void startSpeack() {
		mSpeack = true;
		mTimeDown = false;
		invalidate();
	}

	public void startTimeDownSpeack() {
		mSpeack = true;
		mTimeDown = true;
		startAnimating();
	}

	public void stopSpeack() {
		mSpeack = false;
		mTimeDown = false;
		invalidate();
	}

	public void startWaverBg() {
		mWaver = true;
		startAnimating();
	}

	public void stopWaverBg() {
		mWaver = false;
		invalidate();
	}

	public void startRotateBg() {
		mRotate = true;
		startAnimating();
	}

	public void stopRotateBg() {
		mRotate = false;
		invalidate();
	}

	public void setErrorStatu() {
		mError = true;
		invalidate();
	}

	public void stopErrorStatu() {
		mError = false;
		invalidate();
	}

	private boolean isAnimating() {
		return mTimeDown || mWaver || mRotate;
	}

	private void startAnimating() {
		removeCallbacks(mAnimate);
		post(mAnimate);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean ret = super.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
			mListener.onLongPressUp(this);
		}
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float r = Math.min(w, h) / 2f;
		mRect.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Math.max(2f, r / 10f));
		if (mError) {
			mPaint.setColor(Color.RED);
			canvas.drawOval(mRect, mPaint);
		} else if (mSpeack && (!mTimeDown || mFrame % 6 < 3)) {
			mPaint.setColor(Color.GREEN);
			canvas.drawOval(mRect, mPaint);
		} else if (mRotate) {
			mPaint.setColor(Color.WHITE);
			canvas.drawArc(mRect, (mFrame * 30) % 360, 90, false, mPaint);
		} else if (mWaver) {
			mPaint.setColor(Color.argb(80 + (mFrame % 10) * 17, 255, 255, 255));
			canvas.drawOval(mRect, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(r * 0.6f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mContent, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
		if (mUnread > 0) {
			float br = r / 3f;
			mPaint.setColor(Color.RED);
			canvas.drawCircle(cx + r - br, cy - r + br, br, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(br * 1.2f);
			canvas.drawText(mUnread > 99 ? "99" : String.valueOf(mUnread), cx + r - br,
					cy - r + br - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
		}
	}
}
