/*
 * Extends InkView, mostly passing its stroke, selection, eraser, export and transform calls
 * through under other names, and adds a SelectMode enum for rectangle selection. The extra logic
 * is pen syncing: showPenIconOnTaskBar requests the pen from PenUtils, and with changed true
 * registers a receiver for ACTION_PEN_SELECT whose broadcasts copy the current pen color and width
 * onto this view, while changed false unregisters it. The first overload catches exceptions from
 * registering or unregistering, and the second lets them propagate.
 */
package com.dorvador.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ebensz.cache.Transform;
import com.ebensz.util.PenUtils;
import com.ebensz.widget.Attributes;
import com.ebensz.widget.ExportData;
import com.ebensz.widget.InkView;

/**
 * InkView扩展
 */
public class PennableLayout extends InkView {


    /**
     * Broadcast action the pen receiver is registered for; onReceive checks it again before
     * applying pen values.
     */
    private static final String ACTION_PEN_SELECT = "com.ebensz.SWITCHPENFINISH";

    /**
     * Wraps the integer that InkView's select takes; the two constants differ in how much of a
     * stroke must lie inside the rectangle for it to be selected.
     */
    public static enum SelectMode {
        /**
         * 有一个笔画被框选中（即可框选中）
         */
        INTERSECT(0),
        /**
         * 大部分笔画被框选中才能框选中
         */
        MOSTLY_IN(1);

        public final int mode;

        SelectMode(int mode) {
            this.mode = mode;
        }
    }

    public PennableLayout(Context context) {
        super(context);
    }

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PennableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取线条的颜色
     */
    @Override
    public int getStrokeColor() {
        return super.getStrokeColor();
    }

    /**
     * 设置线条的颜色
     */
    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
    }

    /**
     * 获取线条的宽度
     */
    @Override
    public float getStrokeWidth() {
        return super.getStrokeWidth();
    }

    /**
     * 设置线条的宽度
     */
    @Override
    public void setStrokeWidth(float width) {
        super.setStrokeWidth(width);
    }

    /**
     * 清除画布上图形
     */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * 当前状态是否被选择
     */
    public final boolean isSelectionMode() {
        return super.isSelectedMode();
    }

    /**
     * 设置当前状态为选择
     */
    public void setSelectionMode(boolean value) {
        super.setSelectedMode(value);
    }

    /**
     * 当前状态是否被处于橡皮擦模式
     */
    public final boolean isEraserMode() {
        return super.isEarseMode();
    }

    /**
     * 设置当前状态为橡皮擦器
     */
    public void setEraserMode(boolean value) {
        super.setEarseMode(value);
    }

    /**
     * 设置是否禁用侧键设置
     */
    @Override
    public void setSideKeyEnable(boolean right) {
        super.setSideKeyEnable(right);
    }

    /**
     * 是否开启了侧键功能
     * @return
     */
    public final boolean isSideKeyEnabled() {
        return super.isSideKeyEnable();
    }

    /**
     * 当前画布是否发生修改
     */
    public final boolean isDataModified() {
        return super.isDataModeifed();
    }

    /**
     * 返回画布上的手写数据
     */
    public Object[] getData() {
        // Returns the nodes InkView holds, with no narrowing of their element type.
        return super.getCanvasGraphicsNodeData();
    }


    /**
     * 在当前手写画布中手写图元
     */
    public void add(Object node) {
        super.append(node);
    }

    public void insert(float x, float y, Bitmap image) {
        super.insertImage(x, y, image);
    }

    public void insertTextBox(RectF rectf) {
        super.insertTextBlock(rectf);
    }

    public void insertTextBox(RectF rectf, String text) {
        super.insertTextBlock(rectf, text);
    }

    /**
     * 获取transform
     */
    @Override
    public Transform getTransform() {
        return super.getTransform();
    }

    /**
     * 设置transform
     */
    @Override
    public void setTransform(Matrix m) {
        super.setTransform(m);
    }
    /**
     * 计算当前场景所占据的区域(Java)
     */
    @Override
    public Rect computeBounds(Rect rect) {
        return super.computeBounds(rect);
    }

    /**
     * 导出(width, height)像素大小的图像的内容
     */
    public Bitmap export(int width, int height) {
        return super.exportBitmap(width, height);
    }

    /**
     * 导出原始大小的图像的内容
     */
    public Bitmap export() {
        return super.exportBitmap();
    }

    /**
     * 导出rect区域的内容到(width, height)像素大小的图像中去
     */
    public Bitmap export(Rect rect, int width, int height) {
        return super.exportBitmap(rect, width, height);
    }

    /**
     * 导出指定区域的数据
     */
    @Override
    public ExportData[] exportData(RectF rect) {
        return super.exportData(rect);
    }

    /**
     * 按照指定规则框选手写图元
     * @mode 选择的模式
     */
    public Object[] select(RectF rect, SelectMode mode) {
        // Passes the enum's integer to InkView's select(RectF, int) overload.
        return select(rect, mode.mode);
    }

    /**
     * 将当前画笔的颜色、宽度显示在屏幕上(判断颜色、宽度是否改变)
     * @param changed 画笔的颜色、宽度是否发生改变
     */
    public void showPenIconOnTaskBar(final boolean changed) {
        // The pen request goes out before the attributes are read, so the stored color and width
        // are the ones PenUtils reports afterwards.
        PenUtils.requestPen(getContext(), getPackageName(), changed);
        final Attributes penAttr = getAttributes();
        // Without attributes the method returns early; it still unregisters the receiver when
        // changed is false, but does not register it.
        if (null == penAttr) {
            if (!changed) {
                try {
                    unregisterPenChangedReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // The current pen color and width for this package are written into the attributes under
        // fixed string keys.
        penAttr.putValue("KEY_STROKE_COLOR", PenUtils.getCurrentPenColor(getPackageName()));
        penAttr.putValue("KEY_STROKE_WIDTH", PenUtils.getCurrentPenWidth(getPackageName()));

        // Unregistering a receiver that is not registered throws, so failures here are printed and
        // the method still returns normally.
        try {
            if (changed) {
                registerPenChangedReceiver();
            } else {
                unregisterPenChangedReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置当前画笔颜色、样式、宽度同时显示在屏幕，使用更加方便
     * @param changed 画笔是否改变
     * @param penColor 画笔颜色
     * @param penType 画笔样式
     * @param penWidth 画笔宽度
     */
    public void showPenIconOnTaskBar(boolean changed, int penColor, int penType, float penWidth) {
        // Here failures from registering or unregistering propagate, and the pen is set only after
        // the receiver state has changed.
        PenUtils.requestPen(getContext(), getPackageName(), changed);
        if (changed) {
            registerPenChangedReceiver();
        } else {
            unregisterPenChangedReceiver();
        }
        PenUtils.setCurrentPen(penColor, penType, penWidth);
    }

    private String getPackageName() {
        return getContext().getPackageName();
    }

    private void registerPenChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter(ACTION_PEN_SELECT);
        // Registered on the view's context, so unregistering must use that same context.
        getContext().registerReceiver(mPenChangedReceiver, intentFilter);
    }


    private void unregisterPenChangedReceiver() {
        getContext().unregisterReceiver(mPenChangedReceiver);
    }


    private final BroadcastReceiver mPenChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PEN_SELECT)) {
                // Values are read again from PenUtils rather than from the intent, and applied
                // through this class's setters.
                setStrokeColor(PenUtils.getCurrentPenColor(getPackageName()));
                setStrokeWidth(PenUtils.getCurrentPenWidth(getPackageName()));
            }
        }
    };


}
