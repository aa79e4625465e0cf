/*
 * Lays out and draws remark annotations of the kind Utils.isStetchMode selects: a framed or
 * bracketed note area on a page, an optional leader line to a key point, and the wrapped remark
 * text inside it. The static calcuSize and drawText both wrap the remark into lines and then
 * rewrite the model's note boundary in place, so calling them changes the annotation's stored
 * geometry. On the instance side, a flag gates getStetchAnnotation, which collects matching
 * annotations for the visible pages on the view's executor. The handler then swaps them into
 * mAnnotationList on its own thread and asks the view to redraw.
 */
package com.dorvador.ofdview.content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StetchManager {
    /**
     * Checked both before the background task is queued and again inside it; closing only clears
     * the flag and leaves mAnnotationList as it was.
     */
    private boolean mIsOpenStetch = false;
    /**
     * Written only from handleMessage, so replacements happen on the handler's thread;
     * getStetchAnnotationList returns this same list object.
     */
    private List<AnnotationModel> mAnnotationList = new ArrayList<>();
    private OFDViewCore mOfdViewCore;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs StetchManager, so
     * construction needs a thread with a Looper, and results from the executor are delivered
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is always the list built by the executor task; an empty one clears the
            // current annotations.
            List<AnnotationModel> annotationModel = (List<AnnotationModel>) msg.obj;
            mAnnotationList.clear();
            mAnnotationList.addAll(annotationModel);
            mOfdViewCore.redraw();
        }
    };

    public StetchManager(OFDViewCore ofdViewCore) {
        this.mOfdViewCore = ofdViewCore;
    }

    /**
     * Sets the note boundary's height in page units to fit the wrapped remark while keeping its
     * vertical centre; it returns without change if the boundary, the remark or the page size is
     * missing. Each empty line counts as one line, and each non-empty line counts as the number of
     * breakText chunks at the boundary width. Height is line height times the count plus 4, capped
     * at page height; e.g. a line height of 5 and three lines give 19.
     */
    public static void calcuSize(OFDViewCore ofdView, AnnotationModel annotationModel) {
        int page = annotationModel.getPage();
        float[] mapWH = ofdView.getPageWH(page);
        OFDRectF noteBoundary = annotationModel.getNoteBoundary();
        String remark = annotationModel.getRemark();
        if (noteBoundary == null || TextUtils.isEmpty(remark) || mapWH == null) {
            return;
        }

        String remarkFontname = annotationModel.getRemarkFontname();
        int remarkFontcolor = annotationModel.getRemarkFontcolor();
        boolean remarkFontbold = annotationModel.isRemarkFontbold();
        boolean remarkFontitaly = annotationModel.isRemarkFontitaly();
        // Font size stays in page units here, with no view scale applied, unlike drawText.
        float remarkFontsize = Utils.pt2mm(annotationModel.getRemarkFontsize());

        Paint mPaint = getPaint(remarkFontname, remarkFontsize, remarkFontcolor, remarkFontbold, remarkFontitaly);

        // Width of a single glyph, used as the narrowest box that can hold text.
        float minWidth = mPaint.measureText("数");
        // A box narrower than one glyph is moved to the right page edge and widened to two glyphs
        // before wrapping.
        if (noteBoundary.width() < minWidth) {
            noteBoundary.left = mapWH[0] - minWidth * 2;
            noteBoundary.right = mapWH[0];
        }

        String[] strings = remark.split("\n");
        int count = 0;
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                count++;
                continue;
            }

            int measuredCount = 0;
            int len = s.length();
            while (measuredCount < len) {
                int c = mPaint.breakText(s, measuredCount, len, false, noteBoundary.width(), null);
                count++;
                measuredCount += c;
            }
        }

        float top = 0;

        // FontMetrics.top is negative, so with top at 0, baseLine equals the ascent and bottom -
        // top is one full line height.
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float baseLine = top - fontMetrics.top;
        float bottom = baseLine + fontMetrics.bottom;

        float height = (bottom - top) * count + 4;
        float maxHeight = mapWH[1];
        if (height > maxHeight) {
            height = maxHeight;
        }

        if (noteBoundary.width() < minWidth) {
            if (noteBoundary.left + minWidth > mapWH[0]) {
                noteBoundary.left = mapWH[0] - minWidth;
                noteBoundary.right = mapWH[0];
            } else {
                noteBoundary.right = noteBoundary.left + minWidth;
            }
        }

        // keep the box centred on its original vertical centre
        float centerY = noteBoundary.centerY();
        noteBoundary.top = centerY - height / 2;
        noteBoundary.bottom = centerY + height / 2;
    }

    private static Paint getPaint(String fontname, float remarkFontsize, int remarkFontcolor, boolean remarkFontbold, boolean remarkFontitaly) {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(remarkFontcolor);
        mPaint.setTextSize(remarkFontsize);
        String fontPath = Dom.getFontPath(fontname);
        Utils.setPaintTypeface(mPaint, remarkFontbold, remarkFontitaly, fontPath);
        return mPaint;
    }

    public void openSketch(boolean isOpen) {
        this.mIsOpenStetch = isOpen;
        if (isOpenStetch()) {
            getStetchAnnotation();
        }
    }

    public boolean isOpenStetch() {
        return mIsOpenStetch;
    }

    /**
     * Text is drawn first because drawText repositions the boundary; the frame and leader line are
     * then drawn around the updated boundary.
     */
    public static void drawStetchAnnotation(Canvas canvas, AnnotationModel annotationModel, Matrix matrix, float scale, float[] mapWH) {
        drawText(annotationModel, canvas, matrix, scale, mapWH);
        drawStetchLine(annotationModel, canvas, matrix, scale);
    }

    /**
     * Wraps the remark to the boundary width, stops at the page height, re-centres the boundary
     * vertically on the wrapped height and draws each line through matrix. mapWH is the page width
     * and height in page units, and scale converts page units to pixels. With a null canvas, only
     * the boundary is updated.
     */
    public static void drawText(AnnotationModel annotationModel, Canvas canvas, Matrix matrix, float scale, float[] mapWH) {
        OFDRectF noteBoundary = annotationModel.getNoteBoundary();
        String remark = annotationModel.getRemark();
        if (noteBoundary == null || TextUtils.isEmpty(remark)) {
            return;
        }

        String remarkFontname = annotationModel.getRemarkFontname();
        int remarkFontcolor = annotationModel.getRemarkFontcolor();
        boolean remarkFontbold = annotationModel.isRemarkFontbold();
        boolean remarkFontitaly = annotationModel.isRemarkFontitaly();
        // The paint is sized at 100 times the pixel size; font metrics are divided by 100
        // afterwards, and breakText widths are multiplied by 100 to match.
        float remarkFontsize = Utils.pt2mm(annotationModel.getRemarkFontsize()) * scale * 100;

        Paint mPaint = getPaint(remarkFontname, remarkFontsize, remarkFontcolor, remarkFontbold, remarkFontitaly);

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

        // E.g. with scale 2 and a glyph measuring 800 at the enlarged size, 800 / 100 / 2 + 1
        // gives a minimum width of 5 page units.
        float minWidth = mPaint.measureText("数") / 100 / scale + 1;
        if (noteBoundary.width() < minWidth) {
            noteBoundary.right = noteBoundary.left + minWidth;
        }
        // A box that runs past the right page edge is shifted left, keeping its width.
        if (noteBoundary.right > mapWH[0]) {
            noteBoundary.left = mapWH[0] - noteBoundary.width();
            noteBoundary.right = mapWH[0];
        }

        // left and top are pixel positions before matrix is applied; they serve only as the origin
        // the later offsets are measured from.
        float left = noteBoundary.left * scale;
        float top = (noteBoundary.top + 2) * scale;
        float baseLine = top;
        float bottom = baseLine - fontMetrics.top / 100 + fontMetrics.bottom / 100;
        // lineHeight is the ascent-plus-descent span in pixels; consecutive baselines below differ
        // by exactly this amount.
        float lineHeight = (bottom - top) + 0;

        String[] strings = remark.split("\n");
        List<TextModel> textModels = new ArrayList<>();
        float totalHeight = 0;
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];

            boolean flag = false;

            if (!TextUtils.isEmpty(s)) {
                int measuredCount = 0;
                int len = s.length();
                while (measuredCount < len) {
                    int c = mPaint.breakText(s, measuredCount, len, false, noteBoundary.width() * scale * 100, null);
                    // Each wrapped line advances the baseline by one lineHeight, and totalHeight
                    // tracks the pixel height used so far.
                    float baseLineLocal = baseLine - fontMetrics.top / 100;
                    baseLine = baseLineLocal + fontMetrics.bottom / 100;

                    totalHeight += lineHeight;
                    String text = s.substring(measuredCount, measuredCount + c);
                    TextModel textModel = new TextModel();
                    textModel.text = text;
                    textModel.baseLine = baseLineLocal;
                    textModels.add(textModel);
                    measuredCount += c;
                    // page height reached with text left over: end the last line with an ellipsis
                    if (totalHeight + lineHeight > (mapWH[1] - 4) * scale && measuredCount < len) {
                        flag = true;
                        // The last character is swapped for "...", so a one-character line becomes
                        // just "...".
                        if (!TextUtils.isEmpty(textModel.text) && textModel.text.length() >= 1) {
                            textModel.text = textModel.text.substring(0, textModel.text.length() - 1) + "...";
                        }
                        break;
                    }
                }
            } else {
                // An empty source line still takes one line of height.
                float baseLineLocal = baseLine - fontMetrics.top / 100;
                baseLine = baseLineLocal + fontMetrics.bottom / 100;
                totalHeight += lineHeight;

                TextModel textModel = new TextModel();
                textModel.text = "";
                textModel.baseLine = baseLineLocal;
                textModels.add(textModel);

                // When the page is full and more source lines follow, this blank line shows "..."
                // instead and layout stops.
                if (totalHeight + lineHeight > (mapWH[1] - 4) * scale && i < strings.length - 1) {
                    textModel.text = "...";
                    break;
                }
            }

            // flag carries the inner loop's stop out to the outer loop.
            if (flag) {
                break;
            }
        }

        // Adds 4 page units of padding, matching the +4 in calcuSize.
        totalHeight = totalHeight + 4 * scale;

        // Centres the text block on the boundary's centre, then clamps it between 0 and the page
        // height in pixels.
        float top2 = (noteBoundary.centerY()) * scale - totalHeight / 2;
        if (top2 < 0) {
            top2 = 0;
        } else if (top2 + totalHeight > mapWH[1] * scale) {
            top2 = mapWH[1] * scale - totalHeight;
        }

        // Writes the result back in page units, so the model's boundary now matches the text
        // height exactly.
        noteBoundary.top = top2 / scale;
        noteBoundary.bottom = noteBoundary.top + totalHeight / scale;

        // Returns the paint to its pixel size for drawing.
        mPaint.setTextSize(remarkFontsize / 100);

        if (canvas != null) {
            Path textPath = new Path();
            // Mapping the boundary rectangle through matrix gives its on-screen bounds. offsetX
            // and offsetY move the lines laid out from (left, top) onto that position, keeping the
            // same 2 * scale top inset.
            textPath.addRect(new RectF(noteBoundary.left, noteBoundary.top, noteBoundary.right, noteBoundary.bottom), Path.Direction.CW);
            textPath.transform(matrix);

            RectF localRect = new RectF();
            textPath.computeBounds(localRect, true);

            float offsetX = localRect.left - left;
            float offsetY = (localRect.top + (2 * scale)) - top;

            for (int i = 0; i < textModels.size(); i++) {
                TextModel textModel = textModels.get(i);
                canvas.drawText(textModel.text, left + offsetX, textModel.baseLine + offsetY, mPaint);
            }

        }
    }

    /**
     * Strokes the boundary in the annotation's colour at a width scaled by scale, then draws a
     * leader line from the middle of the left edge to the key point, if there is one. All geometry
     * stays in page units and goes through matrix.
     */
    private static void drawStetchLine(AnnotationModel annotationModel, Canvas canvas, Matrix matrix, float scale) {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(annotationModel.getColor());
        mPaint.setStrokeWidth(annotationModel.getWidth() * scale);

        OFDRectF rectF = annotationModel.getNoteBoundary();
        if (rectF == null) {
            return;
        }
        RectF dest = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        // In mode 0x30 only the left side is drawn, as a bracket whose corners are cut by 2 units;
        // any other mode gets a full rectangle.
        if (annotationModel.getMode() == OFDView.MODE_REPLACE) {
            Path path = new Path();
            path.moveTo(dest.left + 2, dest.top);
            path.lineTo(dest.left, dest.top + 2);
            path.lineTo(dest.left, dest.bottom - 2);
            path.lineTo(dest.left + 2, dest.bottom);
            path.transform(matrix);
            canvas.drawPath(path, mPaint);
        } else {
            Path path = new Path();
            path.addRect(dest, Path.Direction.CW);
            path.transform(matrix);
            canvas.drawPath(path, mPaint);
        }

        PointF keyPoint = annotationModel.getKeyPoint();
        if (keyPoint != null) {
            Path path = new Path();
            path.moveTo(dest.left, dest.centerY());
            path.lineTo(keyPoint.x, keyPoint.y);
            path.transform(matrix);
            canvas.drawPath(path, mPaint);
        }
    }

    public List<AnnotationModel> getStetchAnnotationList() {
        return mAnnotationList;
    }

    /**
     * Does nothing while closed. A horizontal layout uses only the current page. A vertical one
     * takes every page index from the page at the current Y offset through the page at that offset
     * minus the content height, inclusive; e.g. if those are pages 3 and 5, the indexes are 3, 4
     * and 5.
     */
    public void getStetchAnnotation() {
        if (!isOpenStetch()) {
            return;
        }

        mOfdViewCore.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<AnnotationModel> annotationModelList = new ArrayList<>();
                // Re-checked on the worker thread; if closed in the meantime, an empty list is
                // posted, which clears the display.
                if (isOpenStetch()) {
                    // Without page sizes the task ends without posting, so the previous list stays
                    // shown.
                    if (mOfdViewCore.getMapOptimalPagesWH().size() == 0 || mOfdViewCore.getMapPagesWH().size() == 0) {
                        return;
                    }
                    List<Integer> pageIndexes = new ArrayList<>();
                    if (!mOfdViewCore.isSwipeVertical()) {
                        pageIndexes.add(mOfdViewCore.getCurrentPage());
                    } else {
                        int pivotY1 = mOfdViewCore.getPagePivotY(Math.abs(mOfdViewCore.getCurrentYOffset()));
                        int pivotY2 = mOfdViewCore.getPagePivotY(Math.abs(mOfdViewCore.getCurrentYOffset() - mOfdViewCore.getContentRect().height()));
                        for (int i = pivotY1; i < pivotY2 + 1; i++) {
                            pageIndexes.add(i);
                        }
                    }

                    List<OFDAnnotation> ofdAnnotationList = mOfdViewCore.getOFDAnnotationByPages(pageIndexes);
                    for (OFDAnnotation ofdAnnotation : ofdAnnotationList) {
                        String subtype = ofdAnnotation.getSubtype();
                        if (!TextUtils.isEmpty(subtype)) {
                            if (Utils.isStetchMode(subtype, ofdAnnotation.getParameters())) {
                                AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
                                annotationModelList.add(annotationModel);
                            }
                        }
                    }
                }
                // Sorted by AnnotationModel's natural order before being handed to the handler.
                Collections.sort(annotationModelList);
                Message message = Message.obtain();
                message.obj = annotationModelList;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * One laid-out line: its text and its baseline y in pixels, before the drawing offset is
     * added. The private fields are still reachable from the enclosing class.
     */
    public static class TextModel {
        private float baseLine;
        private String text;
    }

}
