package com.caldanor.icity.base.view.guideview;

import android.view.View;
import android.view.ViewGroup;

/**
 * 引导层的一步：要高亮的目标 View 与提示 View 及其位置
 */
public class GuideViewBundle {
    View targetView;
    View hintView;
    int outlineType;
    boolean dismissOnClicked = true;
    ViewGroup.LayoutParams hintViewParams;
    int[] hintViewMargin = new int[4];
    int[] transparentSpace = new int[4];
    /**
     * 提示 View 相对目标的方向：0 左，1 上，2 右，3 下
     */
    int hintViewDirection = 3;

    public static class Builder {
        private final GuideViewBundle bundle = new GuideViewBundle();

        public Builder setTargetView(View view) { bundle.targetView = view; return this; }

        public Builder setHintView(View view) { bundle.hintView = view; return this; }

        public Builder setOutlineType(int type) { bundle.outlineType = type; return this; }

        public Builder setDismissOnClicked(boolean dismiss) { bundle.dismissOnClicked = dismiss; return this; }

        public Builder setHintViewParams(ViewGroup.LayoutParams params) { bundle.hintViewParams = params; return this; }

        public Builder setHintViewMargin(int left, int top, int right, int bottom) {
            bundle.hintViewMargin = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setTransparentSpace(int left, int top, int right, int bottom) {
            bundle.transparentSpace = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setHintViewDirection(int direction) { bundle.hintViewDirection = direction; return this; }

        public GuideViewBundle build() {
            return bundle;
        }
    }
}
