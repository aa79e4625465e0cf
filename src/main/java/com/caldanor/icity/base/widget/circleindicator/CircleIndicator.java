package com.caldanor.icity.base.widget.circleindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 圆点指示器：按实际条目数取模，标出当前页
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager mViewPager;
    private int mCount;
    private int mLastPosition = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createIndicators();
        }
    };

    private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager, int count, int startPosition) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager = viewPager;
        mCount = count;
        mLastPosition = -1;
        createIndicators();
        viewPager.addOnPageChangeListener(mListener);
        select(startPosition);
    }

    public void setCount(int count) {
        mCount = count;
        createIndicators();
    }

    public boolean isHaveViewPager() {
        return mViewPager != null;
    }

    public DataSetObserver getDataSetObserver() {
        return mObserver;
    }

    private void createIndicators() {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.WHITE);
            dot.setBackground(bg);
            dot.setAlpha(0.5f);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        mLastPosition = -1;
        if (mViewPager != null) {
            select(mViewPager.getCurrentItem());
        }
    }

    private void select(int position) {
        if (mCount <= 0) {
            return;
        }
        int index = ((position % mCount) + mCount) % mCount;
        if (mLastPosition >= 0 && mLastPosition < getChildCount()) {
            getChildAt(mLastPosition).setAlpha(0.5f);
        }
        if (index < getChildCount()) {
            getChildAt(index).setAlpha(1f);
        }
        mLastPosition = index;
    }
}
