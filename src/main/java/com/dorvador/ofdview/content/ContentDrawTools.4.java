/*
 * Draws the on-screen editing chrome for the annotation being edited: a filled outline, handle
 * dots, rotate and scale buttons, and connector lines. Alongside the drawing, it rebuilds the
 * annotation model's operation-point list, a list of touch rectangles in screen space. A
 * rectangle's position in that list is the handle id that other code compares against the
 * selected-point index. Shapes are built in page coordinates and mapped to the screen with the
 * page matrix from OFDViewCore. Null entries pad the list so each handle keeps a fixed position,
 * and every draw clears and refills the list.
 */
package com.dorvador.ofdview.content;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

public class ContentDrawTools {

    /**
     * Supplies the page matrices, page scale ratios, page size maps and the current annotation
     * model that every method here reads.
     */
    private OFDViewCore mOFDViewCore;
    // 圆点触摸变大的显示尺寸
    private float mTempCircleR;
    /**
     * Shared paint: each method sets its style and stroke width before drawing, because the
     * previous call may have left it in STROKE or FILL_AND_STROKE mode.
     */
    private Paint mTempPaint;
    // 圆点正常显示尺寸
    private float mCircleR;
    /**
     * Side length of the square rotate button drawn above the outline.
     */
    private float mRotateButtonHeight;



    /**
     * 绘制便签框编辑模式的相关UI
     */
    private void drawtempNoteBoxOperation(Canvas canvas, AnnotationModel mAnnoModel) {
        //绘制轮廓
        RectF bound = new RectF();
        Path mPath = new Path();
        // The note boundary is in page units; the page matrix maps it to screen pixels, and the
        // transformed bounds become the drawing rectangle.
        OFDRectF boundary = mAnnoModel.getTemNoteBoundary();
        mPath.addRect(boundary.left, boundary.top, boundary.right, boundary.bottom, Path.Direction.CCW);
        Matrix m = mOFDViewCore.getMatrix(mAnnoModel.getPage());
        mPath.transform(m);
        mPath.computeBounds(bound, true);

        mTempPaint.setStrokeWidth(0);
        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(bound, mTempPaint);

        //绘制操作点
        float width = bound.width();
        float height = bound.height();
        List<RectF> pointRects = mAnnoModel.getTempListOperationPoints();
        // Cleared every frame so the touch rectangles always match what was just drawn.
        pointRects.clear();
        int pointIndex = 0;
        // Walks a 3x3 grid of corners and edge midpoints. For a 100x60 bound at the origin, the x
        // values are 0, 50, 100 and the y values are 0, 30, 60; the centre cell is skipped, so
        // eight positions remain.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float top = bound.top + (float) i * height / 2;
                float left = bound.left + (float) j * width / 2;
                if (i == 1 && j == 1) {
                    continue;
                }
                //去除不必要的点
                if ((i == 0 && j == 1) || (i == 1 && j == 0) || (i == 1 && j == 2) || (i == 2 && j == 1)) {
                    pointRects.add(null);
                    pointIndex++;
                    continue;
                }
                //绘制选中点
                if (pointIndex == mAnnoModel.getTempOperationPoint()) {
                    mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTempPaint.setStrokeWidth(0);
                    canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                }
                //计算点所在的区域
                RectF r = new RectF(left - mCircleR * 5, top - mCircleR * 5, left + mCircleR * 5, top + mCircleR * 5);
                Path mPathPoint = new Path();
                mPathPoint.addRect(r, Path.Direction.CCW);
                mPathPoint.computeBounds(r, true);
                pointRects.add(r);
                pointIndex++;
            }
        }
        //绘制连线
        float mWidth = mAnnoModel.getWidth() * mOFDViewCore.getPageRadio(mAnnoModel.getPage());
        mTempPaint.setStrokeWidth(mWidth);
        mTempPaint.setStyle(Paint.Style.STROKE);
        PointF mCenter = mAnnoModel.getTempNoteBoxCenter();
        PointF mEnd = mAnnoModel.getTempNoteBoxStart();
        Path mPath2 = new Path();
        // The polyline runs from the temp point to the box centre, then to the box start, in page
        // coordinates, and is mapped to the screen in a single transform.
        mPath2.moveTo(mAnnoModel.getTemPointX(), mAnnoModel.getTemPointY());
        mPath2.lineTo(mCenter.x, mCenter.y);
        mPath2.lineTo(mEnd.x, mEnd.y);
        mPath2.transform(m);
        canvas.drawPath(mPath2, mTempPaint);
    }


    /**
     * 绘制标注的临时外框及操作点
     */
    public RectF drawTempDashPathEffectUI_0(Canvas canvas, int actionType, Path path) {
        //绘制轮廓
        RectF bound = new RectF();
        // The bound is the path's own extent plus 8 pixels of padding, so the outline does not
        // touch the content.
        path.computeBounds(bound, true);

        bound.set(bound.left - 8, bound.top - 8, bound.right + 8, bound.bottom + 8);

        AnnotationModel mAnnoModel = mOFDViewCore.getAnnotationModel();
        // The outline is computed first, but nothing is drawn and no handles are registered when
        // no annotation is being edited.
        if (mAnnoModel == null) {
            return null;
        }

        canvas.save();
        // The temp angle is stored in radians and Canvas.rotate takes degrees. The rotation
        // applies only to the drawing, until the restore below.
        canvas.rotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());

        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempPaint.setStrokeWidth(0);
        canvas.drawRect(bound, mTempPaint);


        // Handles and touch areas are built only for these four action types; for any other type,
        // only the filled outline is drawn.
        if (actionType == 48 ||
                actionType == 64 ||
                actionType == 80 ||
                actionType == 112) {

            //绘制操作点
            float width = bound.width();
            float height = bound.height();

            List<RectF> pointRects = mAnnoModel.getTempListOperationPoints();
            pointRects.clear();

            int pointIndex = 0;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    float top = bound.top + (float) i * height / 2;
                    float left = bound.left + (float) j * width / 2;
                    if (i == 1 && j == 1) {
                        continue;
                    }
                    //去除不必要的点
                    if ((actionType == 48 || actionType == 80)
                            && ((i == 0 && j == 1) || (i == 1 && j == 0) || (i == 1 && j == 2) || (i == 2 && j == 1))) {
                        pointRects.add(null);
                    } else if (actionType == 112 && ((i == 0 && j == 1) || (i == 2 && j == 1))) {
                        pointRects.add(null);
                    } else {
                        //绘制选中点
                        if (pointIndex == mAnnoModel.getTempOperationPoint()) {
                            mTempPaint.setStrokeWidth(0);
                            canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                        }
                        //计算点所在的区域
                        RectF r = new RectF(left - mCircleR * 5, top - mCircleR * 5, left + mCircleR * 5, top + mCircleR * 5);
                        Path mPathPoint = new Path();
                        mPathPoint.addRect(r, Path.Direction.CCW);
                        //重新计算旋转之后点的位置
                        Matrix mmm = new Matrix();
                        mmm.setRotate((float) Math.toDegrees(mAnnoModel.getTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());
                        mPathPoint.transform(mmm);
                        mPathPoint.computeBounds(r, true);

                        pointRects.add(r);
                    }
                    // Incremented for null and real entries alike, so pointIndex always equals the
                    // list position of the current cell.
                    pointIndex++;
                }
            }

            // Only type 48 gets a rotate button.
            if (actionType == 48) {
                //加载旋转按钮，位于轮廓上方正中
                float top = bound.top + (float) 0 * height / 2;
                // Lifts the button 20 pixels above the outline's top edge. The button square spans
                // mRotateButtonHeight horizontally around the top-edge midpoint and ends at that
                // lifted line.
                top -= 20;
                float left = bound.left + width / 2;
                //旋转点的范围
                RectF r = new RectF((left - mRotateButtonHeight / 2), top - mRotateButtonHeight, (left + mRotateButtonHeight / 2), top);
                // Index 10 is the rotate button's list position; the highlight is centred in the
                // button square.
                if (mAnnoModel.getTempOperationPoint() == 10) {
                    mTempPaint.setStrokeWidth(0);
                    canvas.drawCircle((left - mRotateButtonHeight / 2 + left + mRotateButtonHeight / 2) / 2, top - mRotateButtonHeight / 2, mTempCircleR, mTempPaint);
                }
                //额外添加两个
                pointRects.add(null);
                pointRects.add(null);
                //添加旋转点到集合中
                Path mPathRotateButton = new Path();
                mPathRotateButton.addRect(r, Path.Direction.CCW);
                //重新计算旋转之后点的位置
                Matrix mmmm = new Matrix();
                mmmm.setRotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(), mAnnoModel.getTempRotateCenterY());
                mPathRotateButton.transform(mmmm);
                mPathRotateButton.computeBounds(r, true);
                pointRects.add(r);
            }

        }

        // Must pair with the save above, or later drawing on this canvas would stay rotated.
        canvas.restore();

        //返回轮廓的大小区域
        return new RectF(bound.left - mCircleR, bound.top - mCircleR, bound.right + mCircleR, bound.bottom + mCircleR);
    }


    /**
     * 加载批注标签的外框UI
     */
    public RectF drawTempDashPathEffectUI_2(Canvas canvas, AnnotationModel mAnnoModel) {
        if (mAnnoModel == null) {
            return null;
        }
        int page = mAnnoModel.getTempPage();
        // Element 0 of the returned array is the rectangle to frame in page units, and element 1
        // is an int touch type used to decide which buttons appear.
        Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, mAnnoModel, true);
        if (objects == null) {
            return null;
        }
        OFDRectF mRect = (OFDRectF) objects[0];
        Path mPath = new Path();
        mPath.addRect(mRect.left, mRect.top, mRect.right, mRect.bottom, Path.Direction.CW);
        Matrix mm = mOFDViewCore.getMatrix(page);
        mPath.transform(mm);

        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        // The same 8-pixel padding as the other outline method.
        bounds.set(bounds.left - 8, bounds.top - 8, bounds.right + 8, bounds.bottom + 8);
        //绘制背景
        canvas.save();
        canvas.rotate((float) Math.toDegrees(mAnnoModel.getTempTheta()), mAnnoModel.getTempRotateCenterX(),
                mAnnoModel.getTempRotateCenterY());

        mTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTempPaint.setStrokeWidth(0);
        canvas.drawRect(bounds, mTempPaint);

        List<RectF> rectFlist = mAnnoModel.getTempListOperationPoints();
        rectFlist.clear();
        //前7个下标位置留空
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);
        rectFlist.add(null);

        //绘制操作点
        float width = bounds.width();
        float height = bounds.height();
        int touchType = (int) objects[1];
        //绘制周长调整按钮
        if (Utils.isAnnotationScaleUI_2(mOFDViewCore, mAnnoModel, touchType)) {
            //绘制操作点
            drawUI2ButtonTemp(canvas, bounds.left + width * 2 / 2, bounds.top + height * 2 / 2, mAnnoModel, rectFlist, 7);
        } else { //添加空指定下标位置
            // The null keeps position 7 occupied when there is no scale button.
            rectFlist.add(null);
        }
        //旋转按钮
        if (Utils.isAnnotationRotateUI_2(mOFDViewCore, mAnnoModel, touchType)) {
            // Positions 8 and 9 are padding before the rotate button's index 10.
            rectFlist.add(null);
            rectFlist.add(null);
            //绘制操作点
            drawUI2ButtonTemp(canvas, bounds.left + width * 0 / 2, bounds.top + height * 2 / 2, mAnnoModel, rectFlist, 10);
        }

        canvas.restore();
        return new RectF(bounds.left - mCircleR, bounds.top - mCircleR, bounds.right + mCircleR, bounds.bottom + mCircleR);
    }



    /**
     * 绘制线段操作
     */
    private void drawLineOperation(Canvas canvas, AnnotationModel model, Matrix m) {
        //unscale 尺寸
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        //scale 实际放大尺寸
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        //当前页面放大比例
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth());
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        // Positions 0 to 7 are null, so the start handle takes position 8 and the end handle takes
        // 9.
        listOperationPoints.clear();
        for (int i = 0; i < 8; i++) {
            listOperationPoints.add(null);
        }

        OFDRectF boundary = model.getBoundary();
        Path mPath = new Path();
        // The radius is divided by the zoom ratio because the path is then scaled by the page
        // matrix; this keeps the dot near mCircleR pixels on screen.
        mPath.addCircle(boundary.left, boundary.top, mCircleR / x, Path.Direction.CW);
        mPath.transform(m);
        canvas.drawPath(mPath, ppp);
        RectF b = new RectF();
        mPath.computeBounds(b, true);
        // The touch area adds 3 * mCircleR on every side of the circle's bounds, about an 8R
        // square around the dot.
        RectF r = new RectF(b.left - mCircleR * 3, b.top - mCircleR * 3, b.right + mCircleR * 3, b.bottom + mCircleR * 3);
        listOperationPoints.add(r);

        Path mPath2 = new Path();
        // The line's end handle sits at the boundary's right/bottom corner, opposite the start
        // handle at left/top.
        mPath2.addCircle(boundary.right, boundary.bottom, mCircleR / x, Path.Direction.CW);
        mPath2.transform(m);
        canvas.drawPath(mPath2, ppp);
        RectF b2 = new RectF();
        mPath2.computeBounds(b2, true);
        RectF r2 = new RectF(b2.left - mCircleR * 3, b2.top - mCircleR * 3, b2.right + mCircleR * 3, b2.bottom + mCircleR * 3);
        listOperationPoints.add(r2);

    }

    /**
     * 绘制增加留白
     */
    private void drawInsertLine(Canvas canvas, AnnotationModel mStexhModel, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(mStexhModel.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(mStexhModel.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // Positions 0 to 25 are null, so operatePoints[3] registers at position 26, the next point
        // at 27, and so on.
        for (int i = 0; i < 26; i++) {
            listOperationPoints.add(null);
        }


        List<PointF> operatePoints = mStexhModel.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            // Operate points 0 to 2 get no handle; drawing starts at index 3, which is shown as
            // the yellow start point.
            for (int i = 3; i < operatePoints.size(); i++) {
                //起点为黄色，其它的点为蓝色
                int color = i == 3 ? Color.YELLOW : Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
            //绘制文本框的四个角点
            if (!mStexhModel.isTempChange()) {
                List<AnnotationModel> stetchAnnotationList = mOFDViewCore.getStetchAnnotationList();
                OFDRectF noteBoundary = mStexhModel.getNoteBoundary();

                // When the stretch annotation list has an entry with the same id, its note
                // boundary is used instead of this model's own.
                if (stetchAnnotationList != null) {
                    for (int index = 0; index < stetchAnnotationList.size(); index++) {
                        if (mStexhModel.getId() == stetchAnnotationList.get(index).getId()) {
                            noteBoundary = stetchAnnotationList.get(index).getNoteBoundary();
                            break;
                        }
                    }
                }

                if (noteBoundary != null) {
                    RectF noteBoundaryR = new RectF(noteBoundary.left, noteBoundary.top, noteBoundary.right,
                            noteBoundary.bottom);
                    int color = Color.parseColor("#C9E9EC");
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            float left = noteBoundaryR.left + (float) j * noteBoundaryR.width() / 2;
                            float top = noteBoundaryR.top + (float) i * noteBoundaryR.height() / 2;
                            // Skipping the middle row and column leaves the four corners, appended
                            // after the operate-point handles in this order: top-left, top-right,
                            // bottom-left, bottom-right.
                            if (i == 1 || j == 1) {
                                continue;
                            }
                            drawPoint(canvas, m, left, top, x, listOperationPoints, ppp, color);
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制字符替换
     */
    private void drawReplace(Canvas canvas, AnnotationModel model, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        float x = mOFDViewCore.toCurrentScale(sizednow[0]) / sizesunscale[0];
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // Positions 0 to 18 are null, so operatePoints[i] registers at position 19 + i, followed
        // by the left and right note-edge midpoints.
        for (int i = 0; i < 19; i++) {
            listOperationPoints.add(null);
        }
        List<PointF> operatePoints = model.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            for (int i = 0; i < operatePoints.size(); i++) {
                int color = Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
            //绘制文本框左右两侧的中点
            if (!model.isTempChange()) {
                OFDRectF noteBoundary = model.getNoteBoundary();
                if (noteBoundary != null) {
                    int color = Color.parseColor("#C9E9EC");
                    drawPoint(canvas, m, noteBoundary.left, noteBoundary.centerY(), x, listOperationPoints, ppp, color);
                    drawPoint(canvas, m, noteBoundary.right, noteBoundary.centerY(), x, listOperationPoints, ppp, color);
                }
            }
        }
    }

    /**
     * 绘制互换
     */
    private void drawExchange(Canvas canvas, AnnotationModel model, Matrix m) {
        float[] sizesunscale = mOFDViewCore.getMapPagesWH().get(model.getPage());
        float[] sizednow = mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        if (sizednow == null || sizesunscale == null) {
            return;
        }
        Paint ppp = new Paint();
        ppp.setStrokeWidth(getOperateLineWidth() / 2);
        ppp.setColor(Color.RED);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setAntiAlias(true);
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        // This method uses the page ratio as the dot scale instead of the width ratio the others
        // compute; the size maps are only checked for null.
        float x = mOFDViewCore.getPageRadio(model.getPage());
        // Positions 0 to 10 are null, so operatePoints[i] registers at position 11 + i.
        for (int i = 0; i < 11; i++) {
            listOperationPoints.add(null);
        }
        List<PointF> operatePoints = model.getOperatePoints();
        if (operatePoints != null && operatePoints.size() > 0) {
            for (int i = 0; i < operatePoints.size(); i++) {
                //下标2和5的点为黄色，其它的点为蓝色
                int color = i == 2 || i == 5 ? Color.YELLOW : Color.parseColor("#C9E9EC");
                drawPoint(canvas, m, operatePoints.get(i).x, operatePoints.get(i).y, x, listOperationPoints, ppp, color);
            }
        }
    }


    /**
     * 绘制一个带黑色描边的圆点，并把其触摸区域加入集合
     */
    private void drawPoint(Canvas canvas, Matrix m, float x, float y, float scale, List<RectF> listOperationPoints,
            Paint ppp, int color) {
        // A filled pass in the given colour is followed by a black stroke pass over the same path.
        // This leaves ppp in STROKE/black, which is why callers never depend on its earlier state.
        ppp.setStyle(Paint.Style.FILL);
        ppp.setColor(color);
        Path mPath = new Path();
        // The radius is divided by scale for the same reason as in drawLineOperation, so the dot
        // stays about mCircleR pixels on screen after the matrix is applied.
        mPath.addCircle(x, y, mCircleR / scale, Path.Direction.CW);
        mPath.transform(m);
        canvas.drawPath(mPath, ppp);
        ppp.setStyle(Paint.Style.STROKE);
        ppp.setColor(Color.BLACK);
        canvas.drawPath(mPath, ppp);
        RectF b = new RectF();
        mPath.computeBounds(b, true);
        // The touch rectangle is always appended, so each call adds exactly one list entry, and
        // call order fixes each handle's index.
        listOperationPoints.add(new RectF(b.left - mCircleR * 3, b.top - mCircleR * 3, b.right + mCircleR * 3,
                b.bottom + mCircleR * 3));
    }


}
