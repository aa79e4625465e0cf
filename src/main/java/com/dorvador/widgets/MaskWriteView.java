/*
 * Turns touches on the mask into touches on the parent's OFDView, shifted into that view's
 * coordinates by the parent's mask rectangle. In eraser mode (12), each touch is first clamped so
 * the eraser's full width stays inside the rectangle. It relies on being placed in a ParentLayout
 * that exposes the OFDView and mMaskRectF. Events are always consumed here, whether or not they
 * are forwarded.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvador.ofdview.OFDView;

public class MaskWriteView extends View {
    private static final String TAG = "MaskView";
    private Paint mMaskPaint;

    public MaskWriteView(Context context) {
        this(context, null);
    }

    public MaskWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mMaskPaint = new Paint();
        mMaskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMaskPaint.setColor(0x99000000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast assumes the parent is a ParentLayout; any other parent throws
        // ClassCastException.
        ParentLayout parent = (ParentLayout) getParent();
        OFDView ofdView = parent.getOFDView();
        RectF rectF = parent.mMaskRectF;
        if (rectF != null) {
            int currentMode = getCurrentMode(ofdView);
            // 橡皮檫限制边界
            if (currentMode == OFDView.MODE_ERASER){
                // The eraser width is taken from the OFDView and scaled by its definition factor
                // to get on-screen pixels.
                float paintWidth = ofdView.getPaintWidth(currentMode) * ofdView.getDefinition();
                // 区域小于橡皮擦宽度时不转发事件
                if (rectF.width() <= paintWidth
                || rectF.height() <= paintWidth){
                    // When the rectangle is no larger than the eraser in either direction, the
                    // event is dropped instead of forwarded.
                    return true;
                }
                float touchX = event.getX();
                float touchY = event.getY();
                float radius = paintWidth / 2;
                // Touch points are clamped to the radius from each edge. For example, in a 300×200
                // mask with a width of 20 (radius 10), x = 295 becomes 290 and y = 3 becomes 10.
                if (touchX < (radius)){
                    touchX = radius + 0;
                }
                if (touchX > (rectF.width() - radius)){
                    touchX = rectF.width() - radius;
                }
                if (touchY < (radius)){
                    touchY = radius + 0;
                }
                if (touchY > (rectF.height() - radius)){
                    touchY = rectF.height() - radius;
                }
                // 设置偏移之前的 point
                event.setLocation(touchX, touchY);
                // Adding the mask's left and top turns mask-local coordinates into the OFDView's
                // coordinates.
                event.offsetLocation(parent.mMaskRectF.left, parent.mMaskRectF.top);
            }else {
                event.offsetLocation(parent.mMaskRectF.left, parent.mMaskRectF.top);
            }
            ofdView.dispatchTouchEvent(event);
        }
        return true;
    }


    /**
     * Any mode that is neither a write mode nor the eraser (12) falls back to the default pen, so
     * the eraser check above applies only in true eraser mode.
     */
    private int getCurrentMode(OFDView ofdView) {
        int overallMode = ofdView.getMode();
        if (!ofdView.isWriteMode(overallMode) && overallMode != OFDView.MODE_ERASER) {
            overallMode = ofdView.getDefaultPen();
        }
        return overallMode;
    }


}
