/*
 * ViewPager that ignores all touch input, so pages change only through setCurrentItem, whose
 * one-argument form always jumps without a smooth scroll.
 */
package com.caldanor.icity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 描述：禁止手势滑动的ViewPager
 */
public class UnableScrollViewPager extends ViewPager {
    public UnableScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public UnableScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * 切换到指定页面，不带平滑滚动
     *
     * @param currentItem
     */
    @Override
    public void setCurrentItem(int currentItem) {
        // Only the one-argument form is overridden; callers of the two-argument form still choose
        // smooth scrolling themselves.
        super.setCurrentItem(currentItem, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the pager neither takes swipes from its
        // children nor handles them itself, so the children still get their touches.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
