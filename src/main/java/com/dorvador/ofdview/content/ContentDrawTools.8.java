/*
 * Draws overlay graphics for a paged document view onto an Android Canvas: a magnifier lens, a
 * rotation-angle dial, indicator lines and triangles that tie annotations to a fixed x beside the
 * page, a reading underline, search-hit and semantic-region highlights, and several arrow styles
 * for line annotations. Almost every routine builds a Path in page units, optionally shifts it by
 * the page's content-box origin, then maps it to canvas space with the per-page Matrix from
 * mOFDViewCore before drawing. mOFDViewCore is the shared source of scroll offsets, page sizes,
 * matrices, colors and the revise paints, so it must be non-null before any draw call. The arrow
 * routines get their paint, boundary and page number together from Utils.getPaintAndBoundary, with
 * mPaint as the base paint.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContentDrawTools {
    /**
     * Every drawing method dereferences this, so it has to be set first; it supplies the page
     * matrices, offsets, content-box info, highlight colors and the revise line and triangle
     * paints.
     */
    private OFDViewCore mOFDViewCore;

    /**
     * Base paint handed to Utils.getPaintAndBoundary by the four arrow methods; the shaft is drawn
     * with whatever paint that call returns at index 0.
     */
    private Paint mPaint;

    /**
     * 放大镜相关
     **/
    private Paint mMagnifierPaint;
    /**
     * The lens is centered two radii above the touch point, and the bitmap is placed at the
     * top-left of that circle's 2r square.
     */
    private float mMagnifierRadius;
    /**
     * Reset and rebuilt on every magnifier draw, so it only ever holds the current frame circle.
     */
    private Path mMagnifierFramePath;
    /**
     * Clip shape in lens-local coordinates: drawMagnifierBitmap moves the canvas origin to the
     * top-left of the lens square before clipping with it.
     */
    private Path mMagnifierPath;

    // 旋转度数相关的画笔
    private Paint mRotateCirclePaint;
    /**
     * This paint's stroke width and the circle paint's stroke width together set the arc's inset;
     * see drawRotateDegree.
     */
    private Paint mRotateArcPaint;
    private Paint mRotateTextPaint;

    // 语义区域的画笔
    private Paint mSemanticePaint;

    // 根据文字区域计算文字类批注的边界，并写回批注
    private OFDRectF getTextAnnotBoundary(AnnotationModel annotationModel) {
        // For the text-based modes listed below, returns the union of the annotation's text
        // rectangles padded slightly and stores it back as the annotation's boundary; every other
        // mode just gets its stored boundary. A null or empty text list returns null without
        // touching the model.
        int annotMode = annotationModel.getMode();
        if ((annotMode >= 1 && annotMode <= 4) || annotMode == 48 || annotMode == 46 || annotMode == 47 || annotMode == 17 || annotMode == 18 || annotMode == 20 || annotMode == 21 || annotMode == 40) {
            List<OFDText> ofdTexts = annotationModel.getOfdTexts();
            if (ofdTexts == null || ofdTexts.size() <= 0) {
                return null;
            }
            RectF rectF;
            Path path = null;
            rectF = new RectF();
            // Rectangles are collected into one Path only so computeBounds can union them; a null
            // boundary from the converter is skipped, and if every one is null the path stays null
            // and the stored boundary is returned.
            for (int i = 0; i < ofdTexts.size(); i++) {
                // 一段一段 连接在一起
                RectF textRectF = Utils.ofdRectToRectf(ofdTexts.get(i).getBoundary());

                if (textRectF != null) {
                    // Mode 20 adds 5 * 0.35 = 1.75 units below the last text rectangle only.
                    if (i == ofdTexts.size() - 1 && annotMode == 20) {
                        // 最后一个文字的底部补一点
                        textRectF.bottom += 5 * 0.35f;
                    }

                    if (path == null) {
                        path = new Path();
                    }
                    path.addRect(textRectF, Path.Direction.CCW);
                }
            }

            if (path != null) {
                // Example: one text rect (10,20,110,40) in mode 1 with width 2 gives
                // (9.5,19.5,110.5,41.5); in mode 4 or 21 the bottom would be 40 + 2.5 = 42.5
                // whatever the width.
                path.computeBounds(rectF, true);

                // 四周各扩大 0.5
                rectF.left -= 0.5f;
                rectF.top -= 0.5f;
                rectF.right += 0.5f;
                if (annotMode == 4 || annotMode == 21) {
                    rectF.bottom = rectF.bottom + 0.5f + 2f;
                } else {
                    // 其他按线宽的一半扩展
                    rectF.bottom = rectF.bottom + 0.5f + annotationModel.getWidth() / 2.0f;
                }
                OFDRectF ofdRectF = new OFDRectF(rectF);

                // The model's boundary is overwritten each time, but the result is always
                // recomputed from the texts, so repeated calls do not keep growing it.
                annotationModel.setBoundary(ofdRectF);
                return ofdRectF;
            }
        }

        return annotationModel.getBoundary();
    }

    /******************************************* 放大镜相关 ************************************************/

    /**
     * 画放大镜里面的位图
     *
     * @param canvas
     * @param magnifierModel
     */
    protected void drawMagnifierBitmap(Canvas canvas, MagnifierModel magnifierModel) {
        // The frame center is the touch point minus the current scroll offsets, lifted by 2 *
        // radius; for example touch y 500 with scroll offset 0 and radius 80 puts the center at y
        // 340.
        mMagnifierFramePath.reset();
        float x = magnifierModel.getX() - mOFDViewCore.getCurrentXOffset();
        float y = magnifierModel.getY() - mOFDViewCore.getCurrentYOffset();
        float y1 = y - 2 * mMagnifierRadius;
        mMagnifierFramePath.addCircle(x, y1, mMagnifierRadius, Path.Direction.CW);
        canvas.drawPath(mMagnifierFramePath, mMagnifierPaint);
        // The translate pair moves mMagnifierPath's origin to the top-left of the lens square for
        // clipPath and then undoes it; the clip itself is not undone, so it remains on the canvas
        // after this method returns.
        canvas.translate(x - mMagnifierRadius, y1 - mMagnifierRadius);
        canvas.clipPath(mMagnifierPath);
        canvas.translate(-x + mMagnifierRadius, -y1 + mMagnifierRadius);

        // 位图
        Bitmap bitmap = magnifierModel.getMagnifierBitmap();

        // The bitmap's top-left goes to that same square corner, so a bitmap 2 * radius wide lines
        // up with the clipped circle.
        canvas.drawBitmap(bitmap, x - mMagnifierRadius, y1 - mMagnifierRadius, null);
    }

    /****************************************** 旋转度数 相关 ************************************************/

    public void drawRotateDegree(Canvas canvas, RotateDegreeModel model) {
        // Draws a ring between radii 160 and 200 around (ox, oy), an arc along the outer ring for
        // the model's theta, and the angle in whole degrees at the center.
        float ox = model.getX();
        float oy = model.getY();
        float circleStrokeWidth = mRotateCirclePaint.getStrokeWidth();
        float arcStrokeWidth = mRotateArcPaint.getStrokeWidth();

        Path path = new Path();
        path.addCircle(ox, oy, 200, Path.Direction.CW);
        path.addCircle(ox, oy, 160, Path.Direction.CW);
        canvas.drawPath(path, mRotateCirclePaint);

        float halfCircleStroke = circleStrokeWidth / 2.0f;
        float halfArcStroke = arcStrokeWidth / 2.0f;
        // The arc radius is 200 + halfCircleStroke - halfArcStroke so its outer edge meets the
        // ring's outer stroke edge; with a 4 px ring stroke and a 10 px arc stroke the radius is
        // 197 and both outer edges sit at 202.
        RectF rectF = new RectF(
                ox - 200 - halfCircleStroke + halfArcStroke,
                oy - 200 - halfCircleStroke + halfArcStroke,
                ox + 200 + halfCircleStroke - halfArcStroke,
                200 + oy + halfCircleStroke - halfArcStroke
        );

        float angle = (float) Math.toDegrees(model.getTheta());
        // Start angle -90 is 12 o'clock and Android sweeps positive angles clockwise, so theta of
        // pi/2 draws a quarter arc to 3 o'clock and a negative theta goes counterclockwise.
        canvas.drawArc(rectF, -90, angle, false, mRotateArcPaint);

        // The cast truncates toward zero, so 45.9 shows as 45° and -30.6 as -30°.
        String tip = (int)angle + "°";
        Paint.FontMetrics fontMetrics = mRotateTextPaint.getFontMetrics();
        float stringTextWidth = mRotateTextPaint.measureText(tip);
        // The label is centered horizontally by its measured width, and its baseline sits half the
        // font's top-to-bottom height below the center.
        canvas.drawText(tip, ox - stringTextWidth / 2, oy + (fontMetrics.bottom - fontMetrics.top) / 2, mRotateTextPaint);
    }

    /**
     * 画批注和印章的方向指示器
     *
     * @param canvas
     */
    public void drawReviseLine(Canvas canvas) {
        // For each annotation or seal with a key point, draws a line or a line plus triangle from
        // the key point to the x held in rectLeft; entries that are null, hidden, lack a key point
        // or already have a note boundary are skipped.
        List<AnnotationModel> annotationModelList = mOFDViewCore.getReviseAnnotationList();

        if (annotationModelList != null) {
            for (int i = 0; i < annotationModelList.size(); i++) { //遍历所有批注与印章
                AnnotationModel annotationModel = annotationModelList.get(i);
                if (annotationModel == null || annotationModel.getKeyPoint() == null || annotationModel.isHide() || annotationModel.getNoteBoundary() != null) {
                    continue;
                }

                int page = annotationModel.getPage();
                float[] pageWH = (float[]) mOFDViewCore.getMapOptimalPagesWH().get(page);
                if (pageWH == null) {
                    // A missing page size returns from the whole method, so the rest of the list
                    // is not drawn in this pass.
                    return;
                }
                float rectLeft; // 指示线的起点 x
                // rectLeft is the page gap plus the page width scaled to the current zoom; in
                // horizontal swipe mode the page's left offset from getHorizontalPageLeft is added
                // as well.
                if (mOFDViewCore.isSwipeVertical()) {
                    rectLeft = mOFDViewCore.calculateGabW(page, true) + mOFDViewCore.toCurrentScale(pageWH[0]);
                } else {
                    rectLeft = mOFDViewCore.getHorizontalPageLeft(page) + mOFDViewCore.calculateGabW(page, true) + mOFDViewCore.toCurrentScale(pageWH[0]);
                }
                //三角形长 15，半宽 7
                int mode = annotationModel.getMode();
                // The annotation returned by getConnectAnnotationModel is drawn with the alternate
                // line and triangle paints.
                boolean isConnectAnnot = annotationModel.equals(mOFDViewCore.getConnectAnnotationModel());

                //注意会对坐标进行修改，不能用原来的值，所以设置备份point进行绘制。
                PointF keyPoint = new PointF();
                keyPoint.x = annotationModel.getKeyPoint().x;
                keyPoint.y = annotationModel.getKeyPoint().y;

                // 两种模式
                if (mode == 19 || mode == 20 || mode == 22) { // 1.长虚线
                    drawDottedLine(canvas, page, pageWH[0], keyPoint, isConnectAnnot);
                } else { // 其他
                    if (mOFDViewCore.isContentBox()) {
                        PageWH pageWH1 = (PageWH) mOFDViewCore.getPageInfoMap().get(page);
                        if (pageWH1 != null) {
                            keyPoint.offset(-pageWH1.getContentBox().left, -pageWH1.getContentBox().top);
                        }
                    }

                    float[] zoomXYPage = mOFDViewCore.getZoomXYPage(page, keyPoint.x, keyPoint.y);
                    if (zoomXYPage != null) {
                        // A null result from getZoomXYPage skips this entry; 15 and 7 are passed
                        // as refWidth and refHeight.
                        drawTria(canvas, rectLeft, zoomXYPage, 15, 7, isConnectAnnot);
                    }
                }
            }
        }
    }

    // 画长虚线
    protected void drawDottedLine(Canvas canvas, int page, float pageW, PointF keyPoint, boolean isConnectAnnot) {
        // The line runs horizontally at the key point's y from x = pageW to the key point, both in
        // page units, so it is built before the page matrix maps it to canvas space.
        Path path = new Path();
        path.moveTo(pageW, keyPoint.y);
        PointF leftPoint = keyPoint;
        path.lineTo(leftPoint.x, leftPoint.y);

        // 加上矩阵，把页面坐标转换成画布坐标
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);

        canvas.drawPath(path, mOFDViewCore.getReviseLinePaint(isConnectAnnot));
    }

    // 画指示线和指示三角形
    protected void drawTria(Canvas canvas, float rectLeft, float[] keyPoint, int refWidth, int refHeight, boolean isConnectAnnot) {
        Path rectPath = new Path();
        // keyPoint is already in view coordinates, so no matrix is applied: a horizontal line from
        // rectLeft to the point, then a 2 px stub upward.
        rectPath.moveTo(rectLeft, keyPoint[1]);
        rectPath.lineTo(keyPoint[0], keyPoint[1]);

        float x1 = keyPoint[0];
        float y1 = keyPoint[1];
        float yBase = y1 - 2;
        rectPath.lineTo(x1, yBase);

        canvas.drawPath(rectPath, mOFDViewCore.getReviseLinePaint(isConnectAnnot));

        // 三角形的顶点
        float yTop = yBase - 13;
        // Trace with 15 and 7: dx is 0 and dy is -15, so length is 15, ratio is 1 and (x, y) falls
        // back on (x1, y1); offsetX becomes -7 and offsetY 0, giving an upward triangle with apex
        // 15 px above the key point and base corners at x1 - 7 and x1 + 7 on its y.
        float dx = x1 - x1;
        float dy = yTop - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Because yTop is fixed 15 above y1, refWidth only moves the base, which sits refWidth
        // below the apex, while refHeight sets the base half-width.
        float ratio = refWidth / length;
        float x = x1 - ratio * dx;
        float y = yTop - ratio * dy;

        Path path = new Path();
        path.moveTo(x1, yTop);

        float widthRatio = refHeight / length;
        float offsetX = dy * widthRatio;
        float offsetY = widthRatio * dx;
        path.lineTo(x + offsetX, y - offsetY);
        path.lineTo(x - offsetX, y + offsetY);

        path.close();
        canvas.drawPath(path, mOFDViewCore.getReviseTriaPaint(isConnectAnnot));
    }

    /******************************************* 搜索、高亮 、语义相关 *****************************************************/

    /**
     * 画阅读线
     *
     * @param canvas
     * @param line
     */
    public void drawReadLine(Canvas canvas, Underline line) {
        // Each row becomes a separate subpath from (x, y) to (x1, y1), so rows draw as
        // disconnected segments; a null line draws nothing.
        if (line != null) {
            Path rectPath = new Path();
            for (int i = 0; i < line.getRows().size(); i++) {
                Underline.Row r = (Underline.Row) line.getRows().get(i);
                float x = r.getX();
                float y = r.getY();
                float x1 = r.getX1();
                float y1 = r.getY1();
                // In content-box mode both row ends are shifted by the content-box origin before
                // the matrix is applied.
                if (mOFDViewCore.isContentBox()) {
                    PageWH pageWH = (PageWH) mOFDViewCore.getPageInfoMap().get(line.getPage());
                    if (pageWH != null) {
                        x -= pageWH.getContentBox().left;
                        y -= pageWH.getContentBox().top;
                        x1 -= pageWH.getContentBox().left;
                        y1 -= pageWH.getContentBox().top;
                    }
                }
                rectPath.moveTo(x, y);
                rectPath.lineTo(x1, y1);
            }
            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(line.getPage());

            rectPath.transform(matrix);

            // A fresh paint per call; because the path rather than the canvas is transformed, the
            // 1 px stroke stays one canvas pixel at any zoom.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.BLUE);
            canvas.drawPath(rectPath, paint);
        }
    }

    /**
     * 画搜索结果背景色
     *
     * @param canvas
     * @param searchText
     */
    protected void drawOfdTextBackground(Canvas canvas, SearchText searchText) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        List<RectF> rects = searchText.getRects();
        int page = searchText.getPage();

        // One project string switches to a style that offsets by the content box and blends
        // selected and unselected hits differently; every other project gets padded rounded
        // rectangles in the selected or normal color.
        if ("钉钉".equals(mOFDViewCore.getProject())) {
            drawDingDingTextRoundRect(canvas, searchText.isSelected(), rects, page, paint);
        } else {
            if (searchText.isSelected()) {
                drawTextRoundRect(canvas, rects, page, paint, mOFDViewCore.getSearchSelectColor());
            } else {
                drawTextRoundRect(canvas, rects, page, paint, mOFDViewCore.getSearchNormalColor());
            }
        }
    }

    /**
     * Unlike drawTextRoundRect, rectangles are not padded and are shifted by the content-box
     * origin before the page matrix.
     */
    private void drawDingDingTextRoundRect(Canvas canvas, boolean selected, List<RectF> rects, int page, Paint paint) {
        for (int j = 0; j < rects.size(); j++) {
            RectF rect = rects.get(j);
            Path rectPath = new Path();
            RectF roundRectF = new RectF(rect);

            // 减去内容区的偏移
            if (mOFDViewCore.isContentBox()) {
                PageWH pageWH = (PageWH) mOFDViewCore.getPageInfoMap().get(page);
                if (pageWH != null) {
                    roundRectF.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
            }

            rectPath.addRect(roundRectF, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // 选中的
            if (selected) {
                int color = mOFDViewCore.getSearchSelectColor();
                // On API 28 and above the full color is blended with DARKEN; below that no
                // transfer mode is set here and the color's alpha is replaced with 127, about half
                // opacity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    paint.setColor(color);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                } else {
                    paint.setColor(
                            Color.argb(
                                    127, // 约 50% 透明度
                                    Color.red(color),
                                    Color.green(color),
                                    Color.blue(color)
                            )
                    );
                }
            }
            // 没选中的
            else {
                // Unselected hits use ADD, which lightens what lies beneath. The paint is reused
                // across the loop, but selected is fixed for the whole call, so its state never
                // switches mid-list.
                paint.setColor(mOFDViewCore.getSearchNormalColor());
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            }
            canvas.drawPath(rectPath, paint);
        }
    }

    /**
     * 画语义区域
     *
     * @param canvas
     * @param semantics
     */
    protected void drawSemanticBackground(Canvas canvas, HashMap<Integer, ArrayList<GraphicUnit>> semantics) {
        // Only pages in the view's visible set are drawn, and pages with no semantic units are
        // skipped.
        Iterator<Integer> iterator = mOFDViewCore.getVisiblePages().iterator();
        while (iterator.hasNext()) {
            Integer visiblePage = iterator.next();
            List<GraphicUnit> graphicUnits = (List<GraphicUnit>) semantics.get(visiblePage);

            if (graphicUnits == null) {
                continue;
            }

            for (GraphicUnit graphicUnit : graphicUnits) {
                // Resetting before each unit clears any color or transfer mode left by the
                // previous unit before FILL is set again.
                mSemanticePaint.reset();
                mSemanticePaint.setStyle(Paint.Style.FILL);

                List<RectF> rects = new ArrayList<>();
                // Each unit's boundary is wrapped in a one-element list only to reuse
                // drawTextRect.
                rects.add(Utils.ofdRectToRectf(graphicUnit.getBoundary()));

                // On API 28 and above an opaque color is blended with DARKEN; the older-level
                // color string carries an alpha byte, so its fill is translucent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drawTextRect(canvas, rects, visiblePage, mSemanticePaint, "#FF1414");
                } else {
                    drawTextRect(canvas, rects, visiblePage, mSemanticePaint, "#6EFF1414");
                }
            }
        }
    }

    // 搜索结果的圆角矩形背景
    private void drawTextRoundRect(Canvas canvas, List<RectF> rectFList, int page, Paint paint, int color) {
        for (int j = 0; j < rectFList.size(); j++) {
            RectF rect = rectFList.get(j);
            Path rectPath = new Path();

            // Each hit grows by 1 page unit per side before mapping, e.g. (10,10,50,20) becomes
            // (9,9,51,21), with 0.5-unit corner radii; no content-box offset is applied here.
            RectF roundRectF = new RectF(
                    rect.left - 1,
                    rect.top - 1,
                    rect.right + 1,
                    rect.bottom + 1
            ); // 扩大一点

            rectPath.addRoundRect(roundRectF, 0.5f, 0.5f, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // On API 28 and above the color is used as is with DARKEN; on older levels alpha is
            // forced to 127 and this method sets no transfer mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                paint.setColor(color);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            } else {
                paint.setColor(
                        Color.argb(
                                127, // 约 50% 透明度
                                Color.red(color),
                                Color.green(color),
                                Color.blue(color)
                        )
                );
            }

            canvas.drawPath(rectPath, paint);
        }
    }

    // 语义区域的矩形背景
    private void drawTextRect(Canvas canvas, List<RectF> rectFList, int page, Paint paint, String color) {
        for (int j = 0; j < rectFList.size(); j++) {
            RectF rect = rectFList.get(j);
            Path rectPath = new Path();

            rectPath.addRect(rect, Path.Direction.CW);

            // 加上矩阵，把页面坐标转换成画布坐标
            Matrix matrix = mOFDViewCore.getMatrix(page);
            rectPath.transform(matrix);

            // The color string is parsed and a new DARKEN mode created for every rectangle; DARKEN
            // keeps the darker of the fill and what is underneath, so dark content under the
            // highlight stays visible.
            paint.setColor(Color.parseColor(color));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

            canvas.drawPath(rectPath, paint);
        }
    }

    /******************************************* 批注、印章等都画在画布上 *****************************************************/

    public void setRotateVectorColor(int stickyColor) {
    }

    // 直线加闭合的三角箭头
    public void arrow(Canvas canvas, boolean isSelected, AnnotationModel annotationModel) {
        // paintRect holds the paint at index 0, the boundary at index 1 and the page number at
        // index 2; a boundary with zero width and zero height draws nothing.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];

        Matrix matrix = mOFDViewCore.getMatrix(page);

        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        // The line runs from the boundary's left-top corner to its right-bottom corner, and the
        // head always sits at the right-bottom end.
        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);
        Path rPath = new Path();

        PathMeasure measure = new PathMeasure(lPath, false);
        // Only the first length - 7 units go into rPath, so the stroked shaft ends at the
        // triangle's base instead of running into the tip.
        measure.getSegment(0, measure.getLength() - arrowLength, rPath, true);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        // The end tangent gives the line's angle; its sine and cosine times 3 give the
        // perpendicular offset to each base corner.
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition, mCurTan);

        Path triPath = new Path();// 三角
        // Example: a line from (0,0) to (100,0) has angle 0, sin 0 and cos 3, so the base point is
        // (93,0) and the triangle is (93,3), (100,0), (93,-3).
        triPath.moveTo((float) (mCurPosition[0] - sin), (float) (mCurPosition[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition[0] + sin), (float) (mCurPosition[1] - cos));
        triPath.close();

        // Both paths are built in page units and mapped by the same matrix, so the head stays in
        // proportion to the line at any zoom.
        rPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(rPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), isSelected, paint.getStrokeWidth()));
    }

    // 整条直线加不闭合的箭头
    public void arrow1(Canvas canvas, AnnotationModel annotationModel) {
        // Same geometry as arrow, but the whole line is stroked up to the tip and the head path is
        // left open, two sides from the base corners to the tip; the head paint always gets false
        // for selection.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];

        Matrix matrix = mOFDViewCore.getMatrix(page);

        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);

        PathMeasure measure = new PathMeasure(lPath, false);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);

        Path triPath = new Path();// 三角
        triPath.moveTo((float) (mCurPosition1[0] - sin), (float) (mCurPosition1[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));

        lPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(lPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), false, paint.getStrokeWidth()));
    }

    // 整条直线加单边的半箭头
    public void arrow2(Canvas canvas, AnnotationModel annotationModel) {
        // Draws the full line and only one side of the head: a stroke from the tip to the corner
        // on the (+sin, -cos) side.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];


        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);

        PathMeasure measure = new PathMeasure(lPath, false);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2];
        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);

        // The line is mapped before the head is built; the head is built in page units and mapped
        // separately by the same matrix, so this order has no effect on the result.
        Matrix matrix = mOFDViewCore.getMatrix(page);
        lPath.transform(matrix);

        Path triPath = new Path();
        // For a line from (0,0) to (100,0) this is the stroke from (100,0) to (93,-3).
        triPath.moveTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));
        triPath.transform(matrix);

        canvas.drawPath(lPath, paint);
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), false, paint.getStrokeWidth()));
    }

    // 直线加双层箭头
    public void arrow3(Canvas canvas, boolean isSelected, AnnotationModel graphicUnit) {
        // Draws two stacked heads, the front one over the last 7 units and the rear one over the 7
        // units before it, so the shaft stops 14 units before the end.
        Object[] paintRect = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, graphicUnit);
        Paint paint = (Paint) paintRect[0];

        RectF rect = Utils.ofdRectToRectf((OFDRectF) paintRect[1]);
        if (rect.width() == 0 && rect.height() == 0) {
            return;
        }
        int page = (int) paintRect[2];


        // 大箭头
        float arrowLength = 7; // 箭头长度
        float itemW = 3; // 箭头半宽

        RectF mRect = new RectF(rect);
        float left = mRect.left;
        float top = mRect.top;
        float right = mRect.right;
        float bottom = mRect.bottom;

        Path lPath = new Path();
        lPath.moveTo(left, top);
        lPath.lineTo(right, bottom);
        Path rPath = new Path();

        PathMeasure measure = new PathMeasure(lPath, false);
        measure.getSegment(0, measure.getLength() - 14, rPath, true);

        float mCurPosition[] = new float[2]; // 获取坐标
        float mCurTan[] = new float[2]; // 获取tan值

        measure.getPosTan(measure.getLength(), mCurPosition, mCurTan);
        double angle = Math.atan2(mCurTan[1], mCurTan[0]);
        double sin = Math.sin(angle) * itemW;
        double cos = Math.cos(angle) * itemW;

        float mCurPosition1[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - arrowLength, mCurPosition1, mCurTan);
        float mCurPosition2[] = new float[2]; // 获取坐标

        measure.getPosTan(measure.getLength() - 14, mCurPosition2, mCurTan);

        // The path outlines the front head, returns to its base center, then outlines the rear
        // head whose apex is that base center. For (0,0) to (100,0): front head (93,3), (100,0),
        // (93,-3); rear head apex (93,0) with corners (86,-3) and (86,3); shaft ends at (86,0).
        Path triPath = new Path();// 三角
        triPath.moveTo((float) (mCurPosition1[0] - sin), (float) (mCurPosition1[1] + cos));
        triPath.lineTo(right, bottom);
        triPath.lineTo((float) (mCurPosition1[0] + sin), (float) (mCurPosition1[1] - cos));
        triPath.lineTo(mCurPosition1[0], mCurPosition1[1]);
        triPath.lineTo((float) (mCurPosition2[0] + sin), (float) (mCurPosition2[1] - cos));
        triPath.lineTo((float) (mCurPosition2[0] - sin), (float) (mCurPosition2[1] + cos));
        triPath.lineTo(mCurPosition1[0], mCurPosition1[1]);
        triPath.close();

        Matrix matrix = mOFDViewCore.getMatrix(page);
        rPath.transform(matrix);
        triPath.transform(matrix);

        canvas.drawPath(rPath, paint);
        // mCurTan is reused for all three lookups, but sin and cos were taken from the end tangent
        // first; on a straight line every tangent is the same.
        canvas.drawPath(triPath, Utils.getTriPaint(paint.getColor(), isSelected, paint.getStrokeWidth()));
    }
}
