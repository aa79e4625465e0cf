/*
 * Computes the new bounds of an annotation rectangle on one OFD page for a single touch-move step.
 * getChangeBoundary takes the current rectangle and a move delta and picks a branch from
 * mOperationPoint and mOperationFlag: a whole move, a resize from a corner that keeps the aspect
 * ratio, dragging one of the model's special operate points, or a free edge and corner resize. It
 * then pins the result inside the page or content box. Any part of a delta that is blocked is
 * banked in mTouchOffsetX/mTouchOffsetY. Later moves in the opposite direction pay that amount
 * back before the rectangle follows again. Page geometry comes from OFDViewCore for the page in
 * mPage, and the operate points of the AnnotationModel are edited in place.
 */
package com.dorvador.ofdview.content;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

/**
 * Keeps the state of one drag gesture across calls: the page, the active handle, the operation
 * kind and the banked touch offsets, all read and updated by getChangeBoundary.
 */
class AnnotationManager {

    /**
     * Source of page sizes, page ratio, margins, line width, the content-box setting and the
     * current AnnotationModel.
     */
    private OFDViewCore mOfdViewCore;

    /**
     * Horizontal travel, in page units, that was requested but not applied because a limit blocked
     * it. The sign gives the blocked direction, and getChangeBoundary uses it to swallow the
     * reverse movement first.
     */
    private float mTouchOffsetX;
    /**
     * Vertical counterpart of mTouchOffsetX, banked and paid back the same way.
     */
    private float mTouchOffsetY;

    /**
     * Page index used as the key for getPageWH, getPageRadio and getPageInfoMap. It starts at -1.
     */
    private int mPage = -1;

    /**
     * -1、-2:整体移动
     * 0左上
     * 1上中
     * 2右上
     * 3左中
     * 4右中
     * 5左下
     * 6下中
     * 7右下
     * 8左框选
     * 9右框选
     * 11-32标注特殊操作点
     */
    public int mOperationPoint = -1;
    /**
     * 3:通过点调整大小
     * 4:调整标注操作点
     */
    public int mOperationFlag = 0;


    /**
     * Returns the rectangle after applying moveX/moveY to the handle in mOperationPoint, in page
     * units. On a rejected step it returns the very object passed in, otherwise a new OFDRectF.
     * pointWidth is the size of a handle and keeps half a handle inside the page edges. The result
     * is only as valid as mPage, since every page lookup below uses it.
     */
    private OFDRectF getChangeBoundary(OFDRectF rect, float moveX, float moveY, float pointWidth, double degree) {

        //获取原始宽高
        float[] wh = mOfdViewCore.getPageWH(mPage);

        // With no active annotation the rectangle comes back untouched and the banked offsets are
        // not changed.
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();

        if (annotationModel == null) {
            return rect;
        }

        // margin is taken off both sides when computing maxWidth and maxHeight, and it insets the
        // left and right limits of the final clamp.
        float margin = mOfdViewCore.getOperationAnnotMargin();//屏幕预留距离
        // Turns 4dp into page units. If dp2px gives 8px and the page ratio is 2, offset is 4. It
        // is used as a gap between neighbouring operate points and as an extra inset for whole
        // moves in point mode.
        float pageRadio = mOfdViewCore.getPageRadio(mPage);
        //预留4dp
        float offset = Utils.dp2px(mOfdViewCore.getContext(), 4) / pageRadio;

        // If getPageWH returns null these stay 0. Then every size check against maxWidth or
        // maxHeight fails for any real rectangle, so ratio resizes and flag-1 growth are blocked.
        float realWidth = 0;
        float maxWidth = 0;
        float maxHeight = 0;

        // wh[0] is the page width and wh[1] the page height. The maximum size is the page minus
        // the margin on both sides.
        if (wh != null) {
            realWidth = wh[0];
            maxWidth = realWidth - margin * 2;

            maxHeight = wh[1] - margin * 2;
        }

        // In content-box mode the right limit for ratio corners (realWidth - margin) is measured
        // from the content box's right edge instead of the page width.
        if (mOfdViewCore.isContentBox()) {
            PageWH pageWH = (PageWH) mOfdViewCore.getPageInfoMap().get(mPage);
            if (pageWH != null && pageWH.getContentBox() != null) {
                realWidth = pageWH.getContentBox().right;
            }
        }

        //边界回缩，移动的位移异向，则不移
        if (mTouchOffsetX < 0 && moveX > 0) {
            // Pays back banked travel before any new movement. Example: with mTouchOffsetX = -10,
            // a move of +4 gives offset -6 and moveX 0. A following +8 gives offset +2, and only 2
            // is applied this step.
            mTouchOffsetX += moveX;
            moveX = mTouchOffsetX > 0 ? mTouchOffsetX : 0;
        } else if (mTouchOffsetX > 0 && moveX < 0) {
            mTouchOffsetX += moveX;
            moveX = mTouchOffsetX < 0 ? mTouchOffsetX : 0;
        }

        // Same payback for the vertical axis. A move in the same direction as the banked offset
        // passes through unchanged.
        if (mTouchOffsetY < 0 && moveY > 0) {
            mTouchOffsetY += moveY;
            moveY = mTouchOffsetY > 0 ? mTouchOffsetY : 0;
        } else if (mTouchOffsetY > 0 && moveY < 0) {
            mTouchOffsetY += moveY;
            moveY = mTouchOffsetY < 0 ? mTouchOffsetY : 0;
        }

        //最小高宽
        float lineWidth = mOfdViewCore.getOperateLineWidth();
        // oldRect is the caller's own object, so returning it means "no change". rectF starts with
        // all sides at 0, so a handle value that no case handles reaches the final clamp as an
        // empty rectangle at the origin.
        OFDRectF oldRect = rect;
        OFDRectF rectF = new OFDRectF();

        // Handles -1 and -2 both translate every side by the full delta. Only -1 combined with
        // flag 4 also shifts the operate points at the end.
        if (mOperationPoint == -1 || mOperationPoint == -2) {//整体移动

            rectF.left = rect.left + moveX;
            rectF.top = rect.top + moveY;
            rectF.right = rect.right + moveX;
            rectF.bottom = rect.bottom + moveY;

        } else if (mOperationFlag == 3) {//通过点调整大小

            // Flag 3 corners keep the width/height ratio, and edge handles change one dimension.
            // Each case checks the size it would produce against lineWidth and the max size, plus
            // the margin or right limit. On failure it banks the deltas of the axes it uses and
            // returns the old rectangle.
            switch (mOperationPoint) {
                case 0: {//左上
                    // Example: for a 200x100 box the ratio is 2, so moveY 10 gives moveW 20. The
                    // box is wider than tall, so left moves by moveX and top by moveX / 2, keeping
                    // 2:1.
                    float ratio = rect.width() / rect.height();
                    float moveW = moveY * ratio;
                    if (rect.width() - moveW <= lineWidth || rect.height() - moveY <= lineWidth
                            || rect.width() - moveW > maxWidth || rect.height() - moveY > maxHeight
                            || rect.left + moveX < margin || rect.left + moveW < margin) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    // The longer side follows the finger. A wide box is driven by moveX and a tall
                    // box by moveY, and the other side is derived from the ratio.
                    if (rect.width() > rect.height()) {
                        rectF.left = rect.left + moveX;
                        rectF.top = rect.top + moveX / ratio;
                    } else {
                        rectF.left = rect.left + moveW;
                        rectF.top = rect.top + moveY;
                    }

                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                }
                // The top edge changes only the height, which must stay above lineWidth and at
                // most maxHeight.
                case 1://上中
                    if (rect.height() - moveY <= lineWidth || rect.height() - moveY > maxHeight) {
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top + moveY;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                // Top-right corner. With ratio 2 and moveX 10 on a wide box, right grows by 10 and
                // top rises by 5. Width and height grow together, and the right side may not pass
                // realWidth - margin.
                case 2: {//右上
                    float ratio = rect.width() / rect.height();
                    float moveW = moveY * ratio;
                    float maxRight = realWidth - margin;
                    if (rect.width() - moveW <= lineWidth || rect.height() - moveY <= lineWidth
                            || rect.width() - moveW > maxWidth || rect.height() - moveY > maxHeight
                            || rect.right + moveX > maxRight || rect.right - moveW > maxRight) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    if (rect.width() > rect.height()) {
                        rectF.top = rect.top - moveX / ratio;
                        rectF.right = rect.right + moveX;
                    } else {
                        rectF.top = rect.top + moveY;
                        rectF.right = rect.right - moveW;
                    }
                    rectF.bottom = rect.bottom;
                    break;
                }
                // Left edge: width changes by -moveX and must stay between lineWidth and maxWidth.
                case 3://左中
                    if (rect.width() - moveX <= lineWidth || rect.width() - moveX > maxWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left + moveX;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                // Right edge: width changes by +moveX within the same limits.
                case 4://右中
                    if (rect.width() + moveX <= lineWidth || rect.width() + moveX > maxWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right + moveX;
                    rectF.bottom = rect.bottom;
                    break;
                // The ratio here is height/width. Example: a 100x200 box gives ratio 2, and moveY
                // 10 gives moveW 5. The box is taller than wide, so left moves out by 5 and bottom
                // moves down by 10.
                case 5: {//左下
                    float ratio = rect.height() / rect.width();
                    float moveH = moveX * ratio;
                    float moveW = moveY / ratio;
                    if (rect.width() - moveX <= lineWidth || rect.height() - moveH <= lineWidth
                            || rect.width() - moveX > maxWidth || rect.height() - moveH > maxHeight
                            || rect.left + moveX < margin || rect.left - moveW < margin) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    if (rect.width() > rect.height()) {
                        rectF.left = rect.left + moveX;
                        rectF.bottom = rect.bottom - moveH;
                    } else {
                        rectF.left = rect.left - moveW;
                        rectF.bottom = rect.bottom + moveY;
                    }

                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    break;
                }
                case 6://下中
                    if (rect.height() + moveY <= lineWidth || rect.height() + moveY > maxHeight) {
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom + moveY;
                    break;
                // Bottom-right corner. moveW is derived from moveY, and a wide box grows bottom by
                // moveX / ratio so both sides scale together.
                case 7: {//右下
                    float ratio = rect.width() / rect.height();
                    float moveW = moveY * ratio;
                    float maxRight = realWidth - margin;
                    if (rect.width() + moveW <= lineWidth || rect.height() + moveY <= lineWidth
                            || rect.width() + moveW > maxWidth || rect.height() + moveY > maxHeight
                            || rect.right + moveW > maxRight || rect.right + moveX > maxRight) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    if (rect.width() > rect.height()) {
                        rectF.right = rect.right + moveX;
                        rectF.bottom = rect.bottom + moveX / ratio;
                    } else {
                        rectF.right = rect.right + moveW;
                        rectF.bottom = rect.bottom + moveY;
                    }
                    break;
                }
                default:
                    break;
            }

            //高宽未超过左上右下边界
            PageWH pageWH = (PageWH) mOfdViewCore.getPageInfoMap().get(mPage);
            // After a ratio resize each side is pinned to the page or content box separately. Only
            // the delta of the pinned axis is banked. Pinning one side keeps the other sides where
            // the case put them.
            float pageWidth = pageWH.getWidth();
            float pageHeight = pageWH.getHeight();
            float left = 0;
            float top = 0;
            // Here pageWidth/pageHeight become the content box's right and bottom coordinates, not
            // sizes, so they compare directly with rectF's edges.
            if (mOfdViewCore.isContentBox()) {
                RectF contentBox = pageWH.getContentBox();
                left = contentBox.left;
                top = contentBox.top;
                pageWidth = contentBox.right;
                pageHeight = contentBox.bottom;
            }
            if (rectF.left < left) {
                rectF.left = left;
                mTouchOffsetX += moveX;
            }
            if (rectF.top < top) {
                rectF.top = top;
                mTouchOffsetY += moveY;
            }

            if (rectF.right > pageWidth) {
                rectF.right = pageWidth;
                mTouchOffsetX += moveX;
            }
            if (rectF.bottom > pageHeight) {
                rectF.bottom = pageHeight;
                mTouchOffsetY += moveY;
            }
        } else if (mOperationFlag == 4) {//调整标注操作点

            // Flag 4 drags one operate point of the model. The list is changed in place, so
            // callers see the new positions even when the rectangle is later rejected. With no
            // points the step is banked and rejected.
            List<PointF> points = annotationModel.getOperatePoints();
            if (points == null || points.size() == 0) {
                mTouchOffsetX += moveX;
                mTouchOffsetY += moveY;
                return oldRect;
            }
            // Modes 46 (five points) and 47 (eight points) decide which companion points and which
            // rectangle edge follow the dragged point.
            int mode = annotationModel.getMode();
            float minLeft;
            float minTop;
            float maxRight;
            float maxBottom;
            PointF point;
            switch (mOperationPoint) {
                // Each point case passes the dragged point, the delta and min/max bounds built
                // from neighbouring points (kept apart by offset) to limiteBoundary. It copies the
                // returned coordinates into the linked points and moves the rectangle edge next to
                // the point by half a handle.
                case 11:
                    rectF = new OFDRectF(rect);

                    minLeft = pointWidth / 2 + offset;
                    minTop = points.get(0).y;
                    maxRight = points.get(1).x - offset * 2;
                    maxBottom = points.get(0).y;

                    // minTop and maxBottom are both point 0's own y, and only x is written back,
                    // so this handle slides point 0 horizontally.
                    point = limiteBoundary(points.get(0).x, points.get(0).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                    points.get(0).x = point.x;

                    rectF.left = point.x - pointWidth / 2;
                    break;
                // Point 1 drives the top row: points 0 and 1 share its y, and points 1 to 3 share
                // its x.
                case 12:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(0).x + offset * 2;
                    maxRight = points.get(4).x - offset * 2;
                    maxBottom = points.get(2).y - offset * 2;

                    point = limiteBoundary(points.get(1).x, points.get(1).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    points.get(0).y = point.y;
                    points.get(1).y = point.y;
                    points.get(1).x = point.x;
                    points.get(2).x = point.x;
                    points.get(3).x = point.x;

                    // Point 2 stays halfway between the new y and point 3. Example: new y 10 and
                    // point 3 at 50 put point 2 at 30.
                    points.get(2).y = point.y + (points.get(3).y - point.y) / 2;

                    // In mode 47 the top edge follows whichever of points 6 and 1 is higher, so
                    // both stay inside.
                    if (points.size() == 5 && mode == 46) {
                        rectF.top = points.get(0).y - pointWidth / 2;
                    } else if (points.size() == 8 && mode == 47) {
                        if (points.get(6).y < points.get(1).y) {
                            rectF.top = points.get(6).y - pointWidth / 2;
                        } else {
                            rectF.top = points.get(1).y - pointWidth / 2;
                        }
                    }
                    break;
                // Point 2 moves the shared x of points 1 to 3. Its y is not written back.
                case 13:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(0).x + offset * 2;
                    maxRight = points.get(4).x - offset * 2;
                    maxBottom = points.get(4).y - offset * 2;

                    point = limiteBoundary(points.get(2).x, points.get(2).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    points.get(1).x = point.x;
                    points.get(2).x = point.x;
                    points.get(3).x = point.x;

                    break;
                // Point 3 may not rise above point 2, or in mode 47 above the lower of points 2
                // and 5, plus a gap. The bottom edge tracks it with a full handle below.
                case 14:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(0).x + offset * 2;
                    minTop = points.get(2).y + offset * 2;
                    maxRight = points.get(4).x - offset * 2;
                    maxBottom = maxHeight - offset;
                    if (points.size() == 8 && mode == 47) {
                        minTop = (points.get(2).y > points.get(5).y ? points.get(2).y : points.get(5).y) + offset * 2;
                    }

                    point = limiteBoundary(points.get(3).x, points.get(3).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                    points.get(4).y = point.y;
                    points.get(3).y = point.y;
                    points.get(3).x = point.x;
                    points.get(2).x = point.x;

                    // Point 2 recentres between point 1 and the new y. Example: point 1 at 20 and
                    // new y 60 give 40. In mode 47 point 5 recentres the same way against point 6.
                    points.get(2).y = point.y - (point.y - points.get(1).y) / 2;
                    points.get(1).x = point.x;
                    if (points.size() == 8 && mode == 47) {
                        points.get(5).y = point.y - (point.y - points.get(6).y) / 2;
                    }

                    rectF.bottom = point.y + pointWidth;
                    break;
                // Point 4 in mode 46 only moves horizontally and drives the right edge. In mode 47
                // it moves the bottom row and points 5 and 6 with it and drives the bottom edge.
                // In other modes the points move nowhere and the rectangle is an unchanged copy.
                case 15:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(1).x + offset * 2;
                    minTop = points.get(2).y + offset * 2;
                    maxBottom = maxHeight - offset * 2;
                    maxRight = maxBottom;

                    if (points.size() == 8 && mode == 47) {
                        maxRight = points.get(7).x - offset * 2;
                        minTop = (points.get(2).y > points.get(5).y ? points.get(2) : points.get(5)).y + offset * 2;
                    }

                    point = limiteBoundary(points.get(4).x, points.get(4).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);
                    // In mode 46 only x is stored, so point 4 keeps its old y whatever
                    // limiteBoundary returned.
                    if (points.size() == 5 && mode == 46) {
                        points.get(4).x = point.x;
                        rectF.right = point.x + pointWidth / 2;
                    } else if (points.size() == 8 && mode == 47) {
                        points.get(2).y = point.y - (point.y - points.get(1).y) / 2;
                        points.get(3).y = point.y;
                        points.get(4).y = point.y;
                        points.get(4).x = point.x;
                        points.get(5).x = point.x;

                        points.get(5).y = point.y - (point.y - points.get(6).y) / 2;
                        points.get(6).x = point.x;
                        rectF.bottom = point.y + pointWidth;
                    }
                    break;
                // With eight points, point 5 sets the shared x of points 4 to 6. The rectangle is
                // returned as an unchanged copy.
                case 16:
                    rectF = new OFDRectF(rect);
                    if (points.size() == 8) {
                        minLeft = points.get(1).x + offset * 2;
                        minTop = lineWidth;
                        maxRight = points.get(7).y - offset * 2;
                        maxBottom = maxHeight - offset;
                        if (points.size() == 8 && mode == 47) {
                            maxRight = points.get(7).x - offset * 2;
                            minTop = (points.get(2).y > points.get(5).y ? points.get(2) : points.get(5)).y + offset * 2;
                        }

                        point = limiteBoundary(points.get(5).x, points.get(5).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                        points.get(4).x = point.x;
                        points.get(5).x = point.x;
                        points.get(6).x = point.x;
                    }
                    break;
                // Point 6 drives the second top row. Point 7 shares its y, and point 5 recentres
                // between point 4 and it. The top edge follows the higher of points 6 and 1.
                case 17:
                    rectF = new OFDRectF(rect);
                    if (points.size() == 8) {
                        minLeft = points.get(1).x + offset * 2;
                        maxRight = points.get(7).x - offset * 2;
                        maxBottom = points.get(5).y - offset * 2;

                        point = limiteBoundary(points.get(6).x, points.get(6).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                        points.get(4).x = point.x;
                        points.get(5).x = point.x;
                        points.get(5).y = point.y + (points.get(4).y - point.y) / 2;
                        points.get(6).x = point.x;
                        points.get(6).y = point.y;
                        points.get(7).y = point.y;

                        if (points.get(6).y < points.get(1).y) {
                            rectF.top = points.get(6).y - pointWidth / 2;
                        } else {
                            rectF.top = points.get(1).y - pointWidth / 2;
                        }
                    }
                    break;
                // Point 7 slides horizontally at least a gap right of point 6 and pulls the right
                // edge with it.
                case 18:
                    rectF = new OFDRectF(rect);
                    if (points.size() == 8) {
                        minLeft = offset * 2 + points.get(6).x;
                        maxRight = maxWidth - offset;
                        maxBottom = maxHeight - offset;

                        point = limiteBoundary(points.get(7).x, points.get(7).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                        points.get(7).x = point.x;

                        rectF.right = point.x + pointWidth / 2;
                    }
                    break;
                // Point 0 sets x for point 1 and y for point 2, and it moves the left and bottom
                // edges.
                case 19:
                    rectF = new OFDRectF(rect);

                    minLeft = pointWidth / 2 + offset;
                    minTop = points.get(1).y + offset * 2;
                    maxRight = points.get(2).x - offset * 2;
                    maxBottom = maxHeight - offset * 2;

                    point = limiteBoundary(points.get(0).x, points.get(0).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                    points.get(0).x = point.x;
                    points.get(0).y = point.y;
                    points.get(1).x = point.x;
                    points.get(2).y = point.y;

                    rectF.left = point.x - pointWidth / 2;
                    rectF.bottom = point.y + pointWidth / 2;
                    break;
                // Point 1 moves the left edge and the top row of points 1, 3 and 4. The model's
                // key point is then set to the moved point 4.
                case 20:
                    rectF = new OFDRectF(rect);

                    minLeft = pointWidth / 2 + offset;
                    maxRight = points.get(2).x - offset * 2;
                    maxBottom = points.get(0).y - offset * 2;

                    point = limiteBoundary(points.get(1).x, points.get(1).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    points.get(0).x = point.x;
                    points.get(1).x = point.x;
                    points.get(1).y = point.y;
                    points.get(3).y = point.y;
                    points.get(4).y = point.y;

                    rectF.top = point.y - pointWidth / 2;
                    rectF.left = point.x - pointWidth / 2;
                    annotationModel.setKeyPoint(new PointF(points.get(4).x, points.get(4).y));
                    break;
                // Point 2 must stay below point 3 and between points 0 and 4. It shares y with
                // point 0 and x with point 3, and it drives the bottom edge.
                case 21:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(0).x + offset * 2;
                    minTop = points.get(3).y + offset * 2;
                    maxRight = points.get(4).x - offset * 2;
                    maxBottom = maxHeight - offset * 2;

                    point = limiteBoundary(points.get(2).x, points.get(2).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                    points.get(0).y = point.y;
                    points.get(2).y = point.y;
                    points.get(2).x = point.x;
                    points.get(3).x = point.x;

                    rectF.bottom = point.y + pointWidth / 2;
                    break;
                // Point 3 sets y for points 1, 3 and 4 and x for point 2. The key point follows
                // point 4.
                case 22:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(1).x + offset * 2;
                    maxRight = points.get(4).x - offset * 2;
                    maxBottom = points.get(2).y - offset * 2;

                    point = limiteBoundary(points.get(3).x, points.get(3).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    points.get(1).y = point.y;
                    points.get(2).x = point.x;
                    points.get(3).x = point.x;
                    points.get(3).y = point.y;
                    points.get(4).y = point.y;

                    rectF.top = point.y - pointWidth / 2;

                    annotationModel.setKeyPoint(new PointF(points.get(4).x, points.get(4).y));
                    break;
                // Only x is written into point 4. The second setKeyPoint therefore leaves the key
                // point at the new x and point 4's old y, replacing the first call's y.
                case 23:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(3).x + offset * 2;
                    maxBottom = maxHeight - offset * 2;
                    maxRight = maxBottom;

                    point = limiteBoundary(points.get(4).x, points.get(4).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    annotationModel.setKeyPoint(new PointF(point.x, point.y));

                    points.get(4).x = point.x;

                    rectF.right = point.x + pointWidth / 2;

                    annotationModel.setKeyPoint(new PointF(points.get(4).x, points.get(4).y));
                    break;
                // Edge handles 24 and 25 behave like the plain left and right edges: the width
                // must stay within lineWidth and maxWidth.
                case 24:
                    if (rect.width() - moveX <= lineWidth || rect.width() - moveX > maxWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left + moveX;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 25:
                    if (rect.width() + moveX <= lineWidth || rect.width() + moveX > maxWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right + moveX;
                    rectF.bottom = rect.bottom;
                    break;
                // Point 3 moves a vertical group: points 0, 3 and 4 share its x, and points 1 and
                // 2 sit 1.5 units either side. The left edge is set from that x plus half a handle
                // minus 5.
                case 26:
                    rectF = new OFDRectF(rect);

                    minLeft = pointWidth / 2 + offset;
                    minTop = points.get(4).y + offset * 2;
                    maxRight = points.get(5).x - offset * 2;
                    maxBottom = maxHeight - offset * 2;

                    point = limiteBoundary(points.get(3).x, points.get(3).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);

                    points.get(0).x = point.x;
                    points.get(1).x = point.x - 1.5F;
                    points.get(2).x = point.x + 1.5F;
                    points.get(3).x = point.x;
                    points.get(4).x = point.x;

                    rectF.left = point.x + pointWidth / 2 - 5;
                    break;
                // Point 4 sets the vertical group's x and the y of points 4 and 5. Point 3
                // recentres between point 0 and the new y. The key point ends at point 5.
                case 27:
                    rectF = new OFDRectF(rect);

                    minLeft = pointWidth / 2 + offset;
                    maxRight = points.get(5).x - offset * 2;
                    maxBottom = points.get(3).y - offset * 2;

                    point = limiteBoundary(points.get(4).x, points.get(4).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    annotationModel.setKeyPoint(new PointF(point.x, point.y));
                    points.get(0).x = point.x;
                    points.get(1).x = point.x - 1.5F;
                    points.get(2).x = point.x + 1.5F;
                    points.get(3).x = point.x;
                    points.get(3).y = point.y + (points.get(0).y - point.y) / 2;
                    points.get(4).x = point.x;
                    points.get(4).y = point.y;
                    points.get(5).y = point.y;

                    rectF.left = point.x + pointWidth / 2 - 5;
                    rectF.top = point.y - pointWidth / 2;
                    annotationModel.setKeyPoint(new PointF(points.get(5).x, points.get(5).y));
                    break;
                // Point 5 slides horizontally right of point 4, drives the right edge and becomes
                // the key point.
                case 28:
                    rectF = new OFDRectF(rect);

                    minLeft = points.get(4).x + offset * 2;
                    maxRight = maxWidth - offset * 2;
                    maxBottom = maxHeight - offset * 2;

                    point = limiteBoundary(points.get(5).x, points.get(5).y, moveX, moveY, minLeft, lineWidth, maxRight, maxBottom);

                    points.get(5).x = point.x;

                    rectF.right = point.x + pointWidth / 2;
                    annotationModel.setKeyPoint(new PointF(points.get(5).x, points.get(5).y));
                    break;
                // Corners 29 to 32 resize freely without a ratio. Only the minimum size is
                // checked, and the page check below still applies.
                case 29:
                    if (rect.width() - moveX <= lineWidth || rect.height() - moveY <= lineWidth) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left + moveX;
                    rectF.top = rect.top + moveY;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 30:
                    if (rect.width() + moveX <= lineWidth || rect.height() - moveY <= lineWidth) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.top = rect.top + moveY;
                    rectF.right = rect.right + moveX;
                    rectF.left = rect.left;
                    rectF.bottom = rect.bottom;
                    break;
                case 31:
                    if (rect.width() - moveX <= lineWidth || rect.height() + moveY <= lineWidth) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left + moveX;
                    rectF.bottom = rect.bottom + moveY;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    break;
                case 32:
                    if (rect.width() + moveX <= lineWidth || rect.height() + moveY <= lineWidth) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right + moveX;
                    rectF.bottom = rect.bottom + moveY;
                    break;
                default:
                    break;
            }

            //超出页面边界则不移动
            PageWH pageWH = (PageWH) mOfdViewCore.getPageInfoMap().get(mPage);
            // Point mode rejects the whole step, instead of pinning, if any side would pass the
            // page or content box by more than one handle width.
            float pageWidth = pageWH.getWidth();
            float pageHeight = pageWH.getHeight();
            float left = 0;
            float top = 0;
            if (mOfdViewCore.isContentBox()) {
                RectF contentBox = pageWH.getContentBox();
                left = contentBox.left;
                top = contentBox.top;
                pageWidth = contentBox.right;
                pageHeight = contentBox.bottom;
            }
            if (rectF.left < left - pointWidth || rectF.top < top - pointWidth
                    || rectF.right > pageWidth + pointWidth || rectF.bottom > pageHeight + pointWidth) {
                mTouchOffsetX += moveX;
                mTouchOffsetY += moveY;
                return oldRect;
            }
        } else {

            // Covers the remaining flags. Flag 2 skips the lineWidth minimum; on corners 0 and 7
            // it only requires the height to stay above 0.5. Flag 1 also caps each axis at
            // maxWidth/maxHeight separately.
            switch (mOperationPoint) {
                case 0://左上
                    if (mOperationFlag == 2) {
                        if (rect.height() - moveY <= 0.5) {
                            mTouchOffsetX += moveX;
                            mTouchOffsetY += moveY;
                            return oldRect;
                        }
                    } else if (rect.width() - moveX <= lineWidth || rect.height() - moveY <= lineWidth) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    // Example: width 100, maxWidth 500 and moveX -450 would make 550. Left stays
                    // put and -450 is banked, while top can still move on its own axis.
                    if (mOperationFlag == 1) {
                        if (rect.width() - moveX > maxWidth) {
                            mTouchOffsetX += moveX;
                            rectF.left = rect.left;
                        } else {
                            rectF.left = rect.left + moveX;
                        }

                        if (rect.height() - moveY > maxHeight) {
                            mTouchOffsetY += moveY;
                            rectF.top = rect.top;
                        } else {
                            rectF.top = rect.top + moveY;
                        }

                    } else {
                        rectF.left = rect.left + moveX;
                        rectF.top = rect.top + moveY;
                    }

                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 1://上中
                    if (mOperationFlag != 2 && rect.height() - moveY <= lineWidth) {
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top + moveY;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 2://右上
                    if (mOperationFlag != 2 && (rect.width() + moveX <= lineWidth || rect.height() - moveY <= lineWidth)) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }
                    // Top-right corner under flag 1: each axis that would pass its maximum is
                    // frozen and banked on its own.
                    if (mOperationFlag == 1) {
                        if (rect.width() + moveX > maxWidth) {
                            mTouchOffsetX += moveX;
                            rectF.right = rect.right;
                        } else {
                            rectF.right = rect.right + moveX;
                        }

                        if (rect.height() - moveY > maxHeight) {
                            mTouchOffsetY += moveY;
                            rectF.top = rect.top;
                        } else {
                            rectF.top = rect.top + moveY;
                        }
                    } else {
                        rectF.top = rect.top + moveY;
                        rectF.right = rect.right + moveX;
                    }

                    rectF.left = rect.left;
                    rectF.bottom = rect.bottom;
                    break;
                case 3://左中
                    if (mOperationFlag != 2 && rect.width() - moveX <= lineWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left + moveX;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 4://右中
                    if (mOperationFlag != 2 && rect.width() + moveX <= lineWidth) {
                        mTouchOffsetX += moveX;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right + moveX;
                    rectF.bottom = rect.bottom;
                    break;
                case 5://左下
                    if (mOperationFlag != 2 && (rect.width() - moveX <= lineWidth || rect.height() + moveY <= lineWidth)) {
                        mTouchOffsetX += moveX;
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    // Bottom-left corner: same per-axis caps as the other corners.
                    if (mOperationFlag == 1) {
                        if (rect.width() - moveX > maxWidth) {
                            mTouchOffsetX += moveX;
                            rectF.left = rect.left;
                        } else {
                            rectF.left = rect.left + moveX;
                        }

                        if (rect.height() + moveY > maxHeight) {
                            mTouchOffsetY += moveY;
                            rectF.bottom = rect.bottom;
                        } else {
                            rectF.bottom = rect.bottom + moveY;
                        }
                    } else {
                        rectF.left = rect.left + moveX;
                        rectF.bottom = rect.bottom + moveY;
                    }

                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    break;
                case 6://下中
                    if (mOperationFlag != 2 && rect.height() + moveY <= lineWidth) {
                        mTouchOffsetY += moveY;
                        return oldRect;
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom + moveY;
                    break;
                case 7://右下
                    if (mOperationFlag == 2) {
                        if (rect.height() + moveY <= 0.5) {
                            mTouchOffsetX += moveX;
                            mTouchOffsetY += moveY;
                            return oldRect;
                        }
                    } else {
                        // Modes 50 and 51 take their minimum width and height from the model.
                        // Otherwise lineWidth serves for both.
                        float minHeight;
                        if (annotationModel != null && (annotationModel.getMode() == 50 || annotationModel.getMode() == 51)) {
                            lineWidth = annotationModel.getMinWidth();
                            minHeight = annotationModel.getMinHeight();
                        } else {
                            minHeight = lineWidth;
                        }

                        // Unlike the other cases, a shrink below the minimum snaps the caller's
                        // rect to the minimum size and zeroes that axis' move. Example: width 30,
                        // minimum 20 and moveX -15 bank -15 and set width to 20.
                        if (rect.width() + moveX <= lineWidth) {
                            mTouchOffsetX += moveX;
                            rect.right = rect.left + lineWidth;
                            moveX = 0;
                        }
                        if (rect.height() + moveY <= minHeight) {
                            mTouchOffsetY += moveY;
                            rect.bottom = rect.top + minHeight;
                            moveY = 0;
                        }
                    }

                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    if (mOperationFlag == 1) {
                        if (rect.width() + moveX > maxWidth) {
                            mTouchOffsetX += moveX;
                            rectF.right = rect.right;
                        } else {
                            rectF.right = rect.right + moveX;
                        }

                        if (rect.height() + moveY > maxHeight) {
                            mTouchOffsetY += moveY;
                            rectF.bottom = rect.bottom;
                        } else {
                            rectF.bottom = rect.bottom + moveY;
                        }
                    } else {
                        rectF.right = rect.right + moveX;
                        rectF.bottom = rect.bottom + moveY;
                    }
                    break;
                // Selection handles 8 and 9 move their corner with no size checks, leaving limits
                // to the final clamp.
                case 8://左框选
                    rectF.left = rect.left + moveX;
                    rectF.top = rect.top + moveY;
                    rectF.right = rect.right;
                    rectF.bottom = rect.bottom;
                    break;
                case 9://右框选
                    rectF.left = rect.left;
                    rectF.top = rect.top;
                    rectF.right = rect.right + moveX;
                    rectF.bottom = rect.bottom + moveY;
                    break;
                default:
                    break;
            }
        }

        // The final clamp applies to every branch. The left and right limits are inset by margin,
        // while the top and bottom are not. Content-box mode measures them from the content box.
        PageWH pageWH = (PageWH) mOfdViewCore.getPageInfoMap().get(mPage);
        float pageWidth = pageWH.getWidth() - margin;
        float pageHeight = pageWH.getHeight();
        float left = margin;
        float top = 0;
        if (mOfdViewCore.isContentBox()) {
            pageWidth = pageWH.getContentBox().right - margin;
            pageHeight = pageWH.getContentBox().bottom;
            left = pageWH.getContentBox().left + margin;
            top = pageWH.getContentBox().top;
        }

        //整体移动，绘制的矩形坐标偏移最大预留位移
        if (mOperationFlag == 4 && mOperationPoint == -1) {
            left += offset;
            top += offset;
            pageWidth -= offset;
            pageHeight -= offset;
        }
        // Each side must keep half a handle inside the limit. The pinned amount is banked, e.g.
        // left -3 against a limit of 5 banks -8. Whole moves shift the opposite side too so the
        // size is kept; resizes move only this side.
        if (rectF.left < left + pointWidth / 2) {
            float width = rectF.width();
            float oldLeft = rectF.left;
            rectF.left = left + pointWidth / 2;
            mTouchOffsetX += oldLeft - rectF.left;
            if (mOperationPoint == -1 || mOperationPoint == -2) {
                rectF.right = rectF.left + width;
            }
        }

        // For modes 50 and 51 the top limit sits 9 units lower.
        float v = 0;
        if (annotationModel != null && (annotationModel.getMode() == 50 || annotationModel.getMode() == 51)) {
            v = 9;
        }
        // Same pinning and banking for the top edge.
        if (rectF.top < top + pointWidth / 2 + v) {
            float height = rectF.height();
            float oldTop = rectF.top;
            rectF.top = top + pointWidth / 2 + v;
            mTouchOffsetY += oldTop - rectF.top;
            if (mOperationPoint == -1 || mOperationPoint == -2) {
                rectF.bottom = rectF.top + height;
            }
        }
        // The right edge is pinned against pageWidth, which already has the margin taken off.
        if (rectF.right > pageWidth - pointWidth / 2) {
            float width = rectF.width();
            float oldRight = rectF.right;
            rectF.right = pageWidth - pointWidth / 2;
            mTouchOffsetX += oldRight - rectF.right;
            if (mOperationPoint == -1 || mOperationPoint == -2) {
                rectF.left = rectF.right - width;
            }

        }
        // The bottom edge is pinned with only half a handle of inset.
        if (rectF.bottom > pageHeight - pointWidth / 2) {
            float height = rectF.height();
            float oldBottom = rectF.bottom;
            rectF.bottom = pageHeight - pointWidth / 2;
            mTouchOffsetY += oldBottom - rectF.bottom;
            if (mOperationPoint == -1 || mOperationPoint == -2) {
                rectF.top = rectF.bottom - height;
            }
        }

        //整体移动，绘制的关键点坐标偏移位移
        if (mOperationFlag == 4 && mOperationPoint == -1) {
            // Operate points move by the rectangle's real shift after clamping, not by the raw
            // delta, so they stay aligned with the drawn box.
            float moveXAll = rectF.left - oldRect.left;
            float moveYAll = rectF.top - oldRect.top;
            List<PointF> points = annotationModel.getOperatePoints();
            for (PointF p : points) {
                p.offset(moveXAll, moveYAll);
            }
            // After the shift the key point becomes the last operate point, the same object in the
            // list.
            annotationModel.setKeyPoint(points.get(points.size() - 1));
        }

        // This is the rectangle after any change and clamping; mTouchOffsetX/mTouchOffsetY hold
        // whatever this step could not apply.
        return rectF;
    }

}
