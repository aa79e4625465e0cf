/*
 * Draws a radar-style loading animation in a FrameLayout. Each frame paints a center background
 * bitmap, fading rings that grow outward, a pointer bitmap spinning about the view center, and a
 * top center bitmap, then asks for the next frame. Rings are drawn into a half-size offscreen
 * bitmap that is stretched to the whole view. A Scroller acts only as a 1200 ms timer for spawning
 * rings, and ValueUpdater turns elapsed time into the pointer angle and each ring's radius.
 * startAnimate and stopAnimate switch ring spawning and the five staggered CircleWhiteView
 * children on and off, while setProgress counts the centered text up.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleLoadingView extends FrameLayout {

	private Bitmap mRotateBitmap;
	private Bitmap mCenterBitmap;
	private Bitmap mCenterWhiteBitmap;
	
	private Matrix mRotateMaxtrix;
	
	private int mCenterX;
	private int mCenterY;
	
	private ValueUpdater mRotateAnimator;
	private Scroller mAddCircleScroller;
	private List<Circle> mCircles = new ArrayList<RippleLoadingView.Circle>();
	private int mAddCircleDuration = 1200;
	/**
	 * Rings are drawn at 1/2 scale and stretched back, so ring coordinates are divided by this
	 * factor and the stroke is 1/factor dp, which comes out about 1 dp after scaling.
	 */
	private int mCircleFactor = 2;
	private Paint mCirclePaint;
	private Paint mCircleFillPaint;
	private Bitmap mCircleBitmap;
	private Canvas mCircleCanvas;
	
	/**
	 * Stays zero until the first ring spawns, then holds the view diagonal; a ring fades toward
	 * this radius and is dropped when it reaches it.
	 */
	private double mCircleMaxRadius;
	private TextView progress;
	private CircleWhiteViewManager circlewhiteview;
	private boolean animatestarted;

	public RippleLoadingView(Context context,LoadingProgressUiAttribute mloadingProgressUiAttribute) {
		super(context);
		init(context,mloadingProgressUiAttribute);
		setClickable(true);
	}
	
	private void init(Context context,LoadingProgressUiAttribute mloadingProgressUiAttribute){
		mCenterBitmap = BitmapFactory.decodeResource(getResources(), mloadingProgressUiAttribute.radar_bg);
		mCenterWhiteBitmap = BitmapFactory.decodeResource(getResources(), mloadingProgressUiAttribute.radar_btn);
		mRotateBitmap = BitmapFactory.decodeResource(getResources(), mloadingProgressUiAttribute.radar_pointer); 

		circlewhiteview = new CircleWhiteViewManager(this, mCenterBitmap.getWidth());
		
		progress = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		progress.setLayoutParams(layoutParams);
		progress.setGravity(Gravity.CENTER);
		progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		progress.setTextColor(mloadingProgressUiAttribute.mainColor);
		addView(progress);
		progress.setText("停止\n搜索");
		
		mRotateMaxtrix = new Matrix();
		// Pointer angle in degrees: it starts at 0 and gains 0.12 per ms, which is 120 degrees per
		// second, or one turn every 3 s.
		mRotateAnimator = new ValueUpdater(0, 0.12f, 0);
		
		// Never scrolls anything: a zero-distance startScroll keeps computeScrollOffset reporting
		// unfinished until mAddCircleDuration has passed.
		mAddCircleScroller = new Scroller(getContext());
		
		mCirclePaint = new Paint(Paint.DITHER_FLAG);
		mCirclePaint.setDither(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(SystemUtils.dipToPixel(getContext(), 1.0f / mCircleFactor));
		mCirclePaint.setColor(mloadingProgressUiAttribute.mainColor);
		mCirclePaint.setAntiAlias(true);
		
		mCircleFillPaint = new Paint(Paint.DITHER_FLAG);
		mCircleFillPaint.setDither(true);
		mCircleFillPaint.setStyle(Paint.Style.FILL);
		mCircleFillPaint.setColor(mloadingProgressUiAttribute.mainColor);
		mCircleFillPaint.setAntiAlias(true);
		
		mCircleCanvas = new Canvas();
	}

	public void startAnimate(){
		circlewhiteview.start();
		animatestarted = true;
	}
	
	public void stopAnimate() {
		circlewhiteview.stop();
		animatestarted = false;
		
		mAddCircleScroller.abortAnimation();
		mCircles.clear();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A zero center means the view is not set up yet, so the center and offscreen bitmap are
		// built only once. For example, a 600x800 view gives center (300,400) and a 300x400 ring
		// bitmap.
		if(mCenterX == 0){
			mCenterX = getWidth() / 2;
			mCenterY = getHeight() / 2;
			
			mCircleBitmap = Bitmap.createBitmap(getWidth() / mCircleFactor, getHeight() / mCircleFactor, 
					Bitmap.Config.ARGB_8888);
			mCircleCanvas.setBitmap(mCircleBitmap);
			circlewhiteview.start();
		}
		
		// Half the center bitmap width, which also sets the ring start radius to drawboard/2.2: a
		// 220 px bitmap gives 110 here and a start radius of 50.
		final int drawboard = mCenterBitmap.getWidth() / 2;
		/*draw center area*/
		canvas.drawBitmap(mCenterBitmap, mCenterX - drawboard,
				mCenterY - mCenterBitmap.getHeight() / 2, null);
		
		/*prepare rotate matrix*/
		mRotateMaxtrix.reset();
		mRotateMaxtrix.postTranslate(mCenterX - mRotateBitmap.getWidth() / 2, mCenterY - mRotateBitmap.getHeight() / 2);
		// preRotate spins the pointer about its own middle before the translation, so it turns in
		// place at the view center.
		mRotateMaxtrix.preRotate(mRotateAnimator.update(), mRotateBitmap.getWidth() / 2, mRotateBitmap.getHeight() / 2);
		
		/* draw circle*/
		handleCircles(canvas,(int)(drawboard/2.2));
		
		/*draw rotate bitmap*/
		canvas.drawBitmap(mRotateBitmap, mRotateMaxtrix, null);
		
		/*draw center*/
		canvas.drawBitmap(mCenterWhiteBitmap, mCenterX - drawboard,
				mCenterY - mCenterWhiteBitmap.getHeight() / 2, null);
		
		// Every draw requests the next frame, so the pointer keeps spinning even after
		// stopAnimate.
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	private void handleCircles(Canvas canvas,int initRadius){
		if(!animatestarted)
			return;
		float value = 0;
		Iterator<Circle> iterator = mCircles.iterator();
		
		mCircleCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		while (iterator.hasNext()) {
			Circle circle = iterator.next();
			value = circle.radiusUpdater.update();
			
			if(value >= mCircleMaxRadius){
				iterator.remove();
				continue;
			}
			
			// Alpha falls linearly from 40 at radius 0 to 0 at the maximum: with a 1000 px
			// diagonal, a ring at 500 px gets 20.
			mCircleFillPaint.setAlpha((int) ((mCircleMaxRadius - value) / mCircleMaxRadius * 40));
			mCircleCanvas.drawCircle(mCenterX / mCircleFactor, mCenterY / mCircleFactor, value / mCircleFactor, mCircleFillPaint);
			mCircleCanvas.drawCircle(mCenterX / mCircleFactor, mCenterY / mCircleFactor, value / mCircleFactor, mCirclePaint);
		}
		canvas.drawBitmap(mCircleBitmap,null,new Rect(0,0,getWidth(),getHeight()),null);
		
		// A fresh or aborted Scroller reports finished, so a ring spawns on the first started
		// frame and then every 1200 ms.
		if(!mAddCircleScroller.computeScrollOffset()){
			if(mCircleMaxRadius == 0)
				mCircleMaxRadius = Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2));
			float time = mAddCircleDuration * 3.0f;
			// Speed in px/ms that would carry a ring from initRadius to 70% of the diagonal in
			// 3600 ms. For a diagonal of 1000 and initRadius 50, that is (700-50)/3600 ≈ 0.18.
			float velociy = (float) ((mCircleMaxRadius * 0.7 - initRadius) / time);
			
			Circle circle = new Circle();
			// A ring starts at 1% of that speed and gains 1.5×speed/time each ms, so it begins
			// slowly and speeds up; the acceleration alone adds about 0.75×650 ≈ 488 px over 3600
			// ms.
			circle.radiusUpdater = new ValueUpdater(initRadius, velociy * .01f, 
					(float) (velociy * 1.5 / time));
			
			mCircles.add(circle);
			
			mAddCircleScroller.startScroll(0, 0, 0, 0, mAddCircleDuration);
		}
	}
	
	public void setProgressOnClickListener(final View.OnClickListener l){
		progress.setOnClickListener(l);
	}
	
	/**
	 * 0 resets the text to "0%"; otherwise the current text must parse as an integer once "%" is
	 * removed, because that value is where the count starts from.
	 */
	public void setProgress(int p){
		ValueAnimator animator = (ValueAnimator) progress.getTag();
		if(animator != null)
			animator.cancel();
		
		int lastp = p == 0 ? 0 : Integer.valueOf(progress.getText().toString().replace("%", ""));
		if(p == 0 || lastp == p){
			progress.setText(p + "%");
		}else{
			// A single animator is created lazily and kept in the TextView tag, so each call
			// cancels the running count and retargets the same animator.
			if(animator == null){
				animator = ValueAnimator.ofInt(0, 0);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						progress.setText((Integer)animation.getAnimatedValue() + "%");
					}
				});
			}
			animator.setIntValues(lastp, p);
			// 50 ms per step, capped at 800 ms: going from 10 to 14 takes 200 ms, while 10 to 40
			// would take 1500 ms and is cut to 800.
			int duration = Math.abs(p - lastp) * 50;
			animator.setDuration(duration > 800 ? 800 : duration);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
			
			progress.setTag(animator);
		}
	}

	/**
	 * The first update only records the clock and returns the start value. Each later call first
	 * adds accelerated×dt to the per-ms speed, then adds speed×dt to the value, so a 16 ms pointer
	 * frame moves it 1.92 degrees.
	 */
	private static class ValueUpdater{
		float value;
		float valueDisByMills;
		float accelerated;
		long lastTime;
		
		public ValueUpdater(float value, float valueDisByMills, float accelerated) {
			super();
			this.value = value;
			this.valueDisByMills = valueDisByMills;
			this.accelerated = accelerated;
		}

		public float update(){
			float ret = 0;
			if(lastTime == 0){
				lastTime = SystemClock.elapsedRealtime();
				return value;
			}
			
			long time = SystemClock.elapsedRealtime();
			ret = time - lastTime;
			lastTime = time;
			
			valueDisByMills += accelerated * ret;
			value += ret * valueDisByMills;
			return value;
		}
	}
	
	private static class Circle{
		ValueUpdater radiusUpdater;
	}
	

	private class CircleWhiteViewManager{
		private List<CircleWhiteView> whiteviews;
		
		public CircleWhiteViewManager(FrameLayout context, int width) {
			whiteviews = new ArrayList<CircleWhiteView>();
			
			addWhiteView(context,width*6/17, width/5,width);
			addWhiteView(context,0, -width*6/19,width);
			
			addWhiteView(context,-width/5, width/3,width);
			addWhiteView(context,-width/5, -width*3/19,width);
			
			addWhiteView(context,width/3, -width/6,width);
		}

		/**
		 * With center gravity, a positive bottomMargin moves the child up and a positive
		 * rightMargin moves it left; negative values move it down or right. For width 220, the
		 * first marker is 44 px square, 77 px up and 44 px left.
		 */
		protected void addWhiteView(FrameLayout context, int top, int left, int width) {
			CircleWhiteView whiteview = new CircleWhiteView(context.getContext());
			LayoutParams layout = new LayoutParams(width/5, width/5);
			layout.gravity = Gravity.CENTER;
			layout.bottomMargin = top;
			layout.rightMargin = left;
			
			whiteview.setLayoutParams(layout);
			context.addView(whiteview);
			
			whiteviews.add(whiteview);
		}
		
		public void start(){
			// Markers start 450 ms apart, at 0, 450, 900, 1350 and 1800 ms.
			int delay = 0;
			for(CircleWhiteView view:whiteviews){
				view.startDelay(delay);
				delay += 450;
			}
		}
		
		public void stop(){
			for(CircleWhiteView view:whiteviews){
				view.stop();
			}
		}
		
	}
}
