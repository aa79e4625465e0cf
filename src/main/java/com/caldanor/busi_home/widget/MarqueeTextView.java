/*
 * Shows text on a single line ending in an ellipsis and runs a scroll cycle whose end is reported
 * through StopNotice. Interval, mode and first delay come from the home_marqueeTextView attributes
 * and can be changed by setters. startScroll resets the pause state and calls resumeScroll, which
 * posts a main-looper task that calls onStopNotice after 5000 ms. pauseScroll, stopScroll and
 * computeScroll act on mScroller and return at once while it is null.
 */
package com.caldanor.busi_home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caldanor.busi_home.R;
import com.caldanor.icity.base.util.LogProxy;

public class MarqueeTextView extends TextView {


    /**
     * 滚动延迟时间（毫秒）
     */
    private int mScrollDelay;

    /**
     * 滚动间隔
     */
    private int mRollingInterval;

    /**
     * 首次滚动延迟
     */
    private int mFirstScrollDelay;

    /**
     * 滚动模式
     */
    private int mScrollMode;

    /**
     * 默认滚动间隔（毫秒）
     */
    private static final int ROLLING_INTERVAL_DEFAULT = 10000;

    /**
     * 默认首次滚动延迟
     */
    private static final int FIRST_SCROLL_DELAY_DEFAULT = 1000;

    /**
     * 不断滚动
     */
    public static final int SCROLL_FOREVER = 0x64;

    /**
     * 滚动一次
     */
    public static final int SCROLL_ONCE = 0x65;

    /**
     * 是否暂停
     */
    private boolean mPaused = true;

    /**
     * 第一次滚动
     */
    private boolean mFirst = true;

    /**
     * 暂停时的位置
     */
    private int mXPaused = 0;

    /**
     * 滚动器
     */
    private Scroller mScroller;

    public void setStopNotice(StopNotice stopNotice) {
        this.mStopNotice = stopNotice;
    }

    private StopNotice mStopNotice;

    /**
     * Reports no focus whatever the real focus state, so any check of isFocused on this view sees
     * false.
     */
    @Override
    public boolean isFocused() {
        return false;
    }

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public void setScrollDelay(int mScrollDelay) {
        this.mScrollDelay = mScrollDelay;
    }

    /**
     * Reads interval, mode and first delay with defaults of 10000, SCROLL_ONCE and 1000, then
     * recycles the TypedArray, which must not be read after that.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.home_marqueeTextView);
        mRollingInterval = typedArray.getInt(R.styleable.home_marqueeTextView_home_scroll_interval, ROLLING_INTERVAL_DEFAULT);
        mScrollMode = typedArray.getInt(R.styleable.home_marqueeTextView_home_scroll_mode, SCROLL_ONCE);
        mFirstScrollDelay = typedArray.getInt(R.styleable.home_marqueeTextView_home_scroll_first_delay, FIRST_SCROLL_DELAY_DEFAULT);
        typedArray.recycle();
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Clears position, pause and first-run state first, so a restart carries nothing over from a
     * paused or repeating run.
     */
    public void startScroll() {
        mXPaused = 0;
        mPaused = true;
        mFirst = true;

        resumeScroll();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 5秒后发出停止通知
     */
    public void resumeScroll() {

        // Each call posts its own task, so two calls give two notices. The task reads mStopNotice
        // when it runs, so a listener set within the 5000 ms still gets the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run() {
                LogProxy.e("AAA","onStopNotice");

                if (mStopNotice != null) {
                    mStopNotice.onStopNotice();
                }
            }
        }, 5000);
    }

    /**
     * Uses a fresh Paint that has only this view's text size, so the view's typeface does not
     * apply; any exception yields 0.
     */
    public float getTextLength(String str) {

        try {
            Paint paint = new Paint();
            paint.setTextSize(this.getTextSize());//设置文字大小
            return paint.measureText(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;

        }
    }

    /**
     * 暂停滚动
     */
    public void pauseScroll() {
        // An already paused view returns here, so a repeat call cannot overwrite the saved
        // position.
        if (null == mScroller) {
            return;
        }

        if (mPaused) {
            return;
        }

        mPaused = true;
        // The x is saved before aborting, because abortAnimation jumps the scroller to its final
        // position.
        mXPaused = mScroller.getCurrX();
        mScroller.abortAnimation();
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        if (null == mScroller) {
            return;
        }

        // A zero-distance, zero-duration scroll from (0,0) leaves the scroller at the origin
        // before the listener is told.
        mPaused = true;
        int dy = 0;
        mScroller.startScroll(0, dy, 0, dy, 0);
        if (mStopNotice != null) {
            mStopNotice.onStopNotice();
        }
    }

    private int calculateScrollingLen() {
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        int scrollingLen = 0;
        scrollingLen = rect.width();
        return scrollingLen;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (null == mScroller) {
            return;
        }

        // Acts only when the scroller has finished and the view is not paused. SCROLL_ONCE stops
        // and notifies; any other mode sets the restart x to minus the view width and posts a new
        // notice.
        if (mScroller.isFinished() && !mPaused) {
            if (mScrollMode == SCROLL_ONCE) {
                stopScroll();
            } else {
                mPaused = true;
                mXPaused = -1 * getWidth();
                mFirst = false;
                resumeScroll();
            }
        }
    }

    /**
     * 获取滚动间隔
     *
     * @return 滚动间隔（毫秒）
     */
    public int getRndDuration() {
        return mRollingInterval;
    }

    /**
     * 设置滚动间隔
     *
     * @param rollingInterval 滚动间隔（毫秒）
     */
    public void setRndDuration(int rollingInterval) {
        this.mRollingInterval = rollingInterval;
    }

    /**
     * 设置滚动模式
     *
     * @param scrollMode 滚动模式
     */
    public void setScrollMode(int scrollMode) {
        this.mScrollMode = scrollMode;
    }

    /**
     * 获取滚动模式
     *
     * @return 滚动模式
     */
    public int getScrollMode() {
        return mScrollMode;
    }

    /**
     * 设置首次滚动延迟
     *
     * @param firstScrollDelay 首次滚动延迟（毫秒）
     */
    public void setScrollFirstDelay(int firstScrollDelay) {
        this.mFirstScrollDelay = firstScrollDelay;
    }

    /**
     * 获取首次滚动延迟
     *
     * @return 首次滚动延迟（毫秒）
     */
    public int getScrollFirstDelay() {
        return mFirstScrollDelay;
    }

    /**
     * 是否已经暂停
     *
     * @return 是否暂停
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Called on the main thread by the task that resumeScroll posts, and on the caller's thread by
     * stopScroll.
     */
    public interface StopNotice {
        public void onStopNotice();
    }
}
