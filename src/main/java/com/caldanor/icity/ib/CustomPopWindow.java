package com.caldanor.icity.ib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 链式创建的 PopupWindow，可在显示时把宿主窗口调暗
 */
public class CustomPopWindow {

    private final Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mTouchable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDark;
    private int mInputMethodMode = -1;
    private PopupWindow mPopupWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight, true);
        mPopupWindow.setTouchable(mTouchable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mInputMethodMode != -1) {
            mPopupWindow.setInputMethodMode(mInputMethodMode);
        }
        mPopupWindow.setOnDismissListener(() -> setDark(false));
        return this;
    }

    private void setDark(boolean dark) {
        if (mBackgroundDark && mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = dark ? 0.5f : 1f;
            window.setAttributes(lp);
        }
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        setDark(true);
        mPopupWindow.showAsDropDown(anchor);
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        setDark(true);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        setDark(true);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow pop;

        public PopupWindowBuilder(Context context) {
            pop = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) { pop.mContentView = view; return this; }

        public PopupWindowBuilder size(int width, int height) {
            pop.mWidth = width;
            pop.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setTouchable(boolean touchable) { pop.mTouchable = touchable; return this; }

        public PopupWindowBuilder setOutsideTouchable(boolean outside) { pop.mOutsideTouchable = outside; return this; }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) { pop.mBackgroundDark = dark; return this; }

        public PopupWindowBuilder setInputMethodMode(int mode) { pop.mInputMethodMode = mode; return this; }

        public CustomPopWindow create() {
            return pop.build();
        }
    }
}
