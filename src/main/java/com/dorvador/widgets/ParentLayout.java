/*
 * Hosts a full-size OFDView and, in landscape, a text panel on the right whose width mTextWidth
 * runs from TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE to TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE. setTextWidth
 * narrows the OFDView by that width and moves the edit text and the drag handle with it. A press
 * on the handle feeds the GestureDetector, whose scroll, fling and tap callbacks drag the panel or
 * slide it through startRightTextAnimation and RightTextAnimation. In MODE_MASK_WRITE every touch
 * goes to areaMotionEvent, which draws a dashed rectangle on a full-screen MaskEmptyView and on
 * release adds a MaskWriteView over that rectangle. onConfigurationChanged records what was open
 * and closes the text panel, and a post from onSizeChanged later restores the panel, the empty
 * view and the mask box, while portrait text calls go to the OFDView instead.
 */
package com.dorvador.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.textdocument.TextDocUtils;
import com.dorvador.ofdview.tools.Utils;

public class ParentLayout extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Default mode: touches reach the children, and the drag-handle logic in onTouchEvent applies.
     */
    public static int MODE_EMPTY = 0;
    /**
     * Area-writing mode: dispatchTouchEvent sends every event to areaMotionEvent, so no child sees
     * it; it drops back to MODE_EMPTY after one rectangle is drawn.
     */
    public static int MODE_MASK_WRITE = 1;

    private static final String TAG = "ParentLayout";

    //手势监听
    private GestureDetector mGestureDetector;

    //绘制过滤器
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    //文档展示View
    private OFDView mOFDView;

    //文本编辑工具类
    private TextDocUtils textDocUtils;
    /**
     * 竖向文档时移动的最小距离
     */
    public static int TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE = 0;

    /**
     * 竖向文档时移动的最大距离
     */
    public static int TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE = 1000;

    /**
     * 文字View是否处于展开状态
     */
    private boolean mIsOpenTextView;

    /**
     * 文字View当前的宽度
     */
    public int mTextWidth;

    /**
     * Last path passed to setTypeface, stored whatever the orientation so getFontUrl can return
     * it.
     */
    private String fontUrl;


    //----------------------抽屉拖拽逻辑
    /**
     * 拖拽按钮是否被按下
     */
    private boolean mIsDragTextTouch;


    /**
     * 手指触到按钮的位移
     */
    private float offsetX;

    /**
     * Drawn width of the drag handle, 30 dp in pixels set in initView; setTextWidth also adds it
     * to the edit text's left edge so the text starts to the right of the handle.
     */
    public float mDragWidth;

    /**
     * Handle height derived from mDragWidth to keep the bitmap's aspect ratio; e.g. a 40x120
     * bitmap with mDragWidth 90 px gives 90 / (40/120) = 270 px.
     */
    public float mDragHeight;

    //----------------------抽屉拖拽逻辑结束

    //----------------------竖向文档模式
    /**
     * 是否开启竖向文档模式
     */
    private boolean mIsOpenText;

    /**
     * 抽屉拖拽按钮位图
     */
    private Bitmap mBitmapDrag;
    //----------------------竖向文档模式结束

    private int mMode;

    //----------------------区域书写相关
    private float mStartX = Float.NaN;

    /**
     * NaN in the start and end fields marks that no ACTION_DOWN has been seen in area-writing
     * mode; MOVE and UP are ignored until one arrives, and UP resets all four to NaN.
     */
    private float mStartY = Float.NaN;

    private float mEndX = Float.NaN;

    private float mEndY = Float.NaN;

    /**
     * Box placed over mMaskRectF; openMaskWrite replaces it each time it runs and exitMaskWrite
     * removes it.
     */
    private MaskWriteView mMaskView;

    /**
     * 全屏的View 用来监听屏幕事件
     */
    private MaskEmptyView mEmptyView;
    //----------------------区域书写相关结束

    //屏幕旋转之后固定电子区域书写位置、状态
    public RectF  mMaskRectF;
    /**
     * Most recent width animation; slideTextView ignores calls while it is still running.
     */
    private ValueAnimator valueAnimator;

    /**
     * 是否开启 竖向文档
     */
    public boolean mConfigurationChangedOpenText;
    /**
     * Set in onConfigurationChanged when the empty view is attached or text is open, and cleared by the posted
     * restore in onSizeChanged, which runs only while this flag is set, text-mode restore
     * included.
     */
    public boolean mConfigurationChanged;

    public ParentLayout(Context context) {
        this(context, null);
    }

    public ParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * The no-argument Handler binds to the thread that builds the view, so the text that
     * getContent loads in the background reaches setTextContent on that thread through msg.obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

                    textDocUtils.setTextContent((String) msg.obj);
        }
    };

    /**
     * 初始化View及相关设置
     */
    public void initView() {
        // Needed so FrameLayout calls onDraw, which paints the background and the drag handle.
        setWillNotDraw(false);

        //设置抗锯齿
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        //初始化竖向文档编辑工具类
        textDocUtils = new TextDocUtils();

        //初始化文档ofdView
        mOFDView = new OFDView(getContext());
        // This layout is its own gesture listener; onTouchEvent feeds it only the events of a
        // gesture that began on the drag handle.
        mGestureDetector = new GestureDetector(getContext(), this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mOFDView.setLayoutParams(layoutParams);
        // The OFDView is the first child, so the empty view and mask view added later are drawn
        // above it.
        addView(mOFDView);


        //抽屉按钮逻辑
        mBitmapDrag = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_reviser_drag);
        int mBitmapDragWidth = mBitmapDrag.getWidth();
        int mBitmapDragHeight = mBitmapDrag.getHeight();
        mDragWidth = Utils.dp2px(getContext(), 30.0F);
        // Both sizes are cast to float first so the ratio keeps its fraction.
        float widthHeight = (float) mBitmapDragWidth / (float) mBitmapDragHeight;
        mDragHeight = mDragWidth / widthHeight;
    }

    /**
     * 设置模式
     * @param mode
     */
    public void setMode(int mode){
        // Entering MODE_MASK_WRITE attaches the full-screen empty view so the dashed selection
        // rectangle has a view to be drawn on.
        this.mMode=mode;
        if (mode==MODE_MASK_WRITE) openEmptyView();
    }

    /**
     * Landscape adds the edit text before animating open, or hides the keyboard before animating
     * closed, and RightTextAnimation then sets mIsOpenText. Portrait hands the whole call to the
     * OFDView, and any other orientation does nothing.
     */
    public void openText(boolean isOpen, AnimationListener animationListener) {
        int orientation = getContext().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOpen) {
                textDocUtils.addLandscapeEditText(this);
            } else {
                textDocUtils.hideKeyboard(mOFDView.getContext());
            }
            startRightTextAnimation(isOpen, animationListener, true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOFDView.openText(isOpen, animationListener);
        }
    }

    /**
     * The path is stored, then applied only to the component that shows text in the current
     * orientation; the other component does not receive it here.
     */
    public void setTypeface(String fontPath) {
        fontUrl=fontPath;
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textDocUtils.setTypeface(fontPath);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOFDView.setTypeface(fontPath);
        }
    }
    public String getFontUrl(){
        return fontUrl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter turns on anti-aliasing and bitmap filtering, which smooths the scaled handle
        // bitmap.
        canvas.setDrawFilter(paintFlagsDrawFilter);

        Drawable bgDrawable = getBackground();

        //设置父布局的背景颜色
        if (bgDrawable == null) {
            // With no background drawable, the OFDView's background color fills the whole layout,
            // including the area the narrowed OFDView does not cover.
            canvas.drawColor(mOFDView.getOfdViewBackgroundColor());
        } else {
            bgDrawable.draw(canvas);
        }

        //竖向文档模式，绘制抽屉
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The handle is drawn only in landscape with text mode on and a bitmap that is not
            // recycled, scaled into getRectF.
            if (mIsOpenText && mBitmapDrag != null && !mBitmapDrag.isRecycled()) {//抽屉
                Rect srcRect = new Rect(0, 0, mBitmapDrag.getWidth(), mBitmapDrag.getHeight());
                RectF dstRectF = getRectF();
                canvas.drawBitmap(mBitmapDrag, srcRect, dstRectF, null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In area-writing mode the children are skipped and the event goes straight to this
        // layout's onTouchEvent.
        if (mMode == MODE_MASK_WRITE) return onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (mMode == MODE_MASK_WRITE) {
            return areaMotionEvent(event);
        }
        
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isOpenText()) {
            // A drag starts only when ACTION_DOWN lands inside the handle rectangle; later events
            // of the gesture reach the detector while mIsDragTextTouch stays true.
            if (event.getAction() == MotionEvent.ACTION_DOWN && Utils.onTouchContent(event, getRectF())) {
                mIsDragTextTouch = true;
            }

            if (mIsDragTextTouch) {

                //重置 滑动偏移量
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The overflow that onScroll keeps is cleared before the last event reaches
                    // the detector, so the next drag starts with none.
                    offsetX = 0;
                }

                mGestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsDragTextTouch = false;
                    return true;
                }
            }
        } else {
            // Outside landscape text mode, any drag in progress is dropped.
            mIsDragTextTouch = false;
        }

        // Every event is consumed, so this layout keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * 区域书写 开启区域书写.
     *
     * @param event
     */
    private boolean areaMotionEvent(MotionEvent event) {
        // Stops ancestors from taking the gesture while the rectangle is drawn; ACTION_UP releases
        // this again.
        requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(mStartX) || Float.isNaN(mStartY)) {
                    break;
                }
                mEndX = x;
                mEndY = y;
                // min and max order the corners for any drag direction; e.g. start (200,300) and
                // current (50,100) give left 50, top 100, right 200, bottom 300.
                float left = Math.min(mStartX, mEndX);
                float top = Math.min(mStartY, mEndY);
                float right = Math.max(mStartX, mEndX);
                float bottom = Math.max(mStartY, mEndY);
                mEmptyView.setDashRectF(new RectF(left, top, right, bottom));
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                if (Float.isNaN(mStartX) || Float.isNaN(mStartY)) {
                    break;
                }
                mEndX = x;
                mEndY = y;
                left = Math.min(mStartX, mEndX);
                top = Math.min(mStartY, mEndY);
                right = Math.max(mStartX, mEndX);
                bottom = Math.max(mStartY, mEndY);
                // The dashed preview is cleared, the box is placed at the final rectangle and the
                // mode returns to MODE_EMPTY, so one drag makes one box.
                mEmptyView.setDashRectF(null);
                openMaskWrite(new RectF(left, top, right, bottom));
                setMode(MODE_EMPTY);

                // NaN again, so the next rectangle needs a new ACTION_DOWN.
                mEndX = Float.NaN;
                mEndY = Float.NaN;
                mStartX = Float.NaN;
                mStartY = Float.NaN;
                break;
        }
        return true;
    }



    /**
     * 设置竖向文档模式状态
     *
     * @param isOpenText true or false
     */
    public void setTextMode(boolean isOpenText) {
        // Switches the landscape panel without animation. Turning it on adds the edit text, jumps
        // to full width and reloads the text in the background; turning it off hides the keyboard,
        // removes the edit text and collapses the panel.
        mIsOpenText = isOpenText;
        if (isOpenText) {
            textDocUtils.addLandscapeEditText(this);
            setTextWidth(TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            getContent();
        } else {
            textDocUtils.hideKeyboard(getContext());
            textDocUtils.removeLandscapeEditText(this);
            setTextWidth(TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Restoring waits for the new size, and post defers it until after this pass so the
        // measured sizes that setTextWidth and getRectF use are current.
        if (mConfigurationChanged){
            post(new Runnable() {
                @Override
                public void run() {
                    if (mConfigurationChangedOpenText) {
                        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setTextMode(true);
                        } else {
                            mOFDView.setTextMode(true);
                        }
                        mConfigurationChangedOpenText = false;
                    }


                    // The empty view is removed and built again rather than kept across the size
                    // change.
                    if (isOpenEmptyView()) {
                        exitEmptyView();
                        openEmptyView();
                    }

                    // mMaskRectF keeps coordinates from before the change, so the box is rebuilt
                    // at the same position; openMaskWrite returns early if it is null.
                    if (isOpenMaskWrite()) {
                        openMaskWrite(mMaskRectF);
                    }

                    mConfigurationChanged = false;
                }
            });

        }
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The open state is read from whichever component holds it before both are closed below.
        if (mIsOpenText || mOFDView.isOpenText()) {
            mConfigurationChangedOpenText = true;
            mConfigurationChanged = true;
        }
        if (isOpenEmptyView()) mConfigurationChanged = true;


        //删除竖向文字编辑框
        setTextMode(false);
        // Both sides are closed and the OFDView is reset to full size, so the new orientation
        // starts from a plain layout; reopening happens in onSizeChanged.
        mOFDView.setTextMode(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mOFDView.setLayoutParams(layoutParams);

        super.onConfigurationChanged(newConfig);
    }


    /**
     * 设置textview 和 OFDView 的宽度
     *
     * @param textWidth
     */
    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
        // The edit text starts at the panel's left edge plus the handle width; e.g. measured width
        // 2000, text width 1000 and a 90 px handle give 1090, and the OFDView gets width 1000.
        float editTextLeft = getMeasuredWidth() - mTextWidth + mDragWidth;
        textDocUtils.setEditTextLeft((int) editTextLeft);
        LayoutParams layoutParams = (LayoutParams) mOFDView.getLayoutParams();
        // The OFDView's existing params are changed in place so it fills what the panel leaves.
        layoutParams.width = getMeasuredWidth() - mTextWidth;

        // mIsOpenTextView changes only at the two ends; a width in between keeps the last value,
        // which the toggle branch of startRightTextAnimation reads.
        if (mTextWidth == 0) {
            mIsOpenTextView = false;
        } else if (mTextWidth == TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE) {
            mIsOpenTextView = true;
        }

        invalidate();
    }

    /**
     * 获取拖拽按钮的区域
     */
    public RectF getRectF() {
        // The handle sits on the panel's left edge, centred vertically; e.g. a 2000x1200 view,
        // text width 1000 and a 90x270 handle give (1000, 465, 1090, 735). With the panel closed
        // it starts at the right edge.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        float left = measuredWidth - mTextWidth;
        float top = measuredHeight / 2f - mDragHeight / 2f;
        float right = left + mDragWidth;
        float bottom = top + mDragHeight;
        return new RectF(left, top, right, bottom);
    }

    public OFDView getOFDView() {
        return mOFDView;
    }

    /**
     * 滑动View
     *
     * @param isOpenText        是否打开文档编辑 true: 打开竖向文档编辑 false: 关闭竖向文档编辑
     * @param animationListener 回调接口
     */
    public void slideTextView(boolean isOpenText, AnimationListener animationListener) {
        // A running animation is not interrupted; the call is ignored.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }

        // mIsOpenTextView is set opposite to the target, marking the current state as the other
        // end until setTextWidth reaches it.
        mIsOpenTextView = !isOpenText;

        startRightTextAnimation(isOpenText, animationListener, true);
    }

    /**
     * 滑动View
     *
     * @param animationListener 回调接口
     */
    public void slideTextView(AnimationListener animationListener) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        // Always closes: isChangeState is true and isOpenText false, so the width animates to
        // TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE and mIsOpenText ends false.
        startRightTextAnimation(false, animationListener, true);
    }

    /**
     * Landscape state is kept here, and portrait state in the OFDView.
     */
    public boolean isOpenText() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mIsOpenText;
        }
        return mOFDView.isOpenText();
    }

    /**
     * 开启竖向文档动画
     *
     * @param isOpenText        是否打开竖向文档编辑
     * @param animationListener 回调监听
     */
    public void startRightTextAnimation(boolean isOpenText, AnimationListener animationListener, boolean isChangeState) {
        // With isChangeState the target end comes from isOpenText; otherwise the animation toggles
        // away from the end that mIsOpenTextView marks. It starts from the current width, so a
        // half-dragged panel covers only the remaining distance in the same 400 ms.
        if (isChangeState) {
            if (isOpenText) {
                valueAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            } else {
                valueAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
            }
        } else {
            if (mIsOpenTextView) {
                valueAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MIN_MOVE);
            } else {
                valueAnimator = ValueAnimator.ofInt(mTextWidth, TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE);
            }
        }
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        RightTextAnimation rightTextAnimation = new RightTextAnimation(isOpenText, animationListener, isChangeState);
        valueAnimator.addUpdateListener(rightTextAnimation);
        valueAnimator.addListener(rightTextAnimation);
        valueAnimator.start();

        // The text is reloaded on a background thread at every animation start, whether opening or
        // closing.
        getContent();

    }

    /**
     * 开启区域书写
     *
     * @param rectF 书写的小方块
     */
    public void openMaskWrite(RectF rectF) {
        // A null rectangle is ignored, which lets onSizeChanged call this even when no rectangle
        // was saved.
        if (rectF == null) return;

        mMaskRectF = rectF;

        // The previous box is removed, so at most one mask view stays attached.
        if (isOpenMaskWrite()) {
            removeView(mMaskView);
        }
        if (!isOpenEmptyView()) {
            openEmptyView();
        }
        // The empty view receives the OFDView's content rectangle and the box before the box view
        // is added.
        mEmptyView.setWriteMaskRectF(mOFDView.getContentRect(),mMaskRectF);
        mMaskView = new MaskWriteView(getContext());
        // The box view is sized and offset with margins to cover the rectangle, truncated to whole
        // pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) mMaskRectF.width(), (int) mMaskRectF.height());
        layoutParams.leftMargin = (int) mMaskRectF.left;
        layoutParams.topMargin = (int) mMaskRectF.top;
        mMaskView.setLayoutParams(layoutParams);
        addView(mMaskView);
    }

    private void openEmptyView() {
        // The guard means repeated calls leave at most one empty view attached.
        if (!isOpenEmptyView()) {
            mEmptyView = new MaskEmptyView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mEmptyView.setLayoutParams(layoutParams);
            addView(mEmptyView);
        }
    }

    /**
     * 是否开启了区域书写
     */
    public boolean isOpenMaskWrite() {
        // && binds before ||, so this is true when the mask view is attached, or whenever
        // area-writing mode is on even before any box exists.
        return mMaskView != null && mMaskView.getParent() != null || mMode == MODE_MASK_WRITE;
    }

    private boolean isOpenEmptyView() {
        return mEmptyView != null && mEmptyView.getParent() != null;
    }


    /**
     * 退出区域书写
     */
    public void exitMaskWrite() {
        if (isOpenMaskWrite()) {
            removeView(mMaskView);
        }
        exitEmptyView();
        // The rectangle is cleared, so a later configuration change restores no box.
        mMaskRectF = null;
        setMode(MODE_EMPTY);
    }
    private void exitEmptyView() {
        if (isOpenEmptyView()) removeView(mEmptyView);
    }

    /**
     * 动画监听类
     */
    public class RightTextAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        boolean isOpenText;
        AnimationListener animationListener;
        private boolean isChangeState;

        public RightTextAnimation(boolean isOpenText, AnimationListener animationListener, boolean isChangeState) {
            this.isOpenText = isOpenText;
            this.animationListener = animationListener;
            this.isChangeState = isChangeState;
        }

        @Override
        public void onAnimationStart(Animator animation) {

            //竖向文档编辑模式，禁用书写状态
            mOFDView.setRefrshPen(false);

            // Opening sets text mode at once so the handle is drawn during the slide; closing
            // waits until the end.
            if (isChangeState && isOpenText) {
                mIsOpenText = isOpenText;
            }

            if (animationListener != null) animationListener.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            if (isChangeState) {
                // Closing removes the edit text only after the panel has fully collapsed.
                mIsOpenText = isOpenText;

                if (!mIsOpenText) {
                    textDocUtils.removeLandscapeEditText(ParentLayout.this);
                }
            }

            // The keyboard opens whenever text mode is on at the end, including toggle animations
            // that leave mIsOpenText unchanged.
            if (mIsOpenText) {
                textDocUtils.openKeyboard(mOFDView.getContext());
            }
            if (animationListener != null) animationListener.onAnimationEnd(animation);

            //竖向文档动画结束，启用书写状态
            mOFDView.setRefrshPen(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Pen refresh is turned back on here as in onAnimationEnd.
            if (animationListener != null) animationListener.onAnimationCancel(animation);

            //竖向文档动画取消，启用书写状态
            mOFDView.setRefrshPen(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (animationListener != null) animationListener.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame applies the interpolated width through setTextWidth, which resizes the
            // OFDView and moves the handle.
            int curValue = (int) animation.getAnimatedValue();
            setTextWidth(curValue);

            if (animationListener != null) animationListener.onAnimationUpdate(animation);
        }
    }

    public void getContent() {
        // getTextDocument runs on a new thread, and the result goes through handler so
        // setTextContent runs on the thread that created the layout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String textDocument = mOFDView.getDocument().getTextDocument();
                Message obtain = Message.obtain();
                obtain.obj=textDocument;
                handler.sendMessage(obtain);

            }
        }).start();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * offsetX holds drag distance that could not be applied because the width hit an end, and a
     * drag in the other direction pays it back before the width moves. GestureDetector's distanceX
     * is previous x minus current x, so dragging left gives a positive value and widens the panel.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //开启文档编辑，且文档向左拉伸过。
        if (offsetX > 0 && distanceX < 0) {
            // e.g. offsetX 50 and distanceX -30: 20 is still owed and nothing moves; with
            // distanceX -80, offsetX becomes 0 and -30 is applied.
            if (offsetX + distanceX >= 0) {
                offsetX += distanceX;
                distanceX = 0;
            } else if (offsetX + distanceX < 0) {
                distanceX += offsetX;
                offsetX = 0;
            }
        } else if (offsetX < 0 && distanceX > 0) {//开启文档编辑，且手指按住按钮，由向左移动变成向右移动
            if (offsetX + distanceX <= 0) {
                offsetX += distanceX;
                distanceX = 0;
            } else if (offsetX + distanceX > 0) {
                distanceX += offsetX;
                offsetX = 0;
            }
        }

        //移动前的宽度
        float oldTextWidth = mTextWidth;


        //最后移动的距离
        float remainTextWidth = mTextWidth + distanceX;
        // The width is clamped to the range 0 to TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE.
        if (remainTextWidth >= TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE) {
            remainTextWidth = TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE;
        } else if (remainTextWidth <= 0) {
            remainTextWidth = 0;
        }
        setTextWidth((int) remainTextWidth);

        //叠加溢出距离
        offsetX += distanceX - (remainTextWidth - oldTextWidth);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling (positive velocityX) closes the panel, and any other fling opens it.
        if (velocityX > 0) {
            slideTextView(false, null);
        } else {
            slideTextView(true, null);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // A single tap on the handle closes the panel.
        slideTextView(null);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap on the handle also closes the panel.
        slideTextView(null);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

}
