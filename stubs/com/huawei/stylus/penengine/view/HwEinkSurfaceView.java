/*
 * Stand-in for Huawei's e-ink stylus surface (penengine SDK, MatePad Paper only). A plain View that
 * keeps the pen settings it is given; there is no e-ink panel to draw on.
 */
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.view.View;

public class HwEinkSurfaceView extends View {

    private int actionMode;
    private int penType;
    private int penColor;
    private float penWidth;
    private int inputToolType;
    private boolean dispatchPoint;

    public HwEinkSurfaceView(Context context) {
        super(context);
    }

    public void clear() {
        invalidate();
    }

    public void setActionMode(int mode) {
        actionMode = mode;
    }

    public void setPenType(int type) {
        penType = type;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenWidth(float width) {
        penWidth = width;
    }

    public void setInputToolType(int toolType) {
        inputToolType = toolType;
    }

    public void setDispatchPoint(boolean dispatch) {
        dispatchPoint = dispatch;
    }
}
