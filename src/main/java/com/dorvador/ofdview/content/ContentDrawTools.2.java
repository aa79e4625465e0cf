/*
 * Draws annotation shapes and their editing frames onto an Android Canvas. Each shape method gets
 * a paint, boundary and page from a helper, builds a Path in page coordinates and maps it to view
 * coordinates with the page matrix from mOFDViewCore. Rectangles and ovals are then also rotated
 * by the annotation's theta. The operation-case methods branch on the core's operate UI mode and
 * the annotation's numeric mode and dash flag. They draw a frame with handles and rebuild the
 * annotation's operation-point list of hit rectangles on each draw. drawOperateView instead
 * computes a view-space rectangle and passes it to addChangeOperationView.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

public class ContentDrawTools {

    /**
     * Supplies page matrices, the operate UI mode, the box colour and path effect, the current
     * annotation and the touched handle index used by every method below.
     */
    private OFDViewCore mOFDViewCore;
    /**
     * Radius of each handle's coloured inner circle. It also sets the hit area (five times this
     * radius in each direction) and the outset of the rectangles returned and passed on.
     */
    private float mCircleR;
    /**
     * Radius of the ring drawn with mTempPaint under the handle currently being touched.
     */
    private float mTempCircleR;
    /**
     * Radius of the white disc drawn behind each handle's coloured circle.
     */
    private float mBigCircleR;
    private float mSelectButtonHeight; //选中图标的长和宽
    private float mRotateButtonHeight; //旋转图标的长和宽
    private Bitmap mWaterDropdown; //选中文字的起始图标
    private Bitmap mWaterDropup; //选中文字的结束图标
    private Bitmap mRotateBitmap; //选中的旋转图标

    /**
     * Base paint handed to Utils.getPaintAndBoundary, which returns the paint actually used in
     * slot 0 of its result.
     */
    private Paint mPaint;
    private Paint mTempPaint;
    /**
     * Reset and fully reconfigured at the start of drawDashPathEffectUI_0, so settings from an
     * earlier frame do not carry over.
     */
    private Paint mDashPaint;


    //draw wavy line
    private void drawWaveLine(Canvas canvas, AnnotationModel annotationModel) {
        // The result is read positionally: slot 0 is the Paint, slot 1 the OFDRectF boundary and
        // slot 2 the page index.
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        List<OFDText> items = annotationModel.getOfdTexts();
        if (items != null) {
            Path path = new Path();
            float lineY, startX;
            // All text items go into one Path, which is transformed once below with the matrix of
            // the single page from slot 2.
            for (OFDText item : items) {
                OFDRectF rectF = new OFDRectF(item.getBoundary());
                // The wave starts half a unit below and left of each glyph box so it sits just
                // outside the text.
                lineY = rectF.bottom + 0.5f;
                startX = rectF.left - 0.5f;
                path.moveTo(startX, lineY);

                int time = 0;
                // Each step advances 2 units with a quadratic segment whose control point
                // alternates between one unit below and above the baseline. For a width of 5, i
                // takes 0, 2, 4 and 6, so there are four segments and the wave ends at startX + 6,
                // slightly past the box.
                for (int i = 0; i < rectF.width() + 2f; i += 2) {
                    time++;
                    if (time % 2 == 0) {
                        path.quadTo(startX + i - 1, lineY + 1, startX + i, lineY);
                    } else {
                        path.quadTo(startX + i - 1, lineY - 1, startX + i, lineY);
                    }
                }
            }

            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
    }

    //draw rectangle
    private void drawRectangle(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        path.addRect(viewRectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);

        // The rotation is post-concatenated, so it is applied after the page mapping and the
        // rotate centre is read in view coordinates. Theta is stored in radians and converted
        // because Matrix.setRotate takes degrees.
        Matrix rotateMatrix = new Matrix();
        float degrees = (float) Math.toDegrees(annotationModel.getTheta());
        rotateMatrix.setRotate(degrees, annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY());
        matrix.postConcat(rotateMatrix);

        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw oval
    private void drawOval(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        path.addOval(viewRectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);

        // Same rotation as for rectangles: applied after the page matrix, about the annotation's
        // rotate centre, with theta converted from radians.
        Matrix rotateMatrix = new Matrix();
        float degrees = (float) Math.toDegrees(annotationModel.getTheta());
        rotateMatrix.setRotate(degrees, annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY());
        matrix.postConcat(rotateMatrix);

        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw line
    private void drawLine(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        OFDRectF rectF = (OFDRectF) objs[1];
        RectF viewRectF = Utils.ofdRectToRectf(rectF);
        Path path = new Path();
        // The line runs from the boundary's top-left to its bottom-right corner. Unlike rectangles
        // and ovals, no theta rotation is applied.
        path.moveTo(viewRectF.left, viewRectF.top);
        path.lineTo(viewRectF.right, viewRectF.bottom);
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw arrow
    private void drawArrow(Canvas canvas, AnnotationModel annotationModel) {
        // The arrow type is truncated to int. Type 0 and any unlisted value both draw
        // arrow(canvas, true, ...).
        int Type = (int) annotationModel.getArrowType();
        switch (Type) {
            case 0:
                arrow(canvas, true, annotationModel);
                break;
            case 1:
                arrow(canvas, false, annotationModel);
                break;
            case 2:
                arrow1(canvas, annotationModel);
                break;
            case 3:
                arrow2(canvas, annotationModel);
                break;
            case 4:
                arrow3(canvas, true, annotationModel);
                break;
            case 5:
                arrow3(canvas, false, annotationModel);
                break;
            default:
                arrow(canvas, true, annotationModel);
                break;
        }
    }

    //draw revise insert
    public void drawReviseInsert(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];

        // The boundary here comes from the model itself rather than slot 1 of the helper result,
        // and the page matrix below uses getPage() rather than slot 2.
        RectF viewRectF = Utils.ofdRectToRectf(annotationModel.getBoundary());
        // The method skips only when both width and height are zero; a zero-width boundary with
        // height still draws.
        if (viewRectF.width() == 0 && viewRectF.height() == 0) {
            return;
        }

        Path path = new Path();
        // The vertical stem sits 1.75 units right of the left edge and stops 1.75 above the
        // bottom. The chevron then runs from 1.5 left of the stem up to its foot and down to 1.5
        // right, ending 0.5 above the bottom.
        path.moveTo(viewRectF.left + 1.75f, viewRectF.top);
        path.lineTo(viewRectF.left + 1.75f, viewRectF.bottom - 1.75f);

        path.moveTo(viewRectF.left + 1.75f - 1.5f, viewRectF.bottom - 0.5f);
        path.lineTo(viewRectF.left + 1.75f, viewRectF.bottom - 1.75f);
        path.lineTo(viewRectF.left + 1.75f + 1.5f, viewRectF.bottom - 0.5f);
        Matrix matrix = mOFDViewCore.getMatrix(annotationModel.getPage());
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    //draw select text
    private void drawSelectText(Canvas canvas, AnnotationModel annotationModel) {
        Object[] objs = Utils.getPaintAndBoundary(mOFDViewCore, mPaint, annotationModel);
        Paint paint = (Paint) objs[0];
        int page = (int) objs[2];
        List<RectF> listOperationPoints = annotationModel.getListOperationPoints();
        // The list is cleared first so handles from the previous frame are dropped. It stays empty
        // when there are no texts.
        listOperationPoints.clear();
        List<OFDText> items = annotationModel.getOfdTexts();
        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                OFDText item = items.get(index);
                OFDRectF rectF = new OFDRectF(item.getBoundary());

                //为了不重叠
                RectF viewRectF = new RectF();
                Path path = new Path();
                viewRectF.left = rectF.left - 0.5f;
                viewRectF.top = rectF.top - 0.5f;
                viewRectF.right = rectF.right + 0.5f;
                viewRectF.bottom = rectF.bottom + 0.5f;

                // The rounded rectangle is built in page units and mapped to the view afterwards,
                // so the 0.5 corner radius scales with the page matrix.
                path.addRoundRect(viewRectF, 0.5f, 0.5f, Path.Direction.CCW);

                Matrix matrix = mOFDViewCore.getMatrix(page);
                path.transform(matrix);
                canvas.drawPath(path, paint);
                RectF rectFResult = new RectF();
                // View-space bounds of the mapped box, used to place the drag icons in screen
                // units so they keep a fixed size at any zoom.
                path.computeBounds(rectFResult, true);
                RectF newRectF;
                //选择图标
                if (index == 0) {
                    newRectF = new RectF(rectFResult.left - mSelectButtonHeight / 2, rectFResult.top - mSelectButtonHeight,
                            rectFResult.left + mSelectButtonHeight / 2, rectFResult.top);
                    Rect srcRectF = new Rect(0, 0, mWaterDropdown.getWidth(), mWaterDropdown.getHeight());
                    canvas.drawBitmap(mWaterDropdown, srcRectF, newRectF, null);

                    newRectF = new RectF(rectFResult.left - mSelectButtonHeight, rectFResult.top - mSelectButtonHeight,
                            rectFResult.left + mSelectButtonHeight, rectFResult.top);
                    listOperationPoints.add(newRectF);
                }
                // The last box gets the end icon below its bottom-right corner. With a single text
                // item both branches run, so the list always holds the start handle before the end
                // handle.
                if (index == items.size() - 1) {
                    newRectF = new RectF(rectFResult.right - mSelectButtonHeight / 2, rectFResult.bottom,
                            rectFResult.right + mSelectButtonHeight / 2, rectFResult.bottom + mSelectButtonHeight);
                    Rect srcRectF = new Rect(0, 0, mWaterDropup.getWidth(), mWaterDropup.getHeight());
                    canvas.drawBitmap(mWaterDropup, srcRectF, newRectF, null);
                    newRectF = new RectF(rectFResult.right - mSelectButtonHeight, rectFResult.bottom,
                            rectFResult.right + mSelectButtonHeight, rectFResult.bottom + mSelectButtonHeight);
                    listOperationPoints.add(newRectF);
                }
            }
        }
    }

    //draw operate case (虚线边框)
    public void drawAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        // The frame is drawn only when the UI mode is 0 or the annotation mode is in the listed
        // set. Modes 49, 50 and 51 are not in that set, so their branches below run only in UI
        // mode 0.
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();
        if (operateUIMode == 0 || mode == 10 || mode == 11 || mode == 48 || mode == 46 || mode == 47 || mode == 38 || mode == 5) {
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
            // Nothing is drawn if the helper gives no result or no rectangle. Slot 1 of its result
            // is the dash flag that drawDashPathEffectUI_0 uses to choose handles.
            if (objects == null) {
                return;
            }
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) {
                return;
            }
            int dash = (int) objects[1];

            int page = (int) annotationModel.getPage();
            Path path = new Path();
            // The axis-aligned frame is mapped to view space here. The annotation's rotation is
            // applied later by the specific drawing routine.
            path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);

            if (mode == 10 || mode == 11) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                drawLineOperation(canvas, annotationModel, matrix);
            } else if (mode == 46 || mode == 47) {
                drawExchange(canvas, annotationModel, matrix);
            } else if (mode == 48) {
                drawReplace(canvas, annotationModel, matrix);
            } else if (mode == 49) {
                drawInsertLine(canvas, annotationModel, matrix);
            } else if (mode == 38) {
                drawNoteBoxOperation(canvas, annotationModel, matrix, path);
            } else if (mode == 50 || mode == 51) {
                drawTickNote(annotationModel, path);
            } else if (mode != 5) {
                drawDashPathEffectUI_0(canvas, dash, path);
            }
        } else if (operateUIMode == 2) {
            drawDashPathEffectUI_2(canvas, annotationModel);
        }
    }

    //add operate view
    public void drawOperateView(AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();
        // Modes 50 and 51 never get an operation view, whichever UI mode is active.
        if (mode == 51 || mode == 50) {
            return;
        }
        if (operateUIMode == 0 || mode == 10 || mode == 11 || mode == 38 || mode == 5) {
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
            if (objects == null) {
                return;
            }
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) {
                return;
            }
            int dash = (int) objects[1];

            int page = (int) annotationModel.getPage();
            Path path = new Path();
            path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
            Matrix matrix = mOFDViewCore.getMatrix(page);
            path.transform(matrix);

            OFDRectF ofdRectF;
            // The rectangle depends on the dash flag. For 144 the view bounds grow by mCircleR.
            // For 128 they grow only vertically, by 80 (8 × 10). For 288 they are used unchanged.
            // Otherwise they follow drawDashPathEffectUI_0's frame plus mCircleR: with line width
            // 4, mCircleR 6 and left 100, the left edge becomes 100 + 2 − 8 − 6 = 88.
            if (dash == 144) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                ofdRectF = new OFDRectF(rectF1.left - mCircleR, rectF1.top - mCircleR,
                        rectF1.right + mCircleR, rectF1.bottom + mCircleR);
            } else if (dash == 128) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                float offset = 8;
                ofdRectF = new OFDRectF(rectF1.left , rectF1.top - offset * 10,
                        rectF1.right, rectF1.bottom + offset * 10);
            } else if (dash == 288) {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                ofdRectF = new OFDRectF(rectF1);
            } else {
                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);
                float operateLineWidth = getOperateLineWidth();
                float offset = 8;

                rectF1.set(
                        rectF1.left + operateLineWidth / 2 - offset,
                        rectF1.top + operateLineWidth / 2 - offset,
                        rectF1.right - operateLineWidth / 2 + offset,
                        rectF1.bottom - operateLineWidth / 2 + offset
                );

                ofdRectF = new OFDRectF(rectF1.left - mCircleR, rectF1.top - mCircleR,
                        rectF1.right + mCircleR, rectF1.bottom + mCircleR);
            }
            if (mOFDViewCore.isAnnotViewVisible(annotationModel.getMode())) {
                // The last argument selects the operation-view variant. For dash 48 the rectangle
                // is passed through Utils.getMinOFDRectRotate with theta. For dash 128 it is
                // recomputed from the text boxes, so the vertically padded rectangle above is not
                // used. All other flags pass the rectangle computed above.
                if (dash == 48) {
                    addChangeOperationView(annotationModel.getView(), Utils.getMinOFDRectRotate(ofdRectF, annotationModel.getTheta()), annotationModel, 1);
                } else if (dash == 128) {
                    addChangeOperationView(annotationModel.getView(), getSelectOperationOFDRect(annotationModel.getOfdTexts(), annotationModel.getPage()), annotationModel, 0);
                } else {
                    addChangeOperationView(annotationModel.getView(), ofdRectF, annotationModel, 2);
                }
            }
        } else if (operateUIMode == 2) {
            // In UI mode 2 a view is added only on long press. It uses the line-width and offset
            // padding without the mCircleR margin.
            if (annotationModel.isLongPress()) {
                Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, false);
                if (objects == null) {
                    return;
                }
                OFDRectF rectF = (OFDRectF) objects[0];
                if (rectF == null) {
                    return;
                }

                Path path = new Path();
                path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CW);
                Matrix matrix = mOFDViewCore.getMatrix(annotationModel.getPage());
                path.transform(matrix);

                RectF rectF1 = new RectF();
                path.computeBounds(rectF1, true);

                float operateLineWidth = getOperateLineWidth();
                float offset = 8;

                rectF1.set(
                        rectF1.left + operateLineWidth / 2 - offset,
                        rectF1.top + operateLineWidth / 2 - offset,
                        rectF1.right - operateLineWidth / 2 + offset,
                        rectF1.bottom - operateLineWidth / 2 + offset
                );
                OFDRectF ofdRectF = new OFDRectF(rectF1);
                addChangeOperationView(annotationModel.getView(), ofdRectF, annotationModel, 3);
            }
        }
    }

    private OFDRectF getSelectOperationOFDRect(List<OFDText> items, int page) {
        // The union of the text boxes is mapped to view space, and its axis-aligned bounds become
        // the selection rectangle.
        RectF rectF = Utils.getHighlightBoundary(items);
        Path path = new Path();
        path.addRect(rectF, Path.Direction.CW);
        Matrix matrix = mOFDViewCore.getMatrix(page);
        path.transform(matrix);
        RectF rectF1 = new RectF();
        path.computeBounds(rectF1, true);
        return new OFDRectF(rectF1);
    }

    //draw temp annotation operate case
    public void drawTempAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        int operateUIMode = mOFDViewCore.getOperateUIMode();
        int mode = annotationModel.getMode();

        if (operateUIMode == 0 || mode == 10 || mode == 11 || mode == 38 || mode == 5) {
            // The true flag asks the helper for the temporary geometry used while an edit is in
            // progress. The matching tempPage is used for the matrix below.
            Object[] objects = Utils.getOFDRectDashFlag(mOFDViewCore, annotationModel, true);
            if (objects == null) return;
            OFDRectF rectF = (OFDRectF) objects[0];
            if (rectF == null) return;
            int dash = (int) objects[1];

            int tempPage = annotationModel.getTempPage();

            if (mode == 10 || mode == 11) {
                // For line modes the page-space rectangle from the helper is passed directly
                // rather than a mapped path.
                drawTempLineOperation(canvas, annotationModel, rectF);
            } else if (mode == 46 || mode == 47) {
                drawTempExchange(canvas, annotationModel);
            } else if (mode == 48) {
                drawTempReplace(canvas, annotationModel);
            } else if (mode == 49) {
                drawTempInsertLine(canvas, annotationModel);
            } else if (mode == 38) {
                drawtempNoteBoxOperation(canvas, annotationModel);
            } else if (mode != 5) {
                Path path = new Path();
                // Only this fallback builds the path. Its winding direction has no effect because
                // the path is only stroked.
                path.addRect(rectF.left, rectF.top, rectF.right, rectF.bottom, Path.Direction.CCW);
                Matrix matrix = mOFDViewCore.getMatrix(tempPage);
                path.transform(matrix);

                drawTempDashPathEffectUI_0(canvas, dash, path);
            }
        } else if (operateUIMode == 2) {
            drawTempDashPathEffectUI_2(canvas, annotationModel);
        }
    }

    //operate border and operation points
    public RectF drawDashPathEffectUI_0(Canvas canvas, int dash, Path rotatePath) {
        // The annotation is read from the core rather than passed in, so theta, the rotate centre
        // and the operation-point list all belong to the core's current annotation. Null means
        // nothing is drawn and null is returned.
        AnnotationModel model = mOFDViewCore.getAnnotationModel();
        if (model == null) {
            return null;
        }

        float operateLineWidth = getOperateLineWidth();

        mDashPaint.reset();
        mDashPaint.setStrokeWidth(operateLineWidth);
        mDashPaint.setColor(mOFDViewCore.getBoxColor());
        mDashPaint.setAntiAlias(true);
        mDashPaint.setDither(true);

        RectF operateRect = new RectF();
        // rotatePath is already in view space but not yet rotated. Rotation is applied through the
        // canvas below.
        rotatePath.computeBounds(operateRect, true);
        float offset = 8;
        //按线宽和偏移量向外扩展边框
        operateRect.set(
                operateRect.left + operateLineWidth / 2 - offset,
                operateRect.top + operateLineWidth / 2 - offset,
                operateRect.right - operateLineWidth / 2 + offset,
                operateRect.bottom - operateLineWidth / 2 + offset
        );
        mDashPaint.setStyle(Paint.Style.STROKE);
        if (mOFDViewCore.getBoxPathEffect() != null) {
            mDashPaint.setPathEffect(mOFDViewCore.getBoxPathEffect());
        }

        // The save and restore pair limits the rotation to the frame and handles drawn in between.
        canvas.save();

        float theta = model.getTheta();
        float degrees = (float) Math.toDegrees(theta);
        canvas.rotate(degrees, model.getRotateCenterX(), model.getRotateCenterY());
        canvas.drawRect(operateRect, mDashPaint);

        // Only these four dash flags get handles. For other flags the operation-point list is left
        // unchanged.
        if (dash == 48 || dash == 64 || dash == 80 || dash == 112) {
            //画操作点和旋转角标记
            float width = operateRect.width();
            float height = operateRect.height();

            List<RectF> pointList = model.getListOperationPoints();
            pointList.clear();

            int index = 0;
            // The grid is row-major with the centre skipped, giving eight positions indexed 0 to
            // 7. Every position adds exactly one entry, null when hidden, so list positions match
            // index and getOperationPoint().
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    float top = operateRect.top + i * height / 2;
                    float left = operateRect.left + j * width / 2;
                    //中心那个点必须去掉
                    if (i == 1 && j == 1) {
                        continue;
                    }

                    // For dash 48 and 80 the four edge midpoints are hidden. When repeat points
                    // are hidden as well, the top-left, top-right and bottom-left corners are also
                    // hidden, leaving only the bottom-right handle.
                    if ((dash == 48 || dash == 80) && (
                            (i == 0 && j == 1) ||
                                    (i == 1 && j == 0) ||
                                    (i == 1 && j == 2) ||
                                    (i == 2 && j == 1) ||
                                    mOFDViewCore.isHideOperateRepeatPoint() && (
                                            (i == 0 && j == 0) ||
                                                    (i == 2 && j == 0) ||
                                                    (i == 0 && j == 2)))) {
                        pointList.add(null);
                    } else if (dash == 112 && (
                            (i == 0 && j == 1) ||
                                    (i == 2 && j == 1) ||
                                    mOFDViewCore.isHideOperateRepeatPoint() && (
                                            (i == 0 && j == 0) ||
                                                    (i == 1 && j == 0) ||
                                                    (i == 2 && j == 0) ||
                                                    (i == 0 && j == 2)))) {
                        //隐藏的操作点
                        pointList.add(null);
                    } else {
                        // The enlarged ring is skipped during a temporary change, so the touched
                        // handle is highlighted only when no edit is in progress.
                        if (index == mOFDViewCore.getOperationPoint() && !model.isTempChange()) {
                            //被触摸到了, 圆环扩大
                            mTempPaint.setStrokeWidth(0);
                            canvas.drawCircle(left, top, mTempCircleR, mTempPaint);
                        }
                        // Switching to FILL here leaves the already-drawn frame stroked, but
                        // mDashPaint stays FILL for the rest of this call, including the rotate
                        // bitmap below.
                        mDashPaint.setStyle(Paint.Style.FILL);
                        mDashPaint.setColor(Color.WHITE);
                        canvas.drawCircle(left, top, mBigCircleR, mDashPaint);

                        mDashPaint.setXfermode(null);
                        mDashPaint.setColor(mOFDViewCore.getBoxColor());
                        canvas.drawCircle(left, top, mCircleR, mDashPaint);
                        //每一个点的点击范围作为一个矩形就行
                        RectF rectF = new RectF(
                                (left - mCircleR * 5),//使用内环半径的5倍作为范围
                                (top - mCircleR * 5),
                                (left + mCircleR * 5),
                                (top + mCircleR * 5)
                        );
                        // Stored hit rectangles must be in unrotated view space, because canvas
                        // rotation does not change the coordinates kept here. The square is
                        // rotated by matrix instead and its axis-aligned bounds are stored. With
                        // mCircleR 6, the 60-pixel square becomes about 84.9 pixels wide at 45
                        // degrees.
                        Path path = new Path();
                        path.addRect(rectF, Path.Direction.CCW);
                        Matrix matrix = new Matrix();
                        //前面已经通过canvas旋转了矩形框, 这里重新通过矩阵计算出旋转后的范围
                        float t = (float) Math.toDegrees(model.getTheta());
                        matrix.setRotate(t, model.getRotateCenterX(), model.getRotateCenterY());

                        path.transform(matrix);
                        RectF rect = new RectF();
                        path.computeBounds(rect, true);
                        pointList.add(rect);
                    }
                    index++;
                }
            }

            // Two null placeholders put the rotate icon at index 10, after the eight grid entries.
            // The icon is centred horizontally, 20 pixels above the frame.
            if (dash == 48) {
                pointList.add(null);
                pointList.add(null);
                //画旋转图标
                Rect srcRectF = new Rect(0, 0, mRotateBitmap.getWidth(), mRotateBitmap.getHeight());
                RectF newRectF = new RectF(
                        operateRect.left + width / 2 - mRotateButtonHeight / 2,
                        operateRect.top - mRotateButtonHeight - 20,
                        operateRect.left + width / 2 + mRotateButtonHeight / 2,
                        operateRect.top - 20
                );
                Bitmap solidRect = mRotateBitmap;
                canvas.drawBitmap(solidRect, srcRectF, newRectF, mDashPaint);
                //计算位置
                Path path = new Path();
                path.addRect(newRectF, Path.Direction.CCW);
                Matrix matrix = new Matrix();
                //前面已经通过canvas旋转了矩形框, 这里重新通过矩阵计算出旋转后的范围
                float t = (float) Math.toDegrees(mOFDViewCore.getAnnotationModel().getTheta());
                matrix.setRotate(t, mOFDViewCore.getAnnotationModel().getRotateCenterX(), mOFDViewCore.getAnnotationModel().getRotateCenterY());

                path.transform(matrix);
                // newRectF is overwritten with the rotated icon's bounds after drawing, so the
                // stored hit area matches where the rotated canvas put the icon.
                path.computeBounds(newRectF, true);
                pointList.add(newRectF);
            }
        }

        // Restoring removes the rotation set above, so later drawing on this canvas is unaffected.
        canvas.restore();

        // The returned rectangle is the frame grown by mCircleR on each side, in unrotated
        // coordinates.
        return new RectF(operateRect.left - mCircleR, operateRect.top - mCircleR
                , operateRect.right + mCircleR, operateRect.bottom + mCircleR);
    }

}
