/*
 * Draws annotation visuals on a page canvas and places a floating operation view next to a
 * selected annotation. The drawing helpers map annotation geometry from page coordinates to the
 * screen through the per-page Matrix from OFDViewCore. The handle helpers also rebuild the
 * annotation's list of touch rectangles, so a later hit test can match a touch to a handle by its
 * list index. addChangeOperationView measures the view, picks a screen position around the
 * annotation rectangle, and then adds, moves or removes the view through OFDViewCore. The two
 * shared Paint fields are restyled by each draw call.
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
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

public class ContentDrawTools {
    private OFDViewCore mOFDViewCore;
    /**
     * Radius of the coloured handle dot; touch rectangles are sized as multiples of it (5x for
     * corners, 3x padding for the extra handles).
     */
    private float mCircleR;
    /**
     * Radius of the white disc drawn under each handle dot, so the dot stands out from the content
     * beneath it.
     */
    private float mBigCircleR;
    /**
     * Extra gap used in case 0 placement so the operation view clears the select button.
     */
    private float mSelectButtonHeight;
    private float mRotateButtonHeight;
    private Paint mPaint;
    /**
     * Reset at the start of drawNoteBoxOperation, so no style from an earlier call carries over.
     */
    private Paint mDashPaint;

    /**
     * 画便签框操作符
     */
    private void drawNoteBoxOperation(Canvas canvas, AnnotationModel model, Matrix matrix, Path vPath) {
        float mOperationLineWidth = getOperateLineWidth();
        mDashPaint.reset();
        mDashPaint.setStrokeWidth(mOperationLineWidth);
        mDashPaint.setColor(mOFDViewCore.getBoxColor());
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);
        RectF boundsRect = new RectF();
        vPath.computeBounds(boundsRect, true);
        // Insets the screen bounds by half the stroke width so handle centres sit on the stroke's
        // centre line; a width of 4 moves each side in by 2.
        boundsRect.set(boundsRect.left + mOperationLineWidth / 2, boundsRect.top + mOperationLineWidth / 2,
                boundsRect.right - mOperationLineWidth / 2, boundsRect.bottom - mOperationLineWidth / 2);
        mDashPaint.setStyle(Paint.Style.STROKE);
        float dw = boundsRect.width();
        float dh = boundsRect.height();
        // Taken from the core's current annotation model, not the argument, and cleared so indexes
        // follow this draw's grid order.
        List<RectF> listOperationPoints = mOFDViewCore.getAnnotationModel().getListOperationPoints();
        listOperationPoints.clear();
        OFDRectF ofdRectBoundary = model.getNoteBoundary();
        float[] pagespot = (float[]) mOFDViewCore.getMapPagesWH().get(model.getPage());
        // When the note boundary extends below the page height (pagespot[1]), the whole bottom row
        // of the grid is skipped, which shortens the list.
        boolean canScrollIntoScreen = ofdRectBoundary != null && pagespot !=null && ofdRectBoundary.bottom > pagespot[1];
        // Walks a 3x3 grid; corners get a touch rect, edge midpoints a null placeholder, the
        // centre nothing. Normally this gives 8 entries with rects at 0, 2, 5 and 7, and the
        // centre and anchor handles land at 8 and 9. With the bottom row skipped there are 5
        // entries and those two handles land at 5 and 6.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (canScrollIntoScreen && i==2) {
                    continue;
                }
                // Example: top 100 and dh 40 give rows at y = 100, 120 and 140.
                float y = boundsRect.top + (dh / 2 * i);
                float x = boundsRect.left + (dw / 2 * j);
                if (i == 1 && j == 1) {
                    continue;
                } else if (i == 0 && j == 1 || i == 1 && j == 0 || i == 1 && j == 2 || i == 2 && j == 1) {
                    listOperationPoints.add(null);
                    continue;
                }
                mDashPaint.setStyle(Paint.Style.FILL);
                mDashPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, mBigCircleR, mDashPaint);
                mDashPaint.setXfermode(null);
                mDashPaint.setColor(mOFDViewCore.getBoxColor());
                canvas.drawCircle(x, y, mCircleR, mDashPaint);
                // Square touch area of side 10 x mCircleR centred on the handle; for mCircleR 4
                // that is 40 by 40.
                RectF roundRect = new RectF(x - mCircleR*5, y - mCircleR*5, x + mCircleR*5, y + mCircleR*5);
                Path touchPath = new Path();
                touchPath.addRect(roundRect, Path.Direction.CCW);
                // Recomputing the bounds of this unrotated rectangle path yields the same
                // rectangle.
                touchPath.computeBounds(roundRect, true);
                listOperationPoints.add(roundRect);
            }
        }
        //保存圆中心点和连接点
        float[] optPageSpot = (float[]) mOFDViewCore.getMapOptimalPagesWH().get(model.getPage());
        // If either page size is missing, the centre and anchor handles are neither drawn nor
        // added, so the list ends after the grid entries.
        if (optPageSpot == null || pagespot == null) {
            return;
        }
        // Ratio of the optimal page width at the current zoom to the page width. The radius is
        // divided by it before the matrix is applied, so if the matrix scales by that ratio, the
        // dot ends up about mCircleR on screen; at a ratio of 2, a page radius of mCircleR/2
        // becomes mCircleR.
        float scale = mOFDViewCore.toCurrentScale(optPageSpot[0]) / pagespot[0];
        PointF pointCenter = model.getNoteBoxCenter();
        Path cPath = new Path();
        // Drawn in page coordinates, then transformed. The paint still has FILL style and the box
        // colour set for the last corner handle.
        cPath.addCircle(pointCenter.x, pointCenter.y, mCircleR/scale, Path.Direction.CW);
        cPath.transform(matrix);
        canvas.drawPath(cPath, mDashPaint);
        RectF cRectF = new RectF();
        cPath.computeBounds(cRectF, true);
        // The touch area is the transformed dot's bounds padded by 3 x mCircleR on each side.
        listOperationPoints.add(new RectF(cRectF.left - mCircleR * 3, cRectF.top - mCircleR * 3,
                cRectF.right + mCircleR * 3, cRectF.bottom + mCircleR * 3));
        // Anchor point where the note's leader line ends.
        PointF pointPf = new PointF(model.getPointX(), model.getPointY());
        Path pPath = new Path();
        pPath.addCircle(pointPf.x, pointPf.y, mCircleR/scale, Path.Direction.CW);
        pPath.transform(matrix);
        canvas.drawPath(pPath, mDashPaint);
        RectF pRectF = new RectF();
        pPath.computeBounds(pRectF, true);
        listOperationPoints.add(new RectF(pRectF.left - mCircleR * 3, pRectF.top - mCircleR * 3,
                pRectF.right + mCircleR * 3, pRectF.bottom + mCircleR * 3));
    }

    /**
     * 画打钩便签操作点
     */
    private void drawTickNote(AnnotationModel model, Path vPath) {
        // Only rebuilds touch areas and draws nothing. Of the 8 grid slots, only the bottom-right
        // corner (index 7) gets a rectangle; the others are null.
        RectF boundsRect = new RectF();
        vPath.computeBounds(boundsRect, true);
        float dw = boundsRect.width();
        float dh = boundsRect.height();
        List<RectF> listOperationPoints = model.getListOperationPoints();
        listOperationPoints.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float y = boundsRect.top + (dh / 2 * i);
                float x = boundsRect.left + (dw / 2 * j);
                if (i == 1 && j == 1) {
                    continue;
                } else if (i == 2 && j == 2) {
                    RectF roundRect;
                    roundRect = new RectF(x - mCircleR*5, y - mCircleR*5, x + mCircleR*5, y + mCircleR*5);
                    Path touchPath = new Path();
                    touchPath.addRect(roundRect, Path.Direction.CCW);
                    Matrix matrix = new Matrix();
                    // Theta is in radians and is converted to degrees. The rotation about the core
                    // model's centre matches the rotated tick.
                    matrix.setRotate((float) Math.toDegrees(mOFDViewCore.getAnnotationModel().getTheta()), mOFDViewCore.getAnnotationModel().getRotateCenterX(), mOFDViewCore.getAnnotationModel().getRotateCenterY());
                    touchPath.transform(matrix);
                    // The bounds of the rotated square are larger than the square; a 40 by 40 area
                    // rotated 45 degrees spans about 56.6 on each axis.
                    touchPath.computeBounds(roundRect, true);
                    listOperationPoints.add(roundRect);
                } else {
                    listOperationPoints.add(null);
                }
            }
        }
    }

    /**
     * 获取操作区域
     *
     * @param view         操作组件
     * @param ofdRect      所选批注ofd坐标
     * @param model 需要楼出的批注
     * @param operateCase  操作点摆放情况
     */
    public void addChangeOperationView(View view, OFDRectF ofdRect,
                                AnnotationModel model, int operateCase) {
        //视图显示判断
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (view == null) {
            return;
        }
        View operateView = mOFDViewCore.getOperateView();
        // Only one operation view is kept attached: a different previous one is removed first.
        if (view != operateView) {
            mOFDViewCore.removeOperateView(operateView);
            mOFDViewCore.setOperateView(null);
        }
        //边界改变时隐藏批注操作栏
        if (model.isChangeBoundary()) {
            // INVISIBLE rather than GONE keeps the view laid out while the boundary is being
            // changed.
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Measuring first is required, because the placement and the LayoutParams below read the
        // measured size.
        Utils.measureView(view);
        PointF pointF = getAnnotationOperationCasePoint(ofdRect, view, operateCase);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        layoutParams.topMargin = (int) pointF.y;
        layoutParams.leftMargin = (int) pointF.x;
        // An attached view is moved, or detached if the annotation has scrolled off screen. An
        // unattached view is added only when the annotation is visible.
        if (view.getParent() != null ) {
            if(isAnnotationOperationShow(ofdRect)){
                view.setLayoutParams(layoutParams);
            }else{
                mOFDViewCore.removeOperateView(view);
                mOFDViewCore.setOperateView(null);
            }
        } else {
            if (isAnnotationOperationShow(ofdRect)) {
                mOFDViewCore.addOperateView(view, layoutParams);
                mOFDViewCore.setOperateView(view);
            }
        }
    }

    /**
     * 判断批注操作的显示
     */
    private boolean isAnnotationOperationShow(OFDRectF ofdRectF) {
        float xOffset = mOFDViewCore.getCurrentXOffset();
        float yOffset = mOFDViewCore.getCurrentYOffset();
        // If the top of the page after the last one is above the content height, all pages fit
        // vertically, so only horizontal overflow hides the bar.
        if (mOFDViewCore.getVerticalPageTop(mOFDViewCore.getPageCount()) < mOFDViewCore.getContentRect().height()) {
            // Offsets are compared through Math.abs. With xOffset -300 and width 1080, the bar is
            // hidden when left > 1380 or right < 300.
            if (ofdRectF.left > (mOFDViewCore.getWidth() - xOffset)
                    || ofdRectF.right < Math.abs(xOffset)) { //x轴超出屏幕范围
                return false;
            }
        } else {
            if (ofdRectF.top > mOFDViewCore.getHeight() - yOffset
                    || ofdRectF.left > mOFDViewCore.getWidth() - xOffset
                    || ofdRectF.right < Math.abs(xOffset)
                    || ofdRectF.bottom + mOFDViewCore.getTopCoverHeight() < Math.abs(yOffset)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取批注操作的位置信息
     */
    private PointF getAnnotationOperationCasePoint(OFDRectF rectFBase, View view, int operateCase) {
        PointF mVertexPointF = new PointF();
        OFDRectF rectF1 = new OFDRectF(rectFBase);
        // Moves the rectangle from content coordinates into view coordinates; scroll offsets are
        // added next.
        rectF1.offset(mOFDViewCore.getContentRect().left, mOFDViewCore.getContentRect().top);
        float operateViewVerticalMargin = mOFDViewCore.getOperateViewVerticalMargin();
        float operateViewHorizontalMagrin = mOFDViewCore.getOperateViewHorizontalMagrin();
        // Case 3 puts the view below the annotation, right-aligned to its right edge, and skips
        // the flipping and clamping below.
        if (operateCase == 3) {
            float left = rectF1.right + mOFDViewCore.getCurrentXOffset();
            float top = rectF1.bottom + mOFDViewCore.getCurrentYOffset();
            mVertexPointF.x = left - view.getMeasuredWidth();
            mVertexPointF.y = top;
        } else {
            float left = rectF1.left + mOFDViewCore.getCurrentXOffset();
            float top = rectF1.top + mOFDViewCore.getCurrentYOffset();
            // The other cases go above and centred. Case 0 leaves room for the select button, case
            // 1 for the rotate button plus 20, and any other case only the margin.
            if (operateCase == 0) {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin - mSelectButtonHeight ;
            } else if (operateCase == 1) {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin - mRotateButtonHeight - 20f;
            } else {
                mVertexPointF.y = top - view.getMeasuredHeight() - operateViewVerticalMargin;
            }
            // getMeasuredWidth() / 2 is integer division, so a width of 201 contributes 100.
            mVertexPointF.x = rectF1.width() / 2f + left - view.getMeasuredWidth() / 2;
            // If the bar would sit under the top cover, it flips below the annotation. Only case 0
            // keeps the select button gap there.
            if (mVertexPointF.y < mOFDViewCore.getTopCoverHeight()) {
                if (operateCase ==  0) {
                    mVertexPointF.y = top + rectF1.height() + operateViewVerticalMargin + mSelectButtonHeight;
                } else {
                    mVertexPointF.y = top + rectF1.height() + operateViewVerticalMargin;
                }
            }
            // If the bar still overflows the bottom, it tries the annotation's left side, then its
            // right side, and otherwise centres over the annotation, always vertically centred.
            if (mVertexPointF.y + view.getMeasuredHeight() > mOFDViewCore.getHeight()) {
                if (left > (view.getMeasuredWidth() + operateViewHorizontalMagrin)) {
                    mVertexPointF.x = left - view.getMeasuredWidth() - operateViewHorizontalMagrin;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;

                } else if ((left + rectF1.width()) < (mOFDViewCore.getWidth() - view.getMeasuredWidth() - operateViewHorizontalMagrin)) {
                    mVertexPointF.x = left + rectF1.width() + operateViewHorizontalMagrin;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;

                } else {
                    mVertexPointF.x = left + rectF1.width() / 2f - view.getMeasuredWidth() / 2;
                    mVertexPointF.y = top + rectF1.height() / 2f - view.getMeasuredHeight() / 2;
                }
            }
            // Final horizontal clamp. Example: left 20, width 100 and view width 200 give x = -30,
            // which becomes 0.
            if (mVertexPointF.x < 0) {
                mVertexPointF.x = 0;
            }
            if (mVertexPointF.x + view.getMeasuredWidth() > mOFDViewCore.getWidth()) {
                mVertexPointF.x = mOFDViewCore.getWidth() - view.getMeasuredWidth();
            }
        }

        return mVertexPointF;
    }


    /**
     * 画批注图片
     */
    private void drawImageAnnotation(Canvas canvas, AnnotationModel model) {
        if (model == null) {
            return;
        }
        OFDRectF ofdRect = model.getBoundary();
        if (ofdRect == null) {
            return;
        }
        OFDRectF ofdRectSrc = new OFDRectF(ofdRect);
        Path vPath = new Path();
        vPath.addRect(ofdRectSrc.left, ofdRectSrc.top, ofdRectSrc.right, ofdRectSrc.bottom, Path.Direction.CCW);
        // Page matrix maps the page-space boundary to screen space. The bounds of the transformed
        // rectangle become the bitmap's destination, so the image is stretched to fill them.
        Matrix mMatrix = mOFDViewCore.getMatrix(model.getPage());
        vPath.transform(mMatrix);

        RectF mAnnotBounds = new RectF();
        vPath.computeBounds(mAnnotBounds, true);

        //如果图片已经回收，则不绘制
        Bitmap bm = null;
        // A recycled bitmap cannot be drawn, so it is treated like a missing one.
        if (model.getBitmap() != null && !model.getBitmap().isRecycled()) {
            bm = model.getBitmap();
        }
        if (bm == null) {
            return;
        }
        Rect mAnnotBitmapSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        // save and restore limit the rotation to this annotation.
        canvas.save();
        canvas.rotate((float) Math.toDegrees(model.getTheta()), model.getRotateCenterX(),
                model.getRotateCenterY());    //图片批注旋转
        Paint paint = mOFDViewCore.getImageAnnotPaint();
        // Only the alpha channel of the model colour is used, as the bitmap's opacity.
        paint.setAlpha(Color.alpha(model.getColor()));
        // horverImage flips the bitmap according to the two flags, and the whole source is drawn
        // into the rotated destination bounds.
        canvas.drawBitmap(Utils.horverImage(bm, model.isHorizontalRotate(), model.isVerticalRotate()), mAnnotBitmapSrc, mAnnotBounds, paint);
        canvas.restore();
    }

    private void drawNoteBoxAnnotation(Canvas canvas, AnnotationModel model) {
        // Draws only when isNoSave() returns true.
        if (!model.isNoSave()) {
            return;
        }
        // The helper returns an array: index 0 is the paint and index 2 is the page index whose
        // matrix is used.
        Object[] objects = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, model);
        Paint paint = (Paint) objects[0];
        int pageIndex = (int) objects[2];
        OFDRectF boundary = model.getNoteBoundary();
        if (boundary == null) {
            return;
        }
        Path vPath = new Path();
        // Insets by half the line width so the stroke stays inside the boundary; width 2 on 0..100
        // draws 1..99.
        float lineWidth = model.getWidth() / 2;
        RectF rectF = new RectF(boundary.left + lineWidth, boundary.top + lineWidth, boundary.right - lineWidth, boundary.bottom - lineWidth);
        vPath.addRect(rectF, Path.Direction.CW);
        //连接线
        PointF boxStart = model.getNoteBoxStart();
        PointF boxCenter = model.getNoteBoxCenter();
        PointF pointf = new PointF(model.getPointX(), model.getPointY());
        PointF tri1 = model.getNoteTriPointf1();
        PointF tri2 = model.getNoteTriPointf2();
        // The leader runs from the box start to the box centre to the anchor, and the arrowhead
        // goes tri1 to anchor to tri2. If any point is missing, only the box is drawn.
        if (boxStart != null && boxCenter != null && tri1 != null && tri2 != null) {
            vPath.moveTo(boxStart.x, boxStart.y);
            vPath.lineTo(boxCenter.x, boxCenter.y);
            vPath.lineTo(pointf.x, pointf.y);
            vPath.moveTo(tri1.x, tri1.y);
            vPath.lineTo(pointf.x, pointf.y);
            vPath.lineTo(tri2.x, tri2.y);
        }

        Matrix mMatrix = mOFDViewCore.getMatrix(pageIndex);
        // The whole path is built in page coordinates and transformed once, so the box, the leader
        // line and the arrowhead scale together.
        vPath.transform(mMatrix);
        canvas.drawPath(vPath, paint);
    }
}
