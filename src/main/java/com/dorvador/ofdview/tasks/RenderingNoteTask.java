/*
 * Renders note annotations for one page region into an off-screen bitmap on a background thread
 * and delivers it to the OFDView. Callers enqueue requests with addRenderingTask, which keeps at
 * most one pending request per page and thumbnail flag and then wakes the worker. doInBackground
 * loops: it peeks the head request, draws it via proceed and drawNoteAnnots, and publishes it only
 * if the request is still queued; otherwise the bitmaps are recycled. The shared renderingTasks
 * list is both the queue and the monitor the worker waits on, so removeAllTasks or a replacement
 * request causes any in-flight result to be dropped.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.note.NoteDrawTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 渲染任务管理器
 */

public class RenderingNoteTask extends AsyncTask<Void, RenderingNoteTask.RenderingTask, Void> {

    private static final String TAG = "RenderingAsyncTask";

    private OFDView ofdView;

    private Paint mPaint;

    /**
     * Pending requests in arrival order. The head stays in the list while it is being rendered, so
     * that removal by another thread marks its result as stale. All compound access goes through
     * synchronized(renderingTasks), which is also the wait/notify monitor.
     */
    private final List<RenderingTask> renderingTasks;

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public RenderingNoteTask(OFDView ofdView) {
        this.ofdView = ofdView;
        mPaint = new Paint();
        this.renderingTasks = Collections.synchronizedList(new ArrayList<RenderingTask>());
        // Set on each canvas so that scaled note shapes and icon bitmaps are drawn anti-aliased
        // and filtered.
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
     * @param cacheOrder
     */
    public void addRenderingTask(int page, float width, float height, OFDRectF pageRelativeBounds,
                                 OFDRectF emptyBounds, boolean thumbnail,
                                 long cacheOrder, List<AnnotationStateListener> listeners) {
        Logger.i(TAG, "addRenderingTask:page=" + page);
        // Copies the page's note list at enqueue time, so later edits to the view's map don't
        // change what this request draws. A page with no notes gets an empty list and is still
        // queued.
        List<AnnotationModel> noteAnnots = new ArrayList<>();
        List<AnnotationModel> tmpAnnots = ofdView.getMapNotes().get(page);
        if (tmpAnnots != null) {
            noteAnnots.addAll(tmpAnnots);
        }

        RenderingTask renderingTask = new RenderingTask(noteAnnots, width, height, pageRelativeBounds, emptyBounds,
                page, thumbnail, cacheOrder, ofdView.isBestQuality(), listeners);
        // Every add removes its match, so at most one pending request exists per page and
        // thumbnail flag, and the newest geometry wins.
        synchronized (renderingTasks) {
            RenderingTask tmpTask = null;
            for (int i = 0; i < renderingTasks.size(); i++) {
                RenderingTask task = renderingTasks.get(i);
                if (task.page == renderingTask.page && task.thumbnail == renderingTask.thumbnail) {
                    tmpTask = renderingTasks.get(i);
                }
            }
            if (tmpTask != null) {
                renderingTasks.remove(tmpTask);
                // Listeners of the replaced request are carried over so they still receive
                // onNoteFinish. They are appended into the caller's list when one was given;
                // otherwise the old list is adopted as is.
                if (tmpTask.listeners != null) {
                    if (listeners != null) {
                        listeners.addAll(tmpTask.listeners);
                    } else {
                        renderingTask.listeners = tmpTask.listeners;
                    }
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
                    // The head is peeked rather than removed. It stays queued while proceed runs
                    // outside the lock, so addRenderingTask and removeAllTasks are not blocked by
                    // drawing.
                    if (renderingTasks.isEmpty()) {
                        break;
                    } else {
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
                        // remove succeeds only if this same request object is still queued. If it
                        // was replaced or cleared meanwhile, the finished bitmaps are stale and
                        // are recycled instead of being published.
                        if (renderingTasks.remove(task)) {
                            task.pagePart = pagePart;
                            publishProgress(task);
                        } else {
                            Utils.recycleBitmap(pagePart.getContentBitmap());
                            Utils.recycleBitmap(pagePart.getAnnotBitmap());
                        }
                    } else {
                        // A null part (no bitmap was created, or the task was cancelled) still
                        // drops the request, so the loop doesn't pick it up again.
                        renderingTasks.remove(task);
                    }
                }
            }
            // The queue is drained, so the worker blocks until wakeUp. An interrupt, such as from
            // cancel(true), or a cancellation ends the worker.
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
        // Gets a fresh part whose bitmap is sized for this region; all note drawing below goes
        // into its content bitmap.
        PagePart pagePart = Utils.createPenBitmap(ofdView, renderingTask.thumbnail,
                renderingTask.pageRelativeBounds, renderingTask.page, renderingTask.width,
                renderingTask.height, renderingTask.cacheOrder);
        if (pagePart != null) {
            Bitmap bitmap = pagePart.getContentBitmap();
            try {
                // Works out the factor that maps page-relative bounds to bitmap pixels. Example:
                // with zoom 2, definition 1 and a thumbnail, scale is 0.5/2 = 0.25 and extraZoom
                // is 0.5. A full-size part at definition 1 gets extraZoom 2.
                float scale = renderingTask.thumbnail ? 0.5F / ofdView.getZoom() : 1.0F;
                scale = scale * ofdView.getDefinition();
                OFDRectF roundedRectF = renderingTask.pageRelativeBounds;
                float extraZoom = scale * ofdView.getZoom();

                List<AnnotationModel> mapNotes = renderingTask.noteAnnots;
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(paintFlagsDrawFilter);

                if (ofdView.isContentBox()) {
                    PageWH pageWH = ofdView.getPageInfoMap().get(renderingTask.page);
                    if (pageWH != null) {
                        // With content boxes enabled, shifts the canvas by the box origin at the
                        // part's scale, so full-page note coordinates land relative to the box.
                        canvas.translate(-pageWH.getContentBox().left * pagePart.getScale(), -pageWH.getContentBox().top * pagePart.getScale());
                    }
                }
                // Moves the region's top-left to the bitmap origin. For example, width 1000, left
                // 0.3 and extraZoom 2 shift the canvas left by 600 px.
                canvas.translate(-(renderingTask.width * roundedRectF.left * extraZoom), -(renderingTask.height * roundedRectF.top * extraZoom));
                drawNoteAnnots(canvas, mapNotes, pagePart.getScale());

            } catch (Exception e) {
                // Drawing failures are only logged; the part is still returned and published with
                // whatever was drawn.
                Logger.i(TAG, "proceed:Exception=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return pagePart;
    }

    @Override
    protected void onProgressUpdate(RenderingTask... renderingTask) {
        RenderingTask task = renderingTask[0];
        // Runs on the UI thread after publishProgress. The worker attached pagePart to the task
        // before publishing, so it is set here.
        ofdView.onNoteBitmapRendered(task.pagePart, true);
        if (task.listeners != null) {
            for (AnnotationStateListener listener : task.listeners) {
                listener.onNoteFinish();
            }
        }
    }

    /**
     * 绘制批注
     *
     * @param canvas
     * @param mapNotes
     * @param bitScale
     */
    public void drawNoteAnnots(Canvas canvas, List<AnnotationModel> mapNotes, float bitScale) {
        // Nothing is drawn without an open document or a note list; bitScale becomes each note's
        // drawing matrix scale.
        if (ofdView.getDocument() == null) {
            return;
        }
        if (mapNotes == null) {
            return;
        }
        for (int i = 0; i < mapNotes.size(); i++) {
            AnnotationModel annot = mapNotes.get(i);
            // Only notes that are not top-sticky, or that are folded, go into this layer. Folded
            // notes are drawn without an icon before their mode is checked.
            if (!annot.isTopSticky() || annot.isFold()) {
                Matrix matrix = new Matrix();
                matrix.setScale(bitScale, bitScale);
                if (annot.isFold()) {
                    NoteDrawTools.getInstance(ofdView.getContext()).drawNoteAnnotation(canvas, annot, mPaint, matrix, bitScale, null, true, false);
                } else if (annot.getMode() == OFDView.MODE_NOTE_PEN) {
                    // 图标资源前30字节为头部数据
                    byte[] iconData = ofdView.getDocument().getResource(annot.getStickyResourceId());
                    // The icon resource must be longer than its 30-byte header. The remaining
                    // bytes are decoded as an image, and the note is skipped if decoding fails.
                    if (iconData != null && iconData.length > 30) {
                        Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconData, 30, iconData.length - 30);
                        if (iconBitmap != null && !iconBitmap.isRecycled()) {
                            NoteDrawTools.getInstance(ofdView.getContext()).drawNoteAnnotation(canvas, annot, mPaint, matrix, bitScale, iconBitmap, true, false);
                            // The icon is decoded anew for each note, so it is freed right after
                            // drawing.
                            Utils.recycleBitmap(iconBitmap);
                        }
                    }
                } else if (annot.getMode() == OFDView.MODE_NOTE_TEXT) {
                    // Mode 51 is drawn without an icon; notes in any other mode draw nothing.
                    NoteDrawTools.getInstance(ofdView.getContext()).drawNoteAnnotation(canvas, annot, mPaint, matrix, bitScale, null, true, false);
                }
            }
        }
    }

    /**
     * One queued render request. Once finished, it also carries the resulting pagePart that
     * onProgressUpdate hands to the view.
     */
    protected class RenderingTask {

        int page;

        float width, height;

        OFDRectF pageRelativeBounds;

        OFDRectF emptyBounds;

        PagePart pagePart;

        List<AnnotationModel> noteAnnots;

        boolean bestQuality;

        boolean thumbnail;

        long cacheOrder;

        List<AnnotationStateListener> listeners;

        RenderingTask(List<AnnotationModel> noteAnnots, float width, float height, OFDRectF pageRelativeBounds, OFDRectF emptyBounds, int page, boolean thumbnail, long cacheOrder, boolean bestQuality, List<AnnotationStateListener> listeners) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.pageRelativeBounds = pageRelativeBounds;
            this.emptyBounds = emptyBounds;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.thumbnail = thumbnail;
            this.noteAnnots = noteAnnots;
            this.listeners = listeners;
        }
    }

    /**
     * Drops all pending requests. A request being rendered at that moment fails the remove check
     * in doInBackground, and its bitmaps are recycled.
     */
    public void removeAllTasks() {
        Logger.i(TAG, "removeAllTasks:");
        synchronized (renderingTasks) {
            renderingTasks.clear();
        }
    }

    private boolean waitForRenderingTasks() {
        try {
            synchronized (renderingTasks) {
                // If the queue is still empty, releases the monitor while waiting and returns after
                // wakeUp's notify, which wakes the single waiting worker.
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
