/*
 * Renders a page's pen annotations into one transparent bitmap on a background worker and hands
 * the result to OFDViewCore on the UI thread. addRenderingTask snapshots the page's pen list,
 * replaces any queued task for the same page and size, and wakes the worker. The worker takes the
 * head of the shared synchronized list and draws it. It removes the task, and publishes the part
 * only if no newer one for that page is queued and the document order number is unchanged.
 * Between batches it waits on the list's monitor until wakeUp.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 橡皮擦渲染异步任务
 */
public class EraserAsyncTask extends AsyncTask<Void, PagePart, Void> {

    private static final String TAG = "EraserAsyncTask";
    private OFDViewCore ofdViewCore;
    /**
     * Shared with the worker; compound steps such as check-then-get are guarded by the list's own
     * monitor.
     */
    private final List<EraserTask> eraserTasks;
    /** Set by wakeUp and cleared by waitForRenderingTasks; guarded by eraserTasks. */
    private boolean wakePending;

    public EraserAsyncTask(OFDViewCore ofdViewCore) {
        this.ofdViewCore = ofdViewCore;
        this.eraserTasks = Collections.synchronizedList(new ArrayList<EraserTask>());
    }

    public void addRenderingTask(int userPage, float pageWidth, float pageHeight, OFDRectF bounds,
                                 long cacheOrder) {
        // Copied so later edits to the page's pen list do not change a queued task.
        List<AnnotationModel> pens = new ArrayList<>();
        List<AnnotationModel> pages = ofdViewCore.getMapPenAnnots().get(userPage);
        if(pages!=null){
            pens.addAll(pages);
        }
        // A page without pen annotations queues nothing.
        if (pens.size()==0){
            return;
        }
        EraserTask task = new EraserTask(pens, pageWidth, pageHeight, bounds, userPage, cacheOrder, ofdViewCore.isBestQuality(),ofdViewCore.getDocOrderNumber());
        synchronized (task) {
            // Uses EraserTask.equals, so an earlier request with the same page, width and height
            // is removed before the new one is appended; at most one such task is queued, the
            // newest at the end.
            eraserTasks.remove(task);
        }
        eraserTasks.add(task);
        wakeUp();
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!isCancelled()) {
            while (true) {
                EraserTask task;
                synchronized (eraserTasks) {
                    if (eraserTasks.isEmpty()) {
                        break;
                    }
                    task = eraserTasks.get(0);
                }
                if (task != null) {
                    PagePart part = proceed(task);
                    if (part != null) {
                        boolean canRemove = true;
                        synchronized (eraserTasks) {
                            // The finished task is always removed; if a queued task for the same
                            // page has a larger cacheOrder, its part is superseded and not published.
                            for (int i = 0; i < eraserTasks.size(); i++) {
                                if (eraserTasks.get(i).page == task.page && eraserTasks.get(i).cacheOrder > task.cacheOrder) {
                                    canRemove = false;
                                }
                            }
                            // Removed by identity: equals would also match a newer request of the
                            // same page and size, which must stay queued.
                            for (int i = 0; i < eraserTasks.size(); i++) {
                                if (eraserTasks.get(i) == task) {
                                    eraserTasks.remove(i);
                                    break;
                                }
                            }
                        }
                        // docOrder was captured when queued; if getDocOrderNumber has changed
                        // since, or the part is superseded, its bitmaps are recycled instead of
                        // published.
                        if (canRemove && task.docOrder == ofdViewCore.getDocOrderNumber()) {
                            publishProgress(part);
                        }else {
                            if (part!=null){
                                Utils.recycleBitmap(part.getAnnotBitmap());
                                Utils.recycleBitmap(part.getContentBitmap());
                            }
                        }
                    } else {
                        // A null part ends the drain, and the worker goes back to waiting with the
                        // task still queued.
                        break;
                    }
                }
            }
            if (!waitForRenderingTasks() || isCancelled()) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(PagePart... values) {
        // Only the first value is used; doInBackground always publishes exactly one part.
        ofdViewCore.onBitmapEraserAnnot(values[0]);
    }

    private PagePart proceed(EraserTask task){
        if (!isCancelled()) {
            Bitmap eraserBitmap;
            try {
                // The bitmap is sized to the task's width and height, truncated to int.
                eraserBitmap = Bitmap.createBitmap((int) task.width, (int) task.height, Bitmap.Config.ARGB_8888);
                List<AnnotationModel> annotations = task.pens;
                Canvas mCa  = new Canvas(eraserBitmap);
                float pageRadio = ofdViewCore.getPageRadio(task.page);
                // Example: page ratio 2 and zoom 4 give 0.5, so a boundary 100 units wide is drawn
                // 50 pixels wide.
                float radio = pageRadio / ofdViewCore.getZoom();
                // In content-box mode the canvas is shifted so the content box's top-left corner
                // lands at the bitmap's origin.
                if (ofdViewCore.isContentBox()) {
                    PageWH pageWH = ofdViewCore.getPageInfoMap().get(task.page);
                    if (pageWH != null) {
                        mCa.translate(-pageWH.getContentBox().left * radio, -pageWH.getContentBox().top * radio);
                    }
                }
                // Drawn from the last entry to the first, so earlier entries end up painted on
                // top.
                for (int i = annotations.size()-1; i >= 0; i--) {
                    try {
                        AnnotationModel model = annotations.get(i);
                        byte[] bytes   = ofdViewCore.getDocument().getResource(model.getResourceId());
                        Bitmap bitmap  = null;
                        // Decoding starts at byte offset 30, and resources of 30 bytes or fewer
                        // are skipped.
                        if (bytes!=null&&bytes.length>30) {
                            bitmap  =  BitmapFactory.decodeByteArray(bytes, 30, bytes.length-30);
                        }else {
                            continue;
                        }
                        RectF rectF    = Utils.ofdRectToRectf(model.getBoundary());
                        rectF.left = rectF.left * radio;
                        rectF.top = rectF.top* radio;
                        rectF.right = rectF.right* radio;
                        rectF.bottom = rectF.bottom* radio;
                        mCa.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),rectF, null);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                return null;
            }
            return new PagePart(task.page, eraserBitmap, null, task.bounds, true, task.cacheOrder,0f);
        } else {
            return null;
        }
    }

    private boolean waitForRenderingTasks() {
        try {
            synchronized (eraserTasks) {
                while (!wakePending) {
                    eraserTasks.wait();
                }
                wakePending = false;
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void removeAllTasks() {
        synchronized (eraserTasks) {
            eraserTasks.clear();
        }
    }


    /**
     * notify wakes the single worker thread if it is waiting in waitForRenderingTasks.
     */
    public void wakeUp() {
        synchronized (eraserTasks) {
            wakePending = true;
            eraserTasks.notify();
        }
    }

    /**
     * Equality compares only page, width and height, not bounds, cacheOrder or docOrder.
     */
    private class EraserTask {
        int          page;
        float        width, height;
        OFDRectF bounds;
        long         cacheOrder;
        boolean      bestQuality;
        List<AnnotationModel> pens;
        int          docOrder;

        EraserTask(List<AnnotationModel> pens,float width, float height, OFDRectF bounds, int page, long cacheOrder, boolean bestQuality,int docOrder) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.pens = pens;
            this.docOrder = docOrder;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EraserTask)) {
                return false;
            }
            EraserTask other = (EraserTask) o;
            return (other.page == page && other.width == width && other.height == height);
        }
    }

}
