/*
 * Horizontally scrolling tab strip whose tab views all live in one inner LinearLayout. Selecting a
 * tab marks exactly that child selected and smooth-scrolls to center it. The centering scroll is a
 * Runnable posted and kept in mTabSelector. It is cancelled on detach and re-posted on attach, so
 * a pending scroll survives the view leaving and re-entering the window.
 */
package com.garbenor.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SimpleTabLayout extends HorizontalScrollView implements TabLayout{
    
    /**
     * Sole child of the scroll view, so tab positions everywhere are its child indexes.
     */
    private final LinearLayout mTabLayout;

    private Runnable mTabSelector;

    private int mCurrentTab;

    public SimpleTabLayout(Context context) {
        this(context, null);
    }

    public SimpleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A pending request is cancelled first, so only the latest selection scrolls. Posting defers
     * the math until layout gives valid getLeft and getWidth. Example: tab left 300, tab width
     * 100, strip width 400 gives a scroll of 300 - (400 - 100) / 2 = 150, which puts the tab's
     * center at 200, the middle of the strip.
     */
    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared once run so onAttachedToWindow will not replay a scroll that already
                // happened.
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // Re-post the selector we saved
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(getParent() != null){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void addTabView(View v, ViewGroup.LayoutParams layoutParams) {
        mTabLayout.addView(v, layoutParams);
    }

    public void removeTabView(View tabView) {
        mTabLayout.removeView(tabView);
    }

    @Override
    public void removeTabView(int position) {
        mTabLayout.removeViewAt(position);
    }

    @Override
    public void removeAllTabView() {
        mTabLayout.removeAllViews();
    }

    @Override
    public View getTabView(int position) {
        return mTabLayout.getChildAt(position);
    }
    
    @Override
    public void onTabSelected(int position) {
        mCurrentTab = position;
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == position);
            child.setSelected(isSelected);
            child.invalidate();
            if (isSelected) {
                animateToTab(position);
            }
        }
    }
    
    @Override
    public int indexOfTabView(View v) {
        return mTabLayout.indexOfChild(v);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public View getCurrentTabView() {
        return getTabView(getCurrentTab());
    }

    public void setTabLayoutPadding(int left, int top, int right, int bottom) {
        mTabLayout.setPadding(left, top, right, bottom);
        invalidate();
    }
}
