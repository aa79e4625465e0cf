/*
 * Turns touch gestures on the document view into annotation edits, choosing a handler from the
 * view core's current integer mode. onFingerTouch copies each event, shifts it into content-area
 * coordinates and passes it to one of four places: the operation-point handler, the core's pen or
 * eraser handlers, the area handler, or pathEvent. pathEvent builds an AnnotationModel on
 * ACTION_DOWN and reshapes its boundary and collected text on every ACTION_MOVE. On ACTION_UP it
 * finishes the model, calling getExchangeBoundary or getReplaceBoundary to derive marker geometry
 * and operate points before the revise dialog or operation cleanup runs. The in-progress model and
 * the snapped down point are shared between these calls, so a DOWN must come before the MOVE and
 * UP events that use them.
 */
package com.dorvador.ofdview.content;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * 丰富的批注操作管理
 */
class AnnotationManager {

    /**
     * View core that supplies coordinates, page data, text lookup, paint settings and mode state;
     * every handler here reads through it.
     */
    private OFDViewCore mOfdViewCore;
    /**
     * Set once in the constructor from 22 dp converted to pixels for the view's context.
     */
    private float mOperateButtonWidth;

    private float mTouchOffsetX;
    private float mTouchOffsetY;
    /**
     * Negated current scroll offsets of the view core, refreshed at the start of every touch by
     * initData.
     */
    private float offsetX, offsetY;

    /**
     * While true, onFingerTouch sends every event to the operation-point handler and ignores the
     * current mode.
     */
    public boolean mOperation;// 控制显示/隐藏批注操作点

    /**
     * Annotation being drawn by pathEvent: created on ACTION_DOWN and reshaped on each
     * ACTION_MOVE, which does nothing while it is still null.
     */
    private AnnotationModel mAnnotationModel;
    private Circle mLastCircle;
    private int mPage = -1;
    private OFDRectF mOldBoundary;

    private static final int DIVIDER = 4;
    private static final String TAG = "AnnotationManager";

    /**
     * Start corner of a path annotation in page coordinates. downY may be snapped to a text line
     * centre on ACTION_DOWN, and both are reset to 0 after a completed ACTION_UP.
     */
    private float downX, downY;
    private float mMoveX, mMoveY;

    public AnnotationManager(OFDViewCore ofdViewCore) {
        this.mOfdViewCore = ofdViewCore;
        mOperateButtonWidth = Utils.dp2px(ofdViewCore.getContext(), 22.0f);

    }

    private void initData() {
        // Any exception from the view core is swallowed, so the previous offsets stay in place.
        try {
            offsetX = -mOfdViewCore.getCurrentXOffset();
            offsetY = -mOfdViewCore.getCurrentYOffset();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for every mode except those routed to pathEvent or areaMotionEvent, whose own
     * results are passed back; modes not listed are consumed without action.
     */
    public boolean onFingerTouch(MotionEvent event) {
        // 将坐标转换为相对于内容区域的坐标
        event = MotionEvent.obtain(event);
        // The event was copied with MotionEvent.obtain before offsetLocation, so the caller's
        // event keeps its coordinates. Subtracting the content rect's corner makes (0,0) the
        // content area's corner; e.g. a touch at (120, 300) with the rect at (20, 100) becomes
        // (100, 200).
        RectF contentRect = mOfdViewCore.getContentRect();
        event.offsetLocation(-contentRect.left, -contentRect.top);
        initData();
        if (mOperation) {
            operationPointMotionEvent(event);
            return true;
        } else {
            // Path and text-marking modes go to pathEvent; modes 7, 34–37 and 45 go to the core's
            // pen handler; 12 goes to the eraser; the remaining listed modes go to
            // areaMotionEvent.
            int mode = mOfdViewCore.getMode();
            switch (mode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 46:
                case 47:
                case 48:
                case 49:
                    return pathEvent(event);

                case 7:
                case 34:
                case 35:
                case 36:
                case 37:
                case 45:
                    mOfdViewCore.penMotionEvent(event);
                    break;
                case 12:
                    mOfdViewCore.eraserMotionEvent(event);
                    break;

                case 25:
                case 27:
                case 33:
                case 39:
                case 41:
                case 43:
                    return areaMotionEvent(event);

            }
            return true;

        }
    }

    /**
     * 获取控制点状态
     */
    public int getOperationPoint() {
        return mOperationPoint;
    }

    private List<AnnotationModel> mEraserAnnotationModels = new ArrayList<>();
    private List<OFDAnnotation> mEraserOFDAnnotations = new ArrayList<>();
    public int mOperationFlag = 0;
    public int mOperationPoint = -1;
    public float mMoveDownX = Float.NaN;
    public float mMoveDownY = Float.NaN;

    /**
     * 处理路径类批注的触摸事件
     */
    private boolean pathEvent(MotionEvent event) {

        // 防止移动操作点的时候触发父类或者祖先类的操作
        mOfdViewCore.requestDisallowInterceptTouchEvent(true);

        // Raw content-area coordinates are kept for the magnifier, while page coordinates come
        // from getRealXYPage. The method returns false for DOWN and UP and for most MOVE outcomes,
        // and true only when a MOVE has no model or no diagonal point.
        float actualX = event.getX();
        float actualY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int mode = mOfdViewCore.getMode();
                int color = mOfdViewCore.getPaintColor(mode);
                float lineWidth = mOfdViewCore.getPaintWidth(mode);

                // getRealXYPage yields page x, page y and the page index in slots 0–2; null means
                // the touch hits no page, so no model is created.
                float[] realXYPage = mOfdViewCore.getRealXYPage(actualX, actualY);
                if (realXYPage == null) {
                    return false;
                }
                int currentPage = (int) realXYPage[2];
                float radio = mOfdViewCore.getPageRadio(currentPage);

                if (currentPage != -1) {
                    downX = realXYPage[0];
                    downY = realXYPage[1];

                    //智能移动到距离点击最近的文本
                    if ((mode >= 1 && mode <= 4)
                            || mode == 17
                            || mode == 18
                            || mode == 20
                            || mode == 21) {

                        // For the text-selecting modes, the tap is probed with a 10×10 page-unit
                        // box centred on it. A tap at (50, 80) queries (45, 75)–(55, 85), and any
                        // text found there moves downY onto a text line's vertical centre, so the
                        // selection starts on a line.
                        float left = downX - 5;
                        float top = downY - 5;
                        float right = downX + 5;
                        float bottom = downY + 5;

                        OFDRectF boundaryPage = new OFDRectF(left, top, right, bottom);
                        List<OFDText> ofdTexts =
                                mOfdViewCore.getDocumentTextInfo(currentPage, boundaryPage, 0);
                        //判断是否在文字上面点击
                        if (ofdTexts != null && ofdTexts.size() > 0) {
                            if (ofdTexts.size() == 1) {
                                OFDText ofdText = ofdTexts.get(0);
                                OFDRectF ofdRectF = ofdText.getBoundary();
                                if (ofdRectF != null) {
                                    downY = ofdRectF.centerY();
                                }
                            } else if (ofdTexts.size() > 1) {
                                //点击在了多行文字上面
                                float centerOff = -1;
                                // Keeps the text whose centre is nearest by |centerY − downY|,
                                // with ties going to the earlier one. After index 0, distances are
                                // measured against downY as already moved to the chosen centre
                                // rather than against the raw tap.
                                for (int i = 0; i < ofdTexts.size(); i++) {
                                    OFDRectF ofdRectF = ofdTexts.get(i).getBoundary();
                                    if (ofdRectF != null) {
                                        float abs = Math.abs(ofdRectF.centerY() - downY);
                                        if (i == 0) {
                                            centerOff = abs;
                                            downY = ofdRectF.centerY();
                                        } else {
                                            //寻找离点击位置最近的文本
                                            if (abs < centerOff) {
                                                centerOff = abs;
                                                downY = ofdRectF.centerY();

                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                    // The model fixes the page, mode, paint colour, line width, page ratio and
                    // user data at DOWN; MOVE later reads mode and page from the model, not from
                    // the core.
                    mAnnotationModel = new AnnotationModel(currentPage, mode, color, lineWidth,
                            radio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(),
                            mOfdViewCore.getDataTag());
                    // 如果是修订移动状态，需要将连接的id set进去
                    if (mode == 22) {
                        // The core's revise-move annotation is read without a null check, so one
                        // must exist whenever mode 22 is active.
                        AnnotationModel reviseMoveAnnot = mOfdViewCore.getReviseMoveAnnot();
                        mAnnotationModel.setRemark(reviseMoveAnnot.getRemark());
                        // 将源修订对象的id设置到移动后的新建的修订中（连接关系）
                        mAnnotationModel.setConnectID(reviseMoveAnnot.getId());
                        // 记录源修订的page
                        mAnnotationModel.setIndex(reviseMoveAnnot.getPage());
                    }

                    //设置填充
                    if (mode == 48
                            || mode == 46
                            || mode == 47
                            || mode == 1
                            || mode == 17
                            || mode == 16) {
                        mAnnotationModel.setPathFill(true);
                    }
                    //根据设置情况决定是否填充
                    if (mode == 8 || mode == 9) {
                        // Modes 8 and 9 follow the core's fill setting instead of always filling.
                        mAnnotationModel.setPathFill(mOfdViewCore.isFill());
                    }
                    //显示放大镜
                    if (mode == 46
                            || mode == 47
                            || mode == 1
                            || mode == 2
                            || mode == 3
                            || mode == 4
                            || mode == 48
                            || mode == 49
                            || mode == 17
                            || mode == 18
                            || mode == 19
                            || mode == 20
                            || mode == 21
                            || mode == 22) {
                        // The magnifier is positioned with content-area coordinates, not the page
                        // coordinates stored in the model.
                        mOfdViewCore.updateMagnifier(mAnnotationModel, event.getX(), event.getY());
                    }
                    //设置虚线和箭头类型
                    if (mode == 10 || mode == 11) {
                        // The dash pattern is copied only when one is set; mode 11 also takes the
                        // core's arrow type.
                        if (mOfdViewCore.getDashPattern() != null) {
                            mAnnotationModel.setDashPath(mOfdViewCore.getDashPattern());
                        }
                        if (mode == 11) {
                            mAnnotationModel.setArrowType(mOfdViewCore.getArrowType());
                        }
                    }

                }
            }
            break;
            case MotionEvent.ACTION_UP: {

                // Releases the intercept lock taken at the top of pathEvent so parent views may
                // handle touches again.
                mOfdViewCore.requestDisallowInterceptTouchEvent(false);
                // 将可能存在的放大镜消掉
                mOfdViewCore.updateMagnifier(null, 0, 0);
                int mode = mOfdViewCore.getMode();
                if (mAnnotationModel != null) {
                    // 没有选中文本时不生成批注
                    if ((mode >= 1 && mode <= 4)
                            || mode == 17
                            || mode == 18
                            || mode == 20
                            || mode == 21
                            || mode == 19
                            || mode == 20) {
                        // A text annotation with no collected text is dropped by returning false.
                        // That early return also skips the mode switching at the end of this case.
                        List<OFDText> ofdTexts = mAnnotationModel.getOfdTexts();
                        if (ofdTexts == null || ofdTexts.size() == 0) {
                            return false;
                        }
                    } else if (mode == 46 || mode == 47) {
                        // Modes 46 and 47 derive the boundary and operate points from the widest
                        // selected text; the returned rect is not used here.
                        getExchangeBoundary(mAnnotationModel);
                    } else if (mode == 48 || mode == 49) {
                        List<OFDText> ofdTexts = mAnnotationModel.getOfdTexts();

                        if (ofdTexts == null || ofdTexts.size() == 0) {
                            return false;
                        }

                        // Both modes need selected text before getReplaceBoundary sets the final
                        // boundary, operate points and note box from the release point.
                        getReplaceBoundary(mAnnotationModel, event);
                    }
                    // Revision-style modes open the text dialog unless the core's intercept hook
                    // returns true; the other modes clear any visible annotation operation first.
                    if (mode == 16
                            || mode == 17
                            || mode == 19
                            || mode == 20
                            || mode == 48
                            || mode == 49) {
                        // 判断是否拦截该点击事件
                        if (!mOfdViewCore.onReviseIntercept(mAnnotationModel)) {
                            // 显示文本输入框
                            mOfdViewCore.showReviseTextDialog(mAnnotationModel);
                        }
                    } else {
                        mOfdViewCore.disappearAnnotationOperation();
                        if (mode == 18 || mode == 21 || mode == 22) {
                            mOfdViewCore.getReviseAnnotation();
                        } else if (mode == 49 || mode == 48) {
                            mOfdViewCore.getStetchAnnotation();
                        }
                    }

                    downX = 0;
                    downY = 0;
                }
                // Modes 21 and 22 swap with each other after each finished stroke. Otherwise,
                // modes the core marks as auto-clean return to mode 0 and notify the mode
                // listener.
                if (mode == 21) {
                    mOfdViewCore.setMode(22);
                } else if (mOfdViewCore.isAutoCleanAnnotMode(mode)) {
                    // 只有部分批注模式下才执行清除模式
                    mOfdViewCore.setMode(0);
                    if (mOfdViewCore.getOnModeListener() != null)
                        mOfdViewCore.getOnModeListener().setClearMode();
                } else if (mode == 22) {
                    mOfdViewCore.setMode(21);
                }

            }
            break;

            case MotionEvent.ACTION_MOVE:
                // Moves with no model from a prior DOWN are consumed without drawing.
                if (mAnnotationModel == null)
                    return true;
                int mode = mAnnotationModel.getMode();

                int page = mAnnotationModel.getPage();
                float[] realXYPage = mOfdViewCore.getRealXYPage(actualX, actualY);
                // Moves that leave the annotation's page, or that map to no page, are ignored, so
                // one annotation never spans pages.
                if (realXYPage != null && realXYPage[2] == page) {

                    // The opposite corner comes from getDiagonalPoints; a null result ends this
                    // move with true.
                    PointF diagonalPoints = getDiagonalPoints(page, realXYPage[0], realXYPage[1]);
                    if (diagonalPoints == null) {
                        return true;
                    }

                    // Runs from the snapped start to the finger corner and may be inverted when
                    // dragging up or left; modes 8, 9 and 16 are normalised through
                    // Utils.getOFDRect.
                    OFDRectF boundary =
                            new OFDRectF(downX, downY, diagonalPoints.x, diagonalPoints.y);

                    if (mode == 8
                            || mode == 9
                            || mode == 16) {
                        boundary = Utils.getOFDRect(boundary);
                    }

                    //判断是否靠近文字移动端
                    if (mode == 49
                            || mode == 19
                            || mode == 22) {
                        // Modes 49, 19 and 22 turn the boundary into a caret strip 3.5 units wide.
                        // It is centred on whichever edge of the last touched text is nearer the
                        // finger, and runs from that text's top to 1.75 below its bottom. For text
                        // spanning x 100–160 with the finger at x 110, the strip is 98.25–101.75.
                        // No touched text ends the move with false.
                        List<OFDText> ofdTexts = getTouchText(event);
                        if (ofdTexts == null || ofdTexts.size() == 0) {
                            return false;
                        }
                        mAnnotationModel.setOfdTexts(ofdTexts);
                        boundary =
                                ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                        if (Math.abs(diagonalPoints.x - boundary.left)
                                < Math.abs(diagonalPoints.x - boundary.right)) {
                            boundary =
                                    new OFDRectF(
                                            boundary.left - 1.75f,
                                            boundary.top,
                                            boundary.left + 1.75f,
                                            boundary.bottom + 1.75f);
                        } else {
                            boundary =
                                    new OFDRectF(
                                            boundary.right - 1.75f,
                                            boundary.top,
                                            boundary.right + 1.75f,
                                            boundary.bottom + 1.75f);
                        }
                    }

                    mAnnotationModel.setBoundary(boundary);

                    if ((mode >= 1 && mode <= 4)
                            || mode == 48
                            || mode == 46
                            || mode == 47
                            || mode == 17
                            || mode == 18
                            || mode == 20
                            || mode == 21) {
                        // Text modes re-query the text inside the new boundary. An empty result
                        // keeps the previous list, so briefly crossing blank space does not drop
                        // the selection.
                        List<OFDText> documentTextInfo =
                                mOfdViewCore.getDocumentTextInfo(page, boundary, 0);
                        if (documentTextInfo != null && documentTextInfo.size() > 0) {
                            mAnnotationModel.setOfdTexts(documentTextInfo);
                        }
                    }

                    // The model is handed back to the core on every move so the drawing updates
                    // while dragging.
                    mOfdViewCore.setAnnotationModel(mAnnotationModel);

                    //动态绘制放大镜
                    if (mode == 1
                            || mode == 2
                            || mode == 3
                            || mode == 4
                            || mode == 48
                            || mode == 49
                            || mode == 46
                            || mode == 47
                            || mode == 17
                            || mode == 18
                            || mode == 19
                            || mode == 20
                            || mode == 21
                            || mode == 22) {
                        mOfdViewCore.updateMagnifier(mAnnotationModel, event.getX(), event.getY());
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Used on release for modes 48 and 49: computes the marker boundary, replaces the operate
     * points and sets a note box to the right of the line. It returns the model's existing
     * boundary when there is no text. It returns null when the first text is blank, the mode is
     * neither 48 nor 49, the release is off the annotation's page, or page size or line text is
     * unavailable.
     */
    private OFDRectF getReplaceBoundary(AnnotationModel mAnnotationModel, MotionEvent event) {
        int mode = mAnnotationModel.getMode();
        List<OFDText> ofdTexts = mAnnotationModel.getOfdTexts();
        if (ofdTexts == null || ofdTexts.size() <= 0) {
            return mAnnotationModel.getBoundary();
        }
        if (ofdTexts.get(0).getText().trim().length() < 1) {
            return null;
        }
        OFDRectF boundary = null;
        // Half the line width, used as padding so the stroke stays outside the text.
        float annotAreaWidth = (float) mAnnotationModel.getWidth() / 2;
        if (mode == 48) {

            // Mode 48 wraps a copy of the first text's boundary, padded on every side by 0.5 plus
            // half the line width; a width of 2 pads each side by 1.5.
            boundary = new OFDRectF(ofdTexts.get(0).getBoundary());

            boundary.left = boundary.left - 0.5f - annotAreaWidth;
            boundary.top = boundary.top - 0.5f - annotAreaWidth;
            boundary.right = boundary.right + 0.5f + annotAreaWidth;
            boundary.bottom = boundary.bottom + 0.5f + annotAreaWidth;

        } else if (mode == 49) {
            // Mode 49 rebuilds the caret strip from the release point, using the same edge choice
            // as the move handler.
            float[] realXYPage = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
            if (realXYPage == null) {
                return null;
            }
            if (realXYPage[2] != mAnnotationModel.getPage()) {
                return null;
            }

            PointF diagonalPoints =
                    getDiagonalPoints(mAnnotationModel.getPage(), realXYPage[0], realXYPage[1]);

            OFDRectF ofdRectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
            if (Math.abs(diagonalPoints.x - ofdRectF.left)
                    < Math.abs(diagonalPoints.x - ofdRectF.right)) {
                boundary =
                        new OFDRectF(
                                ofdRectF.left - 1.75f,
                                ofdRectF.top,
                                ofdRectF.left + 1.75f,
                                ofdRectF.bottom + 1.75f);
            } else {
                boundary =
                        new OFDRectF(
                                ofdRectF.right - 1.75f,
                                ofdRectF.top,
                                ofdRectF.right + 1.75f,
                                ofdRectF.bottom + 1.75f);
            }


        }
        if (boundary == null) {
            return null;
        }
        float[] pageWH = mOfdViewCore.getPageWH(mAnnotationModel.getPage());
        if (pageWH == null) {
            return null;
        }
        // A strip across the full page width at the boundary's height finds the line's rightmost
        // text edge. The lookup uses the core's current page and flag 1. Rights of 120, 180 and
        // 150 give 180, which becomes 185 after the 5-unit gap.
        OFDRectF userTextBoundary = new OFDRectF(0, boundary.top, pageWH[0], boundary.bottom);
        List<OFDText> documentTextInfo =
                mOfdViewCore.getDocumentTextInfo(
                        mOfdViewCore.getCurrentPage(), userTextBoundary, 1);
        if (documentTextInfo == null || documentTextInfo.size() == 0) {
            return null;
        }
        float maxRightX = 0;
        for (int i = 0; i < documentTextInfo.size(); i++) {
            OFDText ofdText = documentTextInfo.get(i);
            OFDRectF ofdRectF = ofdText.getBoundary();
            if (i == 0) {
                maxRightX = ofdRectF.right;
            } else {
                maxRightX = Math.max(ofdRectF.right, maxRightX);
            }
        }

        maxRightX += 5;

        // Vertices are computed from a copy taken before the right-edge tweaks below. The string
        // is read as space-separated x y pairs that replace the model's operate points.
        String vertices = Utils.getVertices(mode, new OFDRectF(boundary), mAnnotationModel);
        String[] points = vertices.split(" ");
        if (points != null && points.length > 0) {
            List<PointF> pointSet = mAnnotationModel.getOperatePoints();
            pointSet.clear();
            for (int i = 0; i < points.length; i += 2) {
                pointSet.add(new PointF(Float.parseFloat(points[i]), Float.parseFloat(points[i + 1])));
            }

        }

        // The note box runs from maxRightX to the page width less a quarter of the line width, and
        // is 10 units tall around the boundary top. Page width 210, maxRightX 185 and half-width 1
        // give noteWidth 24.5 and a right edge of 209.5.
        float noteWidth = pageWH[0] - maxRightX - annotAreaWidth / 2;
        mAnnotationModel.setNoteBoundary(new OFDRectF(maxRightX, boundary.top - 5,
                noteWidth + maxRightX, boundary.top + 5));
        //微调参数
        if (mode == 48) {
            // Mode 48 extends right by 5. Mode 49 takes the larger of centreX + 5 and its right
            // edge, so a caret centred on x 160 ends at 165 instead of 161.75.
            boundary.right += 5;
        } else if (mode == 49) {
            boundary.right = Math.max(boundary.centerX() + 5, boundary.right);
        }
        mAnnotationModel.setBoundary(boundary);
        return boundary;
    }

    /**
     * Used on release for modes 46 and 47: pads the widest selected text into the boundary, sets
     * it on the model and works out the split x positions passed to Utils.getVertices. The
     * resulting points are appended to the model's operate points. It returns null when the text
     * is too short, no usable width is found, or a required split value is NaN.
     */
    private OFDRectF getExchangeBoundary(AnnotationModel mAnnotationModel) {
        int mode = mAnnotationModel.getMode();
        List<OFDText> ofdTexts = mAnnotationModel.getOfdTexts();
        if (ofdTexts == null || ofdTexts.size() <= 0) {
            return mAnnotationModel.getBoundary();
        }
        // 取宽度最大的文本
        float maxWidth = 0;
        OFDText widestText = null;
        // Uses a strict comparison starting from 0, so the first of several equally wide texts
        // wins and zero-width texts never qualify.
        for (int i = 0; i < ofdTexts.size(); i++) {
            if (ofdTexts.get(i).getBoundary().width() > maxWidth) {
                maxWidth = ofdTexts.get(i).getBoundary().width();
                widestText = ofdTexts.get(i);
            }
        }
        if (widestText == null) {
            return null;
        }
        // The rect from getBoundary is padded in place and then stored on the model as the
        // boundary.
        OFDRectF boundary = widestText.getBoundary();
        if (boundary == null) {
            return null;
        }
        float annotAreaWidth = mAnnotationModel.getWidth() / 2.0f;
        boundary.left = boundary.left - 0.5f - annotAreaWidth;
        boundary.top = boundary.top - 0.5f - annotAreaWidth;
        boundary.right = boundary.right + 0.5f + annotAreaWidth;
        boundary.bottom = boundary.bottom + 0.5f + annotAreaWidth;
        mAnnotationModel.setBoundary(boundary);
        // The trimmed character count gates each mode: 46 needs at least two characters, and 47
        // needs at least three.
        int length = widestText.getText().trim().length();
        // 计算分割位置
        float startX;
        float centerY;
        float endX;
        if (mode == 46) {
            if (length <= 1) {
                return null;
            }
            // Mode 46 probes the boundary's centre point. The split is the left edge of the text
            // found there minus half the line width, or the centre itself when nothing is found.
            float centerX = boundary.centerX();
            centerY = boundary.centerY();
            List<OFDText> documentTextInfo = mOfdViewCore.getDocumentTextInfo(
                    mAnnotationModel.getPage(), new OFDRectF(centerX, centerY, centerX, centerY), 1);
            startX = documentTextInfo != null && documentTextInfo.size() > 0
                    ? documentTextInfo.get(0).getBoundary().left - annotAreaWidth : centerX;
            endX = Float.NaN;
        } else if (mode == 47) {
            if (length <= 2) {
                return null;
            }
            List<OFDText> documentTextInfo;
            // With exactly three characters, mode 47 probes the middle. The found text's left and
            // right edges, widened by half the line width, become the two split points.
            if (length == 3) {
                startX = boundary.left + boundary.width() / 2.0f;
                centerY = boundary.centerY();
                documentTextInfo = mOfdViewCore.getDocumentTextInfo(
                        mAnnotationModel.getPage(), new OFDRectF(startX, centerY, startX, centerY), 1);
                if (documentTextInfo != null && documentTextInfo.size() > 0) {
                    startX = documentTextInfo.get(0).getBoundary().left - annotAreaWidth;
                    endX = documentTextInfo.get(0).getBoundary().right + annotAreaWidth;
                } else {
                    endX = Float.NaN;
                }
            } else {
                documentTextInfo = null;
                endX = Float.NaN;
                centerY = Float.NaN;
                startX = Float.NaN;
            }
            // 按三等分位置查找文本
            if (Float.isNaN(endX) && (documentTextInfo == null || documentTextInfo.size() == 0)) {
                // Longer texts, or a three-character probe that found nothing, probe at one and
                // two thirds of the width. For left 10 and width 30 these are x 20 and 30: start
                // is the left edge of the text at 20 and end is the right edge of the text at 30,
                // each widened by half the line width.
                float oneThirdX = boundary.left + boundary.width() / 3.0f;
                float twoThirdsX = boundary.left + boundary.width() / 3.0f * 2.0f;
                centerY = boundary.centerY();
                List<OFDText> startTexts = mOfdViewCore.getDocumentTextInfo(
                        mAnnotationModel.getPage(), new OFDRectF(oneThirdX, centerY, oneThirdX, centerY), 1);
                startX = startTexts.size() > 0
                        ? startTexts.get(0).getBoundary().left - annotAreaWidth : oneThirdX;
                List<OFDText> endTexts = mOfdViewCore.getDocumentTextInfo(
                        mAnnotationModel.getPage(), new OFDRectF(twoThirdsX, centerY, twoThirdsX, centerY), 1);
                endX = endTexts.size() > 0
                        ? endTexts.get(0).getBoundary().right + annotAreaWidth : twoThirdsX;
            }
        } else {
            endX = Float.NaN;
            centerY = Float.NaN;
            startX = Float.NaN;
        }
        // These NaN checks return null after the padded boundary has already been set on the
        // model.
        if (mode == 46 && (Float.isNaN(startX) || Float.isNaN(centerY))) {
            return null;
        }
        if (mode == 47 && (Float.isNaN(startX) || Float.isNaN(centerY) || Float.isNaN(endX))) {
            return null;
        }
        // Points are parsed as x y pairs and added to the model's existing operate-point list,
        // which is not cleared here.
        String vertices = Utils.getVertices(mode, boundary, startX, endX, centerY);
        String[] points = vertices.split(" ");
        if (points != null && points.length > 0) {
            List<PointF> pointSet = mAnnotationModel.getOperatePoints();
            for (int i = 0; i < points.length; i += 2) {
                pointSet.add(new PointF(Float.parseFloat(points[i]), Float.parseFloat(points[i + 1])));
            }
        }
        return boundary;
    }


}
