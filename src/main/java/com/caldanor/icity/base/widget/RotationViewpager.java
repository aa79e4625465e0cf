package com.caldanor.icity.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自动轮播的 ViewPager：间隔一段时间翻到下一页，触摸时暂停
 */
public class RotationViewpager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval;
    private int mItemCount;
    private boolean mRunning;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next >= getAdapter().getCount() ? 0 : next, true);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public RotationViewpager(Context context) {
        super(context);
    }

    public RotationViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 实际的条目数（适配器可能在首尾各多放一页用于循环）
     */
    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void startRotation(long intervalMs) {
        stopRotation();
        if (mItemCount <= 1) {
            return;
        }
        mInterval = intervalMs;
        mRunning = true;
        mHandler.postDelayed(mNext, mInterval);
    }

    public void stopRotation() {
        mRunning = false;
        mHandler.removeCallbacks(mNext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mInterval > 0) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mNext);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mRunning) {
                mHandler.removeCallbacks(mNext);
                mHandler.postDelayed(mNext, mInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
