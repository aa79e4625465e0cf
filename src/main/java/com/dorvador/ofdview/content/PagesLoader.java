/*
 * Decides which parts of the document to render for the current viewport and queues render tasks
 * on the shared OFDViewCore. loadPages copies the current offsets into xOffset and yOffset, then
 * calls loadVisible. loadVisible finds the first and last visible pages, drops pen and note caches
 * outside that range, and queues page thumbnails, pen layers and note layers. When the view is
 * zoomed in, or partial rendering is off, it also splits pages into 1024-unit tiles through
 * loadRowRelative, loadColRelative, loadHolder and loadCell. Every page-dependent step goes
 * through realPageInfo, which makes sure the page size is known before its callback runs, and one
 * cacheOrder counter stamps each cache lookup and task.
 */
package com.dorvador.ofdview.content;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.MathUtils;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 页面预加载
 */
public class PagesLoader {
    private static final String TAG = "PagesLoader";
    /**
     * Tile address most recently passed through loadHolder, so an identical consecutive request is
     * skipped; loadVisible resets it to null after the vertical row pass.
     */
    private Holder mHolder;
    /**
     * Normalized whole-page region (0..1 on both axes), used as the target rect for page, pen,
     * note and eraser thumbnails.
     */
    private final OFDRectF thumbnailRect = new OFDRectF(0, 0, 1, 1);
    /**
     * Set by loadPages and loadEraserAnnot to -max(currentXOffset, 0), so it is never positive and
     * is 0 whenever the current offset is zero or negative; tile column math reads it.
     */
    private float xOffset;
    /**
     * Same rule as xOffset, applied to the vertical offset, and used for tile row math.
     */
    private float yOffset;
    /**
     * Counter incremented before every cache query or task submission, so each lookup and task
     * carries a larger order value than the one before.
     */
    private long cacheOrder;
    private OFDViewCore ofdViewCore;

    public PagesLoader(OFDViewCore ofdViewCore) {
        this.ofdViewCore = ofdViewCore;
    }

    /**
     * Returns the page unchanged when it lies in [0, pageCount), else -1; with 10 pages, 9 passes
     * and 10 gives -1.
     */
    private int documentPage(int page) {
        if (page >= 0 && page < ofdViewCore.getPageCount()) {
            return page;
        }
        return -1;
    }

    //根据偏移量获取页码及分块的行列
    public Holder getPageAndCoordsByOffset(float offset) {
        Holder holder = new Holder();
        // The sign is dropped so the offset is treated as a distance into the document.
        offset = Math.abs(offset);
        int page = ofdViewCore.getPagePivotY(offset);
        holder.page = page;
        // getPagePivotY gives -1 when no page lies at this offset; row and col then keep their
        // default 0.
        if (page == -1) {
            return holder;
        }

        if (ofdViewCore.isSwipeVertical()) {
            // Row is the distance below the page top in 1024-unit steps; offset 3000 with page top
            // 1000 gives floor(2000/1024) = 1.
            holder.row = MathUtils.floor((offset - ofdViewCore.getVerticalPageTop(page)) / 1024.f);
            holder.col = MathUtils.floor(xOffset / 1024.f);
        } else {
            // Distance from the page's left edge, after removing the leading gap; offset 2500,
            // page left 300 and gap 100 give 2100, so column 2.
            float left = offset - ofdViewCore.getHorizontalPageLeft(page) - ofdViewCore.calculateGabW(page, true);
            holder.col = MathUtils.floor(left / 1024.f);
            // A negative distance means the offset falls in the gap before the page, so the first
            // column is used.
            if (left < 0) {
                holder.col = 0;
            }
            holder.row = MathUtils.floor(yOffset / 1024.f);
        }

        return holder;
    }

    //加载缩略图
    private void loadThumbnail(final int page, boolean isScroll) {
        // Runs only after the page size is known; the size actually used comes from the
        // optimal-size map filled after that computation.
        realPageInfo(page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                float[] pageInfo = ofdViewCore.getMapOptimalPagesWH().get(page);
                if (pageInfo == null) {
                    return;
                }
                float scaledWidth = pageInfo[0];
                float scaledHeight = pageInfo[1];
                //“isThumbnailLoad()=true”时加载缩略图；页面高宽比大于3倍时不加载缩略图
                if (!ofdViewCore.isThumbnailLoad() || pageInfo[1] / pageInfo[0] > 3) {
                    ofdViewCore.setClearPart(false);
                } else {
                    // A normal quality below 1 also switches clear-part off, but the thumbnail is
                    // still queued.
                    if (ofdViewCore.getNormalQuality() < 1) {
                        ofdViewCore.setClearPart(false);
                    }
                    cacheOrder++;
                    // A render task is added only when the cache manager reports it has no
                    // thumbnail for this page.
                    if (!ofdViewCore.getCacheManager().getPartIfContained(page, thumbnailRect, true, cacheOrder)) {
                        ofdViewCore.addRenderingPageTask(page, scaledWidth, scaledHeight, thumbnailRect, true, cacheOrder);
                    }
                }
            }
        });

    }


    //加载笔记数据
    private void loadPenPath(final int page, boolean isScroll, final boolean isRefresh) {
        Logger.i(TAG, "loadPenPath:isScroll=" + isScroll + "  !ofdViewCore.isRefrshPen()=" + !ofdViewCore.isRefrshPen());
        //滚动状态时不加载；ofdViewCore.isRefrshPen()=true时才加载
        if (!isScroll && ofdViewCore.isRefrshPen()) {
            if (!ofdViewCore.isSwipeVertical()) {
                if (page != ofdViewCore.getCurrentPage()) {
                    return;
                }
            }
        } else {
            return;
        }
        //处理当前页面信息
        realPageInfo(page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                float[] pageInfo = ofdViewCore.getMapOptimalPagesWH().get(page);
                if (pageInfo == null) {
                    return;
                }
                cacheOrder++;
                // Region of the page that pen strokes need; a null result means nothing to draw,
                // so no task is queued.
                OFDRectF pageVisibleRect = Utils.calcuPagePenVisible(ofdViewCore, page, pageInfo);
                if (pageVisibleRect == null) {
                    return;
                }
                // The full pen layer is skipped while the scroll bar is being dragged, so dragging
                // queues at most the thumbnail.
                if (!ofdViewCore.isScrollBarScrolling()) {
                    ofdViewCore.addRenderingPenTask(page, pageInfo[0], pageInfo[1], pageVisibleRect, null, false, cacheOrder, isRefresh);
                }
                //页面高宽比小于3倍时才加载笔记缩略图
                if (pageInfo[1] / pageInfo[0] < 3 && (!ofdViewCore.isScrollBarScrolling() || ofdViewCore.getCacheManager().getPenThumbnailCache(page) == null)) {
                    ofdViewCore.addRenderingPenTask(page, pageInfo[0], pageInfo[1], thumbnailRect, pageVisibleRect, true, cacheOrder, true);

                }
            }
        });
    }

    //加载便签数据
    private void loadNotePath(final int page, boolean isScroll, final List<AnnotationStateListener> lastNoteStateListener) {
        // Nothing is done unless sticky notes are configured.
        if (!ofdViewCore.isConfigStickNote()) {
            return;
        }
        Logger.i(TAG, "loadNotePath:isScroll=" + isScroll + "  !ofdViewCore.isRefrshPen()=" + !ofdViewCore.isRefrshPen());

        //滚动状态时不加载；ofdViewCore.isRefrshPen()=true时才加载
        if (!isScroll && ofdViewCore.isRefrshPen()) {
            if (!ofdViewCore.isSwipeVertical()) {
                if (page != ofdViewCore.getCurrentPage()) {
                    return;
                }
            }
        } else {
            return;
        }

        realPageInfo(page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                float[] pageInfo = ofdViewCore.getMapOptimalPagesWH().get(page);
                if (pageInfo == null) {
                    return;
                }
                cacheOrder++;
                OFDRectF pageVisibleRect = Utils.calcuPagePenVisible(ofdViewCore, page, pageInfo);
                if (pageVisibleRect == null) {
                    return;
                }
                // The note-state listeners go only with the full-size task; the thumbnail task
                // below gets null.
                ofdViewCore.addRenderingNoteTask(page, pageInfo[0], pageInfo[1], pageVisibleRect, null, false, cacheOrder, lastNoteStateListener);
                //页面高宽比小于3倍时才加载便签缩略图
                if (pageInfo[1] / pageInfo[0] < 3) {
                    ofdViewCore.addRenderingNoteTask(page, pageInfo[0], pageInfo[1], thumbnailRect, pageVisibleRect, true, cacheOrder, null);

                }
            }
        });
    }

    //获取页面宽高信息，尚未计算时在后台计算后再回调
    private void realPageInfo(final int page, final OnPageInfoCallBack callBack) {
        // pageInfo[2] acts as a flag: 0 means the size is not computed yet. The map entry must
        // already exist for this page.
        synchronized (this) {
            final float[] pageInfo = ofdViewCore.getMapPagesWH().get(page);
            if (pageInfo[2] == 0) {
                // The size is computed on the executor, and the result is written into the same
                // array that is stored in the map. Calls made before that job sets the flag each
                // submit another computation.
                ofdViewCore.getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        final float[] pageWH = ofdViewCore.getPageWH(page, ofdViewCore.getContentBoxPadding(), ofdViewCore.isBoxEqualWidth());
                        pageInfo[0] = pageWH[0];
                        pageInfo[1] = pageWH[1];
                        pageInfo[2] = 1;
                        ofdViewCore.getMapPagesWH().put(page, pageInfo);
                        // Optimal sizes are recomputed after each new page size, so callbacks read
                        // an up-to-date optimal-size map.
                        ofdViewCore.calculateOptimalWidthAndHeight();
                        ((Activity) ofdViewCore.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onCallback();
                                }
                            }
                        });

                    }
                });
            } else {
                if (callBack != null) {
                    callBack.onCallback();
                }
            }
        }
    }


    //按行加载可视区内的页面分块
    private void loadRowRelative(int y) {
        // y is a screen row start in 1024 steps; subtracting it from the current offset gives that
        // row's document position.
        float currentY = ofdViewCore.getCurrentYOffset() - y;
        float abs;
        int firstPageY;
        int lastPageY;
        // For rows after the first, compare the previous row's position with this one. If they
        // fall on different pages, the rows skipped by the page break are loaded: the next row of
        // the first page, row 0 of every page in between, and row 0 of the last page.
        if (y > 0) {
            // E.g. offset -5000 and y = 2048: the previous row sits at 6024 and this row at 7048;
            // if those are pages 2 and 3, page 2 gets its next row and page 3 gets row 0.
            abs = Math.abs(ofdViewCore.getCurrentYOffset() - (y - 1024.0f));  //上一行可视区的底部Y坐标
            firstPageY = ofdViewCore.getPagePivotY(abs);
            lastPageY = ofdViewCore.getPagePivotY(Math.abs(currentY));
            if (firstPageY != -1 && firstPageY < lastPageY) {
                Holder holder = new Holder();
                holder.page = firstPageY;
                // One row past the one holding the previous row's position, i.e. the first row of
                // that page not yet covered.
                holder.row = MathUtils.floor((abs - ofdViewCore.getVerticalPageTop(firstPageY)) / 1024.f) + 1;
                holder.col = MathUtils.floor(xOffset / 1024.0f);
                loadHolder(holder);
                if (lastPageY - firstPageY > 1) {
                    for (int i = firstPageY + 1; i < lastPageY; i++) {
                        holder = new Holder();
                        holder.page = i;
                        holder.row = 0;
                        holder.col = MathUtils.floor(xOffset / 1024.0f);
                        loadHolder(holder);
                    }
                }

                holder = getPageAndCoordsByOffset(currentY);
                // A row of 1 or more means this row starts below the page top, so the page's first
                // row is loaded explicitly.
                if (holder.row >= 1) {
                    holder.row = 0;
                    loadHolder(holder);
                }
            }

        }

        // The tile row at this y itself, loaded once the page size is known.
        Holder holder = getPageAndCoordsByOffset(currentY);
        if (documentPage(holder.page) < 0) {
            return;
        }
        final Holder finalHolder = holder;
        realPageInfo(holder.page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                loadHolder(finalHolder);
            }
        });
    }


    public void loadHolder(Holder holder) {
        int documentPage = documentPage(holder.page);
        // Invalid pages, including -1 from an offset past the document, are ignored.
        if (documentPage < 0) {
            return;
        }

        // Consecutive identical requests are dropped; mHolder is updated before loading so
        // re-entry with the same tile also stops.
        if (holder.equals(mHolder)) {
            return;
        }

        this.mHolder = holder;

        int firstCol = MathUtils.floor(xOffset / 1024.0f);
        // Columns span from xOffset to xOffset plus the content width, end exclusive; xOffset 0
        // and width 1080 give columns 0 and 1.
        int numCols = MathUtils.ceil((xOffset + ofdViewCore.getContentRect().width()) / 1024.0f);

        for (int col = firstCol; col < numCols; col++) {
            loadCell(holder.page, holder.row, col);
        }
    }

    private void loadColRelative(final int page) {
        realPageInfo(page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                // Horizontal mode: same left-edge distance as in getPageAndCoordsByOffset, clamped
                // to column 0 when inside the leading gap.
                float left = Math.abs(ofdViewCore.getCurrentXOffset()) - ofdViewCore.getHorizontalPageLeft(page) - ofdViewCore.calculateGabW(page, true);
                int firstCol = MathUtils.floor(left / 1024.0f);
                if (left < 0) {
                    firstCol = 0;
                }

                int numCols = MathUtils.ceil((left + ofdViewCore.getContentRect().width()) / 1024.0f);
                // Both the column and row loops include their upper bounds, so one extra tile is
                // tried; loadCell discards tiles that start past the page edge.
                for (int col = firstCol; col <= numCols; col++) {
                    int firstRow;
                    // The vertical gap above the page; rows start counting only after it.
                    float uGabH = ofdViewCore.calculateGabW(page, false);
                    if (yOffset < uGabH) {
                        firstRow = 0;
                    } else {
                        firstRow = MathUtils.floor((yOffset - uGabH) / 1024.0f);
                    }

                    int numRows = MathUtils.ceil((yOffset + ofdViewCore.getContentRect().height()) / 1024.0f);
                    for (int row = firstRow; row <= numRows; row++) {
                        loadCell(page, row, col);
                    }
                }
            }
        });
    }

    //加载可视区域页面
    public void loadVisible(float scale, boolean isScroll, Map<Integer, List<AnnotationStateListener>> lastNoteStateListener, boolean isRefresh) {
        // Visible page range, taken from the pages under the top and bottom edges (vertical) or
        // the left and right edges (horizontal) of the content area.
        int firstPageX = 0, lastPageX = 0;
        if (ofdViewCore.isSwipeVertical()) {
            //可视区第一页的位置
            firstPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - 0));
            //可视区最后一页的位置
            lastPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - ofdViewCore.getContentRect().height()));
        } else {
            firstPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset()));
            lastPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset() - ofdViewCore.getContentRect().width()));
        }

        //回收可视区以外页面的笔记和便签缓存
        List<Integer> pageList = new ArrayList<>();
        // Pages past the last document page are left out of the keep list.
        for (int i = firstPageX; i <= lastPageX; i++) {
            if (i <= ofdViewCore.getPageCount() - 1) {
                pageList.add(i);
            }
        }
        // Pending pen and note tasks are dropped, and their caches are recycled for every page
        // outside the visible list, before new work is queued.
        ofdViewCore.removeAllPenTasks();
        ofdViewCore.removeAllNoteTasks();
        ofdViewCore.getCacheManager().recyclePenCacheThanPages(pageList);
        ofdViewCore.getCacheManager().recycleNoteCacheThanPages(pageList);
        //先加载当前页
        loadThumbnail(ofdViewCore.getCurrentPage(), isScroll);
        if (isRefresh) {
            loadPenPath(ofdViewCore.getCurrentPage(), isScroll, false);
        }
        List<AnnotationStateListener> currentNoteStateListener = null;
        if (lastNoteStateListener != null) {
            currentNoteStateListener = lastNoteStateListener.get(ofdViewCore.getCurrentPage());
        }
        loadNotePath(ofdViewCore.getCurrentPage(), isScroll, currentNoteStateListener);


        // The current page is skipped because it was already handled above.
        for (int page = firstPageX; page <= lastPageX + 1; page++) {
            if (page != ofdViewCore.getCurrentPage() && page <= ofdViewCore.getPageCount() - 1) {
                //可视区后一页只加载缩略图
                loadThumbnail(page, isScroll);
                if (page < lastPageX + 1) {
                    if (isRefresh) {
                        loadPenPath(page, isScroll, false);
                    }
                    List<AnnotationStateListener> annotationStateListeners = null;
                    if (lastNoteStateListener != null) {
                        annotationStateListeners = lastNoteStateListener.get(page);
                    }
                    loadNotePath(page, isScroll, annotationStateListeners);
                }
            }
        }

        // Tiles are loaded only when not scrolling, and only when zoomed in or clear-part mode is
        // off.
        if (!isScroll) {
            //放大或非部分渲染（高清）
            if (scale > 1 || !ofdViewCore.isClearPart()) {
                if (ofdViewCore.isSwipeVertical()) {
                    // Steps through the content height plus one extra row; height 2000 gives y =
                    // 0, 1024 and 2048.
                    for (int y = 0; y < ofdViewCore.getContentRect().height() + 1024; y += 1024) {
                        loadRowRelative(y);
                    }
                    // Cleared so the next pass does not skip its first tile as a repeat.
                    mHolder = null;
                } else {
                    loadColRelative(ofdViewCore.getCurrentPage());
                }
            }
        }

        // Only in vertical mode with a portrait content area: thumbnails of the neighbouring pages
        // are preloaded, and the view is re-anchored.
        if (ofdViewCore.isSwipeVertical() && ofdViewCore.getContentRect().height() > ofdViewCore.getContentRect().width()) {
            // Maps the content-area centre to a document point; the result holds x, y and the page
            // index.
            float[] docXYPage = ofdViewCore.getDocXYPage(ofdViewCore.getContentRect().centerX(), ofdViewCore.getContentRect().centerY());
            preload(firstPageX, lastPageX, isScroll);
            if (docXYPage != null) {
                float pageX = docXYPage[0], pageY = docXYPage[1];
                float dx, dy;
                final int page = (int) docXYPage[2];
                Path path = new Path();
                // A 1x1 rect at that point is passed through the page's matrix to find where that
                // point now lies on screen.
                path.addRect(pageX, pageY, pageX + 1, pageY + 1, Path.Direction.CCW);
                path.transform(ofdViewCore.getMatrix(page));

                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // Shifts so that point returns to the content centre; with bounds.left 900 and
                // width 1080, dx = -360.
                dx = -bounds.left + ofdViewCore.getContentRect().width() / 2;
                dy = -bounds.top + ofdViewCore.getContentRect().height() / 2;
                ofdViewCore.moveTo(dx, dy, false, true);
            }
        }
    }

    public void updatePenPath(List<Integer> refreshPenPages) {
        try {
            // A null or empty list means nothing to refresh.
            if (refreshPenPages == null || refreshPenPages.size() == 0) {
                return;
            }
            int firstPageX = 0, lastPageX = 0;
            if (ofdViewCore.isSwipeVertical()) {
                //可视区第一页的位置
                firstPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - 0));
                //可视区最后一页的位置
                lastPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - ofdViewCore.getContentRect().height()));
            } else {
                firstPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset()));
                lastPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset() - ofdViewCore.getContentRect().width()));
            }
            Logger.i(TAG, "updatePenPath:first=" + firstPageX + "  lastPage=" + lastPageX);
            for (int i = 0; i < refreshPenPages.size(); i++) {
                int page = refreshPenPages.get(i);
                // Visible pages reload with isScroll false and isRefresh true, but still pass
                // loadPenPath's refresh gate. Pages outside the range have their pen cache
                // recycled.
                if (page >= firstPageX && page <= lastPageX) {
                    loadPenPath(page, false, true);
                } else {
                    ofdViewCore.getCacheManager().recyclePenCache(page);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void updateNotePath(Map<Integer, List<AnnotationStateListener>> noteStateListeners) {
        try {
            if (noteStateListeners == null || noteStateListeners.size() == 0) {
                return;
            }
            int firstPageX = 0, lastPageX = 0;
            if (ofdViewCore.isSwipeVertical()) {
                //可视区第一页的位置
                firstPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - 0));
                //可视区最后一页的位置
                lastPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - ofdViewCore.getContentRect().height()));
            } else {
                firstPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset()));
                lastPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset() - ofdViewCore.getContentRect().width()));
            }
            Logger.i(TAG, "updateNotePath:first=" + firstPageX + "  lastPage=" + lastPageX);
            // Visible pages reload their notes with their own listeners. For other pages the note
            // cache is recycled and their listeners are handed to
            // Utils.forEachAnnotationNoteStateListener.
            for (int page : noteStateListeners.keySet()) {
                if (page >= firstPageX && page <= lastPageX) {
                    loadNotePath(page, false, noteStateListeners.get(page));
                } else {
                    ofdViewCore.getCacheManager().recycleNoteCache(page);
                    List<AnnotationStateListener> annotationStateListeners = noteStateListeners.get(page);
                    Utils.forEachAnnotationNoteStateListener(annotationStateListeners);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //预加载前后页的缩略图
    private void preload(int firstPageX, int lastPageX, boolean isScroll) {
        // Only neighbours that exist are loaded: the page before the first visible one and the
        // page after the last.
        if (firstPageX - 1 >= 0) {
            loadThumbnail(firstPageX - 1, isScroll);
        }

        if (lastPageX + 1 < ofdViewCore.getPageCount()) {
            loadThumbnail(lastPageX + 1, isScroll);
        }
    }

    //加载页面的一个分块
    private void loadCell(final int page, final int row, final int col) {
        float[] pageInfo = ofdViewCore.getMapOptimalPagesWH().get(page);
        if (pageInfo == null) {
            return;
        }
        // The optimal size is scaled to the current zoom, so a tile is 1024 units of the on-screen
        // page size.
        float scaledWidth = ofdViewCore.toCurrentScale(pageInfo[0]);
        float scaledHeight = ofdViewCore.toCurrentScale(pageInfo[1]);

        // Tile origin as a fraction of the page; with scaled width 2500, column 2 starts at
        // 0.8192.
        float left = col * 1024.0f / scaledWidth;
        float top = row * 1024.0f / scaledHeight;
        // Tiles starting past the page edge are dropped, which absorbs the extra columns and rows
        // tried by the callers.
        if (left > 1 || top > 1) {
            return;
        }
        float curWidth = 1024.0f / scaledWidth;
        float cutHeight = 1024.0f / scaledHeight;
        // The last tile is clipped to the page edge; in the example, a width of 0.4096 becomes 1 -
        // 0.8192 = 0.1808.
        curWidth = left + curWidth > 1 ? 1 - left : curWidth;
        cutHeight = top + cutHeight > 1 ? 1 - top : cutHeight;
        OFDRectF renderRect = new OFDRectF(left, top, left + curWidth, top + cutHeight);
        cacheOrder++;
        // Queued only when the cache manager has no matching tile; the false argument marks this
        // as a tile, not a thumbnail.
        if (!ofdViewCore.getCacheManager().getPartIfContained(page, renderRect, false, cacheOrder)) {
            ofdViewCore.addRenderingPageTask(page, scaledWidth, scaledHeight, renderRect, col, row, false, cacheOrder);
        }
    }

    public void loadPages(float scale, boolean isScroll, Map<Integer, List<AnnotationStateListener>> noteStateListener, boolean isRefresh) {
        // The offsets are recorded first because loadVisible and the tile loaders read xOffset and
        // yOffset.
        xOffset = -MathUtils.max(ofdViewCore.getCurrentXOffset(), 0);
        yOffset = -MathUtils.max(ofdViewCore.getCurrentYOffset(), 0);
        loadVisible(scale, isScroll, noteStateListener, isRefresh);
    }

    //加载可视区域页面橡皮檫相关的
    public void loadEraserAnnot() {
        // Same offset snapshot and visible-range computation as in loadVisible, but the range is
        // not clamped to the page count here.
        xOffset = -MathUtils.max(ofdViewCore.getCurrentXOffset(), 0);
        yOffset = -MathUtils.max(ofdViewCore.getCurrentYOffset(), 0);

        int firstPageX = 0, lastPageX = 0;
        if (ofdViewCore.isSwipeVertical()) {
            //可视区第一页的位置
            firstPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - 0));
            //可视区最后一页的位置
            lastPageX = ofdViewCore.getPagePivotY(Math.abs(ofdViewCore.getCurrentYOffset() - ofdViewCore.getContentRect().height()));
        } else {
            firstPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset()));
            lastPageX = ofdViewCore.getPagePivotX(Math.abs(ofdViewCore.getCurrentXOffset() - ofdViewCore.getContentRect().width()));
        }

        //先加载当前页
        loadPageEraserAnnot(ofdViewCore.getCurrentPage(), true);

        // Every visible page except the current one is queued, each checked against the eraser
        // cache first.
        for (int page = firstPageX; page < lastPageX + 1; page++) {
            if (page != ofdViewCore.getCurrentPage()) {
                loadPageEraserAnnot(page, true);
            }
        }
    }

    public void loadPageEraserAnnot(final int page, final boolean judgeEmpty) {
        realPageInfo(page, new OnPageInfoCallBack() {
            @Override
            public void onCallback() {
                float[] pageInfo = ofdViewCore.getMapOptimalPagesWH().get(page);
                if (pageInfo == null) {
                    return;
                }
                float scaledWidth = pageInfo[0];
                float scaledHeight = pageInfo[1];
                //页面高宽比大于3倍时不加载
                if (pageInfo[1] / pageInfo[0] > 3) {
                    ofdViewCore.setClearPart(false);
                } else {
                    cacheOrder++;
                    //judgeEmpty为false时不作判断，直接重新加载
                    if (!judgeEmpty || !ofdViewCore.getCacheManager().containsEraserCache(page, thumbnailRect, cacheOrder)) {
                        ofdViewCore.addRenderingEraserTask(page, scaledWidth, scaledHeight, thumbnailRect, cacheOrder);
                    }
                }
            }
        });
    }

    /**
     * Tile address made of page, row and column. Two Holders are equal only when all three fields
     * match, which loadHolder relies on to skip repeats.
     */
    public class Holder {
        int page;
        int row;
        int col;

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if (o != null && o instanceof Holder) {
                Holder other = (Holder) o;
                if (page == other.page && row == other.row && col == other.col) {
                    equal = true;
                }
            }

            return equal;
        }
    }

    /**
     * Called once the page's size is known, either on the UI thread after a background computation
     * or at once on the caller's thread.
     */
    public interface OnPageInfoCallBack {
        void onCallback();
    }

}
