/*
 * Holds the scroll, zoom and page-size state of a paged document view and turns requests such as
 * jumping to a page, resizing the content rect, reloading or ending a fling into new offsets that
 * are passed to moveTo or to animations on OFDViewCore. Offsets are the negated distance of a
 * page's top or left edge within the laid-out page strip. Vertical mode mostly moves
 * mCurrentYOffset and horizontal mode mCurrentXOffset. Per-page sizes come from mMapPagesWH and
 * mMapOptimalPagesWH. Render callbacks store finished bitmaps in the CacheManager and ask the core
 * to redraw, and showPage and updaterPage keep mCurrentPage in step through onPageChanged.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RunTimeTextWatermark;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OFDView content manager
 */
public class ContentManager {

    /**
     * Runtime watermark drawn over the view: type 0 carries text settings and type 1 a bitmap;
     * null means none is set.
     */
    private RunTimeTextWatermark mRunTimeWater;

    /**
     * Page numbers whose pen layer was reported empty when rendered; entries are appended without
     * a duplicate check.
     */
    private List<Integer> mHidePenThumbPart = new ArrayList<>();

    /**
     * Page numbers whose note layer was reported empty when rendered, kept the same way as the pen
     * list.
     */
    private List<Integer> mHideNoteThumbPart = new ArrayList<>();

    /**
     * Page that reload jumps to; -1 instead reapplies the offsets returned by getOffsetXY.
     */
    private int mDefaultPage = 0;

    private OFDViewCore mOFDViewCore;

    private ContentDrawTools mContentDrawTools;

    /** 触摸管理器 */
    private TouchContentManager mTouchContentManager;

    /** 缓存管理器 */
    private CacheManager mCacheManager;

    private TextPaint mRuntimeWatermarkPaint;

    private boolean mSwipeVertical = false;

    /**
     * View area the pages are laid out in; a zero width means it has not been set yet, and reload
     * then skips positioning.
     */
    private RectF mContentRect = new RectF();

    private float mZoom = 1.0F;

    /**
     * Scroll offsets of the page strip; jumpTo sets them to a negated page top or left, so they
     * are zero or negative once scrolled into the document.
     */
    private float mCurrentXOffset = 0;

    private float mCurrentYOffset = 0;

    private int mCurrentPage;

    private boolean mIsScaleing;

    /**
     * Largest optimal page height and width, used by rectifyScrollOffsetY for centring;
     * setContentRect zeroes both.
     */
    private float mMaxOptimalPageHeight;

    private float mMaxOptimalPageWidth;

    /**
     * Per page {width, height, flag}: flag 1 when the size was fetched for that page, 0 when it
     * was copied from the preloaded page as an estimate.
     */
    private Map<Integer, float[]> mMapPagesWH = new HashMap<>();

    /**
     * Per page optimal size, index 0 width and index 1 height, in unscaled units that
     * toCurrentScale converts to the current zoom.
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();

    /**
     * A quarter of the system long-press timeout (125 ms with the usual 500 ms) unless replaced
     * through setLongPressTimeout.
     */
    private long mLongPressTimeout = ViewConfiguration.getLongPressTimeout() / 4;

    private HashMap<Integer, List<AnnotationModel>> mMapPenAnnots = new HashMap<>();

    /**
     * Cleared on reload; onBitmapEraserAnnot reads eraser paths from the core's map, not from this
     * one.
     */
    private HashMap<Integer, List<EraserPath>> mMapEraserPaths = new HashMap<>();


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

}
