/*
 * Decides how a touch on the page view acts on the selected annotation, which the view core
 * supplies. The two click methods test the touch, taken relative to the current scroll offset,
 * against the model's operation rectangles and sticky-note buttons; when asked, they apply the
 * action by calling back into the core. judgeAnnotationOperationPoint moves the touch into content
 * space and hands it to judgeAnnotationOperationPointUI_0. That method sets the shared mOperation,
 * mOperationPoint, mOperationFlag and grab-offset fields. translateAnnot then checks whether the
 * touch falls on the annotation body.
 */
package com.dorvador.ofdview.content;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

class AnnotationManager {
    private OFDViewCore mOfdViewCore;

    private int mPage = -1;
    private float offsetX;
    private float offsetY;

    /**
     * Set true once a touch is found to grab a handle, the note area or the body of the selected
     * annotation; translateAnnot and the judge methods write it in turn.
     */
    public boolean mOperation; //表示是否操作注释
    /**
     * Holds the index of the grabbed operation rectangle, or 7 for any non-first rectangle in mode
     * 5. It is -1 for a body drag and -2 for a hit inside the note boundary.
     */
    public int mOperationPoint = -1;
    /**
     * Set to 2, 4, 3 or 1 by judgeAnnotationOperationPointUI_0 according to the mode and the
     * annotation type.
     */
    public int mOperationFlag = 0;
    /**
     * Holds the grab offset of a body drag in page coordinates, meaning the touch point minus the
     * boundary's left and top; it stays NaN until translateAnnot starts a move.
     */
    public float mMoveDownX = Float.NaN;
    public float mMoveDownY = Float.NaN;
    private float mMoveX;
    private float mMoveY;
    private float mOperateButtonWidth;
    private float mTouchOffsetX;
    private float mTouchOffsetY;

    /**
     * <pre>
     * 功能描述：限制移动距离
     * </pre>
     *
     * @param x       起点x
     * @param y       起点y
     * @param offsetx x方向移动的距离
     * @param offsety y方向移动的距离
     * @param minx    x最小值
     * @param miny    y最小值
     * @param maxx    x最大值
     * @param maxy    y最大值
     */
    private PointF limiteBoundary(float x, float y, float offsetx, float offsety, float minx, float miny, float maxx,
            float maxy) {
        float x2 = x + offsetx;

        if (x2 < minx) {
            mTouchOffsetX += (offsetx - (minx - x));
            x2 = minx;
        } else if (x2 > maxx) {
            mTouchOffsetX += (offsetx - (maxx - x));
            x2 = maxx;
        }

        float y2 = y + offsety;
        if (y2 < miny) {
            mTouchOffsetY += (offsety - (miny - y));
            y2 = miny;
        } else if (y2 > maxy) {
            mTouchOffsetY += (offsety - (maxy - y));
            y2 = maxy;
        }

        return new PointF(x2, y2);
    }

    //是否选中了操作框按钮
    public boolean clickOperatePoint(MotionEvent event, boolean needApplyAction) {
        // No selection, or mode 5, means there are no top or delete buttons to test, so the touch
        // is left to other handlers.
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
        if (annotationModel == null || annotationModel.getMode() == 5) {
            return false;
        }
        List<RectF> listPoints = annotationModel.getListOperationPoints();
        if (listPoints == null) {
            return false;
        }
        // The operation rectangles are kept in offset-free coordinates, so the scroll offset is
        // removed from the raw touch before testing.
        float x = event.getX() - mOfdViewCore.getCurrentXOffset();
        float y = event.getY() - mOfdViewCore.getCurrentYOffset();

        //进行操作框按钮点击测试
        if (listPoints.size() > 0) {
            // Rectangle 0 only dismisses the operation UI. With needApplyAction false, the caller
            // just learns whether the touch hit a button.
            RectF rectFTop = listPoints.get(0);
            if (rectFTop != null && rectFTop.contains(x, y)) {
                if (needApplyAction) {
                    mOfdViewCore.disappearAnnotationOperation();
                }
                return true;
            }
        }
        if (listPoints.size() > 2) {
            RectF rectFright = listPoints.get(2); //删除按钮
            if (rectFright != null && rectFright.contains(x, y)) {
                // A saved annotation is deleted from its page by id; one flagged no-save is only
                // dropped from the model.
                if (!annotationModel.isNoSave()) {
                    if (needApplyAction) {
                        mOfdViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId());
                        mOfdViewCore.disappearAnnotationOperation();
                    }
                } else {
                    if (needApplyAction) {
                        mOfdViewCore.clearAnnotationModel();
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean clickNoteButton(MotionEvent event, boolean needApplyAction) {
        // Note buttons are tested only when sticky notes are enabled, the selection is in mode 50
        // or 51, and the note is unfolded.
        if (!mOfdViewCore.isConfigStickNote()) {
            return false;
        }
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
        if (annotationModel == null) {
            return false;
        }
        int mode = annotationModel.getMode();
        if (mode != 50 && mode != 51) {
            return false;
        }
        if (annotationModel.isFold()) {
            return false;
        }
        boolean result = false;
        RectF[] noteButtonList = annotationModel.getNoteButtonList();
        float x = event.getX() - mOfdViewCore.getCurrentXOffset();
        float y = event.getY() - mOfdViewCore.getCurrentYOffset();
        int index = -1;
        if (noteButtonList != null) {
            for (int i = 0; i < noteButtonList.length; i++) {
                // Slots 0 and 1 are both checked against enable index 1, and every other slot
                // against its own index. For example, in read-only mode only slot 3 passes, so
                // only the fold button can respond.
                int index2 = i;
                if (i == 0) {
                    index2 = 1;
                }
                //只读模式下只响应折叠按钮
                if (mOfdViewCore.isReadOnlyMode()) {
                    if (index2 != 3) {
                        continue;
                    }
                }
                if (!mOfdViewCore.isEnableNoteButton(index2)) {
                    continue;
                }
                RectF rect = noteButtonList[i];
                // The first enabled slot that contains the touch wins, and the loop stops there.
                if (rect != null && rect.contains(x, y)) {
                    index = i;
                    result = true;
                    break;
                }
            }
            mode = annotationModel.getMode();
            if (index != -1) {
                if (index == 0) {//编辑
                    if (needApplyAction && mode == 50) {
                        //绘制内容为空时重新创建文字便签
                        boolean isDefaultDAComm = false;
                        // In mode 50, an edit tap on a pen drawing that is missing, recycled or
                        // blank replaces the note with an empty text note at the same sticky
                        // boundary.
                        Bitmap penNoteBitmap = mOfdViewCore.getPenNoteBitmap(annotationModel);
                        if (penNoteBitmap == null || penNoteBitmap.isRecycled() ||
                                Utils.isBitmapEmpty(penNoteBitmap)) {
                            isDefaultDAComm = true;
                        }
                        if (isDefaultDAComm) {
                            deleteStickyAnnot(annotationModel);
                            OFDRectF forAnnot = new OFDRectF(annotationModel.getStickyBoundary());
                            String textContent = "";
                            mOfdViewCore.addTextNoteAnnot(annotationModel.getPage(), forAnnot, textContent);
                        }
                    }
                } else if (index == 1) {//绘制按钮
                    // In mode 51, the draw button turns a text note with no content into a pen
                    // note at the same sticky boundary; a note that already has text is left
                    // unchanged.
                    if (needApplyAction && mode == 51
                            && TextUtils.isEmpty(annotationModel.getTextContent())) {
                        deleteStickyAnnot(annotationModel);
                        OFDRectF forAnnot = new OFDRectF(annotationModel.getStickyBoundary());
                        mOfdViewCore.addPenNoteAnnot(annotationModel.getPage(), forAnnot);
                    }
                } else if (index == 2) {//清理按钮
                    if (needApplyAction) {
                        mOfdViewCore.clearNoteAnnot(annotationModel);
                    }
                } else if (index == 3) {//折叠按钮
                    if (needApplyAction) {
                        mOfdViewCore.setNoteAnnotFold(annotationModel, true);
                    }
                } else if (index == 4) {//关闭按钮
                    if (needApplyAction) {
                        deleteStickyAnnot(annotationModel);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes a saved note by page and id and hides the operation UI. An unsaved note is only
     * cleared from the model.
     */
    private void deleteStickyAnnot(AnnotationModel annotationModel) {
        if (!annotationModel.isNoSave()) {
            mOfdViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId());
            mOfdViewCore.disappearAnnotationOperation();
        } else {
            mOfdViewCore.clearAnnotationModel();
        }
    }

    //判断是否选中了操作点
    public boolean judgeAnnotationOperationPoint(MotionEvent event) {
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
        if (annotationModel == null) {
            return false;
        }

        int mode = annotationModel.getMode();
        //非编辑模式下不可以操作注释
        if (mOfdViewCore.isReadOnlyMode() && mode != 5 && !Utils
                .isNoteMode(mode)) {
            return false;
        }
        // Works on a copy, so the caller's event keeps its coordinates while the copy is moved
        // from view space into content space, minus the content rectangle's origin and plus
        // offsetX and offsetY.
        MotionEvent ev = MotionEvent.obtain(event);
        RectF contentRect = mOfdViewCore.getContentRect();
        ev.offsetLocation(-contentRect.left, -contentRect.top);
        initData();
        // Touch offsets are reset before each new press so that nothing from a previous gesture
        // carries over.
        mTouchOffsetX = mTouchOffsetY = 0;
        final float x = mMoveX = ev.getX() + offsetX;
        final float y = mMoveY = ev.getY() + offsetY;
        mPage = getPageIndex(x, y);
        return judgeAnnotationOperationPointUI_0(annotationModel, x, y);
    }

    //注释判断
    public boolean judgeAnnotationOperationPointUI_0(AnnotationModel annotationModel, float x,
            float y) {
        int mode = annotationModel.getMode();
        // A folded note shows no handles or body, so nothing can be grabbed.
        if ((mode == 50 || mode == 51)
                && annotationModel.isFold()) {
            return false;
        }

        List<RectF> listPoints = annotationModel.getListOperationPoints();
        if (mode == 5) {//编辑
            // The loop does not stop at a hit, so a later overlapping rectangle overrides an
            // earlier one. Only rectangle 0 keeps its own index; any other hit is recorded as 7.
            for (RectF tmp : listPoints) {
                if (tmp.contains(x, y)) {
                    mOfdViewCore.enableAnnotationRendering(true);
                    int tempPoint = listPoints.indexOf(tmp);
                    if (tempPoint == 0) {
                        mOperationPoint = tempPoint;
                    } else {
                        mOperationPoint = 7;
                    }
                    mOperation = true;
                    mOperationFlag = 2;
                    if (!annotationModel.isNoSave()) {
                        annotationModel.openTemp(mOperationPoint);
                    }
                }
            }
        } else {
            String type = annotationModel.getType();
            if (mode == 46 || mode == 47
                    || mode == 48 || mode
                    == 49) {
                mOperationFlag = 4;
            } else {
                // && binds tighter than ||, so the test reads as: Stamp outside modes 50 and 51,
                // or any Watermark, or Path in mode 7. Within that group, modes 33, 27 and 38 fall
                // back to flag 1.
                if ("Stamp".equals(type) && mode != 50 && mode
                        != 51
                        || "Watermark".equals(type) || "Path".equals(type) && mode
                        == 7) {
                    mOperationFlag = 3;
                    if (mode == 33 || mode == 27
                            || mode == 38) {
                        mOperationFlag = 1;
                    }
                } else {
                    mOperationFlag = 1;
                }
            }
            // Rectangle 10, when present, is tested first and takes priority over the body and the
            // other handles.
            if (listPoints.size() >= 11) {
                RectF rect = listPoints.get(10);
                if (rect != null && rect.contains(x, y)) {
                    mOperation = true;
                    mOfdViewCore.enableAnnotationRendering(true);
                    mOperationPoint = listPoints.indexOf(rect);
                    if (!annotationModel.isNoSave()) {
                        annotationModel.openTemp(mOperationPoint);
                    }
                    return mOperation;
                }
            }
            // First pass, with priority: a small annotation can be dragged by its body before its
            // handles are considered.
            mOperation = translateAnnot(annotationModel, x, y, true);
            if (mOperation) {
                mOfdViewCore.enableAnnotationRendering(true);
                return mOperation;
            } else {
                // When the touch misses, annotation rendering is switched off only for modes that
                // the core reports as auto-clean.
                if(mOfdViewCore.isAutoCleanAnnotMode(annotationModel.getMode())){
                mOfdViewCore.enableAnnotationRendering(false);
                }
            }
            if (!mOfdViewCore.isReadOnlyMode() || !Utils.isNoteMode(mode)) {//只读模式下忽略便签的操作点
                int size = listPoints.size();
                double distance = -1;
                // Among all handles that contain the touch, the one whose center is nearest wins.
                // For example, hits at center distances 5 and 3 leave the index of the distance-3
                // rectangle. openTemp is called on each hit with the best index found so far.
                for (int i = 0; i < size; i++) {
                    RectF rect = listPoints.get(i);
                    if (rect != null && rect.contains(x, y)) {
                        mOperation = true;
                        mOfdViewCore.enableAnnotationRendering(true);
                        float resultX = x - rect.centerX();
                        float resultY = y - rect.centerY();
                        double distanceTmp = Math.sqrt(resultX * resultX + resultY * resultY);
                        if (distance == -1 || distance > distanceTmp) {
                            mOperationPoint = i;
                            distance = distanceTmp;
                        }
                        if (!annotationModel.isNoSave()) {
                            // Notes in modes 50 and 51 never open a temp copy when a handle is
                            // hit.
                            if (mode != 50
                                    && mode != 51) {
                                annotationModel.openTemp(mOperationPoint);
                            }
                        }
                    }
                }
            }
            if (mOperation) {
                return mOperation;
            }
            if (mode == 38 || mode == 48
                    || mode == 49) {

                //判断点击位置是否在批注区域内
                RectF rectF = Utils.ofdRectToRectf(annotationModel.getNoteBoundary());
                if (rectF != null) {
                    Path path = new Path();
                    path.addRect(rectF, Path.Direction.CCW);
                    Matrix matrix = mOfdViewCore.getMatrix(mPage);
                    path.transform(matrix);
                    RectF outF = new RectF();
                    path.computeBounds(outF, true);
                    if (outF.contains(x, y)) {
                        mOperation = true;
                        mOperationPoint = -2;
                        if (!annotationModel.isNoSave()) {
                            annotationModel.openTemp(mOperationPoint);
                        }
                        mOfdViewCore.enableAnnotationRendering(true);
                        return mOperation;
                    }
                }
            }
            // Second pass, without priority: a hit on the body of any size starts a move, and a
            // thin line can be hit when dashFlag is 144.
            mOperation = translateAnnot(annotationModel, x, y, false);
            if (mOperation) {
                mOfdViewCore.enableAnnotationRendering(true);
            } else {
                if(mOfdViewCore.isAutoCleanAnnotMode(annotationModel.getMode())){
                mOfdViewCore.enableAnnotationRendering(false);
                }
            }
        }
        return mOperation;
    }

    //是否触发了注释移动
    private boolean translateAnnot(AnnotationModel annotationModel, float x, float y,
            boolean needPriority) {
        int mode = annotationModel.getMode();
        Path path = new Path();
        RectF rectF = Utils.ofdRectToRectf(annotationModel.getBoundary());
        if (rectF == null) {
            return false;
        }
        // Notes in modes 50 and 51 are grabbed by a 9-unit strip directly above the boundary's top
        // edge, not by the whole boundary; this is applied before the page matrix.
        if (mode == 50 || mode == 51) {
            rectF.bottom = rectF.top;
            rectF.top -= 9;
        }
        path.addRect(rectF, Path.Direction.CCW);
        Matrix matrix = mOfdViewCore.getMatrix(annotationModel.getPage());
        path.transform(matrix);
        RectF outF = new RectF();
        path.computeBounds(outF, true);
        int dashFlag = annotationModel.getDashFlag();

        if (needPriority) {
            // The threshold is 4 dp. At a density of 2 that is 8 px, so with priority, only
            // annotations no wider or no taller than 72 px on screen are considered for a body
            // drag.
            float operatorSize = Utils.dp2px(mOfdViewCore.getContext(), 4.0F);
            if ((mOfdViewCore.getOperateUIMode() == 0)
                    || mode == 10 || mode == 11
                    || mode == 38
                    || mode == 5
                    || mode == 46
                    || mode == 47
                    || mode == 48) {
                if (outF.width() > operatorSize * 9 && outF.height() > operatorSize * 9) {
                    return false;
                }
                List<RectF> listPoints = annotationModel.getListOperationPoints();
                // Touches within one operatorSize of the centers of rectangles 13 or 16 are left
                // for handle handling, even on small annotations.
                if (listPoints.size() > 13) {
                    RectF rectFTop = listPoints.get(13);
                    if (rectFTop != null) {
                        RectF realOperateRectF = new RectF(
                                rectFTop.centerX() - operatorSize,
                                rectFTop.centerY() - operatorSize,
                                rectFTop.centerX() + operatorSize,
                                rectFTop.centerY() + operatorSize);
                        if (realOperateRectF.contains(x, y)) {
                            return false;
                        }
                    }
                }
                if (listPoints.size() > 16) {
                    RectF rectFBottom = listPoints.get(16);
                    if (rectFBottom != null) {
                        RectF tempOperateRectF = new RectF(
                                rectFBottom.centerX() - operatorSize,
                                rectFBottom.centerY() - operatorSize,
                                rectFBottom.centerX() + operatorSize,
                                rectFBottom.centerY() + operatorSize);
                        if (tempOperateRectF.contains(x, y)) {
                            return false;
                        }
                    }
                }
            } else if (outF.width() > mOperateButtonWidth && outF.height() > mOperateButtonWidth) {
                return false;
            }
        }
        // A body drag starts only for the dashFlag values listed here; a touch inside the bounds
        // with any other flag does not start a move.
        if (outF.contains(x, y) && (dashFlag == 48
                || dashFlag == 64
                || dashFlag == 80 || dashFlag == 112
                || dashFlag == 256
                || dashFlag == 288 || dashFlag == 32
                || dashFlag == 304 || dashFlag == 320
                || dashFlag == 336)) {
            mOperation = true;
            mOperationPoint = -1;
            // Takes offsetX and offsetY back off to return to the view-space point that
            // getRealXYPage expects, then stores the grab offset against the untransformed
            // page-space boundary. If the conversion fails, the move is cancelled.
            float realAfterX = x - offsetX;
            float realAfterY = y - offsetY;
            float[] src = mOfdViewCore.getRealXYPage(realAfterX, realAfterY);
            if (src == null) {
                mOperation = false;
                return false;
            }
            mMoveDownX = src[0] - rectF.left;
            mMoveDownY = src[1] - rectF.top;
            if (!annotationModel.isNoSave()) {
                if (mode != 50
                        && mode != 51) {
                    annotationModel.openTemp(mOperationPoint);
                }
            }
        } else {
            // The line test runs only on the second pass and only for dashFlag 144. The endpoints
            // come from the boundary corners, and the test is done in page space.
            if (needPriority || dashFlag != 144) {
                return mOperation;
            }
            float ma = x - offsetX;
            float mb = y - offsetY;
            float[] src = mOfdViewCore.getRealXYPage(ma, mb);
            if (src == null) {
                return mOperation;
            }
            PointF pointF = new PointF(src[0], src[1]);
            if (isLineClickOFDRect(rectF.left, rectF.top, rectF.right, rectF.bottom, pointF)) {
                mOperation = true;
                mOperationPoint = -1;
                if (!annotationModel.isNoSave()) {
                    annotationModel.openTemp(mOperationPoint);
                }
            }
        }
        return mOperation;
    }

}
