/*
 * Draws an image view with rounded corners and an animated rotation. Each draw renders the normal
 * view content into an offscreen bitmap, cuts the four corners out of it, then paints that bitmap
 * onto the real canvas, rotated by the current angle and shrunk as it turns. setDegree only sets a
 * target angle, and each draw pass steps the current angle toward it until it arrives.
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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garbenor.camera.RotateView;

public class RoundRotateImageView extends ImageView implements RotateView{

	protected static final int ANIMATION_SPEED = 180;
	
	protected int mCurrentDegree = 0;
	protected int mStartDegree = 0;
	protected int mTargetDegree = 0;
	protected boolean mClockwise = false;
	protected long mAnimationStartTime = 0;
	protected long mAnimationEndTime = 0;

	private Bitmap mBmp;
	private Canvas mCanvas;
	private Matrix matrix;
	
	private int roundWidth = 0;
	private int roundHeight = 0;
	
	private Paint paint;
	private Paint paint2;
	
	public RoundRotateImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context,attrs);
	}
	
	public void setRound(int width,int heiht){
		roundWidth = width;
		roundHeight = heiht;
		postInvalidate();
	}
	
	private void init(Context context,AttributeSet attrs){
		mCanvas = new Canvas();
		matrix = new Matrix();
		paint = new Paint();  
		paint.setColor(Color.WHITE);  
		paint.setAntiAlias(true);  
		// DST_OUT erases destination pixels wherever this paint draws, so the corner paths become
		// transparent holes.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  
		paint2 = new Paint();  
		paint2.setXfermode(null);
	}

	@Override
	public void setDegree(int degree) {
		
		// A gone view ignores new angles, so its target stays at the last accepted value.
		if(getVisibility() == View.GONE){
			return;
		}
		
		degree = degree >= 0 ? (degree % 360) : ((degree % 360) + 360);
		if (degree == mTargetDegree) {
			return;
		}

		mTargetDegree = degree;
		mStartDegree = mCurrentDegree;
		mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

		int diff = mTargetDegree - mCurrentDegree;
		diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

		// Make it in range [-179, 180]. That's the shorted distance between the
		// two angles
		diff = diff > 180 ? diff - 360 : diff;

		mClockwise = diff >= 0;
		// Duration grows with the angle at 180 degrees per second: from 0 to 270 the shortest turn
		// is -90, counterclockwise, taking 90*1000/180 = 500 ms.
		mAnimationEndTime = mAnimationStartTime
				+ Math.abs(diff) * 1000 / ANIMATION_SPEED;

		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// mBmp is null until onSizeChanged has allocated it, and stays null if that fails; the
		// view then draws without rounding or rotation.
		if(mBmp != null){
			if (mCurrentDegree != mTargetDegree) {
				long time = AnimationUtils.currentAnimationTimeMillis();
				if (time < mAnimationEndTime) {
					int deltaTime = (int) (time - mAnimationStartTime);
					// Angle is the start plus elapsed time times speed: 250 ms clockwise from 0
					// gives 45.
					int degree = mStartDegree
							+ ((mClockwise) ? deltaTime : -deltaTime)
							* ANIMATION_SPEED / 1000;
					degree = degree >= 0 ? (degree % 360) : ((degree % 360) + 360);
					mCurrentDegree = degree;
					// Schedules another frame until the end time passes, when the angle snaps to
					// the target.
					invalidate();
				} else {
					mCurrentDegree = mTargetDegree;
				}
			}
			mCanvas.setBitmap(mBmp);
			// The bitmap is reused across frames, so it is cleared first or old content and filled
			// corners would remain.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			super.draw(mCanvas);
			drawLiftUp(mCanvas);
			drawRightUp(mCanvas);
			drawLiftDown(mCanvas);
			drawRightDown(mCanvas);
			
			matrix.reset();
			// abs is the distance to the nearest multiple of 90, from 0 to 45, so 30 and 60
			// degrees both give 30. The scale falls linearly with it, from 1 at 0 to about 0.707
			// at 45; 30 gives about 0.805.
			int abs = (mCurrentDegree + 360) % 90;
			if(abs >= 45){
				abs = 45 - abs % 45;
			}else{
				abs = abs % 45;
			}
			float scale = 1f - abs*0.0065087383f;
			matrix.setScale(scale, scale, mBmp.getWidth()/2, mBmp.getHeight()/2);
			// preRotate makes the negated rotation apply before the scale, both about the bitmap
			// centre.
			matrix.preRotate(-mCurrentDegree, mBmp.getWidth()/2, mBmp.getHeight()/2);
			canvas.drawBitmap(mBmp, matrix, paint2);
		}else{
			super.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			try {
				// The bitmap is replaced on each size change; an out-of-memory failure is only
				// logged and leaves the previous bitmap in place.
				mBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(mBmp);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each corner path runs along two edges from the corner and back along a quarter of an ellipse
	 * with radii roundWidth and roundHeight. This encloses the area outside the rounded corner,
	 * which the DST_OUT paint removes. With both radii 0 nothing is removed.
	 */
	private void drawLiftUp(Canvas canvas){
		Path p = new Path();
		p.moveTo(0, roundHeight);
		p.lineTo(0, 0);
		p.lineTo(roundWidth, 0);
		RectF rectF = new RectF(0, 0, roundWidth*2, roundHeight*2);
		p.arcTo(rectF, -90, -90);
		p.close();
		canvas.drawPath(p, paint);
	}
	private void drawLiftDown(Canvas canvas){
		Path p = new Path();
		p.moveTo(0, getHeight() - roundHeight);
		p.lineTo(0, getHeight());
		p.lineTo(roundWidth, getHeight());
		RectF rectF = new RectF(0, getHeight() - roundHeight*2, 0 + roundWidth*2, getHeight());
		p.arcTo(rectF, 90, 90);
		p.close();
		canvas.drawPath(p, paint);
	}
	private void drawRightDown(Canvas canvas){
		Path p = new Path();
		p.moveTo(getWidth() - roundWidth, getHeight());
		p.lineTo(getWidth(), getHeight());
		p.lineTo(getWidth(), getHeight() - roundHeight);
		RectF rectF = new RectF(getWidth() - roundWidth*2, getHeight() - roundHeight*2, getWidth() , getHeight());
		p.arcTo(rectF, 0, 90);
		p.close();
		canvas.drawPath(p, paint);
	}
	private void drawRightUp(Canvas canvas){
		Path p = new Path();
		p.moveTo(getWidth(), roundHeight);
		p.lineTo(getWidth(), 0);
		p.lineTo(getWidth() - roundWidth, 0);
		RectF rectF = new RectF(getWidth() - roundWidth*2, 0, getWidth(), 0 + roundHeight*2);
		p.arcTo(rectF, -90, 90);
		p.close();
		canvas.drawPath(p, paint);
	}

}
