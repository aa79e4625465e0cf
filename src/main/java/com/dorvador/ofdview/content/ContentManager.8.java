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
package com.dorvador.ofdview.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RunTimeTextWatermark;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TouchContentManager: 触摸事件处理
 * CacheManager: 缓存管理
 * ContentDrawTools: draw相关工具
 */
public class ContentManager {
    /**
     * Set by setConfigurationChanged and set back to false by reset.
     */
    public boolean mConfigurationChanged;

    private OFDViewCore mOFDViewCore;

    /**
     * 书Document
     */
    private Document mDocument;
    /**
     * Value returned by getPageCount; every per-page loop in this class runs from 0 to this count.
     */
    private int documentPageCount;
    /**
     * 手动设置最小缩放比
     */
    private float mMinZoom = 1f;
    /**
     * 每页默认的宽高
     */
    private Map<Integer, float[]> mMapPagesWH = new HashMap<>();
    /**
     * 每页实际的宽高
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();
    /**
     * 每页距离顶部的高度
     */
    private Map<Integer, Float> mMapPrePagesTop = new HashMap<>();
    /**
     * 统计对应尺寸的文档页个数
     */
    private Map<Integer, Map<Float, Integer>> mMapPrePagesLeft = new HashMap<>();
    /**
     * 页面宽高信息
     */
    private Map<Integer, PageWH> mPageInfoMap = new HashMap<>();
    /**
     * 文本选择列表
     */
    private List<SearchText> mOfdTextList = new ArrayList<>();
    /**
     * 最大页高度
     */
    private float mMaxOptimalPageHeight;
    /**
     * 最大页宽度
     */
    private float mMaxOptimalPageWidth;
    /**
     * 加载对象
     */
    private CacheManager mCacheManager;
    /**
     * 绘制主要类
     */
    private ContentDrawTools mContentDrawTools;
    /**
     * 触摸内容管理界面
     */
    private TouchContentManager mTouchContentManager;
    /**
     * 当前页
     */
    private int mCurrentPage;
    /**
     * 绘制默认页面
     */
    private Bitmap defaultBitmap;
    /**
     * 双击缩放
     */
    private float mDoubleZoom = 2f;
    /**
     * 最大缩放比
     */
    private float mMaxZoom = 7f;

    /**
     * Keyed by page number; cleared only by release.
     */
    private Map<Integer, List<AnnotationModel>> mMapNotes = new HashMap<>();
    /**
     * 当前选中批注
     */
    public AnnotationModel mCurrentAnnotationModel;
    /**
     * 从后到前批注集合
     */
    public List<AnnotationModel> mTopAnnotationModels = new ArrayList<>();
    /**
     * 默认显示页
     */
    private int mDefaultPage = 0;
    /**
     * 是否垂直滑动
     */
    private boolean mSwipeVertical = false;

    private boolean mIsHideAnnotation;
    /**
     * 是否启用点击批注
     */
    private boolean mEnabledClickAnnot = true;

    private boolean mEnabledClickAllUserAnnot = false;
    /**
     * 是否启用长按
     */
    private boolean mEnabledLongPress = true;
    /**
     * 内容区域
     */
    private RectF mContentRect = new RectF();
    /**
     * 当前缩放比
     */
    private float mZoom = 1.0f;

    /**
     * The X and Y offsets start at zero and go negative as the content scrolls; the vertical clamp
     * in calculateOptimalWidthAndHeight compares -mCurrentYOffset against the scrollable length.
     */
    private float mCurrentXOffset = 0.0f;

    private float mCurrentYOffset = 0.0f;
    /**
     * 上一次改变时的缩放比
     */
    private float mBeforeZoom = 1.0f;
    /**
     * 是否已暂停
     */
    private boolean isOnPause;

    private List<Integer> mBookMarks = new ArrayList<>();

    /**
     * Lock for saveEraserAnnot, so that converting and clearing the pen and eraser maps happens as
     * one step.
     */
    private Object eraserLock = new Object();

    /**
     * Keyed by page number; the getters below return these live maps, so callers change this state
     * directly.
     */
    private HashMap<Integer, List<AnnotationModel>> mMapPenAnnots = new HashMap<>();

    private HashMap<Integer, List<EraserPath>> mMapEraserPaths = new HashMap<>();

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
     * 当前编辑页
     */
    private PagePart mUpdatePagePart;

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
     * White until setPageBackgroundColor changes it; each change triggers a redraw.
     */
    protected int mPageBackgroundColor = Color.WHITE;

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

    private boolean mContentBox = false;

    private boolean mAnnotBox = true;
    private RectF mMaxVerticalBoxRectF;
    private RectF mMaxHorizontalBoxRectF;
    /**
     * NaN means no lower limit is set; the box getters then leave that edge of the stored
     * rectangle as it is.
     */
    private float mMinVerticalBoxLeft = Float.NaN;
    private float mMinVerticalBoxRight = Float.NaN;
    private float mMinHorizontalBoxLeft = Float.NaN;
    private float mMinHorizontalBoxRight = Float.NaN;

    private float mContentBoxPadding;

    private boolean mBoxEqualWidth;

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

    private Bitmap testWatermarkBitmap;

    private RunTimeTextWatermark mRunTimeWater;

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

    private Underline mUnderline;
    private Bitmap bookmarkBitmap;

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
