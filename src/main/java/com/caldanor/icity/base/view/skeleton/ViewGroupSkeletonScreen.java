package com.caldanor.icity.base.view.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * 用骨架布局暂时替换目标 View，hide 时换回
 */
public class ViewGroupSkeletonScreen implements SkeletonScreen {

    private final View mTarget;
    private final int mLayoutRes;
    private final int mColorRes;
    private final boolean mShimmer;
    private final int mDuration;
    private final int mAngle;
    private View mSkeletonView;
    private ViewGroup mParent;
    private int mIndex;

    private ViewGroupSkeletonScreen(Builder builder) {
        mTarget = builder.target;
        mLayoutRes = builder.layoutRes;
        mColorRes = builder.colorRes;
        mShimmer = builder.shimmer;
        mDuration = builder.duration;
        mAngle = builder.angle;
    }

    @Override
    public void show() {
        if (mSkeletonView != null || mLayoutRes == 0 || !(mTarget.getParent() instanceof ViewGroup)) {
            return;
        }
        mParent = (ViewGroup) mTarget.getParent();
        mIndex = mParent.indexOfChild(mTarget);
        mSkeletonView = LayoutInflater.from(mTarget.getContext()).inflate(mLayoutRes, mParent, false);
        if (mColorRes != 0) {
            mSkeletonView.setBackgroundColor(ContextCompat.getColor(mTarget.getContext(), mColorRes));
        }
        mParent.removeView(mTarget);
        mParent.addView(mSkeletonView, mIndex, mTarget.getLayoutParams());
        if (mShimmer) {
            mSkeletonView.setAlpha(0.6f);
            mSkeletonView.animate().alpha(1f).setDuration(mDuration).start();
        }
    }

    @Override
    public void hide() {
        if (mSkeletonView == null) {
            return;
        }
        mSkeletonView.animate().cancel();
        mParent.removeView(mSkeletonView);
        mParent.addView(mTarget, mIndex, mSkeletonView.getLayoutParams());
        mSkeletonView = null;
    }

    public static class Builder {
        private final View target;
        private int layoutRes;
        private int colorRes;
        private boolean shimmer = true;
        private int duration = 1000;
        private int angle = 20;

        public Builder(View target) {
            this.target = target;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public ViewGroupSkeletonScreen show() {
            ViewGroupSkeletonScreen screen = new ViewGroupSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
