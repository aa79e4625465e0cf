/*
 * Stand-in for H07000223 FlycoTabLayout's SegmentTabLayout (not served on Maven Central):
 * a row of text tabs, one selected; a tab may show a dot.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private String[] mTitles = new String[0];
    private int mCurrentTab;
    private OnTabSelectListener mListener;
    private boolean[] mDots = new boolean[0];

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        mTitles = titles;
        mDots = new boolean[titles.length];
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(8, 8, 8, 8);
            tab.setOnClickListener(v -> {
                if (mListener == null) {
                    setCurrentTab(index);
                } else if (mCurrentTab == index) {
                    mListener.onTabReselect(index);
                } else {
                    setCurrentTab(index);
                    mListener.onTabSelect(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setText(mDots[i] ? mTitles[i] + " \u2022" : mTitles[i]);
            tab.setTextColor(i == mCurrentTab ? Color.WHITE : Color.DKGRAY);
            tab.setBackgroundColor(i == mCurrentTab ? Color.rgb(0x1e, 0x88, 0xe5) : Color.TRANSPARENT);
        }
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTitles.length;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void showDot(int position) {
        if (position >= 0 && position < mDots.length) {
            mDots[position] = true;
            updateTabs();
        }
    }

    public void hideMsg(int position) {
        if (position >= 0 && position < mDots.length) {
            mDots[position] = false;
            updateTabs();
        }
    }
}
