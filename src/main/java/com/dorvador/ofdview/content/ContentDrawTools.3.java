/*
 * Draws on-screen editing overlays for a selected annotation: a dashed selection box with bitmap
 * action buttons, and provisional shapes for line, insert, replace and exchange marks. Every shape
 * is built in page coordinates and mapped to screen space with the page matrix from mOFDViewCore.
 * Each draw step also refills the model's operation-point list with screen-space hit rectangles at
 * fixed indices, and touch handling reads those indices back. Two paints, mDashPaint and
 * mTempPaint, are shared by every method, which set stroke and style again before each draw.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

/**
 * Keeps button sizes, bitmaps and paints as fields so each frame reuses them instead of allocating
 * them.
 */
public class ContentDrawTools {

    //标注操作点图标宽度
    private float mOperateButtonWidth;
    //标注操作点图标底圆直径
    private float mOperateButtonSideWidth;
    /**
     * Source of page matrices, page sizes, zoom ratios, box colours and the annotation model whose
     * operation-point lists are rewritten here.
     */
    private OFDViewCore mOFDViewCore;
    //画虚线框所需的画笔
    private Paint mDashPaint;
    //ui_2.0画虚线框的删除按钮
    private Bitmap mUI2DeleteBitmap;
    //ui_2.0画虚线框的确认按钮
    private Bitmap mUI2ConfirmBitmap;
    //ui_2.0画虚线框的调整线宽按钮
    private Bitmap mUI2WidthScaleBitmap;
    //ui_2.0画虚线框的缩放按钮
    private Bitmap mUI2ScaleBitmap;
    //ui_2.0画虚线框的旋转按钮
    private Bitmap mUI2RotateBitmap;
    //ui_2.0画虚线框的操作点图标绘制范围
    private Rect mUI2BitmapRectF;

    /**
     * Radius used in two ways: as the margin added around the returned selection bounds, and as
     * the base size of the temporary hit circles, which are then grown by three times this value
     * on each side.
     */
    private float mCircleR;

    /**
     * Returns null, and draws nothing, when the model is null or no dashed rectangle is available.
     * Otherwise it returns the unrotated button-inclusive bounds in screen space. Buttons are
     * appended in a fixed slot order, so list indices match handle positions whether or not a
     * button is shown.
     */
    public RectF drawDashPathEffectUI_2(Canvas canvas, AnnotationModel model) {
        if (model == null) {
            return null;
        }
        //当前标注所在页码
        int pageNumber = model.getPage();
        //获取虚线框区域及标志
        Object[] obj = Utils.getOFDRectDashFlag(mOFDViewCore, model, false);
        // obj[0] holds the page-space rectangle and obj[1] an int flag that decides which buttons
        // appear. Both are read below, so a non-null result must carry both.
        if (obj == null) {
            return null;
        }
        //获取真实WH的虚线框
        OFDRectF ofdRectF = (OFDRectF) obj[0];
        //创建path
        Path path = new Path();
        //构建边框
        path.addRect(ofdRectF.left, ofdRectF.top, ofdRectF.right, ofdRectF.bottom, Path.Direction.CW);
        //对path进行matrix变换
        //变换至真实pageWH
        path.transform(mOFDViewCore.getMatrix(pageNumber));
        //获取线宽
        float realLineWH = getOperateLineWidth();
        //初始化画笔，用于画虚线框
        mDashPaint.reset();
        mDashPaint.setStrokeWidth(realLineWH);
        // -1 means no handle is being pressed; any other value switches the frame to the click
        // colour.
        if (mOFDViewCore.getOperationPoint() != -1) {
            mDashPaint.setColor(mOFDViewCore.getBoxClickColor());
        } else {
            mDashPaint.setColor(mOFDViewCore.getBoxColor());
        }
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);
//        1.绘制普通虚线框
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        // Insets by half the stroke so the line's outer edge sits on the path bounds, then pads 8
        // px outward. For bounds 100..300 and a 4 px stroke, left becomes 100+2-8=94 and right
        // becomes 300-2+8=306.
        pathBounds.set(pathBounds.left + realLineWH / 2 - 8,
                pathBounds.top + realLineWH / 2 - 8,
                pathBounds.right - realLineWH / 2 + 8,
                pathBounds.bottom - realLineWH / 2 + 8
        );
        mDashPaint.setStyle(Paint.Style.STROKE);
        // The save/restore pair limits the rotation to this box and its buttons, so later drawing
        // on the canvas is unaffected.
        canvas.save();
        //进行旋转变换布局
        canvas.rotate((float) Math.toDegrees(model.getTheta()), model.getRotateCenterX(), model.getRotateCenterY());
        //绘制边框至canvas上
        canvas.drawRect(pathBounds, mDashPaint);
        // 2.获取标注的操作点列表
        List<RectF> listPoint = model.getListOperationPoints();
        // 3.清除原有的操作点
        listPoint.clear();
        // Width and height pick the corner and edge positions below. A factor of 0/2 gives the
        // near edge, 2/2 the far edge and 1/2 the middle.
        float boundsW = pathBounds.width();
        float boundsH = pathBounds.height();

        // The same flag feeds every visibility check below, so one flag value decides the whole
        // button layout.
        int flag = (int) obj[1];
//        左上角确认按钮
        if (Utils.isAnnotationConfirmUI_2(mOFDViewCore, model, flag)) {
            // Slot 0; when this button is hidden, a null keeps the later slots at their fixed
            // indices.
            drawUI2Button(canvas, pathBounds.left + boundsW * 0 / 2, pathBounds.top + boundsH * 0 / 2, model, listPoint, mUI2ConfirmBitmap);
        } else {
            listPoint.add(null);
        }
//        中上，未用到
        listPoint.add(null);
//        右上角 删除按钮
        if (Utils.isAnnotationDeleteUI_2(mOFDViewCore, model)) {
            // Slot 2 is the top-right corner.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH * 0 / 2, model, listPoint, mUI2DeleteBitmap);
        } else {
            listPoint.add(null);
        }
//        左中，未用到
        listPoint.add(null);
//        右中，调整线宽按钮
        if (Utils.isAnnotationWidthScaleUI_2(mOFDViewCore, model, flag)) {
            // Slot 4 is the middle of the right edge.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH / 2, model, listPoint, mUI2WidthScaleBitmap);
        } else {
            listPoint.add(null);
        }
//        未用到
        listPoint.add(null);
//        未用到
        listPoint.add(null);

//        右下，缩放按钮
        if (Utils.isAnnotationScaleUI_2(mOFDViewCore, model, flag)) {
            // Slot 7 is the bottom-right corner.
            drawUI2Button(canvas, pathBounds.left + boundsW * 2 / 2, pathBounds.top + boundsH * 2 / 2, model, listPoint, mUI2ScaleBitmap);
        } else {
            listPoint.add(null);
        }
//        左下，旋转按钮
        if (Utils.isAnnotationRotateUI_2(mOFDViewCore, model, flag)) {
//        先占两个空位，旋转按钮位于列表下标10
            listPoint.add(null);
            listPoint.add(null);
            drawUI2Button(canvas, pathBounds.left + boundsW * 0 / 2, pathBounds.top + boundsH * 2 / 2, model, listPoint, mUI2RotateBitmap);
        }

        // The returned rectangle below ignores theta, so for a rotated box it only covers the
        // unrotated layout plus mCircleR.
        canvas.restore();
        //返回包含按钮在内的绘制范围
        return new RectF(pathBounds.left - mCircleR, pathBounds.top - mCircleR, pathBounds.right + mCircleR, pathBounds.bottom + mCircleR);
    }

    /**
     * ui_2.0绘制操作点按钮
     *
     * @param canvas
     * @param x          按钮所处x坐标
     * @param y          按钮所处y坐标
     * @param model
     * @param listPoint
     * @param artBitmap
     */
    private void drawUI2Button(Canvas canvas, float x, float y, AnnotationModel model, List<RectF> listPoint, Bitmap artBitmap) {
        //        1.绘制白色底圆
        mDashPaint.setStyle(Paint.Style.FILL);
        // The white disc is drawn first so the icon is painted on top of it.
        mDashPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mOperateButtonSideWidth / 2, mDashPaint);
        //        2,绘制图标
        RectF dstRect = new RectF(x - mOperateButtonWidth / 2, y - mOperateButtonWidth / 2,
                x + mOperateButtonWidth / 2, y + mOperateButtonWidth / 2);
        // Every button bitmap is cropped by the same shared source rect, so all icons must share
        // that drawable area.
        canvas.drawBitmap(artBitmap, mUI2BitmapRectF, dstRect, null);
        //        3.按旋转计算图标的点击区域，方便后面事件处理
        RectF pathBound2 = new RectF(dstRect);
        Path path2 = new Path();
        // The canvas is already rotated for drawing, but the hit rect must be in unrotated screen
        // space. The icon square is therefore rotated here by the same angle and centre, and its
        // axis-aligned bounds are stored. A 45° turn widens a square of side w to about 1.41·w.
        path2.addRect(pathBound2, Path.Direction.CCW);
        //进行旋转变换布局
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(model.getTheta()),
                model.getRotateCenterX(),
                model.getRotateCenterY()
        );
        path2.transform(matrix);
        path2.computeBounds(pathBound2, true);
        // Appending is what assigns the slot, so callers control the index through the order of
        // their calls.
        listPoint.add(pathBound2);
    }

    /**
     * Records a hit rect without drawing an icon. The highlight circle appears only when index
     * equals the model's temporary operation point. Rotation uses the temporary rotate centre, not
     * the committed one.
     */
    private void drawUI2ButtonTemp(Canvas canvas, float x, float y, AnnotationModel model, List<RectF> listPoint, int index) {
        if (index == model.getTempOperationPoint()) {
            mTempPaint.setStrokeWidth(0);
            canvas.drawCircle(x, y, mTempCircleR, mTempPaint);
        }
        RectF dstRect = new RectF(x - mOperateButtonWidth / 2, y - mOperateButtonWidth / 2,
                x + mOperateButtonWidth / 2, y + mOperateButtonWidth / 2);
        // This aliases dstRect, so computeBounds overwrites the unrotated square in place before
        // it is stored.
        RectF pathBound2 = dstRect;
        Path path2 = new Path();
        path2.addRect(pathBound2, Path.Direction.CCW);
        //进行旋转变换布局
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(model.getTheta()),
                model.getTempRotateCenterX(),
                model.getTempRotateCenterY()
        );
        path2.transform(matrix);
        path2.computeBounds(pathBound2, true);
        listPoint.add(pathBound2);
    }

    /**
     * Shared by every temporary-shape method, and each caller sets stroke width and style just
     * before drawing, because the previous draw may have left different values.
     */
    private Paint mTempPaint;
    /**
     * Radius of the filled dot drawn on the active temporary handle.
     */
    private float mTempCircleR;

    /**
     * obj is in page units and is the line's bounding box, drawn as a diagonal from top-left to
     * bottom-right. Slots 0–7 are padded with nulls so the start handle lands at index 8 and the
     * end handle at 9. Nothing is drawn when either page size map lacks the page.
     */
    private void drawTempLineOperation(Canvas canvas, AnnotationModel model, OFDRectF obj) {
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        // Ratio of the scaled optimal page width to the base page width. The circle radius is
        // divided by it so that after the matrix it keeps about mCircleR on screen, whatever the
        // zoom.
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        // Eight placeholders push the two line handles to indices 8 and 9, which the checks at the
        // end depend on.
        for (int i = 0; i < 8; i++) {
            listPoint.add(null);
        }
        //↖
        {
            Path path = new Path();
            path.addCircle(obj.left, obj.top, mCircleR / singleToReal, Path.Direction.CW);
            path.transform(matrix);
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            // Each side is grown by 3·mCircleR, so a touch well outside the visible dot still hits
            // the handle.
            rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
            listPoint.add(rectF);
            mTempPaint.setStrokeWidth(0);
            mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        //↘
        {
            Path path = new Path();
            path.addCircle(obj.right, obj.bottom, mCircleR / singleToReal, Path.Direction.CW);
            path.transform(matrix);
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
            listPoint.add(rectF);
        }
        {
            //创建线
            Path path = new Path();
            path.moveTo(obj.left, obj.top);
            path.lineTo(obj.right, obj.bottom);
            path.transform(matrix);
            mTempPaint.setStrokeWidth(lineW);
            mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            //绘制path至canvas上
            canvas.drawPath(path, mTempPaint);
        }
        // The highlight is drawn at the stored hit-rect centre, which equals the mapped endpoint
        // because the growth is symmetric.
        if (model.getTempOperationPoint() == 8) {
            canvas.drawCircle(listPoint.get(8).centerX(), listPoint.get(8).centerY(), mTempCircleR, mTempPaint);
        }
        if (model.getTempOperationPoint() == 9) {
            canvas.drawCircle(listPoint.get(9).centerX(), listPoint.get(9).centerY(), mTempCircleR, mTempPaint);
        }
    }

    /**
     * Indices 0–25 are reserved, so handles added by drawTempPoint start at 26. annotPoint must
     * hold at least six points, since indices up to 5 are read below; only an empty or null list
     * returns early.
     */
    private void drawTempInsertLine(Canvas canvas, AnnotationModel model) {
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 26; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        for (int i = 3; i < annotPoint.size(); i++) {
            // Temporary points from 21 upward map to annotation points. Because i starts at 3,
            // only values from 24 trigger, for example 24 selects point 3 and 25 selects point 4.
            if (i == model.getTempOperationPoint() - 21) {
                drawTempPoint(annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        listPoint,
                        mCircleR,
                        singleToReal,
                        matrix,
                        canvas
                );
                break;
            }
        }
        //        绘制插入符的横线へ
        for (int i = 1; i < annotPoint.size(); i++) {
            // For six points, i=1..3 draw spokes from point 0 to points 1, 2 and 3, and i=4..5
            // draw the chain 3→4→5.
            if (i >= annotPoint.size() - 2) {
                drawTempPath(annotPoint.get(i - 1).x,
                        annotPoint.get(i - 1).y,
                        annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        matrix,
                        canvas,
                        lineW
                );
            } else {
                //绘制斜线
                drawTempPath(annotPoint.get(0).x,
                        annotPoint.get(0).y,
                        annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        matrix,
                        canvas,
                        lineW
                );
            }
        }
        // 绘制插入符的标注框
        Path path = new Path();
        // Traces the caret 1→0→2, then the leader 0→3→4→5, then wraps the note box starting and
        // ending at its left midpoint.
        path.moveTo(annotPoint.get(1).x, annotPoint.get(1).y);
        path.lineTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(2).x, annotPoint.get(2).y);
        path.moveTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(3).x, annotPoint.get(3).y);
        path.lineTo(annotPoint.get(4).x, annotPoint.get(4).y);
        path.lineTo(annotPoint.get(5).x, annotPoint.get(5).y);
        OFDRectF rectF = model.getTemNoteBoundary();
        if (rectF != null) {
            path.lineTo(rectF.left, rectF.centerY());
            path.lineTo(rectF.left, rectF.top);
            path.lineTo(rectF.right, rectF.top);
            path.lineTo(rectF.right, rectF.bottom);
            path.lineTo(rectF.left, rectF.bottom);
            path.lineTo(rectF.left, rectF.centerY());
        }
        path.transform(matrix);

        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mTempPaint);
//        绘制标注框四角的节点
        if (rectF != null) {
            //            获取节点颜色
            int ofd_bg_color = Color.parseColor("#C9E9EC");
            Paint paint = new Paint();
            paint.setStrokeWidth(getOperateLineWidth() / 2f);
            // Of the 3×3 grid, any row or column equal to 1 is skipped, leaving only the four
            // corners (0,0), (0,2), (2,0) and (2,2).
            for (int hor = 0; hor < 3; hor++) {
                for (int wor = 0; wor < 3; wor++) {
                    float x = rectF.left + rectF.width() * wor / 2;
                    float y = rectF.top + rectF.height() * hor / 2;
                    if (hor == 1 || wor == 1) {
                        continue;
                    }
                    drawPoint(canvas, matrix, x, y, singleToReal, listPoint, paint, ofd_bg_color);
                }
            }
            // Values 24 and 25 also pick the left and right mid-edge handles of the note box, on
            // top of the point handle chosen above.
            if (model.getTempOperationPoint() == 24) {
                drawTempPoint(rectF.left, rectF.centerY(), listPoint, mCircleR, singleToReal, matrix, canvas);
            } else if (model.getTempOperationPoint() == 25) {
                drawTempPoint(rectF.right, rectF.centerY(), listPoint, mCircleR, singleToReal, matrix, canvas);
            }
        }
    }

    /**
     * 绘制替换框
     *
     * @param canvas
     * @param model
     */
    private void drawTempReplace(Canvas canvas, AnnotationModel model) {
        // Replace marks write to the temporary operation list, not the main one, with 19 reserved
        // slots. Scale is the page ratio rather than the single-to-real ratio used by the other
        // shapes.
        int pageNumber = model.getPage();
        //当前页码倍率
        float pageRadio = mOFDViewCore.getPageRadio(pageNumber);
        //当前页码线宽
        float lineW = model.getWidth() * pageRadio;
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的临时操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getTempListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 19; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        for (int i = 0; i < annotPoint.size(); i++) {
            // A temporary operation point of 19 or more selects annotation point tempOp−19; for
            // example 20 selects point 1.
            if (i == model.getTempOperationPoint() - 19) {
                drawTempPoint(annotPoint.get(i).x, annotPoint.get(i).y, listPoint, mCircleR, pageRadio, matrix, canvas);
                break;
            }
        }
        Path path = new Path();
        // Draws the closed outline 3→2→0→1→3 and then a diagonal out to point 4, so at least five
        // points are needed.
        path.moveTo(annotPoint.get(3).x, annotPoint.get(3).y);
        path.lineTo(annotPoint.get(2).x, annotPoint.get(2).y);
        path.lineTo(annotPoint.get(0).x, annotPoint.get(0).y);
        path.lineTo(annotPoint.get(1).x, annotPoint.get(1).y);
        path.lineTo(annotPoint.get(3).x, annotPoint.get(3).y);
        //绘制斜线
        path.lineTo(annotPoint.get(4).x, annotPoint.get(4).y);
        path.transform(matrix);
        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mTempPaint);
        // The text box reads the note boundary without a check, so it must be set whenever this
        // path runs.
        drawTempTextBox(canvas, model);
        // 绘制 节点
        OFDRectF rectF = model.getTemNoteBoundary();
        if (rectF != null) {
            int ofd_bg_color = Color.parseColor("#C9E9EC");
            Paint paint = new Paint();
            paint.setStrokeWidth(getOperateLineWidth() / 2f);
            drawPoint(canvas, matrix, rectF.left, rectF.centerY(), pageRadio, listPoint, paint, ofd_bg_color);
            drawPoint(canvas, matrix, rectF.right, rectF.centerY(), pageRadio, listPoint, paint, ofd_bg_color);
            if (model.getTempOperationPoint() == 24) {
                drawTempPoint(rectF.left, rectF.centerY(), listPoint, mCircleR, pageRadio, matrix, canvas);
            } else if (model.getTempOperationPoint() == 25) {
                drawTempPoint(rectF.right, rectF.centerY(), listPoint, mCircleR, pageRadio, matrix, canvas);
            }
        }
    }

    /**
     * Stroke width comes from the page ratio, matching drawTempReplace.
     */
    private void drawTempTextBox(Canvas canvas, AnnotationModel model) {
        int pageNumber = model.getPage();
        //当前页码倍率
        float pageRadio = mOFDViewCore.getPageRadio(pageNumber);
        //当前页码线宽
        float lineW = model.getWidth() * pageRadio;
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);

        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.STROKE);
        OFDRectF rectF = model.getTemNoteBoundary();
        RectF rect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        // The 2-unit bevels are in page units, so they scale with zoom once mapped by the matrix.
        if (model.getMode() == 48) {
            //            模式48只绘制左侧的括号形边框
            Path path = new Path();
            //            左上
            path.moveTo(rect.left + 2, rect.top);
            //            左上
            path.lineTo(rect.left, rect.top + 2);
            //            左下
            path.lineTo(rect.left, rect.bottom - 2);
            //            左下
            path.lineTo(rect.left + 2, rect.bottom);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        } else {
            Path path = new Path();
            path.addRect(rect, Path.Direction.CW);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        }
        // The connector runs from the box's left midpoint to the key point, and is drawn only when
        // a key point exists.
        PointF point = model.getKeyPoint();
        if (point != null) {
            // 连接文本框左侧中点与关键点
            Path path = new Path();
            path.moveTo(rect.left, rect.centerY());
            path.lineTo(point.x, point.y);
            path.transform(matrix);
            canvas.drawPath(path, mTempPaint);
        }
    }

    //    绘制换位符
    private void drawTempExchange(Canvas canvas, AnnotationModel model) {
        // Reserves slots 0–10, so handles appended here start at 11, and temporary point tempOp
        // selects annotation point tempOp−11.
        int pageNumber = model.getPage();
        //当前页码线宽
        float lineW = model.getWidth() * mOFDViewCore.getPageRadio(pageNumber);
        float[] singleWH = mOFDViewCore.getMapPagesWH().get(pageNumber);
        float[] realWH = mOFDViewCore.getMapOptimalPagesWH().get(pageNumber);
        if (null == realWH || null == singleWH) {
            return;
        }
        float singleToReal = mOFDViewCore.toCurrentScale(realWH[0]) / singleWH[0];
        Matrix matrix = mOFDViewCore.getMatrix(pageNumber);
        //获取标注的操作点列表
        List<RectF> listPoint = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        //清除原有的操作点
        listPoint.clear();
        for (int i = 0; i < 11; i++) {
            listPoint.add(null);
        }
        List<PointF> annotPoint = model.getOperatePoints();
        if (annotPoint == null || annotPoint.size() <= 0) {
            return;
        }
        // This loop has no break, but at most one i can equal tempOp−11, so only one handle is
        // drawn.
        for (int i = 0; i < annotPoint.size(); i++) {
            if (i == model.getTempOperationPoint() - 11) {
                drawTempPoint(annotPoint.get(i).x,
                        annotPoint.get(i).y,
                        listPoint,
                        mCircleR,
                        singleToReal,
                        matrix,
                        canvas
                );
            }
        }
        //        绘制换位符へ
        for (int i = 0; i < annotPoint.size() - 1; i++) {
            drawTempPath(annotPoint.get(i).x, annotPoint.get(i).y, annotPoint.get(i + 1).x, annotPoint.get(i + 1).y, matrix, canvas, lineW);
        }
    }

    /**
     * The parameter mCircleR hides the field of the same name, so callers decide the radius. Each
     * call appends exactly one hit rect, which advances the slot index.
     */
    private void drawTempPoint(float x, float y, List<RectF> listPoint, float mCircleR, float singleToReal, Matrix matrix, Canvas canvas) {
        Path path = new Path();
        // The radius is divided by the scale so the circle keeps roughly constant screen size
        // after the matrix.
        path.addCircle(x, y, mCircleR / singleToReal, Path.Direction.CW);
        path.transform(matrix);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        rectF = new RectF(rectF.left - mCircleR * 3, rectF.top - mCircleR * 3, rectF.right + mCircleR * 3, rectF.bottom + mCircleR * 3);
        listPoint.add(rectF);
        // A stroke width of 0 means a hairline, so the dot's size comes only from mTempCircleR.
        mTempPaint.setStrokeWidth(0);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //在操作点中心绘制圆
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), mTempCircleR, mTempPaint);
    }

    /**
     * Draws one page-space segment mapped to screen at width lineW and leaves mTempPaint with that
     * stroke width and style.
     */
    private void drawTempPath(float x0, float y0, float x1, float y1, Matrix matrix, Canvas canvas, float lineW) {
        //创建斜线
        Path path1 = new Path();
        path1.moveTo(x0, y0);
        path1.lineTo(x1, y1);
        path1.transform(matrix);
        mTempPaint.setStrokeWidth(lineW);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //绘制path至canvas上
        canvas.drawPath(path1, mTempPaint);
    }
}
