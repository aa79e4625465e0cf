package com.caldanor.icity.base.view.refresh;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 向下的箭头
 */
public class ArrowDrawable extends PaintDrawable {
    private final Path mPath = new Path();

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int w = b.width(), h = b.height();
        if (w <= 0 || h <= 0) {
            return;
        }
        float line = Math.max(1f, w / 10f);
        mPath.reset();
        // 竖线
        mPath.addRect(b.left + w / 2f - line / 2, b.top, b.left + w / 2f + line / 2, b.top + h * 0.8f, Path.Direction.CW);
        // 箭头
        mPath.moveTo(b.left + w * 0.15f, b.top + h * 0.5f);
        mPath.lineTo(b.left + w / 2f, b.bottom);
        mPath.lineTo(b.left + w * 0.85f, b.top + h * 0.5f);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
