/*
 * Overlays a stylus-only HwEinkSurfaceView on this pen-writing view, so stylus strokes are drawn
 * by that surface, and wipes the surface's ink once writing pauses or the page moves or starts
 * zooming. Construction builds the surface and then enables pen input. The pen width is kept in
 * unzoomed units and multiplied by the OFDView zoom each time it is pushed to the surface. Changes
 * to read-only mode and to pen-to-finger both re-run openHuaweiPen, which decides whether the
 * surface takes input. Touch events go to the superclass first; lifting the pen then schedules a
 * clear one second later.
 */
package com.dorvador.widgets.huawei;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.stylus.penengine.view.HwEinkSurfaceView;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.PenWriteView;

public class HuaweiPaperView extends PenWriteView {

    private final static String TAG = "PaperPenView";
    private OFDView ofdView;

    /**
     * Posts the delayed clear; the no-argument Handler binds to the Looper of the thread that
     * constructs this view.
     */
    private Handler handler = new Handler();
    /**
     * Width in unzoomed units, so it can be rescaled by the current zoom after each zoom gesture.
     */
    private float penWidth = 10;
    /**
     * Last requested pen state, kept so a later read-only change can re-evaluate it.
     */
    private boolean isOpenWrite;

    public HuaweiPaperView(OFDView ofdView, Context context) {
        super(ofdView, context, 1);
        this.ofdView = ofdView;
        initPaperView();
    }

    HwEinkSurfaceView mHwEinkSurfaceView;

    protected void initPaperView() {

        // Drops any earlier surface before building a new one, so calling this again never stacks
        // two surfaces.
        if (mHwEinkSurfaceView != null && mHwEinkSurfaceView.getParent() != null) {
            removeView(mHwEinkSurfaceView);
        }
        // 初始化HwEinkSurfaceView
        mHwEinkSurfaceView = new HwEinkSurfaceView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHwEinkSurfaceView.setLayoutParams(params);
        //仅响应手写笔输入
        mHwEinkSurfaceView.setInputToolType(MotionEvent.TOOL_TYPE_STYLUS);
        // 设置输入笔为笔尖书写笔
        mHwEinkSurfaceView.setPenType(1);
        // 稳定点分发到x,y,分发绘制接口,不使用doDraw接口绘制的话,设置为false
        mHwEinkSurfaceView.setDispatchPoint(true);
        mHwEinkSurfaceView.setPenColor(Color.BLACK);
        addView(mHwEinkSurfaceView);

        // Must come after the surface is created, because setPaintWidth and openHuaweiPen both
        // dereference mHwEinkSurfaceView.
        setPaintWidth(34, penWidth);
        openHuaweiPen(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass sees the event first, and its result is returned unchanged.
        boolean res = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels a pending clear, so ink is only wiped after one full second
                // with no new stroke.
                handler.removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_UP:
                handler.postDelayed(runnable, 1000);
                break;
        }
        return res;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            clearPaper();
        }
    };

    /**
     * 清屏
     */
    private void clearPaper() {
        if (mHwEinkSurfaceView != null) {
            mHwEinkSurfaceView.clear();
        }
    }

    /**
     * 华为设备，开启笔支持
     *
     * @param isOpenWrite 是否可以开启笔写
     */
    public void openHuaweiPen(boolean isOpenWrite) {
        this.isOpenWrite = isOpenWrite;
        // Input is enabled only when requested and the document is not read-only; action modes 1
        // and 0 are passed to the surface as they stand.
        if (isOpenWrite && !ofdView.isReadOnlyMode()) {
            mHwEinkSurfaceView.setActionMode(1);
        } else {
            mHwEinkSurfaceView.setActionMode(0);
        }
    }

    /**
     * 设置笔尖尺寸
     */
    @Override
    public void setPaintWidth(int mode, float width) {
        super.setPaintWidth(mode, width);
        penWidth = width;
        // 设置笔尖尺寸大小
        mHwEinkSurfaceView.setPenWidth(penWidth * ofdView.getZoom());
    }

    @Override
    public void setReadOnlyMode(boolean mReadOnlyMode) {
        super.setReadOnlyMode(mReadOnlyMode);
        // Re-applies the last requested state so the read-only check in openHuaweiPen sees the new
        // mode.
        openHuaweiPen(isOpenWrite);
    }

    @Override
    public void setPenToFinger(boolean penToFinger) {
        super.setPenToFinger(penToFinger);
        // Mapping pen input to finger turns surface input off, and the reverse turns it on.
        openHuaweiPen(!penToFinger);
    }

    @Override
    public void moveToPre(float x, float y) {
        // Clears before moving so ink on the surface is not left at the old page position.
        clearPaper();
        super.moveToPre(x, y);
    }

    @Override
    public void onScaleBegin() {
        clearPaper();
        super.onScaleBegin();
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        // Pushes the stored width again so the surface's pen width follows the new zoom.
        setPaintWidth(0, penWidth);
    }
}
