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
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnWaterViewChangeListener;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.widgets.hanwang.HanwangView;
import com.dorvador.widgets.huawei.HuaweiPaperView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.tqltech.tqlpencomm.bean.Dot;
import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.tools.DataWrapper;
import java.util.Arrays;
import java.util.Map;
import android.graphics.Matrix;
import android.util.TypedValue;
import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.CacheManager;
import java.util.Set;
import android.content.DialogInterface;
import android.view.WindowManager;
import com.dorvador.ofdview.dialog.RemarkDialog;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.MagnifierModel;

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
     * Copy of the last event that landed inside the content rect. It is reused to synthesize an ACTION_UP when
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
            lastMotionEvent = MotionEvent.obtain(motionEvent);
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
        if (isWriteMode(operateUIMode) || operateUIMode == OFDView.MODE_ERASER || isOpenImmerseWrite()) {
            if (isOpenImmerseWrite()) {
                operateUIMode = OFDView.MODE_NONE;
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

    /*
     * A FrameLayout that assembles the document viewer: almost every rendering, paging, zoom, search
     * and permission request is forwarded to a ContentManager, while this class holds the display
     * flags that other components read back through its getters. A single pen-writing component is
     * stored in penWriteView, and mWritePlugin records which init method installed it, so setMode and
     * offsetContentRect can branch per plugin. Note rendering goes to an optional TopLayout, and a
     * watermark can be a child view or a bitmap handed to the ContentManager. mContentManager is
     * dereferenced without null checks, so it must be assigned before any delegating method runs; the
     * pen view and note layer are always null-checked.
     */


    /**
     * @param errorMessage 错误信息
     */
    @Override
    public void onError(Throwable errorMessage) {
        // The stack trace is always printed, whether or not a listener is registered; the listener
        // is optional.
        errorMessage.printStackTrace();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errorMessage);
        }
    }

    public boolean isLoadError() {
        return mLoadError;
    }

    private void createTempDir() {
        // A random UUID makes every call produce a new directory under the external cache's
        // renderCache folder, and each call overwrites the path stored here.
        mRenderCachePath = getContext().getExternalCacheDir() + "/renderCache/" + UUID.randomUUID().toString();
        File file = new File(mRenderCachePath);
        if (!file.exists()) {
            // mkdirs also creates the missing renderCache parent on the first call.
            file.mkdirs();
        }
    }

    public String getRenderCachePath() {
        return mRenderCachePath;
    }

    /**
     * 重绘视图--不包括手写的变化
     */
    public void redraw() {
        // The operate layer is prepared first so the invalidation that follows draws current
        // content.
        mContentManager.drawOperateView();
        // invalidate may only be called on the UI thread, so callers on other threads go through
        // postInvalidate instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * 只是重绘笔画
     */
    public void redrawPenView() {
        if (penWriteView != null) {
            penWriteView.redraw();
        }
    }

    /**
     * 只是重绘便签
     */
    public void redrawNoteView() {
        if (mTopLayout != null) {
            mTopLayout.redraw();
        }
    }

    /**
     * 滑动页面
     */
    public void offsetContentRect(float deltaX, float deltaY) {
        // The content offset is applied first, so getContentRect below already returns the moved
        // position.
        mContentManager.offsetContentRect(deltaX, deltaY);
        // Only plugin 1 is positioned by layout margins, so only that component is moved to follow
        // the content's top-left corner; the cast assumes its layout params are FrameLayout
        // params.
        if (penWriteView != null && (mWritePlugin == 1)) {
            FrameLayout.LayoutParams params = (LayoutParams) ((View) penWriteView).getLayoutParams();
            // Truncated to int, so a left edge of 12.7 becomes a margin of 12.
            params.leftMargin = (int) getContentRect().left;
            params.topMargin = (int) getContentRect().top;
            ((View) penWriteView).setLayoutParams(params);
        }
    }

    /***********手写笔分区****************************************************************************************************************************************************************************************************/

    /**
     * 手写笔画图层
     */
    public void drawPenBitmap(Canvas canvas) {
        mContentManager.drawPenBitmap(canvas);
    }

    /**
     * 便签图层
     */
    public void drawNoteBitmap(Canvas canvas) {
        mContentManager.drawNoteBitmap(canvas);
    }

    /**
     * 当前手写点位--书写情况下是一直在变动的，
     */
    public int getOperationPoint() {
        // Forwarded on every call because, while writing is in progress, the value keeps changing.
        return mContentManager.getOperationPoint();
    }

    /**
     * 重绘手写笔画
     */
    public void redrawWrites(List<Integer> pathList) {
        // Repaints only when the pen component has a parent view; otherwise the path list is
        // dropped.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.updatePathToCanvas(pathList);
        }
    }

    /**
     * 添加手写笔画渲染任务
     */
    public void addRenderingPenTask(int currPage, float offsetX, float offsetY, OFDRectF clipOFDRect, OFDRectF pageOfdRect
            , boolean holdWrite, long taskId, boolean isLaserPen) {
        // Forwards every argument unchanged, but only while the pen component has a parent;
        // otherwise the task is silently skipped.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.addRenderingPenTask(currPage, offsetX, offsetY
                    , clipOFDRect, pageOfdRect, holdWrite, taskId, isLaserPen);
        }
    }

    /**
     * 移除所有的手写笔画渲染任务
     */
    public void removeAllPenTasks() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.removeAllPenTasks();
        }
    }

    /***********便签分区***************************************************************************************************************************************************************************************************/

    /**
     * 添加便签渲染任务
     */
    public void addRenderingNoteTask(int currPage, float offsetX, float offsetY, OFDRectF clipOFDRect, OFDRectF pageOfdRect
            , boolean holdWrite, long taskId, List<AnnotationStateListener> listeners) {
        // Two gates: sticky notes must be configured and a note layer must be set; if either
        // fails, the task is ignored.
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.addRenderingNoteTask(currPage, offsetX, offsetY
                    , clipOFDRect, pageOfdRect, holdWrite, taskId, listeners);
        }
    }

    /**
     * 移除所有的便签任务
     */
    public void removeAllNoteTasks() {
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.removeAllNoteTasks();
        }
    }

    /**
     * 初始化笔画和便签层透明Bitmap
     */
    public void initPenNoteCanvas() {
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.initPenNoteCanvas();
        }
    }

    /**
     * Until this is called, the note task, initialization and redraw methods have no effect.
     */
    public void initTopLayout(TopLayout topLayout) {
        this.mTopLayout = topLayout;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 此处为本地默认手写板
     */
    public void initOriginalView(IPenWrite writeView) {
        // Besides storing the component, every init method sets the plugin code that later mode
        // changes rely on.
        penWriteView = writeView;
        mWritePlugin = 0;
    }
    /**
     * 绘制笔画
     *
     * @param writeView EBEN书写组件
     */
    public void initEbenView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 1;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 科大讯飞书写组件
     */
    public void initIflytekView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 2;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 华为书写组件
     */
    public void initHuaweiPaperView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 3;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 汉王书写组件
     */
    public void initHanwangView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 4;
    }

    /**
     * 配置在达到最大便签数时是否显示提示
     */
    public void setShowLastTip(boolean isShowTip) {
        mIsShowTip = isShowTip;
    }

    public boolean isShowTip(){
        return  mIsShowTip;
    }

    /**
     * 配置操作界面模式
     */
    public void setOperateUIMode(int operateUIMode) {
        this.mOperateUIMode = operateUIMode;
    }

    public int getOperateUIMode() {
        return mOperateUIMode;
    }

    /**
     * 配置是否显示电磁笔图标
     */
    public void showEbenPenIconOnTaskBar(boolean show) {
        // Skipped when there is no pen component or it has no parent.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.showEbenPenIconOnTaskBar(show);
        }
    }

    /**
     * 配置是否收起写字以外的操作<br>
     * true:收起 false:不收起
     */
    public void dismissWriteOutSideOperate(boolean dismiss) {
        mDismissWriteOutSideOperate = dismiss;
    }

    public boolean isDismissWriteOutSideOperate() {
        return mDismissWriteOutSideOperate;
    }

    /**
     * 配置是否显示页码
     */
    public void showPageNumber(boolean isShow) {
        // Unlike most flag setters here, this one also triggers a redraw so the change shows at
        // once.
        mIsShowPageNumber = isShow;
        redraw();
    }

    public boolean isShowPageNumber() {
        return mIsShowPageNumber;
    }

    /**
     * 启用或禁用单页模式下的缩放重置<br>
     * false:使用界面当前手势参数<br>
     * true:使用重置参数
     */
    public void enabledSinglePageScaleFlip(boolean isEnabled) {
        mIsEnabledSinglePageScaleFlip = isEnabled;
    }

    public boolean isEnabledSinglePageScaleFlip() {
        return mIsEnabledSinglePageScaleFlip;
    }

    /**
     * 配置是否启用滚动回弹
     */
    public void enabledScrollResilience(boolean isEnabled) {
        mEnabledScrollResilience = isEnabled;
    }

    /**
     * 启用或禁用通过滑动翻页<br>
     * false:禁用<br>
     * true:启用
     */
    public void enableSingleLPageFlip(boolean enabled) {
        mIsEnabledSinglePageFlip = enabled;
    }

    public boolean isEnabledSinglePageFlip() {
        return mIsEnabledSinglePageFlip;
    }

    public boolean isEnabledScrollResilience() {
        return mEnabledScrollResilience;
    }

    /**
     * 配置横向浏览翻页后是否默认重置页到当前页居顶<br>
     * false:使用界面当前手势参数<br>
     * true :使用重置后的参数
     */
    public void resetHorizontalTop(boolean enabled) {
        mResetHorizontalTop = enabled;
    }

    public boolean isResetHorizontalTop() {
        return mResetHorizontalTop;
    }

    /**
     * 配置最小笔迹宽度
     *
     * @param minPenExp 最小笔迹宽度
     */
    public void setMinPenExp(float minPenExp) {
        this.minPenExp = minPenExp;
    }

    public float getMinPenExp() {
        return minPenExp;
    }

    /**
     * 配置笔迹宽度是否跟随缩放
     */
    public void setPenWidthFollowZoom(boolean isFollow) {
        this.mPenWidthFollow = isFollow;
    }

    public boolean isPenWidthFollow() {
        return mPenWidthFollow;
    }

    public float getOperateViewVerticalMargin() {
        return mOperateViewVerticalMargin;
    }

    public void setOperateViewVerticalMargin(float operateViewVerticalMargin) {
        this.mOperateViewVerticalMargin = operateViewVerticalMargin;
    }

    public float getOperateViewHorizontalMagrin() {
        return mOperateViewHorizontalMagrin;
    }

    public void setOperateViewHorizontalMagrin(float operateViewHorizontalMagrin) {
        this.mOperateViewHorizontalMagrin = operateViewHorizontalMagrin;
    }

    /**
     * 配置是否隐藏全屏笔迹点，默认显示全屏笔迹点
     *
     * @param hide true隐藏, false显示
     */
    public void hideOperateRepeatPoint(boolean hide) {
        mHideOperateRepeatPoint = hide;
    }

    public boolean isHideOperateRepeatPoint() {
        return mHideOperateRepeatPoint;
    }

    /***********方法分区***************************************************************************************************************************************************************************************************/

    public void onResume() {
        // Lifecycle calls are forwarded without any local state changes.
        mContentManager.onResume();
    }

    public void onPause() {
        mContentManager.onPause();
    }

    /**
     * 设置权限模式
     */
    public void setAdminMode(boolean isAdmin) {
        // The single-argument overload applies to the manager's default type; the two-argument
        // form targets one permission type.
        mContentManager.setAdminMode(isAdmin);
    }

    public void setAdminMode(int type, boolean isAdmin) {
        mContentManager.setAdminMode(type, isAdmin);
    }

    public boolean isAdminMode(int type) {
        return mContentManager.isAdminMode(type);
    }

    public List<SearchText> searchText(String subFix, String text, boolean matchCase, boolean wholeWord,
                                       boolean fuzzy, boolean annotShow) {
        // Always returns a list, never null; it is empty when no document is loaded or the search
        // returns null.
        List<SearchText> retValue = new ArrayList<>();
        if (getDocument() != null) {
            List<SearchTextLine> lines = getDocument().searchText(subFix, text, matchCase, wholeWord, fuzzy, annotShow);
            if (lines != null) {
                int size = lines.size();
                SearchText searchText;
                for (int i = 0; i < size; i++) {
                    SearchTextLine line = lines.get(i);
                    searchText = new SearchText();
                    // Each search line becomes exactly one SearchText, with its chain of follow-on
                    // rectangles collapsed into that entry.
                    getChildRect(searchText, line);
                    retValue.add(searchText);
                }
            }
        }
        return retValue;
    }

    /**
     * 配置非缩放时的渲染质量
     *
     * @param normalQuality [0.2f,1f]
     */
    public void setNormalQuality(float normalQuality) {
        // Clamps to [0.2, 1]: 1.5 becomes 1.0, 0.1 becomes 0.2, and 0.5 is kept.
        if (normalQuality > 1f) {
            normalQuality = 1f;
        }
        if (normalQuality < 0.2f) {
            normalQuality = 0.2f;
        }
        this.mNormalQuality = normalQuality;
    }

    /**
     * 递归获取搜索数据
     *
     * @param searchText 搜索返回
     * @param line       当前搜索行
     */
    private void getChildRect(SearchText searchText, SearchTextLine line) {
        // Page and text are overwritten at each link of the chain, so the last link decides them;
        // rectangles accumulate in chain order.
        searchText.setPage(line.getPageIndex());
        searchText.setText(line.getText());
        List<RectF> rects = searchText.getRects();
        // The list is created lazily on the first link and then reused by the recursive calls for
        // later links.
        if (rects == null) {
            rects = new ArrayList<>();
            searchText.setRects(rects);
        }
        rects.add(line.getRect());

        // Follows getNextRect until it returns null; for a chain A to B, the rects become [A, B],
        // and page and text come from B.
        if (line.getNextRect() != null) {
            getChildRect(searchText, line.getNextRect());
        }
    }

    /**
     * 设置是否缩略图模式
     *
     * @param thumbnailLoad [false, true]
     */
    public void setThumbnailLoad(boolean thumbnailLoad) {
        this.mThumbnailLoad = thumbnailLoad;
        // Thumbnail loading uses the larger passive cache ratio of 4; normal loading uses 2.
        if (mThumbnailLoad) {
            mContentManager.setPassiveCacheRadio(4f);
        } else {
            mContentManager.setPassiveCacheRadio(2f);
        }
    }

    public boolean isThumbnailLoad() {
        return mThumbnailLoad;
    }

    /**
     * 设置放大超过阈值时显示授权信息
     */
    public void showLicenseInfo(boolean show) {
        // Display setters like this one forward the setting and redraw at once so the result is
        // visible without further calls.
        mContentManager.showLicenseInfo(show);
        redraw();
    }

    /**
     * 配置是否显示加载图标
     */
    public void showPreLogo(boolean show) {
        mContentManager.showPreLogo(show);
        redraw();
    }

    /**
     * 配置加载文字
     */
    public void setPreLoadText(String loadText) {
        mContentManager.setPreLoadText(loadText);
        redraw();
    }

    /**
     * 配置加载文字的字号
     */
    public void setPreLoadTextSize(float textSize) {
        mContentManager.setPreLoadTextSize(textSize);
        redraw();
    }

    /**
     * 配置加载文字的颜色
     */
    public void setPreLoadTextColor(int color) {
        mContentManager.setPreLoadTextColor(color);
        redraw();
    }

    /**
     * 配置加载文字的字体
     */
    public  void setPreLoadTextTypeface(Typeface typeface) {
        mContentManager.setPreLoadTextTypeface(typeface);
        redraw();
    }

    /**
     * 更改加载图
     */
    public void changePreLogo(Bitmap logo) {
        mContentManager.changePreLogo(logo);
        redraw();
    }

    /**
     * 设置项目名
     */
    public void setProject(String projectName) {
        this.mProjectName = projectName;
    }

    public void setThirdPartWalterMark(Bitmap bitmap) {
        mContentManager.setThirdPartWalterMark(bitmap);
    }

    public void setThirdPartWalterMark(String content, float size, Typeface typeface, int color, int alpha) {
        // Fills in centered layout on both axes and zero offsets and translations.
        mContentManager.setThirdPartWalterMark(content, size, typeface, color, alpha, "Center", "Center", 0f, 0f, 0f, 0f);
    }

    public void setThirdPartWalterMark(String content, float size, Typeface typeface, int color, int alpha, String horizontalLayout, String verticalLayout, float offsetX, float offsetY, float translateX, float translateY) {
        mContentManager.setThirdPartWalterMark(content, size, typeface, color, alpha, horizontalLayout, verticalLayout, offsetX, offsetY, translateX, translateY);
    }

    public void setThirdPartWalterMark(String content, int fontSize, Typeface typeface,
                                       int color, float rotation, float spacing) {
        // Null or empty text returns before any listener is registered, so the current watermark
        // stays.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The bitmap size depends on the content rect, so building it waits until just before a
        // draw, after layout has given the content real dimensions.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = (int) getContentRect().width();
                int height = (int) getContentRect().height();
                mContentManager.setThirdPartWalterMark(Utils.getMarkTextBitmap(getContext(), width, height,
                        content, typeface, color, fontSize, spacing, rotation));
                // The listener removes itself so the bitmap is built only once; returning false
                // cancels that single draw pass, and the next pass draws with the new watermark.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    public void setWaterMarkView(View waterMarkView, OnWaterViewChangeListener waterViewChangeListener) {
        // A null view is ignored and the current watermark view stays attached.
        if (waterMarkView == null) {
            return;
        }
        if (mWaterView != null && mWaterView.getParent() != null) {
            removeView(mWaterView);
        }
        // A view can have only one parent, so the new watermark is detached from any current
        // parent before addView.
        if (waterMarkView != null && waterMarkView.getParent() != null) {
            ((ViewGroup) waterMarkView.getParent()).removeView(waterMarkView);
        }
        mWaterView = waterMarkView;
        // Added last with match-parent size, it covers the whole layout and is drawn above the
        // earlier children.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWaterView.setLayoutParams(params);
        addView(mWaterView);
        // The completion callback is posted to the view's queue, so it runs after the add instead
        // of inside this call; a null listener is allowed.
        mWaterView.post(new Runnable() {
            @Override
            public void run() {
                if (waterViewChangeListener != null) {
                    waterViewChangeListener.onViewLoadComplete();
                }
            }
        });
    }

    /**
     * 配置是否启用点击水印
     */
    public void enabledClickWaterMark(boolean enabled) {
        this.mEnabledClickWaterMark = enabled;
    }

    public boolean isEnabledClickWaterMark() {
        return mEnabledClickWaterMark;
    }

    public String getProject() {
        return mProjectName;
    }

    /**
     * 获取总页数
     */
    public int getPageCount() {
        // Delegated to the ContentManager.
        return mContentManager.getPageCount();
    }

    /**
     * 设置默认页面宽高
     */
    public void setDefaultRealXYPage(float width, float height, int pageIndex) {
        mContentManager.setDefaultRealXYPage(width, height, pageIndex);
    }

    public void setOfdViewBackgroundColor(int color) {
        this.mOfdViewBackgroundColor = color;
    }

    /**
     * 设置是否显示书签
     */
    public void bookmarkVisible(boolean visible) {
        mContentManager.bookmarkVisible(visible);
    }

    public void updateBookMark() {
        mContentManager.updateBookMark();
    }

    public void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> currentSemantics) {
        mContentManager.setCurrentSemantics(currentSemantics);
    }

    public void jumpToCurrentSemantic() {
        mContentManager.jumpToCurrentSemantic();
    }

    public void jumpToCurrentSemantic(boolean save) {
        mContentManager.jumpToCurrentSemantic(save);
    }

    public void optimizeHuaweiNoBluetooth(boolean optimize) {
        // Only a PenWriteView accepts this setting; any other plugin ignores the call.
        if (penWriteView != null && penWriteView instanceof PenWriteView) {
            ((PenWriteView) penWriteView).optimizeHuaweiNoBluetooth(optimize);
        }
    }

    public void clearSemantics() {
        mContentManager.clearSemantics();
    }

    /**
     * 配置视图模式
     */
    public void setMode(int mode) {
        // The ContentManager gets the mode first; the per-plugin handling below then uses the same
        // mode number.
        mContentManager.setMode(mode);
        if (penWriteView != null) {
            if (mWritePlugin == 1) {
                // For plugin 1, mode 12 turns the eraser on and any other mode turns it off.
                if (mode == OFDView.MODE_ERASER) {
                    penWriteView.setEbenEraser(true);
                } else {
                    penWriteView.setEbenEraser(false);
                }
            } else if (mWritePlugin == 3 && penWriteView instanceof HuaweiPaperView) {
                // For plugin 3, mode 12 closes the pen and every other mode opens it.
                if (mode == OFDView.MODE_ERASER) {
                    ((HuaweiPaperView) penWriteView).openHuaweiPen(false);
                } else {
                    ((HuaweiPaperView) penWriteView).openHuaweiPen(true);
                }
            } else if (mWritePlugin == 4 && penWriteView instanceof HanwangView) {
                // For plugin 4, the write touch mode is set to 3 on every mode change; mode 34
                // opens the pen and locks the page, and any other mode closes the pen and unlocks
                // it.
                setWriteTouchMode(3);
                if (mode == OFDView.MODE_PEN_SVG) {
                    ((HanwangView) penWriteView).openHanwangPen(true);
                    lockPage(true);
                } else {
                    ((HanwangView) penWriteView).openHanwangPen(false);
                    lockPage(false);
                }
            }
        }

        // The immersive writing view is updated regardless of which pen plugin is installed.
        if (isOpenImmerseWrite()) {
            mImmerseWriteView.setMode(mode);
        }

        // Mode 12 is the one value never forwarded to the note layer.
        if (mTopLayout != null && mode != OFDView.MODE_ERASER) {
            mTopLayout.setMode(mode);
        }
    }

    /**
     * 设置默认笔迹
     *
     * @param defaultPen
     */
    public void setDefaultPen(int defaultPen) {
        if (penWriteView != null) {
            penWriteView.setDefaultPen(defaultPen);
        }
    }

    public int getDefaultPen() {
        if (penWriteView != null) {
            return penWriteView.getDefaultPen();
        }
        // With no pen component installed, 0 is reported as the default pen.
        return 0;
    }

    public void zoomTo( float middleScale) {
        // The pivot is the middle of the content rect's size, so for a 1080 by 1920 content area
        // it is (540, 960).
        startZoomAnimation(getContentRect().width() / 2, getContentRect().height() / 2, middleScale);
    }
    /**
     * 跳转到指定页面同时缩放到指定范围
     *
     * @param page     指定页
     * @param pageRect 页面大小
     * @param animate  是否使用动画
     */
    public void zoomToRect(int page, OFDRectF pageRect, boolean animate) {
        // The animated path goes through the AnimationManager; the immediate path applies the zoom
        // and then loads pages.
        if (animate) {
            mAnimationManager.startZoomToRect(page, pageRect);
        } else {
            mContentManager.zoomToRect(page, pageRect);
            loadPages();
        }
    }

    /**
     * 指令强制跳转<br>
     * 不加载相关页面<br>
     * 目前弃用，保持原状
     *
     * @param page
     * @param pageRect
     * @param centerInfo
     * @param scale
     */
    @Deprecated
    public void zoomToRect(int page, OFDRectF pageRect, PointF centerInfo, float scale) {
        // Unlike the three-argument form, this one applies the zoom without loading pages
        // afterwards.
        mContentManager.zoomToRect(page, pageRect, centerInfo, scale);
    }

    /**
     * 控制画面中心的缩放倍率-缩放完成时加载页面
     *
     * @param scale
     * @param centerInfo
     * @param page
     */
    public void zoomCenteredTo(float scale, PointF centerInfo, int page) {
        // Pages are loaded right after the zoom so the new scale is rendered.
        mContentManager.zoomCenteredTo(scale, centerInfo, page);
        loadPages();
    }

    /**
     * 目前弃用，保持原状
     *
     * @param scale
     * @param centerInfo
     * @param page
     */
    @Deprecated
    public void zoomCenteredToUnLoad(float scale, PointF centerInfo, int page) {
        // Same zoom as zoomCenteredTo but without the page load that follows it.
        mContentManager.zoomCenteredTo(scale, centerInfo, page);
    }

    /**
     * 控制缩放倍率
     *
     * @param zoom
     * @param withAnimation
     */
    public void zoomTo(float zoom, boolean withAnimation) {
        // With animation, this uses the centered zoomTo(float) path; without it, the zoom is
        // applied directly at the content center.
        if (withAnimation) {
            zoomTo(zoom);
        } else {
            float centerX = getContentRect().centerX();
            float centerY = getContentRect().centerY();
            int tP;
            // The pivot page is chosen from the absolute current offset along the scroll axis plus
            // a center coordinate, so the page under the view center stays in place.
            if (isSwipeVertical()) {//竖向展示
                tP = getPagePivotY(Math.abs(getCurrentYOffset()) + centerX);
            } else {
                tP = getPagePivotX(Math.abs(getCurrentXOffset()) + centerY);
            }
            mContentManager.zoomCenteredTo(zoom, new PointF(centerX, centerY), tP);
            // In horizontal mode, the X offset is then snapped to the negative left edge of the
            // pivot page without animation, keeping the Y offset.
            if (!isSwipeVertical()) {
                moveTo(-getHorizontalPageLeft(tP), getCurrentYOffset(), false);
            }
            // Pages are loaded last, after both the zoom and any horizontal move have been
            // applied.
            loadPages();
        }
    }

    /*
     * Implements a document view on top of FrameLayout that hands most requests to a ContentManager or
     * to the document from getDocument(). Every document call is guarded by a null check that returns
     * null or false when no document is open. Pen style settings are routed by pen mode. Write modes
     * go to the pen write view, the attached immersive HandWriteView overlay and the TopLayout. Other
     * modes go to the content manager and are followed by redraw(). Watermark and signature operations
     * refresh only the affected page regions, and only when the document call succeeds; page sizes are
     * cached in the content manager's page info map.
     */


    public void setTopCoverHeight(float topCoverHeight) {
        this.mTopCoverHeight = topCoverHeight;
    }

    public float getTopCoverHeight() {
        return mTopCoverHeight;
    }

    public void setBottomCoverHeight(float bottomCoverHeight) {
        this.mBottomCoverHeight = bottomCoverHeight;
    }

    public float getBottomCoverHeight() {
        return mBottomCoverHeight;
    }

    @Deprecated
    public void zoomToUnLoad(float zoom, boolean center) {
        // With center true this is plain zoomTo. Otherwise the zoom pivots on the content rect's
        // center, and the page is found from the absolute scroll offset plus one center
        // coordinate. In horizontal mode the view is then scrolled so the page's left edge from
        // getHorizontalPageLeft sits at the view's left, keeping the vertical offset.
        if (center) {
            zoomTo(zoom);
        } else {
            float ulXOffset = getContentRect().centerX();
            float ulYOffset = getContentRect().centerY();
            int page;
            if (isSwipeVertical()) {
                page = getPagePivotY(Math.abs(getCurrentYOffset()) + ulXOffset);
            } else {
                page = getPagePivotX(Math.abs(getCurrentXOffset()) + ulYOffset);
            }
            mContentManager.zoomCenteredTo(zoom, new PointF(ulXOffset, ulYOffset), page);
            if (!isSwipeVertical()) {
                moveTo(-getHorizontalPageLeft(page), getCurrentYOffset(), false);
            }
        }
    }

    public void openImmerseWrite(int mode, OFDRectF ofdRectF) {
        // Detaching the previous overlay first keeps at most one overlay child, since a new
        // HandWriteView is created on every call.
        if (isOpenImmerseWrite()) {
            removeView(mImmerseWriteView);
        }
        mRecoverManager.clearRedo();
        // The overlay fills this layout and gets a gray background. It is attached before its own
        // openImmerseWrite runs, so it already has a parent when the session starts.
        mImmerseWriteView = new HandWriteView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImmerseWriteView.setLayoutParams(layoutParams);
        addView(mImmerseWriteView);
        mImmerseWriteView.setBackgroundColor(Color.GRAY);
        mImmerseWriteView.openImmerseWrite(this, mode, ofdRectF);
        // The outer listener field is read when each event fires, not when the overlay opens. A
        // listener set after opening still receives the overlay's recovery changes, and a null
        // listener ignores them.
        mImmerseWriteView.setOnRecoveryChangeListener(new OnRecoveryChangeListener() {
            @Override
            public void onRecoveryChange() {
                if (mOnRecoveryChangeListener != null) {
                    mOnRecoveryChangeListener.onRecoveryChange();
                }
            }
        });
    }

    public boolean isOpenImmerseWrite() {
        // True only when an overlay was created and is still attached. After exitImmerseWrite the
        // field keeps the view but its parent is null, so this returns false.
        return mImmerseWriteView != null && mImmerseWriteView.getParent() != null;
    }

    public void exitImmerseWrite() {
        // Only detaches the overlay; pen settings, recovery history and the field itself are left
        // as they are.
        if (isOpenImmerseWrite()) {
            removeView(mImmerseWriteView);
        }

    }

    public void rectifyScrollOffsetY(boolean b) {
        mContentManager.rectifyScrollOffsetY(b);
    }

    public void onReceiveDot(Dot dot) {
        // Pen dots reach the pen view only when it exists and the write plugin is 0; otherwise
        // they are discarded without notice.
        if (penWriteView != null && mWritePlugin == 0) {
            penWriteView.onReceiveDot(dot);
        }
    }

    public void onReceiveDot(int x, int y, int direction, int action) {
        // Same gate as the Dot overload, for raw coordinates with direction and action codes.
        if (penWriteView != null && mWritePlugin == 0) {
            penWriteView.onReceiveDot(x, y, direction, action);
        }
    }

    public int getMode() {
        return mContentManager.getMode();
    }

    /**
     * 设置画笔宽度
     *
     * @param penMode
     * @param width
     */
    public void setPaintWidth(int penMode, float width) {
        // A NaN width is logged and ignored, leaving all receivers unchanged; infinite or negative
        // widths are not filtered. Write modes and mode 12 go to up to three receivers, each only
        // if present, with no redraw. For example, mode 12 with width 3 updates the pen view, the
        // overlay if attached and the top layout. Any other mode updates the content manager and
        // then calls redraw so the new width shows.
        if (Float.isNaN(width)) {
            Logger.e("OFDViewCore", "width is NAN");
            return;
        }
        if (isWriteMode(penMode) || penMode == OFDView.MODE_ERASER) {
            if (penWriteView != null) {
                penWriteView.setPaintWidth(penMode, width);
            }
            if (isOpenImmerseWrite()) {
                mImmerseWriteView.setPaintWidth(penMode, width);
            }
            if (mTopLayout != null) {
                mTopLayout.setPaintWidth(penMode, width);
            }
        } else {
            mContentManager.setPaintWidth(penMode, width);
            redraw();
        }
    }

    /**
     * 获取画笔宽度
     *
     * @param penMode
     * @return
     */
    public float getPaintWidth(int penMode) {
        // For write modes and mode 12 only the pen view is consulted. Without one this returns 1
        // even if the overlay or top layout holds another width.
        if (isWriteMode(penMode) || penMode == OFDView.MODE_ERASER) {
            if (penWriteView != null) {
                return penWriteView.getPaintWidth(penMode);
            }
            return 1;
        } else {
            return mContentManager.getPaintWidth(penMode);
        }
    }

    /**
     * 设置画笔颜色
     *
     * @param penMode
     * @param color
     */
    public void setPaintColor(int penMode, int color) {
        // Unlike the width setter, mode 12 gets no special case here. It reaches the write
        // receivers only if isWriteMode accepts it; otherwise it goes to the content manager with
        // a redraw.
        if (isWriteMode(penMode)) {
            if (penWriteView != null) {
                penWriteView.setPaintColor(penMode, color);
            }
            if (isOpenImmerseWrite()) {
                mImmerseWriteView.setPaintColor(penMode, color);
            }
            if (mTopLayout != null) {
                mTopLayout.setPaintColor(penMode, color);
            }
        } else {
            mContentManager.setPaintColor(penMode, color);
            redraw();
        }
    }

    /**
     * 获取画笔颜色
     *
     * @param penMode
     * @return
     */
    public int getPaintColor(int penMode) {
        if (isWriteMode(penMode)) {
            if (penWriteView != null) {
                return penWriteView.getPaintColor(penMode);
            }
            // Fallback when no pen view exists, regardless of what the overlay or top layout
            // holds.
            return Color.BLUE;
        } else {
            return mContentManager.getPaintColor(penMode);
        }
    }

    /**
     * 是否配置便签注释
     *
     * @param isConfigStickNote
     */
    public void configStickyNote(boolean isConfigStickNote) {
        // Only stored; nothing in this class reads it apart from the getter.
        mIsConfigStickNote = isConfigStickNote;
    }

    /**
     * 是否配置便签注释
     *
     * @return
     */
    public boolean isConfigStickNote() {
        return mIsConfigStickNote;
    }

    /**
     * 获取笔记注释的最小宽度
     *
     * @return
     */
    public float getMinPenNoteAnnotWidth() {
        return mContentManager.getMinPenNoteAnnotWidth();
    }

    /**
     * 设置笔记注释的最小宽度
     *
     * @param minPenNoteAnnotWidth
     */
    public void setMinPenNoteAnnotWidth(float minPenNoteAnnotWidth) {
        mContentManager.setMinPenNoteAnnotWidth(minPenNoteAnnotWidth);
    }

    /**
     * 获取笔记注释的最小高度
     *
     * @return
     */
    public float getMinPenNoteAnnotHeight() {
        return mContentManager.getMinPenNoteAnnotHeight();
    }

    /**
     * 设置笔记注释的最小高度
     *
     * @param minPenNoteAnnotHeight
     */
    public void setMinPenNoteAnnotHeight(float minPenNoteAnnotHeight) {
        mContentManager.setMinPenNoteAnnotHeight(minPenNoteAnnotHeight);
    }

    /**
     * 获取文本注释的最小宽度
     *
     * @return
     */
    public float getMinTextNoteAnnotWidth() {
        return mContentManager.getMinTextNoteAnnotWidth();
    }

    /**
     * 设置文本注释的最小宽度
     *
     * @param minTextNoteAnnotWidth
     */
    public void setMinTextNoteAnnotWidth(float minTextNoteAnnotWidth) {
        mContentManager.setMinTextNoteAnnotWidth(minTextNoteAnnotWidth);
    }

    /**
     * 获取文本注释的最小高度
     *
     * @return
     */
    public float getMinTextNoteAnnotHeight() {
        return mContentManager.getMinTextNoteAnnotHeight();
    }

    /**
     * 设置文本注释的最小高度
     *
     * @param minTextNoteAnnotHeight
     */
    public void setMinTextNoteAnnotHeight(float minTextNoteAnnotHeight) {
        mContentManager.setMinTextNoteAnnotHeight(minTextNoteAnnotHeight);
    }

    /**
     * 设置用户注释背景颜色
     *
     * @param annotId
     * @param backGroundColor
     */
    public void setAnnotBgColor(int annotId, int backGroundColor) {
        mContentManager.setAnnotBgColor(annotId, backGroundColor);
    }

    /**
     * 获取用户注释背景颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotBgColor(int annotId) {
        return mContentManager.getAnnotBgColor(annotId);
    }

    /**
     * 设置用户注释标题背景颜色
     *
     * @param annotId
     * @param annotTitleBgColor
     */
    public void setAnnotTitleBgColor(int annotId, int annotTitleBgColor) {
        mContentManager.setAnnotTitleBgColor(annotId, annotTitleBgColor);
    }

    /**
     * 获取用户注释标题背景颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotTitleBgColor(int annotId) {
        return mContentManager.getAnnotTitleBgColor(annotId);
    }

    /**
     * 设置用户注释边框颜色
     *
     * @param annotId
     * @param annotNoteStrokeColor
     */

    public void setAnnotNoteStrokeColor(int annotId, int annotNoteStrokeColor) {
        mContentManager.setAnnotNoteStrokeColor(annotId, annotNoteStrokeColor);
    }

    /**
     * 获取用户注释边框颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotNoteStrokeColor(int annotId) {
        return mContentManager.getAnnotNoteStrokeColor(annotId);
    }

    /**
     * 设置用户注释被选择时边框颜色
     *
     * @param annotId
     * @param annotNoteStrokeSelectColor
     */
    public void setAnnotNoteStrokeSelectColor(int annotId, int annotNoteStrokeSelectColor) {
        mContentManager.setAnnotNoteStrokeSelectColor(annotId, annotNoteStrokeSelectColor);
    }

    /**
     * 获取用户注释被选择时边框颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotNoteStrokeSelectColor(int annotId) {
        return mContentManager.getAnnotNoteStrokeSelectColor(annotId);
    }

    /**
     * The selected and normal search colors map to the content manager's select and unselect
     * colors.
     */
    public void setSearchSelectColor(int color) {
        mContentManager.setSearchSelectColor(color);
    }

    public void setSearchNormalColor(int color) {
        // "Normal" here corresponds to the content manager's unselect color.
        mContentManager.setSearchUnselectColor(color);
    }

    public int getSearchSelectColor() {
        return mContentManager.getSearchSelectColor();
    }

    public int getSearchNormalColor() {
        return mContentManager.getSearchUnselectColor();
    }

    /**
     * 版式文档是否是填充模式
     */
    public boolean isFill() {
        // Reports the stored flag only; setFill does not trigger a relayout or redraw itself.
        return mIsFill;
    }

    /**
     * 设置版式文档填充模式
     */
    public void setFill(boolean fill) {
        mIsFill = fill;
    }

    public void optimizePageChange(boolean optimize) {
        mOptimizePageChange = optimize;
    }

    public boolean isOptimizePageChange() {
        return mOptimizePageChange;
    }

    /**
     * 获取当前页码
     *
     * @return
     */
    public int getCurrentPage() {
        return mContentManager.getCurrentPage();
    }

    /**
     * 根据页码获取页面宽高
     *
     * @param pageIndex
     * @return
     */
    public float[] getPageWH(int pageIndex) {
        // On a cache miss the document is queried with zoom ratio 0 and no cache refresh.
        return getPageWH(pageIndex, 0, false);
    }

    /**
     * 根据页码获取页面宽高，优先使用缓存的页面信息
     *
     * @param pageIndex
     * @param zoomRatio
     * @param autoRefreshCach
     * @return 无文档或无页面信息时返回null
     */
    public float[] getPageWH(int pageIndex, float zoomRatio, boolean autoRefreshCach) {
        // With no document this returns null even when the page info map still holds an entry for
        // the page.
        if (getDocument() == null) {
            return null;
        }
        // The cache is keyed only by page index. A later call with a different zoomRatio or box
        // setting gets the earlier entry back without querying the document again.
        PageWH pageWH = mContentManager.getPageInfoMap().get(pageIndex);
        if (pageWH == null) {
            // On a miss the document computes the page info from the current content-box and
            // annotation-box flags and the content manager's largest vertical and horizontal box
            // rects.
            pageWH = getDocument().getPageInfo(pageIndex, isContentBox(), isAnnotBox(), zoomRatio, autoRefreshCach,
                    mContentManager.getMaxVerticalBoxRectF(), mContentManager.getMaxHorizontalBoxRectF());
        }
        if (pageWH == null) {
            return null;
        } else {
            // Stores the result so later lookups for this page skip the document; an entry that
            // came from the cache is simply put back.
            mContentManager.getPageInfoMap().put(pageIndex, pageWH);
            // In content-box mode the content box size wins when present. For example, a 210×297
            // page with content box (10, 10, 200, 287) yields [190, 277]; without a content box
            // the full page size is returned.
            if (isContentBox()) {
                RectF contentBox = pageWH.getContentBox();
                if (contentBox == null) {
                    return new float[]{pageWH.getWidth(), pageWH.getHeight()};
                }
                return new float[]{contentBox.width(), contentBox.height()};
            } else {
                return new float[]{pageWH.getWidth(), pageWH.getHeight()};
            }
        }
    }

    /**
     * 将屏幕坐标转换为所在页面上的坐标
     *
     * @param x 物理坐标 x
     * @param y 物理坐标 y
     * @return 返回转换后页面实际下的坐标，不在页面上时返回null
     */
    public float[] getDocXYPage(float x, float y) {
        // Converts screen coordinates into scrolled-content coordinates by removing the content
        // rect origin and the current offset. For example, x = 300, left = 20 and an X offset of
        // -100 give 300 - 20 + 100 = 380.
        float mappedX = x - getContentRect().left - getCurrentXOffset();
        float mappedY = y - getContentRect().top - getCurrentYOffset();
        int xyPage = getXYPage(mappedX, mappedY, false);
        // A result of -1 means the point is not on any page, reported to the caller as null.
        if (xyPage == -1) {
            return null;
        }
        return getRealXYPage(mappedX, mappedY, xyPage);
    }

    /**
     * 跳转到指定页
     *
     * @param pageIndex
     * @param isAnimation
     */
    public void jumpTo(int pageIndex, boolean isAnimation) {
        // No completion listener is attached here; the other overload always animates.
        mContentManager.jumpTo(pageIndex, isAnimation, null);
    }

    /**
     * 跳转到指定页
     *
     * @param pageIndex
     * @param animationListener
     */
    public void jumpTo(int pageIndex, AnimationListener animationListener) {
        mContentManager.jumpTo(pageIndex, true, animationListener);
    }

    public void setAutoValid(boolean autoValid) {
        mAutoValid = autoValid;
    }

    public void setHorizontalPageCenter(boolean isCenter) {
        mHorizontalPageCenter = isCenter;
    }

    public boolean getHorizontalPageCenter() {
        return mHorizontalPageCenter;
    }

    public boolean isAutoValid() {
        return mAutoValid;
    }

    /**
     * 隐藏注释
     *
     * @param isHideAnnotation
     */
    public void setHideAnnotation(boolean isHideAnnotation) {
        mContentManager.setHideAnnotation(isHideAnnotation);
    }

    public boolean isHideAnnotation() {
        return mContentManager.isHideAnnotation();
    }

    public void setSelectInMode(boolean selectInMode) {
        isSelectTapInMode = selectInMode;
    }

    public boolean isSelectTapInMode() {
        return isSelectTapInMode;
    }

    /**
     * 获取点击注释事件状态
     *
     * @return true:点击注释事件是激活，false：点击注释事件暂停
     */
    public boolean isEnabledClickAnnot() {
        return mContentManager.isEnabledClickAnnot();
    }

    /**
     * 启用点击注释事件
     *
     * @param enabledClickAnnot true:激活点击事件，false：暂停点击事件
     */
    public void enabledClickAnnot(boolean enabledClickAnnot) {
        mContentManager.enabledClickAnnot(enabledClickAnnot);
    }

    /**
     * 激活所有用户的注释
     *
     * @param enabledClickAllUserAnnot true:激活点击事件，false：暂停点击事件
     */
    public void enabledClickAllUserAnnot(boolean enabledClickAllUserAnnot) {
        mContentManager.enabledClickAllUserAnnot(enabledClickAllUserAnnot);
    }

    /**
     * 获取所有用户注释激活状态
     *
     * @return true:激活点击事件，false：暂停点击事件
     */
    public boolean isEnabledClickAllUserAnnot() {
        return mContentManager.isEnabledClickAllUserAnnot();
    }

    /**
     * 是否启用长按事件
     *
     * @param enabled true:激活长按事件，false：暂停长按事件
     */
    public void enableLongPress(boolean enabled) {
        mContentManager.enableLongPress(enabled);
    }

    public boolean isEnabledLongPress() {
        return mContentManager.isEnabledLongPress();
    }

    /**
     * 是否启用多手指点击
     *
     * @param enabled true：启用；false：停用
     */
    public void enabledMultipleFingers(boolean enabled) {
        // Only stored; no getter or other use appears in this class.
        mEnabledMultipleFingers = enabled;
    }

    /**
     * 等高模式，将页面大小调整到视口的高度
     */
    public void equalHeightMode() {
        // When swiping vertically the view animates back to zoom 1 around the content center.
        // Otherwise the zoom is the content height divided by the first page's height, and it is
        // also set as the minimum zoom. For example, a content height of 1600 and a page height of
        // 800 give zoom 2 and minimum 2. Only the first page is measured, and a null entry for it
        // leaves the zoom unchanged.
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, 1.0F);
        } else {
            float[] wh = getMapOptimalPagesWH().get(0);
            if (wh == null) {
                return;
            }
            float zoom = getContentRect().height() / wh[1];
            setMinZoom(zoom);
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, zoom);
        }

    }

    /**
     * 等宽模式，将页面宽度调整到可视宽度
     */
    public void equalWidthMode() {
        // Mirrors equalHeightMode but divides the content width by the first page's width. For
        // example, a width of 1080 and a page width of 540 give zoom 2, which also becomes the
        // minimum zoom.
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, 1.0F);
        } else {
            float[] wh = getMapOptimalPagesWH().get(0);
            if (wh == null) {
                return;
            }
            float zoom = getContentRect().width() / wh[0];
            setMinZoom(zoom);
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, zoom);
        }
    }

    /**
     * 获取文档的文本信息
     *
     * @param startPage 开始页
     * @param ofdRectF  区域
     * @param endPage   结束页
     * @return 无文档时返回null
     */
    public List<OFDText> getDocumentTextInfo(int startPage, OFDRectF ofdRectF, int endPage) {
        // The range and region are passed to the document unchanged; no bounds check happens here.
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getDocumentTextInfo(startPage, ofdRectF, endPage);
    }

    /**
     * 获取当前可视范围的矩形区域
     *
     * @return
     */
    public RectF getVisibleRectfOfdView() {
        // The current offsets are negated to give the visible area in content coordinates. A Y
        // offset of -500 yields top 500, with the size equal to the content rect. A new RectF is
        // returned on each call.
        RectF vTemp = new RectF();
        vTemp.left = -getCurrentXOffset();
        vTemp.top = -getCurrentYOffset();
        vTemp.right = vTemp.left + getContentRect().width();
        vTemp.bottom = vTemp.top + getContentRect().height();
        return vTemp;
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final float x, final float y, final int width, final int height,
                             final float textSize, final float degree, final String text, List<Integer> effectPages) {
        // Without a document nothing happens and nothing is reported, since the watermark methods
        // return void. Otherwise only the listed pages' regions are refreshed after the document
        // call.
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, width, height, textSize, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final String imagePath, final String imageRefId, final int x,
                             final int y, final boolean useTransparency, final int transparency,
                             final boolean fixed, final int width, final String degree, List<Integer> effectPages) {
        // Image watermark variant; same no-document behavior and refresh of the listed pages.
        if (getDocument() != null) {
            getDocument().addWaterMark(imagePath, imageRefId, x, y, useTransparency, transparency, fixed, width, degree, effectPages);
            updateMultiBoundary(effectPages);
        }
    }


    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final String imageRefId, final String imagePath, final int width, final int height, final float textSize, final float degree, final String text, List<Integer> effectPages) {
        // Note the image reference id comes before the image path here, the reverse of the
        // previous overload; the arguments are forwarded in this order.
        if (getDocument() != null) {
            getDocument().addWaterMark(imageRefId, imagePath, width, height, textSize, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final float x, final float y, final int width, final int height,
                             final boolean useTransparency, final int transparency,
                             final boolean fixed, final int degree, final String text, List<Integer> effectPages) {
        // Text variant with transparency, fixed flag and an integer degree; refresh behavior
        // matches the other overloads.
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, width, height, useTransparency, transparency, fixed, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }

    public void autoAddVersion(boolean isAutoAddVersion) {
        mAutoAddVersion = isAutoAddVersion;
    }

    public boolean isAutoAddVersion() {
        return mAutoAddVersion;
    }

    /**
     * 可视化加签方法
     *
     * @param startX             坐标
     * @param startY
     * @param rotation
     * @param sealName
     * @param pageIndex
     * @param imagePath
     * @param allowedOpAfterSign
     */
    public boolean signatureSign(float startX, float startY,
                                 float rotation, String sealName, int pageIndex, String imagePath,
                                 int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {

        // After a successful signing, the refreshed area is estimated from the seal name's text
        // box rather than the seal image. A failed signing refreshes nothing and returns false.
        if (getDocument() == null) {
            return false;
        }
        boolean signatureSign = getDocument().signatureSign(startX, startY, rotation, sealName, pageIndex, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            // Skewed bold text at this size is measured only to size the refresh rectangle;
            // nothing is drawn with this Paint.
            Paint paint = new Paint();
            paint.setTextSkewX(0.5f);
            paint.setFakeBoldText(true);
            paint.setTextSize(17.63889F);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // startX cancels out, so fontHeight is fm.bottom - fm.top. For example, top -18 and
            // bottom 5 give 23 for any startX.
            float fontTop = fm.top + startX;
            float fontHeight = fm.bottom + startX - fontTop;
            //文字以 startX、startY 为中心
            float textWidth = paint.measureText(sealName);
            // Centers the box on (startX, startY): startX 100 with a text width of 60 gives left
            // 70.
            float left = startX - textWidth / 2F;
            float top = startY - fontHeight / 2F;
            // The box is clamped to the page size from getMapPagesWH. Left and top are raised to 0
            // first, and right and bottom are then capped at the page width and height. For
            // example, startX 10 with width 60 gives left -20, clamped to 0, so right becomes 60.
            float[] whs = getMapPagesWH().get(pageIndex);
            left = left < 0 ? 0 : left;
            top = top < 0 ? 0 : top;
            float right = left + textWidth;
            right = right > whs[0] ? whs[0] : right;
            float bottom = top + fontHeight;
            bottom = bottom > whs[1] ? whs[1] : bottom;
            OFDRectF rectF = new OFDRectF(left, top, right, bottom);
            // Refreshes only this rectangle on the signed page.
            updateBoundary(rectF, pageIndex, true, null);
        }
        return signatureSign;
    }

    /**
     * 签章方法
     *
     * @param pageIndex
     * @param imagePath
     * @param addVersionImagePath
     * @return boolean
     */
    public boolean signatureSign(String width, String left, float top,
                                 String sealName, int pageIndex, String imagePath, int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {
        if (getDocument() == null) {
            return false;
        }
        // Single-page signing reuses the multi-page refresh by wrapping the page index in a
        // one-element list.
        boolean signatureSign = getDocument().signatureSign(width, left, top, sealName, pageIndex, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            List<Integer> effectPages = new ArrayList<>();
            effectPages.add(pageIndex);
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 签章方法--多页
     *
     * @param effectPages 签署页码
     * @param imagePath
     * @return boolean
     */
    public boolean signatureSign(String width, String left, float top,
                                 String sealName, List<Integer> effectPages,
                                 String imagePath, int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {
        if (getDocument() == null) {
            return false;
        }
        // Every listed page is refreshed after a successful multi-page signing.
        boolean signatureSign = getDocument().signatureSign(width, left, top, sealName, effectPages, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在指定页面位置签章
     *
     * @param startX
     * @param startY
     * @param pageIndex
     * @return
     */
    public boolean signatureSign(float startX, float startY,
                                 int pageIndex, String b64Template,
                                 String password, String certID) {

        if (getDocument() == null) {
            return false;
        }
        // Template-based signing; the page is wrapped in a list for the same refresh path.
        boolean signatureSign = getDocument().signatureSign(startX, startY, pageIndex, b64Template, password, certID, isAutoAddVersion());
        if (signatureSign) {
            List<Integer> effectPages = new ArrayList<>();
            effectPages.add(pageIndex);
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在多个页面的指定位置签章
     *
     * @param effectPages 签署页码
     * @return true：签章成功  false:签章失败
     */
    public boolean signatureSign(float startX, float startY, List<Integer> effectPages,
                                 String password, String certID, String sealID) {
        if (getDocument() == null) {
            return false;
        }
        // This overload alone passes the sign listener from getOnSignListener to the document.
        boolean signatureSign = getDocument().signatureSign(startX, startY, effectPages, password, certID, sealID, getOnSignListener(), isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在多个页面的指定位置签章
     *
     * @param effectPages 签署页码
     * @return true：签章成功  false:签章失败
     */
    public boolean signatureSign(String imagePath, float startX, float startY, List<Integer> effectPages,
                                 String password, String certID, String sealID) {
        if (getDocument() == null) {
            return false;
        }
        // Image-based multi-page signing; refresh happens only on success.
        boolean signatureSign = getDocument().signatureSign(imagePath, startX, startY, effectPages, password, certID, sealID, isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 应用签章，完成后清空恢复记录
     *
     * @return true：签章成功  false:签章失败
     */
    public boolean applySign(int rowIndex, long columnIndex, String password, String certID,
                             String sealID) {

        if (getDocument() == null) {
            return false;
        }
        //调用签章方法
        boolean isSuccess = getDocument().applySign(rowIndex, columnIndex, password, certID, sealID, isAutoAddVersion());
        mRecoverManager.clear();
        return isSuccess;
    }

    /**
     * 判断指定位置是否是电子印章
     *
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(int rowIndex, long columnIndex) {

        // Without a document every position reports false.
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(rowIndex, columnIndex);
    }

    /**
     * 根据OFDAnnotation判断是否是电子印章
     *
     * @param ofdAnnotation OFDAnnotation对象
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(OFDAnnotation ofdAnnotation) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(ofdAnnotation);
    }

    /**
     * 根据AnnotationModel判断是否是电子印章
     *
     * @param annotationModel AnnotationModel对象
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(AnnotationModel annotationModel) {
        // Needs no open document: a non-empty "SignRef" parameter marks the model as a seal. A
        // null model, null parameters, or a missing or empty value all give false.
        if (annotationModel != null) {
            final HashMap<String, String> parameters = annotationModel.getParameters();
            if (parameters != null) {
                final String sealId = parameters.get("SignRef");
                if (!TextUtils.isEmpty(sealId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 书签：添加书签
     *
     * @param pageIndex 指定页码
     * @param markName  书签名称
     * @return true:添加成功：false:添加失败
     */
    public boolean addBookMark(int pageIndex, String markName) {
        // The bookmark list is refreshed only on success and only while it is visible; a hidden
        // list is not refreshed here.
        if (getDocument() == null) {
            return false;
        }
        boolean isSuccess = getDocument().addBookMark(pageIndex, markName);
        if (isSuccess && mContentManager.isBookmarkVisible()) {
            //刷新书签列表
            updateBookMark();
        }
        return isSuccess;
    }

    /**
     * 书签：获取书签列表
     *
     * @return 所有书签，无文档时返回null
     */
    public List<OFDBookMark> getBookMarks() {
        // Null, not an empty list, signals that no document is open.
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getBookMarks();
    }

    /**
     * 书签：根据书签名删除指定书签
     *
     * @param markName 书签名称
     * @return true : 删除成功；false : 删除失败
     */
    public boolean removeBookMark(String markName) {
        if (getDocument() == null) {
            return false;
        }
        // Same refresh rule as addBookMark: success plus a visible bookmark list.
        boolean isSuccess = getDocument().removeBookMark(markName);
        if (isSuccess && mContentManager.isBookmarkVisible()) {
            //刷新书签列表
            updateBookMark();
        }
        return isSuccess;
    }

    /*
     * Exposes document operations on a FrameLayout-based view. Bookmark, seal, certificate,
     * signature-verification, export and annotation queries mostly forward to getDocument() behind a
     * null check that yields null, 0 or false. Annotation add, delete and modify first call the
     * document, and only on success run the shared follow-ups: onAnnotationChange, the pen-annotation
     * listener, the mRecoverManager undo stack, boundary redraw, the sticky-note, revise and stetch
     * reloads, and a thumbnail callback for page 0. The *Recover variants repeat the document call,
     * listener and note-cache updates but record no undo entries. mContentManager holds view-side
     * state such as bookmark visibility, the underline and the selected annotation.
     */


    //书签
    public boolean modifyBookMark(String bookMarkName, String bookMarkName2) {
        if (getDocument() == null)
            return false;
        // The bookmark view is refreshed only after a successful rename and only while it is
        // visible; a failed rename or a hidden bookmark view leaves the display alone.
        boolean result = getDocument().modifyBookMark(bookMarkName, bookMarkName2);

        if (result) {
            if (mContentManager.isBookmarkVisible())
                updateBookMark();
        }
        return result;
    }

    //获取印章生成插件列表
    public List<String> getOESPlugins() {
        // Returns null rather than an empty list when no document is open, as the other list
        // getters here do, so callers must null-check.
        if (getDocument() == null)
            return null;
        return getDocument().getOESPlugins();
    }

    //获取印章列表
    public List<Seal> getSealList(String sealName, String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealList(sealName, oesPlugins);
    }

    //设置签名日期格式
    public void setSignDate(float widthFactor, List<Signature.SignDate.Prov> prov) {
        // Applied through a static Document method, so the format can be set with no document
        // open; a redraw through updateMultiBoundary(null) is requested only when a document is
        // open.
        Document.setSignDate(widthFactor, prov);
        if (getDocument() != null)
            updateMultiBoundary(null);
    }

    public void clearSignDate() {
        // Same pattern as setSignDate: the static state is cleared first, and the open document,
        // if there is one, is redrawn.
        Document.clearSignDate();
        if (getDocument() != null)
            updateMultiBoundary(null);
    }

    //获取签章图片
    public SealImage getSealImage(String sealName, String userName, String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealImage(sealName, userName, oesPlugins);
    }

    //导出批注数据
    public boolean exportAnnotToFile(String signPassword, List<AType> aTypes, String filePath) {
        // Order matters: pending handwriting and eraser work and the annotation model are
        // finished, and annotation tasks are awaited, before the export reads the document.
        // getDocument() is dereferenced directly, so a document must be open.
        handWriteDone();
        eraserDone();
        saveAnnotationModel();
        waitAnnotTaskNotify();
        return getDocument().exportAnnotToFile(signPassword, aTypes, filePath);
    }

    //导入批注数据
    public boolean importAnnotToFile(String pictureFilePath, List<AType> aTypes, boolean autoTypeSetting) {
        // No null-document guard here, so a document must already be open.
        return getDocument().importAnnotToFile(pictureFilePath, aTypes, autoTypeSetting);
    }

    public void setSyncPcClient(boolean syncPcClient) {
        // Plain flag stored on the view; nothing in this listing reads it except isSyncPcClient.
        this.syncPcClient = syncPcClient;
    }

    public boolean isSyncPcClient() {
        return syncPcClient;
    }

    //获取签章信息
    public SealInfo getSealInfo(String sealName, String oesPlugins, String userText) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealInfo(sealName, oesPlugins, userText);
    }

    //获取证书列表
    public List<OesCert> getCertList(String oesPlugins, String userName) {
        if (getDocument() == null)
            return null;
        return getDocument().getCertList(oesPlugins, userName);
    }

    public List<String> getPurposeAnnots() {
        if (getDocument() == null)
            return null;
        return getDocument().getPurposeAnnots();
    }

    //验证
    public List<VerifyInfo> signatureVerify(String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().signatureVerify(oesPlugins);
    }

    public VerifyInfo signatureVerifyById(int id) {
        if (getDocument() == null)
            return null;
        return getDocument().signatureVerifyById(id);
    }

    //获取签名信息
    public int getSignaturesCount() {
        // Reports zero signatures when no document is open.
        if (getDocument() == null)
            return 0;
        return getDocument().getSignaturesCount();
    }

    public List<OFDSignature> getSignaturesInfo() {
        if (getDocument() == null)
            return null;
        return getDocument().getSignaturesInfo();
    }

    //下划线
    public void setUnderline(Underline underline) {
        // The underline setting lives in mContentManager, not in the document, so it does not
        // depend on a document being open.
        mContentManager.setUnderline(underline);
    }

    public Underline getUnderline() {
        return mContentManager.getUnderline();
    }

    public void setAutoVoiceLocation(boolean mIsAutoVoiceLocation) {
        this.mIsAutoVoiceLocation = mIsAutoVoiceLocation;
    }

    public boolean isAutoVoiceLocation() {
        return mIsAutoVoiceLocation;
    }

    //获取原始信息
    public String getOriginalInfo() {
        if (getDocument() == null)
            return null;
        return getDocument().getOriginalInfo();
    }

    //导出图片
    public boolean exportPictuare(String filePath, String fileType, String sceneType, String signPassword,
                                  boolean isAnnotVisiable, int orientation, int dpi, int startPageIndex, int endPageIndex) {
        if (getDocument() == null)
            return false;

        // Returns false with no document; otherwise the file type, scene, orientation, dpi and
        // start/end page range pass through unchanged.
        return getDocument().exportPictuare(filePath, fileType, sceneType, signPassword,
                isAnnotVisiable, orientation, dpi, startPageIndex, endPageIndex);
    }

    //通过页码获取批注
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> nPages) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByPages(nPages);
    }

    //通过id获取音视频画面集合
    public List<GraphicUnit> getAVIActions(int id) {
        if (getDocument() == null)
            return null;
        return getDocument().getAVIActions(id);
    }

    //通过页id获取页码
    public int getPageIndexByPageID(int pageID) {
        // With no document this returns 0, which cannot be told apart from a real result of 0.
        if (getDocument() == null)
            return 0;
        return getDocument().getPageIndexByPageID(pageID);
    }

    //通知文档选中批注
    public void selectOFDAnnotation(OFDAnnotation selectedOFDAnnotation) {
        // Selection is view state held by mContentManager; the document is not consulted and no
        // null-document check is made.
        mContentManager.selectOFDAnnotation(selectedOFDAnnotation);
    }

    //获取批注数
    public int getOFDAnnotationCount(int page) {
        // Returns 0 when no document is open, the same as a page with no annotations.
        if (getDocument() == null)
            return 0;
        return getDocument().getOFDAnnotationCount(page);
    }

    //通过page获取批注集合
    public List<OFDAnnotation> getOFDAnnotationByPage(int page) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByPage(page);
    }

    //通过index获取批注
    public OFDAnnotation getOFDAnnotationByIndex(int page, int index) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByIndex(page, index);
    }

    //根据nameId获取批注
    public OFDAnnotation getOFDAnnotationByNameId(String nameId) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByNameId(nameId);
    }

    //通过nameId删除批注
    public boolean deleteAnnotationByNameId(String nameId) {
        // Resolves the annotation first so that the deletion can use its stored page and id. An
        // unknown nameId returns false without touching the document; otherwise deletion goes
        // through deleteAnnotation with refresh on.
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null)
            return false;
        return deleteAnnotation(ofdAnnotation.getPage(), ofdAnnotation.getId());
    }

    //通过id获取批注
    public OFDAnnotation getOFDAnnotationByID(int nPage, long id) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByID(nPage, id);
    }

    //删除批注
    public boolean deleteAnnotation(int page, long annotID) {
        // Convenience overload that always redraws the affected area.
        return deleteAnnotation(page, annotID, true);
    }

    public boolean deleteAnnotation(int page, long annotID, boolean refresh) {
        // Refuses, returning false and changing nothing, in read-only mode, with no document, when
        // the id is not found on that page, or when Utils.userIdDataTag rejects the annotation for
        // this view.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        // The copy read before the delete is what the listener, the undo record, the boundary
        // redraw and the note, revise and stetch checks below all use.
        OFDAnnotation deleteAnnot = getOFDAnnotationByID(page, annotID);
        if (deleteAnnot == null)
            return false;
        if (!Utils.userIdDataTag(deleteAnnot, this)) {
            return false;
        }

        boolean result = getDocument().deleteAnnotation(page, annotID);
        if (result) {

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.deleteAnnot(deleteAnnot);

            // Change code 2 marks a deletion, both here and in addUndo, which gets the old value
            // and no new value. The add paths pass 1 and the modify paths pass 3.
            onAnnotationChange(page, 2, annotID);
            mRecoverManager.addUndo(deleteAnnot, null,
                    2);

            //删除移动前或移动后批注
            if ("Movedout"
                    .equals(deleteAnnot.getSubtype())
                    || "MovedIn"
                    .equals(deleteAnnot.getSubtype())) {
                // A Movedout or MovedIn annotation names its partner through the "index" (page)
                // and "ConnectID" (id) parameters, and that partner is deleted as well. Both
                // values are parsed without a try, so non-numeric text throws
                // NumberFormatException.
                HashMap<String, String> paramsDeleteAnnot = deleteAnnot
                        .getParameters();
                if (paramsDeleteAnnot != null
                        && paramsDeleteAnnot.get("index") != null
                        && paramsDeleteAnnot.get("ConnectID") != null) {
                    // Example: with index "3" and ConnectID "42", annotation 42 on page 3 is
                    // looked up and, if it exists, deleted with its own listener call, change
                    // notice and undo record.
                    int toPage = Integer
                            .parseInt(paramsDeleteAnnot.get("index"));
                    long annotIDM = Long.parseLong(paramsDeleteAnnot
                            .get("ConnectID"));
                    OFDAnnotation annoManaged = getOFDAnnotationByID(toPage,
                            annotIDM);
                    if (annoManaged != null) {
                        // The partner is reported only if its own document delete succeeds. Its
                        // redraw follows the caller's refresh flag and uses the partner's page,
                        // which may differ from page.
                        if (getDocument().deleteAnnotation(toPage,
                                annotIDM)) {
                            if (mOnPenAnnotationChangeListener != null)
                                mOnPenAnnotationChangeListener
                                        .deleteAnnot(annoManaged);
                            onAnnotationChange(toPage,
                                    2,
                                    annotIDM);
                            mRecoverManager.addUndo(annoManaged,
                                    null,
                                    2);

                            if (refresh)
                                updateBoundary(annoManaged.getBoundary(),
                                        annoManaged.getPage(), false, null);
                        }
                    }
                }
            }

            //刷新区域
            if (refresh)
                updateBoundary(deleteAnnot.getBoundary(), page, false, null);

            //便签
            String subType = deleteAnnot.getSubtype();
            // Sticky notes are also removed from the note overlay. The note paths for this page
            // are then recomputed, with a null listener list as the map value.
            if (Utils.isNoteMode(deleteAnnot.getType(), subType)) {
                removeStickyNote(deleteAnnot.getPage(), deleteAnnot.getId());

                Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                mapListeners.put(page, null);
                updateNotePath(mapListeners);
            }

            //修订
            if (isOpenRevise() && Utils.isReviseMode(subType, deleteAnnot.getParameters())) {
                // Revise and stetch lists are reloaded only when that mode is open and the deleted
                // annotation's subtype and parameters match it.
                getReviseAnnotation();
            }

            //手迹
            if (isOpenStetch() && Utils.isStetchMode(subType, deleteAnnot.getParameters())) {
                getStetchAnnotation();
            }
        }

        // Page 0 changes notify the thumbnail listener. This also runs when the document delete
        // returned false, but not after the early returns above.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean deleteAnnotationRecover(int page, long annotID) {
        // Mirrors deleteAnnotation but skips the ownership check, the undo record, partner
        // deletion, the boundary redraw, the revise and stetch reloads and the thumbnail notice.
        // For notes it edits the cached list from getMapNotes directly instead of calling
        // removeStickyNote.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        OFDAnnotation deleteAnnot = getOFDAnnotationByID(page, annotID);
        boolean result = getDocument().deleteAnnotation(page, annotID);

        if (result) {

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.deleteAnnot(deleteAnnot);

            onAnnotationChange(page, 2, annotID);

            //便签
            if (Utils.isNoteMode(deleteAnnot.getType(), deleteAnnot.getSubtype())) {
                AnnotationModel deleteModel = null;
                List<AnnotationModel> annotList = getMapNotes().get(page);
                if (annotList != null) {
                    // Linear search by id. Only the first match is removed, and note paths are
                    // recomputed only when something was actually removed.
                    for (int ia = 0; ia < annotList.size(); ia++) {
                        AnnotationModel mAnnot = annotList.get(ia);
                        if (mAnnot.getId() == deleteAnnot.getId()) {
                            deleteModel = annotList.get(ia);
                            break;
                        }
                    }
                    if (deleteModel != null) {
                        annotList.remove(deleteModel);

                        Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                        mapListeners.put(page, null);
                        updateNotePath(mapListeners);
                    }
                }
            }
        }
        return result;
    }

    /*添加批注*/
    public long addAnnotation(int page, OFDAnnotation addOFDAnnot, boolean refresh, AnnotationStateListener listener) {
        // Unlike delete and modify, adding has no read-only or ownership check. It stamps the
        // current user onto the annotation with Utils.setUserInfo before handing it to the
        // document, and returns 0 when nothing was added or no document is open.
        if (getDocument() == null)
            return 0;
        Utils.setUserInfo(this, addOFDAnnot);

        long annotID = getDocument().addAnnotation(page, addOFDAnnot);
        // An id of 0 means failure. Every follow-up below, including the undo record, runs only
        // for a non-zero id.
        if (annotID != 0L) {
            onAnnotationChange(page, 1, annotID);

            // Passes 0 as the old id because the annotation has just been created.
            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.modifyAnnot(0, addOFDAnnot);

            if ("MovedIn"
                    .equals(addOFDAnnot.getSubtype())) {
                // A MovedIn annotation points back to its source through "index" and "ConnectID".
                // The document links the source (getindex, getID) to the new (page, annotID), the
                // source is announced as modified with code 3, and the pending revise-move
                // annotation is cleared.
                HashMap<String, String> params = addOFDAnnot.getParameters();
                if (params != null
                        && params.get("index") != null
                        && params.get("ConnectID") != null) {
                    int getindex = Integer.parseInt(params.get("index"));
                    long getID = Long.parseLong(params.get("ConnectID"));

                    // 保存移动后对移动前的标注，用来标识，只标识一次
                    getDocument().setAnnotConnectInfo(getindex, getID,
                            page, annotID);
                    onAnnotationChange(getindex, 3, getID);

                    setReviseMoveAnnot(null);
                    // The source is read again after setAnnotConnectInfo and pushed as a
                    // new-value-only undo record with code 1, ahead of the record for the added
                    // annotation itself.
                    OFDAnnotation annoMIN = getOFDAnnotationByID(getindex,
                            getID);
                    mRecoverManager.addUndo(
                            null,
                            annoMIN,
                            1);
                }
            }

            // Undo record for the new annotation: no old value, the added value, code 1.
            mRecoverManager.addUndo(null, addOFDAnnot,
                    1);

            //刷新区域
            if (refresh)
                updateBoundary(addOFDAnnot.getBoundary(), page, true, Arrays.asList(listener));

            //便签
            if (Utils.isNoteMode(addOFDAnnot.getType(), addOFDAnnot.getSubtype())) {
                // Adding a sticky note rebuilds the whole note list rather than editing the cached
                // map.
                updateNoteAnnotList();
            }

            //修订
            if (isOpenRevise() && Utils.isReviseMode(addOFDAnnot.getSubtype(), addOFDAnnot.getParameters())) {
                getReviseAnnotation();
            }

            //手迹
            if (isOpenStetch() && Utils.isStetchMode(addOFDAnnot.getSubtype(), addOFDAnnot.getParameters())) {
                getStetchAnnotation();
            }
        }

        // As long as a document is open, page 0 triggers the thumbnail notice whether or not the
        // add succeeded.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return annotID;
    }

    public long addAnnotationRecover(int page, long annotID, OFDAnnotation addOFDAnnot) {
        // Re-adds an annotation without stamping user info, recording undo, redrawing, or running
        // the revise and stetch reloads. Success here means a positive id, not just a non-zero
        // one. annotID goes to the listener as the old id, while the document assigns the id that
        // is returned.
        if (isReadOnlyMode())
            return 0;
        if (getDocument() == null)
            return 0;

        long iResult = getDocument().addAnnotation(page, addOFDAnnot);
        if (iResult > 0) {
            onAnnotationChange(page, 1, iResult);

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.modifyAnnot(annotID, addOFDAnnot);

            //便签
            if (Utils.isNoteMode(addOFDAnnot.getType(), addOFDAnnot.getSubtype())) {
                AnnotationModel mAnnot = DataWrapper.getAnnotationModelInside(this, addOFDAnnot);
                // Only note models of mode 50 or 51 are appended to the page's cached list, which
                // is created on first use. Other notes leave the cache and the note paths
                // untouched.
                if (mAnnot != null && (mAnnot.getMode() == OFDView.MODE_NOTE_PEN || mAnnot.getMode() == OFDView.MODE_NOTE_TEXT)) {
                    List<AnnotationModel> listNotes = getMapNotes().get(page);
                    if (listNotes == null) {
                        listNotes = new ArrayList<>();
                        getMapNotes().put(page, listNotes);
                    }
                    listNotes.add(mAnnot);

                    Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                    mapListeners.put(page, null);
                    updateNotePath(mapListeners);
                }
            }
        }
        return iResult;
    }

    public boolean modifyAnnotation(int page, OFDAnnotation modifyOFDAnnot, boolean refresh, AnnotationStateListener listener) {
        // Refuses in read-only mode, with no document, for null input, or when Utils.userIdDataTag
        // rejects it. User info is overwritten only when isAdminMode is false for the annotation's
        // mode, so edits in that mode keep their existing user fields.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;
        if (modifyOFDAnnot == null)
            return false;
        if (!Utils.userIdDataTag(modifyOFDAnnot, this)) {
            return false;
        }

        if (!isAdminMode(DataWrapper.getOFDAnnotationMode(modifyOFDAnnot)))
            Utils.setUserInfo(this, modifyOFDAnnot);

        // The stored version is read before the change so that the undo record can hold old and
        // new values and the redraw can cover both positions. If no stored version is found, the
        // document is still modified, but no notice, undo, listener call or redraw follows.
        OFDAnnotation memModifyOFDAnnot = getOFDAnnotationByID(page, modifyOFDAnnot.getId());
        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (memModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                mRecoverManager.addUndo(memModifyOFDAnnot, modifyOFDAnnot,
                        3);

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(memModifyOFDAnnot.getId(), modifyOFDAnnot);

                //刷新区域
                if (refresh) {
                    OFDRectF modifyIncludeBoundary = modifyOFDAnnot
                            .getBoundary();
                    // Utils.mergeRectF combines the old and new boundaries so that a single redraw
                    // covers where the annotation was and where it is now.
                    modifyIncludeBoundary = Utils.mergeRectF(
                            memModifyOFDAnnot.getBoundary(),
                            modifyIncludeBoundary);
                    updateBoundary(modifyIncludeBoundary, page, true, Arrays.asList(listener));
                }

                //便签
                if (Utils.isNoteMode(modifyOFDAnnot.getType(), modifyOFDAnnot.getSubtype())) {
                    updateNoteAnnotList();
                }

                //手迹
                if (isOpenStetch() && Utils.isStetchMode(modifyOFDAnnot.getSubtype(), modifyOFDAnnot.getParameters())) {
                    // On success, stetch and then revise lists are reloaded when their mode is
                    // open and the edited annotation matches.
                    getStetchAnnotation();
                }

                //修订
                if (isOpenRevise() && Utils.isReviseMode(modifyOFDAnnot.getSubtype(), modifyOFDAnnot.getParameters())) {
                    getReviseAnnotation();
                }
            }
        }

        // Same page-0 thumbnail notice as in the add and delete paths, sent even if the modify
        // failed.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean modifyAnnotation(int page, OFDAnnotation memModifyOFDAnnot, OFDAnnotation modifyOFDAnnot, boolean refresh) {
        // The caller supplies the pre-change version, so no lookup is made. There is no read-only
        // check, and on success only the change notice, undo record, listener call and merged
        // redraw (with no state listener) run. Note, stetch and revise lists are not reloaded.
        if (getDocument() == null)
            return false;
        if (modifyOFDAnnot == null)
            return false;
        if (!Utils.userIdDataTag(modifyOFDAnnot, this)) {
            return false;
        }

        if (!isAdminMode(DataWrapper.getOFDAnnotationMode(modifyOFDAnnot)))
            Utils.setUserInfo(this, modifyOFDAnnot);

        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (memModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                mRecoverManager.addUndo(memModifyOFDAnnot, modifyOFDAnnot,
                        3);

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(memModifyOFDAnnot.getId(), modifyOFDAnnot);

                //刷新区域
                if (refresh) {
                    OFDRectF modifyIncludeBoundary = modifyOFDAnnot.getBoundary();
                    modifyIncludeBoundary = Utils.mergeRectF(
                            memModifyOFDAnnot.getBoundary(),
                            modifyIncludeBoundary);
                    updateBoundary(modifyIncludeBoundary, page, true, null);
                }
            }
        }

        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean modifyAnnotationRecover(int page, OFDAnnotation modifyOFDAnnot) {
        // Looks up the old version using the annotation's own page but modifies on the page
        // argument; it records no undo entry and does not redraw. For mode 50 or 51 notes, the
        // cached entry with the same id is replaced: the first match is removed, the new model is
        // appended, and the list is created if it does not exist.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        OFDAnnotation oldModifyOFDAnnot = getOFDAnnotationByID(modifyOFDAnnot.getPage(), modifyOFDAnnot.getId());
        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (oldModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(oldModifyOFDAnnot.getId(), modifyOFDAnnot);

                //便签
                if (Utils.isNoteMode(modifyOFDAnnot.getType(), modifyOFDAnnot.getSubtype())) {
                    AnnotationModel mAnnot = DataWrapper.getAnnotationModelInside(this, modifyOFDAnnot);
                    if (mAnnot != null && (mAnnot.getMode() == OFDView.MODE_NOTE_PEN || mAnnot.getMode() == OFDView.MODE_NOTE_TEXT)) {
                        List<AnnotationModel> listNotes = getMapNotes().get(page);
                        if (listNotes != null) {
                            for (int i = 0; i < listNotes.size(); i++) {
                                if (listNotes.get(i).getId() == modifyOFDAnnot.getId()) {
                                    listNotes.remove(i);
                                    break;
                                }
                            }
                        }
                        if (listNotes == null) {
                            listNotes = new ArrayList<>();
                            getMapNotes().put(page, listNotes);
                        }
                        listNotes.add(mAnnot);

                        Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                        mapListeners.put(page, null);
                        updateNotePath(mapListeners);
                    }
                }
            }
        }
        return result;
    }

    public void addUndoEbenStrock(List<EbenStroke> eben, int mode) {
        // Sends a list of EbenStroke with a caller-chosen mode to the undo stack, through a
        // different addUndo overload from the annotation records.
        mRecoverManager.addUndo(eben, mode);
    }

    /*
     * Edits an open document's annotations, pages, metadata and saving by delegating to the Document
     * returned by getDocument(), while keeping the view, thumbnails, undo history and page-to-note map
     * in step. Edits addressed by page and id follow one sequence: fetch the annotation, gate it
     * through Utils.userIdDataTag, apply the change to the document, fetch it again, record the before
     * and after pair in mRecoverManager, redraw its boundary, refresh the thumbnail when page 0
     * changed, and report through onAnnotationChange. Edits on an AnnotationModel instead change the
     * model itself and commit it through saveAnnotationModel. Page deletion and insertion renumber the
     * note map first so notes stay attached to their pages. Every save path finishes handwriting and
     * erasing and waits for mAnnotAsyncTask to go idle before the document writes.
     */


    /**
     * Applies the matrix through the document; unlike the colour, fill and visibility setters it
     * records no undo entry and redraws no boundary, only refreshing the thumbnail and reporting
     * the change.
     */
    public void transformAnnot(int page, long id, Matrix matrix) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }
        // An annotation rejected by Utils.userIdDataTag is left untouched and nothing is reported.
        if (!Utils.userIdDataTag(annotation, this)) return;

        getDocument().transformAnnot(page, id, matrix);
        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
    }

    public void setAnnotColor(int page, long id, int color) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }
        if (!Utils.userIdDataTag(annotation, this)) {
            return;
        }

        getDocument().setAnnotColor(page, id, color);
        // Fetched again after the change so the undo entry holds both states; the same object also
        // supplies the new boundary to redraw and is handed to the content manager.
        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);
        // Redraws the annotation's updated boundary on its page so the new colour shows without a
        // full refresh.
        updateBoundary(annotation1.getBoundary(), page, true, null);

        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        mContentManager.onAnnitationModelChange(annotation1);
    }


    /**
     * Hides the revise remark for that page and id first, then opens the revise view.
     */
    public void lookReviseRemark(int page, long id) {
        // 隐藏修订备注
        mReviseManager.hideReviseRemark(page, id, false);
        // 打开修订
        mReviseManager.openRevise(true, null);

    }

    public boolean setAnnotationVisible(int page, long id, boolean visible) {
        return setAnnotationVisible(page, id, visible, true);
    }

    /**
     * Returns the document's result, yet the undo entry and change report are made whatever that
     * result is; passing refreshDraw false skips only the boundary redraw, which lets a caller
     * batch several visibility changes.
     */
    public boolean setAnnotationVisible(int page, long id, boolean visible, boolean refreshDraw) {

        if (getDocument() == null) {
            return false;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return false;
        }

        if (!Utils.userIdDataTag(annotation, this)) {
            return false;
        }
        boolean bool = getDocument().setAnnotationVisible(page, id, visible);
        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);
        if (refreshDraw) {
            updateBoundary(annotation1.getBoundary(), page, true, null);
        }

        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        return bool;
    }

    /**
     * Same sequence as setAnnotColor: snapshot, gate, change, snapshot again, undo entry, boundary
     * redraw, thumbnail and content manager notice.
     */
    public void setAnnotFill(int page, long id, boolean fill) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }

        if (!Utils.userIdDataTag(annotation, this)) {
            return;
        }

        getDocument().setAnnotFill(page, id, fill);

        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);

        updateBoundary(annotation1.getBoundary(), page, true, null);


        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        mContentManager.onAnnitationModelChange(annotation1);
    }

    /**
     * Works on the model instead of the document: the new width is set, the appearance is cleared
     * and the model is flagged modified before saveAnnotationModel commits it.
     */
    public void setAnnotLineWidth(AnnotationModel pseudoAnnotation, float lineWidth) {
        pseudoAnnotation.setWidth(lineWidth);
        pseudoAnnotation.setAppearance(null);
        pseudoAnnotation.setModify(true);
        saveAnnotationModel();
        if (pseudoAnnotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * The picture is applied by the content manager; this method only adds the page 0 thumbnail
     * refresh.
     */
    public void setAnnotPic(AnnotationModel annotation, String picPath) {
        this.mContentManager.setAnnotPic(annotation, picPath);
        if (annotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void setAnnotPic(AnnotationModel annotation, Bitmap bitmap) {
        this.mContentManager.setAnnotPic(annotation, bitmap);
        if (annotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * A model still flagged isNoSave has no stored annotation yet, so it is saved first and the
     * async annotation task is awaited until an id may exist; if the id is still 0 nothing is
     * locked or cleared.
     */
    public void lockAnoot(AnnotationModel annotationModel) {
        if (getDocument() == null) {
            return;
        }
        if (annotationModel.isNoSave()) {
            saveAnnotationModel();
            waitAnnotTaskNotify();
            if (annotationModel.getId() != 0) {
                long id = annotationModel.getId();
                getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
                // 清空正在编辑的批注
                clearAnnotationModel();
                // 移除撤销中相关历史
                mRecoverManager.removeAnnotationById(id);

            }
        } else {
            getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
            // 清空正在编辑的批注
            clearAnnotationModel();
        }

        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        // Reported with the same change code 3 that the other edit methods use, even when an
        // unsaved model ended up with id 0.
        onAnnotationChange(annotationModel.getPage(), 3, annotationModel.getId());
    }


    /**
     * 设置单页横屏是否自动铺满屏幕显示
     *
     * @param singleLandScapeFill
     */
    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        mContentManager.setSingleLandScapeFill(singleLandScapeFill);
    }

    public boolean isSingleLandScapeFill() {
        return mContentManager.isSingleLandScapeFill();
    }

    /**
     * 设置单页竖屏是否自动铺满屏幕显示
     *
     * @param singlePortraitFill
     */
    public void setSinglePortraitFill(boolean singlePortraitFill) {
        mContentManager.setSinglePortraitFill(singlePortraitFill);
    }

    public boolean isSinglePortraitFill() {
        return mContentManager.isSinglePortraitFill();
    }

    /**
     * Follows the same model update pattern as setAnnotLineWidth, storing the dash array instead
     * of the width.
     */
    public void setAnnotLineDashPath(AnnotationModel annotationModel, float[] lineDashPath) {
        annotationModel.setDashPath(lineDashPath);
        annotationModel.setAppearance(null);
        annotationModel.setModify(true);
        saveAnnotationModel();
        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * Follows the same model update pattern as setAnnotLineWidth, storing the arrow type.
     */
    public void setAnnotArrowType(AnnotationModel annotationModel, int arrowType) {
        annotationModel.setArrowType(arrowType);
        annotationModel.setAppearance(null);
        annotationModel.setModify(true);
        saveAnnotationModel();
        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * Wraps the single page in a one-element list so deletion has one code path.
     */
    public boolean deleteDocPage(int page) {
        return this.deleteDocPages(Arrays.asList(page));
    }

    /**
     * Refused in read-only mode or without a document; duplicates are removed before the note map
     * is renumbered, because a repeated page would otherwise be counted twice when shifting later
     * pages.
     */
    public boolean deleteDocPages(List<Integer> pageNumbers) {
        if (isReadOnlyMode()) { // 只读模式不允许删除页码
            return false;
        }
        if (getDocument() == null) {
            return false;
        }
        // 更新页码与自定义批注对应关系
        pageNumbers = Utils.removeRepet(pageNumbers);
        deleteDocPagesUpdateNoteMap(pageNumbers);
        boolean succeeded = getDocument().deleteDocPages(pageNumbers);

        // 更新缩略图
        if (pageNumbers.contains(0) && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        if (succeeded) {
            updatePageView();
        }
        return succeeded;
    }

    /**
     * The note map is shifted by the number of pages the range selects from the inserted file,
     * then the document performs the insertion, and the page view is rebuilt only when that
     * reports success.
     */
    public boolean insertDocument(String insertedFilePath, int insertPageNumber, String insertedRange) {
        if (isReadOnlyMode()) {
            return false;
        }
        if (getDocument() == null) {
            return false;
        }
        // 更新页码与自定义批注对应关系
        insertDocPagesUpdateNoteMap(insertedFilePath, insertPageNumber, insertedRange);
        boolean succeeded = getDocument().insertDocument(insertedFilePath, insertPageNumber, insertedRange);
        if (succeeded) {
            updatePageView();
        }
        return succeeded;
    }

    /**
     * 删除页码更新页码与批注的关联map
     *
     * @param pageNumbers
     */
    private void deleteDocPagesUpdateNoteMap(List<Integer> pageNumbers) {
        // A fresh map is built and swapped in at the end, because changing keys while iterating
        // notesMap is not possible.
        Map<Integer, List<AnnotationModel>> mapNoteModel = new HashMap<>();
        Map<Integer, List<AnnotationModel>> notesMap = getMapNotes();

        if (notesMap != null && pageNumbers != null) {
            // 先根据删除的页码，删除页码与批注关系
            for (int i = 0; i < pageNumbers.size(); i++) {
                // Notes on deleted pages are dropped outright instead of being moved.
                notesMap.remove(pageNumbers.get(i));
            }
            // 更新页码与批注关系
            for (Map.Entry<Integer, List<AnnotationModel>> entry : notesMap.entrySet()) {
                int subNum = 0; // 删除之后页码关系将变化
                for (int i = 0; i < pageNumbers.size(); i++) {
                    if (pageNumbers.get(i) < entry.getKey()) {
                        // 删除的页码小于原始key，那么原始key就应该减一
                        subNum++;
                    }
                }
                int pageNum = entry.getKey() - subNum;
                List<AnnotationModel> list = entry.getValue();
                // Models are renumbered only when their key actually moved, so pages below every
                // deleted page keep their objects unchanged.
                if (subNum > 0 && list != null) {
                    for (AnnotationModel annotationModel : list) {
                        annotationModel.setPage(pageNum);
                    }
                }
                mapNoteModel.put(pageNum, list);
            }
            setMapNotes(mapNoteModel);
        }
    }


    /**
     * 插入页码更新页码与批注的关联map
     *
     * @param insertedFilePath
     * @param insertPageNumber
     * @param insertedRange
     */
    private void insertDocPagesUpdateNoteMap(String insertedFilePath, int insertPageNumber, String insertedRange) {
        Map<Integer, List<AnnotationModel>> mapNoteModel = new HashMap<>();
        Map<Integer, List<AnnotationModel>> notesMap = getMapNotes();
        // Nothing to shift, so the inserted file is not opened at all.
        if (notesMap == null || notesMap.size() == 0) {
            return;
        }

        try {
            // The inserted file is opened only to learn its page count; any failure while opening
            // or parsing lands in the catch below and leaves the note map as it was.
            Document insertedDocument = Document.open(new File(insertedFilePath), null);
            if (insertedDocument != null && insertedDocument.isOpen()) {
                int insertedPageCount = insertedDocument.getPageCount();

                List<Integer> insertedPages = new ArrayList<>();
                // An empty range or "all" selects every page, giving indices 0 to pageCount - 1.
                if (TextUtils.isEmpty(insertedRange) || insertedRange.equalsIgnoreCase("all")) {
                    for (int i = 0; i < insertedPageCount; i++) {
                        insertedPages.add(i);
                    }
                } else if (insertedRange.equalsIgnoreCase("ODD")) {
                    // Indices are zero-based, so odd pages 1, 3, 5 are the even indices 0, 2, 4.
                    for (int i = 0; i < insertedPageCount; i++) {
                        if (i % 2 == 0) {
                            insertedPages.add(i);
                        }

                    }
                } else if (insertedRange.equalsIgnoreCase("EVEN")) {
                    for (int i = 0; i < insertedPageCount; i++) {
                        if (i % 2 != 0) {
                            insertedPages.add(i);
                        }
                    }

                } else {
                    // 进行拆分页码
                    String[] pageInfos = insertedRange.split(",");
                    for (int j = 0; j < pageInfos.length; j++) {
                        String pageInfo = pageInfos[j];
                        if (TextUtils.isEmpty(pageInfo)) {
                            continue;
                        }
                        int start = -1;
                        int end = -1;
                        int pageNum = 0;
                        if (pageInfo.contains("-")) {
                            String[] startEnd = pageInfo.split("-");
                            // A piece such as "1-2-3" splits into three parts and is skipped
                            // whole.
                            if (startEnd.length != 2) {
                                continue;
                            }

                            if (Utils.isNumeric(startEnd[0])) {
                                start = Integer.valueOf(startEnd[0]);
                                if (Utils.isNumeric(startEnd[1])) {
                                    end = Integer.valueOf(startEnd[1]);
                                }
                            }
                            // Both ends must parse and be positive; a reversed span such as "5-3"
                            // adds nothing, and pages above the file's page count are dropped one
                            // by one, so "4-9" on a 5-page file gives [3, 4].
                            if (start > 0 && end > 0) {
                                if (end == start) {
                                    if (start <= insertedPageCount) {
                                        insertedPages.add(start - 1);
                                    }
                                } else if (end > start) {
                                    for (int i = start; i <= end; i++) {
                                        if (i <= insertedPageCount)
                                            insertedPages.add(i - 1);
                                    }
                                }

                            }
                        } else {
                            if (Utils.isNumeric(pageInfo)) {
                                pageNum = Integer.valueOf(pageInfo);
                                // A single number counts only when it lies between 1 and the page
                                // count.
                                if (pageNum <= insertedPageCount && pageNum > 0) {
                                    insertedPages.add(pageNum - 1);
                                }

                            }
                        }

                    }

                }

                // Duplicates are removed so overlapping pieces such as "2,1-3" shift later notes
                // by 3, not 4.
                insertedPages = Utils.removeRepet(insertedPages);
                int insertPageSize = insertedPages.size();

                // With no valid pages selected the map is left alone, since no page will move.
                if (insertPageSize > 0) {
                    for (Map.Entry<Integer, List<AnnotationModel>> entry : notesMap.entrySet()) {

                        // Keys at or after the insertion point move down by the inserted count;
                        // with 3 pages inserted at 2, notes on page 2 move to 5 while notes on
                        // page 1 stay.
                        if (insertPageNumber <= entry.getKey()) {
                            int pageNum = entry.getKey() + insertPageSize;
                            List<AnnotationModel> list = entry.getValue();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setPage(pageNum);
                                }
                            }
                            mapNoteModel.put(pageNum, list);
                        } else {
                            mapNoteModel.put(entry.getKey(), entry.getValue());
                        }
                    }

                    setMapNotes(mapNoteModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the metadata and attachment accessors after it only guard against a missing
     * document, returning false, null or 0, and otherwise pass straight through.
     */
    public boolean addCustomMetadata(Map<String, String> properties) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().addCustomMetadata(properties);
    }

    public Map<String, Object> getStandardMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getStandardMetadata();
    }

    public Map<String, Object> getCustomMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getCustomMetadata();
    }

    public Map<String, Object> getAllMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAllMetadata();
    }

    public int getAttachmentCount() {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getAttachmentCount();
    }

    public List<Attachment> getAttachmentInfo(String ro) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAttachmentInfo(ro);
    }

    public boolean exportAttachment(String ro, String dirPath) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().exportAttachment(ro, dirPath);
    }

    /**
     * Pending handwriting and erasing are finished and the edited annotation is committed before
     * waiting for the async task, so the written file includes them; a successful save clears the
     * undo history.
     */
    public boolean save(boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();

        // 保存正在编辑批注
        saveAnnotationModel();
        waitAnnotTaskNotify();

        boolean bool = getDocument().save(removeWatermark, removeHidden, range);
        if (bool) {
            Logger.i("OFDViewCore", "ofdview save success!");
            mRecoverManager.clear();
        }
        return bool;
    }

    /**
     * Same preparation as save, but the file goes to filePath with the given password and data
     * options; success also clears undo history.
     */
    public boolean saveAs(String filePath, String password, boolean isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();
        // 保存正在编辑批注
        saveAnnotationModel();
        waitAnnotTaskNotify();
        boolean bool = getDocument().saveAs(filePath, password, isWriteData, removeWatermark, removeHidden, range);
        if (bool) {
            mRecoverManager.clear();
        }
        return bool;
    }


    /**
     * Finishes handwriting and erasing and waits for the annotation task, then returns the
     * document's bytes, or null without a document; the undo history is kept.
     */
    public byte[] saveToBuffer(String isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return null;
        }
        handWriteDone();

        eraserDone();

        waitAnnotTaskNotify();
        return getDocument().saveToBuffer(isWriteData, removeWatermark, removeHidden, range);
    }

    /**
     * Same preparation as saveToBuffer but writes into the given stream and returns whether it
     * succeeded; the undo history is kept.
     */
    public boolean saveToStream(OFDStream ofdStream, String isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();
        waitAnnotTaskNotify();
        boolean bool = getDocument().saveToStream(ofdStream, isWriteData, removeWatermark, removeHidden, range);
        if (bool) {
            Logger.i("OFDViewCore", "ofdview save success!");
        }
        return bool;
    }

    // 忙等直到批注异步任务不再处于唤醒状态
    private void waitAnnotTaskNotify() {
        // Spins on the calling thread with no sleep until the task reports it is no longer awake;
        // returns at once when mAnnotAsyncTask is null.
        while (isAnnotTaskNotify()) {

        }
    }

    private boolean isAnnotTaskNotify() {
        return mAnnotAsyncTask != null && mAnnotAsyncTask.isWakeUp();
    }

    public void A4Mode() {
        A4Mode(true);
    }

    /**
     * Zooms so a 210 mm wide page fills the content width: the millimetres become pixels from the
     * display's horizontal density, divided by getContentRect().width(). Example: at 160 dpi 210
     * mm is about 1323 px, so a 1000 px content rect gives a scale near 1.32. The flag picks
     * zoomTo or zoomToUnLoad(scale, false).
     */
    public void A4Mode(boolean annimator) {
        float mmWidth = 210;
        float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, mmWidth, getResources().getDisplayMetrics()) / this.getContentRect().width();
        if (annimator) {
            this.zoomTo(scale);
        } else {
            this.zoomToUnLoad(scale, false);
        }
    }

    public void setPenToFinger(boolean enable) {
        if (penWriteView != null) {
            penWriteView.setPenToFinger(enable);
        }
    }

    public boolean isPenToFinger() {
        if (penWriteView != null) {
            return penWriteView.isPenToFinger();
        }
        return false;
    }


    /**
     * The mode goes to both the pen view and mTopLayout, each only when present, so they stay in
     * step.
     */
    public void setWriteTouchMode(int mode) {
        if (penWriteView != null) {
            penWriteView.setWriteTouchMode(mode);
        }

        if (this.mTopLayout != null) {
            this.mTopLayout.setWriteTouchMode(mode);
        }

    }

    /**
     * Returns 0 when there is no pen view, so 0 cannot tell an absent view from a stored mode of
     * 0.
     */
    public int getWriteTouchMode() {
        if (penWriteView != null) {
            return penWriteView.getWriteTouchMode();
        }
        return 0;
    }

    public boolean isPenWriteTouch() {
        if (penWriteView != null) {
            return this.penWriteView.isPenWriteTouch();
        }
        return false;
    }

    public boolean isFingerWriteTouch() {
        if (penWriteView != null) {
            return this.penWriteView.isFingerWriteTouch();
        }
        return false;
    }

    public void setEnableEraser(boolean mEnableEraser) {
        if (penWriteView != null) {
            this.penWriteView.setEnableEraser(mEnableEraser);
        }
    }

    public boolean isEnableEraser() {
        if (penWriteView != null) {
            return this.penWriteView.isEnableEraser();
        }
        return false;
    }

    public void setEnableEraserSavedPen(boolean mEnableEraserSavedPen) {
        this.mIsEnableEraserSavedPen = mEnableEraserSavedPen;
    }

    public boolean isEnableEraserSavedPen() {
        return mIsEnableEraserSavedPen;
    }

    /**
     * 设置手写笔侧边按键是否可用
     */
    public void setSideKeyEnable(boolean mSideKeyEnable) {
        if (penWriteView != null) {
            this.penWriteView.setSideKeyEnable(mSideKeyEnable);
        }
    }

    /**
     * 是否允许双击屏幕缩放
     *
     * @return
     */
    public boolean isDoubleTabScale() {
        return mDoubleTabScale;
    }

    /**
     * 是否允许双击屏幕缩放 默认是true
     *
     * @param doubleTabScale true： 允许缩放   false： 不允许缩放
     */
    public void setDoubleTabScale(boolean doubleTabScale) {
        this.mDoubleTabScale = doubleTabScale;
    }

    public boolean isReadOnlyMode() {
        return mContentManager.isReadOnlyMode();
    }

    /**
     * Read-only mode is stored in the content manager, which isReadOnlyMode reads back, and is
     * forwarded to the pen view when one exists.
     */
    public void setReadOnlyMode(boolean mReadOnly) {
        Logger.i("OFDViewCore", "setReadOnlyMode:" + mReadOnly);
        mContentManager.setReadOnlyMode(mReadOnly);
        if (penWriteView != null) {
            this.penWriteView.setReadOnlyMode(mReadOnly);
        }
    }

    public void setTextLinespacing(float textLinespacing) {
        this.mTextLinespacing = textLinespacing;
    }

    /**
     * 设置操作控件margin
     *
     * @param operationAnnotMargin 距离屏幕上下左右间距
     */
    public void setOperationAnnotMargin(float operationAnnotMargin) {
        this.mOperationAnnotMargin = operationAnnotMargin;
    }

    /**
     * 设置操作控件缩放比例(默认1);
     */
    public void setOperationMaxRatio(float operateMaxRatio) {
        // Clamps in two steps: non-positive values become 0.1, then values above 1 become 1.
        // Example: 0 gives 0.1, 2.5 gives 1, and 0.05 stays 0.05 because only non-positive values
        // are raised.
        operateMaxRatio = operateMaxRatio <= 0 ? 0.1f : operateMaxRatio;
        operateMaxRatio = operateMaxRatio > 1 ? 1 : operateMaxRatio;
        this.mOperateMaxRatio = operateMaxRatio;
    }

    public float getOperationMaxRatio() {
        return mOperateMaxRatio;
    }

    public float getOperationAnnotMargin() {
        return mOperationAnnotMargin;
    }

    public float getTextLinespacing() {
        return mTextLinespacing;
    }

    public void setAutoSign(boolean autoSign) {
        this.mAutoSign = autoSign;
    }

    public boolean isAutoSign() {
        return mAutoSign;
    }

    /**
     * Stored as given with no check, so null or an empty string is accepted.
     */
    public void setSignType(String signType) {
        this.mSignType = signType;
    }

    /*
     * A FrameLayout that keeps viewer settings (box colors and dash effect, signature layout, per-page
     * cleanup flags, scroll bar options) and forwards most view work to ContentManager, ReviseManager,
     * TextManager and StetchManager. Signature settings are collected through setters and applied to
     * one AnnotationModel at a time by addSignName. Content-box and scroll-bar settings are applied at
     * once when a document is loaded, and are otherwise kept for later. When content boxes are
     * equal-width, per-page boxes are folded into one largest portrait rectangle and one largest
     * landscape rectangle. Pen and eraser work is read back as OFDAnnotation lists by handWriteDone
     * and eraserDone, which then reset the mode to 0.
     */
//时间的距离

  public void setEqualTextSignSizeFollow(boolean equalTextSignSizeFollow) {
    this.mEqualTextSignSizeFollow = equalTextSignSizeFollow;
  }

  public boolean isEqualTextSignSizeFollow() {
    return mEqualTextSignSizeFollow;
  }

  public void setSignFontColor(int signFontColor) {
    this.mSignFontColor = signFontColor;
  }

  public int getSignFontColor() {
    return mSignFontColor;
  }

  public void setSignSingleLine(boolean signSingleLine) {
    this.mSignSingleLine = signSingleLine;
  }

  public boolean isSignSingleLine() {
    return mSignSingleLine;
  }

  public String getSignType() {
    return mSignType;
  }

  /**
   * Copies the rect from getSignRectF first, so the scaling below changes only this annotation's
   * copy and never the shared setting.
   */
  public void addSignName(AnnotationModel annotationModel) {
    RectF rectF = new RectF(getSignRectF());
    float fontSize = getSignFontSize();
    // Scaling applies only to mode 39 with the follow flag set. Example: scale ratio 2 turns size
    // 18 into 36 and rect (10,20,110,60) into (20,40,220,120); any other mode gets the unscaled
    // size and rect.
    if (annotationModel.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT) {
      if (isEqualTextSignSizeFollow()) {//数字签名跟随文字大小缩放
        float scaleRatio = annotationModel.getScaleRatio();
        fontSize = fontSize * scaleRatio;

        rectF.left *= scaleRatio;
        rectF.top *= scaleRatio;
        rectF.right *= scaleRatio;
        rectF.bottom *= scaleRatio;
      }
    }
    // Sign name, font color, bitmap, rect and date format are written first under getUserID(),
    // then line mode, size and both indents are set on the same annotation.
    annotationModel.modifySignName(getUserID(), getSignType(), getSignFontColor(), getUserName(), getSignBitmap(), rectF, getSignFormat());
    annotationModel.setSignSingleLine(getUserID(), isSignSingleLine());
    annotationModel.setSignFontSize(getUserID(), fontSize);
    annotationModel.setSignIndent(getSignIndentation());
    annotationModel.setSignAfterIndent(getSignAfterIndentation());
  }

  public void deleteSignName(AnnotationModel annotationModel, String userId) {
    // Clears the entry for the given user by writing SIGN_EMPTY with a zero color and null name,
    // bitmap, rect and format.
    annotationModel.modifySignName(userId, OFDView.SIGN_EMPTY, 0, null, null, null, null);
  }

  public void setTextAutoScale(boolean textAutoScale) {
    isTextAutoScale = textAutoScale;
  }

  public boolean isTextAutoScale() {
    return isTextAutoScale;
  }

  public void setSignNameMultiLine(boolean isMulti) {
    this.isSignMultiLine = isMulti;
  }

  public boolean isSignMultiLine() {
    return isSignMultiLine;
  }

  /**
   * Stores the bitmap and rect as given; addSignName copies the rect from getSignRectF before
   * scaling it.
   */
  public void setSignBitmp(Bitmap bitmap, RectF rectF) {
    this.mSignBitmap = bitmap;
    this.mSignRectF = rectF;
  }

  public float getSignFontSize() {
    return mSignFontSize;
  }

  public void setSignTimeFormat(String format) {
    this.mSignFormat = format;
  }

  /**
   * 设置水平位置
   *
   * @param position 水平位置，默认 Right
   */
  public void setSignInsideHorizontal(String position) {
    this.mSignInsideHorizontal = position;
  }

  public String getSignInsideHorizontal() {
    return mSignInsideHorizontal;
  }

  public float getSignTimeIndentation() {
    return mSignTimeIndentation;
  }

  public void setSignTimeIndentation(float timeIndentation) {
    this.mSignTimeIndentation = timeIndentation;
  }

  public void setSignIndentation(float signIndentation) {
    this.mSignIndentation = signIndentation;
  }

  public float getSignIndentation() {
    return mSignIndentation;
  }

  public void setSignAfterIndentation(float afterIndentation) {
    this.mSignAfterIndentation = afterIndentation;
  }

  public float getSignAfterIndentation() {
    return mSignAfterIndentation;
  }

  public void setSignFontSize(float mSignFontSize) {
    this.mSignFontSize = mSignFontSize;
  }

  /**
   * 设置边界框的颜色
   */
  public void setBoxColor(int boxColor) {
    this.mBoxColor = boxColor;
    // The new color also goes to ContentManager as the rotate-vector color, and redraw makes it
    // visible at once.
    mContentManager.setRotateVectorColor(this.mBoxColor);
    redraw();
  }

  public int getBoxColor() {
    // In UI mode 2 this fixed color wins even after setBoxColor, so a custom color shows only in
    // other modes.
    if (getOperateUIMode() == 2) {//UI模式为2时使用特殊颜色
      return Color.parseColor("#7B68EE");
    }
    return mBoxColor;
  }

  /**
   * 获取边界框点击时的颜色
   */
  public int getBoxClickColor() {
    return mBoxClickColor;
  }

  /**
   * 设置临时边界框的颜色
   */
  public void setTempBoxColor(int tempBoxColor) {
    this.mTempBoxColor = tempBoxColor;
  }

  public int getTempBoxColor() {
    return mTempBoxColor;
  }

  /**
   * 设置边界框的效果
   */
  public void setBoxPathEffect(PathEffect boxPathEffect) {
    this.mBoxPathEffect = boxPathEffect;
    // Redraw so boxes already on screen take the new dash effect.
    redraw();
  }

  public PathEffect getBoxPathEffect() {
    return mBoxPathEffect;
  }

  public float[] getDashPattern() {
    return mDashPattern;
  }

  public void setDashPattern(float[] dashPattern) {
    this.mDashPattern = dashPattern;
  }

  /**
   * 获取直线箭头类型
   */
  public int getArrowType() {
    return mArrowType;
  }

  public void setArrowType(int arrowType) {
    this.mArrowType = arrowType;
  }

  public List<OneStroke> getPenPaths() {
    // Returns null rather than an empty list when no pen view exists, so callers must check for
    // null.
    if (this.penWriteView != null)
      return this.penWriteView.getPenPaths();
    return null;
  }

  public void removePenPaths(List<OneStroke> strokes) {
    if (this.penWriteView != null) {
      this.penWriteView.removePenPaths(strokes);
    }
  }

  public void addPenPaths(List<OneStroke> strokes) {
    if (this.penWriteView != null) {
      this.penWriteView.addPenPaths(strokes);
    }
  }

  /**
   * 双击自动放大
   *
   * @param enable true 允许放大 false 不允许放大
   */
  public void enableDoubleTap(boolean enable) {
    mContentManager.enableDoubleTap(enable);
  }

  public void enabledScale(boolean enabled) {
    mContentManager.enabledScale(enabled);
  }

  public void lockPage(boolean isLock) {
    mContentManager.lockPage(isLock);
  }

  public void enabledScroll(boolean enabled) {
    mContentManager.enabledScroll(enabled);
  }

  public void setEnabledMagnifier(boolean enabled) {
    mContentManager.setEnabledMagnifier(enabled);
  }

  /**
   * @param cleanAutoAnnotMode 对第 0~49 页统一设置
   */
  public void setAutoCleanModeOperateDone(boolean cleanAutoAnnotMode) {
    // Clearing first also drops single-page entries from earlier calls; pages from 50 up then fall
    // back to mAutoCleanAnnotMode. Example: after a bulk false, page 10 reads false but page 60
    // reads true.
    mMapAutoCleanAnnotMode.clear();//清空之前的多页
    for (int i = 0; i < 50; i++) {//全部设置
      mMapAutoCleanAnnotMode.put(i, cleanAutoAnnotMode);
    }
  }

  /**
   * 单页操作
   */
  public void setAutoCleanModeOperateDone(int pageIndex, boolean cleanAutoAnnotMode) {
    // Overrides or adds one page, including pages beyond the 0 to 49 range the bulk setter covers.
    mMapAutoCleanAnnotMode.put(pageIndex, cleanAutoAnnotMode);
  }

  /**
   * 按页设置 changeOperate 标记，未设置的页默认为 true
   */
  public void setChangeOperate(int pageIndex, boolean changeOperate) {
    mMapChangeOperate.put(pageIndex, changeOperate);
  }

  public boolean isChangeOperate(int pageIndex) {
    // An explicit false is kept per page; pages never set count as true.
    if (mMapChangeOperate.containsKey(pageIndex)) {
      return mMapChangeOperate.get(pageIndex);
    } else
      return true;
  }

  public boolean isAutoCleanAnnotMode(int pageIndex) {
    if(!(mMapAutoCleanAnnotMode.containsKey(pageIndex))){
      return mAutoCleanAnnotMode;//默认情况下
    }
    return mMapAutoCleanAnnotMode.get(pageIndex);
  }

  public float getMinZoom() {
    return mContentManager.getMinZoom();
  }

  public void setMinZoom(float minZoom) {
    mContentManager.setMinZoom(minZoom);
  }

  public float getZoom() {
    return mContentManager.getZoom();
  }

  public void setDoubleZoom(float nextZoom) {
    mContentManager.setDoubleZoom(nextZoom);
  }

  public float getBeforeZoom() {
    return mContentManager.getBeforeZoom();
  }

  public boolean isZoomed() {
    return mContentManager.isZoomed();
  }

  public float getDoubleZoom() {
    return mContentManager.getDoubleZoom();
  }

  public float getMaxZoom() {
    return mContentManager.getMaxZoom();
  }

  public void setMaxZoom(float maxZoom) {
    mContentManager.setMaxZoom(maxZoom);
  }

  public boolean isSwipeVertical() {
    return mContentManager.isSwipeVertical();
  }

  public void setSwipeVertical(boolean swipeVertical) {
    mContentManager.setSwipeVertical(swipeVertical);
  }

  public boolean isContentBox() {
    return mContentManager.isContentBox();
  }

  public boolean isAnnotBox() {
    return mContentManager.isAnnotBox();
  }

  public float getContentBoxPadding() {
    return mContentManager.getContentBoxPadding();
  }

  public boolean isBoxEqualWidth() {
    return mContentManager.isBoxEqualWidth();
  }

  /**
   * 设置是否根据内容框显示
   */
  public void setContentBox(boolean isContentBox, float mContentBoxPadding, boolean isBoxEqualWidth) {
    setContentBox(isContentBox, true, mContentBoxPadding, isBoxEqualWidth);
  }

  /**
   * 设置是否根据内容框显示，文档未加载时先保存配置
   *
   * @param isContentBox      是否启用内容框
   * @param isAnnotBox        批注位置考虑批注框
   * @param mContentBoxPadding 内容框的留白
   * @param isBoxEqualWidth    内容框等宽
   */
  public void setContentBox(boolean isContentBox, boolean isAnnotBox, float mContentBoxPadding, boolean isBoxEqualWidth) {
    // With a loaded document the change is applied now; without one the values go to
    // setContentBoxConfig.
    if (getDocument() != null) {
      // Incremented on every call with a loaded document, even when nothing below changes.
      docOrderNumber++;
      boolean isResetContentBoxRectF = false;
      // Forwarded only when the content-box switch or the equal-width flag differs from the
      // current value; a call that changes only the padding or the annot-box flag is not
      // forwarded. Example: toggling equal width from false to true forwards and then recomputes
      // the largest boxes.
      if (isContentBox != isContentBox() || isBoxEqualWidth != isBoxEqualWidth()) {//是否启用设置并且防止是重复设置的
        mContentManager.setContentBox(isContentBox, isAnnotBox, mContentBoxPadding, isBoxEqualWidth);
        isResetContentBoxRectF = true;
      }
      if (isResetContentBoxRectF) {
        calcuMaxBoxRectf(getDocument());
      }
      // Runs on every call with a loaded document, whether or not the settings changed.
      updatePageView();
    } else {
      setContentBoxConfig(isContentBox, isAnnotBox, mContentBoxPadding, isBoxEqualWidth);
    }
  }

  public void removeOperateView(View child) {
    if (mTopLayout != null)
      mTopLayout.removeView(child);
  }

  public void addOperateView(View child, ViewGroup.LayoutParams params) {
    if (mTopLayout != null)
      mTopLayout.addView(child, params);
  }

  public int getDocOrderNumber() {
    return docOrderNumber;
  }

  public void setDocOrderNumber(int orderNumber) {
    this.docOrderNumber = orderNumber;
  }

  /**
   * 计算出等宽(横向、竖向)的内容框大小
   */
  public void calcuMaxBoxRectf(Document document) {
    if (document == null)
      return;

    //根据内容框设置，并且是内容边界框等宽，触发计算过程。
    if (mContentManager.isContentBox() && mContentManager.isBoxEqualWidth()) {
      RectF maxVerticalBoxRectF = null;// 竖向最大矩形
      RectF maxHorizontalBoxRectF = null;// 横向最大矩形

      for (int i = 0; i < document.getPageCount(); i++) {
        // Pages for which getPageInfo returns null are skipped and leave both rectangles as they
        // are.
        PageWH pageWH = document.getPageInfo(i, true, mContentManager.isAnnotBox(), mContentManager.getContentBoxPadding(), false, null, null);
        if (pageWH != null) {
          if (pageWH.getWidth() > pageWH.getHeight()) {//提取 横框矩型
            maxHorizontalBoxRectF = calcuMaxRecF(pageWH, maxHorizontalBoxRectF);
          } else {//提取 竖向矩型
            maxVerticalBoxRectF = calcuMaxRecF(pageWH, maxVerticalBoxRectF);
          }
        }
      }

      // Either rectangle is stored as null when the document has no page of that orientation.
      mContentManager.setMaxVerticalBoxRectF(maxVerticalBoxRectF);// 保存最大矩型
      mContentManager.setMaxHorizontalBoxRectF(maxHorizontalBoxRectF);// 保存最大矩型
    }
  }

  /**
   * 把当前页的内容框合并进已有的最大矩形
   */
  public RectF calcuMaxRecF(PageWH pageWH, RectF maxBoxRectF) {
    if (null != pageWH) {
      RectF contentBoxRectF = pageWH.getContentBox();
      // A page without a content box counts as the whole page from the origin, so only right and
      // bottom can grow. Example: max (0,0,600,800) and a 595 by 842 page give (0,0,600,842).
      if (null == contentBoxRectF) {//存在没有内容框的情况下，等宽的默认为整个页面的大小
        if (null == maxBoxRectF) {
          maxBoxRectF = new RectF(0, 0, pageWH.getWidth(), pageWH.getHeight());
        } else {
          if (pageWH.getWidth() > maxBoxRectF.right) {
            maxBoxRectF.right = pageWH.getWidth();
          }
          if (pageWH.getHeight() > maxBoxRectF.bottom) {
            maxBoxRectF.bottom = pageWH.getHeight();
          }
        }
      } else {
        if (null == maxBoxRectF) {
          // Copied so that later growth does not change the page's own content box.
          maxBoxRectF = new RectF(contentBoxRectF);
        } else {
          // Each edge grows outward on its own. Example: max (50,60,500,700) and box
          // (40,70,520,690) give (40,60,520,700).
          if (contentBoxRectF.left < maxBoxRectF.left) {
            maxBoxRectF.left = contentBoxRectF.left;
          }
          if (contentBoxRectF.top < maxBoxRectF.top) {
            maxBoxRectF.top = contentBoxRectF.top;
          }
          if (contentBoxRectF.right > maxBoxRectF.right) {
            maxBoxRectF.right = contentBoxRectF.right;
          }
          if (contentBoxRectF.bottom > maxBoxRectF.bottom) {
            maxBoxRectF.bottom = contentBoxRectF.bottom;
          }
        }
      }
    }
    return maxBoxRectF;
  }

  /**
   * 等宽时设置内容框的最小值
   */
  public void setEqualContentBoxMinValue(float verticalMin, float verticalMax, float horizontalMin, float horizontalMax) {
    mContentManager.setEqualContentBoxMinValue(verticalMin, verticalMax, horizontalMin, horizontalMax);
  }

  public void setDefaultPage(int pageOrder) {
    mContentManager.setDefaultPage(pageOrder);
  }

  /**
   * 文档和滚动条已就绪时直接设置，否则先保存配置
   *
   * @param scrollBar            设置的滚动条入参
   * @param scrollBarInverted    滚动条是否反向
   * @param hideScrollBarDelayed 滚动条隐藏延迟，-1则不隐藏
   * @param showScrollBarVelocity 显示滚动条的速度
   */
  public void setScrollBar(View scrollBar, boolean scrollBarInverted, int hideScrollBarDelayed, float showScrollBarVelocity) {
    // Applied at once only when both a document and a scroll handle exist; otherwise the four
    // values are kept in fields.
    if (getDocument() != null && mScrollHandle != null) {
      setScrollBarVisible(scrollBar, scrollBarInverted, hideScrollBarDelayed, showScrollBarVelocity);
    } else {
      mDefaultScrollBar = scrollBar;
      mScrollBarInverted = scrollBarInverted;
      mHideDelayedSecond = hideScrollBarDelayed;
      mShowScrollBarVelocity = showScrollBarVelocity;
    }
  }

  public void setScrollBarScrolling(boolean isScrolling) {
    mIsScrollBarScrolling = isScrolling;
  }

  public boolean isScrollBarScrolling() {
    return mIsScrollBarScrolling;
  }

  /**
   * 设置滚动条
   *
   * @param scrollBar            滚动条
   * @param scrollBarInverted    滚动条是否反向
   * @param hideScrollBarDelayed 滚动条隐藏延迟，-1则不隐藏
   * @param showScrollBarVelocity 显示滚动条的速度
   */
  public void setScrollBarVisible(View scrollBar, boolean scrollBarInverted, int hideScrollBarDelayed, float showScrollBarVelocity) {
    // Without a scroll handle the call does nothing.
    if (mScrollHandle != null) {
      mScrollHandle.initLayout(this, scrollBar, scrollBarInverted, hideScrollBarDelayed, showScrollBarVelocity);// 初始化布局
      // A delay of -1 shows the bar at position 0 and keeps it; any other value lays the bar out
      // hidden until it is shown.
      if (hideScrollBarDelayed == -1) {
        setScrollBarPosition(0);//永久显示滚动条
      } else {
        //先隐藏
        mScrollHandle.setVisibility(GONE);
      }
    }
  }

  /**
   * 关闭并销毁滚动条
   */
  public void closeScrollBar() {
    if (mScrollHandle != null) {
      mScrollHandle.destroyLayout();
    }
  }

  /**
   * 延迟隐藏滚动条
   */
  public void hideScrollBarDelayed() {
    if (mScrollHandle != null) {
      mScrollHandle.hideDelayed();
    }
  }

  /**
   * 隐藏滚动条
   */
  public void hideScroll() {
    if (mScrollHandle != null) {
      mScrollHandle.hide();
    }
  }

  /**
   * 设置滚动条显示位置
   */
  public void setScrollBarPosition(float scrollBarPosition) {
    if (mScrollHandle != null) {
      // The current offset is read before show, then set on the handle so the bar matches the
      // content position.
      float offset = mContentManager.getPositionOffset();
      mScrollHandle.show(scrollBarPosition);
      // 设置当前滚动条显示的offset
      mScrollHandle.setScroll(offset);
    }
  }

  public void setConfigurationChanged(boolean isConfigurationChanged) {
    mContentManager.setConfigurationChanged(isConfigurationChanged);
  }

  public float toCurrentScale(float size) {
    return mContentManager.toCurrentScale(size);
  }

  public RectF getContentRect() {
    return mContentManager.getContentRect();
  }

  public void setContentRect(float ll, float tt, float rr, float bb) {
    mContentManager.setContentRect(ll, tt, rr, bb);
  }

  public float getDivider() {
    return mContentManager.getDivider();
  }

  public void setLongPressOperateAnno(boolean longPressOperateAnno) {
    isLongPressOperateAnno = longPressOperateAnno;
  }

  public boolean isLongPressOperateAnno() {
    return isLongPressOperateAnno;
  }

  /**
   * 获取长按有效值
   */
  public long getLongPressTimeout() {
    return mContentManager.getLongPressTimeout();
  }

  /**
   * 设置长按有效值
   */
  public void setLongPressTimeout(long mLongPressTimeout) {
    mContentManager.setLongPressTimeout(mLongPressTimeout);
  }//笔模式下是否允许移动
  public void setPenModeEnableMove(boolean penEnable) {
    this.mPenModeEnableMove = penEnable;
  }

  public boolean isPenModeEnableMove() {
    return mPenModeEnableMove;
  }

  public boolean isClickEmptySave() {
    return mIsClickEmptySave;
  }

  public void setClickEmptySave(boolean clickEmptySave) {
    this.mIsClickEmptySave = clickEmptySave;
  }

  /**
   * @return 是否开启批注
   */
  public boolean isOpenRevise() {
    return mReviseManager.isOpenRevise();
  }

  public boolean isOpenStetch() {
    return mStetchManager.isOpenStetch();
  }

  public boolean isOpenReviseView() {
    return mReviseManager.isOpenReviseView();
  }

  public boolean isOpenText() {
    return mTextManager.isOpenText();
  }

  public boolean isOpenTextView() {
    return mTextManager.isOpenTextView();
  }

  public Matrix getMatrix(int pageIndex) {
    return mContentManager.getMatrix(pageIndex);
  }

  public void setCachePen(boolean isCachePen) {
    this.mIsCachePen = isCachePen;
  }

  public boolean isCachePen() {
    return mIsCachePen;
  }

  public String getCachePenUUID() {
    return mCachePenUUID;
  }

  public void setCachePenUUID(String cachePenUUID) {
    this.mCachePenUUID = cachePenUUID;
  }


  public List<OFDAnnotation> handWriteDone() {
    return handWriteDone(true);
  }

  /**
   * Read-only mode returns an empty list, not null, and saves nothing.
   */
  public List<OFDAnnotation> handWriteDone(boolean isFlat) {
    Logger.i("OFDViewCore", "handWriteDone start");
    List<OFDAnnotation> ofdAnnotationList = new ArrayList<>();
    if (isReadOnlyMode()) {//只读模式
      return ofdAnnotationList;
    }
    // The immersive stroke is saved before leaving immersive writing; the exit is posted to the UI
    // thread, which needs the context to be an Activity or the cast fails.
    if (isOpenImmerseWrite()) {
      OFDAnnotation ofdAnnotation = mImmerseWriteView.saveAnnotation();
      if (ofdAnnotation != null) {
        ofdAnnotationList.add(ofdAnnotation);
      }
      ((Activity) getContext()).runOnUiThread(new Runnable() {//在主线程退出沉浸书写
        @Override
        public void run() {
          exitImmerseWrite();
        }
      });
    }
    if (this.penWriteView != null) {
      // Pen annotations follow any immersive one in the list; isFlat is passed through to
      // savePenAnnotation.
      List<OFDAnnotation> penAnnotationList = this.penWriteView.savePenAnnotation(isFlat);
      if (penAnnotationList != null) {
        ofdAnnotationList.addAll(penAnnotationList);
      }
      // Mode is reset to 0 only when a pen view exists; with only immersive writing the mode stays
      // as it was.
      setMode(OFDView.MODE_NONE);
    }
    return ofdAnnotationList;
  }

  public List<OFDAnnotation> eraserDone() {
    return eraserDone(true);
  }

  public List<OFDAnnotation> eraserDone(boolean isFlat) {
    // Unlike handWriteDone, read-only mode returns null here, so callers must handle both null and
    // a list.
    if (isReadOnlyMode()) {
      return null;
    }
    Logger.i("OFDViewCore", "eraserDone");
    // ContentManager saves the eraser result before the mode is reset to 0.
    List<OFDAnnotation> ofdAnnotationList = mContentManager.saveEraserAnnot(isFlat);
    setMode(OFDView.MODE_NONE);
    return ofdAnnotationList;
  }

  /**
   * Clears strokes on the pen view and, when immersive writing is open, on the immersive view too.
   */
  public void clearPath() {
    if (this.penWriteView != null) {
      this.penWriteView.clearPath();
    }
    if (isOpenImmerseWrite()) {
      mImmerseWriteView.clear();
    }
  }
  private void releasePath() {
    if (this.penWriteView != null) {
      this.penWriteView.releasePath();
    }
  }

  /**
   * Clears ContentManager first, then pen and immersive strokes, then detaches the operate view
   * from this layout.
   */
  public void clear() {
    mContentManager.clear();
    clearPath();//缓存释放
    removeView(mOperateView);
  }

  public void setProtectEye(boolean isProtectEye, int protectEyeProgress) {
    mContentManager.setProtectEye(isProtectEye, protectEyeProgress);
  }

  public boolean isProtectEye() {
    return mContentManager.isProtectEye();
  }

  public float getPageRadio(int pageIndex) {
    return mContentManager.getPageRadio(pageIndex);
  }

  /**
   * Adds a picture from a file name; the overload below takes a Bitmap and is otherwise the same.
   */
  public void addPictureUI(int mode, List<Integer> uiModes, float downX, float downY, int pageOrder, RectF rectF, String fileName, String pictureUUID) {
    mContentManager.addPictureUI(mode, uiModes, downX, downY, pageOrder, rectF, fileName, pictureUUID);
  }

  /**
   * Same as the file-name overload, but passes the Bitmap to ContentManager.
   */
  public void addPictureUI(int mode, List<Integer> uiModes, float downX, float downY, int pageOrder, RectF rectF, Bitmap bitmap, String pictureUUID) {
    mContentManager.addPictureUI(mode, uiModes, downX, downY, pageOrder, rectF, bitmap, pictureUUID);
  }

    /*
     * Exposes a document view as a FrameLayout whose public methods mostly forward to a
     * ContentManager, with text, revise and sketch panels handled by TextManager, ReviseManager and
     * StetchManager, and undo and redo handled by RecoverManager. The single current annotation
     * selection lives inside the ContentManager. setAnnotationModel, saveAnnotationModel and
     * clearAnnotationModel all read or replace it there, so callers save first and clear second.
     * Sticky-note selections also notify per-page listeners and the TopLayout overlay, which may be
     * absent and which several getters consult. While immersive writing is open, undo, redo and their
     * empty checks go to the HandWriteView's own history instead of the RecoverManager.
     */


    public List<Integer> getVisiblePages() {
        return mContentManager.getVisiblePages();
    }

    /**
     * Passes the page and on-screen point to the content manager and returns its array unchanged.
     */
    public float[] getZoomXYPage(int page, float inShowX, float inShowY) {
        return mContentManager.getZoomXYPage(page,inShowX,inShowY);
    }

    /**
     * Only stores the reference; it is not added as a child here.
     */
    public void setOperateView(View view){
        mOperateView = view;
    }

    public View getOperateView() {
        return mOperateView;
    }

    /**
     * Records the page of a note-mode annotation (mode 50 or 51) in mapCallBacks and returns true;
     * a null model or any other mode leaves the map alone and returns false.
     */
    private boolean updateNoteAnnotationModelChange(AnnotationModel annotationModel,
                                                    Map<Integer, List<AnnotationStateListener>> mapCallBacks, boolean isSetNull){
        if (annotationModel != null){
            int mode = annotationModel.getMode();
            if (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT){
                int page = annotationModel.getPage();
                // With isSetNull, a listener built by Utils.updateListener is appended to the
                // page's list, creating the list on first use, so several listeners can gather
                // under one page.
                if (isSetNull) {
                    AnnotationStateListener callBack = Utils.updateListener(this, annotationModel);
                    List<AnnotationStateListener> listCallbacks = mapCallBacks.get(page);
                    if (listCallbacks == null){
                        listCallbacks = new ArrayList<>();
                        mapCallBacks.put(page, listCallbacks);
                    }
                    listCallbacks.add(callBack);
                }else {
                    // Without isSetNull, the page is only registered with a null value, and an
                    // existing list for that page is never overwritten. Example: old note on page
                    // 3 recorded with isSetNull, new note on page 5 without, gives {3=[listener],
                    // 5=null}.
                    if (!mapCallBacks.containsKey(page)){
                        mapCallBacks.put(page, null);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the selection in a fixed order: record the outgoing note's page, blank the model,
     * drop the operate view, install the new model, refresh note overlays, then push an undo
     * entry. Passing null is how clearAnnotationModel deselects.
     */
    public void setAnnotationModel(AnnotationModel annotationModel) {
        Map<Integer, List<AnnotationStateListener>> mapCallBacks = new HashMap<>();
        // Reselecting an equal model skips this step; because equals is called on the old model, a
        // null argument still registers the old note's page with a listener.
        if (getAnnotationModel() != null && !getAnnotationModel().equals(annotationModel)) {
            updateNoteAnnotationModelChange(getAnnotationModel(), mapCallBacks, true);
        }

        mContentManager.setAnnotationModel(null);

        // Views may only be changed on Android's main thread, so the operate view is removed only
        // there; from another thread it stays attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            removeOperateView(mOperateView);
        }

        mContentManager.setAnnotationModel(annotationModel);

        // With sticky notes enabled, a note-mode new selection adds the note operate view to the
        // overlay, and every recorded page, old, new or both, goes to updateNotePath in one batch.
        if (isConfigStickNote()) {
            if (updateNoteAnnotationModelChange(annotationModel, mapCallBacks, false)) {
                addSticyNoteTopView();
            }
            if (mapCallBacks.size() > 0) {
                updateNotePath(mapCallBacks);
            }
        }

        // Runs for every call, deselection included, so each selection change adds one undo entry.
        mRecoverManager.addUndo();
    }

    /**
     * Adds a pen note clipped to the given rectangle on the page.
     */
    public void addPenNoteAnnot(int page, OFDRectF clipRect) {
        mContentManager.addPenNoteAnnot(page, clipRect);
    }

    public void setTextNoteAttibute(String fontName, float fontSize, int fontColor) {
        this.stickyFontName = fontName;
        this.stickyFontSize = fontSize;
        this.stickyFontColor = fontColor;
    }

    public String getStickyFontName() {
        return stickyFontName;
    }

    public float getStickyFontSize() {
        return stickyFontSize;
    }

    public int getStickyFontColor() {
        return stickyFontColor;
    }

    public void addTextNoteAnnot(int page, OFDRectF rect, String content) {
        mContentManager.addTextNoteAnnot(page, rect, content);
    }

    /**
     * Silently does nothing off the main thread, when sticky notes are not configured, or when the
     * overlay is absent; otherwise it adds the note operate view and redraws the notes.
     */
    public void addSticyNoteTopView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (isConfigStickNote()) {
                if (mTopLayout != null) {
                    mTopLayout.addNoteOperateView();
                    redrawNoteView();
                }
            }
        }
    }

    /**
     * Finds the first entry in the page's note list whose page and id both match and removes only
     * that one; a missing list or no match is a no-op. It edits getMapNotes() directly, so it
     * pushes no undo entry and triggers no redraw.
     */
    public void removeStickyNote(int page, long id) {
        AnnotationModel matchModel = null;
        List<AnnotationModel> annotationModels = getMapNotes().get(page);
        if (annotationModels != null) {
            for (int i = 0; i < annotationModels.size(); i++) {
                if (annotationModels.get(i).getPage() == page && annotationModels.get(i).getId() == id) {
                    matchModel = annotationModels.get(i);
                    break;
                }
            }
            if (matchModel != null) {
                annotationModels.remove(matchModel);
            }
        }
    }

    /**
     * Sets folding for all notes; the overload below sets it for one model.
     */
    public void setNoteAnnotFold(boolean isFold) {
        mContentManager.setNoteAnnotFold(isFold);
    }

    public boolean isNoteAnnotFold() {
        return mContentManager.isNoteAnnotFold();
    }

    public void setNoteAnnotFold(AnnotationModel annotModel, boolean isFold) {
        mContentManager.setNoteAnnotFold(annotModel, isFold);
    }

    /**
     * Enables or disables the button for one note mode; isEnableNoteButton reads the same setting
     * back.
     */
    public void enableNoteButton(int noteMode, boolean enable) {
        mContentManager.enableNoteButton(noteMode, enable);
    }

    public boolean isEnableNoteButton(int noteMode) {
        return mContentManager.isEnableNoteButton(noteMode);
    }

    public void clearNoteAnnot(AnnotationModel annotModel){
        mContentManager.clearNoteAnnot(annotModel);
    }

    /**
     * Returns null when the overlay is absent.
     */
    public Bitmap getPenNoteBitmap(AnnotationModel annotModel) {
        Bitmap bitmap = null;
        if (mTopLayout != null) {
            bitmap = mTopLayout.getPenNoteBitmap(annotModel);
        }
        return bitmap;
    }

    /**
     * Returns null when the overlay is absent; the Para variant below asks the overlay for its
     * paragraph list instead.
     */
    public List<TextFragment> getTextNoteList(AnnotationModel annotModel) {
        List<TextFragment> textFragments = null;
        if (mTopLayout != null) {
            textFragments = mTopLayout.getTextNoteList(annotModel);
        }
        return textFragments;
    }

    public List<TextFragment> getTextNoteParaList(AnnotationModel annotModel) {
        List<TextFragment> paraTextFragments = null;
        if (mTopLayout != null) {
            paraTextFragments = mTopLayout.getTextNoteParaList(annotModel);
        }
        return paraTextFragments;
    }

    public void drawAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel){
        mContentManager.drawAnnotationOperationCase(canvas, annotationModel);
    }

    /**
     * 绘制临时办签操作轮廓
     *
     * @param canvas
     * @param annotationModel
     */
    public void drawTempAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        mContentManager.drawTempAnnotationOperationCase(canvas, annotationModel);
    }

    /**
     * Looks up the OFD annotation by name id, converts it with
     * DataWrapper.getAnnotationModelInside and returns its text; an unknown name id or a failed
     * conversion yields an empty string instead of null.
     */
    public String getAnnotationContentByNameId(String nameId) {
        String modifyContent = null;
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return "";
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(this, ofdAnnotation);
        if (annotationModel == null) {
            return "";
        } else {
            modifyContent = annotationModel.getTextContent();
        }
        return modifyContent;
    }

    public void addStampByNameId(String nameId, Bitmap bitmap) {
        mContentManager.addStampByNameId(nameId, bitmap);
    }

    public void addStampByNameId(String nameId, String stampKey) {
        mContentManager.addStampByNameId(nameId, stampKey);
    }

    /**
     * Places the text by rectangle; the overloads below place it by a start point or by a bookmark
     * name. All return the content manager's result.
     */
    public int addEqualScaleTextAnnotation(int page, RectF annotRect, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotation(page, annotRect, text, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int addEqualScaleTextAnnotation(int page, float showFirstX, float showFirstY, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotation(page, showFirstX, showFirstY, text, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int addEqualScaleTextAnnotationByBookmark(String markName, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotationByBookmark(markName, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int modifyEqualScaleTextAnnotation(String nameId, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.modifyEqualScaleTextAnnotation(nameId, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
    }

    /**
     * Passes a null background; the overload below lets the caller supply one.
     */
    public int addTextAnnotation(int page, int loc, float startX, float startY, RectF annotRect, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.addTextAnnotation(page, loc, startX, startY, annotRect, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, null);
    }

    public int addTextAnnotation(int page, int loc, float startX, float startY, RectF annotRect, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, String background) {
        return mContentManager.addTextAnnotation(page, loc, startX, startY, annotRect, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, background);
    }
    
    public int addTextAnnotation(int page, float touchScreenStartX, float touchScreenStartY, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg){
        return mContentManager.addTextAnnotation(page,touchScreenStartX,touchScreenStartY,text, fontFamily, fontSize, textColor,textModeType,editable,withDrawRect,withClearColor,isShowReplaceBg);
    }

    /**
     * Forwards the seal image path and time string for the page and page list to the content
     * manager.
     */
    public void addSealPictureUI(int pageIndex, List<Integer> pageList, float startX, float startY, String nameId, String sealPath,String strTime){
        mContentManager.addSealPictureUI(pageIndex,pageList,startX,startY,nameId,sealPath,strTime);
    }

    public int modifyTextAnnotation(int page, String nameId, String fontFamily, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.modifyTextAnnotation(page, nameId, fontFamily, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
    }

    /**
     * 修改批注
     */
    public int modifyTextAnnotation(String nameId, String newText){
        return mContentManager.modifyTextAnnotation(nameId,newText);
    }

    /**
     * Edits the given model rather than the current selection: sets its content stamped with
     * getUserID, appends the signature when auto-sign is on, marks it modified, then saves it with
     * both history and view updates.
     */
    public int modifyTextAnnotation(AnnotationModel annotModel, String fontFamily, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        annotModel.setTextContent(getUserID(), fontFamily, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
        if (isAutoSign()){
            addSignName(annotModel);
        }
        // The modify flag is what isModify and the parameterless saveAnnotationModel check.
        annotModel.setModify(true);
        return saveAnnotationModel(annotModel);
    }

    /**
     * Same steps as above, passing only the user id and new text to setTextContent.
     */
    public int modifyTextAnnotation(AnnotationModel annotModel, String newText){
        annotModel.setTextContent(getUserID(), newText);
        if (isAutoSign()){
            addSignName(annotModel);
        }
        annotModel.setModify(true);
        return saveAnnotationModel(annotModel);
    }

    /**
     * Changes one annotation by name id; the map form below takes name id to new text pairs and
     * applies them all.
     */
    public void modifyMultiTextAnnotationByNameId(String nameId, String newText) {
        mContentManager.modifyMultiTextAnnotationByNameId(nameId, newText);
    }

    public void modifyMultiTextAnnotation(Map<String, String> modifyContentMap) {
        mContentManager.modifyMultiTextAnnotation(modifyContentMap);
    }

    /**
     * Returns 0 when no document is open, otherwise the document's own result.
     */
    public int addResource(String strFileName) {
        if(getDocument() == null)
            return 0;
        else
            return getDocument().addResource(strFileName);
    }

    /**
     * Checks three sources in order: the current selection if modified and not mode 5, then the
     * document's flag, then unsaved pen strokes. A modified selection in mode 5 does not count on
     * its own.
     */
    public boolean isModify(){
        AnnotationModel annotModel = getAnnotationModel();
        if (annotModel != null && annotModel.isModify()){
            if (annotModel.getMode() != OFDView.MODE_SELECT_TEXT){
                return true;
            }
        }

        if(getDocument() != null && getDocument().isModify()){
            return true;
        }

        return isPenNoSave();
    }

    public float getOperateLineWidth(){
        return mContentManager.getOperateLineWidth();
    }

    /**
     * Returns null when no document is open.
     */
    public List<OutLine> getOutLine() {
        if(getDocument() == null)
            return null;
        else
            return getDocument().getOutLine();
    }

    public boolean isPenNoSave() {
        if(penWriteView != null){
            return penWriteView.isPenNoSave();
        }
        return false;
    }

    public void setScrolling(boolean isScrolling){
        mContentManager.setScrolling(isScrolling);
    }

    /**
     * True if either manager reports scrolling; stopScrolling below only stops the content
     * manager.
     */
    public boolean isScrolling() {
        return mAnimationManager.isScrolling() || mContentManager.isScrolling();
    }

    public void stopScrolling(){
        mContentManager.stopScrolling();
    }

    public boolean isScaleing() {
        return mContentManager.isScaleing();
    }

    /**
     * No-op when no document is open.
     */
    public void close() {
        if(this.getDocument() != null){
            this.getDocument().close();
        }
    }

    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots() {
        return mContentManager.getMapPenAnnots();
    }

    public HashMap<Integer, List<EraserPath>> getMapEraserPaths() {
        return mContentManager.getMapEraserPaths();
    }

    public void setAnnotViewVisible(int page, boolean isVisible){
        mContentManager.setAnnotViewVisible(page, isVisible);
    }

    public boolean isAnnotViewVisible(int page){
        return mContentManager.isAnnotViewVisible(page);
    }

    public void setCurrentAnnotRotate(float rotAngle){
        mContentManager.setCurrentAnnotRotate(rotAngle);
    }

    /**
     * Returns 0 in read-only mode, with no selection, or when the selection is unmodified;
     * otherwise returns the content manager's save result.
     */
    public int saveAnnotationModel(){
        if (isReadOnlyMode()){
            return 0;
        }
        if (getAnnotationModel() != null){
            // 保存的时候等待最后一笔
            while (getAnnotationModel().isSaving());
            if (getAnnotationModel().isModify()){
                return mContentManager.saveAnnotationModel();
            }
        }
        return 0;
    }

    /**
     * Saves a given model with both history and view updates; the three-argument form lets callers
     * skip either one.
     */
    public int saveAnnotationModel(AnnotationModel model) {
        return mContentManager.saveAnnotationModel(model, true, true);
    }

    public int saveAnnotationModel(AnnotationModel model, boolean isUpdateModifyHistory, boolean isUpdateView) {
        return mContentManager.saveAnnotationModel(model, isUpdateModifyHistory, isUpdateView);
    }

    /**
     * Deselects the current annotation. A note-mode selection whose id is 0 and which is not
     * mid-save is first dropped from its page's note list via removeStickyNote.
     */
    public void clearAnnotationModel() {
        boolean isClearOpreate = false;
        AnnotationModel annotModel = getAnnotationModel();
        if (annotModel != null) {
            isClearOpreate = true;
            int mode = annotModel.getMode();
            int page = annotModel.getPage();
            long id = annotModel.getId();
            boolean isSaving = annotModel.isSaving();
            if (Utils.isNoteMode(mode) && id == 0 && !isSaving){
                removeStickyNote(page, id);
            }
        }
        // Going through setAnnotationModel also records the old note's page and pushes an undo
        // entry.
        setAnnotationModel(null);
        // Removes the operate view on any thread, unlike the main-thread check in
        // setAnnotationModel.
        removeView(mOperateView);
        if (isClearOpreate && mOnClearAnnotationModelListener != null){
            mOnClearAnnotationModelListener.clearOperate();
        }
    }

    /**
     * No-op when the overlay is absent.
     */
    public void removeStickyView(AnnotationModel annotationModel) {
        if (mTopLayout != null) {
            mTopLayout.removeStickyView(annotationModel);
        }
    }

    /**
     * 打开批注
     *
     * @param isText
     * @param listener
     */
    public void openText(boolean isText, AnimationListener listener) {
        mTextManager.openText(isText, listener);
    }

    /**
     * 滑动批注View
     * @param isText
     * @param listener
     */
    public void slideTextView(boolean isText, AnimationListener listener) {
        mTextManager.slideTextView(isText, listener);
    }

    public void slideTextView(AnimationListener listener) {
        mTextManager.slideTextView(listener);
    }

    /**
     * Shows or hides the revise panel; the sketch call below does the same for sketches, without a
     * listener.
     */
    public void openRevise(boolean isRevise, AnimationListener listener){
        mReviseManager.openRevise(isRevise, listener);
    }

    public void openSketch(boolean isSketch){
        mStetchManager.openSketch(isSketch);
    }

    public AnnotAsyncTask getAnnotAsyncTask() {
        return mAnnotAsyncTask;
    }

    /**
     * 滑动批注View
     * @param isRevise
     * @param listener
     */
    public void slideReviseView(boolean isRevise, AnimationListener listener) {
        mReviseManager.slideReviseView(isRevise, listener);
    }

    public void slideReviseView(AnimationListener listener){
        mReviseManager.slideReviseView(listener);
    }

    /**
     * 消失注解操作编辑
     *
     * @return
     */
    public int disappearAnnotationOperation() {
        Logger.i("OFDViewCore", "disappearAnnotationOperation");
        // Saves before clearing because both act on the current selection; clearing first would
        // leave nothing to save. The save result is returned, 0 when nothing was saved.
        int result = saveAnnotationModel();
        clearAnnotationModel();
        return result;
    }

    /**
     * Clears only the shared history; the handwriting view's history is not touched.
     */
    public void resetRecovery(){
        mRecoverManager.clear();
    }

    public void undo(){
        // In immersive writing, undo steps back in the handwriting view, or exits immersive
        // writing once its history is empty; the shared history stays untouched either way.
        if (isOpenImmerseWrite()) {
            if (!mImmerseWriteView.isEmptyUndo()) {
                mImmerseWriteView.undo();
            } else {
                exitImmerseWrite();
            }
            return;
        }
        // After a shared undo, the revise and sketch lists are reloaded so they match the restored
        // state.
        mRecoverManager.undo();
        getReviseAnnotation();
        getStetchAnnotation();

    }

    /**
     * Answers for the handwriting view while immersive writing is open, otherwise for the shared
     * history; isRedoEmpty below follows the same rule.
     */
    public boolean isUndoEmpty(){
        if (isOpenImmerseWrite()) {
            return mImmerseWriteView.isEmptyUndo();
        }
        return mRecoverManager.isUndoEmpty();
    }

    public boolean isRedoEmpty(){
        if (isOpenImmerseWrite()) {
            return mImmerseWriteView.isEmptyRedo();
        }
        return mRecoverManager.isRedoEmpty();
    }

    public void setConnectAnnotationModel(AnnotationModel inAnnotationModel,boolean isIO){
        mReviseManager.setConnectAnnotationModel(inAnnotationModel,isIO);
    }

    public void clearRecoveryPenPath(){
        mRecoverManager.cleanPath();
    }

    /**
     * Exits immersive writing first and then rolls back the whole shared history, so one call does
     * both.
     */
    public void undoAll(){
        if (isOpenImmerseWrite()) {
            exitImmerseWrite();
        }
        mRecoverManager.undoAll();
        getReviseAnnotation();
        getStetchAnnotation();
    }

    /**
     * Unlike undo, an empty handwriting history does not exit immersive writing, and after a
     * shared redo the sticky-note list is refreshed along with the revise and sketch lists.
     */
    public void redo(){
        if (isOpenImmerseWrite()) {
            mImmerseWriteView.redo();
            return;
        }

        mRecoverManager.redo();
        getReviseAnnotation();
        getStetchAnnotation();
        updateNoteAnnotList();
        
    }

    /**
     * Always reads the shared history, even while immersive writing is open, unlike isUndoEmpty.
     */
    public boolean isUndoPenEmpty() {
        return mRecoverManager.isUndoPenEmpty();
    }

    public boolean isRedoPenEmpty() {
        return mRecoverManager.isRedoPenEmpty();
    }

    /**
     * Calls the handwriting view directly, without the isOpenImmerseWrite check the undo methods
     * use.
     */
    public void immerseWriteRefresh() {
        mImmerseWriteView.refresh();
    }

    public List<OperationAnnotation> getModifyQueue() {
        return mRecoverManager.getModifyQueue();
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getUserName(){
        return mUserName;
    }

    public void setUserID(String userID){
        this.mUserID = userID;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setDataTag(String dataTag) {
        this.mDataTag = dataTag;
    }

    public String getDataTag(){
        return mDataTag;
    }

    /**
     * Passed straight through to the content manager's setContentBox.
     */
    public void setContentBoxConfig(boolean isShow, boolean isMTCommonMode, float balignement, boolean isIntensity){
        mContentManager.setContentBox(isShow, isMTCommonMode, balignement, isIntensity);
    }

    public Bitmap getSignBitmap(){
        return mSignBitmap;
    }

    public RectF getSignRectF(){
        return mSignRectF;
    }

    public String getSignFormat() {
        return mSignFormat;
    }

    public AnnotationModel getReviseMoveAnnot() {
        return mReviseMoveAnnot;
    }

    public void setReviseMoveAnnot(AnnotationModel reviseMoveAnnot) {
        this.mReviseMoveAnnot = reviseMoveAnnot;
    }

    /**
     * Returns nothing; it asks the sketch manager to reload its annotations, which undo, undoAll
     * and redo call after changing history.
     */
    public void getStetchAnnotation(){
        mStetchManager.getStetchAnnotation();
    }

    /**
     * Returns nothing; it asks the revise manager to reload its annotations, in step with the
     * sketch reload above.
     */
    public void getReviseAnnotation(){
        mReviseManager.getReviseAnnotation();
    }

    public List<AnnotationModel> getReviseAnnotationList() {
        return mReviseManager.getReviseAnnotationList();
    }

    public List<AnnotationModel> getStetchAnnotationList() {
        return mStetchManager.getStetchAnnotationList();
    }

    /**
     * The top annotation list lives in the content manager; the add and remove calls below change
     * that same list.
     */
    public List<AnnotationModel> getTopAnnotationModels() {
        return mContentManager.getTopAnnotationModels();
    }

    public void addTopAnnotationModel(AnnotationModel inAnnotationModel){
        mContentManager.addTopAnnotationModel(inAnnotationModel);
    }

    public void removeTopAnnotationModel(AnnotationModel inAnnotationModel){
        mContentManager.removeTopAnnotationModel(inAnnotationModel);
    }

    /**
     * The single current selection, owned by the content manager; every save and clear method here
     * reads it through this getter.
     */
    public AnnotationModel getAnnotationModel() {
        return mContentManager.getAnnotationModel();
    }

    /**
     * Returns the content manager's result for the strokes added to the page.
     */
    public long addPenAnnotation(int page, List<OneStroke> pathList){
        return mContentManager.addPenAnnotation(page,pathList);
    }

    public void addStampUI(int page, List<Integer> pageList, float pageX, float pageY, int stampNo, RectF rectF, String idStr, String strTime, int dataLen, String logoImg) {
        mContentManager.addStampUI(page, pageList, pageX, pageY, stampNo, rectF, idStr, strTime, dataLen, logoImg);
    }

    public void setRotateDegreeModel(RotateDegreeModel rotateDegreeModel) {
        mContentManager.setRotateDegreeModel(rotateDegreeModel);
    }

    /*
     * A FrameLayout that shows an OFD document and passes almost all work on to its managers:
     * ContentManager for layout, boundaries, caches and page loading, AnimationManager for scrolling,
     * fling and zoom, ReviseManager for stroke width and offsets, and TextManager for text mode. A
     * boundary refresh goes through updateMultiBoundary, which tidies the caches, replaces the
     * boundaries of the affected visible pages and then calls loadPages. Rendering requests are queued
     * on RenderingAsyncTask and EraserAsyncTask, and their results come back through the onBitmap…
     * callbacks. recycle cancels every task and resets the content. release also shuts down the shared
     * executor, waits for it and re-initialises the view.
     */


    public Paint getImageAnnotPaint(){
        return mContentManager.getImageAnnotPaint();
    }

    /**
     * Same as the overload below with annotType 0.
     */
    public void updateMultiBoundary(List<Integer> pages) {
        updateMultiBoundary(pages, 0);
    }

    /**
     * Turns the page list into a map with no listeners. Duplicate pages fold into one key, so [3,
     * 5, 3] gives keys {3, 5}. A null list stays null, which the three-argument overload treats as
     * "refresh the visible pages".
     */
    public void updateMultiBoundary(List<Integer> pages, int annotType) {
        Map<Integer, List<AnnotationStateListener>> mapPage = null;
        if (pages != null) {
            mapPage = new HashMap<>();
            for (int i = 0; i < pages.size(); i++) {
                mapPage.put(pages.get(i), null);
            }
        }
        updateMultiBoundary(mapPage, annotType,false);
    }

    /**
     * Clean up the caches first: the passive cache is dropped, the active cache is marked, and
     * thumbnail caches are cleared except for the visible pages. Only then are boundaries
     * replaced, so the new rendering does not compete with old cached parts.
     */
    public void updateMultiBoundary(Map<Integer, List<AnnotationStateListener>> mapPage, int annotType,boolean eraserAnnot) {
        List<Integer> visiblePage = Utils.getVisiblePage(this);
        getCacheManager().recyclePassiveCache(); // 清理被动缓存 //Clean up passive cache
        getCacheManager().markActiveCache(); // 标识主动缓存 //Identify active Cache
        getCacheManager().recycleThumbnailsPagesCache(visiblePage);//清理缩略图页缓存

        // With no map, the current page is refreshed with annotType and no listeners. The other
        // visible pages use the short replaceBoundary overload, which is not given annotType.
        if (mapPage == null) {
            mContentManager.replaceBoundary(null, getCurrentPage(), annotType, null);
            for (int i = 0; i < visiblePage.size(); i++) {
                int page = visiblePage.get(i);
                if (page != getCurrentPage()) {
                    mContentManager.replaceBoundary(null, page);
                }
            }
        } else {
            Set<Integer> pageSet = mapPage.keySet();
            // The current page is refreshed when it is in the map, whether or not it is visible.
            if (pageSet.contains(getCurrentPage())) {
                mContentManager.replaceBoundary(null, getCurrentPage(), annotType, mapPage.get(getCurrentPage()));
            }
            for (Integer page : pageSet) {
                // page is unboxed here, so the test compares numbers. Example: visible [2, 3, 4],
                // current page 3, keys {3, 7}. Page 3 was already replaced above, page 7 is not
                // visible so only its listeners fire, and pages 2 and 4 are left alone.
                if (page != getCurrentPage()) {
                    if (visiblePage.contains(page)){
                        mContentManager.replaceBoundary(null, page, annotType, mapPage.get(page));
                    }else{
                        // 不可见页只通知监听
                        Utils.forEachAnnotationStateListener(mapPage.get(page));
                    }
                }
            }
        }
        // eraserAnnot is passed as currentLoadAnnot, so a refresh started by a finished eraser
        // render does not load eraser annotations again. annotType 1 turns allLoad off.
        loadPages(isScrolling(),eraserAnnot,annotType!=1,mapPage);//加载页面及橡皮擦注释
    }

    /**
     * 搜索结果
     */
    public void setOfdTextList(List<SearchText> list) {
        mContentManager.setOfdTextList(list);
    }
    public int getReviseMaxWidth() {
        return mReviseMaxWidth;
    }
    /**
     * The stored maximum is multiplied by the current ratio. For example, max 20 with ratio 0.5
     * sets a stroke width of 10. Changing the ratio later does not reapply it until this is called
     * again.
     */
    public void setReviseMaxWidth(int reviseMaxWidth) {
        this.mReviseMaxWidth = reviseMaxWidth;
        this.setReviseWidth(mReviseMaxWidth*mReviseManager.getReviseWidthRatio());
    }
    /**
     * 清除搜索结果
     */
    public void clearOfdTextList() {
        mContentManager.clearOfdTextList();
    }
    /**
     * 跳转到标记的文字
     */
    public void jumpToOfdText(SearchText searchText) {
        mContentManager.jumpToOfdText(searchText);
    }

    public void jumpToPosition(int page,float x, float y) {
        mContentManager.jumpToPosition(page, x,y);
    }


    /**
     * 注意:注释和画笔都使用该方法
     */
    public void updateBoundary(OFDRectF boundary, int page, boolean isPen,List<AnnotationStateListener> annotationStateListener) {
        updateBoundary(boundary,page,isPen, 0,annotationStateListener);
    }

    /**
     * 注意:注释和画笔都使用该方法
     */
    public void updateBoundary(OFDRectF boundary, int page, boolean isPen,int annotType,List<AnnotationStateListener> annotationStateListener) {
        mContentManager.updateBoundary(boundary, page,isPen,annotType,annotationStateListener);
    }

    /**
     * 类说明：渲染完成
     */
    public void onBitmapRendered(PagePart pagePart) {
        mContentManager.onBitmapRendered(pagePart);
    }

    /**
     * 类说明：橡皮擦注释渲染完成
     */
    public void onBitmapEraserAnnot(PagePart pagePart) {
        // The part is passed on first. Then, if it is not null, only its page is refreshed with
        // annotType 0 and eraserAnnot true, which skips reloading eraser annotations.
        mContentManager.onBitmapEraserAnnot(pagePart);
        if(pagePart!=null){
            Map<Integer, List<AnnotationStateListener>> mapPage = new HashMap<>();
            mapPage.put(pagePart.getPage(),null);
            updateMultiBoundary(mapPage,0,true);
        }
    }

    /**
     * 类说明：渲染完成
     */
    public void onPenBitmapRendered(PagePart part, boolean isX) {
        mContentManager.onPenBitmapRendered(part, isX);
    }

    /**
     * 类说明：注释渲染完成
     */
    public void onNoteBitmapRendered(PagePart part, boolean isX) {
        mContentManager.onNoteBitmapRendered(part, isX);
    }

    /**
     * 类说明：移动OFDView
     */
    public void moveRelativeTo(float dx, float dy) {
        mContentManager.moveRelativeTo(dx,dy);
    }
    public void moveRelativeTo(float dx, float dy, boolean isX) {
        mContentManager.moveRelativeTo(dx,dy,isX);
    }

    /**
     * super is called first so that ContentManager reads the new padding values when it
     * recalculates.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        mContentManager.setPadding();
    }

    /**
     * Returns whatever ContentManager reports for the move.
     */
    public boolean moveTo(float dx, float dy, boolean isX) {
        return mContentManager.moveTo(dx,dy,isX);
    }

    public void moveTo(float dx, float dy, boolean isAnim, boolean isCalculate){
        mContentManager.moveTo(dx,dy,isAnim,isCalculate);
    }
    public void moveTo(int page,float xPoint,float Ypoint){
        mContentManager.moveTo(page,xPoint,Ypoint);
    }

    /**
     * Default load: the scrolling state is passed as the first flag, there is no listener map,
     * every page is loaded and eraser annotations are loaded as well.
     */
    public void loadPages() {
        loadPages(isScrolling(),false,true,null);
    }

    /**
     * currentLoadAnnot true skips loadEraserAnnot; allLoad and mapPage go straight to
     * ContentManager.
     */
    public void loadPages(boolean isX,boolean currentLoadAnnot,boolean allLoad, Map<Integer, List<AnnotationStateListener>> mapPage) {
        mContentManager.loadPages(isX,mapPage,allLoad);
        if(!currentLoadAnnot){
            loadEraserAnnot(isX);//加载橡皮擦注释
        }
    }

    public boolean isOnsizeChange() {
        return mIsOnsizeChange;
    }

    public void addRenderingPageTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final boolean isRender, final long taskId) {
        mRenderingAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,isRender,taskId);
    }

    /**
     * Same as above, but with an explicit pixel size for the rendered bitmap.
     */
    public void addRenderingPageTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final int renderWidth, final int renderHeight, final boolean isRender, final long taskId) {
        mRenderingAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,renderWidth,renderHeight,isRender,taskId);
    }

    /**
     * Eraser parts are queued on a separate task, so stopRender has to clear both queues.
     */
    public void addRenderingEraserTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final long taskId) {
        mEraserAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,taskId);
    }

    /**
     * 更新画笔路径
     */
    public void updatePenPath(List<Integer> pages) {
        mContentManager.updatePenPath(pages);
    }

    public void updateNotePath(Map<Integer, List<AnnotationStateListener>> pages) {
        mContentManager.updateNotePath(pages);
    }

    public void loadEraserAnnot(boolean isX) {
        mContentManager.loadEraserAnnot(isX);
    }

    public void updateEraserAnnot(int currentPage) {
        mContentManager.updateEraserAnnot(currentPage);
    }

    public Map<Integer,float[]> getMapPagesWH() {
        return mContentManager.getMapPagesWH();
    }

    public Map<Integer,float[]> getMapOptimalPagesWH() {
        return mContentManager.getMapOptimalPagesWH();
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return mContentManager.getPageInfoMap();
    }

    public Map<Integer, List<AnnotationModel>> getMapNotes() {
        return mContentManager.getMapNotes();
    }

    public void setMapNotes(Map<Integer, List<AnnotationModel>> mapNotes) {
        mContentManager.setMapNotes(mapNotes);
    }

    /**
     * Shared pool that release shuts down and waits for.
     */
    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public CacheManager getCacheManager() {
        return mContentManager.getCacheManager();
    }

    /**
     * Resets the zoom with an animation; the animation itself is handled by ContentManager.
     */
    public void resetZoomWithAnimation() {
        mContentManager.resetZoomWithAnimation();
    }

    /**
     * 类说明：批注渲染模式
     */
    public void enableAnnotationRendering(boolean enable) {
        mContentManager.enableAnnotationRendering(enable);
    }

    public boolean isAnnotationMode() {
        return mContentManager.isAnnotationMode();
    }

    /**
     * 类说明：计算宽高(优化操作)
     */
    public void calculateOptimalWidthAndHeight() {
        mContentManager.calculateOptimalWidthAndHeight();
    }

    /**
     * X轴动画
     *
     * @param xOffset       X轴坐标->当前X轴坐标+values=新的X轴位置->中心点
     * @param velocityX     X轴方向的速度
     * @param animationListener 动画监听
     */
    public void startXAnimation(float xOffset, float velocityX,AnimationListener animationListener) {
        startXAnimation(xOffset,velocityX,animationListener,false);
    }
    /**
     * isMove is passed on to AnimationManager unchanged.
     */
    public void startXAnimation(float xOffset, float velocityX,AnimationListener animationListener,boolean isMove) {
        mAnimationManager.startXAnimation(xOffset,velocityX,animationListener,isMove);
    }
    /**
     * Unlike the X version, this defaults isZoom to true.
     */
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener) {
        startYAnimation(yOffset,velocityY,animationListener,true);
    }
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener,boolean isZoom) {
        startYAnimation(yOffset,velocityY,animationListener,isZoom,false);
    }
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener,boolean isZoom,boolean isMove) {
        mAnimationManager.startYAnimation(yOffset, velocityY, animationListener,isZoom,isMove);
    }
    public void startXYAnimation(float startX, float startY, float endX, float endY,boolean isMove) {
        startXYAnimation(startX, startY, endX, endY,  isMove,false);
    }
    /**
     * Ignored while AnimationManager reports scrolling; the request is dropped, not queued.
     */
    public void startXYAnimation(float startX, float startY, float endX, float endY,boolean isMove,boolean isZoom) {
        if(!mAnimationManager.isScrolling()){
            mAnimationManager.startXYAnimation(startX, startY, endX, endY,isMove,isZoom);
        }
    }

    /**
     * The current zoom is the start value, so the animation runs from the present scale to end.
     */
    public void startZoomAnimation(float centerX, float centerY,float end) {
        mAnimationManager.startZoomAnimation(centerX,centerY,getZoom(),end);
    }

    public void startFlingAnimation(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mAnimationManager.startFlingAnimation(startX,startY, velocityX, velocityY, minX,maxX,minY,maxY);
    }
    public void startFlingReviseAnimation(int startX, int startY, int velocityX, int velocityY) {
        mAnimationManager.startFlingReviseAnimation(startX,startY, velocityX, velocityY);
    }
    /**
     * Besides stopping the animations, this clears ContentManager's scrolling flag so the content
     * does not stay in the scrolling state.
     */
    public void stopAll() {
        mAnimationManager.stopAll();
        mContentManager.setScrolling(false);
    }
    public void stopFling() {
        mAnimationManager.stopFling();
    }

    /**
     * Both values are stored as given, with no range check.
     */
    public void setGestureDistance(int portraitDistance, int landscapeDistance) {
        this.portraitDistance = portraitDistance;
        this.landscapeDistance = landscapeDistance;
    }

    public boolean isEnabledMultipleFingers() {
        return mEnabledMultipleFingers;
    }

    public void setOFDViewOffsetXY(float x, float y) {
        mReviseManager.setOFDViewOffsetXY(x,y);
    }
    public void setReviseOffsetXY(float x, float y) {
        mReviseManager.setReviseOffsetXY(x,y);
    }

    public void startMoveSignView(float x,float y) {
        mAnimationManager.startMoveSignView(x,y);
    }
    /**
     * 类说明：停止相关线程
     */
    public void stopRender(){
        mRenderingAsyncTask.removeAllTasks();
        mEraserAsyncTask.removeAllTasks();
    }

    public void setTextMode(boolean isTextMode){
        mTextManager.setTextMode(isTextMode);
    }

    public Paint getEraserPaint() {
        return mContentManager.getEraserPaint();
    }

    public float getDpi() {
        return mDpi;
    }

    /**
     * 类说明：通过PageV获取上Y轴坐标
     */
    public float getVerticalPageTop(int page) {
        return mContentManager.getVerticalPageTop(page);
    }
    public float getVerticalPageTop(int page,float zoom) {
        return mContentManager.getVerticalPageTop(page, zoom);
    }

    /**
     * 类说明：通过PageL获取上X轴坐标
     */
    public float getHorizontalPageLeft(int page) {
        return mContentManager.getHorizontalPageLeft(page);
    }

    public float getHorizontalPageLeft(int page,float zoom) {
       return mContentManager.getHorizontalPageLeft(page, zoom);
    }

    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        mContentManager.zoomCenteredRelativeTo(dzoom,pivot);
    }

    public int getOfdViewBackgroundColor() {
        return (mOfdViewBackgroundColor);
    }

    public float calculateGabW(int currentPage,boolean isRevise) {
        return mContentManager.calculateGabW(currentPage,isRevise);
    }

    /**
     * mWritePlugin code 2.
     */
    public boolean isIflyetkWrite() {
        return mWritePlugin == 2;
    }
    /**
     * mWritePlugin code 1.
     */
    public boolean isEbenWrite() {
        return mWritePlugin == 1;
    }
    /**
     * mWritePlugin code 3.
     */
    public boolean isHWPaperWrite(){
        return mWritePlugin == 3;
    }
    /**
     * mWritePlugin code 4.
     */
    public boolean isHanWangWrite(){
        return mWritePlugin == 4;
    }

    public int getWritePlugin() {
        return mWritePlugin;
    }

    public void handViewMoveToPre(float x, float y) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.moveToPre(x,y);
        }
    }
    /**
     * The overlay is moved even when there is no attached pen view, so the two can move
     * independently.
     */
    public void handViewMoveTo(float x, float y) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.moveTo(x,y);
        }
        if (mTopLayout != null) {
            mTopLayout.moveTo(x,y);
        }
    }

    public void penMotionEvent(MotionEvent event) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.penMotionEvent(event);
        }
    }
    /**
     * One event may go to both the pen view and ContentManager: saved pen strokes are erased as
     * well when isEnableEraserSavedPen returns true.
     */
    public void eraserMotionEvent(MotionEvent event) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.eraserMotionEvent(event);
        }
        if(isEnableEraserSavedPen()){
            mContentManager.eraserMotionEvent(event);
        }
    }


    public void removeMultiFingerPenPath() {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.removeMultiFingerPenPath();
        }
    }

    public float calculateGabW(int currentPage, float centerX,boolean isRevise) {
        return mContentManager.calculateGabW(currentPage,centerX,isRevise);
    }

    public int getPortraitDistance() {
        return portraitDistance;
    }
    public int getLandscapeDistance() {
        return landscapeDistance;
    }

    public int getXYPage(float offsetX, float offsetY,boolean isRevise) {
        return mContentManager.getXYPage(offsetX,offsetY,isRevise);
    }

    /**
     * Turns view coordinates into document coordinates by subtracting the current scroll offsets.
     * For example, moveX 300 with X offset -100 gives offsetX 400. Returns null when no page lies
     * under the point (page -1).
     */
    public float[] getRealXYPage(float moveX, float moveY) {
        float offsetX = moveX - getCurrentXOffset();
        float offsetY = moveY - getCurrentYOffset();
        final int page = getXYPage(offsetX, offsetY,false);
        if (page == -1) {
            return null;
        }
        return getRealXYPage(offsetX, offsetY, page);
    }
    /**
     * @param offsetX x
     * @param offsetY y
     * @param page    第几页
     * @return 实际坐标
     */
    public float[] getRealXYPage(float offsetX, float offsetY, int page) {
        // Uses the current zoom, so the result matches what is on screen now.
        return mContentManager.getRealXYPage(offsetX,offsetY,page,getZoom());
    }
    public void setTypeface(String strTypeface){
        mTextManager.setTypeface(strTypeface);
    }
    public int getPagePivotX(float centerX) {
        return mContentManager.getPagePivotX(centerX);
    }
    public int getPagePivotX(float centerX,float zoom) {
        return mContentManager.getPagePivotX( centerX, zoom);
    }
    public int getPagePivotY(float centerY) {
        return mContentManager.getPagePivotY(centerY);
    }
    public int getPagePivotY(float centerY,float zoom) {
        return mContentManager.getPagePivotY(centerY,zoom);
    }
    /**
     * Only stores the flag; pages already rendered are not redrawn here.
     */
    public void useBestQuality(boolean isUse) {
        bestQuality = isUse;
    }
    public boolean isBestQuality() {
        return bestQuality;
    }

    public boolean isRefrshPen() {
        return mIsRefrshPen;
    }
    /**
     * 类说明：是否重新画笔
     */
    public void setRefrshPen(boolean refrshPen) {
        // Only stores the flag, which isRefrshPen returns.
        this.mIsRefrshPen = refrshPen;
    }
    public float getCurrentXOffset() {
        return mContentManager.getCurrentXOffset();
    }
    public float getCurrentYOffset() {
       return mContentManager.getCurrentYOffset();
    }

    public void updaterPage() {
        mContentManager.updaterPage();
    }

    public void rectifyScrollPage(float offsetY,int lastPage){
        mContentManager.rectifyScrollPage(offsetY,lastPage);
    }
    /**
     * 类说明：矫正页位置Y位置
     */
    public void rectifyScrollVerticalPage() {
        mContentManager.rectifyScrollVerticalPage();
    }

    /**
     * 校正OFDView比例
     */
    public void rectifyScalePage() {
        mContentManager.rectifyScalePage();
    }

    /**
     * 类说明：指定页背景颜色
     */
    public void setPageBackgroundColor(int mColor) {
        mContentManager.setPageBackgroundColor(mColor);
    }

    /**
     * Returns ContentManager's answer about whether the event hit an operate point.
     */
    public boolean clickOperatePoint(MotionEvent event, boolean isPen) {
        return mContentManager.clickOperatePoint(event,isPen);
    }

    public boolean clickNoteButton(MotionEvent event, boolean isPen) {
        return mContentManager.clickNoteButton(event,isPen);
    }

    public boolean judgeAnnotationOperationPoint(MotionEvent event) {
        return mContentManager.judgeAnnotationOperationPoint(event);
    }

    /**
     * The order matters. recycle cancels tasks and clears the content first. Then the executor is
     * shut down and drained before releasePath and ContentManager.release run, so no pooled task
     * still uses the state being released.
     */
    public void release() {
        Logger.i("OFDViewCore","release: ");
        if(mTopLayout != null){
            mTopLayout.release();
        }
        // Marks the document as not loaded while the view is being torn down.
        mLoadError = true;
        closeScrollBar();//关闭滚动条
        recycle();//闭页面

        // 等待线程
        mExecutorService.shutdown();
        // This loop has no sleep or timeout, so release returns only after every submitted task
        // has finished.
        while (!mExecutorService.isTerminated()) {
        }
        releasePath();

        mContentManager.release();
        //重置为初始值
        initView(getContext(),true);

        if(mTopLayout != null){
            mTopLayout.initRender();
        }
    }

    /**
     * cancel(true) asks each running task to stop with an interrupt. Tasks that were never created
     * are skipped.
     */
    public void recycle() {
        Logger.i("OFDViewCore","start recycle date");
        if (mAnnotAsyncTask != null) {
            mAnnotAsyncTask.cancel(true);
        }
        if (mRenderingAsyncTask != null) {
            mRenderingAsyncTask.cancel(true);
        }
        if (mEraserAsyncTask != null) {
            mEraserAsyncTask.cancel(true);
        }
        if (mDecodingAsyncTask != null) {
            mDecodingAsyncTask.cancel(true);
        }
        if(mMagnifierAsyncTask!=null){
            mMagnifierAsyncTask.cancel(true);
        }
        // The flag is set before reset, so isRecycled is already true while the content is being
        // cleared.
        mRecycled = true;
        reset();
        deleteRenderCanche();
        Logger.i("OFDViewCore","end recycle date");
    }

    /**
     * createTempDir runs on the caller's thread. The previous cache is then deleted on a new plain
     * thread, so recycle does not wait for file IO.
     */
    public void deleteRenderCanche() {
        final String oldPath = getRenderCachePath();
        createTempDir();
        new Thread(new Runnable() {//删除临时文件夹
            @Override
            public void run() {
                try {
                    // Any exception is swallowed, so a failed delete leaves files behind without
                    // any report.
                    Utils.delete(oldPath);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * 类说明：更新放大镜
     */
    public void updateMagnifier(AnnotationModel annotationModel,float offsetX,float offsetY) {
        // Does nothing when the magnifier task does not exist.
        if(mMagnifierAsyncTask!=null){
            mMagnifierAsyncTask.addMagnifierTask(annotationModel,offsetX,offsetY);
        }
    }

    /**
     * 类说明：重置
     */
    public void reset() {
        mContentManager.reset();
        mRecoverManager.clear();
    }

    /**
     * 类说明：设置笔迹宽度
     */
    public void setReviseWidth(float reviseWidth) {
        // Sets the stroke width directly; setReviseMaxWidth also ends up here.
        mReviseManager.setReviseWidth(reviseWidth);
    }

    public float getReviseWidth() {
        return mReviseManager.getReviseWidth();
    }

    public void setTextHeight(float textHeight) {
        mTextManager.setTextHeight(textHeight);
    }

    public float getTextHeight() {
        return mTextManager.getTextHeight();
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    /**
     * Clears the pending page-part update for one page through ContentManager, passing the
     * listeners along.
     */
    public void clearUpdatePagePart(int pageIndex,int annotType,List<AnnotationStateListener> annotListener) {
        mContentManager.clearUpdatePagePart(pageIndex,annotType,annotListener);
    }

    /**
     * Hands a finished page part and its bounds to ContentManager; the listeners go along with it.
     */
    public void setUpdatePagePart(PagePart pagePart,boolean isX, OFDRectF bounds,final int annotType,List<AnnotationStateListener> annotListener) {
        mContentManager.setUpdatePagePart(pagePart,isX,bounds,annotType,annotListener);
    }

    /*
     * Keeps the listener and callback references for a document view and routes view events among a
     * ReviseManager, a ContentManager, an optional pen-writing view and an optional TopLayout. Scale
     * gestures pass through onScaleBegin, onScale and onScaleEnd. Each sets the scaling flag on both
     * managers, forwards to the pen view and, when sticky notes are configured, to the TopLayout, and
     * then calls the OnScaleListener. Page changes notify the listener first and then refresh revision
     * and stetch annotations. Interception hooks delegate to OnCustomOperationViewListener, with a
     * fixed fallback result when none is set.
     */


    /**
     * The model is handed to the ContentManager first and redraw() is called afterwards, so the
     * next frame is drawn with the new magnifier settings.
     */
    public void setMagnifierModel(MagnifierModel magnifierModel){
        this.mContentManager.setMagnifierModel(magnifierModel);
        redraw();
    }

    public void updateNoteAnnotList() {
        if (mTopLayout != null) {
            mTopLayout.updateNoteAnnotList();
        }
    }

    public boolean isClearPart() {
        return isClearPart;
    }

    public void setClearPart(boolean clearPart) {
        isClearPart = clearPart;
    }

    public OnFullscreenListener getOnFullscreenListener() {
        return mOnFullscreenListener;
    }

    /**
     * The external listener hears the change before any internal refresh, so it sees the
     * annotation state of the previous page.
     */
    public void onPageChanged(int oldPage, int newPage) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(oldPage, newPage);
        }
        // When revision is open, the revise annotations are reloaded for the new page. When
        // isSwipeVertical() returns false, the revise offset is also reset to (0, 0) so the new
        // page does not inherit the old offset.
        if (isOpenRevise()) {
            getReviseAnnotation();
            if (!isSwipeVertical()) {
                mReviseManager.setReviseOffsetXY(0, 0);
            }
        }

        // Checked independently of the revision branch, so both annotation kinds can be refreshed
        // on the same page change.
        if (isOpenStetch()){
            getStetchAnnotation();
        }
    }


    /**
     * The scaling flag is raised on both managers before anything else is notified, so drawing
     * that checks the flag is already in scaling state when the pen view, TopLayout and listener
     * react.
     */
    public void onScaleBegin(PointF pointF) {
        mReviseManager.setScaling(true);
        mContentManager.setScaling(true);

        if(penWriteView != null){
            penWriteView.onScaleBegin();
        }

        // The TopLayout only follows the gesture when isConfigStickNote() is true; otherwise it
        // keeps its layout even if it exists.
        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScaleBegin(pointF);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScaleBegin(pointF);
        }
    }

    /**
     * The scaling flags are set again on every step, not only at begin, so a step that arrives
     * without a begin still leaves the managers in scaling state. The pen view receives only the
     * factor, while the TopLayout and the listener also get the focal point.
     */
    public void onScale(PointF pointF, float scaleFactor) {
        mReviseManager.setScaling(true);
        mContentManager.setScaling(true);

        if (penWriteView != null) {
            penWriteView.onScale(scaleFactor);
        }

        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScale(pointF, scaleFactor);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScale(pointF, scaleFactor);
        }
    }

    /**
     * The flags are cleared before the pen view, TopLayout and listener are told the gesture
     * ended, so any redraw they trigger runs in non-scaling state.
     */
    public void onScaleEnd(PointF pointF) {
        mReviseManager.setScaling(false);
        mContentManager.setScaling(false);
        if (penWriteView != null) {
            penWriteView.onScaleEnd();
        }
        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScaleEnd(pointF);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScaleEnd(pointF);
        }
    }

    public RecoverManager getRecoverManager() {
        return mRecoverManager;
    }

    public float getNormalQuality() {
        return mNormalQuality;
    }

    /**
     * These calls delegate straight to the managers and add no checks or caching of their own.
     */
    public boolean documentFitsView() {
        return mContentManager.documentFitsView();
    }

    public Paint getReviseLinePaint(boolean dp) {
        return mReviseManager.getReviseLinePaint(dp);
    }

    public Paint getReviseTriaPaint(boolean dp) {
        return mReviseManager.getReviseTriaPaint(dp);
    }

    public AnnotationModel getConnectAnnotationModel() {
        return mReviseManager.getConnectAnnotationModel();
    }

    public void setOnFullscreenListener(OnFullscreenListener onFullscreenListener) {
        this.mOnFullscreenListener = onFullscreenListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public OnSingleTouchListener getOnSingleTouchListener() {
        return mOnSingleTouchListener;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        mOnSingleTouchListener = onSingleTouchListener;
    }

    public OnDoubleTouchListener getOnDoubleTouchListener() {
        return mOnDoubleTouchListener;
    }

    public void setOnDoubleTouchListener(OnDoubleTouchListener onDoubleTouchListener) {
        mOnDoubleTouchListener = onDoubleTouchListener;
    }

    public OnThumbnailChangedListener getOnThumbnailChangedListener() {
        return mOnThumbnailChangedListener;
    }

    public void setOnThumbnailChangedListener(OnThumbnailChangedListener onThumbnailChangedListener) {
        this.mOnThumbnailChangedListener = onThumbnailChangedListener;
    }

    public void setOffsetChangeListener(OffsetChangeListener onOffsetChangeListener) {
        this.mOffsetChangeListener = onOffsetChangeListener;
    }

    public OffsetChangeListener getOffsetChangeListener() {
        return mOffsetChangeListener;
    }

    /**
     * 设置缩放监听器
     */
    public void setOnScaleListener(OnScaleListener onScaleListener) {
        this.mOnScaleListener = onScaleListener;
    }

    public OnTouchScrollListener getOnTouchScrollListener() {
        return mOnTouchScrollListener;
    }

    public void setOnTouchScrollListener(OnTouchScrollListener onTouchScrollListener) {
        mOnTouchScrollListener = onTouchScrollListener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnModeListener(OnModeListener onModeListener) {
        mOnModeListener = onModeListener;
    }

    public void setOnPenAnnotationChangeListener(OnPenAnnotationChangeListener listener) {
        mOnPenAnnotationChangeListener = listener;
    }

    public OnPenAnnotationChangeListener getOnPenAnnotationChangeListener() {
        return mOnPenAnnotationChangeListener;
    }

    public void setOnAnnotationChangeListener(OnAnnotationChangeListener listener) {
        mOnAnnotationChangeListener = listener;
    }

    /**
     * Forwards mode, page index and record index unchanged; with no listener registered the change
     * is silently dropped.
     */
    public void onAnnotationChange(int mode, int pageIndex, long recordIndex) {
        if (mOnAnnotationChangeListener != null) {
            mOnAnnotationChangeListener.onChange(mode, pageIndex, recordIndex);
        }
    }

    public OnModeListener getOnModeListener() {
        return mOnModeListener;
    }

    /**
     * A null offset array is never forwarded, even when a listener is registered.
     */
    public void startNestedScroll(float[] offset) {
        if (mOnNestedScrollingListener != null && offset != null) {
            mOnNestedScrollingListener.onNestedScrolling(offset);
        }
    }

    /**
     * Returns null when no custom listener is set, and the listener itself may also return null,
     * so callers must handle a missing view.
     */
    public View getAnnotOperationView(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.createAnnotOperationView(annotationModel);
        }
        return null;
    }

    /**
     * Opens a remark editor for the annotation, sized to the screen orientation. Its dismiss
     * handler always resets the revise repeat-click state and clears the current annotation model,
     * whether the user cancels or confirms.
     */
    public void showReviseTextDialog(final AnnotationModel annotationModel) {
        final RemarkDialog dialog = new RemarkDialog(getContext());
        dialog.setText(annotationModel.getRemark());
        dialog.show();
        // The window attributes are read after show(), and the width change is written back with
        // setAttributes. Changing the returned object alone would not resize the dialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int writeMode = getResources().getConfiguration().orientation;
        // The width uses integer math on the screen height in landscape and on the screen width
        // otherwise. For a portrait width of 1080, 1080 * 7 / 10 gives 756.
        if (writeMode == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = Utils.getScreenHeight(getContext()) * 7 / 10;
        } else {
            layoutParams.width = Utils.getScreenWidth(getContext()) * 7 / 10;
        }
        dialog.getWindow().setAttributes(layoutParams);
        // Cancel and confirm both end in dismiss(), so this listener is the single place where
        // cleanup runs after either button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mReviseManager.setRepeatClick(false);
                clearAnnotationModel();
            }
        });
        dialog.setOnButtonClickListener(new RemarkDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                // An id of 0 only updates the in-memory model and marks it modified before hiding
                // the operation UI. Any other id looks up the stored OFDAnnotation by page and id,
                // sets its remark and passes it to modifyAnnotation with true and a null fourth
                // argument.
                if (annotationModel != null) {
                    if (annotationModel.getId() == 0) {
                        annotationModel.setRemark(text);
                        annotationModel.setModify(true);
                        disappearAnnotationOperation();
                    } else {
                        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(annotationModel.getPage(), annotationModel.getId());
                        ofdAnnotation.setRemark(text);
                        modifyAnnotation(annotationModel.getPage(), ofdAnnotation, true, null);

                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * When a custom listener is set, the rectangle is normalized in place before being passed on,
     * so the caller's RectF is changed as well. For example, left 200 and right 50 become left 50
     * and right 200, and top and bottom are swapped the same way. Without a listener it returns
     * false and leaves the rectangle untouched.
     */
    public boolean onInterceptModeEvent(int pageIndex, int mode, RectF rectF, float x, float y) {

        if (mOnCustomOperationViewListener != null) {
            if (rectF != null) {
                float left = rectF.left;
                float top = rectF.top;
                float right = rectF.right;
                float bottom = rectF.bottom;
                if (left > right) {
                    rectF.left = right;
                    rectF.right = left;
                }
                if (top > bottom) {
                    rectF.top = bottom;
                    rectF.bottom = top;
                }
            }
            return mOnCustomOperationViewListener.onInterceptModeEvent(pageIndex, mode, rectF, x, y);
        }
        return false;
    }

    /**
     * Unlike the other interception hooks, the fallback here is true rather than false when no
     * custom listener is registered.
     */
    public boolean onInterceptClickAnnotEvent(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onInterceptClickAnnotEvent(annotationModel);
        }
        return true;
    }

    /**
     * Returns false without a listener; otherwise the listener's answer is passed back unchanged.
     */
    public boolean onClickSeal(int page, OFDSignature signature) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onClickSeal(page, signature);
        }
        return false;
    }

    public boolean onReviseIntercept(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onInterceptRevise(annotationModel);
        }
        return false;
    }

    /**
     * Same delegation pattern as the hooks above, with false as the fallback when no listener is
     * set.
     */
    public boolean onClickAction(OFDAction action) {
        if(mOnCustomOperationViewListener != null){
            return  mOnCustomOperationViewListener.onClickAction(action);
        }
        return false;
    }

    /**
     * Returns -1 when no custom listener is set, so callers can tell that case apart from any type
     * the listener returns.
     */
    public int annotOperateType(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.annotOperateType(annotationModel);
        }
        return -1;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        this.mOnLoadCompleteListener = onLoadCompleteListener;
    }

    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return mOnLoadCompleteListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    public OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        mOnPageScrollListener = onPageScrollListener;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return mOnPageScrollListener;
    }

    public void setOnNestedScrollingListener(OnNestedScrollingListener onNestedScrollingListener) {
        mOnNestedScrollingListener = onNestedScrollingListener;
    }

    /**
     * 监听画笔写完成事件
     *
     */
    public void setOnWriteListener(OnWriteListener onWriteListener) {
        // The listener is not stored here. If penWriteView is still null when this is called, the
        // listener is dropped and must be set again once the pen view exists.
        if (penWriteView != null) {
            penWriteView.setOnWriteListener(onWriteListener);
        }
    }

    /**
     * 画笔的事件监听
     *
     */
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {
        // Like setOnWriteListener, this only takes effect when penWriteView already exists at the
        // time of the call.
        if (penWriteView != null) {
            penWriteView.setOnPenWriteListener(onPenWriteListener);
        }
    }

    /**
     * 一笔的变化监听
     */
    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeChangeListener) {

        // Forwarded only when the pen view exists; otherwise the call does nothing.
        if (penWriteView != null) {
            penWriteView.setOneStrokeChangeListener(oneStrokeChangeListener);
        }
    }

    public void setOnEraserListener(OnEraserListener eraserListener) {

        // Forwarded only when the pen view exists; nothing is kept for a pen view attached later.
        if (penWriteView != null) {
            penWriteView.setOnEraserListener(eraserListener);
        }
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener om) {

        // The touch listener goes only to the pen view and is not kept in this class, so it is
        // lost if no pen view exists yet.
        if (penWriteView != null) {
            penWriteView.setOnOFDViewTouchListener(om);

        }
    }


    public void setOnRecoveryChangeListener(OnRecoveryChangeListener onRecoveryChangeListener) {
        mOnRecoveryChangeListener = onRecoveryChangeListener;
    }

    public OnRecoveryChangeListener getOnRecoveryChangeListener() {
        return mOnRecoveryChangeListener;
    }

    public void setOnCustomOperationViewListener(OnCustomOperationViewListener onCustomOperationViewListener) {
        mOnCustomOperationViewListener = onCustomOperationViewListener;
    }

    public void setAreaAutoTextCompareCallback(AreaAutoTextCompareCallback areaAutoTextCompareCallback) {
        this.mAreaAutoTextCompareCallback = areaAutoTextCompareCallback;
    }

    public AreaAutoTextCompareCallback getAreaAutoTextCompareCallback() {
        return mAreaAutoTextCompareCallback;
    }

    public OnEraserAnnotationListener getOnEraserAnnotationListener() {
        return mOnEraserAnnotationListener;
    }

    public void setOnEraserAnnotationListener(OnEraserAnnotationListener listener) {
        this.mOnEraserAnnotationListener = listener;
    }

    public OnEbenStrokeRecognizerListener getOnEbenStrokeRecognizerListener() {
        return mOnEbenStrokeRecognizerListener;
    }

    public void setOnEbenStrokeRecognizerListener(OnEbenStrokeRecognizerListener listener) {
        this.mOnEbenStrokeRecognizerListener = listener;
    }

    public OnSignListener getOnSignListener() {
        return mOnSignListener;
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.mOnSignListener = onSignListener;
    }

    public OnClearAnnotationModelListener getOnClearAnnotationModelListener() {
        return mOnClearAnnotationModelListener;
    }

    public void setOnClearAnnotationModelListener(OnClearAnnotationModelListener onClearAnnotationModelListener) {
        this.mOnClearAnnotationModelListener = onClearAnnotationModelListener;
    }

    public OnPenCacheListener getOnPenCacheListener() {
        return mOnPenCacheListener;
    }

    public void setOnPenCacheListener(OnPenCacheListener listener) {
        this.mOnPenCacheListener = listener;
    }

    public OnClickScrollBarListener getOnClickScrollBarListener() {
        return mOnClickScrollBarListener;
    }

    public void setOnClickScrollBarListener(OnClickScrollBarListener onClickScrollBarListener) {
        this.mOnClickScrollBarListener = onClickScrollBarListener;
    }

    /**
     * 判断给定模式是否为书写类模式
     */
    public boolean isWriteMode(int writeMode) {
        // Returns true for exactly the six listed mode values and false for every other integer,
        // including negative ones.
        if (writeMode == OFDView.MODE_PEN || writeMode == OFDView.MODE_PEN_SVG
                || writeMode == OFDView.MODE_PENCIL || writeMode == OFDView.MODE_WATER_PEN
                || writeMode == OFDView.MODE_WATER_PEN_SVG || writeMode == OFDView.MODE_BRUSH) {
            return true;
        }
        return false;
    }
}
