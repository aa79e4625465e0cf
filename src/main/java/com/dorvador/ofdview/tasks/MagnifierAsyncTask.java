/*
 * Renders a magnified view around a touch point on a page on a background thread and hands it to
 * OFDViewCore for display. Callers queue requests with addMagnifierTask, which replaces any
 * pending request and wakes the worker. doInBackground takes tasks from the shared synchronized
 * list, renders a small square of the page with the edited annotation on top via getRectBitmap and
 * drawMagnifierAnnotation, and publishes a MagnifierModel. onProgressUpdate then runs on the UI
 * thread and sets or clears the core's magnifier model. The list doubles as the wait/notify
 * monitor, and requests queued before execute are still served because the loop checks the list
 * before waiting.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MagnifierAsyncTask extends AsyncTask<Void, MagnifierModel, Void> {

    /**
     * Reused for every annotation drawn into a magnifier bitmap; it is configured and used only
     * inside drawMagnifierAnnotation, which runs on the worker thread.
     */
    private Paint mPaint;
    private OFDViewCore mOfdViewCore;
    /**
     * Pending requests, shared between the calling thread and the worker and also used as the lock
     * for waitForRenderingTasks and wakeUp; addMagnifierTask clears it before each add, so only
     * the latest request is kept pending.
     */
    List<MagnifierTask> mMagnifierTasks;

    public MagnifierAsyncTask(OFDViewCore ofdViewCore) {
        mOfdViewCore = ofdViewCore;
        mPaint = new Paint();
        mMagnifierTasks = Collections.synchronizedList(new ArrayList<MagnifierTask>());
    }

    /**
     * Keeps only the newest request: any task the worker has not yet taken is dropped before the
     * new one is queued, and a null annotationModel queues a request that hides the magnifier.
     */
    public void addMagnifierTask(AnnotationModel annotationModel, float x, float y) {
        removeAllTasks();
        createMagnifierTask(annotationModel, x, y);
    }

    private void createMagnifierTask(AnnotationModel annotationModel, float x, float y) {
        MagnifierTask task;
        // A null model yields a task with show false, which the worker publishes without rendering
        // so the magnifier is cleared.
        if (annotationModel == null) {
            task = new MagnifierTask();
        } else {
            int page = annotationModel.getPage();
            float[] pageWH = mOfdViewCore.getMapOptimalPagesWH().get(page);
            // No optimal size is known for the page, so nothing is queued; since the queue was
            // just cleared, no request is pending at all.
            if (pageWH == null) {
                return;
            }
            // Page size on screen is the optimal size scaled by the current zoom, e.g. 800 x 1100
            // at zoom 1.5 gives 1200 x 1650.
            float width = pageWH[0] * mOfdViewCore.getZoom();
            float height = pageWH[1] * mOfdViewCore.getZoom();
            task = new MagnifierTask(annotationModel, page, width, height, x, y);
        }
        mMagnifierTasks.add(task);
        // Notifies the worker in case it is blocked in waitForRenderingTasks.
        wakeUp();
    }


    /**
     * Worker loop: drains the list, then blocks until wakeUp notifies or the thread is
     * interrupted. The head task is read under the lock but rendered outside it, so callers can
     * add or clear tasks during a slow render; the later remove(task) matches by identity and does
     * nothing if the task was already cleared.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        while (!isCancelled()) {
            while (true) {
                MagnifierTask task;
                synchronized (mMagnifierTasks) {
                    if (mMagnifierTasks.isEmpty()) {
                        break;
                    }
                    task = mMagnifierTasks.get(0);
                }
                if (task == null) {
                    continue;
                }
                Bitmap bitmap = null;
                // Hide tasks skip rendering and publish a model with a null bitmap.
                if (task.show) {
                    bitmap = getRectBitmap(task);
                    // A failed render drops the task and leaves the inner loop without publishing,
                    // so the core's magnifier model is left unchanged; any other queued task is
                    // taken after waitForRenderingTasks finds the list non-empty.
                    if (bitmap == null || bitmap.isRecycled()) {
                        mMagnifierTasks.remove(task);
                        break;
                    }
                }
                mMagnifierTasks.remove(task);
                publishProgress(new MagnifierModel(task.page, bitmap, task.x, task.y));
            }
            // 无可处理任务时等待唤醒
            if (!waitForRenderingTasks() || isCancelled()) {
                // Interruption or cancellation ends the task; after that no queued request is
                // processed.
                return null;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread with the one model passed per publishProgress call; a model without a
     * bitmap is turned into null so the core clears its magnifier instead of holding an empty one.
     */
    @Override
    protected void onProgressUpdate(MagnifierModel... magnifierModels) {
        if (magnifierModels[0].getMagnifierBitmap() != null) {
            mOfdViewCore.setMagnifierModel(magnifierModels[0]);
        } else {
            mOfdViewCore.setMagnifierModel(null);
        }
    }


    /**
     * Renders a square of page content centred on the touch point and draws the task's annotation
     * on top; returns null if the point maps to no page, page sizes are missing, or the renderer
     * throws.
     */
    private Bitmap getRectBitmap(MagnifierTask task) {
        Bitmap bitmap = null;
        // Converts the view coordinates into page coordinates; null means the point is not on a
        // page.
        float[] xy = mOfdViewCore.getRealXYPage(task.x, task.y);
        if (xy != null) {
            // Half the side of the captured square: 65 dp in pixels divided by the page ratio and
            // by the 1.5 magnification, e.g. 130 px with getPageRadio 2 gives l ≈ 43.3, a square
            // about 86.7 units wide around the point.
            float l = Utils.dp2px(mOfdViewCore.getContext(), 65.0f) / mOfdViewCore.getPageRadio(task.page) / 1.5f;
            OFDRectF boundary = new OFDRectF(xy[0] - l, xy[1] - l, xy[0] + l, xy[1] + l);
            float[] pageWH = mOfdViewCore.getMapPagesWH().get(task.page);
            float[] optimalWH = mOfdViewCore.getMapOptimalPagesWH().get(task.page);
            if (pageWH != null && optimalWH != null) {
                float pageWidth = pageWH[0];
                float pageHeight = pageWH[1];
                // Page width in pixels at the core's dpi, using 25.4 millimetres per inch; e.g.
                // 210 at 96 dpi gives about 793.7.
                float width = pageWidth * mOfdViewCore.getDpi() / 25.4f;
                // Scale chosen so that this pixel width times the scale equals the zoomed
                // on-screen width times 1.5: with an optimal width of 1000 at zoom 1, 1000 / 793.7
                // * 1.5 ≈ 1.89.
                float radio = optimalWH[0] * mOfdViewCore.getZoom() / width * 1.5f;
                ArrayList<AType> excludePaths = new ArrayList<>();
                // When sticky notes are configured, Utils.getStickyNoteFilter fills the AType list
                // passed to the renderer as excludePaths.
                if(mOfdViewCore.isConfigStickNote()){
                    Utils.getStickyNoteFilter(excludePaths);
                }
                try {
                    bitmap = mOfdViewCore.getDocument().renderPageBitmap(
                            task.page, boundary, mOfdViewCore.getDpi(),
                            radio, null,
                            "#FFFFFF", true,
                            excludePaths);
                } catch (Exception e) {
                    // Rendering exceptions are only logged; bitmap stays null and the worker drops
                    // the task.
                    e.printStackTrace();
                }
            }
            // The annotation is drawn straight into the rendered bitmap, so it appears magnified
            // together with the page content.
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                drawMagnifierAnnotation(task.annotationModel, canvas, boundary);
            }
        }
        return bitmap;
    }

    /*
     * ---------------------------------------------------------------
     * ---------------------	function: 放大镜模式下批注绘图  ---------------------
     * ---------------------------------------------------------------
     */
    protected void drawMagnifierAnnotation(AnnotationModel annotationModel, Canvas canvas, OFDRectF boundary) {
        // Draws the annotation's shape onto the magnified bitmap. Geometry comes from the model in
        // page units and is mapped by a matrix whose scale is optimal width / page width * zoom *
        // 1.5, the same pixels per unit that getRectBitmap's scale gives once multiplied by the
        // page's pixel width, and whose translation moves the boundary's top-left corner to the
        // bitmap origin. Only reached for show tasks, whose annotationModel is never null.
        int mode = annotationModel.getMode();
        int page = annotationModel.getPage();
        int color = annotationModel.getColor();
        float width = annotationModel.getWidth();
        boolean isFill = annotationModel.isPathFill();
        float[] dashPathArray = annotationModel.getDashPath();
        OFDRectF boundaryF = new OFDRectF(annotationModel.getBoundary());
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        // Sets colour, fill, dash and width on the shared mPaint from the model before any path is
        // built; some branches below then override only the style.
        Utils.configModePaint(mOfdViewCore, mPaint, page, color, isFill, dashPathArray, mode, width);
        float[] pageWH = mOfdViewCore.getMapPagesWH().get(page);
        float[] optimalWH = mOfdViewCore.getMapOptimalPagesWH().get(page);
        // Without both page sizes the scale cannot be derived, so nothing is drawn over the
        // rendered content.
        if (pageWH == null || optimalWH == null) {
            return;
        }
        float radio = optimalWH[0] / pageWH[0] * mOfdViewCore.getZoom();
        radio = radio * 1.5f;
        Matrix matrix = new Matrix();
        matrix.setScale(radio, radio);
        // Translation is applied after scaling, so a point 10 units right of boundary.left lands
        // at x = 10 * radio; with radio ≈ 7.14 (1000 / 210 * 1 * 1.5) that is about 71.4 px.
        matrix.postTranslate(-boundary.left * radio, -boundary.top * radio);
        if (canvas != null) {
            switch (mode) {
                case OFDView.MODE_HIGH_LIGHT:
                case OFDView.MODE_REVISE_HIGH_LIGHT:
                case OFDView.MODE_SWAP_ADJOIN:
                case OFDView.MODE_SWAP_NO_ADJOIN:
                case OFDView.MODE_REPLACE:
                    // 文字区域填充
                    if (ofdTexts == null) {
                        return;
                    }
                    // Each text box becomes a rounded rectangle with 0.5-unit corners, built in
                    // page units and transformed before drawing, so the corners grow with the
                    // magnification too.
                    for (int i = 0; i < ofdTexts.size(); i++) {
                        mPaint.setStyle(Paint.Style.FILL);
                        RectF rectF1 = Utils.ofdRectToRectf(ofdTexts.get(i).getBoundary());
                        Path path1 = new Path();
                        path1.addRoundRect(rectF1, 0.5f, 0.5f, Path.Direction.CW);
                        path1.transform(matrix);
                        canvas.drawPath(path1, mPaint);
                    }
                    return;
                case OFDView.MODE_UNDER_LINE:
                    // 文字下方直线
                    if (ofdTexts == null) {
                        return;
                    }
                    // A single horizontal stroke per text box, 1 unit below its bottom edge.
                    for (OFDText ofdText : ofdTexts) {
                        mPaint.setStyle(Paint.Style.STROKE);
                        RectF rectF1 = Utils.ofdRectToRectf(ofdText.getBoundary());
                        Path path1 = new Path();
                        path1.moveTo(rectF1.left, rectF1.bottom + 1.0f);
                        path1.lineTo(rectF1.right, rectF1.bottom + 1.0f);
                        path1.transform(matrix);
                        canvas.drawPath(path1, mPaint);
                    }
                    return;
                case OFDView.MODE_DELETE_LINE:
                case OFDView.MODE_REVISE_DELETE_LINE:
                case OFDView.MODE_REVISE_REPLACE:
                    // 文字中线，模式20在最后一段加箭头
                    if (ofdTexts == null) {
                        return;
                    }
                    mPaint.setStyle(Paint.Style.STROKE);
                    // Every text box gets a stroke through its vertical centre; only the last box,
                    // and only in mode 20, also gets the arrow.
                    for (int i = 0; i < ofdTexts.size(); i++) {
                        RectF rectF1 = Utils.ofdRectToRectf(ofdTexts.get(i).getBoundary());
                        Path path1 = new Path();
                        path1.moveTo(rectF1.left, rectF1.centerY());
                        path1.lineTo(rectF1.right, rectF1.centerY());
                        if (i == ofdTexts.size() - 1 && mode == OFDView.MODE_REVISE_REPLACE) {
                            // Arrow for mode 20: a vertical stroke 1.75 units left of the box's
                            // right edge from its top down to the tip at y = bottom, plus two wing
                            // strokes starting 1.5 units to either side at y = bottom + 1.25 and
                            // meeting at that tip.
                            float arrowX = rectF1.right - 1.75f;
                            float arrowBottom = rectF1.bottom + 1.75f;
                            path1.moveTo(arrowX, rectF1.top);
                            float arrowTip = arrowBottom - 1.75f;
                            path1.lineTo(arrowX, arrowTip);
                            float arrowWing = arrowBottom - 0.5f;
                            path1.moveTo(arrowX - 1.5f, arrowWing);
                            path1.lineTo(arrowX, arrowTip);
                            path1.lineTo(arrowX + 1.5f, arrowWing);
                        }
                        path1.transform(matrix);
                        canvas.drawPath(path1, mPaint);
                    }
                    return;
                case OFDView.MODE_WAVE_LINE:
                case OFDView.MODE_REVISE_MOVE_OUT:
                    // 文字下方波浪线
                    if (ofdTexts == null) {
                        return;
                    }
                    mPaint.setStyle(Paint.Style.STROKE);
                    for (OFDText ofdText : ofdTexts) {
                        RectF rectF1 = Utils.ofdRectToRectf(ofdText.getBoundary());
                        Path path1 = new Path();
                        float baseline = rectF1.bottom + 1.0f;
                        float left = rectF1.left;
                        path1.moveTo(left, baseline);
                        int count = 0;
                        // One quadratic segment per 2 units, with control points alternating 1
                        // unit above and below the baseline; e.g. width 5 runs offsets 0, 2, 4 and
                        // 6, giving four segments, where the first ends at its own start point and
                        // the last ends 1 unit past the right edge.
                        for (int offset = 0; offset < rectF1.width() + 2.0f; offset += 2) {
                            count++;
                            float x = offset + left;
                            if (count % 2 == 0) {
                                path1.quadTo(x - 1.0f, baseline + 1.0f, x, baseline);
                            } else {
                                path1.quadTo(x - 1.0f, baseline - 1.0f, x, baseline);
                            }
                        }
                        path1.transform(matrix);
                        canvas.drawPath(path1, mPaint);
                    }
                    return;
                case OFDView.MODE_SELECT_TEXT:
                    // 文字区域外扩后填充
                    if (ofdTexts == null) {
                        return;
                    }
                    for (int i = 0; i < ofdTexts.size(); i++) {
                        mPaint.setStyle(Paint.Style.FILL);
                        OFDText ofdText = ofdTexts.get(i);
                        OFDRectF textBoundary = ofdText.getBoundary();
                        RectF rectF1 = Utils.ofdRectToRectf(textBoundary);
                        // Growing each side by 0.5 widens the box by 1 unit in page space, about 7
                        // px at a scale near 7.14.
                        rectF1.left = rectF1.left - 0.5f;
                        rectF1.top = rectF1.top - 0.5f;
                        rectF1.right = rectF1.right + 0.5f;
                        rectF1.bottom = rectF1.bottom + 0.5f;
                        Path path1 = new Path();
                        path1.addRoundRect(rectF1, 0.5f, 0.5f, Path.Direction.CW);
                        path1.transform(matrix);
                        canvas.drawPath(path1, mPaint);
                    }
                    return;
                case OFDView.MODE_REVISE_INSERT:
                case OFDView.MODE_REVISE_MOVE_IN:
                case OFDView.MODE_INSERT:
                    // 批注区域中心的箭头
                    if (boundaryF.width() == 0 && boundaryF.height() == 0) {
                        return;
                    }
                    Path path7 = new Path();
                    // No setStyle here, so the paint keeps whatever style configModePaint or an
                    // earlier call left. The shaft runs from the top centre to 1.75 above the
                    // bottom, and the wings start 1.5 to either side at 0.5 above the bottom.
                    path7.moveTo(boundaryF.centerX(), boundaryF.top);
                    path7.lineTo(boundaryF.centerX(), boundaryF.bottom - 1.75f);
                    path7.moveTo(boundaryF.centerX() - 1.5f, boundaryF.bottom - 0.5f);
                    path7.lineTo(boundaryF.centerX(), boundaryF.bottom - 1.75f);
                    path7.lineTo(boundaryF.centerX() + 1.5f, boundaryF.bottom - 0.5f);
                    path7.transform(matrix);
                    canvas.drawPath(path7, mPaint);
                    return;
                // Other modes draw nothing, leaving only the rendered page content.
                default:
                    return;
            }
        }
    }

    /**
     * Blocks the worker on the list's monitor until wakeUp calls notify, unless a task is already
     * queued; returns false on interruption, which ends doInBackground.
     */
    private boolean waitForRenderingTasks() {
        try {
            synchronized (mMagnifierTasks) {
                if (mMagnifierTasks.isEmpty()) {
                    mMagnifierTasks.wait();
                }
                return true;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }


    /**
     * Drops pending tasks; a task the worker has already taken still completes and publishes.
     */
    public void removeAllTasks() {
        synchronized (mMagnifierTasks) {
            mMagnifierTasks.clear();
        }
    }

    /**
     * Locks the list because notify requires holding its monitor; there is one worker, so a single
     * notify is enough to wake it.
     */
    public void wakeUp() {
        synchronized (mMagnifierTasks) {
            mMagnifierTasks.notify();
        }
    }

    /**
     * One magnifier request: the page, the view touch point and the annotation to overlay.
     */
    class MagnifierTask {
        int page;
        float width;
        float height;
        float x;
        float y;
        AnnotationModel annotationModel;

        /**
         * True for a render request, false for the hide request built by the no-argument
         * constructor.
         */
        boolean show = true;

        public MagnifierTask(AnnotationModel annotationModel, int page, float width, float height, float x, float y) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.annotationModel = annotationModel;
        }

        public MagnifierTask() {
            show = false;
        }
    }
}
