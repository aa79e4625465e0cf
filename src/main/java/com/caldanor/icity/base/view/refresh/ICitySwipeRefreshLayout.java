/*
 * A ViewGroup that wraps one content child between a pull-down header and a pull-up footer, and
 * drives both through nested scrolling instead of touch handling. Vertical pre-scroll deltas from
 * the content are summed into totalConsumeDistance, which is positive for a pull and negative for
 * a push. moveSpinner turns that sum into one offset applied to header, content and footer
 * together. On release, finishSpinner either animates to a held refreshing position and calls the
 * listener's onRefresh, or animates back and resets. The host ends a refresh with
 * setRefreshing(false); until then onStartNestedScroll rejects new drags.
 */
package com.caldanor.icity.base.view.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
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

public class ICitySwipeRefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private static final String TAG = "ICitySwipeRefreshLayout";
    /**
     * Threshold in dp, converted to pixels in init(): drags shorter than this move the views, and
     * release beyond it starts a refresh.
     */
    private static final int MAX_PULL_DISTANCE = 80;
    private static final float MAX_PROGRESS_ANGLE = 0.8f;
    /**
     * Header and footer height in dp; both are measured at exactly this many pixels.
     */
    private static final int REFRESH_VIEW_HEIGHT = 40;

    public interface OnChildScrollUpCallback {

        boolean canChildScrollDown();

        boolean canChildScrollUp();
    }

    private View contentView;
    private View pullView;
    private TextView pushView;

    private final Context mContext;
    private ObjectAnimator refreshAnimator;
    /**
     * Reused buffer for the parent's share of a pre-scroll, so onNestedPreScroll allocates nothing
     * per event.
     */
    private int[] parentScrollConsumed = new int[2];

    private OnChildScrollUpCallback childScrollUpCallback;
    protected PaintDrawable mArrowDrawable;
    protected PaintDrawable mProgressDrawable;
    private ImageView mArrowIv;
    private ImageView mProgressIv;
    private TextView mRefreshDesc;
    private NestedScrollingParentHelper nestedScrollingParentHelper;
    private NestedScrollingChildHelper nestedScrollingChildHelper;
    private int refreshViewSize;
    private int maxPullDistance;
    private final Interpolator mDecelerateInterpolator;

    /**
     * Current top of pullView. onLayout positions all three children from this value, so every
     * offset change must keep it in sync.
     */
    private int pullViewOffSetTop;
    /**
     * Resting top of pullView (minus the header height), which hides the header just above the
     * visible area.
     */
    private int originViewOffsetTop;
    /**
     * Drag accumulated in the current gesture: above zero for a pull down, below zero for a push
     * up, and zero when the views are at rest.
     */
    private int totalConsumeDistance;
    private PullRefreshListener pullRefreshListener;
    private PushRefreshListener pushRefreshListener;
    private boolean isRefreshing = false;
    /**
     * Set by startAnim so the shared animator callbacks can tell a snap-back from a refresh
     * animation.
     */
    private boolean isCancel = false;
    private boolean isPull = false;
    private boolean isPushEnable;
    private boolean isPullEnable;
    /**
     * Last targetY applied during a push. Push moves are applied as deltas against it, unlike
     * pulls, which use pullViewOffSetTop.
     */
    private int previousTargetY = 0;
    private boolean isEnd = false;// 是否全部加载完成，默认false.
    /**
     * Makes onStartPull/onStartPush fire only once per gesture; onNestedScrollAccepted and
     * finishSpinner clear it.
     */
    private boolean isStartRefresh;

    /**
     * Index order here matches the getBoolean(0..2) reads in the constructor.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.enabled, R.attr.pullEnable, R.attr.pushEnable
    };

    private static final int STARTING_PROGRESS_ALPHA = (int) (.3f * 255);

    private static final int MAX_ALPHA = 255;

    private static final int CIRCLE_BG_LIGHT = 0xfffafafa;

    public ICitySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ICitySwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ICitySwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        // Defaults: enabled true, pullEnable true, pushEnable false. The two flags must be read
        // before init(), because createPullView and createPushView branch on them.
        setEnabled(a.getBoolean(0, true));
        isPullEnable = a.getBoolean(1, true);
        isPushEnable = a.getBoolean(2, false);
        a.recycle();
        mDecelerateInterpolator = new LinearInterpolator();
        isStartRefresh = false;
        init();
    }

    private void init() {
        setWillNotDraw(true);
        // Both sizes come back in pixels and drive all later arithmetic. For example, at a factor
        // of 3, 40 dp gives 120 px and 80 dp gives 240 px.
        refreshViewSize = DeviceUtil.dpTopx(getContext(), REFRESH_VIEW_HEIGHT);
        maxPullDistance = DeviceUtil.dpTopx(getContext(), MAX_PULL_DISTANCE);
        createPullView();//创建下拉刷新View
        createPushView();//创建上拉加载更多View
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        setNestedScrollingEnabled(true);
        // The resting offset equals minus the header height, so with 120 px headers the header top
        // sits at -120 and its bottom at 0.
        originViewOffsetTop = pullViewOffSetTop = -refreshViewSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are not intercepted here; all drag movement arrives through the nested-scroll
        // callbacks below.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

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

        //获取下拉刷新header的宽高
        final int pullViewWidth = pullView.getMeasuredWidth();
        final int pullViewHeight = pullView.getMeasuredHeight();
        final int pushViewWidth = pushView.getMeasuredWidth();
        final int pushViewHeight = pushView.getMeasuredHeight();

        //默认content的宽高是整个ViewGroup减去padding
        final int margin = 0;
        final int childLeft = getPaddingLeft() + margin;
        // pullViewOffSetTop + pullViewHeight is the header's bottom edge. At rest this is -120 +
        // 120 = 0, so the content starts at this layout's padding; during a pull the content
        // follows the header down.
        final int childTop = getPaddingTop() + pullViewOffSetTop + pullViewHeight;
        final int childWidth = width - getPaddingLeft() - getPaddingRight() - margin * 2;
        final int childHeight = height - getPaddingTop() - getPaddingBottom() - margin * 2;
        contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        //让上拉刷新加载更多的header保持水平居中
        pullView.layout(0, pullViewOffSetTop, width, pullViewOffSetTop + pullViewHeight);
        // At rest the footer top is height + (-120) + 120 = height, just below the visible area.
        // It rises into view when pullViewOffSetTop decreases during a push.
        pushView.layout(width / 2 - pushViewWidth / 2, height + pullViewOffSetTop + pushViewHeight,
                width / 2 + pushViewWidth / 2, height + pullViewOffSetTop + pushViewHeight + pushViewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets this layout's own size, which the child specs below are derived
        // from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null) {
            // Content is found lazily because children declared in XML are added after the
            // constructor has already added the header and footer.
            ensureTarget();
        }
        if (contentView == null) {
            return;
        }
        //这里contetnView的宽高等于整个ViewGroup的宽高减去padding
        contentView.measure(MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));

        //设置下拉刷新Header的宽高
        if (pullView != null) {
            // Header and footer get the full inner width and a fixed height of refreshViewSize,
            // which the resting offsets in init() rely on.
            pullView.measure(MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(refreshViewSize, MeasureSpec.EXACTLY));
        }
        if (pushView != null) {
            pushView.measure(MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(refreshViewSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 如果contentView为Null，这里就把下拉刷新Header或上拉刷新Header屏蔽掉，剩下的即为content
     */
    private void ensureTarget() {
        if (contentView == null) {
            // Takes the first child that is neither header nor footer. Any extra children are
            // never measured or laid out by this class.
            for (int index = 0; index < getChildCount(); index++) {
                final View child = getChildAt(index);
                if (child != pullView && child != pushView) {
                    contentView = child;
                    break;
                }
            }
        }
    }

    //创建下拉刷新Header
    private void createPullView() {
        pullView = LayoutInflater.from(getContext()).inflate(R.layout.base_header,
                this, false);
        mProgressIv = pullView.findViewById(R.id.icon_progress);
        mArrowIv = pullView.findViewById(R.id.icon_arrow);
        mRefreshDesc = pullView.findViewById(R.id.refresh_title);
        // Without pull support no arrow or progress drawable is installed, and the header only
        // moves with the content.
        if (isPullEnable) {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowIv.setImageDrawable(mArrowDrawable);
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressIv.setImageDrawable(mProgressDrawable);
        } else {
            mProgressIv.setImageResource(R.color.color_00000000);
        }
        addView(pullView);
    }

    //创建上拉加载更多Header，默认只是一个简单的TextView
    private void createPushView() {
        // Inflated without attaching so the parent's layout params are generated, then added
        // explicitly. The footer is always a child, but it stays GONE when push is disabled.
        pushView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_single_textview, this, false);
        pushView.setPadding(0, 0, 0, 0);
        addView(pushView);
        if (isPushEnable) {
            pushView.setVisibility(VISIBLE);
            pushView.setText("上拉加载更多");
        } else {
            pushView.setVisibility(GONE);
            pushView.setBackgroundResource(R.color.color_FF3B00);
        }
    }


    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only vertical nested scrolls while not refreshing. A content already at its
        // bottom needs push not disabled; otherwise it must be at its top with pull not disabled.
        return !isRefreshing && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && (isChildScrollToBottom() ? !isDisablePush : isChildScrollToTop() && !isDisablePull);
    }


    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        // Starts this layout's own nested scroll as a child, so deltas it does not consume can
        // still reach an outer scrolling parent.
        startNestedScroll(nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL);
        totalConsumeDistance = 0;
        isStartRefresh = false;
        // Each gesture starts from zero, with push deltas measured from the resting offset.
        previousTargetY = originViewOffsetTop;
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedScrollingParentHelper.onStopNestedScroll(target);
        // A gesture whose total is zero leaves the views at rest and needs no settle animation.
        if (totalConsumeDistance != 0) {
            finishSpinner(totalConsumeDistance);
        }
        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Leftover scroll is only forwarded outward; the refresh logic works solely in
        // onNestedPreScroll.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy < 0 means the finger moves down. At the top this grows a pull; at the bottom with a
        // push in progress it shrinks the push back toward zero.
        if (dy < 0) {
            if (isChildScrollToTop()) {
                if (pullRefreshListener != null && !isStartRefresh) {
                    pullRefreshListener.onStartPull();
                    isStartRefresh = true;
                    isEnd = false;
                }
                // The whole delta is claimed, so the content does not scroll while the header is
                // being dragged.
                consumed[1] = dy;
                totalConsumeDistance += Math.abs(dy);
                moveSpinner(totalConsumeDistance);
            } else if (isChildScrollToBottom() && totalConsumeDistance < 0) {
                consumed[1] = dy;
                // dy is negative here, so subtracting it moves a negative total toward zero; for
                // example, -100 with dy -30 gives -70.
                totalConsumeDistance -= dy;
                moveSpinner(totalConsumeDistance);
            }
        } else if (dy > 0) {
            if (isChildScrollToTop()) {
                // Upward movement at the top is consumed only while a pull is open. Once the total
                // reaches zero, the content scrolls normally.
                if (totalConsumeDistance > 0) {
                    totalConsumeDistance -= Math.abs(dy);
                    consumed[1] = dy;
                    moveSpinner(totalConsumeDistance);
                }
            } else if (isChildScrollToBottom()) {
                if (pushRefreshListener != null && !isStartRefresh) {
                    pushRefreshListener.onStartPush();
                    isStartRefresh = true;
                }
                // Upward movement at the bottom is always consumed and makes the total more
                // negative, which opens the footer.
                totalConsumeDistance -= Math.abs(dy);
                consumed[1] = dy;
                moveSpinner(totalConsumeDistance);
            }
        }
        final int[] parentConsumed = this.parentScrollConsumed;
        // Only what this layout left unconsumed is offered to the outer parent, and its
        // consumption is added to the result.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    private void moveSpinner(float overScrollTop) {
        // The sign of the total picks the direction. Zero counts as a push, so the footer branch
        // handles it.
        final boolean isReset = overScrollTop > 0 ? true : false;//true为下拉，false为上拉
        View headerView = isReset ? pullView : pushView;//下拉时获取下拉刷新的Header，上拉时获取加载更多的View
        float originalDragPercent = Math.abs(overScrollTop / maxPullDistance);
        float dragPercent = Math.min(1f, originalDragPercent);
        final float extraOS = Math.abs(overScrollTop) - maxPullDistance;
        final float slingshotDist = maxPullDistance * 2;
        // The tension terms only matter when |overScrollTop| exceeds maxPullDistance. Below it
        // extraOS is negative, so extraMove is 0 and targetY is originViewOffsetTop +
        // |overScrollTop|.
        float tensionSlingshotPercent =
                Math.max(0f, Math.min(extraOS, slingshotDist) / maxPullDistance);
        float tensionPercent =
                (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
        float extraMove = tensionPercent * maxPullDistance * 2;
        // Example with origin -120 and max 240: a total of 60 gives targetY = -120 + 60 = -60.
        int targetY = originViewOffsetTop + (int) ((maxPullDistance * dragPercent) + extraMove);
        // Views move only inside the threshold. Beyond it they stay at their last position and
        // only the pull header text changes.
        if (Math.abs(overScrollTop) < maxPullDistance) {//当位移小于最大下拉距离时
            if (headerView != null) {
                if (isReset) {//下拉刷新
                    if (isPullEnable) {
                        mProgressIv.setVisibility(GONE);
                        mRefreshDesc.setText(R.string.header_pulling);
                        mArrowIv.setVisibility(VISIBLE);
                        mArrowIv.animate().rotation(180f);
                    }
                } else {//上拉加载更多
                    if (isPushEnable) {
                        // The footer text picks one of three strings: the end text if setEnd(true)
                        // was called, otherwise one chosen by whether the drag passed two thirds
                        // of maxPullDistance (160 px when the max is 240).
                        if(isEnd) {
                            ((TextView) headerView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_end));
                        } else if (Math.abs(totalConsumeDistance) > maxPullDistance / 1.5) {
                            ((TextView) headerView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_pull));
                        }else{
                            ((TextView) headerView).setText(ResourcesUtil.getString(getContext(), R.string.b_swipe_on));
                        }
                    }
                }
            }
            if (overScrollTop > 0) {
                // For a pull, the offset is the distance from the header's current top to targetY,
                // so the header top becomes exactly targetY.
                setTargetOffsetTopAndBottom(targetY - pullViewOffSetTop);
            } else {
                // For a push, the views move up by the change in targetY since the last event.
                // Example: previousTargetY -120 and targetY -60 give an offset of -60. A total
                // back at zero puts them at rest, also after a pull, which keeps no previousTargetY.
                setTargetOffsetTopAndBottom(overScrollTop == 0 ? targetY - pullViewOffSetTop : -(targetY - previousTargetY));
                previousTargetY = targetY;
            }

        } else {
            if (isReset && isPullEnable) {
                mRefreshDesc.setText(R.string.header_release);
            }
        }
    }

    /**
     * Marks that no more data is available; the footer then shows the end text during a push. A
     * new pull clears it in onNestedPreScroll.
     */
    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is the wanted header top. Offsetting by its difference from the
        // current top keeps all three views moving together.
        final int targetTop = (int) animation.getAnimatedValue();
        setTargetOffsetTopAndBottom(targetTop - pullView.getTop());
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The progress indicator is started only for a pull that is going into the refreshing
        // state, not for snap-backs or pushes.
        if (isPullEnable && !isCancel && (isPull && null != mProgressIv)) {
            mArrowIv.setVisibility(GONE);
            mRefreshDesc.setText(R.string.header_refreshing);
            mProgressIv.setVisibility(VISIBLE);
            Drawable d = mProgressIv.getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).start();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The last gesture's total is still stored here, because only onNestedScrollAccepted
        // clears it, so its sign tells which listener to notify.
        if (isRefreshing) {
            boolean isPull = totalConsumeDistance > 0;
            View refreshView = isPull ? pullView : pushView;
            if (isPull) {
                mArrowIv.setVisibility(GONE);
                mRefreshDesc.setText(R.string.header_finish);
                mProgressIv.setVisibility(GONE);
            } else {
                ((TextView) refreshView).setText("加载中...");
            }
            // Both listener types share onRefresh. The views stay at the held position until
            // setRefreshing(false) calls reset().
            RefreshListener refreshListener = isPull ? pullRefreshListener : pushRefreshListener;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            // Records the held position so a later relayout keeps the views there.
            pullViewOffSetTop = pullView.getTop();
        } else {
            // When a snap-back ends, reset() stops the progress indicator and notifies both
            // listeners through onRefreshEnd.
            reset();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Header, content and footer always move by the same amount, and pullViewOffSetTop is then
     * re-read so onLayout reproduces the shift.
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

    private void finishSpinner(int totalConsumeDistance) {
        // Gesture flags are cleared first, so the next drag can call onStartPull/onStartPush
        // again.
        isCancel = false;
        isPull = false;
        isStartRefresh = false;
        // A refresh starts only past maxPullDistance and only in an enabled direction. Every other
        // case falls through to a snap-back with isRefreshing false.
        if (Math.abs(totalConsumeDistance) > maxPullDistance && (isPullEnable || isPushEnable)) {
            if (totalConsumeDistance > 0 && isPullEnable) {
                // The arrow returns from the 180-degree rotation that moveSpinner gave it while
                // dragging.
                mArrowIv.animate().rotation(0.f);
                isRefreshing = true;
                startAnim(false, true);
                return;
            }
            if (totalConsumeDistance < 0 && isPushEnable) {
                isRefreshing = true;
                startAnim(false, false);
                return;
            }
        }
        isRefreshing = false;
        startAnim(true, false);
    }

    /**
     * 下拉回弹表现
     *
     * @param isCancel 是否回正
     * @param isPull   是否下拉
     */
    private void startAnim(boolean isCancel, boolean isPull) {
        this.isCancel = isCancel;
        this.isPull = isPull;
        ValueAnimator animator;
        // The same class handles updates and lifecycle for every animator, and the isCancel/isPull
        // fields set above tell those callbacks which case is running.
        if (isCancel) {
            animator = ValueAnimator.ofInt(pullViewOffSetTop, originViewOffsetTop);
            animator.setInterpolator(mDecelerateInterpolator);
            // Duration scales with the drag and is capped at 400 ms. Example: a total of 120 with
            // max 240 gives 120*400/240 = 200 ms.
            animator.setDuration(Math.min(400, Math.abs(totalConsumeDistance) * 400 / maxPullDistance));
            animator.addUpdateListener(this);
            animator.addListener(this);
        } else {
            if (isPull) {
                // The pull hold position puts the header top at maxPullDistance +
                // originViewOffsetTop (240 - 120 = 120). That shifts all views down by
                // maxPullDistance from rest.
                animator = ValueAnimator.ofInt(pullViewOffSetTop, maxPullDistance - Math.abs(originViewOffsetTop));
            } else {
                // The push hold position puts the header top at -240 - 120 = -360, so all views
                // shift up by maxPullDistance and the footer top rests at height - 240.
                animator = ValueAnimator.ofInt(pullViewOffSetTop, -maxPullDistance + originViewOffsetTop);
                if (mProgressIv.getDrawable() != null && mProgressIv.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mProgressIv.getDrawable()).stop();
                }
            }
            animator.setInterpolator(mDecelerateInterpolator);
            animator.setDuration(Math.min(400, Math.abs(totalConsumeDistance) * 400 / maxPullDistance));
            animator.addUpdateListener(this);
            animator.addListener(this);
        }
        animator.start();
    }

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

    public boolean isChildScrollToTop() {
        if (null != childScrollUpCallback) {
            // A custom callback overrides all built-in checks; the layout counts as at top when
            // canChildScrollDown() returns false.
            return !childScrollUpCallback.canChildScrollDown();
        }
        if (contentView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) contentView;
            int dataCount = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // An empty or missing adapter leaves dataCount 0. For a LinearLayoutManager this falls
            // through to false, so pulls are not accepted on an empty list.
            if (null != recyclerView.getAdapter()) {
                dataCount = recyclerView.getAdapter().getItemCount();
            }
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                if (dataCount > 0) {
                    //找到第一个完全被显示的子项的Position
                    int firstVisiblePos = linearManager.findFirstCompletelyVisibleItemPosition();
                    return firstVisiblePos == 0;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The staggered check reads one entry per span and treats the content as at top if
                // any span shows item 0 completely.
                int[] firstCompletelyVisibles = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                for (int firstCompletelyVisible : firstCompletelyVisibles) {
                    if (firstCompletelyVisible == 0) {
                        return true;
                    }
                }
            }
            return false;
        } else if (contentView instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) contentView;
            return nestedScrollView.getScrollY() == 0;
        } else {
            // Any other content is judged only by canScrollVertically(-1) being false.
            return !contentView.canScrollVertically(-1);
        }
    }

    public boolean isChildScrollToBottom() {
        if (null != childScrollUpCallback) {
            // A custom callback overrides all built-in checks; the layout counts as at bottom when
            // canChildScrollUp() returns false.
            return !childScrollUpCallback.canChildScrollUp();
        }
        // Being at the top wins. Content that is at both ends, such as a short list, is reported
        // as not at bottom, so only pulls start.
        if (isChildScrollToTop()) {
            return false;
        }
        if (contentView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) contentView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (null != adapter) {
                int dataCount = adapter.getItemCount();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (dataCount > 0) {
                        //找出最后一个完全被显示的子项的Position
                        int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        //如果该子项属于最后一个子项，说明RecyclerView滚动到了底部
                        return lastVisiblePos == (dataCount - 1);
                    }
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    int[] lastCompletelyVisibles = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                    for (int lastCompletelyVisible : lastCompletelyVisibles) {
                        if (lastCompletelyVisible == (dataCount - 1))
                            return true;
                    }
                }
            }
            return false;
        } else if (contentView instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) contentView;
            View child = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
            // At bottom means the scroll position equals the last child's height minus the scroll
            // view's own height.
            return child != null && (nestedScrollView.getScrollY() == (child.getMeasuredHeight() - nestedScrollView.getMeasuredHeight()));
        } else {
            // Any other content is judged only by canScrollVertically(1) being false.
            return !contentView.canScrollVertically(1);
        }
    }

    /**
     * 下拉刷新回调接口
     */
    public interface PullRefreshListener extends RefreshListener {

        void onStartPull();
    }

    /**
     * 上拉加载更多回调接口
     */
    public interface PushRefreshListener extends RefreshListener {

        void onStartPush();
    }

    /**
     * Shared callbacks: onRefresh fires when a hold animation ends, and onRefreshEnd fires from
     * reset().
     */
    private interface RefreshListener {

        void onRefresh();

        void onRefreshEnd();
    }

    /**
     * No-op implementation so callers override only the callbacks they need.
     */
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

    public void setPullRefreshListener(PullRefreshListener pullRefreshListener) {
        this.pullRefreshListener = pullRefreshListener;
    }

    public void setPushRefreshListener(PushRefreshListener pushRefreshListener) {
        this.pushRefreshListener = pushRefreshListener;
    }

    private static final AnimationDrawable loadingAnim = new AnimationDrawable();

    /**
     * Only a false argument acts: it clears the refreshing state and returns the views to rest
     * through reset(), which reopens onStartNestedScroll.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (!isRefreshing) {
            this.isRefreshing = false;
            reset();
        }
    }

    void setAnimationProgress(View pushView, float progress) {
        ViewCompat.setScaleX(pushView, progress);
        ViewCompat.setScaleY(pushView, progress);
    }

    void reset() {
        LogProxy.i(TAG, "reset: " + (pushView != null));
        if (mProgressIv != null) {
            Drawable d = mProgressIv.getDrawable();
            if (d instanceof Animatable) {
                Animatable a = (Animatable) d;
                if (a.isRunning()) {
                    a.stop();
                }
            }
        }
        // The footer text is restored here because onAnimationEnd replaced it with the loading
        // text.
        if (pushView != null && isPushEnable) {
            pushView.setText("上拉加载更多");
        }
        // Both listeners get onRefreshEnd whichever direction triggered the refresh.
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefreshEnd();
        }
        if (pushRefreshListener != null) {
            pushRefreshListener.onRefreshEnd();
        }
        // Moves everything back by the gap between the current and resting header top, then pins
        // the stored offset to the resting value.
        setTargetOffsetTopAndBottom(originViewOffsetTop - pullViewOffSetTop);
        pullViewOffSetTop = originViewOffsetTop;
    }

    public void setChildScrollUpCallback(OnChildScrollUpCallback childScrollUpCallback) {
        this.childScrollUpCallback = childScrollUpCallback;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * These runtime switches are checked only in onStartNestedScroll, separately from the
     * pullEnable/pushEnable attributes, which control the visuals and the refresh trigger.
     */
    private boolean isDisablePull;
    private boolean isDisablePush;

    public void setDisablePull(boolean disablePull) {
        isDisablePull = disablePull;
    }

    public void setDisablePush(boolean disablePush) {
        isDisablePush = disablePush;
    }
}
