package com.caldanor.icity.busi_msb_banshi.shadowview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 带阴影的圆角背景：在视图的 padding 里画阴影，内容区画圆角底色（需软件绘制层）
 */
public class ShadowViewDrawable extends Drawable {
    private final ShadowProperty property;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float rx;
    private final float ry;

    public ShadowViewDrawable(ShadowProperty property, int color, float rx, float ry) {
        this.property = property;
        this.rx = rx;
        this.ry = ry;
        paint.setColor(color);
        paint.setShadowLayer(property.getShadowRadius(), property.getShadowDx(), property.getShadowDy(), property.getShadowColor());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds.left + property.insetLeft(), bounds.top + property.insetTop(),
                bounds.right - property.insetRight(), bounds.bottom - property.insetBottom());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
