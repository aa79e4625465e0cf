/*
 * Keeps the OFD viewer's page sizes, zoom, scroll offsets, annotation and search state, and paints
 * them onto the view's canvas. The constructor builds the paints and bitmaps and starts a
 * background check of a bundled watermark image. onSizeChanged recomputes the content rectangle
 * and scroll position, and openComplete binds the opened document and places the first page.
 * onDraw then draws cached page parts, annotations, highlights and overlays inside one filtered
 * layer. Drawing and touch handling go to ContentDrawTools and TouchContentManager, which share
 * the same OFDViewCore, and page bitmaps come from CacheManager.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.ViewConfiguration;

import com.dorvador.ofdview.IPenWrite;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.RunTimeTextWatermark;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.MD5;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.eben.EbenWriteView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import com.dorvador.ofdview.interfaces.AnimationListener;
import android.graphics.PointF;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.tools.MathUtils;
import com.dorvador.ofdview.tools.ToastUtil;
import java.util.Set;
import android.graphics.Rect;
import android.text.TextUtils;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDBookMark;
import android.view.View;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.DataWrapper;
import java.util.Iterator;
import com.dorvador.ofdview.tasks.PartAsyncTask;
import com.dorvador.ofdview.tasks.ReplacePartAsyncTask;
import android.content.res.Configuration;
import java.util.Arrays;

/**
 * One instance is owned by an OFDViewCore and holds the per-view state that the draw and touch
 * helpers read back through that core.
 */
public class ContentManager {

    private static final String TAG = "ContentManager";


    /**
     * Starting value of mDoubleZoom below; it sits between the default mMinZoom of 1 and mMaxZoom
     * of 7.
     */
    public static final float DEFAULT_DOUBLE_SCALE = 2.0f;
    /**
     * Filled from the document in openComplete and stays 0 until a document has been opened.
     */
    private int documentPageCount;

    /**
     * Written from the executor thread in the constructor and read during drawing, so it can still
     * be null in the first frames.
     */
    private Bitmap testWatermarkBitmap;
    private boolean isOnPause;

    private MagnifierModel mMagnifierModel;//放大镜
    private boolean mEnabledMagnifier;//放大镜开关

    private CacheManager mCacheManager;
    private OFDViewCore mOFDViewCore;
    private ContentDrawTools mContentDrawTools;
    private TouchContentManager mTouchContentManager;

    public AnnotationModel mCurrentAnnotationModel;
    public List<AnnotationModel> mTopAnnotationModels = new ArrayList<>();


    private Bitmap defaultBitmap;
    private Bitmap bookmarkBitmap;

    private Paint mImageAnnotPaint;
    private Paint mBgPaint;
    private Paint mProtectPaint;

    private TextPaint mRuntimeWatermarkPaint;
    private Paint mPenBitPaint;
    private Paint mEraserPaint;
    private Paint mPageNbPaint;
    private Paint mSpecialPaint;
    private float mSpecialTextSize;
    private float mSpecialDivider;

    private Document mDocument;

    private PagePart mUpdatePagePart;
    public boolean mConfigurationChanged;

    private boolean isPreSetLocation;

    private boolean mBoxEqualWidth;//选区是否框全页面宽度

    private float mDivider;

    private int mPagePaddingTop;

    //双页视图缩放缩略图时，需要右边留白
    private int mPagePaddingRight;

    private int bookMarkPaddingRight;//书签图标的右边距

    private float mMaxOptimalPageWidth;//最大的页面宽度
    private float mMaxOptimalPageHeight;//最大的页面高度

    private Map<Integer, float[]> mMapPagesWH = new HashMap<>();//存放各页面的原始宽高
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();//存放各页面等比例大小且是原始尺寸的几倍
    private Map<Integer, Float> mMapPrePagesTop = new HashMap<>();//预加载设置页面距顶部的距离,单页内容不会满屏
    private Map<Integer, Map<Float, Integer>> mMapPrePagesLeft = new HashMap<>();//预加载设置页面相对偏移量,单页内容不会满屏
    private Map<Integer, PageWH> mPageInfoMap = new HashMap<>();

    private List<Integer> mHidePenThumbPart = new ArrayList<>();//需要隐藏的笔迹缩略图
    private List<Integer> mHideNoteThumbPart = new ArrayList<>();//需要隐藏的笔记缩略图

    /**
     * Declared as HashMap but built as a LinkedHashMap, so iterating it in drawSemanticBackground
     * follows insertion order.
     */
    private HashMap<Integer, ArrayList<GraphicUnit>> mSemanticMap = new LinkedHashMap<>();
    private HashMap<Integer, Boolean> mapStickyButtonEnable = new HashMap<>();

    private List<SearchText> mOfdTextList = new ArrayList<>();//搜索结果

    /**
     *Annods对应的注释和笔迹笔记信息
     */
    private Map<Integer, List<AnnotationModel>> mMapNotes = new HashMap<>();

    private SearchText mOfdText;
    private Underline mUnderline;

    /**
     * 默认page
     */

    private int mDefaultPage = 0;
    private int mDefaultRealPage = 0;


    private float mDefaultRealX;
    private float mDefaultRealY;

    /**
     * 内容item的显示方向 true为vertical
     * false为 horizontal
     */
    private boolean mSwipeVertical = false;

    private boolean mContentBox = false;

    private boolean mAnnotBox = true;

    private boolean mBookmarkVisible;
    /**
     * 是否显示试用授权
     */
    private boolean mShowLicenseInfo = true;
    private boolean mShowPreLogo = true;

    /**
     * These four bounds start as NaN, so any < or > comparison against them is false until a real
     * value is stored.
     */
    private float mMinVerticalBoxLeft = Float.NaN;//竖向页存在电子菜单框时 的左侧页面的稿纸区域边界
    private float mMinVerticalBoxRight = Float.NaN;//竖向页存在电子菜单框时 的右侧页面的稿纸区域边界

    private float mMinHorizontalBoxLeft = Float.NaN;//横向页存在电子菜单框时 的左侧页面的稿纸区域边界
    private float mMinHorizontalBoxRight = Float.NaN;//横向页存在电子菜单框时 的右侧页面的稿纸区域边界


    private RectF mMaxVerticalBoxRectF;//竖排版展示的存在电子菜单框时 的稿纸最大框
    private RectF mMaxHorizontalBoxRectF;//横排版展示的存在电子菜单框时 的稿纸最大框

    private PagesLoader mPagesLoader;

    private boolean mReadOnlyMode;

    private RectF mContentRect = new RectF();

    /**
     * mZoom is the current scale, and mMinZoom, mDoubleZoom and mMaxZoom give the default scale
     * range it works within.
     */
    private float mZoom = 1;
    private float mMinZoom = 1f;
    private float mDoubleZoom = DEFAULT_DOUBLE_SCALE;
    private float mMaxZoom = 7f;

    /**
     * Scroll offsets of the content in pixels; onDraw translates by them, so a page at top T is on
     * screen when mCurrentYOffset is -T.
     */
    private float mCurrentXOffset = 0;
    private float mCurrentYOffset = 0;

    private boolean mIsScaleing;//是否缩放中，缩放中onDraw里不画drawReviseLine

    protected int mPageBackgroundColor = Color.WHITE;

    /**
     * Set to false by the constructor's background check when the image is missing or its digest
     * does not match, and onDraw then stops after the background.
     */
    private boolean testWaterVerify = true;

    /**
     * Stays null unless eye protection is set; onDraw adds it to the layer paint only when it is
     * non-null.
     */
    private ColorMatrixColorFilter mColorMatrixColorFilter;//护眼
    boolean mIsProtectEye;

    /**
     * Updated at the end of every onDraw, so it holds the zoom used for the last frame drawn.
     */
    private float mBeforeZoom = 1;
    private int mPaintColor = Color.BLUE;//笔迹颜色

    private int mHighLightPaintColor = Color.BLUE;
    private int mLinePaintColor = Color.parseColor("#FF0000");
    private int mRectangleColor = Color.parseColor("#FF0000");//矩形边框颜色
    private int mLinkColor = Color.parseColor("#FF0000");//链接边框颜色
    private float mMinPenNoteAnnotWidth = 64;
    private float mMinPenNoteAnnotHeight = 46;
    private float mMinTextNoteAnnotWidth = 64;
    private float mMinTextNoteAnnotHeight = 46;

    //笔迹便签未选中
    private int mNotePenBgColor = Color.parseColor("#fff27f");
    private int mNotePenTitleBgColor = Color.parseColor("#F9DD2C");
    private int mNotePenStrokeColor = Color.parseColor("#F9DD2C");
    //笔迹便签选中
    private int mNotePenStrokeSelectColor = Color.parseColor("#F6B205");

    //文本便签未选中
    private int mNoteTextBgColor = Color.parseColor("#fff27f");
    private int mNoteTextTitleBgColor = Color.parseColor("#F9DD2C");
    private int mNoteTextStrokeColor = Color.parseColor("#F9DD2C");
    //文本便签选中
    private int mNoteTextStrokeSelectColor = Color.parseColor("#F6B205");

    private int mTextPaintColor = Color.BLUE;//文本颜色
    private int mNoteBoxFrameColor = Color.parseColor("#FF0000");//便签框颜色
    private int mReviseRectHighLightColor = Color.parseColor("#ffed00");
    private int mReviseHightColor = Color.parseColor("#fff200");
    private int mReviseDeleteColor = Color.parseColor("#ed1c24");
    private int mReviseInsertColor = Color.parseColor("#ed1c24");
    private int mReviseReplaceColor = Color.parseColor("#ed1c24");
    private int mReviseMoveOutColor = Color.parseColor("#ed1c24");
    private int mReviseMoveInColor = Color.parseColor("#ed1c24");
    private int mSelectTextColor = Color.parseColor("#90125cde");//文本选中时颜色

    //用来判断该页面中的注解是显示还是隐藏
    private Map<Integer, Boolean> mMapAnnotViewVisible = new HashMap<>();
    private boolean isNoteAnnotFold;
    private boolean mIsHideAnnotation;
    private Map<Integer, Boolean> mMapAdmin = new HashMap<>();//是否需求管理员校验的权限保存
    private int mStraightLinePaintColor = Color.parseColor("#FF0000");//直线笔迹颜色
    private float mRectangleWidth = 1;//矩形宽度
    private float mStraightLineWidth = 1;//直线宽度单位mm
    private float mLineWidth = 0.4f;//箭头宽度单位mm
    private float mNoteBoxFrameLineWidth = 0.3527f;//便签框宽度单位mm
    private float mInsertWidth = 0.5f;//修订插入宽度单位mm
    protected int mMode = 0;//当前浏览状态
    private boolean mEnabledClickAnnot = true;//可点击有交互的注解
    private boolean mEnabledClickAllUserAnnot = false;//可点击所有有交互的注解
    private boolean mEnabledLongPress = true;//是否可长按
    private String mPreLoadText;

    private List<Integer> mBookMarks = new ArrayList<>();
    private int mCurrentPage;
    private List<Integer> mVisiblePages = new ArrayList<>();
    /**
     * Integer division of the platform timeout: a 400 ms timeout gives 100 ms here.
     */
    private long mLongPressTimeout = ViewConfiguration.getLongPressTimeout() / 4;

    private boolean mSingleLandScapeFill = true;//横版单页缩放时一定要满足全屏
    private boolean mSinglePortraitFill = false;//竖版单页缩放时一定要满足全屏
    /**
     * Plain monitor object for code that syncs on the eraser data.
     */
    private Object eraserLock = new Object();
    private RunTimeTextWatermark mRunTimeWater;//运行时文本水印
    private HashMap<Integer, List<AnnotationModel>> mMapPenAnnots = new HashMap<>();
    private HashMap<Integer, List<EraserPath>> mMapEraserPaths = new HashMap<>();//存放每页的eraserPaths

    /**
     * Built in the constructor from the same #90125cde value as mSelectTextColor.
     */
    private ColorMatrixColorFilter mAnnotColorMatrixColorFilter;

    /**
     * Needs a core that already has a Context and executor service, because density values,
     * resources and the background task are read right away.
     */
    public ContentManager(OFDViewCore ofdViewCore) {
        mOFDViewCore = ofdViewCore;
        mCacheManager = new CacheManager();
        mContentDrawTools = new ContentDrawTools(mOFDViewCore);
        mTouchContentManager = new TouchContentManager(mOFDViewCore);

        // Rounds 5 dp to whole pixels: at density 3 this is (int)(15 + 0.5) = 15.
        mDivider = (int) (5f * mOFDViewCore.getContext().getResources().getDisplayMetrics().density + 0.5f);

        // 16 dp in pixels, at density 3 giving (int)(48.5) = 48.
        bookMarkPaddingRight = (int) (16 * mOFDViewCore.getContext().getResources().getDisplayMetrics().density + 0.5f);

        //校验试用水印图片
        mOFDViewCore.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the core's executor, so the main thread does not wait for the asset copy
                // and the MD5 read.
                File file= Utils.waterFromAsset(mOFDViewCore.getContext());
                if (file != null){
                    String md5=MD5.getFileMD5(file);
                    // The image is decoded only when its MD5 equals the fixed digest; a missing
                    // file or any other digest clears testWaterVerify.
                    if ("17b21bedf163fb0070966e88b0d8678b".equals(md5)){
                        testWatermarkBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }else {
                        testWaterVerify=false;
                    }
                }else {
                    testWaterVerify=false;
                }
            }
        });

        defaultBitmap= BitmapFactory.decodeResource(mOFDViewCore.getContext().getResources(), R.drawable.dorvador_default_icon);
        bookmarkBitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_ofdview_bookmark_icon);

        mImageAnnotPaint=new Paint();

        mBgPaint=new Paint();
        mProtectPaint = new Paint();

        mRuntimeWatermarkPaint = new TextPaint();
        mRuntimeWatermarkPaint.setStyle(Paint.Style.FILL);
        mRuntimeWatermarkPaint.setAntiAlias(true);
        mRuntimeWatermarkPaint.setDither(true);
        mRuntimeWatermarkPaint.setTextAlign(Paint.Align.CENTER);

        mPenBitPaint = new Paint();
        // DARKEN keeps the darker of each stroke pixel and the page pixel, so white around the
        // strokes does not hide the page.
        mPenBitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        mPenBitPaint.setAntiAlias(true);
        mPenBitPaint.setDither(true);
        mPenBitPaint.setFilterBitmap(true);

        mEraserPaint = new Paint();
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setColor(Color.TRANSPARENT);
        mEraserPaint.setStrokeMiter(1.0f);
        mEraserPaint.setDither(true);
        // CLEAR mode with a transparent colour erases the pixels under the stroke instead of
        // painting over them.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mPageNbPaint = new Paint();
        mPageNbPaint.setStyle(Paint.Style.FILL);
        mPageNbPaint.setAntiAlias(true);
        mPageNbPaint.setDither(true);
        mPageNbPaint.setTextAlign(Paint.Align.CENTER);
        // Page numbers use 12 sp, so the user's font scale affects them.
        mPageNbPaint.setTextSize(Utils.sp2px(mOFDViewCore.getContext(), 12));


        mSpecialPaint = new Paint();
        mSpecialPaint.setAntiAlias(true);
        mSpecialPaint.setColor(mOFDViewCore.getContext().getResources().getColor(R.color.dorvador_text_color));
        mSpecialPaint.setStyle(Paint.Style.FILL);

        // Kept as a float in pixels: a scaledDensity of 3 gives 90.5 for the text and 15.5 for the
        // divider.
        mSpecialTextSize = mOFDViewCore.getContext().getResources().getDisplayMetrics().scaledDensity * 30 + 0.5f;
        mSpecialDivider = mOFDViewCore.getContext().getResources().getDisplayMetrics().scaledDensity * 5 + 0.5f;
        mSpecialPaint.setTextSize(mSpecialTextSize);

        // Overwrites the text colour set from resources a few lines above, so this translucent
        // colour is the one in use.
        mSpecialPaint.setColor(Color.parseColor("#4014AAF1"));

        // Top padding of 16 dp and right padding of 32 dp, turned into pixels.
        mPagePaddingTop = Utils.dp2px(mOFDViewCore.getContext(), 16);
        mPagePaddingRight = Utils.dp2px(mOFDViewCore.getContext(), 32);

        // Splits #90125cde into its channels: alpha 144, red 18, green 92, blue 222.
        int red=Color.red(Color.parseColor("#90125cde"));
        int green=Color.green(Color.parseColor("#90125cde"));
        int blue=Color.blue(Color.parseColor("#90125cde"));
        int alpha=Color.alpha(Color.parseColor("#90125cde"));
        // Starts from the identity 4x5 colour matrix, which leaves colours unchanged.
        float[] array = { 1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0};
        // Indices 0, 6, 12 and 18 are the diagonal scales for R, G, B and A, so each channel is
        // multiplied by the chosen colour's channel, e.g. red by 18/255 ≈ 0.07 and alpha by
        // 144/255 ≈ 0.56.
        array[0]=red/255.0f;
        array[6]=green/255.0f;
        array[12]=blue/255.0f;
        array[18]=alpha/255.0f;
        // Applying this as a filter tints drawn content toward the selection colour and makes it
        // partly transparent.
        ColorMatrix colorMatrix=new ColorMatrix(array);
        mAnnotColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);

    }

    /**
     * 内容区域
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Inner rectangle of the view after padding; every later layout and draw step uses it.
        setContentRect(mOFDViewCore.getPaddingLeft(), mOFDViewCore.getPaddingTop(), mOFDViewCore.getMeasuredWidth() - mOFDViewCore.getPaddingRight(), mOFDViewCore.getMeasuredHeight() - mOFDViewCore.getPaddingBottom());
        // The revision width limit is a share of the shorter side: 1080x1920 gives 1080, so 540 on
        // a phone and 360 on a tablet.
        int minReviseWidth = (int) Math.min(mContentRect.width(), mContentRect.height());
        if (Utils.isTabletDevice(mOFDViewCore.getContext())) {
            mOFDViewCore.setReviseMaxWidth(minReviseWidth / 3);
        } else {
            mOFDViewCore.setReviseMaxWidth(minReviseWidth / 2);
        }
        // After a rotation the cached page bitmaps were made for the old size, so they are
        // recycled before the layout is rebuilt.
        if (mConfigurationChanged) {//屏幕方向发生变化
            mCacheManager.recycleActivePassiveCache();
        }

        // Page sizes are recomputed for the new content rectangle before any offset is derived
        // from them.
        calculateOptimalWidthAndHeight();

        // True only when both the old and new sizes are nonzero, meaning a view that was already
        // laid out was resized, not laid out the first time.
        boolean isZooming = (w != 0 && h != 0 && oldw != 0 && oldh != 0);
        // Puts the current page at the leading edge along the scroll axis; this is the fallback
        // position if the branch below does not reposition.
        if (mOFDViewCore.isSwipeVertical()) {
            mCurrentYOffset = -getVerticalPageTop(mCurrentPage);
        } else {
            mCurrentXOffset = -getHorizontalPageLeft(mCurrentPage);
        }
        // Uses the stored position from getOffsetXY on first layout when restoring a position
        // (mDefaultPage == -1), after rotation, or when a location was preset; in every other case
        // the offsets above are kept.
        if ((!isZooming && mDefaultPage == -1 && w != 0) || mConfigurationChanged || isPreSetLocation) {
            float[] floats = getOffsetXY();
            moveTo(floats[0], floats[1], false, false);
            // isPreSetLocation is one-shot: it is cleared here after use, and horizontal layouts
            // also rescale the page first.
            if (isPreSetLocation) {
                if (!isSwipeVertical()) {
                    mOFDViewCore.rectifyScalePage();
                }
                isPreSetLocation = false;
            }
        } else {
            moveTo(mCurrentXOffset, mCurrentYOffset, false);
        }

        // After a rotation the pen write view reloads its page data, but only when it is attached
        // to a parent.
        if (mConfigurationChanged && mOFDViewCore.isEbenWrite()) {
            IPenWrite penWriteView = mOFDViewCore.getPenWriteView();
            if (penWriteView != null && penWriteView.getParentView() != null) {
                ((EbenWriteView) penWriteView).insertPageData();//加载数据
            }
        }
        // Loads pages for the new position; mConfigurationChanged is cleared after this so the
        // next resize is not treated as a rotation.
        mOFDViewCore.loadPages();
        mConfigurationChanged = false;
    }

    public void onDraw(Canvas canvas) {
        // The offsets are copied so the translate forward and the translate back use the same
        // values even if a field changes during drawing.
        float localCurentXOffset = mCurrentXOffset;
        float localCurentYOffset = mCurrentYOffset;

        // The layer paint is reset on every frame so eye protection turned off since the last
        // frame leaves no filter behind.
        mProtectPaint.reset();

        if (mColorMatrixColorFilter != null) {
            mProtectPaint.setColorFilter(mColorMatrixColorFilter);
        }

        // Everything drawn until restoreToCount goes into this offscreen layer, and the
        // eye-protection filter on mProtectPaint is applied once when the layer is put back onto
        // the canvas.
        int protectRestoreCount = canvas.saveLayer(mContentRect.left, mContentRect.top, mContentRect.right, mContentRect.bottom, mProtectPaint, Canvas.ALL_SAVE_FLAG);

        // From here on, coordinates are in document space: content-rect origin plus scroll offset.
        canvas.translate(mContentRect.left, mContentRect.top);
        canvas.translate(localCurentXOffset, localCurentYOffset);
        drawDefultBackground(canvas);

        //试用水印校验失败时不绘制内容
        if (!testWaterVerify){
            Logger.e(TAG, "onDraw: watermark is verify failed!");
            return;
        }

        //缩略图
        Iterable<PagePart> mThumbnails = mCacheManager.getThumbnails();
        // Low-resolution thumbnails are drawn first so the full-resolution parts drawn next cover
        // them where both exist.
        for (PagePart part : mThumbnails) {
            mContentDrawTools.drawPart(canvas, part, null);
        }

        //PageParts
        Iterable<PagePart> mPageParts = mCacheManager.getPageParts();
        for (PagePart part : mPageParts) {
            mContentDrawTools.drawPart(canvas, part, null);
        }

        // A part being refreshed is drawn over the cached parts of its page.
        if (mUpdatePagePart != null) {
            mContentDrawTools.drawUpdatePagePart(canvas, mUpdatePagePart);
        }

        // The annotation being edited is drawn before the top annotations, so those stay above it.
        mContentDrawTools.drawAnnotation(canvas, mCurrentAnnotationModel);
        Logger.i(TAG, "mTopAnnotationModels.size()=" + mTopAnnotationModels.size());
        for (int i = 0; i < mTopAnnotationModels.size(); i++) {
            mContentDrawTools.drawAnnotation(canvas, mTopAnnotationModels.get(i));
        }

        // Eraser output and pen-device caches go above the annotations and below underline, search
        // and revision marks.
        drawEraserBitmap(canvas);
        Iterable<PagePart> penCaches = mCacheManager.getEbenCaches();
        for (PagePart ebenPart : penCaches) {
            mContentDrawTools.drawPart(canvas, ebenPart, null);
        }

        // Reading underline, semantic background and search highlights are drawn over the page
        // content so they stay visible.
        mContentDrawTools.drawReadLine(canvas, mUnderline);

        if (mSemanticMap != null && mSemanticMap.size() > 0) {
            mContentDrawTools.drawSemanticBackground(canvas, mSemanticMap);
        }
        //搜索文本
        for (SearchText ofdText : mOfdTextList) {
            mContentDrawTools.drawOfdTextBackground(canvas, ofdText);
        }

        if (mRotateDegreeModel!= null) {
            mContentDrawTools.drawRotateDegree(canvas, mRotateDegreeModel);
        }

        // Revision lines are left out while a scale gesture is running.
        if (!mIsScaleing && mOFDViewCore.isOpenRevise()) {
            mContentDrawTools.drawReviseLine(canvas);
        }



        // Each annotation of this kind needs its page's matrix, ratio and size; a page with no
        // stored size is skipped.
        if (mOFDViewCore.isOpenStetch()) {
            List<AnnotationModel> stetchList = mOFDViewCore.getStetchAnnotationList();
            for (AnnotationModel annotationModel : stetchList) {
                Matrix matrix = getMatrix(annotationModel.getPage());
                float pageRadio = getPageRadio(annotationModel.getPage());
                float[] pageWH = getMapPagesWH().get(annotationModel.getPage());
                if (pageWH == null) {
                    continue;
                }
                StetchManager.drawStetchAnnotation(canvas, annotationModel, matrix, pageRadio, pageWH);
            }
        }


        // Watermarks, bookmark icon and magnifier are drawn last inside the layer, so they sit
        // above all page content.
        drawTestWatermark(canvas);
        drawBookMark(canvas);
        drawRuntimeWatermark(canvas);
        if (mMagnifierModel != null && !mMagnifierModel.isRecycled()) {
            mContentDrawTools.drawMagnifierBitmap(canvas, mMagnifierModel);
        }

        // Undoes the two translates in reverse order before the layer is restored.
        canvas.translate(-localCurentXOffset, -localCurentYOffset);
        canvas.translate(-mContentRect.left, -mContentRect.top);
        // Restoring the layer composites everything drawn through the eye-protection filter.
        canvas.restoreToCount(protectRestoreCount);
        // Records the zoom of this frame so later code can compare against the previous frame.
        mBeforeZoom = mZoom;
        // Page numbers are drawn after the restore, so they use view coordinates and are not
        // filtered or scrolled.
        drawPageNb(canvas);

    }

    public void stopScrolling() {
        mTouchContentManager.stopScrolling();
    }

    public float getDivider() {
        return mDivider;
    }

    /**
     * mDefaultPage == -1 means a saved position is restored; any other value is a page to jump to.
     */
    public void openComplete(Document document) {
        mDocument = document;
        mPagesLoader = new PagesLoader(mOFDViewCore);
        documentPageCount = mDocument.getPageCount();
        if (mDefaultPage == -1) {
            // Clamps a saved page past the end: mCurrentPage 10 with 8 pages becomes 7.
            if (mCurrentPage > getPageCount() - 1) {
                mCurrentPage = getPageCount() - 1;
            }
            preloadPageWH(mCurrentPage);
            //已有内容区域尺寸时直接定位
            if (mContentRect.width() != 0) {
                // Positions at once only if the view has been measured; otherwise onSizeChanged
                // does the first placement.
                float[] localXY = getOffsetXY();
                moveTo(localXY[0], localXY[1], false, false);
                mOFDViewCore.updaterPage();
                mOFDViewCore.loadPages();
            }
        } else {
            // Same clamp for a requested page, and its size is loaded before jumpTo uses it.
            if (mDefaultPage > getPageCount() - 1) {
                mDefaultPage = getPageCount() - 1;
            }
            preloadPageWH(mDefaultPage);
            jumpTo(mDefaultPage, false, null);
        }
    }

    public void drawOperateView() {
        mContentDrawTools.drawOperateView(mCurrentAnnotationModel);
    }

    /**
     * Pen layers are drawn with the DARKEN paint; thumbnails of pages listed in mHidePenThumbPart
     * are skipped while full-resolution parts are still drawn.
     */
    public void drawPenBitmap(Canvas canvas) {
        Iterable<PagePart> mPenCaches = mCacheManager.getPenCaches();
        for (PagePart penPart : mPenCaches) {
            if (penPart.isThumbnail() && mHidePenThumbPart.contains(penPart.getPage())) {
                continue;
            }
            mContentDrawTools.drawPart(canvas, penPart, mPenBitPaint);
        }
    }

    /**
     * Same as drawPenBitmap for note layers, but with a null paint and mHideNoteThumbPart as the
     * skip list.
     */
    public void drawNoteBitmap(Canvas canvas) {
        Iterable<PagePart> mNoteCaches = mCacheManager.getNoteCaches();
        for (PagePart penPart : mNoteCaches) {
            if (penPart.isThumbnail() && mHideNoteThumbPart.contains(penPart.getPage())) {
                continue;
            }
            mContentDrawTools.drawPart(canvas, penPart, null);
        }
    }

    /**
     * Reads the value from the annotation manager held by the touch handler.
     */
    public int getOperationPoint() {
        return mTouchContentManager.mAnnotationManager.getOperationPoint();
    }

    /*
     * Holds the scroll, zoom and page-size state of a paged document view and turns requests such as
     * jumping to a page, resizing the content rect, reloading or ending a fling into new offsets that
     * are passed to moveTo or to animations on OFDViewCore. Offsets are the negated distance of a
     * page's top or left edge within the laid-out page strip. Vertical mode mostly moves
     * mCurrentYOffset and horizontal mode mCurrentXOffset. Per-page sizes come from mMapPagesWH and
     * mMapOptimalPagesWH. Render callbacks store finished bitmaps in the CacheManager and ask the core
     * to redraw, and showPage and updaterPage keep mCurrentPage in step through onPageChanged.
     */



    /**
     * Rebuilds offsets so the current page starts at the view's top edge (vertical) or left edge
     * (horizontal); in horizontal mode the Y offset comes from calculateGabW for that page.
     */
    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect = new RectF(left, top, right, bottom);
        if (mSwipeVertical) {
            mCurrentYOffset = -getVerticalPageTop(mCurrentPage);
            mCurrentXOffset = 0;
        } else {
            mCurrentXOffset = -getHorizontalPageLeft(mCurrentPage);
            mCurrentYOffset = calculateGabW(mCurrentPage, false);
        }
        mMaxOptimalPageHeight = 0;
        mMaxOptimalPageWidth = 0;
        mOFDViewCore.redraw();
    }

    /**
     * Drops the render cache, cached parts and per-page pen and eraser data before recomputing
     * sizes. With mDefaultPage -1 the previous offsets are reapplied, but only when the core is
     * not recycled and the content rect already has a width; otherwise it jumps to mDefaultPage
     * without animation, which also sets the current page and loads pages.
     */
    public void reload() {
        mOFDViewCore.deleteRenderCanche();
        mCacheManager.recycle();
        mMapEraserPaths.clear();
        mMapPenAnnots.clear();
        calculateOptimalWidthAndHeight();
        if (mDefaultPage == -1) {
            if (mOFDViewCore.isRecycled()) {
                return;
            }

            if (mContentRect.width() != 0) {
                float[] xyOffset = getOffsetXY();
                moveTo(xyOffset[0], xyOffset[1], false, false);
                mOFDViewCore.loadPages();
            }

        } else {
            jumpTo(mDefaultPage, false, null);
        }
    }

    public void setScaling(boolean scaleing) {
        mIsScaleing = scaleing;
    }
    public boolean isScaleing() { return mIsScaleing; }

    public void setScrolling(boolean scrolling) { mTouchContentManager.setScrolling(scrolling); }

    public boolean isScrolling() {
        return mTouchContentManager.isScrolling();

    }

    /**
     * 预加载当前页面的矩形框 : mMapPagesWH
     * <p>
     * Pre-load the current page
     * </p>
     *
     * @param page
     */
    private void preloadPageWH(int page) {
        // Neighbour window clamped at both ends: for page 0 of 5 it is 0..1, for page 4 it is
        // 3..4.
        int leftPage = page > 0 ? page - 1 : page;
        int rightPage = page < getPageCount() - 1 ? page + 1 : page;
        float[] pageWH = mOFDViewCore.getPageWH(page, mOFDViewCore.getContentBoxPadding(), mOFDViewCore.isBoxEqualWidth());
        if (pageWH == null) {
            Logger.e("ContentManager", "preloadPageWH: 页码" + page + "有误");
            return;
        }
        // Every page gets an entry so the layout has a size for each index; pages outside the
        // window borrow the target page's size with flag 0.
        int pageCount = getPageCount();
        float totalPageHeight = 0;
        for (int i = 0; i < pageCount; i++) {
            float[] pageInfo = new float[]{pageWH[0], pageWH[1], 0};
            if (i >= leftPage && i <= rightPage) {
                float[] pageWHLeftRight = mOFDViewCore.getPageWH(i, mOFDViewCore.getContentBoxPadding(), mOFDViewCore.isBoxEqualWidth());
                pageInfo = new float[]{pageWHLeftRight[0], pageWHLeftRight[1], 1};
            }
            mMapPagesWH.put(i, pageInfo);
        }

        // 增加此判断，加载最大的页面范围
        if (isSwipeVertical() && rightPage - leftPage + 1 < pageCount) {
            // 先算出下载部分的总高度
            for (int i = leftPage; i <= rightPage; i++) {
                // A page's height here is its height when fitted to the content width at the
                // current zoom. For example, width 1080, zoom 1 and a 600x800 page give 1080 /
                // 0.75 = 1440 px.
                float[] pageWHLeftRight = mMapPagesWH.get(i);
                totalPageHeight = totalPageHeight + mContentRect.width() * mZoom / (pageWHLeftRight[0] / pageWHLeftRight[1]);
            }
            // The window grows downward first, then upward at the next loop, fetching real sizes
            // with flag 1 until the summed heights reach the view height or the document runs out.
            // That way short pages near the end pull in earlier pages.
            while (rightPage < pageCount - 1 && totalPageHeight < mContentRect.height()) { // 还有剩余page，且总高度未超出屏幕高度，继续下载
                rightPage = rightPage + 1;
                float[] pageWHLeftRight = mOFDViewCore.getPageWH(rightPage, mOFDViewCore.getContentBoxPadding(), mOFDViewCore.isBoxEqualWidth());
                float[] pageInfo = new float[]{pageWHLeftRight[0], pageWHLeftRight[1], 1};
                totalPageHeight = totalPageHeight + mContentRect.width() * mZoom / (pageWHLeftRight[0] / pageWHLeftRight[1]);
                mMapPagesWH.put(rightPage, pageInfo);
            }
            while (leftPage > 0 && totalPageHeight < mContentRect.height()) { // 还有剩余page，且总高度未超出屏幕高度，继续下载
                leftPage = leftPage - 1;
                float[] pageWHLeftRight = mOFDViewCore.getPageWH(leftPage, mOFDViewCore.getContentBoxPadding(), mOFDViewCore.isBoxEqualWidth());
                float[] pageInfo = new float[]{pageWHLeftRight[0], pageWHLeftRight[1], 1};
                totalPageHeight = totalPageHeight + mContentRect.width() * mZoom / (pageWHLeftRight[0] / pageWHLeftRight[1]);
                mMapPagesWH.put(leftPage, pageInfo);
            }
        }

        // Sizes in the map may have changed, so optimal sizes are recalculated afterwards.
        calculateOptimalWidthAndHeight();
    }

    public void jumpTo(int page, boolean withAnimation, AnimationListener animationListener) {
        // Out-of-range pages are ignored silently, with no move and no callback.
        if (page < 0 || page > getPageCount() - 1) {
            return;
        }
        if (isSwipeVertical()) {
            // Puts the page top at the view top and keeps the X offset.
            float offset = -getVerticalPageTop(page);
            if (withAnimation) {
                mOFDViewCore.startYAnimation(mCurrentYOffset, offset, animationListener, false);
            } else {
                moveTo(mCurrentXOffset, offset, false, false);
            }
        } else {
            float zoom = mOFDViewCore.getZoom();
            if (mOFDViewCore.getHorizontalPageCenter() && zoom > 1.0) {
                // 页面居中
                float viewH = getContentRect().height();
                float viewW = getContentRect().width();
                float offsetX = -getHorizontalPageLeft(page); //左上角位置
                float[] offsetXY = mOFDViewCore.getMapOptimalPagesWH().get(page);
                if (offsetXY == null) return;
                // Half of the page's scaled size. Subtracting it and adding half the view puts the
                // page centre at the view centre. For example, view width 1000, optimal width 800,
                // zoom 2 and page left 0 give an X offset of 0 - 800 + 500 = -300, so the 1600 px
                // page's middle lands at 500.
                float optimalX = offsetXY[0] * zoom / 2;
                float optimalY = offsetXY[1] * zoom / 2;
                if (withAnimation) {
                    mOFDViewCore.startXYAnimation(mCurrentXOffset, mCurrentYOffset, offsetX - optimalX + viewW / 2, -(optimalY - viewH / 2), true, true);
                } else {
                    moveTo(offsetX - optimalX + viewW / 2, -(optimalY - viewH / 2), false, false);
                }

            } else {
                // Without centring, the page's left edge goes to the view's left edge and the Y
                // offset is kept.
                float offset = -getHorizontalPageLeft(page); //左上角位置
                if (withAnimation) {
                    mOFDViewCore.startXAnimation(mCurrentXOffset, offset, animationListener);
                } else {
                    moveTo(offset, mCurrentYOffset, false, false);
                }
            }
        }

        // Animated jumps do not update the current page here; only immediate jumps call showPage.
        if (!withAnimation) {
            showPage(page);
        }
    }
    /**
     * Does nothing once the core is recycled; otherwise it always sets the page, notifies even if
     * the page is unchanged, and loads pages.
     */
    void showPage(int page) {
        if (mOFDViewCore.isRecycled()) {
            return;
        }
        mCurrentPage = page;
        mOFDViewCore.onPageChanged(page, getPageCount());
        mOFDViewCore.loadPages();
    }

    public void updaterPage() {

        try {
            int newPage;
            if (isSwipeVertical()) {
                // Vertical mode picks the page under the view's middle line; for example, a Y
                // offset of -2000 and view height 1000 look up position 2500. Horizontal mode uses
                // the page at the left edge.
                newPage = getPagePivotY(Math.abs(mCurrentYOffset - mContentRect.height() / 2));
            } else {
                newPage = getPagePivotX(Math.abs(mCurrentXOffset));
            }
            // Out-of-range results and any exception leave the current page untouched; listeners
            // hear only real changes.
            if (newPage < 0 || newPage > getPageCount() - 1) {
                return;
            }
            if (newPage != getCurrentPage()) {
                mCurrentPage = newPage;
                mOFDViewCore.onPageChanged(newPage, getPageCount());
            }
        } catch (Exception e) {

        }
    }

    public void setThirdPartWalterMark(String content, float fontSize, Typeface typeface, int color, int degree,
                                       String x, String y, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        // Replaces any watermark, which also recycles a previous watermark bitmap.
        clearThirdPartWalterMark();
        mRunTimeWater = new RunTimeTextWatermark();
        mRunTimeWater.type = 0;
        mRunTimeWater.content = content;
        mRunTimeWater.degree = degree;
        // Size is given in sp and stored in px; x and y are kept as strings.
        mRunTimeWater.fontSize = Utils.sp2px(mOFDViewCore.getContext(), fontSize);
        mRunTimeWater.x = x;
        mRunTimeWater.y = y;
        mRunTimeWater.marginLeft = marginLeft;
        mRunTimeWater.marginTop = marginTop;
        mRunTimeWater.marginRight = marginRight;
        mRunTimeWater.marginBottom = marginBottom;
        mRuntimeWatermarkPaint.setColor(color);
        // Colour and typeface live on the shared paint, so a null typeface keeps whichever
        // typeface was set before.
        if (typeface != null) mRuntimeWatermarkPaint.setTypeface(typeface);
        mOFDViewCore.redraw();
    }

    public void setThirdPartWalterMark(Bitmap bitmap) {
        // Clearing comes first, so a null or recycled bitmap removes the current watermark without
        // setting a new one.
        clearThirdPartWalterMark();
        if (bitmap == null || bitmap.isRecycled()) return;
        mRunTimeWater = new RunTimeTextWatermark();
        mRunTimeWater.type = 1;
        // This bitmap goes to Utils.recycleBitmap when the watermark is later cleared or replaced.
        mRunTimeWater.bitmap = bitmap;
        mOFDViewCore.redraw();
    }

    public void clearThirdPartWalterMark() {
        // With no watermark set, nothing happens, not even a redraw.
        if (mRunTimeWater == null) return;
        Utils.recycleBitmap(mRunTimeWater.bitmap);
        mRunTimeWater = null;
        mOFDViewCore.redraw();
    }


    public void onBitmapRendered(PagePart part) {
        // Thumbnails and full-resolution parts go to separate caches.
        if (part.isThumbnail()) {
            mCacheManager.cacheThumbnail(part);
        } else {
            mCacheManager.cachePart(part);
        }
        mOFDViewCore.redraw();
    }

    /**
     * Caches the pen layer, records the page when the layer is empty, and redraws only the pen
     * view; the note callback below does the same for notes.
     */
    public void onPenBitmapRendered(PagePart part, boolean penNoteIsEmpty) {
        mCacheManager.cachePenCache(part);
        if (penNoteIsEmpty) {
            mHidePenThumbPart.add(part.getPage());
        }
        mOFDViewCore.redrawPenView();
    }

    public void onNoteBitmapRendered(PagePart part, boolean penNoteIsEmpty) {
        mCacheManager.cacheNoteCache(part);
        if (penNoteIsEmpty) {
            mHideNoteThumbPart.add(part.getPage());
        }
        mOFDViewCore.redrawNoteView();
    }

    /**
     * Caches the eraser part, then paints every eraser path stored for that page directly onto the
     * part's content bitmap with the core's eraser paint.
     */
    public void onBitmapEraserAnnot(PagePart part) {
        mCacheManager.cacheEraserCache(part);
        List<EraserPath> mLstPaths = mOFDViewCore.getMapEraserPaths().get(part.getPage());
        if (mLstPaths != null && mLstPaths.size() > 0) {
            // 绘制到页面内容图
            for (int index=0; index < mLstPaths.size(); index++) {
                EraserPath pentity = mLstPaths.get(index);
                Path ppp = pentity.path;
                if (ppp != null) {
                    // radio = page ratio / zoom converts path coordinates into bitmap pixels; the
                    // stroke width is scaled by the same factor.
                    float radio = mOFDViewCore.getPageRadio(part.getPage())
                            / mOFDViewCore.getZoom();
                    if (part != null) {
                        Bitmap bitmap = part.getContentBitmap();
                        // With no content bitmap the method returns before the redraw at its end.
                        if (bitmap == null) return;
                        Canvas canvas = new Canvas(bitmap);
                        // In content-box mode the bitmap starts at the content box's top-left, so
                        // the canvas is shifted back by that corner, scaled.
                        if (mOFDViewCore.isContentBox()) {
                            PageWH pageWH = mOFDViewCore.getPageInfoMap().get(part.getPage());
                            if (pageWH != null) {
                                canvas.translate(-pageWH.getContentBox().left * radio, -pageWH.getContentBox().top * radio);
                            }
                        }
                        Paint paint = mOFDViewCore.getEraserPaint();
                        paint.setStrokeWidth(pentity.width * radio);
                        Matrix matrix = new Matrix();
                        matrix.setScale(radio, radio);
                        // A copy is transformed so the stored path keeps its page coordinates for
                        // later renders.
                        Path p = new Path(ppp);
                        p.transform(matrix);
                        canvas.drawPath(p, paint);
                    }
                }
            }
        }
        mOFDViewCore.redraw();
    }

    public boolean onGestureTouch(MotionEvent motionEvent) {
        return mTouchContentManager.onGestureTouch(motionEvent);
    }


    public void autoScrollRevise(MotionEvent event) {
        // Edge auto-scroll while dragging; the limit named height is the measured width minus the
        // revise width.
        float height = mOFDViewCore.getMeasuredWidth() - mOFDViewCore.getReviseWidth();
        // A touch within 100 px of the left edge moves the content rect right in 10 px steps, but
        // never past left 0; for example, left -4 moves by 4. A touch inside the right band moves
        // it left until its right edge meets the limit.
        if (event.getX() < 100) {
            if (mContentRect.left < 0) {
                float jianju = 10;
                if (mContentRect.left + jianju > 0) {
                    mOFDViewCore.offsetContentRect(-mContentRect.left, 0);
                } else {
                    mOFDViewCore.offsetContentRect(jianju, 0);
                }
            }
        } else if (event.getX() > height - 100) {
            if (event.getX() < height) {
                if (mContentRect.right > height) {
                    float jianju = 10;
                    if (mContentRect.right - jianju < height) {
                        mOFDViewCore.offsetContentRect(height - mContentRect.right, 0);
                    } else {
                        mOFDViewCore.offsetContentRect(-jianju, 0);
                    }
                }
            }
        }
        // Both content and pen view are redrawn, even when nothing moved.
        mOFDViewCore.redraw();
        mOFDViewCore.redrawPenView();
    }

    public void setRotateVectorColor(int color) {
        mContentDrawTools.setRotateVectorColor(color);
    }

    public void resetZoomWithAnimation() {
        // Animates back to zoom 1 around the centre of the content rect.
        startZoomAnimation(1);
    }

    public void startZoomAnimation(float zoom) {
        mOFDViewCore.startZoomAnimation(mContentRect.width() / 2, mContentRect.height() / 2, zoom);
    }

    public long getLongPressTimeout() {
        return mLongPressTimeout;
    }

    public void setLongPressTimeout(long longPressTimeout) {
        this.mLongPressTimeout = longPressTimeout;
    }

    /**
     * 校准位置
     */
    public void rectifyScalePage() {
        if (isSwipeVertical()) {
            mOFDViewCore.rectifyScrollVerticalPage();
        } else {
            // Pages under the view's left and right edges; when the right lookup yields 0 while
            // the left page is later, both are treated as one page.
            int leftPage = getPagePivotX(Math.abs(mCurrentXOffset));
            int rightPage = getPagePivotX(Math.abs(mCurrentXOffset - mContentRect.width()));
            if (rightPage - leftPage < 0 && rightPage == 0) {
                rightPage = leftPage;
            }
            if (leftPage != rightPage) {
                // offset is the screen x of the right page's left edge. Past half the view,
                // content shifts so the right page starts one divider beyond the right edge;
                // otherwise that edge moves to x 0. For example, width 1000 and offset 700 raise
                // the X offset by 300 plus the divider.
                float offset = mCurrentXOffset + getHorizontalPageLeft(rightPage);
                if (offset > mContentRect.width() / 2) {
                    mOFDViewCore.startXAnimation(mCurrentXOffset, mCurrentXOffset + mContentRect.width() - offset + getDivider(), null);
                } else {
                    mOFDViewCore.startXAnimation(mCurrentXOffset, mCurrentXOffset - offset, null);
                }

            } else {
                float[] re = mMapOptimalPagesWH.get(leftPage);
                if (re == null) return;
                float pageWidth = toCurrentScale(re[0]);
                // A single page no wider than the view snaps its left edge to x 0; wider pages
                // stay where they are.
                if (pageWidth <= mContentRect.width()) {
                    mOFDViewCore.startXAnimation(getCurrentXOffset(), -getHorizontalPageLeft(leftPage), null);
                }

            }
        }
    }

    /**
     * Settles horizontal scrolling: a positive offsetX means moving toward the right page, and
     * velocityX is compared with pixel distances as a threshold.
     */
    public void rectifyScrollPage(float offsetX, int velocityX) {
        int leftPage = getPagePivotX(Math.abs(mCurrentXOffset));
        int rightPage = getPagePivotX(Math.abs(mCurrentXOffset - mContentRect.width()));
        //考虑页面间的分割线距离等于0的情况
        if (rightPage - leftPage < 0 && rightPage == 0) {
            rightPage = leftPage;
        }
        // offsetRight is the screen x of the right page's left edge and offsetLeft the same minus
        // the view width, so -offsetLeft is how much of the right page shows. For example, width
        // 1000 and offsetRight 700 give -300; with velocityX 200 that moves to the right page,
        // while offsetRight 900 (-100) snaps the right page back one divider past the edge.
        float offsetLeft = mCurrentXOffset - mContentRect.width() + getHorizontalPageLeft(rightPage);
        float offsetRight = mCurrentXOffset + getHorizontalPageLeft(rightPage);
        if (leftPage != rightPage) {
            if (offsetLeft <= -velocityX && offsetX > 0) {
                float zoom = mOFDViewCore.getZoom();
                if (mOFDViewCore.getHorizontalPageCenter() && zoom > 1.0) {
                    moveXYAnimation(rightPage, zoom);
                } else {
                    moveXYAnimation(rightPage, true, true);
                }
            } else if (offsetLeft < 0 && offsetLeft > -velocityX && offsetX > 0) {
                mOFDViewCore.startXAnimation(mCurrentXOffset, mCurrentXOffset + getDivider() - offsetLeft, null, true);
            }

            // Mirror case: the left page shows offsetRight pixels; at least velocityX with
            // negative offsetX moves to the left page, while a smaller positive amount puts the
            // right page's left edge at x 0.
            if (offsetRight >= velocityX && offsetX < 0) {
                float zoom = mOFDViewCore.getZoom();
                if (mOFDViewCore.getHorizontalPageCenter() && zoom > 1.0) {
                    moveXYAnimation(leftPage, zoom);
                } else {
                    moveXYAnimation(leftPage, false, true);
                }
            } else if (offsetRight > 0 && offsetRight < velocityX && offsetX < 0) {
                mOFDViewCore.startXAnimation(mCurrentXOffset, mCurrentXOffset - offsetRight, null, true);
            }

        } else {//首尾相接
            // One page spans both edges. A -1 from the left lookup returns to the first page's
            // start; a -1 from the right lookup aligns leftPage's end, taken as the next page's
            // left minus the divider, with the view's right edge.
            if (leftPage == -1) {//第一页
                mOFDViewCore.startXAnimation(mCurrentXOffset, -getHorizontalPageLeft(leftPage), null, true);
            } else if (rightPage == -1) {//最后一页
                float offset = getHorizontalPageLeft(leftPage + 1) - getDivider() - mContentRect.width();
                mOFDViewCore.startXAnimation(mCurrentXOffset, -offset, null, true);
            }

        }
    }

    public void rectifyScrollVerticalPage() {
        // Content pulled below the top cover returns to the top cover height, but only when the
        // total height (top of page count) fills the view.
        if (mCurrentYOffset > 0 + mOFDViewCore.getTopCoverHeight()) {
            //超过顶部
            //当且仅当总内容远大于可视内容时滚动至首页
            if (getVerticalPageTop(getPageCount()) >= mContentRect.height()) {
                mOFDViewCore.startYAnimation(mCurrentYOffset, mOFDViewCore.getTopCoverHeight(), null, true, true);
            }
        } else {
            // When the document's end sits above the view bottom minus the bottom cover, it
            // animates so the end lines up there. For example, total 5000, view 1000, cover 100
            // and offset -4200 give a target of -4100.
            if (mCurrentYOffset + getVerticalPageTop(getPageCount()) < mContentRect.height() - mOFDViewCore.getBottomCoverHeight()) {
                //滚动至底页
                mOFDViewCore.startYAnimation(mCurrentYOffset, -getVerticalPageTop(getPageCount()) + mContentRect.height() - mOFDViewCore.getBottomCoverHeight(), null, true, true);

            }
        }
    }

    public void rectifyScrollOffsetY(boolean loadPage) {
        if (isSwipeVertical()) {
            // Vertical mode just reapplies the current offsets through moveTo.
            moveTo(mCurrentXOffset, mCurrentYOffset, false, false);
        } else {
            float offsetY = mCurrentYOffset;
            float[] xy = mMapOptimalPagesWH.get(mCurrentPage);
            if (xy == null) return;
            float pageHeight = toCurrentScale(xy[1]);
            float maxPageHeight = toCurrentScale(mMaxOptimalPageHeight);
            // Height left between the top and bottom covers; calculateGabW is subtracted in each
            // target to allow for the page's own gap.
            float parentHeight = mContentRect.height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();
            if (pageHeight <= parentHeight) {

                if (maxPageHeight > parentHeight) {
                    //当前页居中对齐
                    offsetY = parentHeight / 2 + mOFDViewCore.getTopCoverHeight() - pageHeight / 2 - calculateGabW(mCurrentPage, false);
                } else {
                    //全部居中对齐
                    offsetY = parentHeight / 2 + mOFDViewCore.getTopCoverHeight() - maxPageHeight / 2 -
                            (mContentRect.height() - maxPageHeight) / 2;
                }
            } else {
                // A page taller than the band is clamped so its top is not below the top cover and
                // its bottom is not above the bottom cover.
                if (offsetY > mOFDViewCore.getTopCoverHeight() - calculateGabW(mCurrentPage, false)) {
                    offsetY = mOFDViewCore.getTopCoverHeight() - calculateGabW(mCurrentPage, false);
                } else if (offsetY < mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(mCurrentPage, false)) {
                    offsetY = mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(mCurrentPage, false);
                }
            }
            moveTo(mCurrentXOffset, offsetY, false);//校准
        }
        // Pages are loaded only when the caller asks.
        if (loadPage)
            mOFDViewCore.loadPages();
    }

    /*
     * Holds the viewer's scroll offsets, zoom and content rectangle for an open document, and turns
     * requested moves into offsets clamped to the content bounds. The clamping differs between
     * vertical and horizontal swiping. In horizontal mode it also depends on the current page and on
     * the top and bottom cover heights reported by the view core. After every move, moveTo notifies
     * the core in a fixed order: a pre-move hook, the post-move hook, the scroll bar, the listeners,
     * then a redraw. loadPages needs a content rectangle with a non-zero size; it cancels pending
     * rendering, resets and resizes the page cache, then asks the pages loader to load at the current
     * zoom. Semantic highlights are kept in a page-keyed map, and the first entry is the target of a
     * semantic jump.
     */


    /**
     * Stores the caller's map itself rather than a copy, so clearSemantics later empties that same
     * map object.
     */
    public void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> semanticMap) {
        this.mSemanticMap = semanticMap;
        mOFDViewCore.redraw();
    }

    public void jumpToCurrentSemantic() {
        jumpToCurrentSemantic(true);
    }

    /**
     * Only the first graphic unit of the first map entry is used as the target.
     */
    public void jumpToCurrentSemantic(boolean anim) {
        if (mSemanticMap == null || mSemanticMap.size() == 0) {
            return;
        }
        Set<Map.Entry<Integer, ArrayList<GraphicUnit>>> set = mSemanticMap.entrySet();
        List<Map.Entry<Integer, ArrayList<GraphicUnit>>> list = new ArrayList<>(set);
        int key = list.get(0).getKey();
        RectF pathRectF = Utils.ofdRectToRectf(list.get(0).getValue().get(0).getBoundary());

        // The page rectangle is transformed as a path, and the bounds are taken afterwards, so a
        // rotating matrix from getMatrix(key) still gives an axis-aligned view rectangle.
        Path path = new Path();
        path.addRect(pathRectF, Path.Direction.CW);
        path.transform(getMatrix(key));
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        // 竖向滚动，语义跳转
        if (isSwipeVertical()){
            float currentXOffset = getCurrentXOffset();
            float currentYOffset = getCurrentYOffset();
            // 滚动到中心点，有利于观看
            float moveX = -rectF.centerX() + getContentRect().width() / 2f;
            float moveY = -rectF.centerY() + getContentRect().height() / 2f;
            if (anim) {
                mOFDViewCore.startXYAnimation(currentXOffset, currentYOffset, moveX, moveY, false);
            } else {
                // Without animation nothing else triggers a refresh, so the page number is updated
                // and pages are loaded straight after the move.
                mOFDViewCore.moveTo(moveX, moveY, true, false );
                mOFDViewCore.updaterPage();
                mOFDViewCore.loadPages();
            }
        } else { // 横向滚动，语义跳转
            // Horizontal mode only jumps to the page and does not centre the highlighted
            // rectangle.
            mOFDViewCore.jumpTo(key, false);
        }
    }


    public float getOperateLineWidth () {
        return mContentDrawTools.getOperateLineWidth();
    }

    public void clearSemantics() {
        if (mSemanticMap != null) {
            mSemanticMap.clear();
        }
        mOFDViewCore.redraw();
    }

    /**
     * Vertical mode caches the number of pages between the page at the current offset and the page
     * one screen height further, plus 3. Page 4 and page 6 give 5 pages; horizontal mode always
     * caches 3.
     */
    private int getLeastCachePages() {
        if (isSwipeVertical()) {
            PagesLoader.Holder currentPageCoord = mPagesLoader.getPageAndCoordsByOffset(mCurrentYOffset);
            PagesLoader.Holder leftPageCoord = mPagesLoader.getPageAndCoordsByOffset(mCurrentYOffset - mContentRect.height());
            return leftPageCoord.page - currentPageCoord.page + 3;
        } else {
            return 3;
        }
    }

    /**
     * Centres page key horizontally. The start and end Y are both moveY, so only X animates and Y
     * jumps at once. Page sizes come from the core's map, not from mMapOptimalPagesWH.
     */
    private void moveXYAnimation(int key, float centerY) {
        float maxOptPageHeight = toCurrentScale(mMaxOptimalPageHeight);
        float displayHeight = mContentRect.height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();

        float[] wh = mOFDViewCore.getMapOptimalPagesWH().get(key);
        if (wh == null) {
            return;
        }

        float pageWidth = toCurrentScale(wh[0]) / 2;
        float pageHeight = toCurrentScale(wh[1]) / 2;

        // Worked example: a page left edge of 2000, half page width 400 and view width 1080 give
        // moveX = -2000 - 400 + 540 = -1860, which puts the page centre at 540.
        float moveX = - getHorizontalPageLeft(key) - pageWidth + mContentRect.width() / 2;
        float moveY;
        // If the tallest page overflows the area between the covers, this page is centred in that
        // area, less calculateGabW. Otherwise the same fixed Y that moveTo uses when everything
        // fits is applied.
        if (maxOptPageHeight > displayHeight) {
            moveY = mOFDViewCore.getTopCoverHeight() + (displayHeight / 2) - pageHeight - calculateGabW(key, false);
        } else {
            moveY = mOFDViewCore.getTopCoverHeight() + (displayHeight / 2) - (maxOptPageHeight / 2) - (mContentRect.height() - maxOptPageHeight) / 2;
        }
        mOFDViewCore.startXYAnimation(mCurrentXOffset, moveY, moveX, moveY, true, true);
    }

    private void moveXYAnimation(int key, boolean isLeft) {
        moveXYAnimation(key, isLeft, false);
    }

    /**
     * 横向滚动时移动到指定页面，按左边缘或右边缘对齐
     * @param key
     * @param isLeft
     * @param isAnimation
     */
    private void moveXYAnimation(int key, boolean isLeft, boolean isAnimation) {

        // Animation starts from the current offsets. In reset-top mode y is replaced by destY
        // below, so only X animates.
        float x = mCurrentXOffset;
        float y = mCurrentYOffset;

        float destY;
        float destX;

        float[] wh = mMapOptimalPagesWH.get(key);
        if (wh == null) {
            return;
        }

        float pageHeight = toCurrentScale(wh[1]);
        float maxOptPageHeight = toCurrentScale(mMaxOptimalPageHeight);
        float displayHeight = mContentRect.height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();


        // Without reset-top, a page taller than the display keeps the current Y if it lies inside
        // the page's scroll range, and is otherwise clamped to the nearest edge. With reset-top, a
        // tall page always goes to its top.
        if (!mOFDViewCore.isResetHorizontalTop()) {
            if (pageHeight <= displayHeight) {
                if (maxOptPageHeight > displayHeight) {
                    destY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (pageHeight / 2) - calculateGabW(key, false);
                } else {
                    destY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (maxOptPageHeight / 2) - (mContentRect.height() - maxOptPageHeight) / 2;
                }
            } else {
                // Upper bound: the page's top sits just under the top cover. The next branch's
                // lower bound puts the page's bottom just above the bottom cover.
                if (mCurrentYOffset > mOFDViewCore.getTopCoverHeight() - calculateGabW(key, false)) {
                    destY = mOFDViewCore.getTopCoverHeight() - calculateGabW(key, false);
                } else if (mCurrentYOffset < mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(key, false)) {
                    destY = mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(key, false);
                } else {
                    destY = mCurrentYOffset;
                }
            }
        } else {
            if (pageHeight <= displayHeight) {
                if (maxOptPageHeight > displayHeight) {
                    destY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (pageHeight / 2) - calculateGabW(key, false);
                } else {
                    destY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (maxOptPageHeight / 2) - (mContentRect.height() - maxOptPageHeight) / 2;
                }
            } else {
                destY = mOFDViewCore.getTopCoverHeight() - calculateGabW(key, false);
            }
            // Setting the start Y equal to the destination makes the vertical change instant.
            y = destY;
        }

        // isLeft aligns the page's left edge with the screen's left edge. Otherwise the page's
        // right edge is found from the next page's left edge minus the divider.
        if (isLeft) {
            destX = - getHorizontalPageLeft(key);
        } else {
            // 与下一页的左边缘对齐到屏幕右侧
            destX = - (getHorizontalPageLeft(key + 1) - mContentRect.width() - getDivider());
        }
        mOFDViewCore.startXYAnimation(x, y, destX, destY, false, isAnimation);
    }


    /**
     * 加载页面内容
     */
    public void loadPages(boolean forceLoad, Map<Integer, List<AnnotationStateListener>> pageNoteMap, boolean isFlingWorker) {

        // With no document, nothing is cancelled or loaded.
        if (mDocument == null) {
            return;
        }
        try {
            // 当前矫正后的内容矩形大小
            if (mContentRect.width() == 0 || mContentRect.height() == 0) {
                // A zero width or height means no layout has happened yet, so the loader is not
                // run.
                return;
            }

            // 取消所有正在进行的任务, 启动新的渲染线程任务
            mOFDViewCore.mRenderingAsyncTask.removeAllTasks();

            // Order matters: the cache set is reset and the page count is sized before the loader
            // fills the cache.
            mCacheManager.makeANewSet();    // 1. 重置CacheManager里的缓存列表
            mCacheManager.setCachePages(getLeastCachePages());  // 2. 自动调整需要缓存的页面数

            mPagesLoader.loadPages(mZoom, forceLoad, pageNoteMap, isFlingWorker); // 3. 加载页面 ---

        } catch (Exception e) {
            // Exceptions are only printed, and the caller gets no result to tell that loading
            // failed.
            e.printStackTrace();
        }
    }

    public void loadEraserAnnot(boolean forceUpdate) {
        if (!forceUpdate) {
            if (mDocument == null) {
                return;
            }
            try {
                // 当前矫正后的内容矩形大小
                if (mContentRect.width() == 0 || mContentRect.height() == 0) {
                    return;
                }
                // Cancels pending eraser tasks, then sizes the eraser cache with the same page
                // count as the render cache before loading.
                mOFDViewCore.mEraserAsyncTask.removeAllTasks();
                mCacheManager.setEraserPages(getLeastCachePages());
                mPagesLoader.loadEraserAnnot();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reloads eraser annotations for a single page, passing false to the loader.
     */
    public void updateEraserAnnot(int page) {
        mPagesLoader.loadPageEraserAnnot(page, false);
    }

    public void updatePenPath(List<Integer> pens) {
        // Does nothing until a pages loader is set; the same holds for updateNotePath.
        if (mPagesLoader != null) {
            mPagesLoader.updatePenPath(pens);
        }
    }

    public void updateNotePath(Map<Integer, List<AnnotationStateListener>> noteMap) {
        if (mPagesLoader != null) {
            mPagesLoader.updateNotePath(noteMap);
        }
    }

    public void moveRelativeTo(float dx, float dy) {
        // With scroll resilience on, the onScroll bounds in moveTo allow overscrolling by half a
        // screen.
        if (mOFDViewCore.isEnabledScrollResilience()) {
            moveRelativeTo(dx, dy, true);
        } else {
            moveRelativeTo(dx, dy, false);
        }
    }

    public void moveRelativeTo(float dx, float dy, boolean onScroll) {
        // The deltas are subtracted, so a finger delta of +10 moves the content offset by -10.
        moveTo(mCurrentXOffset - dx, mCurrentYOffset - dy, false, onScroll);
    }

    public boolean moveTo(float offsetX, float offsetY, boolean moveHandle) {
        // Plain calls use the overscroll-tolerant bounds (onScroll true).
        return moveTo(offsetX, offsetY, moveHandle, true);
    }

    /**
     * 将页面上的指定位置滚动到屏幕中心。
     * @param page
     * @param x
     * @param y
     */
    public void moveTo(int page, float x, float y) {
        // getZoomXYPage gives the page point in view coordinates. When it returns null there is no
        // move, but pages are still reloaded.
        float[] zoomXYPage = mOFDViewCore.getZoomXYPage(page, x, y);
        if (zoomXYPage != null) {
            float destX = zoomXYPage[0];
            float destY = zoomXYPage[1];
            // 滚动到中心点，有利于观看
            float moveX = -destX + getContentRect().width() / 2;
            float moveY = -destY + getContentRect().height() / 2;
            // moveHandle false makes horizontal mode clamp Y to the current page.
            moveTo(moveX, moveY, false, false);
        }
        mOFDViewCore.loadPages();
    }

    /**
     * 移动到给定偏移量，并限制在内容边界内。
     * @param offsetX
     * @param offsetY
     * @param moveHandle 横向滚动时为 false 则按当前页面限制纵向偏移
     * @param onScroll 纵向滚动时允许越过边界半屏
     * @return 纵向偏移量未被修正时为 true
     */
    public boolean moveTo(float offsetX, float offsetY, boolean moveHandle, boolean onScroll) {

        mHidePenThumbPart.clear();
        mHideNoteThumbPart.clear();
        // For an empty document the offsets stay unchanged and false is returned.
        if (getPageCount() == 0) {
            return false;
        }
        // The visible height between the top and bottom covers; used by every vertical bound
        // below.
        float displayHeight = mContentRect.height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();

        float scaledOffsetY, scaledOffsetX;
        if (isSwipeVertical()) {

            // 协助视口在一个静止位置
            scaledOffsetX = offsetX;
            // X is at most 0. Its lower limit is the view width minus the widest page, but if that
            // limit is positive (the page is narrower than the view) it becomes 0. A 1080 view
            // with an 800 page gives 280, which is reset to 0.
            if (offsetX > 0) {  // 1. 不能滚到左边
                scaledOffsetX = 0;
            }

            if (scaledOffsetX < mContentRect.width() - toCurrentScale(mMaxOptimalPageWidth)) { // 3. 不能滚到右边
                scaledOffsetX = mContentRect.width() - toCurrentScale(mMaxOptimalPageWidth);
                if (scaledOffsetX > 0) { // 4. 如果居中的话，不能滚到左边
                    scaledOffsetX = 0;
                }
            }

            // 协助视口在一个静止位置
            scaledOffsetY = offsetY;
            // getVerticalPageTop(getPageCount()) serves here as the total stacked height of all
            // pages.
            if (getVerticalPageTop(getPageCount()) < mContentRect.height()) { // 如果文档太短而无法填满屏幕，则锁定它。

                if (getVerticalPageTop(getPageCount()) < displayHeight) {
                    // Worked example: a display height of 1600, document height 1000 and top cover
                    // 100 give Y = 300 + 100 = 400, centring the document between the covers.
                    scaledOffsetY = ((displayHeight - getVerticalPageTop(getPageCount())) / 2) + mOFDViewCore.getTopCoverHeight(); // 居中文档中的封面高度
                } else {
                    // sCY is half the free height on screen. If either cover is taller than that
                    // margin, Y is clamped between the covers; otherwise the document is centred
                    // on the full screen.
                    float sCY = (mContentRect.height() - getVerticalPageTop(getPageCount())) / 2;
                    if (mOFDViewCore.getTopCoverHeight() > sCY || mOFDViewCore.getBottomCoverHeight() > sCY) {
                        scaledOffsetY = offsetY;
                        if (scaledOffsetY > mOFDViewCore.getTopCoverHeight()) { // 1. 不能滚到顶部
                            scaledOffsetY = mOFDViewCore.getTopCoverHeight();
                        }
                        if (scaledOffsetY < mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - getVerticalPageTop(getPageCount())) { // 不能滚到底部
                            scaledOffsetY = mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - getVerticalPageTop(getPageCount());
                        }
                    } else {
                        scaledOffsetY = (mContentRect.height() - getVerticalPageTop(getPageCount())) / 2;
                    }
                }
            } else {
                if (onScroll) {
                    // In onScroll mode the bounds are half a screen past each cover. A 2000-high
                    // view with a top cover of 100 allows Y up to 1100.
                    if (offsetY > (mContentRect.height() / 2 + mOFDViewCore.getTopCoverHeight())) { // 1. 不能滚到顶部
                        scaledOffsetY = (mContentRect.height() / 2 + mOFDViewCore.getTopCoverHeight());
                    } else if (offsetY + getVerticalPageTop(getPageCount()) < (mContentRect.height() / 2 - mOFDViewCore.getBottomCoverHeight())) { // 2.不能滚到底部
                        scaledOffsetY = -getVerticalPageTop(getPageCount()) + mContentRect.height() / 2 - mOFDViewCore.getBottomCoverHeight();
                    } else {
                        scaledOffsetY = offsetY;
                    }
                } else {
                    if (offsetY > mOFDViewCore.getTopCoverHeight()) { // 1. 不能滚到顶部
                        scaledOffsetY = mOFDViewCore.getTopCoverHeight();
                    } else if (offsetY + getVerticalPageTop(getPageCount()) < (mContentRect.height() - mOFDViewCore.getBottomCoverHeight())) { // 2.不能滚到底部
                        scaledOffsetY = -getVerticalPageTop(getPageCount()) + mContentRect.height() - mOFDViewCore.getBottomCoverHeight();
                    } else {
                        scaledOffsetY = offsetY;
                    }
                }

                // 滑到底部时切换到最后一页并提示
                if (mOFDViewCore.isOptimizePageChange()) {
                    // Exact float equality with the strict bottom bound, so this fires only when Y
                    // ended exactly on that bound. It then reports the last page.
                    if (scaledOffsetY == -getVerticalPageTop(getPageCount()) + mContentRect.height() - mOFDViewCore.getBottomCoverHeight()) {
                        mCurrentPage = getPageCount() - 1;
                        mOFDViewCore.onPageChanged(mCurrentPage, getPageCount());
                        if (mOFDViewCore.isShowTip()) {
                            ToastUtil.showSingleInstance(mOFDViewCore.getContext(), "已经是最后一页！");
                        }
                    }
                }

            }
        } else {
            // 限制在屏幕范围内
            scaledOffsetX = offsetX;
            // X may not exceed 0 or pass the total page width minus the trailing divider.
            if (offsetX > 0) {  // 1. 不能滚到左边
                scaledOffsetX = 0;
            } else if (offsetX < mContentRect.width() - (getHorizontalPageLeft(getPageCount()) - getDivider())) { // 2. 不能滚到右边
                scaledOffsetX = mContentRect.width() - (getHorizontalPageLeft(getPageCount()) - getDivider());
            }

            float maxOptPageHeight = toCurrentScale(mMaxOptimalPageHeight);

            if (maxOptPageHeight <= displayHeight) { // 如果文档高度小于屏幕高度，则锁定它
                // Worked example: view height 2000, covers of 100 each (display 1800) and tallest
                // page 1000 give Y = 100 + 900 - 500 - 500 = 0.
                scaledOffsetY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (maxOptPageHeight / 2) - (mContentRect.height() - maxOptPageHeight) / 2;
            } else {
                // 页面高度横向
                float scaledOffsetYRemind = 0;
                // When the tallest page is taller than the display but shorter than the view,
                // twice the leftover half-gap is added to the bottom bound.
                if (maxOptPageHeight < mContentRect.height()) {
                    scaledOffsetYRemind = (mContentRect.height() - maxOptPageHeight) / 2;
                }

                scaledOffsetY = offsetY;
                if (offsetY > mOFDViewCore.getTopCoverHeight()) { // 1. 不能滚到顶部
                    scaledOffsetY = mOFDViewCore.getTopCoverHeight();
                } else if (offsetY < mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - maxOptPageHeight - (scaledOffsetYRemind * 2)) {  // 2.不能滚到底部
                    scaledOffsetY = mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - maxOptPageHeight - (2 * scaledOffsetYRemind);
                }
            }

            // 按当前页面的高度限制纵向偏移
            if (!moveHandle) {
                // 限制在屏幕范围内
                float[] wh = mMapOptimalPagesWH.get(mCurrentPage);
                // If the current page has no recorded size, the general clamp above stands.
                if (wh != null) {
                    float pageHeight = toCurrentScale(wh[1]);
                    // The same rules as moveXYAnimation: a short page is centred, and a tall page
                    // is clamped between its own top and bottom limits.
                    if (pageHeight <= displayHeight) {
                        if (maxOptPageHeight > displayHeight) {
                            scaledOffsetY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - toCurrentScale(wh[1]) / 2 - calculateGabW(mCurrentPage, false);
                        } else {
                            scaledOffsetY = mOFDViewCore.getTopCoverHeight() + displayHeight / 2 - (maxOptPageHeight / 2) - (mContentRect.height() - maxOptPageHeight) / 2;
                        }
                    } else {
                        if (scaledOffsetY > mOFDViewCore.getTopCoverHeight() - calculateGabW(mCurrentPage, false)) {
                            scaledOffsetY = mOFDViewCore.getTopCoverHeight() - calculateGabW(mCurrentPage, false);
                        } else if (scaledOffsetY < mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(mCurrentPage, false)) {
                            scaledOffsetY = mContentRect.height() - mOFDViewCore.getBottomCoverHeight() - pageHeight - calculateGabW(mCurrentPage, false);
                        }
                    }
                }
            }

        }

        // Called before the offsets are overwritten, so it receives the old position.
        mOFDViewCore.handViewMoveToPre(mCurrentXOffset, mCurrentYOffset); // 处理控件移动之前

        // Measured against the old Y before assignment; it drives the scroll bar position.
        float offsetMoveY = Math.abs(scaledOffsetY - mCurrentYOffset);
        // 应用差异
        if (isSwipeVertical()) {
            mCurrentXOffset = scaledOffsetX;
            mCurrentYOffset = scaledOffsetY;
        } else {
            mCurrentXOffset = scaledOffsetX;
            mCurrentYOffset = scaledOffsetY;
        }

        // 纵向偏移量未被修正
        boolean isNeedLoad = false;
        // Exact comparison: true only when the requested Y survived clamping unchanged. Clamping
        // of X is not considered.
        if (mCurrentYOffset == offsetY) {
            isNeedLoad = true;
        }
        mOFDViewCore.handViewMoveTo(mCurrentXOffset, mCurrentYOffset); // 处理控件移动之后

        // Read after the new offsets are stored, so listeners get the post-move fraction.
        float positionOffset = getPositionOffset();
        // 更新滚动条
        if (documentFitsView()) {
            mOFDViewCore.hideScroll();
        } else {
            mOFDViewCore.setScrollBarPosition(offsetMoveY);
        }

        mOFDViewCore.setOFDViewOffsetXY(mCurrentXOffset, mCurrentYOffset);
        if (mOFDViewCore.getOnPageScrollListener() != null) {
            mOFDViewCore.getOnPageScrollListener().onPageScrolled(getCurrentPage(), positionOffset);
        }
        // 监听文档偏移变化
        if (mOFDViewCore.getOffsetChangeListener() != null)
            mOFDViewCore.getOffsetChangeListener()
                    .offsetChange(mCurrentXOffset, mCurrentYOffset);


        if (mCurrentAnnotationModel != null && mCurrentAnnotationModel.getTheta() != 0.0) {
            // The boundary is copied so that shifting by the content-box origin leaves the model's
            // own boundary untouched.
            OFDRectF f = new OFDRectF(mCurrentAnnotationModel.getBoundary());
            if (mOFDViewCore.isContentBox()) {
                PageWH pageWH = mOFDViewCore.getPageInfoMap().get(mCurrentAnnotationModel.getPage());
                if (pageWH != null) {
                    f.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
            }
            float[] xyInView = getZoomXYPage(mCurrentAnnotationModel.getPage(), f.centerX(), f.centerY());
            mCurrentAnnotationModel.setRotateCenterX(xyInView[0]);
            mCurrentAnnotationModel.setRotateCenterY(xyInView[1]);
        }

        mOFDViewCore.redraw();

        return isNeedLoad;
    }

    /**
     * Fraction scrolled: the offset past the top cover divided by the scrollable length, limited
     * to 0..1. Worked example: a total height of 5020, divider 20 and display 1800 give a range of
     * 3200; a Y past the cover of -1600 gives 0.5.
     */
    public float getPositionOffset() {
        float offset;
        if (mSwipeVertical) {
            float currentYOffset = mCurrentYOffset - mOFDViewCore.getTopCoverHeight();
            float displayHeight = mContentRect.height() - mOFDViewCore.getTopCoverHeight() - mOFDViewCore.getBottomCoverHeight();

            offset = -currentYOffset / (getVerticalPageTop(getPageCount()) - getDivider() - displayHeight);
        } else {
            offset = -mCurrentXOffset / (getHorizontalPageLeft(getPageCount()) - getDivider() - mContentRect.width());
        }
        return MathUtils.limit(offset, 0, 1);
    }

    /**
     * 当文档适合屏幕时获取为 True 否则为 false
     *
     * @return
     */
    public boolean documentFitsView() {
        // Total length minus the trailing divider is compared with the view's size along the
        // scroll axis.
        if (mSwipeVertical) {
            if (getVerticalPageTop(getPageCount()) - getDivider() < mContentRect.height()) {
                return   true;
            } else {
                return   false;
            }
        } else {
            if (getHorizontalPageLeft(getPageCount()) - getDivider() < mContentRect.width()) {
                return  true;
            } else {
                return  false;
            }
        }
    }

    /**
     * 偏移内容矩形
     * @param x
     * @param y
     */
    public void offsetContentRect(float x, float y) {
        // Moves the rectangle without changing its width or height.
        if (mContentRect != null) {
            mContentRect.offset(x, y);
        }
    }

    /**
     * 相对当前缩放级别，以指定点为中心缩放
     * @param dzoom
     * @param center
     */
    public void zoomCenteredRelativeTo(float dzoom, PointF center) {
        // Relative zoom: a dzoom of 1.5 at a zoom of 2 asks for zoom 3 around center.
        zoomCenteredTo(mZoom * dzoom, center, -1);
    }

    /*
     * Holds the page viewer's zoom, scroll offsets and interaction mode, and paints per-page overlays
     * onto the view canvas. The zoom methods work from the zoom and offsets as they stand: they scale
     * the old offsets by the zoom ratio so a chosen screen point stays still, then hand the result to
     * moveTo. The drawing methods share one way of finding visible pages. In vertical swipe they take
     * the pages at the top and bottom of the viewport. In horizontal swipe they take the current page
     * plus one neighbour on each side. Each page rectangle is built from mMapOptimalPagesWH scaled by
     * toCurrentScale.
     */


    /**
     * 放大（缩小）后，保持聚焦点不变，同时移动位置
     */
    public void zoomCenteredTo(float newZoom, PointF centerPointInScreenCoord, int page) {
        // The ratio must be taken before zoomTo overwrites mZoom; for example, going from 1.0 to
        // 2.5 gives dZoom 2.5.
        float dZoom = newZoom / mZoom;
        zoomTo(newZoom);
        // Returning to zoom 1 with part clearing enabled drops the active/passive part cache.
        if (mZoom == 1 && mOFDViewCore.isClearPart()) {
            mCacheManager.recycleActivePassiveCache();
        }
        float targetX, targetY;
        if (isSwipeVertical()) {
            if (page == -1) {
                // The offsets have not been rescaled yet, so the page under the focus point is
                // looked up at the previous zoom.
                page = getPagePivotY(Math.abs(mCurrentYOffset) + centerPointInScreenCoord.y, mBeforeZoom);
            }
            // Scales the offset and moves it by cx*(1-dZoom) so the content under cx stays on
            // screen. With offset -100, cx 200 and dZoom 2, the result is -400: content point 300
            // becomes 600, and 600-400 is still 200.
            targetX = mCurrentXOffset * dZoom + (centerPointInScreenCoord.x - centerPointInScreenCoord.x * dZoom);
            // Scaling the whole offset also scales the page gaps above the pivot page, so page *
            // getDivider() * (dZoom - 1) is added back to keep those gaps at their unscaled size.
            targetY = mCurrentYOffset * dZoom + page * getDivider()
                    * (dZoom - 1) + (centerPointInScreenCoord.y - centerPointInScreenCoord.y * dZoom);
        } else {
            if (page == -1) {
                page = getPagePivotX(Math.abs(mCurrentXOffset) + centerPointInScreenCoord.x, mBeforeZoom);
            }
            float[] value = getMapOptimalPagesWH().get(page);
            // With no size for the page the zoom is already applied, but the view is not moved.
            if (value == null) {
                return;
            }
            float offsetX = getHorizontalPageLeft(page); // 页面左边偏移量
            // A page narrower than the viewport is simply aligned to its left edge, and the focus
            // point is ignored.
            if (toCurrentScale(value[0]) < mContentRect.width()) {
                targetX = -offsetX;
            } else {
                float curPageWidth = mOFDViewCore.toCurrentScale(value[0]);
                // Distance from the page's left edge, laid out at the previous zoom, to the focus
                // point; it is scaled by dZoom so the same page spot stays under the finger.
                float dx = centerPointInScreenCoord.x - mCurrentXOffset - getHorizontalPageLeft(page,
                        mBeforeZoom);
                targetX = centerPointInScreenCoord.x - dx * dZoom + -offsetX;
                // Clamps the pan so the page's left edge never sits right of the viewport's left
                // edge, and its right edge never sits left of the viewport's right edge.
                if (targetX > -offsetX) {
                    targetX = -offsetX;
                } else if (targetX < -(offsetX + curPageWidth) + mContentRect.width()) {
                    targetX = -(offsetX + curPageWidth) + mContentRect.width();
                }
            }
            // Vertical placement uses the plain focus-point formula with no divider term, since
            // pages sit side by side here.
            targetY = mCurrentYOffset * dZoom + (centerPointInScreenCoord.y - centerPointInScreenCoord.y
                    * dZoom);
        }
        // The two false flags are passed to moveTo as they stand; the final offsets are only set
        // here.
        moveTo(targetX, targetY, false, false);
    }

    /**
     * 缩放至文档的某一区域
     *
     * @param newRect 缩放区域(缩放前的比例)
     * @param pageNo  页码(从0开始)
     */
    public void zoomToRect(int pageNo, OFDRectF newRect) {
        //newRect为空时，以整页区域为newRect，便于后面的计算。
        if (newRect == null) {
            // A null rect means the whole page, with size from getPageWH; if that also yields
            // null, nothing happens.
            float[] pageWH = mOFDViewCore.getPageWH(pageNo); // 页面真实长宽
            if (pageWH != null) {
                newRect = new OFDRectF(0, 0, pageWH[0], pageWH[1]);
            }
        }
        if (newRect == null) {
            return;
        }
        // The region is zoomed about the centre of the content rect, and that is also where it
        // ends up.
        PointF focusPoint = new PointF();
        focusPoint.x = mOFDViewCore.getContentRect().centerX();
        focusPoint.y = mOFDViewCore.getContentRect().centerY();

        float pointerScaleRatio = newRect.width() / newRect.height();

        //计算viewport的宽高比
        float viewportScaleRatio = mOFDViewCore.getContentRect().width() / mOFDViewCore.getContentRect().height();

        //计算区域适配viewport后的显示宽度
        float fitWidthRatio = 0;
        // Fits the region's aspect ratio into the viewport. A region wider than the viewport fills
        // its width, and a narrower one gets height * ratio. If the ratio is NaN, no branch
        // matches and the width stays 0.
        if (pointerScaleRatio > viewportScaleRatio) {
            //x较长，以x为参考
            fitWidthRatio = mOFDViewCore.getContentRect().width();
        } else if (pointerScaleRatio == viewportScaleRatio) {
            fitWidthRatio = mOFDViewCore.getContentRect().width();
        } else if (pointerScaleRatio < viewportScaleRatio) {
            fitWidthRatio = mOFDViewCore.getContentRect().height() * pointerScaleRatio;
        }
        // newZoom is chosen so that newZoom * radio * newRect.width() equals the fitted width.
        // With a 1000 px viewport width, a 200-wide rect and radio 1, newZoom is 5.
        float radio = mOFDViewCore.getPageRadio(pageNo) / mOFDViewCore.getZoom();
        float newZoom = fitWidthRatio / newRect.width() / radio;

        // Clamped to the core's maximum, so a tiny region may not fill the viewport.
        if (newZoom > mOFDViewCore.getMaxZoom()) {
            newZoom = mOFDViewCore.getMaxZoom();
        }

        zoomToRect(pageNo, newRect, focusPoint, newZoom);
        // Runs after the zoom and move, so the view settles on the page that holds the region.
        this.showPage(pageNo);

    }

    /**
     * 缩放至文档的某一区域, 并将区域中心点移到view的某一点
     *
     * @param newRect 缩放区域（缩放时的比例）
     * @param pageNo  页码(从0开始)
     */
    public void zoomToRect(int pageNo, OFDRectF newRect, PointF viewPortPoint, float newZoom) {
        // Position of the region's centre on the page as returned by getZoomXYPage; null aborts
        // before any zoom change.
        float[] pageXY = mOFDViewCore.getZoomXYPage(pageNo, newRect.centerX(), newRect.centerY());
        if (pageXY == null) {
            return;
        }
        // 计算该点缩放后的在屏幕上的某一位置
        PointF targetPoint = new PointF();
        // Adding the current offsets turns the page-relative point into screen coordinates, the
        // form zoomCenteredTo expects.
        targetPoint.x = pageXY[0] + this.getCurrentXOffset();
        targetPoint.y = pageXY[1] + this.getCurrentYOffset();
        // 使该区域中心点出现在屏幕的某一点
        this.zoomCenteredTo(newZoom, targetPoint, pageNo);
        // 缩放后的虚拟点 到 某一点的在offsetview上的偏移值
        float dOffsetX = viewPortPoint.x - targetPoint.x;
        float dOffsetY = viewPortPoint.y - targetPoint.y;
        // zoomCenteredTo left the centre at targetPoint; the negated gap to viewPortPoint is
        // passed to moveRelativeTo to bring it to the requested spot.
        mOFDViewCore.moveRelativeTo(-dOffsetX, -dOffsetY, false);
    }

    public void zoomTo(float zoom) {
        // Must be stored before mZoom changes; zoomCenteredTo reads it right after this call.
        this.mBeforeZoom = this.mZoom;
        this.mZoom = zoom;
        mOFDViewCore.redraw();
    }

    public void setMode(int mode) {
        // 只读模式下只允许模式0和43
        if (isReadOnlyMode() && mode != OFDView.MODE_NONE && mode != OFDView.MODE_RECT_SCALE) {
            return;
        }
        mMode = mode;

        Logger.i("ContentManager", "setMode" + mode);
        // Entering mode 12 clears the pending annotation model, unless that model is in mode 50.
        if (mMode == OFDView.MODE_ERASER) {
            AnnotationModel mAnnotationModel = mOFDViewCore.getAnnotationModel();
            if (mAnnotationModel != null && mAnnotationModel.getMode() != OFDView.MODE_NOTE_PEN) {
                mOFDViewCore.clearAnnotationModel();
            }
        }
        // 当标注时，将标注显示在画布上
        if ((mode <= 0 || mode == OFDView.MODE_INSERT_PIC || mode == OFDView.MODE_SIGN_PIC || mode == OFDView.MODE_WATER_MARK
                || mode == OFDView.MODE_SIGN_NAME || mode == OFDView.MODE_STAMP || mode == OFDView.MODE_NOTE_BOX
                || mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT)) {
            // Non-positive modes and the listed drawing modes turn annotation rendering off; every
            // other mode turns it on.
            enableAnnotationRendering(false);
        } else {
            enableAnnotationRendering(true);
        }

        // 切换到模式22以外时，删除未连接的修订移动批注
        if (mode != OFDView.MODE_REVISE_MOVE_IN && mOFDViewCore.getReviseMoveAnnot() != null && !mOFDViewCore.getReviseMoveAnnot().isConnecting()) {
            AnnotationModel model = mOFDViewCore.getReviseMoveAnnot();
            // A revise-move annotation that is not connecting is removed when leaving mode 22,
            // from both the document and the recover manager's history; id 0 is skipped.
            if (model.getId() != 0) {
                mOFDViewCore.deleteAnnotation(model.getPage(), model.getId());
                mOFDViewCore.getRecoverManager().removeAnnotationById(model.getId());
            }
        }
    }

    public int getMode() {
        return this.mMode;
    }

    public void setMagnifierModel(MagnifierModel model) {
        mMagnifierModel = model;
    }

    public void enableAnnotationRendering(boolean enable) {
        // Annotation mode state lives in TouchContentManager; this class only forwards to it.
        mTouchContentManager.setAnnotationMode(enable);
    }

    public boolean isAnnotationMode() {
        return mTouchContentManager.isAnnotationMode();
    }

    /**
     * 预加载状态下 是否显示授权信息
     */
    public void showLicenseInfo(boolean show) {
        mShowLicenseInfo = show;
    }

    /**
     * 预加载状态下 是否显示logo
     */
    public void showPreLogo(boolean show) {
        mShowPreLogo = show;
    }


    /**
     * 设置预加载文本
     */
    public void setPreLoadText(String fileName) {
        mPreLoadText = fileName;
    }

    public void setPreLoadTextSize(float textSize) {
        mSpecialTextSize = textSize;
        // The cached size must change together with the paint, or the logo and text layout would
        // use a stale line height.
        mSpecialPaint.setTextSize(textSize);
    }

    public void setPreLoadTextColor(int textColor) {
        mSpecialPaint.setColor(textColor);
    }

    public void setPreLoadTextTypeface(Typeface specialTypegraphy) {
        mSpecialPaint.setTypeface(specialTypegraphy);
    }

    public void changePreLogo(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Bitmaps larger than 512 px on either side are logged and rejected, and the previous logo
        // stays.
        if ((bitmap.getWidth()) > 512 || (bitmap.getHeight()) > 512) {
            Logger.e("ContentManager", "预加载图片过大");
        } else {
            defaultBitmap = bitmap;
        }
    }

    /**
     * 绘制 默认背景页 && 特征码
     */
    private void drawDefultBackground(Canvas canvas) {
        // 计算第一页第末页
        try {
            // reset clears any state from earlier draws before the page background colour is
            // applied.
            mBgPaint.reset();
            mBgPaint.setColor(mPageBackgroundColor);
            int first, last;
            if (isSwipeVertical()) {
                // Vertical range: pages at the viewport's top and bottom edges, found from the
                // negated Y offset.
                first = getPagePivotY(-getCurrentYOffset());
                last = getPagePivotY(-getCurrentYOffset() + mContentRect.height());
                // The visible-page list is rebuilt on every pass, so it only reflects the last
                // draw.
                mVisiblePages.clear();
                for (int i = first; i <= last; i++) {
                    mVisiblePages.add(i);
                    // In vertical swipe the left gap is the page's horizontal offset, and the top
                    // comes from getVerticalPageTop.
                    float offsetX = calculateGabW(i, true); // 页面左边偏移量
                    float offsetY = getVerticalPageTop(i);
                    drawPreLogoAndLicenseInfo(canvas, offsetX, offsetY, i);
                }
            } else {
                // 横向模式下,根据文档页数计算第一页第末页
                if (getPageCount() == 1) {
                    // Horizontal range is the current page plus one neighbour each side, clamped
                    // to the document: with 5 pages and current page 4, pages 3 and 4 are drawn.
                    first = getCurrentPage();
                    last = getCurrentPage();
                } else if (getCurrentPage() == 0) {
                    first = getCurrentPage();
                    last = getCurrentPage() + 1;
                } else if (getCurrentPage() == getPageCount() - 1) {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage();
                } else {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage() + 1;
                }
                mVisiblePages.clear();
                for (int i = first; i <= last; i++) {
                    mVisiblePages.add(i);
                    // Horizontal pages add their running left position to the centring gap, and
                    // the vertical gap becomes the top.
                    float offsetX = getHorizontalPageLeft(i) + calculateGabW(i, true); // 页面左边偏移量
                    float offsetY = calculateGabW(i, false);
                    drawPreLogoAndLicenseInfo(canvas, offsetX, offsetY, i);
                }
            }
        } catch (Exception ignored) {}
    }

    private void drawPreLogoAndLicenseInfo(Canvas canvas, float offsetX, float offsetY, int i) {
        // Pages with no size entry get neither background nor logo.
        float[] value = mMapOptimalPagesWH.get(i);
        if (value == null) {
            return;
        }
        float pageWidth = toCurrentScale(value[0]);
        float pageHeight = toCurrentScale(value[1]);
        float right = offsetX + pageWidth;
        float bottom = offsetY + pageHeight;
        // Fills the whole scaled page with the background colour first, so the logo and text sit
        // on it.
        canvas.drawRect(offsetX, offsetY, right, bottom, mBgPaint);
        float centerX = offsetX + pageWidth / 2;
        float centerY = offsetY + pageHeight / 2;
        if (mShowPreLogo) {
            float logoleft = centerX - defaultBitmap.getWidth() / 2;
            // Centres the logo and the text line as one block. With a 400 px page centre, a 100 px
            // logo, text size 30 and divider 10, the logo top is 400 - 70 = 330.
            float logotop = centerY - (defaultBitmap.getHeight() + mSpecialTextSize + mSpecialDivider) / 2;
            canvas.drawBitmap(defaultBitmap, logoleft, logotop, mBgPaint);
            // The text baseline is then measured from the logo's bottom; without a logo it is
            // measured from the page centre.
            centerY = logotop + defaultBitmap.getHeight();
        }
        if (mShowLicenseInfo && Dom.LICENSE != null) {
            // Default text is the licence up to its first "-" plus the special-edition string;
            // non-empty pre-load text replaces it.
            String dfText = Dom.LICENSE.split("-")[0] + mOFDViewCore.getContext().getResources().getString(R.string.dorvador_special_edition);
            String text = !TextUtils.isEmpty(mPreLoadText) ? mPreLoadText : dfText;
            float textWidth = mSpecialPaint.measureText(text);
            Path path = new Path();
            // The path is one text-width long and centred on the page, so the text is centred
            // horizontally.
            float pthLeft = offsetX + (pageWidth - textWidth) / 2;
            path.moveTo(pthLeft, centerY);
            float pthRight = pthLeft + textWidth;
            path.lineTo(pthRight, centerY);
            // The vertical offset of text size plus divider puts the baseline one line below the
            // path.
            canvas.drawTextOnPath(text, path, 0, mSpecialTextSize + mSpecialDivider, mSpecialPaint);

        }
    }

    private void drawEraserBitmap(Canvas canvas) {
        List<PagePart> eraserCaches = mCacheManager.getEraserCaches();
        // Each eraser cache part is drawn with a null third argument to drawPart.
        for (PagePart pagePart : eraserCaches) {
            mContentDrawTools.drawPart(canvas, pagePart, null);
        }
    }

    public void drawTestWatermark(Canvas canvas) {
        float first, last;
        try {
            if (Dom.LICENSE == null) {
                return;
            }
            // The test watermark is only drawn when the licence contains this sample marker.
            if (!Dom.LICENSE.contains("测试-com.dorvador.sample")) {
                return;
            }
            if (isSwipeVertical()) {
                first = getPagePivotY(-getCurrentYOffset());
                last = getPagePivotY(-getCurrentYOffset() + mContentRect.height());
                // Any exception, including a page with no size entry, ends the whole
                // test-watermark pass through the catch below.
                for (int i = (int) first; i <= last; i++) {

                    float[] value = mMapOptimalPagesWH.get(i);
                    float pageWidth = toCurrentScale(value[0]);
                    float pageHeight = toCurrentScale(value[1]);
                    float left = calculateGabW(i, true);
                    float top = getVerticalPageTop(i);
                    float right = left + pageWidth;
                    float bottom = top + pageHeight;

                    float pageSize = pageWidth / pageHeight;
                    float bitmapSize = testWatermarkBitmap.getWidth() / ((float) testWatermarkBitmap.getHeight());
                    Rect mSrc;
                    // Crops the watermark from its top-left corner to the page's aspect ratio,
                    // then stretches it over the page. A 1000x1000 bitmap on a 500x1000 page gives
                    // source width 1000 * 0.5 = 500.
                    if (pageSize > bitmapSize) {
                        int bottomBM = (int) (testWatermarkBitmap.getWidth() / pageSize);
                        mSrc = new Rect(0, 0, testWatermarkBitmap.getWidth(), bottomBM);
                    } else {
                        int rightB = (int) (testWatermarkBitmap.getHeight() * pageSize);
                        mSrc = new Rect(0, 0, rightB, testWatermarkBitmap.getHeight());
                    }
                    RectF mDst = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(testWatermarkBitmap, mSrc, mDst, mBgPaint);
                }
            } else {
                // 横向模式下,根据文档页数计算第一页第末页
                if (getPageCount() == 1) {
                    first = getCurrentPage();
                    last = getCurrentPage();
                } else if (getCurrentPage() == 0) {
                    first = getCurrentPage();
                    last = getCurrentPage() + 1;
                } else if (getCurrentPage() == getPageCount() - 1) {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage();
                } else {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage() + 1;
                }
                for (int i = (int) first; i <= last; i++) {
                    float[] value = mMapOptimalPagesWH.get(i);
                    float width = toCurrentScale(value[0]);
                    float height = toCurrentScale(value[1]);

                    // The placement matches the horizontal branch of the background drawing, so
                    // the watermark lines up with the page rectangle.
                    float left = getHorizontalPageLeft(i) + calculateGabW(i, true);
                    float top = calculateGabW(i, false);
                    float right = left + width;
                    float bottom = top + height;
                    // 按页面宽高比截取水印图片
                    float pageSize = width / height;
                    float bitmapSize = testWatermarkBitmap.getWidth() / ((float) testWatermarkBitmap.getHeight());
                    Rect mSrc;
                    if (pageSize > bitmapSize) {
                        int bottomBM = (int) (testWatermarkBitmap.getWidth() / pageSize);
                        mSrc = new Rect(0, 0, testWatermarkBitmap.getWidth(), bottomBM);
                    } else {
                        int rightB = (int) (testWatermarkBitmap.getHeight() * pageSize);
                        mSrc = new Rect(0, 0, rightB, testWatermarkBitmap.getHeight());
                    }
                    RectF mDst = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(testWatermarkBitmap, mSrc, mDst, mBgPaint);
                }
            }
        } catch (Exception e) {
            // Failures are swallowed, and the frame is drawn without the rest of the watermark.
            return;
        }
    }

    public void drawBookMark(Canvas canvas) {
        // Only drawn when bookmarks are enabled; unlike the other overlays, no exception is caught
        // here.
        if (!mBookmarkVisible || mBookMarks == null) {
            return;
        }
        float first, last;
        if (isSwipeVertical()) {
            first = getPagePivotY(-getCurrentYOffset());
            last = getPagePivotY(-getCurrentYOffset() + mContentRect.height());
            for (int i = (int) first; i <= last; i++) {
                // Only visible pages whose index is in mBookMarks get the ribbon.
                if (mBookMarks.contains(i)) {
                    float[] value = mMapOptimalPagesWH.get(i);
                    float pageWidth = toCurrentScale(value[0]);
                    float pageHeight = toCurrentScale(value[1]);
                    float left = calculateGabW(i, true);
                    float top = getVerticalPageTop(i);
                    Rect mSrc = new Rect(0, 0, bookmarkBitmap.getWidth(), bookmarkBitmap.getHeight());
                    // Pins the ribbon to the page's top-right corner, inset by
                    // bookMarkPaddingRight, at the bitmap's natural size whatever the zoom.
                    left = left + pageWidth - bookMarkPaddingRight - bookmarkBitmap.getWidth();
                    float right = left + bookmarkBitmap.getWidth();
                    float bottom = top + bookmarkBitmap.getHeight();
                    RectF mDst = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(bookmarkBitmap, mSrc, mDst, mBgPaint);
                }

            }
        } else {
            // 横向模式下,根据文档页数计算第一页第末页
            if (getPageCount() == 1) {
                first = getCurrentPage();
                last = getCurrentPage();
            } else if (getCurrentPage() == 0) {
                first = getCurrentPage();
                last = getCurrentPage() + 1;
            } else if (getCurrentPage() == getPageCount() - 1) {
                first = getCurrentPage() - 1;
                last = getCurrentPage();
            } else {
                first = getCurrentPage() - 1;
                last = getCurrentPage() + 1;
            }
            for (int i = (int) first; i <= last; i++) {
                if (mBookMarks.contains(i)) {
                    float[] value = mMapOptimalPagesWH.get(i);
                    float pageWidth = toCurrentScale(value[0]);
                    float pageHeight = toCurrentScale(value[1]);
                    float left = getHorizontalPageLeft(i) + calculateGabW(i, true);
                    float top = calculateGabW(i, false);
                    Rect mSrc = new Rect(0, 0, bookmarkBitmap.getWidth(), bookmarkBitmap.getHeight());
                    left = left + pageWidth - bookMarkPaddingRight - bookmarkBitmap.getWidth();
                    float right = left + bookmarkBitmap.getWidth();
                    float bottom = top + bookmarkBitmap.getHeight();
                    RectF mDst = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(bookmarkBitmap, mSrc, mDst, mBgPaint);

                }
            }

        }
    }

    public void drawRunTimeTextWatermark(Canvas canvas) {
        // 根据缩放百分比来设置字的大小
        mRuntimeWatermarkPaint.setTextSize(mRunTimeWater.fontSize * mOFDViewCore.getZoom());
        // 文字的上下边界，用于依baseline定位
        Paint.FontMetrics fm = mRuntimeWatermarkPaint.getFontMetrics();
        // The font's top and bottom extents are passed on as ascent and descent, so drawWaterText
        // can place lines from their baselines.
        float ascent = fm.top;
        float descent = fm.bottom;

        float left, top, first, last;
        try {
            // 获取第一页和末页
            if (isSwipeVertical()) {
                // The page range is found the same way as for the other overlays.
                first = getPagePivotY(-getCurrentYOffset());
                last = getPagePivotY(-getCurrentYOffset() + mContentRect.height());
            } else {
                if (getPageCount() == 1) {
                    first = getCurrentPage();
                    last = getCurrentPage();
                } else if (getCurrentPage() == 0) {
                    first = getCurrentPage();
                    last = getCurrentPage() + 1;
                } else if (getCurrentPage() == getPageCount() - 1) {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage();
                } else {
                    first = getCurrentPage() - 1;
                    last = getCurrentPage() + 1;
                }

            }

            // 循环绘制每页水印文字
            for (int i = (int) first; i <= last; i++) {
                // 添加数据校验，防止异常：java.lang.NullPointerException
                if (mMapOptimalPagesWH.get(i) == null) {
                    // Pages without a size entry are skipped, not aborted, so later pages still
                    // get the watermark.
                    continue;
                }
                float[] value = mMapOptimalPagesWH.get(i);
                float width = value[0];
                float height = value[1];
                width = toCurrentScale(width);
                height = toCurrentScale(height);

                // The origin is read through mOFDViewCore's layout helpers, not this class's own.
                if (mOFDViewCore.isSwipeVertical()) {
                    left = mOFDViewCore.calculateGabW(i, true);
                    top = mOFDViewCore.getVerticalPageTop(i);
                } else {
                    top = mOFDViewCore.calculateGabW(i, false);
                    left = mOFDViewCore.getHorizontalPageLeft(i) + mOFDViewCore.calculateGabW(i, true);
                }
                // The canvas is moved to the page origin, so drawWaterText works in page-local
                // coordinates inside (0, 0, width, height); the opposite translate restores the
                // canvas for the next page.
                RectF mDst = new RectF(0, 0, width, height);
                canvas.translate(left, top);
                drawWaterText(canvas, mDst, ascent, descent);
                canvas.translate(-left, -top);
            }
        } catch (Exception e) {
        }
    }

    /*
     * Holds the layout and drawing state for rendering a document view: base page sizes, zoom, the
     * current page, the visible content rectangle, and the colours and stroke widths handed out per
     * annotation type. The draw methods read this shared state to paint a run-time watermark onto the
     * caller's canvas, either a bitmap stretched over each visible page or rotated multi-line text,
     * and to paint a rounded page-number badge. Colour and width setters are keyed by integer
     * annotation type and do nothing in read-only mode, while the getters fall back to defaults for
     * unknown types. Setting an underline or turning bookmarks on triggers a redraw through
     * mOFDViewCore, and the underline can also start a vertical scroll animation.
     */

    private int searchSelectColor = 0x6eff1414; // 搜索的文字被选中时的颜色
    private int searchUnselectColor = 0x6e959494; // 搜索的文字未选中时的颜色

    /**
     * Chooses the watermark drawer by type: 0 draws text, 1 draws a bitmap, and any other type or
     * a null watermark draws nothing.
     */
    private void drawRuntimeWatermark(Canvas canvas) {
        if (null != mRunTimeWater) {
            if (mRunTimeWater.type == 0) {
                //文字
                drawRunTimeTextWatermark(canvas);
            } else if (mRunTimeWater.type == 1) {
                //图片
                drawRunTimeBitmapWatermark(canvas);
            }
        }
    }

    /**
     * Paints the watermark bitmap over every page that may be on screen. Each page's destination
     * rectangle is worked out from the current scale and layout, and the bitmap is cropped to the
     * page's aspect ratio before it is stretched over it.
     */
    public void drawRunTimeBitmapWatermark(Canvas canvas) {
        // Any exception thrown while drawing either layout is caught and ignored, so pages not yet
        // painted simply get no watermark in that frame.
        try {
            if (isSwipeVertical()) {
                // The visible range runs from the page under the top edge of the visible content
                // to the page under its bottom edge, both found from the negated Y offset.
                int startPageNumber = getPagePivotY(-getCurrentYOffset());
                int endPageNumber = getPagePivotY(-getCurrentYOffset() + mContentRect.height());

                for (int i = startPageNumber; i <= endPageNumber; i++) {
                    float[] pageSize = mMapOptimalPagesWH.get(i);
                    if (null == pageSize) {
                        continue;
                    }
                    float pageWidth = toCurrentScale(pageSize[0]);
                    float pageHeight = toCurrentScale(pageSize[1]);
                    // In vertical mode the page's left edge is only the horizontal gap, and the
                    // top comes from the vertical page layout at the current zoom.
                    float contentGab = calculateGabW(i, true);
                    float top = getVerticalPageTop(i);
                    float right = contentGab + pageWidth;
                    float bottom = top + pageHeight;
                    // Width-to-height ratio of the page; it is compared with the bitmap's ratio so
                    // the crop below keeps the page's proportions.
                    float pageScaleW = pageWidth / pageHeight;

                    int mRunTimeWidth = mRunTimeWater.bitmap.getWidth();
                    int mRunTimeHeight = mRunTimeWater.bitmap.getHeight();
                    float mRunTimeScaleW = (float) mRunTimeWidth / (float) mRunTimeHeight;

                    Rect rect;
                    // The crop starts at the bitmap's top-left corner. For a 300x600 bitmap (ratio
                    // 0.5) on a 0.75-ratio page, the full width is kept and the height becomes
                    // 300/0.75 = 400. For a 1000x500 bitmap (ratio 2), the full height is kept and
                    // the width becomes 500*0.75 = 375.
                    if (pageScaleW > mRunTimeScaleW) {
                        rect = new Rect(0, 0, mRunTimeWidth, (int) (mRunTimeWidth / pageScaleW));
                    } else {
                        rect = new Rect(0, 0, (int) (mRunTimeHeight * pageScaleW), mRunTimeHeight);
                    }

                    // The cropped region is scaled to fill the whole page rectangle, so the
                    // watermark covers the page without distortion.
                    RectF pageRect = new RectF(contentGab, top, right, bottom);
                    canvas.drawBitmap(mRunTimeWater.bitmap, rect, pageRect, mBgPaint);
                }

            } else {

                int startPageNumber, endPageNumber;
                // Horizontal mode draws the current page plus its neighbours that exist. With 10
                // pages and current page 9 the range is 8..9, with current page 0 it is 0..1, and
                // a single-page document draws only page 0.
                if (getPageCount() == 1) {
                    startPageNumber = getCurrentPage();
                    endPageNumber = getCurrentPage();
                } else if (getCurrentPage() == 0) {
                    startPageNumber = getCurrentPage();
                    endPageNumber = getCurrentPage() + 1;
                } else if (getCurrentPage() == getPageCount() - 1) {
                    startPageNumber = getCurrentPage() - 1;
                    endPageNumber = getCurrentPage();
                } else {
                    startPageNumber = getCurrentPage() - 1;
                    endPageNumber = getCurrentPage() + 1;
                }
                for (int i = startPageNumber; i <= endPageNumber; i++) {
                    float[] pageSize = mMapOptimalPagesWH.get(i);
                    float pageWidth = toCurrentScale(pageSize[0]);
                    float pageHeight = toCurrentScale(pageSize[1]);
                    // Unlike vertical mode, the left edge adds the page's own horizontal offset to
                    // the gap, and the top is the vertical gap alone.
                    float left = getHorizontalPageLeft(i) + calculateGabW(i, true);
                    float top = calculateGabW(i, false);
                    float right = left + pageWidth;
                    float bottom = top + pageHeight;

                    float pageScaleW = pageWidth / pageHeight;

                    int mRunTimeWidth = mRunTimeWater.bitmap.getWidth();
                    int mRunTimeHeight = mRunTimeWater.bitmap.getHeight();
                    float mRunTimeScaleW = (float) mRunTimeWidth / (float) mRunTimeHeight;

                    Rect rect;
                    if (pageScaleW > mRunTimeScaleW) {
                        rect = new Rect(0, 0, mRunTimeWidth, (int) (mRunTimeWidth / pageScaleW));
                    } else {
                        rect = new Rect(0, 0, (int) (mRunTimeHeight * pageScaleW), mRunTimeHeight);
                    }
                    RectF pageRect = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(mRunTimeWater.bitmap, rect, pageRect, mBgPaint);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the watermark content into lines, places the block in rectF according to the
     * watermark's x/y alignment and margins, then draws it rotated about its centre. The spacing
     * between lines is h - w.
     */
    private void drawWaterText(Canvas canvas, RectF rectF, float w, float h) {

        mRuntimeWatermarkPaint.setTextSize(mRunTimeWater.fontSize);// 字体大小
        String mWaterContent = mRunTimeWater.content;
        List<String> contentlist = new ArrayList<String>();
        float textWidth = 0;
        // Wrapping uses the rectangle width divided by zoom, measured with the unzoomed font size
        // set just above, so line breaks come out the same at every zoom level.
        float mContentRectWidth = rectF.width() / mOFDViewCore.getZoom();// 控件可用宽度
        String[] contentlist1 = mWaterContent.split("\n");
        for (int i = 0; i < contentlist1.length; i++) {
            String text_sum = contentlist1[i];
            // An empty line from the split is kept as an empty entry, so it still takes up one
            // line of height.
            if (TextUtils.isEmpty(contentlist1[i])) {
                contentlist.add("");
                continue;
            }
            // 按可用宽度将每行拆成多行
            int index = 0;
            while (index < contentlist1[i].length()) {
                float[] widths = new float[1];
                // breakText returns how many leading characters of the remaining text fit in the
                // available width. Those characters become one line, and the rest is wrapped again
                // on the next pass.
                int count = mRuntimeWatermarkPaint.breakText(text_sum, 0,
                        text_sum.length(), true, mContentRectWidth,
                        widths);
                if (count == 0) {
                    count = 1;
                }
                // The widest measured line, still at the unzoomed size, is kept for horizontal
                // placement.
                textWidth = Math.max(textWidth, widths[0]);

                String line = text_sum.substring(0, count);
                contentlist.add(line);
                text_sum = text_sum.substring(count);
                index = index + count;
            }
        }


        // The block height is the line count times the spacing h - w, and it is not multiplied by
        // zoom. For example, 3 lines with h - w = 20 give 60.
        float textContentHeight = contentlist.size() * (h - w); // 文字内容的总高度

        float zoom = mOFDViewCore.getZoom();
        float xCenter = 0;

        if ("Left".equals(mRunTimeWater.x)) {
            // For Left and Right, the centre is inset from the edge by the margin plus half the
            // widest line. The width is scaled by zoom here because the text is drawn at the
            // zoomed size.
            xCenter = mRunTimeWater.marginLeft + (textWidth * zoom / 2.0f);
        } else if ("Right".equals(mRunTimeWater.x)) {
            xCenter = rectF.width() - mRunTimeWater.marginRight - (textWidth * zoom / 2.0f);
        } else {
            xCenter = rectF.centerX();
        }

        float yCenter = 0;
        if ("Top".equals(mRunTimeWater.y)) {
            // For Top and Bottom, the centre is inset by the margin plus half the block height.
            // Any other value centres the block on rectF.
            yCenter = mRunTimeWater.marginTop + (textContentHeight / 2.0f);
        } else if ("Bottom".equals(mRunTimeWater.y)) {
            yCenter = rectF.height() - mRunTimeWater.marginBottom - (textContentHeight / 2.0f);
        } else {
            yCenter = rectF.centerY();
        }
        // 图像矩阵变换,以文字中心为参照点
        canvas.translate(xCenter, yCenter);// 移动坐标系原点到文字中心
        canvas.save();
        canvas.rotate(mRunTimeWater.degree);// 旋转

        // Drawing switches to the zoomed font size, while wrapping used the unzoomed size.
        mRuntimeWatermarkPaint.setTextSize(mRunTimeWater.fontSize * zoom);
        // This simplifies to -textContentHeight/2 - w. With 3 lines and h - w = 20, the first
        // baseline sits at -30 - w and each following line moves down by 20.
        float textY = -textContentHeight / 2.0f + (h - w) / 2.0f - w / 2.0f - h / 2.0f;
        for (int i = 0; i < contentlist.size(); i++) {

            float textX = 0;
            canvas.drawText(contentlist.get(i), textX, textY, mRuntimeWatermarkPaint);
            // 设置文字Y值
            textY += h - w;
        }


        // Restore removes the rotation, and the negative translate then returns the canvas origin
        // to where it was before this method.
        canvas.restore();
        // 图像矩阵变换,以文字中心为参照点
        canvas.translate(-xCenter, -yCenter);

    }

    /**
     * Draws a rounded badge with "current/total" at the top-right of the content rectangle, and
     * only when the core has page numbers turned on.
     */
    public void drawPageNb(Canvas canvas) {
        if (!mOFDViewCore.isShowPageNumber()) {
            return;
        }
        // For mCurrentPage 2 in a 10-page document, the text is "3/10".
        String showNb = String.format("%d/%d", mCurrentPage + 1, getPageCount());
        float textWidth = mPageNbPaint.measureText(showNb) + 20;
        float minWidth = Utils.dp2px(mOFDViewCore.getContext(), 50);
        // The badge is the text width plus 20 px, but never narrower than 50 dp. Its height is
        // fixed at 30 dp.
        textWidth = textWidth < minWidth ? minWidth : textWidth;
        float textHeight = Utils.dp2px(mOFDViewCore.getContext(), 30);

        // The badge's right edge sits mPagePaddingRight inside the content rectangle's right edge,
        // and its top sits mPagePaddingTop below the content top.
        float left_X = getContentRect().right - mPagePaddingRight - textWidth;
        float top_Y = getContentRect().top + mPagePaddingTop;
        RectF pageNbRect = new RectF(left_X, top_Y, textWidth + left_X, top_Y + textHeight);
        mPageNbPaint.setColor(Color.parseColor("#99000000"));
        // A corner radius of half the height turns the rectangle into a pill shape. The same paint
        // is then switched to white for the text.
        canvas.drawRoundRect(pageNbRect, textHeight / 2, textHeight / 2, mPageNbPaint);
        mPageNbPaint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics = mPageNbPaint.getFontMetrics();
        float top = fontMetrics.top;
        // FontMetrics.top is negative, so the baseline is the centre minus the average of top and
        // bottom. With top -30 and bottom 8, the baseline is centreY + 15 - 4 = centreY + 11.
        float centerY = pageNbRect.centerY() - top / 2 - fontMetrics.bottom / 2;// 文字垂直居中时的基线位置

        canvas.drawText(showNb, pageNbRect.centerX(), centerY, mPageNbPaint);
    }

    public Paint getImageAnnotPaint() {
        return mImageAnnotPaint;
    }

    /**
     * 获取画笔批注宽度
     */
    public float getMinPenNoteAnnotWidth() {
        return mMinPenNoteAnnotWidth;
    }

    /**
     *  设置画笔批注宽度
     */
    public void setMinPenNoteAnnotWidth(float mMinPenNoteAnnotWidth) {
        this.mMinPenNoteAnnotWidth = mMinPenNoteAnnotWidth;
    }

    /**
     * 获取画笔批注高度
     */
    public float getMinPenNoteAnnotHeight() {
        return mMinPenNoteAnnotHeight;
    }

    /**
     *设置画笔批注高度
     */
    public void setMinPenNoteAnnotHeight(float mMinPenNoteAnnotHeight) {
        this.mMinPenNoteAnnotHeight = mMinPenNoteAnnotHeight;
    }

    /**
     * 获取文字批注宽度
     */
    public float getMinTextNoteAnnotWidth() {
        return mMinTextNoteAnnotWidth;
    }

    /**
     * 设置文字批注宽度
     */
    public void setMinTextNoteAnnotWidth(float mMinTextNoteAnnotWidth) {
        this.mMinTextNoteAnnotWidth = mMinTextNoteAnnotWidth;
    }

    /**
     * 获取文字批注高度
     */
    public float getMinTextNoteAnnotHeight() {
        return mMinTextNoteAnnotHeight;
    }

    /**
     * 设置文字批注高度
     */
    public void setMinTextNoteAnnotHeight(float mMinTextNoteAnnotHeight) {
        this.mMinTextNoteAnnotHeight = mMinTextNoteAnnotHeight;
    }

    /**
     * 设置批注背景颜色（50：画笔批注，51：文字批注）
     */
    public void setAnnotBgColor(int noteType, int color) {
        // Only types 50 and 51 are stored, and any other type is ignored. Unlike setPaintColor,
        // this setter has no read-only check.
        switch (noteType) {
            case 50:
                mNotePenBgColor = color;
                break;
            case 51:
                mNoteTextBgColor = color;
                break;
        }
    }

    /** 获取对应批注的背景颜色
     */
    public int getAnnotBgColor(int noteType) {
        // Types other than 50 and 51 fall back to the default paint colour. The title, stroke and
        // selected-stroke getters below follow the same rule.
        switch (noteType) {
            case 50:
                return mNotePenBgColor;
            case 51:
                return mNoteTextBgColor;
        }
        return mPaintColor;
    }

    /** 设置批注标题的背景颜色
     */
    public void setAnnotTitleBgColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenTitleBgColor = color;
                break;
            case 51:
                mNoteTextTitleBgColor = color;
                break;
        }
    }

    /** 获取批注标题的背景颜色
     */
    public int getAnnotTitleBgColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenTitleBgColor;
            case 51:
                return mNoteTextTitleBgColor;
        }
        return mPaintColor;
    }

    /** 设置批注边框线颜色
     */
    public void setAnnotNoteStrokeColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenStrokeColor = color;
                break;
            case 51:
                mNoteTextStrokeColor = color;
                break;
        }
    }

    /** 获取批注边框线颜色
     */
    public int getAnnotNoteStrokeColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenStrokeColor;
            case 51:
                return mNoteTextStrokeColor;
        }
        return mPaintColor;
    }

    /** 设置对应批注边框线选中颜色
     */
    public void setAnnotNoteStrokeSelectColor(int noteType,int color){
        switch (noteType){
            case 50:
                mNotePenStrokeSelectColor = color;
                break;
            case 51:
                mNoteTextStrokeSelectColor = color;
                break;
        }
    }

    /** 获取对应批注边框线选中颜色
     */
    public int getAnnotNoteStrokeSelectColor(int noteType){
        switch (noteType){
            case 50:
                return mNotePenStrokeSelectColor;
            case 51:
                return mNoteTextStrokeSelectColor;
        }
        return mPaintColor;
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int paintType, int color) {
        // In read-only mode every type is ignored and the colours keep their current values.
        if (isReadOnlyMode()){
            return;
        }
        // Several types share one field, so setting type 2 also changes what getPaintColor returns
        // for types 3 and 4. Types not listed fall through to default and are ignored.
        switch (paintType) {
            case 1:
                mHighLightPaintColor = color;
                break;
            case 2:
            case 3:
            case 4:
                mLinePaintColor = color;
                break;
            case 8:
            case 9:
                mRectangleColor = color;
                break;
            case 27:
                mTextPaintColor = color;
                break;
            case 40: //链接
                mLinkColor = color;
                break;
            case 38:
                mNoteBoxFrameColor = color;
                break;
            case 16:
                mReviseRectHighLightColor = color;
                break;
            case 17:
                mReviseHightColor = color;
                break;
            case 18:
                mReviseDeleteColor = color;
                break;
            case 19:
                mReviseInsertColor = color;
                break;
            case 20:
                mReviseReplaceColor = color;
                break;
            case 21:
                mReviseMoveOutColor = color;
                break;
            case 22:
                mReviseMoveInColor = color;
                break;
            case 10:
            case 11:
                mStraightLinePaintColor = color;
                break;
            default:
                break;
        }
    }

    /**
     * 获取对应批注的画笔颜色
     */
    public int getPaintColor(int paintType) {
        // Types 46 to 49 share the colour of type 1. Types 5 and 50 are only read here, since
        // setPaintColor has no case for them. Any unlisted type returns mPaintColor.
        switch (paintType) {
            case 1:
            case 46:
            case 47:
            case 48:
            case 49:
                return mHighLightPaintColor;
            case 2:
            case 3:
            case 4:
                return mLinePaintColor;
            case 8:
            case 9:
                return mRectangleColor;
            case 38:
                return mNoteBoxFrameColor;
            case 40: //链接
                return mLinkColor;
            case 16:
                return mReviseRectHighLightColor;
            case 17:
                return mReviseHightColor;
            case 18:
                return mReviseDeleteColor;
            case 19:
                return mReviseInsertColor;
            case 20:
                return mReviseReplaceColor;
            case 21:
                return mReviseMoveOutColor;
            case 22:
                return mReviseMoveInColor;
            case 5:
                return mSelectTextColor;
            case 27:
                return mTextPaintColor;
            case 10:
            case 11:
                return mStraightLinePaintColor;
            case 50:
                return mNotePenBgColor;
            default:
                return mPaintColor;
        }

    }

    /**
     * 设置画笔宽度
     */
    public void setPaintWidth(int paintType, float width) {
        // In read-only mode the call is ignored and all widths stay unchanged.
        if (isReadOnlyMode()){
            return;
        }
        // Widths are shared by group. Setting any of types 1 to 4, 40 or 46 to 48 changes the one
        // mLineWidth that all of them read.
        switch (paintType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 46:
            case 47:
            case 48:
            case 40:  //链接
                mLineWidth = width;
                break;
            case 19:
            case 22:
            case 49:
                mInsertWidth = width;
                break;
            case 8:
            case 9:
                mRectangleWidth = width;
                break;
            case 38:
                mNoteBoxFrameLineWidth = width;
                break;
            case 10:
            case 11:
                mStraightLineWidth = width;
                break;
        }
    }

    public List<Integer> getVisiblePages() {
        return mVisiblePages;
    }

    /**
     * 获取对应批注的画笔宽度
     */
    public float getPaintWidth(int paintType) {
        float width;
        // Types 18, 20 and 21 read mLineWidth even though setPaintWidth has no case for them. Any
        // unlisted type gets a width of 1.
        switch (paintType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 18:
            case 20:
            case 21:
            case 46:
            case 47:
            case 48:
            case 40: //链接
                width = mLineWidth;
                break;
            case 19:
            case 22:
            case 49:
                width = mInsertWidth;
                break;
            case 8:
            case 9:
                width = mRectangleWidth;
                break;
            case 38:
                width = mNoteBoxFrameLineWidth;
                break;
            case 10:
            case 11:
                width = mStraightLineWidth;
                break;
            default:
                width = 1;
                break;
        }
        return width;
    }

    public int getSearchSelectColor() {
        return searchSelectColor;
    }

    public void setSearchSelectColor(int searchSelectColor) {
        this.searchSelectColor = searchSelectColor;
    }

    /**
     * 搜索结果项未被选中颜色
     */
    public int getSearchUnselectColor() {
        return searchUnselectColor;
    }

    /**
     * 搜索结果项没有被选中的项
     */
    public void setSearchUnselectColor(int searchUnselectColor) {
        this.searchUnselectColor = searchUnselectColor;
    }

    public boolean isReadOnlyMode() {
        return mReadOnlyMode;
    }

    /**
     * 设置只读模式
     */
    public void setReadOnlyMode(boolean readOnly) {
        this.mReadOnlyMode = readOnly;
    }

    /**
     * 设置语音收听 时定位到当前的文本
     */
    public void setUnderline(Underline underline) {
        // The underline is stored and a redraw is requested before any scrolling. Passing null
        // only clears it and redraws.
        this.mUnderline = underline;
        this.mOFDViewCore.redraw();
        if (this.mOFDViewCore.isAutoVoiceLocation() && this.mUnderline!=null){
            RectF rect = this.mOFDViewCore.getVisibleRectfOfdView();
            Path path  = new Path();
            // Each row becomes a separate segment in one path, so the combined bounds cover every
            // underlined row.
            for (int i=0;i<mUnderline.getRows().size();i++){
                Underline.Row row = mUnderline.getRows().get(i);
                path.moveTo(row.getX(),row.getY());
                path.lineTo(row.getX1(),row.getY1());
            }
            // The page matrix maps the row coordinates into view space before the bounds are
            // taken.
            Matrix matrix = getMatrix(mUnderline.getPage());
            path.transform(matrix);
            RectF docRect = new RectF();
            path.computeBounds(docRect,false);
            if (!this.mOFDViewCore.isScrolling()){
                // The scroll only starts when the view is not already scrolling. The Y offset
                // moves by the visible rectangle's vertical centre minus the bottom of the
                // underline bounds. For example, a visible centre of 500 and a bounds bottom of
                // 1300 shift the offset by -800.
                this.mOFDViewCore.startYAnimation(getCurrentYOffset(),getCurrentYOffset()+(rect.bottom+rect.top)/2f-docRect.bottom,null);
            }

        }
    }

    /**
     * 设置显示书签
     */
    public void bookmarkVisible(boolean visible){
        // Bookmarks are rebuilt only when they are turned on and an open document exists. Turning
        // them off leaves mBookMarks as it was.
        this.mBookmarkVisible = visible;
        if (getDocument()!=null && getDocument().isOpen()){
            if (this.mBookmarkVisible){
                updateBookMark();
            }
        }
    }

    public boolean isBookmarkVisible() {
        return mBookmarkVisible;
    }

    public void updateBookMark(){
        // The list is cleared first, so a null bookmark list from the core leaves it empty.
        // Duplicate pages are kept as they come.
        mBookMarks.clear();

        List<OFDBookMark> bks = mOFDViewCore.getBookMarks();
        if (bks!=null){
            for (int i=0;i<bks.size();i++){
                OFDBookMark bookMark = bks.get(i);
                mBookMarks.add(bookMark.getPage());
            }
        }
        mOFDViewCore.redraw();
    }

    public Underline getUnderline() {
        return mUnderline;
    }

    public float getVerticalPageTop(int verticalPageNo) {
        // Uses the current zoom value of this manager.
        return getVerticalPageTop(verticalPageNo, mZoom);
    }

    /*
     * Converts between page coordinates and on-screen content coordinates for a paged document view,
     * and forwards annotation, stamp, picture and note operations to the annotation manager owned by
     * mTouchContentManager. Per-page size maps and the cumulative top and left maps feed
     * getVerticalPageTop and getHorizontalPageLeft, which getMatrix combines with a scale to place a
     * page in content space; getRealXYPage and getZoomXYPage run that mapping in the two directions.
     * The current zoom, the content rect and the X/Y offsets are shared by all of these and decide
     * whether a search hit or a position is already in view. Per-page flags for annotation visibility,
     * admin mode and note buttons are kept in maps with fixed defaults, and folding state for note
     * annotations is pushed into every note model.
     */


    /**
     * 获取页面距离顶部高度
     */
    public float getVerticalPageTop(int page, float zoom) {
        try {
            // Asking for the page one past the last yields the bottom edge of the last page, i.e.
            // the total content height, e.g. last top 4000, height 1000, zoom 1, divider 10, 5
            // pages gives 5000 + 40.
            if (page == this.getPageCount()) {
                float[] fPageWH = mMapOptimalPagesWH.get(page - 1);
                if (fPageWH == null)
                    return 0;
                float fPageHeight = fPageWH[1];
                float fTop = mMapPrePagesTop.get(page - 1);
                return ((fTop + fPageHeight) * zoom) + (this.getDivider() * (page - 1));
            }
            // A regular page: stored top times zoom plus one divider per preceding page, e.g. top
            // 1000, zoom 2, divider 10, page 3 gives 2030.
            float fTop = this.mMapPrePagesTop.get(page) * zoom;
            return fTop + (this.getDivider() * page);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * 获取页面距离左侧宽度
     */

    public float getHorizontalPageLeft(int page) {
        return getHorizontalPageLeft(page, mZoom);
    }

    public float getHorizontalPageLeft(int page, float zoom) {
        float fLeft = 0.0F;
        // The first page always starts at 0, so no lookup is needed.
        if (page == 0)
            return fLeft;
        try {
            Map<Float, Integer> mapLeft = mMapPrePagesLeft.get(page);
            for (Map.Entry<Float, Integer> item : mapLeft.entrySet()) {
                float fValue = item.getKey() * zoom;
                // A page narrower than the viewport still takes a full viewport width, so each
                // page is at least one screen wide in horizontal mode.
                if (fValue < mContentRect.width()) {
                    fValue = mContentRect.width();
                }
                // Each group adds (scaled width + divider) times its page count, e.g. {500:2},
                // zoom 1, content width 800, divider 10 gives (800 + 10) * 2 = 1620.
                fLeft += (fValue + this.getDivider()) * item.getValue();
            }

        } catch (Exception e) {

        }
        return fLeft;
    }


    /**
     * 获取所有的偏移量
     *
     * @return float[] 0 为左， 1为上
     */
    private float[] getOffsetXY() {
        float[] fOffsetXY = new float[2];
        Path p = new Path();
        float realX = mDefaultRealX;
        float realY = mDefaultRealY;
        // With content boxes on, page coordinates are measured from the box origin, so the point
        // is shifted before it goes through the matrix.
        if (mOFDViewCore.isContentBox()) {
            PageWH pageWH = mOFDViewCore.getPageInfoMap().get(mDefaultRealPage);
            if (null != pageWH) {
                realX = realX - pageWH.getContentBox().left;
                realY = realY - pageWH.getContentBox().top;
            }
        }
        // A 1x1 rect stands for the point so that computeBounds gives its transformed position in
        // rect.left/top.
        p.addRect(realX, realY, realX + 1, realY + 1, Path.Direction.CCW);
        Matrix m = getMatrix(mDefaultRealPage);
        p.transform(m);
        RectF rect = new RectF();
        p.computeBounds(rect, true);
        // Negating the transformed position gives the offset that puts the point at the content
        // rect's top-left; the horizontal page gap is added back so the page margin stays in view.
        float fLeft = -(rect.left - mOFDViewCore.calculateGabW(mDefaultRealPage, true)) + mContentRect.left;
        float fTop = -rect.top + mContentRect.top;
        if (!isSwipeVertical()) {
            float[] fTopList = mMapOptimalPagesWH.get(mDefaultRealPage);
        }
        fOffsetXY[0] = fLeft;
        fOffsetXY[1] = fTop;

        return fOffsetXY;
    }

    public Matrix getMatrix(int page) {
        float[] imageSize = mMapOptimalPagesWH.get(page);
        float[] fOriPageList = this.mMapPagesWH.get(page);
        Matrix result = new Matrix();
        if (fOriPageList == null)
            return result;
        // Ratio of the page's current on-screen width to its width in page units, e.g. 1200 / 600
        // gives a uniform scale of 2.
        float scale = toCurrentScale(imageSize[0]) / fOriPageList[0];

        result.setScale(scale, scale);
        if (mOFDViewCore.isContentBox()) {
            PageWH pageWH = mOFDViewCore.getPageInfoMap().get(page);
            if (null != pageWH) {
                // preTranslate runs before scaling, so the content box origin is removed in page
                // units, not screen units.
                result.preTranslate(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
            }
        }
        // Move to the target page
        if (isSwipeVertical())
            result.postTranslate(calculateGabW(page, true), getVerticalPageTop(page));
        else
            result.postTranslate(getHorizontalPageLeft(page) + calculateGabW(page, true), calculateGabW(page, false));
        return result;
    }

    /**
     * 设置搜索文字集合
     *
     * @param ofdTextList
     */
    public void setOfdTextList(List<SearchText> ofdTextList) {
        // The list is copied into the owned list, so later changes to the caller's list don't
        // reach it.
        mOfdTextList.clear();
        mOfdTextList.addAll(ofdTextList);
    }

    /**
     * 清除搜索文字集合
     */
    public void clearOfdTextList() {
        mOfdTextList.clear();
        if (this.mOfdText != null)
            this.mOfdText.setSelected(false);
        this.mOfdText = null;
        // Pages are reloaded and redrawn so the former selection highlight disappears.
        mOFDViewCore.loadPages();
        mOFDViewCore.redraw();
    }

    /**
     * 移动到指定搜索文字位置
     *
     * @param ofdText
     */
    public void jumpToOfdText(SearchText ofdText) {
        // Selection moves to the new hit before any return below, so a hit without rects is still
        // marked selected.
        if (this.mOfdText != null)
            this.mOfdText.setSelected(false);
        ofdText.setSelected(true);
        this.mOfdText = ofdText;
        int page = ofdText.getPage();
        List<RectF> listRect = ofdText.getRects();
        if (listRect == null || listRect.size() == 0)
            return;
        // The last rect of the hit is the one brought into view.
        RectF rect = listRect.get(listRect.size() - 1);
        Path p = new Path();
        p.addRect(rect, Path.Direction.CCW);
        Matrix m = getMatrix(page);
        p.transform(m);
        RectF rectNew = new RectF();
        p.computeBounds(rectNew, true);
        // The visible window runs from -offset to -offset + content size, since offsets are
        // negative once scrolled; a rect crossing any edge triggers a move.
        if (rectNew.left < -mCurrentXOffset || rectNew.top < -mCurrentYOffset || rectNew.right > -mCurrentXOffset + mContentRect.width() ||
                rectNew.bottom > -mCurrentYOffset + mContentRect.height()
        ) {
            if (this.mSwipeVertical) {
                // Vertical mode scrolls so the rect sits 50 in from the left and 100 down from the
                // top.
                moveTo(-rectNew.left + 50, -rectNew.top + 100, false, false);
            } else {
                float[] fOriPageList = this.getMapOptimalPagesWH().get(page);
                if (fOriPageList == null)
                    return;
                // Only a page wider than the viewport can be panned inside; a narrower page is
                // shown whole via jumpTo.
                if (toCurrentScale(fOriPageList[0]) > mContentRect.width()) {
                    float newPageLeft = getHorizontalPageLeft(page) + calculateGabW(page, true);
                    // The rect starts within the first screen-width of the page: align to the page
                    // left, or shift further so the rect's right edge ends 50 inside the viewport.
                    if (rectNew.left > newPageLeft && rectNew.left < newPageLeft + mContentRect.width()) {
                        if (rectNew.right > newPageLeft + mContentRect.width()) {
                            moveTo(-newPageLeft - rectNew.right + (newPageLeft + mContentRect.width()) - 50, -rectNew.top + 100, false);
                        } else {
                            moveTo(-newPageLeft, -rectNew.top + 100, false);
                        }

                    } else if (rectNew.left > newPageLeft + mContentRect.width()) {
                        moveTo(-rectNew.left + 50, -rectNew.top + 100, false);
                    } else
                        moveTo(-rectNew.left + 50, -rectNew.top + 100, false);
                } else
                    this.jumpTo(page, false, null);
            }
        }
        // showPage and redraw run even when no move was needed, so the new selection is always
        // painted.
        showPage(page);
        mOFDViewCore.redraw();
    }

    /**
     * 将页面调整到指定位置
     */
    public void jumpToPosition(int page, float x, float y) {
        // Page-space x and y become content coordinates scaled by the page ratio, which are then
        // tested against the visible window.
        float[] fPagePosition = getZoomXYPage(page, x, y);
        if (fPagePosition == null)
            return;
        if (fPagePosition[0] < -mCurrentXOffset || fPagePosition[1] < -mCurrentYOffset || fPagePosition[0] > -mCurrentXOffset + mContentRect.width() ||
                fPagePosition[1] > -mCurrentYOffset + mContentRect.height()
        ) {
            if (this.mSwipeVertical) {
                moveTo(-fPagePosition[0] + 50, -fPagePosition[1] + 100, false);
            } else {
                float[] fOriPageList = this.getMapOptimalPagesWH().get(page);
                if (fOriPageList == null)
                    return;
                if (toCurrentScale(fOriPageList[0]) > mContentRect.width()) {
                    moveTo(-fPagePosition[0] + 50, -fPagePosition[1] + 100, false);
                } else
                    this.jumpTo(page, false, null);
            }
        }
        // Pages are reloaded whether or not the view moved.
        mOFDViewCore.loadPages();
    }

    /**
     * 获取真实坐标点
     */

    public float[] getRealXYPage(float x, float y, int page, float zoom) {
        // Result holds x, y in page units and the page index; it stays all zero when either size
        // map lacks the page.
        float[] fPoint = new float[3];
        try {
            float[] pageWH = getMapPagesWH().get(page);
            float[] fOptimalWH = getMapOptimalPagesWH().get(page);
            if (pageWH == null || fOptimalWH == null) {
                return fPoint;
            }
            //获取放大的比例
            float fZoom = fOptimalWH[0] * zoom / pageWH[0];
            // Half the current pen width in page units is kept as a margin, so a point is clamped
            // inside the page far enough that a stroke drawn there stays on it.
            float fWidth = getPaintWidth(getMode()) / fZoom;
            float fActualX, fActualY;
            if (isSwipeVertical()) {
                // Vertical mode removes the page's left gap and its stacked top, then divides by
                // the scale, e.g. x 320, gap 20, scale 2 gives 150.
                fActualX = (x - calculateGabW(page, zoom, true)) / fZoom;
                fActualY = (y - getVerticalPageTop(page, zoom)) / fZoom;

                if (fActualX < (fWidth / 2.0f)) {
                    fActualX = fWidth / 2.0f;
                }
                if (fActualY < (fWidth / 2.0f)) {
                    fActualY = fWidth / 2.0f;
                }
                if (fActualX > pageWH[0] - (fWidth / 2.0f)) {
                    fActualX = pageWH[0] - (fWidth / 2.0f);
                }
                if (fActualY > pageWH[1] - (fWidth / 2.0f)) {
                    fActualY = pageWH[1] - (fWidth / 2.0f);
                }

            } else {
                // Horizontal mode removes the page's left position plus its gap on x, and only the
                // vertical gap on y.
                fActualX = (x - getHorizontalPageLeft(page, zoom) - calculateGabW(page, zoom, true)) / fZoom;
                fActualY = (y - calculateGabW(page, zoom, false)) / fZoom;
                if (fActualX < (fWidth / 2.0f)) {
                    fActualX = fWidth / 2.0f;
                }
                if (fActualY < (fWidth / 2.0f)) {
                    fActualY = fWidth / 2.0f;
                }
                if (fActualX > pageWH[0] - (fWidth / 2.0f)) {
                    fActualX = pageWH[0] - (fWidth / 2.0f);
                }
                if (fActualY > pageWH[1] - (fWidth / 2.0f)) {
                    fActualY = pageWH[1] - (fWidth / 2.0f);
                }
            }
            fPoint[0] = fActualX;
            fPoint[1] = fActualY;
            // Adds the content box origin back so the result is in the same page coordinates the
            // matrix takes.
            if (mOFDViewCore.isContentBox()) {
                PageWH pageWH2 = mOFDViewCore.getPageInfoMap().get(page);
                fPoint[0] = fPoint[0] + pageWH2.getContentBox().left;
                fPoint[1] = fPoint[1] + pageWH2.getContentBox().top;
            }
            fPoint[2] = Math.abs(page);
            return fPoint;
        } catch (Exception e) {
        }
        return fPoint;

    }

    /**
     * 获取缩放点相对于页面的坐标点
     */

    public float[] getZoomXYPage(int page, float x, float y) {
        float[] fPoint = new float[3];
        // Page ratio scales page-space x and y into content space at the current zoom.
        float fRadio = getPageRadio(page);
        float fX, fY;
        if (isSwipeVertical()) {
            fY = getVerticalPageTop(page, getZoom());
            // Vertical mode adds no horizontal offset; only the page top is added on y.
            fX = x * fRadio;
        } else {
            // Horizontal mode offsets x by the page's left position plus its gap, and y by the
            // vertical gap.
            fX = calculateGabW(page, getZoom(), true) + getHorizontalPageLeft(page, getZoom());
            fY = calculateGabW(page, getZoom(), false);
            fX += x * fRadio;
        }
        fY += y * fRadio;
        fPoint[0] = fX;
        fPoint[1] = fY;
        fPoint[2] = page;
        return fPoint;

    }

    public void addPictureUI(int page,
                             List<Integer> points,
                             float width, float height,
                             int rotate, RectF srcRect,
                             String strJpegPath, String operationIds) {
        // A missing file is logged and nothing is added.
        File file = new File(strJpegPath);
        if (!file.exists()) {
            Logger.e("ContentManager", "图片不存在！");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(strJpegPath, new BitmapFactory.Options());
        addPictureUI(page, points, width, height, rotate, srcRect, bitmap, operationIds);

    }

    public void addStampUI(int page,
                           List<Integer> points,
                           float width, float height,
                           int rotate, RectF srcRect,
                           String strJpegPath, String operationIds, int type, String idStamp) {
        File file = new File(strJpegPath);
        if (!file.exists()) {
            Logger.e("ContentManager", "图片不存在！");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(strJpegPath, new BitmapFactory.Options());
        // Stamps pass their type and stamp id on to the annotation manager along with the decoded
        // bitmap.
        mTouchContentManager.mAnnotationManager.addPictureUI(page, points, width, height, rotate, srcRect, bitmap, operationIds, type, idStamp);

    }

    public void addPictureUI(int page,
                             List<Integer> points,
                             float width, float height,
                             int rotate, RectF srcRect,
                             Bitmap bitmap, String operationIds) {

        // Plain pictures fill the stamp type and id slots of the manager call with null and 0.
        mTouchContentManager.mAnnotationManager.addPictureUI(page, points, width, height, rotate, srcRect, bitmap, null, 0, operationIds);

    }


    public void selectOFDAnnotation(OFDAnnotation ofdAnnotation){

        // An annotation that can't be mapped to an internal model is ignored.
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOFDViewCore, ofdAnnotation);
        if (annotationModel == null) {
            return;
        }

        annotationModel.getMode();

        OFDRectF boundary = ofdAnnotation.getBoundary();
        if (boundary == null)
            return;

        // The core's click interceptor can veto the selection, in which case nothing changes.
        if(!mOFDViewCore.onInterceptClickAnnotEvent(annotationModel)){
            return;
        }

        // The attribute view is built and attached only when editing is allowed; read-only mode
        // still sets the model as current.
        if(!mOFDViewCore.isReadOnlyMode()) {
            View view = mTouchContentManager.mAnnotationManager.getAnnotationAttributeView(annotationModel,ofdAnnotation.getPage());
            annotationModel.setView(view);
            mOFDViewCore.setOperateView(view);
        }
        mOFDViewCore.setAnnotationModel(annotationModel);



    }

    public  void setAnnotPic(AnnotationModel annotationModel,String filePath){
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.e("ContentManager", "图片不存在！");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        setAnnotPic(annotationModel,bitmap);
    }
    /**
     * A null or recycled bitmap leaves the annotation unchanged.
     */
    public  void setAnnotPic(AnnotationModel annotationModel, Bitmap bitmap){
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }


        OFDRectF rectF = annotationModel.getBoundary();

        float width;
        float height;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float ratioBitmap = bitmapWidth / bitmapHeight;

        float ratioRectF = rectF.width()/rectF.height();

        // The bitmap is fitted inside the boundary keeping its aspect ratio, e.g. boundary 200x100
        // (ratio 2) and bitmap 300x300 (ratio 1) give 100x100.
        if(ratioBitmap > ratioRectF){
            width = rectF.width();
            height = rectF.width()/ratioBitmap;

        }else if(ratioBitmap == ratioRectF){
            width = rectF.width();
            height = rectF.height();

        }else if(ratioBitmap < ratioRectF){
            width = rectF.height() * ratioBitmap;
            height = rectF.height();
        }else {
            width = height = 0;
        }

        // The fitted box is centred on the old boundary's centre.
        float left = rectF.centerX() - width/2;
        float top = rectF.centerY() - height/2;


        rectF = new OFDRectF(left, top, left + width, top + height);
        annotationModel.setBoundary(rectF);

        annotationModel.setBitmap(bitmap);
        annotationModel.setModify(true);

        // Unsaved annotations are just redrawn; others are written back through
        // saveAnnotationModel.
        if(annotationModel.isNoSave()){
            mOFDViewCore.redraw();
        }else {
            mOFDViewCore.saveAnnotationModel(annotationModel);
        }


    }

    public void setAnnotViewVisible(int page, boolean isVisible) {
        if (page == -1) {
            // Page -1 sets the flag for page keys 1 to 100.
            for (int i = 1; i <= 100; i++) {
                mMapAnnotViewVisible.put(i, isVisible);
            }
        } else {
            mMapAnnotViewVisible.put(page, isVisible);
        }
    }

    public boolean isAnnotViewVisible(int page) {
        try {
            // A missing entry unboxes null and throws, which is caught to give the default of
            // true.
            return mMapAnnotViewVisible.get(page);
        } catch (NullPointerException e) {
            return true;
        }
    }

    public void setAdminMode(boolean isAdmin) {
        // Sets the flag for page keys 1 to 100; other pages keep the default of false from
        // isAdminMode.
        for (int i = 1; i <= 100; i++) {
            mMapAdmin.put(i, isAdmin);
        }

    }

    public void setAdminMode(int page, boolean isAdmin) {
        mMapAdmin.put(page, isAdmin);
    }

    public boolean isAdminMode(int page) {
        try {
            return mMapAdmin.get(page);
        } catch (NullPointerException e) {
            return false;
        }
    }

    public void setCurrentAnnotRotate(float rotateAngle) {
        if (mCurrentAnnotationModel != null) {
            int mode = mCurrentAnnotationModel.getMode();
            if (mode == OFDView.MODE_INSERT_PIC || mode == OFDView.MODE_SIGN_PIC
                    || mode == OFDView.MODE_WATER_MARK || mode == OFDView.MODE_SIGN_NAME) {
                // The angle comes in degrees and is stored on the model in radians, only for the
                // four listed modes.
                double radian = Math.toRadians(rotateAngle);
                mCurrentAnnotationModel.setTheta(radian);
                mOFDViewCore.redraw();
            }
        }
    }

    public boolean clickOperatePoint(MotionEvent event, boolean moveDelete) {
        return mTouchContentManager.mAnnotationManager.clickOperatePoint(event, moveDelete);
    }

    public boolean clickNoteButton(MotionEvent event, boolean isInit) {
        return mTouchContentManager.mAnnotationManager.clickNoteButton(event, isInit);
    }

    public boolean judgeAnnotationOperationPoint(MotionEvent event) {
        return mTouchContentManager.mAnnotationManager.judgeAnnotationOperationPoint(event);
    }

    public long addPenAnnotation(int page, List<OneStroke> listPrePenInfo) {
        // Returns the id produced by savePageAnnotationToVector for the strokes saved on that
        // page.
        return mTouchContentManager.mAnnotationManager.savePageAnnotationToVector(page, listPrePenInfo);
    }

    /**
     * 添加骑缝章
     */
    public void addSealPictureUI(int page,
                                 List<Integer> points,
                                 float width, float height,
                                 String strJpegPath, String strOperationId, String sealId) {
        mTouchContentManager.mAnnotationManager.addSealPictureUI(page, points, width, height, strJpegPath, strOperationId, sealId);
    }

    public int addTextAnnotation(int page, int mode, float x, float y, RectF text_rect, String text, String token, float sizeTextAnnotation, int colorTextAnnotation, int alpha, boolean underline, boolean middleLine, boolean isUnderlineSquiggly, boolean isAttach, String operationIds) {
        return mTouchContentManager.mAnnotationManager.addTextAnnotation(page, mode, x, y, text_rect, text, token, sizeTextAnnotation, colorTextAnnotation, alpha, underline, middleLine, isUnderlineSquiggly, isAttach, operationIds, false);
    }

    public int addTextAnnotation(int page, float x, float y, String text, String token, float sizeTextAnnotation, int colorTextAnnotation, int alpha, boolean underline, boolean middleLine, boolean isUnderlineSquiggly, boolean isAttach) {
        // This overload passes mode 0, no text rect and no operation ids, and sets the final
        // manager flag to true where the other overload passes false.
        return mTouchContentManager.mAnnotationManager.addTextAnnotation(page, 0, x, y, null, text, token, sizeTextAnnotation, colorTextAnnotation, alpha, underline, middleLine, isUnderlineSquiggly, isAttach, null, true);
    }

    public int modifyTextAnnotation(int page, String text, String operationId, String token, float sizeTextAnnotation,
                                    int colorTextNote, int alpha, boolean underline, boolean midline, boolean isUnderlineSquiggly, boolean modify) {
        return mTouchContentManager.mAnnotationManager.modifyTextAnnotation(page, text, operationId, token, sizeTextAnnotation, colorTextNote, alpha, underline, midline, isUnderlineSquiggly, modify);
    }

    public int modifyTextAnnotation(String operationId, String text) {
        return mTouchContentManager.mAnnotationManager.modifyTextAnnotation(operationId, text);
    }

    public void modifyMultiTextAnnotationByNameId(String operationId, String text) {
        mTouchContentManager.mAnnotationManager.modifyMultiTextAnnotationByNameId(operationId, text);
    }

    public void modifyMultiTextAnnotation(Map<String, String> listNameIdModify) {
        mTouchContentManager.mAnnotationManager.modifyMultiTextAnnotation(listNameIdModify);
    }
    public void addPenNoteAnnot(int page, OFDRectF OFDRect) {
        mTouchContentManager.mAnnotationManager.addPenNoteAnnot(page, OFDRect);
    }

    public void addTextNoteAnnot(int page, OFDRectF rect, String content) {
        mTouchContentManager.mAnnotationManager.addTextNoteAnnot(page, rect, content);
    }

    public void setNoteAnnotFold(boolean isFold) {
        isNoteAnnotFold = isFold;
        // Every note on every page takes the new fold state; pages are reloaded only when there is
        // at least one note.
        if (getMapNotes().size() > 0) {
            Iterator<Map.Entry<Integer, List<AnnotationModel>>> iter = getMapNotes().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, List<AnnotationModel>> entry = iter.next();
                List<AnnotationModel> annotationModelList = entry.getValue();
                for (AnnotationModel annotationModel : annotationModelList) {
                    annotationModel.setFold(isNoteAnnotFold());
                }
            }
            mOFDViewCore.loadPages();
        }
    }

    public boolean isNoteAnnotFold() {
        return isNoteAnnotFold;
    }

    public void setNoteAnnotFold(AnnotationModel annotationModel, boolean isFold) {
        if (annotationModel == null)
            return;
        annotationModel.setFold(isFold);

        // On fold the model is saved before its sticky view is removed and the selection cleared,
        // so pending edits are kept.
        if (isFold) {
            mOFDViewCore.saveAnnotationModel();
            mOFDViewCore.removeStickyView(annotationModel);
        }

        if (isFold) {
            mOFDViewCore.clearAnnotationModel();
        } else {
            mOFDViewCore.setAnnotationModel(annotationModel);
        }
        // The note path is refreshed for this page only; the map carries no listeners.
        Map<Integer, List<AnnotationStateListener>> map = new HashMap<>();
        map.put(annotationModel.getPage(), null);
        updateNotePath(map);
        mOFDViewCore.redraw();
    }

    public void enableNoteButton(int page, boolean enable) {
        this.mapStickyButtonEnable.put(page, enable);
    }

    public boolean isEnableNoteButton(int page) {
        if (mapStickyButtonEnable.containsKey(page)) {
            return mapStickyButtonEnable.get(page);
        }
        return true;
    }

    public void clearNoteAnnot(AnnotationModel annotationModel) {
        if (annotationModel != null) {
            // Mode 50 notes lose their sticky image and resource id, mode 51 notes lose both
            // fragment lists; either way the model is marked modified and its page's note path is
            // refreshed.
            if (annotationModel.getMode() == OFDView.MODE_NOTE_PEN) {
                annotationModel.setStickyResourceId(0L);
                annotationModel.setStickyNoteBitmap(null);
            } else if (annotationModel.getMode() == OFDView.MODE_NOTE_TEXT) {
                annotationModel.getFragments().clear();
                annotationModel.getNewFragments().clear();
            }
            annotationModel.setModify(true);
            Map<Integer, List<AnnotationStateListener>> map = new HashMap<>();
            map.put(annotationModel.getPage(), null);
            updateNotePath(map);
            mOFDViewCore.addSticyNoteTopView();
        }

    }

    public void addStampByNameId(String stampId, Bitmap stampBitmap) {
        mTouchContentManager.mAnnotationManager.addStampByNameId(stampId, stampBitmap);
    }

    /*
     * Holds the page geometry, annotation state and display options of the document view, and turns
     * that state into page lookups, partial re-render requests and drawing settings. Page sizes live
     * in two maps keyed by page index: original sizes and fit-to-screen sizes. Their ratio, scaled by
     * the view's current scale, converts page units to screen units in getPageRadio and
     * updateBoundary. Annotation edits and touch toggles are handed to the touch manager and draw
     * tools, and each state change ends with a redraw request to the view core. Offsets map to pages
     * by binary search in getPagePivotY and getPagePivotX, which getXYPage uses as its starting point
     * for hit tests.
     */


    /**
     * Gives the factor from original page width to the current fit width at the view's scale. It
     * returns 1 when the page has no original size, so unknown pages draw unscaled.
     */
    public float getPageRadio(int page) {
        // 适屏尺寸
        float[] fitSize = mMapOptimalPagesWH.get(page);
        // 原型尺寸
        float[] psize = mMapPagesWH.get(page);
        if(psize == null){
            return 1f;
        }
        float scaleW;
        scaleW = toCurrentScale(fitSize[0]) / psize[0];
        return scaleW;
    }

    public int addEqualScaleTextAnnotation(int page, RectF rectf, String text, String fontFamily, float fontSize, int fillColor,
                                           int vTextAlignment, boolean isBold, boolean isItalic, boolean hasUnderline, boolean hasStrikethrough, float lineSpacing){
        return mTouchContentManager.mAnnotationManager.addEqualScaleTextAnnotation(page, rectf, text, fontFamily, fontSize, fillColor, vTextAlignment,
                isBold, isItalic, hasUnderline, hasStrikethrough, lineSpacing);
    }

    /**
     * Point variant: passes the literal "Center" and a null argument with the given coordinates,
     * so the annotation is placed from that single point rather than from a rectangle.
     */
    public int addEqualScaleTextAnnotation(int page, float realX, float realY, String text, String fontFamily, float fontSize, int fillColor,
                                           int vTextAlignment, boolean isBold, boolean isItalic, boolean hasUnderline, boolean hasStrikethrough, float lineSpacing){
        return mTouchContentManager.mAnnotationManager.addEqualScaleTextAnnotation(page, "Center", realX, realY, null, text, fontFamily, fontSize, fillColor, vTextAlignment,
                isBold, isItalic, hasUnderline, hasStrikethrough, lineSpacing);
    }

    public int addEqualScaleTextAnnotationByBookmark(String bookmark, String text, String fontFamily, float fontSize, int fillColor,
                                           int vTextAlignment, boolean isBold, boolean isItalic, boolean hasUnderline, boolean hasStrikethrough, float lineSpacing){
        return mTouchContentManager.mAnnotationManager.addEqualScaleTextAnnotationByBookmark(bookmark, text, fontFamily, fontSize, fillColor, vTextAlignment,
                isBold, isItalic, hasUnderline, hasStrikethrough, lineSpacing);
    }

    public int modifyEqualScaleTextAnnotation(String id, String text, float fontSize, int fontColor, int vTextAlignment,
                                           boolean isBold, boolean isItalic, boolean hasUnderline, boolean hasStrikethrough){
        return mTouchContentManager.mAnnotationManager.modifyEqualScaleTextAnnotation(id, text, fontSize, fontColor, vTextAlignment,
                isBold, isItalic, hasUnderline, hasStrikethrough);
    }

    public void addStampByNameId(String nameId, String stampSvg){
        mTouchContentManager.mAnnotationManager.addStampByNameId(nameId, stampSvg);
    }

    public void drawAnnotationOperationCase(Canvas canvas, AnnotationModel annotation){
        mContentDrawTools.drawAnnotationOperationCase(canvas, annotation);
    }

    public void drawTempAnnotationOperationCase(Canvas canvas, AnnotationModel annotation){
        mContentDrawTools.drawTempAnnotationOperationCase(canvas, annotation);
    }

    //提供给外界的 自行设置当前绘制模型
    public void setAnnotationModel(AnnotationModel annotationModel) {
        if (mOFDViewCore.isConfigStickNote()) {
            if (this.mCurrentAnnotationModel != null) {
                this.mCurrentAnnotationModel.setTopSticky(false);
                if (annotationModel == null) {
                    if(!this.mCurrentAnnotationModel.isTopDraw()){
                        this.mCurrentAnnotationModel.free();
                    }
                }
            }
        }
        this.mCurrentAnnotationModel = annotationModel;
        if (mOFDViewCore.isConfigStickNote()) {
            if (this.mCurrentAnnotationModel != null) {
                this.mCurrentAnnotationModel.setTopSticky(true);
            }
        }
        mOFDViewCore.redraw();
        mOFDViewCore.redrawNoteView();
    }

    /**
     * Removing before adding moves an existing entry to the end of the list and keeps each model
     * in it only once.
     */
    public void addTopAnnotationModel(AnnotationModel annotationModel) {
        if(mTopAnnotationModels.contains(annotationModel)){
            mTopAnnotationModels.remove(annotationModel);
        }
        this.mTopAnnotationModels.add(annotationModel);
        mOFDViewCore.redraw();
        mOFDViewCore.redrawNoteView();
    }

    public void removeTopAnnotationModel(AnnotationModel annotationModel) {
        if (annotationModel != null) {
            annotationModel.free();
        }
        // 便签模式需要移除对应的便签视图
        if (annotationModel.getMode() == OFDView.MODE_NOTE_TEXT || annotationModel.getMode() == OFDView.MODE_NOTE_PEN) {
            mOFDViewCore.removeStickyView(annotationModel);
        }
        this.mTopAnnotationModels.remove(annotationModel);
        mOFDViewCore.redraw();
        mOFDViewCore.redrawNoteView();
    }

    /**
     * Does nothing unless a model is selected now. The changed annotation becomes a fresh model
     * with its own attribute view, and the core then takes it as both the current model and the
     * operated view.
     */
    public void onAnnitationModelChange(OFDAnnotation annotation) {
        AnnotationModel annotationModel = getAnnotationModel();
        if(annotationModel != null && annotation != null){
            AnnotationModel newModel = DataWrapper.getAnnotationModelInside(mOFDViewCore,annotation);
            if (newModel == null) {
                return;
            }
            View newView = mTouchContentManager.mAnnotationManager.getAnnotationAttributeView(newModel,newModel.getPage());
            newModel.setView(newView);
            mOFDViewCore.setAnnotationModel(newModel);
            mOFDViewCore.setOperateView(newView);
        }
    }

    //编辑完批注 使之生效
    public int saveAnnotationModel() {
        if (mCurrentAnnotationModel != null) {
            return mContentDrawTools.saveOprateAnnotation(mCurrentAnnotationModel, true, true);
        }
        return 0;
    }

    public int saveAnnotationModel(AnnotationModel m, boolean appendSave, boolean needReturnNewAnnotation) {
        if(m != null){
            return mContentDrawTools.saveOprateAnnotation(m, appendSave, needReturnNewAnnotation);
        }
        return 0;
    }

    public AnnotationModel getAnnotationModel() {
        return mCurrentAnnotationModel;
    }

    public List<AnnotationModel> getTopAnnotationModels() {
        return mTopAnnotationModels;
    }

    /**
     * Stored by its setter only; nothing else in this class reads it.
     */
    private RotateDegreeModel mRotateDegreeModel;//旋转角度模型

    public void setRotateDegreeModel(RotateDegreeModel model) {
        this.mRotateDegreeModel = model;
    }

    public Paint getEraserPaint() {
        return mEraserPaint;
    }

    /**
     * Re-renders the region ofdRectf, in page coordinates, of one page. Screen-space coordinates
     * are used when Utils can map the rect. The method returns early if the page has no original
     * or fit size.
     */
    public void updateBoundary(OFDRectF ofdRectf, int page, boolean hasThumbNail, int type, List<AnnotationStateListener> references){
        // ofdRectf为页面坐标
        OFDRectF targetRectF = ofdRectf;
        OFDRectF actualRectF = Utils.getScreenRect(mOFDViewCore,ofdRectf,page);

        if(actualRectF == null){
            if(ofdRectf == null){
                return;
            }
        }else{
            // 当设置Offset时，actualRectF已经切换了坐标系，已经与页面布局同一级
            targetRectF = actualRectF;
        }

        float[] optimalWH = mMapOptimalPagesWH.get(page);
        float[] wh = mMapPagesWH.get(page);

        if (wh == null || optimalWH == null) {
            return;
        }

        // RadioW当前适屏尺寸与页面实际尺寸的缩放系数
        float radioW;
        radioW = toCurrentScale(optimalWH[0]) / wh[0];

        // 放大后的区域大于可见区域时，替换页面中相交的部分
        if(ofdRectf.width() * ofdRectf.height() * radioW * radioW > (mContentRect.width() * mContentRect.height())){
            replaceBoundary(ofdRectf, page, type, references);
            mOFDViewCore.loadPages();
        }else{
            PartAsyncTask asyncTask = new PartAsyncTask(mOFDViewCore,null,null,ofdRectf,hasThumbNail,type,references);
            // Multiplying by dpi/25.4 treats the original width as millimetres and turns it into
            // pixels, so scale is the ratio from a full-page pixel render to the current fit
            // width.
            float thePDFPageWidth = wh[0] * mOFDViewCore.getDpi() / 25.4f;
            float scale = mOFDViewCore.toCurrentScale(optimalWH[0]) / thePDFPageWidth;

            asyncTask.executeOnExecutor(mOFDViewCore.getExecutorService(),page, targetRectF, scale);
        }
    }

    public void enableDoubleTap(boolean enable) {
        mTouchContentManager.enableDoubleTap(enable);
    }

    public void enabledScale(boolean enable) {
        mTouchContentManager.setEnabledScale(enable);
    }

    public void lockPage(boolean isLock) {
        mTouchContentManager.setLockPage(isLock);
    }

    public void enabledScroll(boolean enabled){
        mTouchContentManager.enabledScroll(enabled);
    }

    /**
     * Replaces every cached part of the page that meets the rect, with type 0 and no listeners.
     */
    public void replaceBoundary(OFDRectF ofdRectf, int page){
        replaceBoundary(ofdRectf, page, 0, null);
    }

    public void setEnabledMagnifier(boolean enabledMagnifier) {
        this.mEnabledMagnifier = enabledMagnifier;
    }

    public boolean isEnabledMagnifier() {
        return mEnabledMagnifier;
    }

    /**
     * Collects thumbnails and page parts of the given page whose bounds meet ofdRectf, then
     * replaces them all in one background task. A null ofdRectf means the whole page. If page info
     * is missing for any matching part, the method returns without starting the task.
     */
    public void replaceBoundary(OFDRectF ofdRectf, int page, int type, List<AnnotationStateListener> referenceAnnotation){
        List<PagePart> list = new ArrayList<>();
        List<PagePart> pageParts = new ArrayList<>();
        pageParts.addAll(mCacheManager.getThumbnails());
        pageParts.addAll(mCacheManager.getPageParts());

        for(int i = 0; i < pageParts.size(); i++){
            PagePart pagePart = pageParts.get(i);
            if(page == pagePart.getPage()){
                // 相对位置
                OFDRectF r = pagePart.getPageRelativeBounds();
                PageWH thePage = mOFDViewCore.getPageInfoMap().get(pagePart.getPage());
                if(thePage == null){
                    return;
                }
                float pw = thePage.getWidth();
                float ph = thePage.getHeight();
                // Part bounds are stored as fractions of the page, so they are scaled by page
                // size. Example: left 0.5 on a page 210 wide gives 105.
                OFDRectF rectF = new OFDRectF(r.left * pw, r.top * ph, r.right * pw, r.bottom * ph);
                if (ofdRectf == null) {
                    ofdRectf = new OFDRectF(0f, 0f, pw, ph);
                    if(isContentBox()){
                        // 按contentBox的位置偏移
                        ofdRectf.offset(thePage.getContentBox().left, thePage.getContentBox().top);
                    }
                }
                // A fresh copy is passed each time so every part is tested against the same
                // request rect.
                OFDRectF copyRectF = new OFDRectF(ofdRectf);
                // 内容页面坐标的外接矩形
                if(mOFDViewCore.isContentBox()){
                    RectF contentBox = thePage.getContentBox();
                    float r_pw = contentBox.width();
                    float r_ph = contentBox.height();
                    rectF = new OFDRectF(r.left * r_pw, r.top * r_ph, r.right * r_pw, r.bottom * r_ph);
                    rectF.offset(contentBox.left, contentBox.top);
                }
                boolean intersect = Utils.intersectionRectF(copyRectF, rectF);
                if (intersect) {
                    list.add(pagePart);
                }
            }
        }

        new ReplacePartAsyncTask(mOFDViewCore, list, type, referenceAnnotation).executeOnExecutor(mOFDViewCore.getExecutorService());
    }

    /**
     * 获取currentYOffset对应的页码
     *
     * @param currentYOffset
     * @return 未找到时为0，超出最后一页时为二分查找的结束位置
     */
    public int getPagePivotY(float currentYOffset) {
        return getPagePivotY(currentYOffset, mZoom);
    }

    /**
     * Binary search over pages in vertical mode; horizontal mode always gives 0. A page owns
     * offsets above its top up to its bottom plus one divider. Example: top 1010, fit height 1000,
     * zoom 1 and divider 10 give limit 2020, so an offset of 1500 returns that page. Offsets past
     * the last page's limit end with end at the last index, which is returned. A page with no fit
     * size gives 0.
     */
    public int getPagePivotY(float currentYOffset, float zoom){
        int start = 0;
        boolean isSwipeVertical = isSwipeVertical();// 当前滑动方式
        if (isSwipeVertical) {
            int end = getPageCount() - 1;
            float targetY;
            float pdfPageHeight;
            float limitY = 0;
            while (start <= end) {
                int position = (start + end) / 2;
                targetY = getVerticalPageTop(position, zoom);
                // 适屏尺寸
                float[] currentFitSize = mMapOptimalPagesWH.get(position);
                if(currentFitSize == null){
                    return 0;
                }
                pdfPageHeight = currentFitSize[1] * zoom;
                limitY = targetY + pdfPageHeight + getDivider();

                if (currentYOffset > limitY) {
                    // seek for next
                    start = position + 1;
                } else if (currentYOffset <= targetY) {
                    end = position - 1;
                } else {
                    return position;
                }
            }
            if( start > end && currentYOffset > limitY){
                return end;
            }
        }
        return 0;
    }

    public int getPagePivotX(float currentXOffset) {
        return getPagePivotX(currentXOffset, mZoom);
    }

    /**
     * Horizontal counterpart of getPagePivotY, returning 0 in vertical mode. A page is never
     * narrower than the visible width here, so a narrow page owns the whole screen width. Every
     * page after the first also owns the divider before its left edge.
     */
    public int getPagePivotX(float currentXOffset, float zoom){
        int start = 0;
        boolean isSwipeVertical = isSwipeVertical();// 当前滑动方式
        if (!isSwipeVertical) {
            int end = getPageCount() - 1;
            float targetX;
            float pdfPageWidth;
            while (start <= end) {
                int position = (start + end) / 2;
                targetX = getHorizontalPageLeft(position, zoom);
                // 适屏尺寸
                float[] currentFitSize = mMapOptimalPagesWH.get(position);
                // 页面宽度至少为可见区域的宽度
                pdfPageWidth = currentFitSize[0] * zoom < mContentRect.width() ? mContentRect.width() : currentFitSize[0] * zoom;
                float limitX = pdfPageWidth + targetX;

                if (position != 0) {
                    targetX -= getDivider();
                }
                if (currentXOffset > limitX) {
                    // seek for next
                    start = position + 1;
                } else if (currentXOffset < targetX) {
                    end = position - 1;
                } else {
                    return position;
                }
            }
        }
        return 0;
    }

    /**
     * Builds a colour matrix that keeps the identity layout but scales red, green, blue and alpha
     * by the matching channel of protectColor over 255. Example: a colour with red 255, green 204
     * and blue 153 keeps red, cuts green to 0.8 and blue to 0.6. Turning the mode off drops the
     * filter, so content draws unfiltered.
     */
    public void setProtectEye(boolean protectEye, int protectColor) {
        mIsProtectEye = protectEye;
        if (protectEye) {
            int red = Color.red(protectColor);
            int green = Color.green(protectColor);
            int blue = Color.blue(protectColor);
            int alpha = Color.alpha(protectColor);
            float[] mColorMatrix = {1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0};
            mColorMatrix[0] = red / (float)255;
            mColorMatrix[6] = green / (float)255;
            mColorMatrix[12] = blue / (float)255;
            mColorMatrix[18] = alpha / (float)255;
            ColorMatrix colorMatrix = new ColorMatrix(mColorMatrix);
            mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        } else {
            mColorMatrixColorFilter = null;
        }
        mOFDViewCore.redraw();
    }

    public boolean isProtectEye() {
        return mIsProtectEye;
    }

    /**
     * Records the document position under the top-left corner of the visible area before a size
     * change and marks the location as preset, so the same spot can be brought back after layout.
     * Nothing is recorded when that corner lies on no page.
     */
    public void beforeSizeChange(){
        float[] xy = mOFDViewCore.getRealXYPage(getContentRect().left, getContentRect().top);
        if(xy != null){
            setDefaultRealXYPage(xy[0], xy[1], (int)xy[2]);
            isPreSetLocation = true;
        }
    }
    /**
     * Also makes the given page current and sets the default page index to -1.
     */
    public void setDefaultRealXYPage(float x, float y, int page){
        mDefaultRealX = x;
        mDefaultRealY = y;
        mDefaultRealPage = page;
        mCurrentPage = mDefaultRealPage;
        mDefaultPage = -1;
    }

    /**
     * 获取坐标所在的页面
     * @param x
     * @param y
     * @param check 为false时横向滑动也判定y是否在页面内
     * @return 未找到时为-1
     */
    public int getXYPage(float x, float y, boolean check) {
        int page = -1;
        boolean isSwipeVertical = isSwipeVertical();// 当前滑动方式
        if (isSwipeVertical) {
            // getPagePivotY never returns -1, so the fallback below is not reached from here.
            int startPage = getPagePivotY(Math.abs(getCurrentYOffset()));
            if(startPage == -1){
                startPage = mCurrentPage - 1 < 0 ? 0 : getCurrentPage() - 1;
            }
            for(int i = startPage; i < getPageCount(); i++){
                float[] currentFitSize = mMapOptimalPagesWH.get(i);
                if(currentFitSize == null){
                    continue;
                }
                float originalUserPageTop = getVerticalPageTop(i);
                float originalUserPageBottom = originalUserPageTop + toCurrentScale(currentFitSize[1]);
                float originalUserPageLeft = calculateGabW(i, true);
                float originalUserPageRight = originalUserPageLeft + toCurrentScale(currentFitSize[0]);
                if(x >= originalUserPageLeft && x <= originalUserPageRight){
                    if(y >= originalUserPageTop && y <= originalUserPageBottom){
                        page = i;
                        break;
                    }
                }
            }
        } else {
            int startPage = mCurrentPage - 1 < 0 ? 0 : getCurrentPage() - 1;
            for(int i = startPage; i < getPageCount(); i++){
                float[] currentFitSize = mMapOptimalPagesWH.get(i);
                if(currentFitSize == null){
                    continue;
                }
                float originalUserPageLeft = getHorizontalPageLeft(i) + calculateGabW(i, true);
                float originalUserPageRight = originalUserPageLeft + toCurrentScale(currentFitSize[0]);
                if(x >= originalUserPageLeft && x <= originalUserPageRight){
                    page = i;
                    // 不跳过判定时，y不在页面区域内则视为未选中页面
                    if(!check && (y < calculateGabW(i, false) || y - calculateGabW(i, false) > toCurrentScale(currentFitSize[1]))){
                        page = -1;
                    }
                    break;
                }
            }
        }
        return page;
    }

    public Map<Integer, float[]> getMapPagesWH() {
        return mMapPagesWH;
    }

    public Map<Integer, float[]> getMapOptimalPagesWH() {
        return mMapOptimalPagesWH;
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return mPageInfoMap;
    }

    public Map<Integer, List<AnnotationModel>> getMapNotes(){
        return mMapNotes;
    }

    // 设置所有页面的笔记，并刷新新旧笔记所在的页面
    public void setMapNotes(Map<Integer, List<AnnotationModel>> notes){
        List<Integer> old = null;
        Set<Integer> pagesOld = mMapNotes.keySet();
        if(pagesOld != null && pagesOld.size() > 0){
            old = new ArrayList<>(pagesOld);
        }
        mMapNotes.clear();
        mMapNotes.putAll(notes);

        List<Integer> now = null;
        Set<Integer> pagesNow = mMapNotes.keySet();
        if(pagesNow != null && pagesNow.size() > 0){
            now = new ArrayList<>(pagesNow);
        }

        List<Integer> toUpdate = new ArrayList<>();
        if(old != null){
            toUpdate.addAll(old);
        }
        if(now != null){
            toUpdate.removeAll(now);
            toUpdate.addAll(now);
        }

        if(toUpdate.size() > 0){
            Map<Integer, List<AnnotationStateListener>> updateMap = new HashMap<>();
            for(Integer npage : toUpdate){
                updateMap.put(npage, null);
            }
            mOFDViewCore.updateNotePath(updateMap);
        }
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        this.mSingleLandScapeFill = singleLandScapeFill;
    }

    public boolean isSingleLandScapeFill() {
        return mSingleLandScapeFill;
    }

    public void setSinglePortraitFill(boolean singlePortraitFill) {
        this.mSinglePortraitFill = singlePortraitFill;
    }

    public boolean isSinglePortraitFill() {
        return mSinglePortraitFill;
    }

    /*
     * Keeps the layout and editing state behind an OFD page viewer. calculateOptimalWidthAndHeight
     * turns the raw page sizes in mMapPagesWH into fitted sizes for the content rectangle that
     * setPadding derives from the view's padding. It also records where pages sit: running tops when
     * scrolling vertically, and counts of earlier page widths when scrolling horizontally.
     * calculateGabW, the zoom limits and the offsets then work from those fitted sizes. The class also
     * holds the page part being edited and the pen and eraser edits, which saveEraserAnnot turns into
     * annotations. reset and release drop all of this, and reset must run before a new layout because
     * the page maxima only ever grow.
     */


    /**
     * Fills mMapOptimalPagesWH with a fitted {width, height} for every page whose raw size is
     * known, and skips pages with no entry. It also updates the tallest and widest fitted sizes
     * and the position tables for the current scroll direction. It reads mContentRect, so
     * setPadding must have run first.
     */
    public void calculateOptimalWidthAndHeight() {
        float pageWidth;
        float pageHeight;
        Map<Float, Integer> mTempMapPrePagesLeft = new HashMap<>();
        int orientation = mOFDViewCore.getContext().getResources().getConfiguration().orientation;
        float commonWidth = mContentRect.width();
        float commonHeight = mContentRect.height();
        float top = 0f;
        for (int i = 0; i < getPageCount(); i++) {
            float[] doubleWH = mMapPagesWH.get(i);
            if (doubleWH == null) {
                continue;
            }
            // Width over height of the raw page; for example a 600x800 page gives 0.75.
            float ratio = doubleWH[0] / doubleWH[1];
            pageWidth = commonWidth;
            // Starts by fitting the page to the content width: a 1080-wide content area with ratio
            // 0.75 gives floor(1080 / 0.75) = 1440.
            pageHeight = (float) Math.floor(pageWidth / ratio);
            if (!isSwipeVertical()) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!mOFDViewCore.isSingleLandScapeFill()) {
                        // Without fill mode a page taller than the viewport is scaled down to the
                        // viewport height instead. In a 1920x1080 landscape area the 0.75 page
                        // starts at 1920x2560, then becomes 1080 tall and floor(0.75 * 1080) = 810
                        // wide.
                        if (pageHeight > commonHeight) {
                            pageHeight = commonHeight;
                            pageWidth = (float) Math.floor(ratio * commonHeight);
                        }
                    } else {
                        // Fill mode keeps the width-fitted size even when it is taller than the
                        // viewport, so the page has to be scrolled within itself.
                        pageHeight = (float) Math.floor(commonWidth / ratio);
                        pageWidth = commonWidth;
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!mOFDViewCore.isSinglePortraitFill()) {
                        if (pageHeight > commonHeight) {
                            pageHeight = commonHeight;
                            pageWidth = (float) Math.floor(ratio * commonHeight);
                        }
                    } else {
                        pageHeight = (float) Math.floor(commonWidth / ratio);
                        pageWidth = commonWidth;
                    }
                }
            }
            // Stretches any page narrower than the content width up to that width in vertical
            // mode, scaling its height by the same factor.
            if (isSwipeVertical() && pageWidth < (mContentRect.width())) {
                pageHeight = pageHeight * ((mContentRect.width()) / pageWidth);
                pageWidth = (mContentRect.width());
            }
            mMapOptimalPagesWH.put(i, new float[]{pageWidth, pageHeight});
            // These maxima are only ever raised here; reset sets them back to zero.
            if (pageHeight > mMaxOptimalPageHeight) {
                mMaxOptimalPageHeight = pageHeight;
            }
            if (pageWidth > mMaxOptimalPageWidth) {
                mMaxOptimalPageWidth = pageWidth;
            }
            // Vertical mode stores each page's top as the sum of all earlier fitted heights. For
            // heights 1440 and 1200 the tops are 0 and 1440.
            if (isSwipeVertical()) {
                mMapPrePagesTop.put(i, top);
                top += pageHeight;
            } else {
                // Horizontal mode stores, for page i, a copy of how many earlier pages have each
                // fitted width. For widths 810, 810, 900 the copies are {}, {810=1} and {810=2}.
                // The copy is needed because the running map keeps changing after it is stored.
                Map<Float, Integer> floatIntegerMap = new HashMap<>();
                floatIntegerMap.putAll(mTempMapPrePagesLeft);
                mMapPrePagesLeft.put(i, floatIntegerMap);
                int mGongSu;
                if (mTempMapPrePagesLeft.containsKey(pageWidth)) {
                    mGongSu = mTempMapPrePagesLeft.get(pageWidth);
                } else {
                    mGongSu = 0;
                }
                ++mGongSu;
                mTempMapPrePagesLeft.put(pageWidth, mGongSu);

            }

        }
        // After the layout changes, pulls the vertical offset back so it cannot scroll past the
        // end, judged by getVerticalPageTop(getPageCount()) minus the viewport height.
        if (isSwipeVertical()) {
            if (-mCurrentYOffset > getVerticalPageTop(getPageCount()) - (mContentRect.height())) {
                mCurrentYOffset = -(getVerticalPageTop(getPageCount()) - (mContentRect.height()));
            }
        } else {
            // Adds one extra entry at index getPageCount() that counts the widths of all pages,
            // for use as the end of the whole horizontal strip.
            Map<Float, Integer> floatIntegerMap = new HashMap<>();
            floatIntegerMap.putAll(mTempMapPrePagesLeft);
            mMapPrePagesLeft.put(getPageCount(), floatIntegerMap);
        }
    }

    /**
     * set padding, it will affect the content size
     */
    public void setPadding() {
        // Content rectangle = measured view size minus padding. For a 1080x1920 view with 20
        // padding on every side this gives (20, 20, 1060, 1900).
        int paddingLeft = mOFDViewCore.getPaddingLeft();
        int paddingTop = mOFDViewCore.getPaddingTop();
        int paddingRight = mOFDViewCore.getPaddingRight();
        int paddingBottom = mOFDViewCore.getPaddingBottom();

        mContentRect.left = paddingLeft;
        mContentRect.top = paddingTop;
        mContentRect.right = mOFDViewCore.getMeasuredWidth() - paddingRight;
        mContentRect.bottom = mOFDViewCore.getMeasuredHeight() - paddingBottom;
        // When the document is shorter than the viewport, the offset is set to half the spare
        // space so the pages sit centred. A total of 1500 in a 1920-high area gives (1920 - 1500)
        // / 2 = 210.
        if (isSwipeVertical()) {
            if (getVerticalPageTop(getPageCount()) < (mContentRect.height())) {
                mCurrentYOffset = -(getVerticalPageTop(getPageCount()) - (mContentRect.height())) / 2;
            }
        }
        mOFDViewCore.redraw();
    }

    /**
     * Same as the three-argument form, using the current zoom.
     */
    public float calculateGabW(int pageInex, boolean fill) {
        return calculateGabW(pageInex, mZoom, fill);
    }

    /**
     * Returns the margin used to centre a page, never below zero, and 0 when the page has no
     * fitted size. In vertical mode it is the horizontal spare space halved when fill is true,
     * otherwise 0. For width 1080, page width 810 and zoom 1 that is 135.
     */
    public float calculateGabW(int page, float zoom, boolean fill) {
        float gabW = 0;
        if (isSwipeVertical()) {
            float[] doubleSize = mMapOptimalPagesWH.get(page);
            if (doubleSize == null) {
                return gabW;
            }
            if (fill) {
                gabW = ((mContentRect.width()) - zoom * doubleSize[0]) / 2;
            }
            if (gabW < 0) {
                gabW = 0;
            }
        } else {
            float[] doubleSize = mMapOptimalPagesWH.get(page);
            if (doubleSize == null) {
                return gabW;
            }
            float height = mContentRect.height();

            if (fill) {
                // 宽度填充
                gabW = ((mContentRect.width()) - zoom * doubleSize[0]) / 2;
            } else {
                // Without fill, horizontal mode centres the page vertically. While the tallest
                // zoomed page still fits, it centres in the viewport height; otherwise it centres
                // within the tallest page. Height 1080 with tallest 1080 at zoom 1 takes the
                // second branch, giving (1080 - 1000) / 2 = 40 for a 1000-high page.
                if ((zoom * mMaxOptimalPageHeight) < height) {
                    // 高度填充
                    gabW = (height - zoom * doubleSize[1]) / 2;
                } else {
                    gabW = (mMaxOptimalPageHeight * zoom - zoom * doubleSize[1]) / 2;
                }
            }
            if (gabW < 0) {
                gabW = 0;
            }
        }
        return gabW;
    }

    /**
     * Stores the page part being edited and redraws; both branches redraw. It then hands the
     * boundary, page, update type and listeners to replaceBoundary. Any exception, including one
     * from a null pagePart, is swallowed.
     */
    public void setUpdatePagePart(PagePart pagePart, boolean lastUpdate, OFDRectF boundary, int readyUpdateType, List<AnnotationStateListener> listeners) {
        try {
            mUpdatePagePart = pagePart;
            if (lastUpdate) {
                mOFDViewCore.redraw();
            } else {
                mOFDViewCore.redraw();
            }

            replaceBoundary(boundary, pagePart.getPage(), readyUpdateType, listeners);
        } catch (Exception ignored) {

        }
    }

    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots() {
        return mMapPenAnnots;
    }

    public HashMap<Integer, List<EraserPath>> getMapEraserPaths() {
        return mMapEraserPaths;
    }

    /**
     * Frees both bitmaps of the edited page part and clears it before the redraw, so the redraw no
     * longer draws them. Type 1 then redraws that page's writing and type 2 drops that page's
     * eraser cache; any other type does neither. Listeners are notified last, and all exceptions
     * are swallowed.
     */
    public void clearUpdatePagePart(int rePageNum, int readyUpdateType, List<AnnotationStateListener> listeners) {
        try {
            if (mUpdatePagePart != null) {
                Utils.recycleBitmap(mUpdatePagePart.getContentBitmap());
                Utils.recycleBitmap(mUpdatePagePart.getAnnotBitmap());
            }
            this.mUpdatePagePart = null;
            mOFDViewCore.redraw();
            if (readyUpdateType == 1) {
                List<Integer> rePageNumList = new ArrayList<>();
                rePageNumList.add(rePageNum);
                mOFDViewCore.redrawWrites(Arrays.asList(rePageNum));
            } else if (readyUpdateType == 2) {
                mCacheManager.recycleEraserCache(rePageNum);
            }
            Utils.forEachAnnotationStateListener(listeners);
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes eraser touch events straight to the annotation manager of the touch handler.
     */
    public void eraserMotionEvent(MotionEvent motionEvent) {
        mTouchContentManager.mAnnotationManager.eraserMotionEvent(motionEvent);
    }

    public void setConfigurationChanged(boolean configurationChanged) {
        this.mConfigurationChanged = configurationChanged;
    }

    /**
     * Runs under eraserLock. It turns every pen annotation model of every page into an
     * OFDAnnotation, leaving out null results. When refresh is true it asks for the boundaries of
     * the touched pages to be updated with type 2. Both maps are cleared whatever the outcome, so
     * a second call returns an empty list.
     */
    public List<OFDAnnotation> saveEraserAnnot(boolean refresh) {
        synchronized (eraserLock) {
            List<OFDAnnotation> list = new ArrayList<>();
            if (mMapPenAnnots.size() > 0) {
                List<Integer> rePageList = new ArrayList<>();
                for (Integer integer : mMapPenAnnots.keySet()) {
                    List<AnnotationModel> modelList = mMapPenAnnots.get(integer);
                    for (int i = 0; i < modelList.size(); i++) {
                        OFDAnnotation annot = mContentDrawTools.savePenEraserAnnotation(modelList.get(i));
                        if (annot != null) {
                            list.add(annot);
                        }
                    }
                    if (!rePageList.contains(integer)) {
                        rePageList.add(integer);
                    }
                }
                if (rePageList.size() != 0) {
                    if (refresh) {
                        mOFDViewCore.updateMultiBoundary(rePageList, 2);
                    }
                }
            }
            mMapEraserPaths.clear();
            mMapPenAnnots.clear();
            Logger.i("ContentManager", "saveEraserAnnot" + list.size());
            return list;
        }
    }


    public Document getDocument() {
        return mDocument;
    }

    public int getPageCount() {
        return documentPageCount;
    }

    public void setDefaultPage(int page) {
        this.mDefaultPage = page;
    }

    /**
     * 设置背景
     * @param backgroundColor color
     */
    public void setPageBackgroundColor(int backgroundColor) {
        this.mPageBackgroundColor = backgroundColor;
        mOFDViewCore.redraw();
    }

    /**
     * While any of the three writing modes is active, the getter also overwrites the stored flag
     * with false. Vertical scrolling therefore stays off even after that mode ends, until
     * setSwipeVertical is called again.
     */
    public boolean isSwipeVertical() {
        if (mOFDViewCore.isIflyetkWrite() || mOFDViewCore.isHWPaperWrite() || mOFDViewCore.isHanWangWrite()) {
            mSwipeVertical = false;
        }
        return mSwipeVertical;
    }

    /**
     * Ignores a request for vertical scrolling while any of the three writing modes is on.
     */
    public void setSwipeVertical(boolean swipeVertical) {
        if (mOFDViewCore.isIflyetkWrite() || mOFDViewCore.isHWPaperWrite() || mOFDViewCore.isHanWangWrite()) {
            this.mSwipeVertical = false;
        } else {
            this.mSwipeVertical = swipeVertical;
        }
    }

    public boolean isContentBox() {
        return mContentBox;
    }

    public boolean isAnnotBox() {
        return mAnnotBox;
    }

    public float getContentBoxPadding() {
        return mContentBoxPadding;
    }

    public boolean isBoxEqualWidth() {
        return mBoxEqualWidth;
    }

    private float mContentBoxPadding;

    public void setContentBox(boolean contentBox, boolean annotBox, float contentBoxPadding, boolean boxEqualWidth) {
        this.mContentBox = contentBox;
        this.mAnnotBox = annotBox;
        this.mContentBoxPadding = contentBoxPadding;
        this.mBoxEqualWidth = boxEqualWidth;
    }

    public void setMaxVerticalBoxRectF(RectF maxBoxRect) {
        this.mMaxVerticalBoxRectF = maxBoxRect;
    }

    /**
     * Returns a copy, so callers can change it without touching the stored box. Each edge is
     * widened to its limit if the limit is set: stored left 50 with a limit of 30 gives 30, while
     * a limit of 70 leaves 50.
     */
    public RectF getMaxVerticalBoxRectF() {
        RectF boxRectF = new RectF(mMaxVerticalBoxRectF);
        if (!Float.isNaN(mMinVerticalBoxLeft)) {
            if (boxRectF.left > mMinVerticalBoxLeft) {
                boxRectF.left = mMinVerticalBoxLeft;
            }
        }
        if (!Float.isNaN(mMinVerticalBoxRight)) {
            if (boxRectF.right < mMinVerticalBoxRight) {
                boxRectF.right = mMinVerticalBoxRight;
            }
        }
        return boxRectF;
    }

    public void setMaxHorizontalBoxRectF(RectF maxBoxRect) {
        this.mMaxHorizontalBoxRectF = maxBoxRect;
    }

    public RectF getMaxHorizontalBoxRectF() {
        RectF boxRectF = new RectF(mMaxHorizontalBoxRectF);
        if (!Float.isNaN(mMinHorizontalBoxLeft)) {
            if (boxRectF.left > mMinHorizontalBoxLeft) {
                boxRectF.left = mMinHorizontalBoxLeft;
            }
        }
        if (!Float.isNaN(mMinHorizontalBoxRight)) {
            if (boxRectF.right < mMinHorizontalBoxRight) {
                boxRectF.right = mMinHorizontalBoxRight;
            }
        }
        return boxRectF;
    }

    public void setEqualContentBoxMinValue(float minVerticalLeft, float minVerticalRight, float minHorizontalLeft, float minHorizontalRight) {
        mMinVerticalBoxLeft = minVerticalLeft;
        mMinVerticalBoxRight = minVerticalRight;
        mMinHorizontalBoxLeft = minHorizontalLeft;
        mMinHorizontalBoxRight = minHorizontalRight;
    }

    public float getCurrentXOffset() {
        return mCurrentXOffset;
    }

    public float getCurrentYOffset() {
        return mCurrentYOffset;
    }

    /**
     * Scales a page-space length by the current zoom: 100 at zoom 2 gives 200.
     */
    public float toCurrentScale(float size) {
        return size * mZoom;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * 隐藏批注
     *
     * @param isHideAnnotation
     */
    public void setHideAnnotation(boolean isHideAnnotation) {
        this.mIsHideAnnotation = isHideAnnotation;
        if (getDocument() != null) {
            mCacheManager.recycle();
            mOFDViewCore.deleteRenderCanche();
            mOFDViewCore.loadPages();
        }
    }

    public boolean isHideAnnotation() {
        return mIsHideAnnotation;
    }

    public boolean isEnabledClickAnnot() {
        return mEnabledClickAnnot;
    }

    public void enabledClickAnnot(boolean enabledClickAnnot) {
        this.mEnabledClickAnnot = enabledClickAnnot;
    }

    public void enabledClickAllUserAnnot(boolean allUserAnnot) {
        this.mEnabledClickAllUserAnnot = allUserAnnot;
    }

    public boolean isEnabledClickAllUserAnnot() {
        return mEnabledClickAllUserAnnot;
    }

    public void enableLongPress(boolean enabledLongPress) {
        this.mEnabledLongPress = enabledLongPress;
    }

    public boolean isEnabledLongPress() {
        return mEnabledLongPress;
    }

    public float getZoom() {
        return mZoom;
    }

    public float getBeforeZoom() {
        return mBeforeZoom;
    }
    
    public void setPassiveCacheRadio(float value) {
        mCacheManager.setPassiveCacheRadio(value);
    }

    /**
     * Exact float comparison, so any zoom that differs at all from mMinZoom counts as zoomed.
     */
    public boolean isZoomed() {
        return mZoom != mMinZoom;
    }

    public float getMinZoom() {
        return mMinZoom;
    }

    public void setMinZoom(float minZoom) {
        this.mMinZoom = minZoom;
    }

    /**
     * Clamped to the maximum zoom at the time it is set.
     */
    public void setDoubleZoom(float doubleZoom) {
        this.mDoubleZoom = doubleZoom;
        if (doubleZoom > mMaxZoom) {
            mDoubleZoom = mMaxZoom;
        }
    }

    public float getDoubleZoom() {
        // Clamped again on read because setMaxZoom may lower the maximum later: a double zoom of 5
        // read after the maximum drops to 3 returns 3.
        return mDoubleZoom > mMaxZoom ? mMaxZoom : mDoubleZoom;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.mMaxZoom = maxZoom;
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    /**
     * Reloads pages only when onPause has recorded a pause, since that is when the cache was
     * dropped.
     */
    public void onResume() {
        if (isOnPause) {
            mOFDViewCore.loadPages();
        }
    }

    /**
     * Frees cached page content while paused and sets the flag that onResume checks.
     */
    public void onPause() {
        mCacheManager.recycle();
        isOnPause = true;
    }

    /**
     * Clears the edited page part first, with type 0 and no listeners, so it only frees bitmaps
     * and redraws. The document is closed and set to null before reset clears the rest of the
     * layout and annotation state.
     */
    public void release() {
        clearUpdatePagePart(0, 0, null);
        mOFDViewCore.clearAnnotationModel();
        mUnderline = null;
        mOfdTextList.clear();
        if (mDocument != null) {
            mDocument.close();
            mDocument = null;
        }
        reset();
        mMapNotes.clear();
    }

    /**
     * Besides emptying every layout map, it zeroes the page maxima, the offsets and the zoom.
     * Without that, values from the old document would leak into the next
     * calculateOptimalWidthAndHeight, which only raises the maxima.
     */
    public void reset() {
        // 退出沉浸式写字
        mOFDViewCore.exitImmerseWrite();
        mMaxOptimalPageHeight = 0.0f;
        mMaxOptimalPageWidth = 0.0f;
        mCurrentXOffset = 0.0f;
        mCurrentYOffset = 0.0f;
        mTopAnnotationModels.clear();
        mConfigurationChanged = false;
        mCacheManager.recycle();
        mMapEraserPaths.clear();
        mMapPenAnnots.clear();
        mMapPagesWH.clear();
        clearInfoMap();
        mMapOptimalPagesWH.clear();
        mMapPrePagesTop.clear();
        mMapPrePagesLeft.clear();
        mBookMarks.clear();
        clearSemantics();
        mZoom = 1.0f;
        mBeforeZoom = 1.0f;
    }

    private void clearInfoMap() {
        mPageInfoMap.clear();
    }

    /**
     * Frees the default page, watermark and bookmark bitmaps; the runtime watermark bitmap only
     * when that watermark exists.
     */
    public void recycle() {
        Utils.recycleBitmap(defaultBitmap);
        Utils.recycleBitmap(testWatermarkBitmap);
        if (mRunTimeWater != null) {
            Utils.recycleBitmap(mRunTimeWater.bitmap);
        }
        Utils.recycleBitmap(bookmarkBitmap);
    }

    /**
     * Deselects the current annotation and empties the list of top annotation models.
     */
    public void clear() {
        mCurrentAnnotationModel = null;
        mTopAnnotationModels.clear();
    }

    public void onError(Throwable ex) {
    }

    /**
     * Asks the view for every page's size in order, passing the box padding and equal-width
     * settings. Calling setStop(true) ends the loop before the next page is requested.
     */
    class PreLoadThread extends Thread {
        private boolean stop;

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        @Override
        public void run() {
            for (int i = 0; i < getPageCount(); i++) {
                if (stop) {
                    break;
                }
                mOFDViewCore.getPageWH(i, mOFDViewCore.getContentBoxPadding(), mOFDViewCore.isBoxEqualWidth());
            }
        }
    }
}
