/*
 * Holds the page viewer's zoom, scroll offsets and interaction mode, and paints per-page overlays
 * onto the view canvas. The zoom methods work from the zoom and offsets as they stand: they scale
 * the old offsets by the zoom ratio so a chosen screen point stays still, then hand the result to
 * moveTo. The drawing methods share one way of finding visible pages. In vertical swipe they take
 * the pages at the top and bottom of the viewport. In horizontal swipe they take the current page
 * plus one neighbour on each side. Each page rectangle is built from mMapOptimalPagesWH scaled by
 * toCurrentScale.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RunTimeTextWatermark;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentManager {
    private OFDViewCore mOFDViewCore;
    private ContentDrawTools mContentDrawTools;
    private CacheManager mCacheManager;
    private TouchContentManager mTouchContentManager;
    /**
     * Page index to {width, height} before scaling; every overlay passes these through
     * toCurrentScale, and a page with no entry gets no size.
     */
    private Map<Integer, float[]> mMapOptimalPagesWH = new HashMap<>();

    /**
     * Both default to true, so the pre-load logo and licence line show on blank pages until
     * showPreLogo or showLicenseInfo turns them off.
     */
    private boolean mShowLicenseInfo = true, mShowPreLogo = true;
    private Bitmap defaultBitmap;
    private RunTimeTextWatermark mRunTimeWater;
    private String mPreLoadText;
    /**
     * Kept equal to mSpecialPaint's text size by setPreLoadTextSize, because the logo and text
     * layout uses it as the height of the text line.
     */
    private float mSpecialTextSize;
    private float mSpecialDivider;
    private TextPaint mRuntimeWatermarkPaint;
    private Paint mBgPaint, mSpecialPaint;
    private Bitmap bookmarkBitmap;
    private int bookMarkPaddingRight;
    private MagnifierModel mMagnifierModel;

    /**
     * Viewport rectangle; its width bounds horizontal panning, and its height sets the bottom edge
     * used to find the last visible page.
     */
    private RectF mContentRect = new RectF();
    private float mZoom = 1.0F;
    private Bitmap testWatermarkBitmap;
    /**
     * The drawing code negates these offsets to get the content coordinate at the viewport's
     * top-left, so scrolling forward makes them negative.
     */
    private float mCurrentXOffset = 0;
    private float mCurrentYOffset = 0;
    protected int mPageBackgroundColor = Color.WHITE;

    /**
     * Zoom in effect before the last zoomTo, which zoomCenteredTo needs to map the still-unscaled
     * offsets to a page.
     */
    private float mBeforeZoom = 1.0F;
    /**
     * Interaction mode; setMode filters it and uses it to turn annotation rendering on or off.
     */
    protected int mMode = 0;
    private boolean mBookmarkVisible;
    /**
     * Page indices that carry a bookmark; drawBookMark checks visible pages against this list.
     */
    private List<Integer> mBookMarks = new ArrayList<>();
    /**
     * Rebuilt on every drawDefultBackground pass with the pages that were just painted.
     */
    private List<Integer> mVisiblePages = new ArrayList<>();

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
        if (isReadOnlyMode() && mode != 0 && mode != 43) {
            return;
        }
        mMode = mode;

        Logger.i("ContentManager", "setMode" + mode);
        // Entering mode 12 clears the pending annotation model, unless that model is in mode 50.
        if (mMode == 12) {
            AnnotationModel mAnnotationModel = mOFDViewCore.getAnnotationModel();
            if (mAnnotationModel != null && mAnnotationModel.getMode() != 50) {
                mOFDViewCore.clearAnnotationModel();
            }
        }
        // 当标注时，将标注显示在画布上
        if ((mode <= 0 || mode == 26 || mode == 30 || mode == 31
                || mode == 29 || mode == 28 || mode == 38
                || mode == 50 || mode == 51)) {
            // Non-positive modes and the listed drawing modes turn annotation rendering off; every
            // other mode turns it on.
            enableAnnotationRendering(false);
        } else {
            enableAnnotationRendering(true);
        }

        // 切换到模式22以外时，删除未连接的修订移动批注
        if (mode != 22 && mOFDViewCore.getReviseMoveAnnot() != null && !mOFDViewCore.getReviseMoveAnnot().isConnecting()) {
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
}
