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
package com.dorvador.ofdview.content;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.tasks.PartAsyncTask;
import com.dorvador.ofdview.tasks.ReplacePartAsyncTask;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentManager{

    private OFDViewCore mOFDViewCore;

    // 原型尺寸
    private Map<Integer, float[]> mMapPagesWH = new HashMap<>();
    // 适屏尺寸
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();
    // 所有页面信息
    private Map<Integer, PageWH> mPageInfoMap = new HashMap<>();
    // 保存所有页面的笔记
    private Map<Integer, List<AnnotationModel>> mMapNotes = new HashMap<>();

    // 缓存的页面，图片
    private CacheManager mCacheManager;

    // 绘制Tools
    private ContentDrawTools mContentDrawTools;
    // 可见区域的宽高
    private RectF mContentRect = new RectF();

    private TouchContentManager mTouchContentManager;

    public AnnotationModel mCurrentAnnotationModel;

    public List<AnnotationModel> mTopAnnotationModels = new ArrayList<>();

    /**
     * Zoom used by the one-argument page pivot lookups; nothing shown here changes it from 1.
     */
    private float mZoom = 1f;

    boolean mIsProtectEye;

    private Paint mEraserPaint;

    private ColorMatrixColorFilter mColorMatrixColorFilter;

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
        if (annotationModel.getMode() == 51 || annotationModel.getMode() == 50) {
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

    private boolean mEnabledMagnifier;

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
    private float mDefaultRealX;
    private float mDefaultRealY;
    private int mDefaultRealPage = 0;
    private int mDefaultPage = 0;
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
    private boolean isPreSetLocation;
    private int mCurrentPage;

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

    /**
     * Landscape fill starts on and portrait fill starts off; this class only stores these flags
     * for its callers.
     */
    private boolean mSingleLandScapeFill = true;

    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        this.mSingleLandScapeFill = singleLandScapeFill;
    }

    public boolean isSingleLandScapeFill() {
        return mSingleLandScapeFill;
    }

    private boolean mSinglePortraitFill = false;

    public void setSinglePortraitFill(boolean singlePortraitFill) {
        this.mSinglePortraitFill = singlePortraitFill;
    }

    public boolean isSinglePortraitFill() {
        return mSinglePortraitFill;
    }
}
