/*
 * A draggable scroll handle laid over the document view keeps its vertical position in step with
 * reading progress. It wraps a given scrollbar view and adds itself to the core's parent. Document
 * scrolling calls setScroll to move the handle. Dragging goes through a gesture detector that
 * turns the finger position into a progress fraction and moves the document to match. Show and
 * hide run a 300 ms animator that only switches visibility at its start or end, and one Handler
 * posts the delayed hide, which new scrolls and touches cancel. setPosition and the gesture
 * callbacks use the core without a null check, so they rely on initLayout having run.
 */
package com.dorvador.ofdview.scrollbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.tools.MathUtils;

public class ScrollHandle extends FrameLayout {
    private static final String TAG = "ScrollHandle";
    /**
     * 默认多少毫秒后隐藏
     */
    public final static int DELAYED_SECOND = 2000;
    /**
     * Milliseconds before the handle hides itself; -1 keeps it shown.
     */
    private int mHideDelayedSecond = DELAYED_SECOND;

    /**
     * Minimum velocity that show() needs before the handle appears.
     */
    private float mShowScrollBarVelocity;
    /**
     * 是否已经初始化
     */
    private boolean mIsInit = false;
    /**
     * 父级
     */
    private OFDViewCore mOFDViewCore;
    /**
     * 滚动条
     */
    private View mScrollBar;
    /**
     * 动画
     */
    private ValueAnimator mAnimation;
    /**
     * 当前位置
     */
    private float mCurrentPos;
    /**
     * 用于延时隐藏
     */
    private Handler handler = new Handler();
    /**
     * 延时隐藏
     */
    private Runnable hidePageScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };



    public ScrollHandle(Context context) {
        super(context);
    }

    /**
     * Cancels any pending hide, then maps progress from 0 to 1 onto the track between the covers.
     * Example: content 1000, top cover 100, bottom cover 50, handle 50 tall: the track is 850, and
     * progress 0.5 gives 100 + (850 - 50) * 0.5 = 500.
     */
    public void setScroll(float progress) {
        handler.removeCallbacks(hidePageScrollerRunnable);
        if(mOFDViewCore != null) {


            float contentHeight = mOFDViewCore.getContentRect().height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();
            setPosition(mOFDViewCore.getTopCoverHeight() + (contentHeight - getHeight()) * progress);
        }
    }

    private void setPosition(float pos) {
        // NaN or infinite input leaves the handle where it is.
        if (Float.isInfinite(pos) || Float.isNaN(pos)) {
            return;
        }
        // Clamps between the top cover and the point where the scrollbar's bottom meets the bottom
        // cover. This uses the core's view height and the scrollbar's height, while setScroll uses
        // the content rect and the handle's height.
        float scrollBarHeight = mScrollBar != null ? mScrollBar.getHeight() : 0;
        if(pos < mOFDViewCore.getTopCoverHeight()){
            pos = mOFDViewCore.getTopCoverHeight();
        }else if(pos > (mOFDViewCore.getHeight() - mOFDViewCore.getBottomCoverHeight()) - scrollBarHeight){
            pos = mOFDViewCore.getHeight() - mOFDViewCore.getBottomCoverHeight() - scrollBarHeight;
        }


        setY(pos);
        // 更新布局
        invalidate();
    }

    /**
     * @param ofdViewCore  父级
     * @param scrollBarView     滚动条
     * @param leftHandle    true : 左侧显示  false : 右侧显示
     * @param hideDelayedSecond 多少毫秒后消失【-1表示不消失一直显示】
     * @param showScrollBarVelocity 多少速度后显示滚动条
     */
    public void initLayout(OFDViewCore ofdViewCore, View scrollBarView, boolean leftHandle, int hideDelayedSecond, float showScrollBarVelocity){
        // destroyLayout clears mIsInit, so the block below always adds the handle again with the
        // new gravity rather than adding it twice.
        this.removeAllViews();
        destroyLayout();

        mHideDelayedSecond = hideDelayedSecond;
        mOFDViewCore = ofdViewCore;
        mScrollBar = scrollBarView;
        mShowScrollBarVelocity = showScrollBarVelocity;

        int gravity = leftHandle ? Gravity.LEFT : Gravity.RIGHT;

        if(!mIsInit){
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = gravity;

            ((OFDView)mOFDViewCore.getParent()).addView(this, layoutParams);
        }

        // A null scrollbar leaves the handle empty but still attached.
        if(mScrollBar != null){
            this.addView(mScrollBar);
        }

        mIsInit = true;
    }

    /**
     * 释放其占据的所有view
     */
    public void destroyLayout(){
        // The guard makes repeated calls do nothing; the cast expects the core's parent to be an
        // OFDView.
        if(mIsInit){
            this.removeView(mScrollBar);

            ((OFDView)mOFDViewCore.getParent()).removeView(this);

            mIsInit = false;
        }
    }



    public boolean isShow(){
        return getVisibility() == VISIBLE;
    }

    public void show(float velocity){
        // Starts only while hidden, and only when velocity reaches the threshold; equal velocity
        // counts.
        if(!isShow() && velocity >= mShowScrollBarVelocity){
            executeAnimation(true);
        }
    }

    public void hide() {
        executeAnimation(false);
    }

    public void hideDelayed(){
        if(mHideDelayedSecond == -1){
            return;
        }
        // Queues a hide; onDown and setScroll remove it if the user interacts first.
        handler.postDelayed(hidePageScrollerRunnable, mHideDelayedSecond);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no core, no pages, or a document that fits the view, touches get the default
        // FrameLayout handling and cannot drag.
        if (!isOFDViewReady()) {
            return super.onTouchEvent(event);
        }
        boolean result = gestureDetector.onTouchEvent(event);

        // Lifting a finger or cancelling ends the drag: it clears the scrolling flag, reloads
        // pages, corrects page scale, then queues the hide.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                mOFDViewCore.setScrollBarScrolling(false);
                mOFDViewCore.loadPages();
                mOFDViewCore.rectifyScalePage();
                hideDelayed();
                break;
        }
        return result;
    }

    private boolean isOFDViewReady() {
        return mOFDViewCore != null && mOFDViewCore.getPageCount() > 0 && !mOFDViewCore.documentFitsView();
    }

    /**
     * 执行动画
     * @param show  true : 显示   false : 隐藏
     */
    public void executeAnimation(boolean show){
        // While an animation runs, new requests are dropped, not queued.
        if((mAnimation!=null && mAnimation.isRunning())){
            return;
        }
        if(show){
            mAnimation = ValueAnimator.ofFloat(0,1);
        }else{
            mAnimation = ValueAnimator.ofFloat(1,0);
        }

        // The animated value is never read; only the start and end callbacks change visibility, so
        // showing is instant and hiding waits the full 300 ms.
        mAnimation.setDuration(300);
        //添加监听器
        mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(show){
                    //显示
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!show){
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimation.start();
    }

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            mOFDViewCore.stopFling();
            handler.removeCallbacks(hidePageScrollerRunnable);
            // Stores the gap between the finger and the handle top, so the grab point stays under
            // the finger during the drag.
            mCurrentPos = e.getRawY() - getY();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(mOFDViewCore.getOnClickScrollBarListener() != null){
                mOFDViewCore.getOnClickScrollBarListener().onClickScrollBar(e);
            }
            // After a tap the listener is called, if any, and the hide is queued.
            hideDelayed();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mOFDViewCore.setScrollBarScrolling(true);
            float positionY = e2.getRawY() - mCurrentPos;
            // 最大高度
            float mContentHeight = mOFDViewCore.getContentRect().height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();
            // Turns the handle top into a fraction of the track, clamped to 0 to 1. Example: top
            // cover 100, track 850, handle 50, positionY 500 gives (500 - 100) / 800 = 0.5.
            float y = MathUtils.limit((positionY - mOFDViewCore.getTopCoverHeight()) / (mContentHeight - getHeight()), 0, 1);
            float moveX;
            float moveY;
            if(mOFDViewCore.isSwipeVertical()){
                // The scroll range is the top of the slot after the last page, minus the trailing
                // divider and the visible height. The offset is negative because content moves up.
                // Example: 5000 - 10 - 850 = 4140; at y 0.5 this gives -2070 + 100 = -1970.
                moveY = -y * (mOFDViewCore.getVerticalPageTop(mOFDViewCore.getPageCount()) - mOFDViewCore.getDivider() - mContentHeight) + mOFDViewCore.getTopCoverHeight();
                moveX = mOFDViewCore.getCurrentXOffset();
            }else{
                // Horizontal mode reuses the vertical drag fraction for x and keeps the current y
                // offset.
                moveX = -y * (mOFDViewCore.getHorizontalPageLeft(mOFDViewCore.getPageCount()) - mOFDViewCore.getDivider() - mOFDViewCore.getContentRect().width());
                moveY = mOFDViewCore.getCurrentYOffset();
            }
            // Moves the document, then refreshes the current page and loads pages for the new
            // offset.
            mOFDViewCore.moveTo(moveX, moveY, true);
            // 更新位置
            mOFDViewCore.updaterPage();
            mOFDViewCore.loadPages();
            return true;
        }
    };
    private GestureDetector gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
}
