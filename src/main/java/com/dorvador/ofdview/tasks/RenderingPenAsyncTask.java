/*
 * Draws pen strokes for one page region into a bitmap on a background thread and hands the result
 * to the OFDView. addRenderingTask snapshots all current strokes and replaces any pending request
 * for the same page and thumbnail flag. For a plain page request, it immediately gives the view a
 * fresh bitmap created on the calling thread. The worker then draws strokes into either a new
 * bitmap (thumbnail or update requests, later published) or the page's cached pen part (plain
 * requests, drawn in place and not published). Results are dropped when the request was replaced
 * or cleared, or when the view's document order number has changed since enqueue.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 渲染任务管理器
 */

public class RenderingPenAsyncTask extends AsyncTask<Void, PagePart, Void> {

    private static final String TAG = "RenderingAsyncTask";

    private OFDView ofdView;

    // 画笔图标
    private Bitmap bitPencil;
    // 填充工具Bitmap
    private Bitmap bitWater;
    // 毛笔Bitmap
    private Bitmap bitBrush;
    // 带接收笔迹的笔头
    private Bitmap bitBrushFirst;
    // 填充工具Rect
    private Rect waterRect;

    private Paint mPaint;

    private final List<RenderingTask> renderingTasks;

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public RenderingPenAsyncTask(OFDView ofdView, Bitmap bitPencil, Bitmap bitWater, Bitmap bitBrush, Bitmap bitBrushFirst) {
        this.ofdView = ofdView;
        this.bitPencil = bitPencil;
        this.bitWater = bitWater;
        this.bitBrush = bitBrush;
        this.bitBrushFirst = bitBrushFirst;
        // bitWater must be non-null here. Its full bounds are built once and passed to every
        // drawPens call.
        waterRect = new Rect(0, 0, this.bitWater.getWidth(), this.bitWater.getHeight());
        mPaint = new Paint();
        this.renderingTasks = Collections.synchronizedList(new ArrayList<RenderingTask>());
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 添加任务
     *
     * @param page
     * @param width
     * @param height
     * @param pageRelativeBounds
     * @param emptyBounds
     * @param thumbnail
     */
    public void addRenderingTask(int page, float width, float height, OFDRectF pageRelativeBounds, OFDRectF emptyBounds, boolean thumbnail, long cacheOrder, boolean update) {
        Logger.i(TAG, "addRenderingTask:page=" + page);
        List<OneStroke> penPaths = new ArrayList<>();
        // A copy of every stroke in the view, not just this page's; drawPens receives the page
        // number alongside them.
        penPaths.addAll(ofdView.getPenPaths());

        // Records the document order number so that results for a document that has since been
        // replaced can be discarded.
        RenderingTask renderingTask = new RenderingTask(penPaths, width, height, pageRelativeBounds, emptyBounds, page, thumbnail, cacheOrder, ofdView.isBestQuality(), update, ofdView.getDocOrderNumber());
        synchronized (renderingTasks) {
            RenderingTask tmpTask = null;
            for (int i = 0; i < renderingTasks.size(); i++) {
                RenderingTask task = renderingTasks.get(i);
                if (task.page == renderingTask.page && task.thumbnail == renderingTask.thumbnail) {
                    tmpTask = renderingTasks.get(i);
                }
            }
            // Only the newest pending request per page and thumbnail flag is kept. Unlike the note
            // task, there are no listeners to carry over.
            if (tmpTask != null) {
                renderingTasks.remove(tmpTask);
            }
            // For plain full-size requests, a bitmap is created here on the caller's thread and
            // given to the view at once with false. The worker later draws the strokes into the
            // page's cached pen part instead of publishing a new one.
            if (!update && !renderingTask.thumbnail) {
                PagePart pagePart = Utils.createPenBitmap(ofdView, renderingTask.thumbnail, renderingTask.pageRelativeBounds,
                        renderingTask.page, renderingTask.width, renderingTask.height, renderingTask.cacheOrder);
                Logger.i(TAG, "addRenderingTask:" + pagePart);
                if (pagePart != null) {
                    ofdView.onPenBitmapRendered(pagePart, false);
                }
            }
            Logger.i(TAG, "addRenderingTask:list=" + renderingTasks.size());
            renderingTasks.add(renderingTask);
        }
        // Notifies the worker in case it is parked in waitForRenderingTasks.
        wakeUp();
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (true) {
            if (isCancelled()) {
                return null;
            }
            while (true) {
                RenderingTask task;
                synchronized (renderingTasks) {
                    if (renderingTasks.isEmpty()) {
                        break;
                    } else {
                        // The head is peeked, not removed, so a replacement or removeAllTasks
                        // during drawing can be detected after proceed.
                        task = renderingTasks.get(0);
                    }
                }
                if (task == null) {
                    continue;
                }
                PagePart pagePart = null;
                if (!isCancelled()) {
                    pagePart = proceed(task);
                }
                Logger.i(TAG, "doInBackground:part=" + pagePart);
                synchronized (renderingTasks) {
                    if (pagePart != null) {
                        // 任务仍有效且属于当前文档时才回调，否则回收
                        if (renderingTasks.remove(task) && task.docOrder == ofdView.getDocOrderNumber()) {
                            // Plain requests drew straight into the cached pen part. Only
                            // thumbnail and update results are new bitmaps that the view must
                            // receive.
                            if (task.thumbnail || task.update) {
                                publishProgress(pagePart);
                            }
                        } else if (task.thumbnail || task.update) {
                            Utils.recycleBitmap(pagePart.getContentBitmap());
                            Utils.recycleBitmap(pagePart.getAnnotBitmap());
                        }
                    } else {
                        // No part was produced: either the cache had no pen part for the page or
                        // no bitmap was created. The request is dropped without a callback.
                        renderingTasks.remove(task);
                    }
                }
            }
            // The queue is drained, so the worker blocks until wakeUp. An interrupt or a
            // cancellation ends the worker.
            if (!waitForRenderingTasks() || isCancelled()) {
                return null;
            }
        }
    }

    /**
     * 绘制一份bitmap
     *
     * @param renderingTask
     * @return
     */
    private PagePart proceed(RenderingTask renderingTask) {
        PagePart pagePart;
        // Thumbnail and update requests get a new bitmap. Plain requests reuse the cached pen part
        // for the page, which may be null.
        if (renderingTask.thumbnail || renderingTask.update) {
            pagePart = Utils.createPenBitmap(ofdView, renderingTask.thumbnail, renderingTask.pageRelativeBounds,
                    renderingTask.page, renderingTask.width, renderingTask.height, renderingTask.cacheOrder);
        } else {
            pagePart = ofdView.getCacheManager().getPenPartCache(renderingTask.page);
        }
        if (pagePart != null) {
            Bitmap bitmap = pagePart.getContentBitmap();
            try {
                // Uses the same mapping as the note task. Example: with zoom 4, definition 1 and a
                // thumbnail, scale is 0.125 and extraZoom is 0.5.
                float scale = renderingTask.thumbnail ? 0.5F / ofdView.getZoom() : 1.0F;
                scale = scale * ofdView.getDefinition();
                OFDRectF roundedRectF = renderingTask.pageRelativeBounds;
                float extraZoom = scale * ofdView.getZoom();

                List<OneStroke> penPaths = renderingTask.pens;
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(paintFlagsDrawFilter);

                if (ofdView.isContentBox()) {
                    PageWH pageWH = ofdView.getPageInfoMap().get(renderingTask.page);
                    if (pageWH != null) {
                        canvas.translate(-pageWH.getContentBox().left * pagePart.getScale(), -pageWH.getContentBox().top * pagePart.getScale());
                    }
                }
                // Shifts the region's top-left to the bitmap origin, applied after any content-box
                // offset.
                canvas.translate(-(renderingTask.width * roundedRectF.left * extraZoom), -(renderingTask.height * roundedRectF.top * extraZoom));
                // 绘制笔迹
                PenUtils.drawPens(canvas, penPaths, pagePart.getScale(), renderingTask.page, mPaint, bitPencil, bitWater, bitBrush, bitBrushFirst, waterRect);
            } catch (Exception e) {
                // Errors are only logged; the partly drawn part is still returned.
                Logger.i(TAG, "proceed:Exception=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return pagePart;
    }

    @Override
    protected void onProgressUpdate(PagePart... renderingTask) {
        // Runs on the UI thread. true marks a result coming from the worker, unlike the false
        // passed from addRenderingTask.
        ofdView.onPenBitmapRendered(renderingTask[0], true);
    }

    /**
     * One pen render request; pens is the stroke snapshot taken at enqueue time.
     */
    private class RenderingTask {

        int page;

        float width, height;

        OFDRectF pageRelativeBounds;

        OFDRectF emptyBounds;

        boolean bestQuality;

        boolean thumbnail;

        long cacheOrder;

        List<OneStroke> pens;

        // 是否刷新笔迹页
        boolean update;

        // 当前任务所属文档ID
        int docOrder;

        RenderingTask(List<OneStroke> penPaths, float width, float height, OFDRectF pageRelativeBounds, OFDRectF emptyBounds, int page, boolean thumbnail, long cacheOrder, boolean bestQuality, boolean update, int docOrder) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.pageRelativeBounds = pageRelativeBounds;
            this.emptyBounds = emptyBounds;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.thumbnail = thumbnail;
            this.pens = penPaths;
            this.update = update;
            this.docOrder = docOrder;
        }
    }

    public void removeAllTasks() {
        // Drops all pending requests. A request being rendered at that moment fails the remove
        // check, and any bitmaps created for it are recycled.
        Logger.i(TAG, "removeAllTasks:");
        synchronized (renderingTasks) {
            renderingTasks.clear();
        }
    }

    private boolean waitForRenderingTasks() {
        try {
            synchronized (renderingTasks) {
                // Waits only when no request is pending. It releases the monitor while waiting and
                // returns after wakeUp's notify.
                if (renderingTasks.isEmpty()) {
                    renderingTasks.wait();
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void wakeUp() {
        synchronized (renderingTasks) {
            renderingTasks.notify();
        }
    }

}
