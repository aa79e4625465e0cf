/*
 * Redraws a list of pen strokes onto a shared canvas on a background thread, handling only the
 * newest request. addUpdateTask replaces any pending request and wakes the worker. doInBackground
 * loops: it takes the head of updateTasks, or waits on that list's monitor when it is empty, then
 * draws it with proceed and removes it. A successful removal publishes progress, which runs the
 * listener on the UI thread. proceed clears the canvas, then draws every circle of every stroke
 * either as a filled circle or as a tinted stamp bitmap, mapping page coordinates through OFDView
 * when one is given. The task must be executed for the loop to start, and cancelling ends it at
 * the next check or wait.
 */
package com.dorvador.ofdview.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UpdatePenAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Holds at most one pending request, because addUpdateTask clears the list before adding. It
     * is also the monitor used by wait and notify, so every check and wait on it happens under its
     * lock.
     */
    private final List<UpdateTask> updateTasks;
    private Canvas canvasModify;
    private OFDView ofdView;
    private Bitmap bitPencil;
    private Bitmap bitWater;
    private Bitmap bitBrush;
    private Paint mPaint;
    private Rect mPencilRect;
    private Rect mWaterRect;
    private Rect mBrushRect;

    public UpdatePenAsyncTask(OFDView ofdView, Canvas canvasModify, Bitmap bitPencil, Bitmap bitWater, Bitmap bitBrush, Paint paint) {
        this.ofdView = ofdView;
        this.canvasModify = canvasModify;
        this.updateTasks = Collections.synchronizedList(new ArrayList<>());

        this.bitPencil = bitPencil;
        this.bitWater = bitWater;
        this.bitBrush = bitBrush;
        this.mPaint = paint;
        // The source rects cover the full stamp bitmaps. Their widths are the base for the stamp
        // scale ratio in proceed.
        mWaterRect = new Rect(0, 0, bitWater.getWidth(), bitWater.getHeight());
        mPencilRect = new Rect(0, 0, bitPencil.getWidth(), bitPencil.getHeight());
        mBrushRect = new Rect(0, 0, bitBrush.getWidth(), bitBrush.getHeight());
    }

    /**
     * Replacing rather than appending drops any older request that has not started. If the worker
     * is drawing an older request, the clear removes it, so the worker's later remove returns
     * false and no progress is published for that older draw.
     */
    public void addUpdateTask(int page, List<OneStroke> pens, long cacheOrder) {
        UpdateTask updateTask = new UpdateTask(page, pens, cacheOrder);
        synchronized (updateTasks) {
            updateTasks.clear();
            updateTasks.add(updateTask);
        }
        wakeUp();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        while (!isCancelled()) {
            UpdateTask updateTask = null;
            // Checking for emptiness and waiting under the same lock as addUpdateTask means an add
            // made before the check is seen, and an add made after the wait begins is followed by
            // its notify.
            synchronized (updateTasks) {
                if (updateTasks.size() > 0) {
                    updateTask = updateTasks.get(0);
                } else if (!waitForRenderingTasks() || isCancelled()) {
                    return null;
                }
            }
            // Drawing happens outside the lock so addUpdateTask is never blocked during a redraw.
            if (updateTask != null) {
                proceed(updateTask);
                // remove uses UpdateTask.equals, which compares only page and cacheOrder.
                if (updateTasks.remove(updateTask)) publishProgress();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Runs on the UI thread once for each request that is still in the list after it has been
        // drawn.
        if (updateEraserListener != null) updateEraserListener.onUpdate();
    }

    private void proceed(UpdateTask updateTask) {
        if (!isCancelled()) {
            // Clearing to transparent first leaves only the current stroke list on the canvas.
            canvasModify.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            List<OneStroke> oneStrokes = updateTask.pens;
            for (int i = 0; i < oneStrokes.size(); i++) {
                OneStroke oneStroke = oneStrokes.get(i);
                int penMode = oneStroke.getPenMode();
                Bitmap tempBit = null;
                // Stamp modes 35, 36 and 45 get one tinted copy of their bitmap per stroke, reused
                // for all of that stroke's circles. Other modes leave tempBit null and use only
                // mPaint.
                if (penMode == OFDView.MODE_PENCIL) tempBit = PenUtils.makeTintBitmap(bitPencil, oneStroke.getPenColor());
                else if (penMode == OFDView.MODE_WATER_PEN) tempBit = PenUtils.makeTintBitmap(bitWater, oneStroke.getPenColor());
                else if (penMode == OFDView.MODE_BRUSH) tempBit = PenUtils.makeTintBitmap(bitBrush, oneStroke.getPenColor());
                for (int j = 0; j < oneStroke.getCircles().size(); j++) {
                    Circle circle = oneStroke.getCircles().get(j);
                    // Without a view, circle coordinates are drawn as stored.
                    if (ofdView == null) {
                        if (penMode == OFDView.MODE_PEN) {
                            mPaint.setColor(oneStroke.getPenColor());
                            canvasModify.drawCircle(circle.x, circle.y, circle.r, mPaint);
                        } else if (penMode == OFDView.MODE_PENCIL) {
                            // A stored matrix is used when present. Otherwise one is built: rotate
                            // about the bitmap centre, scale so the bitmap width matches the
                            // circle's rect width, then move to (circle.x, circle.y). For example,
                            // a 40 px pencil bitmap and a 10 px rect give a ratio of 0.25.
                            Matrix m = circle.matrix;
                            if (m == null) {
                                float ratio = circle.getRectF().width() / (float) mPencilRect.width();
                                m = new Matrix();
                                m.setRotate(circle.degree, tempBit.getWidth() / 2f, tempBit.getHeight() / 2f);
                                m.postScale(ratio, ratio);
                                m.postTranslate(circle.x, circle.y);
                            }
                            canvasModify.drawBitmap(tempBit, m, null);
                        } else if (penMode == OFDView.MODE_WATER_PEN) {
                            // The water stamp is stretched from its full bounds into the circle's
                            // rect, with no rotation.
                            RectF destRectF = circle.getRectF();
                            canvasModify.drawBitmap(tempBit, mWaterRect, destRectF, null);
                        } else if (penMode == OFDView.MODE_BRUSH) {
                            Matrix m = circle.matrix;
                            if (m == null) {
                                float ratio = circle.getRectF().width() / mBrushRect.width();
                                m = new Matrix();
                                m.setRotate(circle.degree, tempBit.getWidth() / 2f, tempBit.getHeight() / 2f);
                                m.postScale(ratio, ratio);
                                m.postTranslate(circle.x, circle.y);
                            }
                            canvasModify.drawBitmap(tempBit, m, null);
                        }
                    } else {
                        // getZoomXYPage maps the page point into zoomed coordinates, and a null
                        // result skips this circle. The view's current offsets are then added to
                        // reach canvas coordinates, and the radius is scaled by the page ratio.
                        float[] xy = ofdView.getZoomXYPage(oneStroke.getPage(), circle.x, circle.y);
                        if (xy != null) {
                            float x = xy[0] + ofdView.getCurrentXOffset();
                            float y = xy[1] + ofdView.getCurrentYOffset();
                            float scale = ofdView.getPageRadio(oneStroke.getPage());
                            float r = circle.r * scale;
                            // In this branch, mode 34 is also drawn as a filled circle.
                            if (penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG) {
                                mPaint.setColor(oneStroke.getPenColor());
                                canvasModify.drawCircle(x, y, r, mPaint);
                            } else if (penMode == OFDView.MODE_PENCIL) {
                                // The stamp modes here build their matrix or destination from the
                                // circle's own rect and coordinates, the same way as the branch
                                // without a view, then map it to the canvas point and page ratio.
                                Matrix m = circle.matrix;
                                if (m == null) {
                                    float ratio = circle.getRectF().width() / (float) mPencilRect.width();
                                    m = new Matrix();
                                    m.setRotate(circle.degree, tempBit.getWidth() / 2f, tempBit.getHeight() / 2f);
                                    m.postScale(ratio, ratio);
                                    m.postTranslate(circle.x, circle.y);
                                }
                                m = new Matrix(m);
                                m.postConcat(toViewMatrix(circle, x, y, scale));
                                canvasModify.drawBitmap(tempBit, m, null);
                            } else if (penMode == OFDView.MODE_WATER_PEN) {
                                RectF destRectF = new RectF(circle.getRectF());
                                toViewMatrix(circle, x, y, scale).mapRect(destRectF);
                                canvasModify.drawBitmap(tempBit, mWaterRect, destRectF, null);
                            } else if (penMode == OFDView.MODE_BRUSH) {
                                Matrix m = circle.matrix;
                                if (m == null) {
                                    float ratio = circle.getRectF().width() / mBrushRect.width();
                                    m = new Matrix();
                                    m.setRotate(circle.degree, tempBit.getWidth() / 2f, tempBit.getHeight() / 2f);
                                    m.postScale(ratio, ratio);
                                    m.postTranslate(circle.x, circle.y);
                                }
                                m = new Matrix(m);
                                m.postConcat(toViewMatrix(circle, x, y, scale));
                                canvasModify.drawBitmap(tempBit, m, null);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Maps page coordinates around the circle's point to the canvas point (x, y) with the given
     * scale.
     */
    private Matrix toViewMatrix(Circle circle, float x, float y, float scale) {
        Matrix toView = new Matrix();
        toView.setTranslate(-circle.x, -circle.y);
        toView.postScale(scale, scale);
        toView.postTranslate(x, y);
        return toView;
    }

    /**
     * Blocks until notify or an interrupt and returns false only on an interrupt. The caller's
     * loop re-checks the list, so a wakeup with nothing queued just leads to another wait.
     */
    private boolean waitForRenderingTasks() {
        try {
            synchronized (updateTasks) {
                updateTasks.wait();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Public so a caller can wake the worker without queuing work, for example after cancel, so
     * that the worker sees isCancelled.
     */
    public void wakeUp() {
        synchronized (updateTasks) {
            updateTasks.notify();
        }
    }

    /**
     * One redraw request: the page, the strokes to draw and the cacheOrder that identifies it.
     */
    private class UpdateTask {
        int page;
        List<OneStroke> pens;
        long cacheOrder;

        public UpdateTask(int page, List<OneStroke> oneStrokes, long cacheOrder) {
            this.page = page;
            this.pens = oneStrokes;
            this.cacheOrder = cacheOrder;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            UpdateTask that = (UpdateTask) obj;
            return page == that.page && cacheOrder == that.cacheOrder;
        }

        @Override
        public int hashCode() {
            return Objects.hash(page, pens, cacheOrder);
        }
    }

    /**
     * Set by callers and read only in onProgressUpdate. When it is null, finished draws are not
     * reported.
     */
    private UpdateEraserListener updateEraserListener;

    public void setUpdateEraserListener(UpdateEraserListener updateEraserListener) {
        this.updateEraserListener = updateEraserListener;
    }

    public interface UpdateEraserListener {
        void onUpdate();
    }
}
