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
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentManager {
    /**
     * Page sizes in page units keyed by page index; getMatrix divides by the stored width to get
     * the page-to-screen scale.
     */
    private Map<Integer, float[]> mMapPagesWH = new HashMap<>();
    /**
     * Fitted page sizes keyed by page index, unscaled by zoom; index 0 is width and 1 is height.
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();
    /**
     * Unscaled top of each page in the vertical layout; getVerticalPageTop multiplies it by zoom
     * and adds dividers.
     */
    private Map<Integer, Float> mMapPrePagesTop = new HashMap<>();
    /**
     * For each page, a map from a preceding page width to how many preceding pages have that
     * width, summed by getHorizontalPageLeft.
     */
    private Map<Integer, Map<Float, Integer>> mMapPrePagesLeft = new HashMap<>();

    /**
     * Page-space point that getOffsetXY turns into scroll offsets; getOffsetXY subtracts the
     * content box origin from it in place.
     */
    private float mDefaultRealX;
    private float mDefaultRealY;
    private SearchText mOfdText; // 定位文字

    /**
     * Search hits set by setOfdTextList; mOfdText is the one currently selected.
     */
    private List<SearchText> mOfdTextList = new ArrayList<>();

    /**
     * Page that getOffsetXY uses for the matrix and content box of mDefaultRealX/Y.
     */
    private int mDefaultRealPage = 0;
    private TouchContentManager mTouchContentManager;
    private OFDViewCore mOFDViewCore;

    /**
     * Last fold state applied to all note annotations by setNoteAnnotFold(boolean).
     */
    private boolean isNoteAnnotFold;
    /**
     * Per-page note button switch; pages without an entry count as enabled.
     */
    private HashMap<Integer, Boolean> mapStickyButtonEnable = new HashMap<>();


    /**
     * Chooses between the vertical layout (pages stacked by top) and the horizontal one (pages
     * placed by left) in every mapping below.
     */
    private boolean mSwipeVertical = false;

    /**
     * The draw area for the content
     */
    private RectF mContentRect = new RectF();
    /**
     * The current zoom level
     */
    private float mZoom = 1f;

    /**
     * Page draw X offset
     */
    private float mCurrentXOffset = 0;
    /**
     * Page draw Y offset
     */
    private float mCurrentYOffset = 0;

    public AnnotationModel mCurrentAnnotationModel;

    /**
     * Per-page annotation view visibility; a page without an entry reads as visible.
     */
    private Map<Integer, Boolean> mMapAnnotViewVisible = new HashMap<>();
    /**
     * Per-page admin flag; a page without an entry reads as not admin.
     */
    private Map<Integer, Boolean> mMapAdmin = new HashMap<>();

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
        // With content boxes on, page coordinates are measured from the box origin, so the point
        // is shifted before it goes through the matrix.
        if (mOFDViewCore.isContentBox()) {
            PageWH pageWH = (PageWH) mOFDViewCore.getPageInfoMap().get(mDefaultRealPage);
            if (null != pageWH) {
                mDefaultRealX = mDefaultRealX - pageWH.getContentBox().left;
                mDefaultRealY = mDefaultRealY - pageWH.getContentBox().top;
            }
        }
        // A 1x1 rect stands for the point so that computeBounds gives its transformed position in
        // rect.left/top.
        p.addRect(mDefaultRealX, mDefaultRealY, mDefaultRealX + 1, mDefaultRealY + 1, Path.Direction.CCW);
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
            PageWH pageWH = (PageWH) mOFDViewCore.getPageInfoMap().get(page);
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
                PageWH pageWH2 = (PageWH) mOFDViewCore.getPageInfoMap().get(page);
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
            if (mode == 26 || mode == 30
                    || mode == 31 || mode == 29) {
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
            if (annotationModel.getMode() == 50) {
                annotationModel.setStickyResourceId(0L);
                annotationModel.setStickyNoteBitmap(null);
            } else if (annotationModel.getMode() == 51) {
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

}
