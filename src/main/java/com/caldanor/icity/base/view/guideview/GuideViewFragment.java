package com.caldanor.icity.base.view.guideview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分步引导层：半透明遮罩上依次显示每一步的提示 View，onNext 到下一步，最后一步后关闭
 */
public class GuideViewFragment extends DialogFragment {

    private final List<GuideViewBundle> bundles = new ArrayList<>();
    private FrameLayout mRoot;
    private int mIndex = -1;

    public int getCurrentIndex() {
        return mIndex;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mRoot = new FrameLayout(requireContext());
        mRoot.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        dialog.setContentView(mRoot);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        onNext();
        return dialog;
    }

    /**
     * 显示下一步；已是最后一步时关闭
     */
    public void onNext() {
        if (mRoot == null) {
            return;
        }
        mIndex++;
        if (mIndex >= bundles.size()) {
            dismissAllowingStateLoss();
            return;
        }
        mRoot.removeAllViews();
        GuideViewBundle bundle = bundles.get(mIndex);
        if (bundle.hintView == null) {
            return;
        }
        if (bundle.hintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bundle.hintView.getParent()).removeView(bundle.hintView);
        }
        FrameLayout.LayoutParams lp = bundle.hintViewParams instanceof FrameLayout.LayoutParams
                ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) bundle.hintViewParams)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravityOf(bundle);
        lp.setMargins(bundle.hintViewMargin[0], bundle.hintViewMargin[1], bundle.hintViewMargin[2], bundle.hintViewMargin[3]);
        if (bundle.targetView != null && bundle.hintViewDirection == 3) {
            int[] loc = new int[2];
            bundle.targetView.getLocationOnScreen(loc);
            lp.gravity = Gravity.TOP | (lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
            lp.topMargin += loc[1] - bundle.transparentSpace[1] - bundle.hintView.getMeasuredHeight();
        }
        mRoot.addView(bundle.hintView, lp);
        mRoot.setOnClickListener(bundle.dismissOnClicked ? v -> dismissAllowingStateLoss() : null);
    }

    private static int gravityOf(GuideViewBundle bundle) {
        boolean right = bundle.hintViewMargin[2] > 0 && bundle.hintViewMargin[0] == 0;
        return (right ? Gravity.END : Gravity.START) | Gravity.BOTTOM;
    }

    public static class Builder {
        private final GuideViewFragment fragment = new GuideViewFragment();

        public Builder addGuidViewBundle(GuideViewBundle bundle) {
            fragment.bundles.add(bundle);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public GuideViewFragment build() {
            return fragment;
        }
    }
}
