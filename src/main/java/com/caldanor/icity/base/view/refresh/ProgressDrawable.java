package com.caldanor.icity.base.view.refresh;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.LinearInterpolator;

/**
 * 转动的加载圈（12 根辐条，透明度依次递减）
 */
public class ProgressDrawable extends PaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private int mRotateAngle = 0;
    private final ValueAnimator mValueAnimator;

    public ProgressDrawable() {
        mValueAnimator = ValueAnimator.ofInt(30, 3600);
        mValueAnimator.setDuration(10000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        mRotateAngle = 30 * (value / 30);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int w = b.width(), h = b.height();
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = Math.min(w, h) / 2f;
        float spokeW = r / 6f;
        int baseAlpha = mPaint.getAlpha();
        canvas.save();
        canvas.translate(b.centerX(), b.centerY());
        canvas.rotate(mRotateAngle);
        for (int i = 0; i < 12; i++) {
            mPaint.setAlpha((i + 5) * 0x11);
            canvas.rotate(30);
            canvas.drawRoundRect(-spokeW / 2, -r, spokeW / 2, -r / 2, spokeW / 2, spokeW / 2, mPaint);
        }
        mPaint.setAlpha(baseAlpha);
        canvas.restore();
    }

    @Override
    public void start() {
        if (!mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return mValueAnimator.isRunning();
    }
}
