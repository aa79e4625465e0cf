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





}
