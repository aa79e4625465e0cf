/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, jcenter only, not served):
 * a frame around one scrolling child; when the child can scroll down no further and the user
 * drags up, it starts loading more once, until finishLoadmore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mLoading;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownY - ev.getY() > 48) {
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            if (child != null && !child.canScrollVertically(1)) autoLoadmore();
        }
        return false;
    }

    /** Starts loading more, as an upward drag at the end does. */
    public boolean autoLoadmore() {
        if (mLoading || mLoadmoreListener == null) return false;
        mLoading = true;
        mLoadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        mLoading = false;
        return this;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }
}
