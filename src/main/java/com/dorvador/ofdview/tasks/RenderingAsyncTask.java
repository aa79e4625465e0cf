/*
 * Background renderer for page tiles and thumbnails: callers queue RenderingTask entries, one
 * long-running worker drains them, and each finished PagePart is passed to
 * OFDViewCore.onBitmapRendered on the UI thread. Task bounds are fractions of the page that
 * proceed scales into page units before calling the document renderer, and thumbnails may be read
 * from a render cache file instead. The synchronized task list is both the queue and the
 * wait/notify monitor. Each task records the document-order number, so results for a replaced
 * document are recycled instead of shown.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 渲染线程
 *
 */
public class RenderingAsyncTask extends AsyncTask<Void, PagePart, Void> {

    /**
     * TAG
     */
    private static final String TAG = "RenderingAsyncTask";


    /**
     * OFDViewCore
     */
    private OFDViewCore ofdViewCore;

    /**
     * 渲染任务列表
     */
    private final List<RenderingTask> renderingTasks;

    /**
     * Set by wakeUp under the list's monitor and cleared by the worker when it consumes it.
     */
    private boolean wakeUpPending;

    /**
     * 构造方法
     *
     * @param ofdViewCore
     */
    public RenderingAsyncTask(OFDViewCore ofdViewCore) {
        this.ofdViewCore = ofdViewCore;
        // Synchronized so single add and remove calls are atomic; iteration and the wait/notify
        // pair still lock it explicitly.
        this.renderingTasks = Collections.synchronizedList(new ArrayList<RenderingTask>());
    }

    /**
     * 添加渲染任务，已存在相同任务时忽略
     *
     * @param page            page number
     * @param pageW           page width（paint）
     * @param pageH           page height（paint）
     * @param pageRect        page partRect
     * @param thumbnail       thumbnail render
     * @param cacheOrder      cache info
     */
    public void addRenderingTask(int page, float pageW, float pageH, OFDRectF pageRect, boolean thumbnail, long cacheOrder) {
        // Best quality and document order are captured at queue time, so later changes do not
        // affect this task.
        RenderingTask task = new RenderingTask(pageW, pageH, pageRect, page, thumbnail, cacheOrder, ofdViewCore.isBestQuality(), ofdViewCore.getDocOrderNumber());
        synchronized (renderingTasks) {
            // Skips the add when an equal task is already queued; see RenderingTask.equals for
            // what counts as equal.
            for (RenderingTask tmp : renderingTasks) {
                if (tmp.equals(task)) {
                    return;
                }
            }
        }
        renderingTasks.add(task);
        wakeUp();
    }


    /**
     * 添加渲染任务（带行列）
     *
     * @param page            page number
     * @param pageW           page width（paint）
     * @param pageH           page height（paint）
     * @param pageRect        page partRect
     * @param col             col
     * @param row             row
     * @param thumbnail       thumbnail render
     * @param cacheOrder      cache info
     */
    public void addRenderingTask(int page, float pageW, float pageH, OFDRectF pageRect, int col, int row, boolean thumbnail, long cacheOrder) {
        // This overload skips the duplicate check and always queues; col and row are only stored
        // on the task.
        RenderingTask task = new RenderingTask(pageW, pageH, pageRect, col, row, page, thumbnail, cacheOrder, ofdViewCore.isBestQuality(), ofdViewCore.getDocOrderNumber());
        renderingTasks.add(task);
        wakeUp();
    }

    /**
     * Processes the head task without removing it first; a null result from proceed leaves it
     * queued and sends the worker to wait, so it is retried after the next wakeUp.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        while (!isCancelled()) {
            while (true) {
                RenderingTask task;
                synchronized (renderingTasks) {
                    if (renderingTasks.isEmpty()) {
                        break;
                    }
                    task = renderingTasks.get(0);
                }
                if (task == null) {
                    continue;
                }
                PagePart pagePart = proceed(task);
                if (pagePart == null) {
                    break;
                }
                // remove fails when removeAllTasks cleared the list during rendering; that result,
                // like one from an older document, has both bitmaps recycled and is never
                // published.
                if (!renderingTasks.remove(task) || task.docOrder != ofdViewCore.getDocOrderNumber()) {
                    Utils.recycleBitmap(pagePart.getContentBitmap());
                    Utils.recycleBitmap(pagePart.getAnnotBitmap());
                    continue;
                }
                publishProgress(pagePart);
            }
            // 无任务或渲染失败时等待唤醒
            if (!waitForRenderingTasks() || isCancelled()) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(PagePart... pageParts) {
        // Runs on the UI thread with the one part passed per publishProgress call.
        ofdViewCore.onBitmapRendered(pageParts[0]);
    }

    private boolean waitForRenderingTasks() {
        try {
            synchronized (renderingTasks) {
                if (!wakeUpPending) {
                    renderingTasks.wait();
                }
                wakeUpPending = false;
                return true;
            }
        } catch (InterruptedException e) {
            // Interruption returns false, which ends doInBackground.
            return false;
        }
    }


    /**
     * 渲染方法
     *
     * @param renderingTask 渲染任务
     * @return PagePart
     */
    private PagePart proceed(RenderingTask renderingTask) {
        // Returns null when page info is missing, when the worker is cancelled, or when the
        // renderer throws; the caller then waits without removing the task.
        PageWH pageInfo = ofdViewCore.getPageInfoMap().get(renderingTask.page);
        if(pageInfo == null){
            return null;
        }
        float currentPageW = pageInfo.getWidth();
        float currentPageH = pageInfo.getHeight();
        // Bounds are fractions of the page: (0, 0, 0.5, 0.5) on a 210 x 297 page becomes (0, 0,
        // 105, 148.5).
        OFDRectF pageRectRatio = new OFDRectF(renderingTask.bounds.left * currentPageW, renderingTask.bounds.top * currentPageH, renderingTask.bounds.right * currentPageW,
                renderingTask.bounds.bottom * currentPageH);

        // With content boxes the fractions apply to the box size and the result is shifted by the
        // box's origin, so the tile stays inside the visible content.
        if(ofdViewCore.isContentBox()){
            RectF aRectF = pageInfo.getContentBox();
            currentPageW = aRectF.width();
            currentPageH = aRectF.height();
            pageRectRatio = new OFDRectF(renderingTask.bounds.left * currentPageW, renderingTask.bounds.top * currentPageH, renderingTask.bounds.right * currentPageW,
                    renderingTask.bounds.bottom * currentPageH);

            pageRectRatio.offset(aRectF.left, aRectF.top);
        }
        //页面宽度（像素）
        float radio = currentPageW * ofdViewCore.getDpi() / 25.4f;
        // Scale from the page's pixel width at the core's dpi (25.4 millimetres per inch) to the
        // requested width, times definition: width 1000 on a 210-wide page at 96 dpi gives 1000 /
        // 793.7 ≈ 1.26 before definition is applied.
        float mRenderScale = renderingTask.width / radio * ofdViewCore.getDefinition(); //实际的缩放比例 = 页面总的长度 * 缩放倍数 / 总的宽度 * 放大清晰度的倍数
        float renderScale = mRenderScale;
        // Thumbnails render at normalQuality times that scale, but the PagePart still records the
        // unreduced mRenderScale.
        if (renderingTask.thumbnail) {
            renderScale = ofdViewCore.getNormalQuality() * mRenderScale;
        }
        Bitmap bitmap;
        if (!isCancelled()) {
            try {
                int page = renderingTask.page;
                String renderPath = ofdViewCore.getRenderCachePath();
                renderPath = Utils.getRenderCachePath(renderPath,page);
                File file = new File(renderPath);
                // For thumbnails an existing cache file for the page is decoded directly; other
                // tasks always go through the renderer.
                if (renderingTask.thumbnail && file.exists()) {
                    bitmap = BitmapFactory.decodeFile(renderPath);
                } else {
                    ArrayList<AType> excludePaths = new ArrayList<>();
                    if (ofdViewCore.isConfigStickNote()) {
                        Utils.getStickyNoteFilter(excludePaths);
                    }
                    // Annotations are left out of the render only while the core reports them
                    // hidden.
                    if(ofdViewCore.isHideAnnotation()){
                        bitmap = ofdViewCore.getDocument().renderPageBitmap(renderingTask.page, pageRectRatio, ofdViewCore.getDpi(), renderScale,
                                null,  "#FFFFFF", false,
                                excludePaths);
                    }else{
                        bitmap = ofdViewCore.getDocument().renderPageBitmap(renderingTask.page, pageRectRatio, ofdViewCore.getDpi(), renderScale,
                                null,  "#FFFFFF", true,
                                excludePaths);
                    }


                }

            } catch (OutOfMemoryError | Exception e) {
                // Out-of-memory and other failures are logged and reported as null, leaving the
                // task at the head of the queue.
                e.printStackTrace();
                return null;
            }
            // The part carries the task's fractional bounds, not the page-unit region that was
            // rendered.
            return new PagePart(renderingTask.page, bitmap, null, renderingTask.bounds, renderingTask.thumbnail, renderingTask.cacheOrder, mRenderScale);
        }
        return null;
    }

    /**
     * Clears pending tasks; a task being rendered then fails its remove and its bitmaps are
     * recycled.
     */
    public void removeAllTasks() {
        synchronized (renderingTasks) {
            renderingTasks.clear();
        }
    }

    /**
     * Wakes the worker blocked in waitForRenderingTasks; notify requires holding the list's
     * monitor.
     */
    public void wakeUp() {
        synchronized (renderingTasks) {
            wakeUpPending = true;
            renderingTasks.notify();
        }
    }

    /**
     * One queued render: target width and height, fractional bounds, and the quality and document
     * state captured when it was queued.
     */
    private class RenderingTask {
        float width, height;
        int page;
        boolean thumbnail;
        OFDRectF bounds;
        long cacheOrder;
        boolean bestQuality;
        int docOrder;
        int col, row;

        RenderingTask(float width, float height, OFDRectF bounds, int page, boolean thumbnail, long cacheOrder, boolean bestQuality, int docOrder) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.thumbnail = thumbnail;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.docOrder = docOrder;
        }

        RenderingTask(float width, float height, OFDRectF bounds, int col, int row, int page, boolean thumbnail, long cacheOrder, boolean bestQuality, int docOrder) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.col = col;
            this.row = row;
            this.bounds = bounds;
            this.thumbnail = thumbnail;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.docOrder = docOrder;
        }

        //比较两个rendering是否相同
        @Override
        public boolean equals(Object obj) {
            // The argument's thumbnail flag decides the rule: a thumbnail matches on page, width
            // and height alone, while a tile must also match all four bounds, and this task's
            // bounds must be non-null for a tile match.
            if (!(obj instanceof RenderingTask)) {
                return false;
            }

            RenderingTask other = (RenderingTask) obj;
            if (other.thumbnail) {
                return other.page == page && other.width == width && other.height == height;
            } else {
                if (bounds == null) {
                    return false;
                }
                return other.page == page && other.width == width && other.height == height && other.bounds.left == bounds.left && other.bounds.right == bounds.right && other.bounds.top == bounds.top && other.bounds.bottom == bounds.bottom;
            }
        }
    }


}
