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
package com.dorvador.ofdview.content;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.MathUtils;
import com.dorvador.ofdview.tools.ToastUtil;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentManager {

    private Document mDocument;

    /**
     * When this is set and rotated (non-zero theta), moveTo recomputes its rotation centre in view
     * coordinates after every scroll.
     */
    public AnnotationModel mCurrentAnnotationModel;

    /**
     * 最大的optimal页面的宽度
     */
    private float mMaxOptimalPageWidth;

    /**
     * 最大的optimal页面的高度
     */
    private float mMaxOptimalPageHeight;

    /**
     * In horizontal mode this page's height limits the vertical offset. moveTo sets it to the last
     * page when vertical scrolling reaches the bottom.
     */
    private int mCurrentPage;

    private CacheManager mCacheManager;

    private PagesLoader mPagesLoader;

    private OFDViewCore mOFDViewCore;

    private ContentDrawTools mContentDrawTools;

    /**
     * Page index to unscaled {width, height}. Every use here passes the values through
     * toCurrentScale before comparing them with screen sizes.
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();

    /**
     * Both hidden-thumb lists are cleared at the start of every moveTo.
     */
    private List<Integer> mHidePenThumbPart = new ArrayList<>();
    private List<Integer> mHideNoteThumbPart = new ArrayList<>();
    /**
     * Insertion-ordered by default, because jumpToCurrentSemantic uses the first entry.
     * setCurrentSemantics replaces the map with whatever map the caller passes.
     */
    private HashMap<Integer, ArrayList<GraphicUnit>> mSemanticMap = new LinkedHashMap<>();
    private boolean mSwipeVertical = false;

    /**
     * 内容的MaxRect
     */
    private RectF mContentRect = new RectF();

    /**
     * Passed to the pages loader on every load; zoomCenteredRelativeTo multiplies it.
     */
    private float mZoom = 1.0F;

    /**
     * Offsets are the translation of the content origin in view pixels. Moving content left or up
     * makes them negative, and moveTo keeps X at or below 0.
     */
    private float mCurrentXOffset = 0.0F;

    private float mCurrentYOffset = 0.0F;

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
        mSemanticMap.clear();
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
}
