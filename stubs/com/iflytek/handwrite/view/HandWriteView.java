/*
 * Stand-in for the iFlytek handwriting pad view (iFlytek handwriting SDK, vendor devices only).
 * A plain View that keeps the pen settings and a bitmap of what was written through
 * penMotionEvent; it has no pen hardware of its own.
 */
package com.iflytek.handwrite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HandWriteView extends View {

    private int penWidthSetting = 2;
    private int eraseWidth = 2;
    private int writeMode;
    private Bitmap writeBitmap;
    private float lastX;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HandWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getPenWidthSetting() {
        return penWidthSetting;
    }

    public void setPenWidthSetting(int width) {
        penWidthSetting = width;
    }

    public void setEraseWidth(int width) {
        eraseWidth = width;
    }

    /** 0 writes, 1 erases. */
    public int getWriteMode() {
        return writeMode;
    }

    public void setWriteMode(int mode) {
        writeMode = mode;
    }

    /** What was written, or null when nothing was. */
    public Bitmap getPureWriteBitmap() {
        return writeBitmap;
    }

    /** Clears the area given (everything when null). */
    public void clearContent(Rect area, boolean notify, boolean keepHistory) {
        if (writeBitmap != null) {
            if (area == null) {
                writeBitmap = null;
            } else {
                writeBitmap.eraseColor(0);
            }
        }
        invalidate();
    }

    public void redraw() {
        invalidate();
    }

    /** One pen event: draws a segment from the last point. */
    public void penMotionEvent(MotionEvent e) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (writeBitmap == null) {
            writeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            paint.setStrokeWidth(writeMode == 1 ? eraseWidth : penWidthSetting);
            new Canvas(writeBitmap).drawLine(lastX, lastY, e.getX(), e.getY(), paint);
        }
        lastX = e.getX();
        lastY = e.getY();
        invalidate();
    }
}
