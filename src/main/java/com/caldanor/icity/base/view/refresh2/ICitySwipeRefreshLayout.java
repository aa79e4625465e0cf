/*
 * Hosts one content child between a centered image header above it and a text footer below it, and
 * turns vertical nested-scroll overscroll into pull-to-refresh and push-to-load-more gestures. As
 * a nested-scrolling parent it accepts a vertical scroll only while the content sits at its top or
 * bottom edge. onNestedPreScroll consumes the delta and sums it in totalConsumeDistance, positive
 * for pull and negative for push, and moveSpinner shifts all three views together. When the scroll
 * stops, finishSpinner either animates to a hold position and then calls the matching listener's
 * onRefresh, or animates back and resets. Callers end a refresh with setRefreshing(false).
 */
package com.caldanor.icity.base.view.refresh2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caldanor.icity.base.R;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;

import java.util.ArrayList;

public class ICitySwipeRefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private static final String TAG = "ICitySwipeRefreshLayout";
    private ImageView pullView;
    private TextView pushView;
    /**
     * Set only when pull is enabled; reset stops it if it is still running.
     */
    private AnimationDrawable curLoadingAnim = null;
    /**
     * Static, so every instance shares the same frame list; frames are indexed by drag percent,
     * and while the list is empty the header image is left unchanged during a drag.
     */
    private static final ArrayList<Drawable> pullDrawables = new ArrayList<>();
    /**
     * Static loading animation shared by all instances; createPullView makes it loop by calling
     * setOneShot(false).
     */
    private static final AnimationDrawable loadingAnim = new AnimationDrawable();
    private static final int MAX_ALPHA = 255;
    private static final int STARTING_PROGRESS_ALPHA = (int) (.3f * MAX_ALPHA);
    private static final float MAX_PROGRESS_ANGLE = .8f;
    /**
     * Density-independent pull limit, converted to pixels in init as maxPullDistance; it both caps
     * visible movement and is the threshold between refreshing and cancelling.
     */
    private static final int MAX_PULL_DISTANCE = 80;
    /**
     * Density-independent size of the header (measured square) and height of the footer, converted
     * to refreshViewSize in init.
     */
    private static final int REFRESH_VIEW_HEIGHT = 40;
    /**
     * Reused buffer for the outer parent's consumed deltas, so no array is allocated for each
     * pre-scroll event.
     */
    private final int[] parentScrollConsumed = new int[2];
    /**
     * The first child that is neither header nor footer, found lazily in onMeasure; offsets and
     * edge checks all act on it.
     */
    private View contentView;
    /**
     * Runtime switches checked only in onStartNestedScroll: they refuse the whole gesture, while
     * isPullEnable and isPushEnable still let the views move and only decide whether a release
     * refreshes.
     */
    private boolean isDisablePull;
    private boolean isDisablePush;

    private PullRefreshListener pullRefreshListener;
    private PushRefreshListener pushRefreshListener;
    /**
     * Becomes true when finishSpinner chooses a refresh and stays true until setRefreshing(false);
     * while true onStartNestedScroll refuses every new scroll.
     */
    private boolean isRefreshing = false;
    /**
     * isCancel and isPull are copied from startAnim's arguments so the animator callbacks know
     * which of the three animations is running.
     */
    private boolean isCancel = false;
    private boolean isPull = false;
    private ObjectAnimator refreshAnimator;
    private OnChildScrollUpCallback childScrollUpCallback;
    /**
     * Read from the pullEnable attribute (default true); isPushEnable comes from pushEnable
     * (default false).
     */
    private boolean isPullEnable;
    private boolean isPushEnable;
    /**
     * Current top of the header; it is refreshed after every offset, and onLayout places all views
     * from it, so a layout pass keeps the dragged or held position.
     */
    private int pullViewOffSetTop;
    /**
     * Resting top of the header, minus its height, so at rest the header sits just above the
     * visible area.
     */
    private int originViewOffsetTop;
    private final Context mContext;
    /**
     * Last targetY used while pushing, so push moves can be applied as deltas from it.
     */
    private int previousTargetY = 0;
    /**
     * 一次手势触发内消耗的数值
     */
    private int totalConsumeDistance;
    /**
     * Header size and footer height in pixels.
     */
    private int refreshViewSize;
    /**
     * 最大的下拉距离
     */
    private int maxPullDistance;

    private NestedScrollingParentHelper nestedScrollingParentHelper;

    private NestedScrollingChildHelper nestedScrollingChildHelper;

    /**
     * Holds a LinearInterpolator, so every animation runs at constant speed.
     */
    private final Interpolator mDecelerateInterpolator;
    /**
     * Set by setEnd; while true the footer shows the end text instead of the pull hints, and a new
     * pull from the top clears it.
     */
    private boolean isEnd = false;

    /**
     * Attribute order must match the indices 0, 1 and 2 read in the constructor.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.enabled,
            R.attr.pullEnable,
            R.attr.pushEnable
    };
    /**
     * Makes onStartPull or onStartPush fire once per gesture; onNestedScrollAccepted clears it at
     * the start and finishSpinner on release.
     */
    private boolean isStartRefresh;

    public ICitySwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public ICitySwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ICitySwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are read into fields before init runs, because createPullView and
        // createPushView branch on isPullEnable and isPushEnable.
        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);

        // The enabled attribute defaults to true when absent.
        setEnabled(a.getBoolean(0, true));

        isPullEnable = a.getBoolean(1, true);
        isPushEnable = a.getBoolean(2, false);

        // The TypedArray is recycled right after the three reads; nothing reads it later.
        a.recycle();
        mDecelerateInterpolator = new LinearInterpolator();
        isStartRefresh = false;
        init();
    }

    /**
     * Converts sizes to pixels, adds header and footer as children, sets up both nested-scrolling
     * helpers and puts the header at its resting top.
     */
    private void init() {
        setWillNotDraw(true);
        refreshViewSize = DeviceUtil.dpTopx(getContext(), REFRESH_VIEW_HEIGHT);
        maxPullDistance = DeviceUtil.dpTopx(getContext(), MAX_PULL_DISTANCE);
        createPullView();
        createPushView();
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        // Must come after the child helper is created on the line above, since
        // setNestedScrollingEnabled delegates to it.
        setNestedScrollingEnabled(true);
        // Both offsets start at minus the header height, e.g. -120 for a 120px header, so the
        // header begins hidden above the content.
        pullViewOffSetTop = originViewOffsetTop = -refreshViewSize;
    }

    /**
     * Touch handling is left to ViewGroup; drag tracking comes only from the nested-scroll
     * callbacks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Places every view from pullViewOffSetTop rather than from stored positions, so a relayout
     * during a drag or refresh keeps the current offset.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        if (contentView == null) {
            return;
        }
        final int pullViewWidth = pullView.getMeasuredWidth();
        final int pullViewHeight = pullView.getMeasuredHeight();
        final int pushViewWidth = pushView.getMeasuredWidth();
        final int pushViewHeight = pushView.getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        final int childLeft = paddingLeft;
        // At rest pullViewOffSetTop is -pullViewHeight, so childTop is just paddingTop; when the
        // header is pulled down by 120px the content starts 120px lower.
        final int childTop = paddingTop + pullViewOffSetTop + pullViewHeight;
        // The values passed to layout below are right and bottom edges; the bottom grows with
        // childTop so the content keeps its full height while shifted.
        final int childWidth = width + paddingLeft - getPaddingLeft() - getPaddingRight();
        final int childHeight = height + childTop - getPaddingTop() - getPaddingBottom();
        contentView.layout(childLeft, childTop, childWidth, childHeight);
        int halfScreen = width / 2;//控件宽度一半
        // The header is centered horizontally and its top is exactly pullViewOffSetTop.
        pullView.layout(halfScreen - pullViewWidth / 2, pullViewOffSetTop, halfScreen + pullViewWidth / 2, pullViewOffSetTop + pullViewHeight);
        // With the footer measured refreshViewSize tall, at rest its top is -size + height + size
        // = height, just below the bottom edge, and it moves with every offset.
        pushView.layout(halfScreen - pushViewWidth / 2, pullViewOffSetTop + height + pushViewHeight, halfScreen + pushViewWidth / 2, pullViewOffSetTop + height + pushViewHeight + pushViewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size first; the children are then measured against it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null) {
            // The content is found lazily here because XML children are added after the
            // constructor has run.
            ensureTarget();
        }
        if (contentView == null) {
            // Without a content child nothing else is measured, so header and footer keep zero
            // size.
            return;
        }
        // The content fills this layout exactly, less its padding.
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));

        if (pullView != null) {
            pullView.measure(MeasureSpec.makeMeasureSpec(refreshViewSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(refreshViewSize, MeasureSpec.EXACTLY));
        }
        if (pushView != null) {
            pushView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(refreshViewSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Picks the first child other than header and footer; once found it is kept for the life of
     * the view.
     */
    private void ensureTarget() {
        {
            if (contentView == null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != pullView && child != pushView) {
                        contentView = child;
                        break;
                    }
                }
            }
        }
    }


    private void createPullView() {
        // Inflated without attaching, then added below, so the header becomes a child of this
        // layout.
        pullView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_single_imageview, this, false);
        if (isPullEnable) {
            // Points at the shared static loading animation; the header image stays empty until a
            // drag frame or the loading animation is set.
            curLoadingAnim = loadingAnim;
            curLoadingAnim.setOneShot(false);
            pullView.setImageDrawable(null);
        } else {
            // When pull is disabled the header shows a transparent color.
            pullView.setImageResource(R.color.color_00000000);
        }
        addView(pullView);
    }

    private void createPushView() {
        pushView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_single_textview, this, false);
        // Padding is cleared so the text sits within the refreshViewSize height set in onMeasure.
        pushView.setPadding(0, 0, 0, 0);
        addView(pushView);
        // The footer is visible with its default text only when push is enabled; otherwise it is
        // GONE.
        if (isPushEnable) {
            pushView.setVisibility(View.VISIBLE);
            pushView.setText("上拉加载更多");
        } else {
            pushView.setVisibility(View.GONE);
            pushView.setBackgroundResource(R.color.color_FF3B00);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
        // No new gesture starts while a refresh is held.
        if (isRefreshing) {
            return false;
        }
        if ((nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0) {
            // The bottom is tested first, but isChildScrollToBottom returns false at the top
            // unless a callback is set, so a short list at both edges takes the pull path.
            if (isChildScrollToBottom()) {
                return !isDisablePush;
            } else if (isChildScrollToTop()) {
                return !isDisablePull;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        // Records the accepted axes, then starts this view's own nested scroll toward its parent.
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        startNestedScroll(axes & SCROLL_AXIS_VERTICAL);
        // Each gesture starts from zero, and push deltas are measured from the resting top.
        totalConsumeDistance = 0;
        isStartRefresh = false;
        previousTargetY = originViewOffsetTop;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        nestedScrollingParentHelper.onStopNestedScroll(target);
        // 执行复位动画
        if (totalConsumeDistance != 0) {
            finishSpinner(totalConsumeDistance);
        }
        stopNestedScroll();
    }

    /**
     * Leftover deltas are forwarded to the outer parent untouched; this layout consumes only in
     * the pre-scroll pass.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    /**
     * dy < 0 moves the header down. At the top, two events with dy = -10 give totalConsumeDistance
     * 20 and moveSpinner(20); a later dy = +10 while the total is positive shrinks it back to 10
     * and is fully consumed, so the list does not scroll until the header returns.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (dy < 0) {//向下 下拉刷新
            if (isChildScrollToTop()) {
                // The start callback fires once per gesture, and a new pull clears the end state.
                if(pullRefreshListener!=null&&!isStartRefresh){
                    pullRefreshListener.onStartPull();
                    isStartRefresh = true;
                    isEnd = false;
                }
                // The whole delta is consumed so the content does not scroll while the header
                // moves.
                consumed[1] = dy;
                totalConsumeDistance += Math.abs(dy);
                moveSpinner(totalConsumeDistance);
            } else if (isChildScrollToBottom()) {
                // 从底部开始上滑,此时创建动画
                if (totalConsumeDistance < 0) {
                    consumed[1] = dy;
                    totalConsumeDistance -= dy;
                    moveSpinner(totalConsumeDistance);
                }
            }
        } else if (dy > 0) {
            if (isChildScrollToTop()) {
                if (totalConsumeDistance > 0) {
                    //此时控件需要上滑 创建动画
                    totalConsumeDistance -= Math.abs(dy);
                    consumed[1] = dy;
                    moveSpinner(totalConsumeDistance);
                }
            } else if (isChildScrollToBottom()) {
                // At the bottom every upward delta is consumed and pushes the total further
                // negative.
                if(pushRefreshListener!=null&&!isStartRefresh){
                    pushRefreshListener.onStartPush();
                    isStartRefresh = true;
                }
                totalConsumeDistance -= Math.abs(dy);
                //达到底部 开始上拉加载
                // 如果很低的时候开始滑动，此时直接设置上滑
                consumed[1] = dy;
                moveSpinner(totalConsumeDistance);
            }
        }
        // Whatever this layout did not consume is offered to the outer parent, and its share is
        // added to consumed.
        final int[] parentConsumed = parentScrollConsumed;
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    /**
     * Turns the signed total into a header target. With maxPullDistance 240 and overscroll 120:
     * drag percent 0.5, frame percent (0.5 - 0.4) * 5 / 3 ≈ 0.17. Views move only while the
     * magnitude is below maxPullDistance, where extraOS is negative, so extraMove is 0 and targetY
     * = origin + 120.
     */
    private void moveSpinner(float overscrollTop) {
        boolean mPullRefreshEnabled = overscrollTop > 0;//下拉还是上推
        // Positive totals animate the header and negative totals the footer; the local name
        // shadows the field.
        View pullView = mPullRefreshEnabled ? this.pullView : pushView;  //根据上下拉得到执行动画的view
        float originalDragPercent = Math.min(1f, Math.abs(overscrollTop / maxPullDistance));   //原始拖动的百分比
        float dragPercent = (float) (Math.max((originalDragPercent - .4), 0) * 5 / 3);          //根据原始拖动百分比得到实际的拖动百分比

        float extraOS = Math.abs(overscrollTop) - maxPullDistance;  //超出的高度
        float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, (float) maxPullDistance * 2) / maxPullDistance);  // 0-2.0
        float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
        float extraMove = (maxPullDistance * tensionPercent) * 2; //额外的移动距离

        int targetY = originViewOffsetTop + (int) ((maxPullDistance * originalDragPercent) + extraMove);
        if (Math.abs(overscrollTop) < maxPullDistance) {
            if (pullView != null) {
                if (mPullRefreshEnabled) {
                    if (isPullEnable && !pullDrawables.isEmpty()) {
                        // Inside this branch dragPercent stays below 1, so the index stays below
                        // the list size; up to 40% of the limit it is frame 0.
                        int refreshCount = (int) (pullDrawables.size() * dragPercent);
                        ((ImageView) pullView).setImageDrawable(pullDrawables.get(refreshCount));
                    }
                } else {
                    if (isPushEnable) {
                        if (isEnd) {
                            ((TextView) pullView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_end));
                        } else {
                            // The hint switches at two thirds of the limit, e.g. beyond 160 for a
                            // 240px limit.
                            if (Math.abs(totalConsumeDistance) > (maxPullDistance/1.5)) {
                                ((TextView) pullView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_pull));
                            } else {
                                ((TextView) pullView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_on));
                            }
                        }
                    }
                }
            }

            if (overscrollTop > 0) {
                // Subtracting the current top turns the absolute target into a delta; with top
                // -120 and target 0 all views move down 120.
                setTargetOffsetTopAndBottom(targetY - pullViewOffSetTop);   //移动前需先减去之前创建的偏移量
            } else {  //下拉不需要回到原始的位置
                // Push moves are negated deltas from the previous target: from -120, overscroll
                // -60 gives targetY -60 and moves the views up 60; overscroll -120 then gives
                // targetY 0 and moves them up 60 more. A total back at zero puts them at rest,
                // also after a pull, which keeps no previousTargetY.
                int otherY = overscrollTop == 0 ? targetY - pullViewOffSetTop : -(targetY - previousTargetY);  //上拉需要回到原始的位置
                previousTargetY = targetY;
                setTargetOffsetTopAndBottom(otherY);
            }
        }
    }

    /**
     * Tells the footer there is nothing more to load; the next pull from the top clears it.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The animated value is an absolute header top, turned into a delta for all three views.
        setTargetOffsetTopAndBottom((Integer) animation.getAnimatedValue() - pullView.getTop());
        if (isPullEnable && isCancel && !isPull) {      //向上顶时的进度条变化
            // Frames follow the header's current top; with 10 frames, top 120 and limit 240 this
            // gives frame 5, and tops at or above 0 change nothing.
            int refreshCount = pullDrawables.size() * pullView.getTop() / maxPullDistance;
            if (refreshCount > 0 && refreshCount <= pullDrawables.size()) {
                pullView.setImageDrawable(pullDrawables.get(refreshCount));
            }
        }
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        // When a pull-refresh hold animation starts, the header switches to the looping loading
        // animation.
        if (isPullEnable && !isCancel && isPull) {  //发起刷新动画开始
            pullView.setImageDrawable(curLoadingAnim);
            ((AnimationDrawable) pullView.getDrawable()).start();
        }
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        // A held refresh reads the sign of the total to pick header or listener; the footer shows
        // loading text, and the header top is stored so layout keeps the hold position.
        if (isRefreshing) {
            boolean up_ = totalConsumeDistance > 0;
            View currentView = up_ ? pullView : pushView;
            if (!up_) {
                ((TextView) currentView).setText("加载中...");
            }
            RefreshListener refreshListener = up_ ? pullRefreshListener : pushRefreshListener;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            pullViewOffSetTop = pullView.getTop();
        } else {
            // A finished cancel animation restores everything.
            reset();
        }
    }

    /**
     * Every position change goes through here: all three views shift by the same amount, then the
     * stored header top is refreshed.
     */
    private void setTargetOffsetTopAndBottom(int offset) {
        if (pullView != null) {
            ViewCompat.offsetTopAndBottom(pullView, offset);
        }
        if (contentView != null) {
            ViewCompat.offsetTopAndBottom(contentView, offset);
        }
        if (pushView != null) {
            ViewCompat.offsetTopAndBottom(pushView, offset);
        }
        if (pullView != null) {
            pullViewOffSetTop = pullView.getTop();
        }
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {

    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {

    }

    /**
     * 手指离开屏幕后，根据消耗的距离发起刷新或将整个view恢复到原来的状态
     */

    private void finishSpinner(int yVelocity) {
        // Start flags are cleared so the next gesture can fire its start callback again.
        this.isCancel = false;
        this.isPull = false;
        this.isStartRefresh = false;
        // Only a total beyond the limit can refresh; e.g. 300 against 240 refreshes in the pulled
        // direction if that direction is enabled, and an exact 240 cancels.
        if (Math.abs(yVelocity) > maxPullDistance) {
            if (isPullEnable || isPushEnable) {
                if (yVelocity > 0) {
                    if (isPullEnable) {
                        this.isRefreshing = true;
                        startAnim(false, true);
                    } else {
                        this.isRefreshing = false;
                        startAnim(true, false);
                    }
                } else {
                    if (isPushEnable) {
                        this.isRefreshing = true;
                        startAnim(false, false);
                    } else {
                        this.isRefreshing = false;
                        startAnim(true, false);
                    }
                }
            } else {
                this.isRefreshing = false;
                startAnim(true, false);
            }
        } else {
            this.isRefreshing = false;
            startAnim(true, false);
        }
    }

    /**
     * Stores the mode flags before starting, since the listener callbacks read them.
     */
    private void startAnim(boolean isCancel, boolean isPull) {
        this.isCancel = isCancel;
        this.isPull = isPull;
        ValueAnimator animator;
        if (isCancel) {     //取消刷新
            // A cancel returns the header from its current top to the resting top.
            animator = ValueAnimator.ofInt(pullViewOffSetTop, originViewOffsetTop);
            animator.setInterpolator(mDecelerateInterpolator);
            // Duration scales with the drag: 120 of 240 gives 200ms, and anything at or beyond the
            // limit is capped at 400ms (integer division).
            animator.setDuration(Math.min(400, 400 * Math.abs(totalConsumeDistance) / maxPullDistance));
            animator.addUpdateListener(this);
            animator.addListener(this);
        } else {
            if (isPull) {    //发起下拉刷新动画
                // A pull hold places the header top at maxPullDistance minus the header height,
                // e.g. 240 - 120 = 120.
                animator = ValueAnimator.ofInt(pullViewOffSetTop, maxPullDistance - Math.abs(originViewOffsetTop));
            } else {
                // A push hold sets the header target to minus the limit plus the resting top, e.g.
                // -240 - 120 = -360, and stops any running header animation.
                animator = ValueAnimator.ofInt(pullViewOffSetTop, -maxPullDistance + originViewOffsetTop);
                if (pullView.getDrawable() != null && pullView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) pullView.getDrawable()).stop();
                }
            }
            animator.setInterpolator(mDecelerateInterpolator);
            animator.setDuration(Math.min(400, 400 * Math.abs(totalConsumeDistance) / maxPullDistance));
            animator.addUpdateListener(this);
            animator.addListener(this);
        }
        animator.start();
    }

    /**
     * Set the listener to be notified when a pull refresh is invoked.
     * 下拉刷新监听器
     */
    public interface PullRefreshListener extends RefreshListener {
        void onStartPull();
    }

    /**
     * 上拉刷新监听器
     */
    public interface PushRefreshListener extends RefreshListener {
        void onStartPush();
    }

    /**
     * onRefresh is called from onAnimationEnd for the active direction; onRefreshEnd is called
     * from reset on both listeners.
     */
    private interface RefreshListener {
        void onRefresh();

        void onRefreshEnd();
    }


    /**
     * The nested-scrolling child methods below all delegate to the child helper, which passes
     * deltas and flings to this view's own parent.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * 判断子列表是否已滑到顶部
     */

    public boolean isChildScrollToTop() {
        // A callback, when set, overrides every built-in check; the content is at the top when it
        // cannot scroll down.
        if (childScrollUpCallback != null) {
            return !childScrollUpCallback.canChildScrollDown();
        }
        if (contentView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) contentView;
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            int count = 0;
            if (rv.getAdapter() != null) {
                count = rv.getAdapter().getItemCount();
            }
            // A linear list is at the top only when item 0 is fully visible; an empty adapter
            // falls through to false.
            if (layoutManager instanceof LinearLayoutManager && count > 0) {
                LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
                return layoutManager1.findFirstCompletelyVisibleItemPosition() == 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager) layoutManager;
                final int[] into = layoutManager1.findFirstCompletelyVisibleItemPositions(null);
                // One position per span is read, and the list is at the top if any span shows
                // item 0 fully.
                for (int position : into) {
                    if (position == 0) {
                        return true;
                    }
                }
            }

            return false;
        } else if (contentView instanceof NestedScrollView) {
            // A NestedScrollView is at the top only when its scroll offset is 0.
            return ((NestedScrollView) contentView).getScrollY() == 0; //ScrollView Top 判断
        }
        return !contentView.canScrollVertically(-1);
    }

    /**
     * 判断子列表是否滑到了底部
     */
    public boolean isChildScrollToBottom() {
        // With a callback, the content is at the bottom when it cannot scroll up; top precedence
        // below does not apply then.
        if (childScrollUpCallback != null) {
            return !childScrollUpCallback.canChildScrollUp();
        }
        // The top check wins, so content at both edges never reports bottom.
        if (isChildScrollToTop()) {
            return false;
        }
        if (contentView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) contentView;
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null) {
                int count = adapter.getItemCount();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (count > 0) {
                        LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
                        // A linear list is at the bottom only when its last item is fully visible.
                        return layoutManager1.findLastCompletelyVisibleItemPosition() == count - 1;
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
                    for (int position : into) {
                        if (position == count - 1) {
                            return true; //判断 StaggeredGridLayoutManager 是否滑到底部
                        }
                    }
                }
            }
            return false;
        } else if (contentView instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) contentView;
            View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
            if (child != null) {
                // At the bottom when the scroll offset equals the last child's height minus the
                // viewport height.
                return (scrollView.getScrollY() == (child.getMeasuredHeight() - scrollView.getMeasuredHeight()));
            }
            return false;
        }
        return !contentView.canScrollVertically(1);
    }


    public void setPullRefreshListener(PullRefreshListener pullRefreshListener) {
        this.pullRefreshListener = pullRefreshListener;
    }

    public void setPushRefreshListener(PushRefreshListener pushRefreshListener) {
        this.pushRefreshListener = pushRefreshListener;
    }

    public static class SimplePullRefreshListener implements PullRefreshListener {

        @Override
        public void onStartPull() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onRefreshEnd() {

        }
    }

    /**
     * Only false has an effect: it clears the flag and resets; true is ignored.
     */
    public void setRefreshing(boolean isRefresh) {
        if (!isRefresh) {
            isRefreshing = false;
            reset();
        }
    }

    void setAnimationProgress(View view, float progress) {
        // Scales both axes by the same factor.
        ViewCompat.setScaleX(view, progress);
        ViewCompat.setScaleY(view, progress);
    }

    /**
     * 动画绘制停止，动画信息重置
     */
    void reset() {
        // Stops the loading animation, restores the footer text, notifies both listeners'
        // onRefreshEnd and moves every view back to rest.
        LogProxy.i(TAG, "reset: " + (pushView != null));
        if (pullView != null) {
            if (curLoadingAnim != null && curLoadingAnim.isRunning()) {
                curLoadingAnim.stop();
            }
        }

        if (pushView != null && isPushEnable) {
            pushView.setText("上拉加载更多");
        }
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefreshEnd();
        }

        if (pushRefreshListener != null) {
            pushRefreshListener.onRefreshEnd();
        }

        // Moves all views by the gap between the resting and current header tops.
        setTargetOffsetTopAndBottom(originViewOffsetTop - pullViewOffSetTop);
        pullViewOffSetTop = originViewOffsetTop;

    }

    /**
     * When set, replaces the built-in edge checks for every list type.
     */
    public void setChildScrollUpCallback(OnChildScrollUpCallback childScrollUpCallback) {
        this.childScrollUpCallback = childScrollUpCallback;
    }

    /**
     * canChildScrollDown false means the content is at its top; canChildScrollUp false means it is
     * at its bottom.
     */
    public interface OnChildScrollUpCallback {
        /**
         * 判断是否可以下滑
         */
        boolean canChildScrollDown();

        /**
         * 判断是否可以上滑
         */
        boolean canChildScrollUp();
    }

    /**
     * True from a release that triggered a refresh until setRefreshing(false).
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Checked only when a gesture starts, so it does not stop one already running.
     */
    public void setDisablePull(boolean isDisablePull) {
        this.isDisablePull = isDisablePull;
    }

    public void setDisablePush(boolean isDisablePush) {
        this.isDisablePush = isDisablePush;
    }
}
