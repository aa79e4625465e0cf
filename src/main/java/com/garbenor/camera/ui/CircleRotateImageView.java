/*
 * Draws the image into an offscreen bitmap, erases the four corners outside the ellipse inscribed
 * in the view, and then draws that bitmap rotated to an animated angle. setDegree normalizes the
 * target angle, picks the shorter direction and computes an end time. Each draw call then moves
 * mCurrentDegree by the elapsed time at 180 degrees per second and invalidates until the end time
 * is reached. onSizeChanged allocates the bitmap; until that succeeds, the view draws normally
 * with no clipping or rotation.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garbenor.camera.RotateView;

public class CircleRotateImageView extends ImageView implements RotateView {
	/**
	 * Rotation speed of the icon.
	 */
	protected static final int ANIMATION_SPEED = 180; // degrees/second
	/**
	 * The current rotation angle of the icon.
	 */
	protected int mCurrentDegree = 0;
	/**
	 * The starting rotation angle of the icon, which it is animating from.
	 */
	protected int mStartDegree = 0;
	/**
	 * The new target angle that the icon is rotating to.
	 */
	protected int mTargetDegree = 0;
	/**
	 * Whether the icon rotates clockwise towards the target angle.
	 */
	protected boolean mClockwise = false;
	/**
	 * The time that the animation began.
	 */
	protected long mAnimationStartTime = 0;
	/**
	 * The time that the animation is expected to end.
	 */
	protected long mAnimationEndTime = 0;
	/**
	 * Reused for every frame and replaced on each size change.
	 */
	private Bitmap mBmp;
	private Canvas mCanvas;
	private Matrix matrix;
	private Paint paint;

	private Paint paint2;

	/**
	 * Both are set to half the view size in onSizeChanged and used as the corner radii:
	 * roundHeight holds h/2 and roundWidth holds w/2.
	 */
	private int roundWidth = 2;
	private int roundHeight = 2;

	public CircleRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		mCanvas = new Canvas();
		matrix = new Matrix();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// DST_OUT removes the destination wherever a path is filled, so each corner path makes its
		// region transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint2 = new Paint();
		paint2.setXfermode(null);

	}

	@Override
	public void setDegree(int degree) {
		// Maps the input into 0..359 for the usual inputs; for example, -90 gives -90 % 360 = -90,
		// plus 360 = 270.
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		if (degree == mTargetDegree) {
			return;
		}

		mTargetDegree = degree;
		mStartDegree = mCurrentDegree;
		mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

		// Picks the shortest turn: from 350 to 10, the diff of -340 becomes 20, so the turn is
		// clockwise and takes 20*1000/180 = 111 ms. From 10 to 350, the diff of 340 becomes -20,
		// so the turn is counterclockwise.
		int diff = mTargetDegree - mCurrentDegree;
		diff = diff >= 0 ? diff : 360 + diff;
		diff = diff > 180 ? diff - 360 : diff;
		mClockwise = diff >= 0;
		mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000
				/ ANIMATION_SPEED;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {

		if (mBmp != null) {
			int diff = mCurrentDegree - mTargetDegree;
			if (diff != 0) {
				long currTime = AnimationUtils.currentAnimationTimeMillis();
				if (currTime < mAnimationEndTime) {
					int timeSinceStart = (int) (currTime - mAnimationStartTime);
					// The angle grows linearly with elapsed time; 500 ms gives 500*180/1000 = 90
					// degrees.
					int addition = ((mClockwise) ? timeSinceStart
							: -timeSinceStart) * ANIMATION_SPEED / 1000;
					mCurrentDegree = mStartDegree + addition;
					mCurrentDegree = mCurrentDegree >= 0 ? mCurrentDegree % 360
							: mCurrentDegree % 360 + 360;
					// Schedules the next frame so the animation keeps running until the end time.
					invalidate();
				} else {
					// Snaps to the target once time is up, so integer rounding never leaves the
					// icon short of the target.
					mCurrentDegree = mTargetDegree;
				}
			}
			mCanvas.setBitmap(mBmp);
			// Clears the reused bitmap so the previous frame does not show through.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// The view paints into the bitmap first, and the corner paths are erased afterwards;
			// in the reverse order the image would cover the erased corners.
			super.draw(mCanvas);
			drawLiftUp(mCanvas);
			drawRightUp(mCanvas);
			drawLiftDown(mCanvas);
			drawRightDown(mCanvas);
			matrix.reset();
			// For a square view both offsets are zero, so the bitmap is only rotated by the
			// negated current angle about its centre.
			matrix.postTranslate(roundWidth - mBmp.getWidth() / 2, roundHeight
					- mBmp.getHeight() / 2);
			matrix.postRotate(-mCurrentDegree, mBmp.getWidth() / 2,
					mBmp.getHeight() / 2);
			canvas.drawBitmap(mBmp, matrix, paint2);
		} else {
			super.draw(canvas);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		roundHeight = h / 2;
		roundWidth = w / 2;
		// A zero size is skipped. If allocation runs out of memory, the error is only logged and
		// mBmp keeps its previous value.
		if (w > 0 && h > 0) {
			try {
				mBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(mBmp);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the area between the top-left corner and the quarter arc of the inscribed oval,
	 * running from the top centre to the left centre; the other three methods do the same for
	 * their own corners.
	 */
	private void drawLiftUp(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, roundHeight);
		path.lineTo(0, 0);
		path.lineTo(roundWidth, 0);
		path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
		path.close();
		canvas.drawPath(path, paint);
	}

	private void drawLiftDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - roundHeight);
		path.lineTo(0, getHeight());
		path.lineTo(roundWidth, getHeight());
		path.arcTo(new RectF(0, getHeight() - roundHeight * 2, 0 + roundWidth
				* 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	private void drawRightDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - roundWidth, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - roundHeight);
		path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight()
				- roundHeight * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	private void drawRightUp(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), roundHeight);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - roundWidth, 0);
		path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), 0
				+ roundHeight * 2), -90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}
}
