/*
 * Draws a filled circle, white unless setColor changes it, and plays it as a ripple that repeats
 * without end: the scale grows from 0 to 1 while the alpha falls, over 3.5 s. onMeasure records
 * the width, centres the pivot and calls start, so nothing plays before the first measure. start
 * builds the animator once, cancels any running cycle and posts this Runnable after startdelay;
 * run then starts the animator. stop cancels it, removes pending posts and hides the view by
 * setting alpha to 0.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class CircleWhiteView extends View implements Runnable {
        private Paint mPaint;

        /**
         * The width from the last measure. It stays 0 until then, and start returns at once while
         * it is 0.
         */
        private int maxsize=0;
        private ValueAnimator animator;
        private int startdelay=0;
        public CircleWhiteView(Context context) {
            super(context);
            init();
        }
        public CircleWhiteView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }
        private void init()
        {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            maxsize = MeasureSpec.getSize(widthMeasureSpec);
            // Both pivots use the width, so in a non-square view the Y pivot is half the width,
            // not half the height.
            ViewHelper.setPivotX(this, maxsize/2);
            ViewHelper.setPivotY(this, maxsize/2);
            // start runs on every measure pass, so each remeasure restarts the cycle. Alpha 0
            // hides the view until the animation's first frame.
            start();
            ViewHelper.setAlpha(this, 0);
        }

        @Override
        public void run()
        {
            if(animator!=null) {
                // postDelayed has already waited out startdelay, so any start delay the repeat
                // listener left behind is cleared before starting.
                animator.setStartDelay(0);
                animator.start();
            }
        }

        public void startDelay(int delay)
        {
            // Kept for later restarts too, such as the one each measure pass triggers.
            this.startdelay = delay;
            start();
        }

        public void start()
        {
            if(maxsize==0)return;
            if(animator==null) {
                animator = ValueAnimator.ofFloat(0, maxsize);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // p runs from 0 to 1. For example, maxsize 200 and value 100 give p 0.5,
                        // so the scale is 0.5 and the alpha 1 - 2p reaches 0 at the midpoint.
                        float p = ((float) ((Float) animation.getAnimatedValue())) / (maxsize);
                        ViewHelper.setScaleX(CircleWhiteView.this, p);
                        ViewHelper.setScaleY(CircleWhiteView.this, p);
                        ViewHelper.setAlpha(CircleWhiteView.this, 1-p*2);

                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animator) {
                    }
                    public void onAnimationRepeat(Animator animator) {
                        // Records a 1600 ms start delay on the animator at each repeat. run resets
                        // it to 0 before every start it makes.
                        animator.setStartDelay(1600);
                    }

                    public void onAnimationEnd(Animator animator) {
                    }

                    public void onAnimationCancel(Animator animator) {
                    }
                });

                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(3500);
                animator.setInterpolator(new LinearInterpolator());

            }
            // Cancelling and removing callbacks before posting means only one run is ever pending
            // and no old cycle keeps playing.
            stop();
            animator.setFloatValues(0, maxsize);
            postDelayed(this,startdelay);
        }

        public void stop()
        {
            if(animator!=null){
                animator.cancel();
            }
            removeCallbacks(this);
            ViewHelper.setAlpha(this, 0);
        }

        public void setColor(int color)
        {
            mPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            // The radius is half the width; the height only sets where the centre is.
            int radius = getWidth() / 2;
            canvas.drawCircle(x, y, radius, mPaint);
        }
}
