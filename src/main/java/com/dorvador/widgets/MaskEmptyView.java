/*
 * Draws a guide overlay above the document and swallows every touch so nothing beneath reacts.
 * When a dash rectangle is set, only a red dashed outline is drawn. Otherwise, if a write
 * rectangle is set, the area around it within the content rectangle is covered with translucent
 * black, leaving the rectangle clear. Each setter stores its rectangle and invalidates, so the
 * next draw picks up the change.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Desc 用于绘制重签范围区域，不会响应点批注任何事件
 */
public class MaskEmptyView extends View {
    private static final String TAG = "MaskView";
    private RectF mContentRect;
    private Paint mDashPaint;
    // 绘制虚线框区域
    private RectF mDashRectF;
    private Paint mMaskPaint;
    // 只绘制框内即可
    private RectF mWriteMaskRectF;

    public MaskEmptyView(Context context) {
        this(context, null);
    }

    public MaskEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mMaskPaint = new Paint();
        mMaskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The alpha of 0x99 makes the mask translucent, so the page still shows through the
        // darkened area.
        mMaskPaint.setColor(0x99000000);

        mDashPaint = new Paint();
        // One dp is converted to whole pixels with rounding. For example, a density of 2.75 gives
        // a 3-pixel line.
        int pixPerDp =(int) (getResources().getDisplayMetrics().density * 1.0f + 0.5f);
        mDashPaint.setStrokeWidth(pixPerDp);
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setColor(0xFFFF0000);
        // 设置抗锯齿和防抖动
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);
        // Dashes are 3 px on and 2 px off, starting 1 px into the pattern.
        DashPathEffect dash = new DashPathEffect(new float[] {3, 2}, 1);
        mDashPaint.setPathEffect(dash);
    }

    /**
     * contentRect must not be null when writeMaskRectF is set, because onDraw reads its right and
     * bottom.
     */
    public void setWriteMaskRectF(RectF contentRect, RectF writeMaskRectF) {
        mContentRect = contentRect;
        mWriteMaskRectF = writeMaskRectF;
        invalidate();
    }

    public void setDashRectF(RectF dashRectF) {
        mDashRectF = dashRectF;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A dash rectangle takes priority: while one is set, the mask is never drawn.
        if (mDashRectF != null) {
            canvas.drawRect(mDashRectF, mDashPaint);
        }
        // 其余部分为默认，外边一圈灰色
        else if (mWriteMaskRectF != null) {
            Path maskPath = null;
            // 上方
            if (mWriteMaskRectF.top > 0) {
                // The top and bottom bands span the full content width. The left and right bands
                // cover only the write rectangle's height, so the four bands do not overlap.
                RectF top = new RectF(0, 0, mContentRect.right, mWriteMaskRectF.top);
                maskPath = new Path();
                maskPath.addRect(top, Path.Direction.CCW);
            }
            if (mWriteMaskRectF.left > 0) {
                RectF left = new RectF(0, mWriteMaskRectF.top, mWriteMaskRectF.left, mWriteMaskRectF.bottom);
                if (maskPath == null) {
                    maskPath = new Path();
                }
                maskPath.addRect(left,Path.Direction.CCW);
            }
            if (mWriteMaskRectF.right < mContentRect.right) {
                RectF right = new RectF(mWriteMaskRectF.right, mWriteMaskRectF.top, mContentRect.right, mWriteMaskRectF.bottom);
                if (maskPath == null) {
                    maskPath = new Path();
                }
                maskPath.addRect(right,Path.Direction.CCW);
            }

            if (mWriteMaskRectF.bottom < mContentRect.bottom) {
                RectF bottom = new RectF(0, mWriteMaskRectF.bottom, mContentRect.right, mContentRect.bottom);
                if (maskPath == null) {
                    maskPath = new Path();
                }
                maskPath.addRect(bottom,Path.Direction.CCW);
            }
            // 遮罩区域为空时不绘制
            if (maskPath != null) {
                canvas.drawPath(maskPath, mMaskPaint);
            }
        }
    }

    // 消费所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every event, so touches inside the masked area never reach views
        // below.
        return true;
    }
}
