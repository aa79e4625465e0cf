/*
 * Hosts a paged document viewer inside a FrameLayout. It decodes a document on a cached thread
 * pool. When decoding reports success, it starts background rendering, eraser, annotation and
 * magnifier tasks and hands the document to a ContentManager. Drawing and size changes go, in a
 * fixed order, to the content, revise, drag-revise, text and drag-text managers. Touch events are
 * routed by priority: drag-text, then drag-revise, then revise, then the content area. A flag for
 * each layer holds a gesture from ACTION_DOWN to ACTION_UP. mRecycled gates loading, drawing and
 * resizing, and detaching shuts down the executor and releases resources.
 */
package com.dorvador.ofdview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.content.StetchManager;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OffsetChangeListener;
import com.dorvador.ofdview.interfaces.OnAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnClearAnnotationModelListener;
import com.dorvador.ofdview.interfaces.OnClickScrollBarListener;
import com.dorvador.ofdview.interfaces.OnCustomOperationViewListener;
import com.dorvador.ofdview.interfaces.OnDoubleTouchListener;
import com.dorvador.ofdview.interfaces.OnEbenStrokeRecognizerListener;
import com.dorvador.ofdview.interfaces.OnEraserAnnotationListener;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnFullscreenListener;
import com.dorvador.ofdview.interfaces.OnLoadCompleteListener;
import com.dorvador.ofdview.interfaces.OnModeListener;
import com.dorvador.ofdview.interfaces.OnNestedScrollingListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnPageChangeListener;
import com.dorvador.ofdview.interfaces.OnPageScrollListener;
import com.dorvador.ofdview.interfaces.OnPenAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnPenCacheListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.interfaces.OnScaleListener;
import com.dorvador.ofdview.interfaces.OnScrollListener;
import com.dorvador.ofdview.interfaces.OnSignListener;
import com.dorvador.ofdview.interfaces.OnSingleTouchListener;
import com.dorvador.ofdview.interfaces.OnThumbnailChangedListener;
import com.dorvador.ofdview.interfaces.OnTouchScrollListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.revise.DragReviseManager;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.scrollbar.ScrollHandle;
import com.dorvador.ofdview.tasks.AnnotAsyncTask;
import com.dorvador.ofdview.tasks.DecodingAsyncTask;
import com.dorvador.ofdview.tasks.EraserAsyncTask;
import com.dorvador.ofdview.tasks.MagnifierAsyncTask;
import com.dorvador.ofdview.tasks.RenderingAsyncTask;
import com.dorvador.ofdview.textdocument.DragTextManager;
import com.dorvador.ofdview.textdocument.TextManager;
import com.dorvador.ofdview.tools.AnimationManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.topview.TopLayout;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements both open callbacks so it can pass itself to DecodingAsyncTask as the completion
 * listener and as the error listener.
 */
public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener  {

    private static final String TAG = "OFDViewCore";

    private AnimationManager mAnimationManager;

    /**
     * Only load() assigns this field, and only one decode runs per load.
     */
    private DecodingAsyncTask mDecodingAsyncTask;
    public RenderingAsyncTask mRenderingAsyncTask;
    public EraserAsyncTask mEraserAsyncTask;
    public AnnotAsyncTask mAnnotAsyncTask;
    public MagnifierAsyncTask mMagnifierAsyncTask;

    private ExecutorService mExecutorService;

    /**
     * Gates the lifecycle: load() runs only while this is true, and onDraw and onSizeChanged skip
     * all manager work while it is true. Since it starts false, a view must be recycled before
     * load() is accepted.
     */
    private boolean mRecycled = false;

    private ScrollHandle mScrollHandle;
    /**
     * The 96 default holds only in edit mode, because initView replaces it with the display's
     * densityDpi.
     */
    private float mDpi = 96.0f;

    private View mDefaultScrollBar;
    private float mShowScrollBarVelocity;
    private boolean mScrollBarInverted;
    /**
     * openComplete passes this value unchanged to setScrollBarVisible, together with the stored
     * inversion flag and velocity.
     */
    private int mHideDelayedSecond = 2000;

    private int docOrderNumber;//多文档个数

    private boolean isContentTouch;

    /**
     * 打开成功事件
     */
    private OnLoadCompleteListener mOnLoadCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnPageChangeListener mOnPageChangeListener;
    private OnScrollListener mOnScrollListener;
    private OnScaleListener mOnScaleListener;
    private OnSingleTouchListener mOnSingleTouchListener;
    private OnDoubleTouchListener mOnDoubleTouchListener;
    private OffsetChangeListener mOffsetChangeListener;
    private OnAnnotationChangeListener mOnAnnotationChangeListener;
    private OnPenAnnotationChangeListener mOnPenAnnotationChangeListener;
    private OnEraserAnnotationListener mOnEraserAnnotationListener;
    private OnEbenStrokeRecognizerListener mOnEbenStrokeRecognizerListener;
    private OnNestedScrollingListener mOnNestedScrollingListener;
    private OnClearAnnotationModelListener mOnClearAnnotationModelListener;
    private OnThumbnailChangedListener mOnThumbnailChangedListener;
    private OnFullscreenListener mOnFullscreenListener;
    private OnModeListener mOnModeListener;
    private OnCustomOperationViewListener mOnCustomOperationViewListener;
    private OnTouchScrollListener mOnTouchScrollListener;
    private OnPageScrollListener mOnPageScrollListener;
    private OnSignListener mOnSignListener;
    private OnClickScrollBarListener mOnClickScrollBarListener;
    private OnPenCacheListener mOnPenCacheListener;
    private OnRecoveryChangeListener mOnRecoveryChangeListener;

    private boolean isLongPressOperateAnno;//悬浮工具长按事件拦截

    private boolean isSelectTapInMode;

    private String mProjectName;

    private String mCachePenUUID;

    private boolean mIsCachePen;

    /**
     * 是否允许同步PC客户端
     */
    private boolean syncPcClient;

    private boolean mIsEnableEraserSavedPen = true;


    /**
     * 是否配置便签
     */
    private boolean mIsConfigStickNote = false;

    /**
     * 便签注释
     */
    private String stickyFontName = "宋体";
    private float stickyFontSize = 18f;
    private int stickyFontColor = Color.BLACK;

    /**
     * 背景颜色
     */
    private int mOfdViewBackgroundColor = Color.LTGRAY;

    /**
     * BOX颜色
     */
    private int mBoxColor = Color.RED;//box框颜色
    private int mBoxClickColor = Color.parseColor("#5DBEF8");//box点击框颜色
    private int mTempBoxColor = Color.parseColor("#30000000");//box框选颜色

    private boolean mIsDragTextTouch;
    private boolean mIsDragReviseTouch;
    private boolean mIsReviseTouch;

    private RectF mSignRectF;
    private Bitmap mSignBitmap;
    private String mSignType;

    /**
     * 竖屏边距宽度距离
     */
    private int portraitDistance = -1;

    /**
     * 横屏边距宽度距离
     */
    private int landscapeDistance = -1;

    private boolean isClearPart = true;

    /**
     * 设置image填充方式
     */
    private boolean mIsFill;

    /**
     * OFD正文层
     */
    private ContentManager mContentManager;

    private View mWaterView;

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    private TopLayout mTopLayout;
    private HandWriteView mImmerseWriteView;
    public RecoverManager mRecoverManager;

    private IPenWrite penWriteView;

    private int mOperateUIMode;
    private boolean mIsScrollBarScrolling;
    private boolean mResetHorizontalTop;
    private boolean mHorizontalPageCenter;

    /**
     *手写插件类型
     */
    private int mWritePlugin;

    /**
     * 手写模式下是否允许页面滑动
     */
    private boolean mPenModeEnableMove;

    private ReviseManager mReviseManager;

    private AnnotationModel mReviseMoveAnnot;

    /**
     * 文字编辑层
     */
    private TextManager mTextManager;

    /**
     * 拖拽修订编辑层
     */
    private DragReviseManager mDragReviseManager;

    /**
     * 拖拽文字编辑层
     */
    private DragTextManager mDragTextManager;

    /**
     *拉伸
     */
    private StetchManager mStetchManager;

    private View mOperateView;
    private boolean mDismissWriteOutSideOperate;
    private boolean mHideOperateRepeatPoint;

    private String mRenderCachePath;

    private boolean mDoubleTabScale = true;

    public boolean mIsOnsizeChange = false;
    private boolean mIsRefrshPen = true;
    private boolean mIsClickEmptySave = true;//点击空白处是否保存

    private boolean mEnabledClickWaterMark;//启用水印点击
    private boolean mEnabledMultipleFingers = true;
    private boolean mOptimizePageChange = false;//启用翻页优化
    private boolean isTextAutoScale = true;
    private float[] mDashPattern;

    private float mOperationAnnotMargin = 0.0f;
    //自动语音定位
    private boolean mIsAutoVoiceLocation;

    private String mUserName = "";
    private String mUserID = "";
    private String mDataTag = "";

    private boolean mAutoValid;

    private boolean mAutoAddVersion;

    /**
     *是否自动签章
     */
    private boolean mAutoSign = true;
    private String mSignFormat = "yyyy/MM/dd";
    private String mSignInsideHorizontal = "Right";
    private int mSignFontColor = Color.BLACK;
    private float mSignFontSize = 18.0f;
    private float mSignIndentation;
    private float mSignAfterIndentation;
    private float mTextLinespacing;
    private boolean isSignMultiLine = false;
    private float mSignTimeIndentation = 0.5f;//时间文字缩进
    private boolean mSignSingleLine;
    private boolean mEqualTextSignSizeFollow;

    /**
     * 是否自动清除批注模式
     */
    private boolean mAutoCleanAnnotMode = true;

    private HashMap<Integer,Boolean> mMapAutoCleanAnnotMode = new HashMap<>();
    private HashMap<Integer,Boolean> mMapChangeOperate = new HashMap<>();

    /**
     * 箭头类型
     */
    private int mArrowType = 0;

    /**
     * 最小笔尖直径倍数
     */
    private float minPenExp = 0.0f;

    /**
     * 软笔批注是否根据页面大小自动设置笔迹粗细
     */
    private boolean mPenWidthFollow = true;

    /**
     * 是否显示页码
     */
    private boolean mIsShowPageNumber;

    private boolean mIsShowTip;

    private float mOperateViewVerticalMargin = 20.0f;
    private float mOperateViewHorizontalMagrin = 10.0f;

    /**
     * Last width and height handled by onSizeChanged. A repeated callback with the same size, for
     * example 1080x1920 twice, returns before stopAll and the manager updates.
     */
    private int changeW, changeH;

    /**
     * 设置优先清晰度
     */
    private boolean bestQuality = false;
    /**
     * Last event that landed inside the content rect. It is reused to synthesize an ACTION_UP when
     * the finger slides out of that rect mid-gesture.
     */
    private MotionEvent lastMotionEvent;

    /**
     * 文件打开失败
     */
    private boolean mLoadError = true;

    /**
     * 框线虚线样式
     */
    private PathEffect mBoxPathEffect = new DashPathEffect(new float[]{3, 2}, 1);

    private boolean mThumbnailLoad = true;
    private float mOperateMaxRatio = 1.0f;
    private int mReviseMaxWidth = 0;
    private boolean mIsEnabledSinglePageScaleFlip = true;
    private boolean mIsEnabledSinglePageFlip = true;
    private float mNormalQuality = 0.4f;
    private float mTopCoverHeight = 0.0f;
    private float mBottomCoverHeight = 0.0f;
    private boolean mEnabledScrollResilience = true;

    /**
     * 位图清晰度
     */
    private float mDefinition = 1.0f;

    private AreaAutoTextCompareCallback mAreaAutoTextCompareCallback;

    /**
     * 启动防止触屏事件是否需要屏蔽
     */
    private boolean stopTouch;

    public OFDViewCore(Context context) {
        this(context, null);
    }

    public OFDViewCore(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public OFDViewCore(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context,false);
    }

    /**
     * The constructors always pass isFirst as false, so a new ContentManager is created there. The
     * other managers are always created, each bound to this view.
     */
    private void initView(Context context,boolean isFirst) {
        // The hardware layer is set before the edit-mode check, so it also applies in layout
        // previews, where nothing else is initialized.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (isInEditMode()) {
            return;
        }
        // FrameLayout skips onDraw by default. Clearing this flag makes the background and manager
        // layers paint.
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
        // A cached pool makes threads on demand, so the decoder and the four long-running tasks
        // started in openComplete can run at the same time instead of queuing.
        mExecutorService = Executors.newCachedThreadPool();
        mScrollHandle = new ScrollHandle(getContext());
        mAnimationManager = new AnimationManager(this);
        if (!isFirst) {
            mContentManager = new ContentManager(this);
        }
        mDragReviseManager = new DragReviseManager(this);
        mReviseManager = new ReviseManager(this);
        mStetchManager = new StetchManager(this);
        mDragTextManager = new DragTextManager(this);
        mTextManager = new TextManager(this);
        mRecoverManager = new RecoverManager(this);

        // Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas in
        // onDraw, without changing the managers' own Paint objects.
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs on every callback, before the same-size, edit-mode and recycled checks that follow.
        mContentManager.beforeSizeChange();
        Logger.i(TAG, "onSizeChanged:w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh+",changeW="+changeW+",changeH="+changeH);
        super.onSizeChanged(w, h, oldw, oldh);
        if (changeW == w && changeH == h) {
            return;
        }
        changeW = w;
        changeH = h;
        if (isInEditMode()) {
            return;
        }
        if (mRecycled) {
            return;
        }

        // Work in progress is stopped before the managers recompute their layouts for the new
        // size.
        stopAll();
        mContentManager.onSizeChanged(w, h, oldw, oldh);
        mReviseManager.onSizeChanged(w, h, oldw, oldh);
        mTextManager.onSizeChanged(w, h, oldw, oldh);
        // Public flag that stays set after the first real resize. Nothing shown here clears it.
        mIsOnsizeChange = true;
    }

    public boolean isStopTouch(){
        return  stopTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While loading has failed or not yet completed, every touch is consumed and nothing
        // reaches the managers.
        if (isLoadError()) {
            return true;
        }
        // While the document reports queued work, touches are swallowed so gestures cannot
        // interfere with it.
        if (getDocument() != null && getDocument().getQueueLength() > 0) {
            return true;
        }
        boolean consumed = false;
        // The drag-text layer claims a gesture only when ACTION_DOWN falls inside its rect. It
        // then receives every event until ACTION_UP, which clears the claim and is consumed.
        if (isOpenText()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && Utils.onTouchContent(motionEvent, mDragTextManager.getRectF())) {
                mIsDragTextTouch = true;
            }
            if (mIsDragTextTouch) {
                mDragTextManager.onGestureTouch(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mIsDragTextTouch = false;
                    return true;
                }
            }
        } else {
            mIsDragTextTouch = false;
        }

        // Any non-UP event of a claimed drag-text gesture stops here, so the revise and content
        // layers never see it.
        if (mIsDragTextTouch) {
            return true;
        }

        // Same capture pattern as the drag-text layer, but for the drag-revise rect. It is checked
        // only after drag-text has declined the event.
        if (isOpenRevise()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && Utils.onTouchContent(motionEvent,mDragReviseManager.getRectF())) {
                mIsDragReviseTouch = true;
            }
            if (mIsDragReviseTouch) {
                mDragReviseManager.onGestureTouch(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mIsDragReviseTouch = false;
                    return true;
                }
            }
        } else {
            mIsDragReviseTouch = false;
        }

        if (mIsDragReviseTouch) {
            return true;
        }


        // autoScrollRevise receives every event while revise is open, even when the touch is
        // outside the revise rect and before any capture check.
        if (isOpenRevise()) {
            mContentManager.autoScrollRevise(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && Utils.onTouchContent(motionEvent,mReviseManager.getReviseRect())) {
                mIsReviseTouch = true;
            }
            if (mIsReviseTouch) {
                mReviseManager.onGestureTouch(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mIsReviseTouch = false;
                    return true;
                }
            }
        } else {
            mIsReviseTouch = false;
        }

        if (mIsReviseTouch) {
            return true;
        }

        // stopTouch is true from a second finger going down until the gesture's final ACTION_UP.
        // isStopTouch exposes it.
        if(motionEvent.getActionMasked() ==MotionEvent.ACTION_POINTER_DOWN){
            stopTouch = true;
        }
        if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
            stopTouch =false;
        }

        // Content events are forwarded only for gestures whose ACTION_DOWN was inside the rect. A
        // gesture that starts outside and drifts in still returns true but is not forwarded.
        if (Utils.onTouchContent(motionEvent,getContentRect())) {
            lastMotionEvent = motionEvent;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isContentTouch = true;
            }
            if (isContentTouch) {
                mContentManager.onGestureTouch(motionEvent);
            }
            consumed = true;
        } else {
            // 手指移出正文区域时补发抬起事件
            if (isContentTouch && lastMotionEvent != null) {
                // The stored event is turned into an ACTION_UP at its last in-rect position and
                // copied with obtain. isContentTouch is cleared first, so each gesture gets at
                // most one synthetic release.
                lastMotionEvent.setAction(MotionEvent.ACTION_UP);
                MotionEvent event = MotionEvent.obtain(lastMotionEvent);
                isContentTouch = false;
                mContentManager.onGestureTouch(event);
            }
        }

        // Resets content capture at the end of every gesture, even when the final event fell
        // outside the rect.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            isContentTouch = false;
        }
        // Returns true only for events inside the content rect, or when a layer above consumed
        // them. An ACTION_DOWN outside returns false, so the rest of that gesture is not delivered
        // here.
        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        // The filter is set before the background so that the fill is drawn with the same flags.
        canvas.setDrawFilter(paintFlagsDrawFilter);
        Drawable bg = getBackground();
        // An explicit background Drawable replaces the mOfdViewBackgroundColor fill, which
        // defaults to light gray.
        if (bg == null) {
            canvas.drawColor(mOfdViewBackgroundColor);
        } else {
            bg.draw(canvas);
        }

        // A recycled view still paints its background but no document layers.
        if (mRecycled) {
            return;
        }
        // Paint order sets the stacking: content is the bottom layer and the drag-text layer is
        // drawn last, on top.
        mContentManager.onDraw(canvas);
        mReviseManager.onDraw(canvas);
        mDragReviseManager.onDraw(canvas);
        mTextManager.onDraw(canvas);
        mDragTextManager.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any failure during teardown is only printed, so super.onDetachedFromWindow always runs.
        try {
            Logger.i(TAG, "onDetachedFromWindow: ");
            // shutdown stops the executor from accepting new tasks. Tasks already running are not
            // interrupted by this call.
            mExecutorService.shutdown();
            recycle();
            mContentManager.recycle();

            close();
            Utils.recycleBitmap(mSignBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.i(TAG, "onConfigurationChanged");
        // The current mode is saved so it can be put back once pending writing is finished.
        int operateUIMode = getMode();//记录操作模式
        // In writing modes, mode 12, or immersive writing, the eraser and handwriting are
        // completed before the layout changes. Immersive writing is restored as mode 0 rather than
        // its saved value.
        if (isWriteMode(operateUIMode) || operateUIMode == 12 || isOpenImmerseWrite()) {
            if (isOpenImmerseWrite()) {
                operateUIMode = 0;
            }
            eraserDone();
            handWriteDone(true);
        }
        setMode(operateUIMode);
        super.onConfigurationChanged(newConfig);
        mContentManager.setConfigurationChanged(true);

        // Maps the content rect's top-left corner to a page position. If no page is there, it
        // falls back to 0,0 on the current page. The result becomes the default position, so the
        // same spot stays in view after rotation.
        float[] realXyPage = getRealXYPage(getContentRect().left, getContentRect().top);
        if (realXyPage == null) {
            realXyPage = new float[]{0, 0, getCurrentPage()};
        }
        setDefaultRealXYPage(realXyPage[0], realXyPage[1], (int) realXyPage[2]);
    }

    /**
     * 设置位图清晰度
     *
     * @param definition 取值0.1-1.0、数字越小清晰度越低，倍数越小
     */
    public void setDefinition(float definition) {
        // Values outside 0.1 to 1.0 are ignored. For example, 0.05 or 1.5 leaves the previous
        // definition in place.
        if (definition >= 0.1f && definition <= 1.0f) {
            this.mDefinition = definition;
        }
    }

    /**
     * 返回位图清晰度
     *
     * @return mDefinition
     */
    public float getDefinition() {
        return mDefinition;
    }

    public IPenWrite getPenWriteView() {
        return penWriteView;
    }

    public Document getDocument() {
        return mContentManager.getDocument();
    }

    /**
     * load document from a source
     *
     * @param docSource the stream source
     */
    public void load(DocumentSource docSource) {
        // Guards against loading twice into a live view. The flag is cleared at once, so a second
        // load call throws until the view is recycled again.
        if (!mRecycled) {
            throw new IllegalStateException("Don't call load on a OFD View without recycling it first.");
        }
        mRecycled = false;
        // Start decoding document
        mDecodingAsyncTask = new DecodingAsyncTask(this, docSource, this, this);
        DecodingAsyncTask decodingAsyncTask = mDecodingAsyncTask;
        try {
            // If scheduling throws, for example because the executor has already been shut down,
            // the exception goes to mOnErrorListener when one is set. Otherwise it is dropped.
            decodingAsyncTask.executeOnExecutor(mExecutorService);
        } catch (Exception e) {
            if (this.mOnErrorListener != null) {
                this.mOnErrorListener.onError(e);
            }
        }
    }

    /**
     * Shorthand overload: no content box and a 0 box offset ratio.
     */
    public void reload(int defaultPage, boolean swipeVertical, boolean enabledScale) {
        reload(defaultPage, swipeVertical, enabledScale, false, 0.0f);
    }

    /**
     * Shorthand overload: no automatic box scaling.
     */
    public void reload(int defaultPage, boolean swipeVertical, boolean enabledScale, boolean isContentBox, float boxOffsetRatio) {
        reload(defaultPage, swipeVertical, enabledScale, isContentBox, boxOffsetRatio, false);
    }

    public void reload(int defaultPage, boolean swipeVertical, boolean enabledScale, boolean isContentBox, float boxOffsetRatio, boolean autoBoxScale) {
        // The fling is stopped before the page, scale, swipe-direction and content-box settings
        // change, so that the ContentManager reload starts from a still view.
        mAnimationManager.stopFling();
        setDefaultPage(defaultPage);
        enabledScale(enabledScale);
        setSwipeVertical(swipeVertical);
        setContentBox(isContentBox, boxOffsetRatio, autoBoxScale);
        mContentManager.reload();
    }

    /**
     * 更新视图
     */
    public void updatePageView() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            // Wrapped in runOnUiThread so any thread can call it. The view's context must be an
            // Activity, or the cast throws.
            @Override
            public void run() {
                // The render cache and view state are cleared before reopening, so the
                // ContentManager rebuilds the pages from scratch.
                deleteRenderCanche();
                reset();
                //停止滑动
                mAnimationManager.stopFling();
                // The current page is read before openComplete rebuilds the view, so the user
                // stays on the same page.
                setDefaultPage(getCurrentPage());
                mContentManager.openComplete(getDocument());
            }
        });
    }

    @Override
    public void openComplete(Document doc) {
        // The document cache is capped at one entry whenever a document opens.
        doc.setMaxCacheCount(1);
        // Clearing this flag lets onTouchEvent start handling touches.
        mLoadError = false;
        createTempDir();
        // Four fresh tasks are created for each opened document. They all share mExecutorService,
        // which is why that pool must grow on demand.
        mRenderingAsyncTask = new RenderingAsyncTask(this);
        mEraserAsyncTask = new EraserAsyncTask(this);
        mAnnotAsyncTask = new AnnotAsyncTask(this);
        mMagnifierAsyncTask = new MagnifierAsyncTask(this);

        mRenderingAsyncTask.executeOnExecutor(mExecutorService);
        mEraserAsyncTask.executeOnExecutor(mExecutorService);
        mAnnotAsyncTask.executeOnExecutor(mExecutorService);
        mMagnifierAsyncTask.executeOnExecutor(mExecutorService);

        // The ContentManager gets the document first. The top layout and pen view are told only
        // when they exist.
        mContentManager.openComplete(doc);
        if (mTopLayout != null) {
            mTopLayout.openComplete(doc);
        }
        if (penWriteView != null) {
            penWriteView.loadComplete(doc);
        }

        // The bookmark is refreshed right away when the content manager reports bookmarks as
        // visible.
        if (mContentManager.isBookmarkVisible()) {
            updateBookMark();
        }

        // The load listener fires only after the tasks, managers and optional views are ready.
        if (mOnLoadCompleteListener != null) {
            mOnLoadCompleteListener.loadComplete();
        }
        // A scroll bar is attached only when one was configured earlier. The stored inversion,
        // delay and velocity settings are reused.
        if (mDefaultScrollBar != null) {
            setScrollBarVisible(mDefaultScrollBar, mScrollBarInverted, mHideDelayedSecond, mShowScrollBarVelocity);
        }
    }
}
