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

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.tools.DataWrapper;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.Region;
import android.net.Uri;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.models.TextSurface;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.PathUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.MultiText;
import com.dorvador.ofdview.tools.GsonUtil;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.VerifyInfo;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.MatrixUitls;
import com.dorvador.ofdview.models.RotateDegreeModel;
import java.util.Arrays;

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
                case OFDView.MODE_HIGH_LIGHT:
                case OFDView.MODE_UNDER_LINE:
                case OFDView.MODE_DELETE_LINE:
                case OFDView.MODE_WAVE_LINE:
                case OFDView.MODE_RECTANGLE:
                case OFDView.MODE_OVAL:
                case OFDView.MODE_LINE:
                case OFDView.MODE_ARROW:
                case OFDView.MODE_REVISE_RECT_HIGH_LIGHT:
                case OFDView.MODE_REVISE_HIGH_LIGHT:
                case OFDView.MODE_REVISE_DELETE_LINE:
                case OFDView.MODE_REVISE_INSERT:
                case OFDView.MODE_REVISE_REPLACE:
                case OFDView.MODE_REVISE_MOVE_OUT:
                case OFDView.MODE_REVISE_MOVE_IN:
                case OFDView.MODE_SWAP_ADJOIN:
                case OFDView.MODE_SWAP_NO_ADJOIN:
                case OFDView.MODE_REPLACE:
                case OFDView.MODE_INSERT:
                    return pathEvent(event);

                case OFDView.MODE_PEN:
                case OFDView.MODE_PEN_SVG:
                case OFDView.MODE_PENCIL:
                case OFDView.MODE_WATER_PEN:
                case OFDView.MODE_WATER_PEN_SVG:
                case OFDView.MODE_BRUSH:
                    mOfdViewCore.penMotionEvent(event);
                    break;
                case OFDView.MODE_ERASER:
                    mOfdViewCore.eraserMotionEvent(event);
                    break;

                case OFDView.MODE_RECT_PEN:
                case OFDView.MODE_INSERT_TEXT:
                case OFDView.MODE_AREA_TEXT:
                case OFDView.MODE_EQUAL_SCALE_TEXT:
                case OFDView.MODE_IMMERSE_WRITE:
                case OFDView.MODE_RECT_SCALE:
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
                mAnnotationModel = null;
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
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_DELETE_LINE
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REVISE_MOVE_OUT) {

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
                    if (mode == OFDView.MODE_REVISE_MOVE_IN) {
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
                    if (mode == OFDView.MODE_REPLACE
                            || mode == OFDView.MODE_SWAP_ADJOIN
                            || mode == OFDView.MODE_SWAP_NO_ADJOIN
                            || mode == OFDView.MODE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT) {
                        mAnnotationModel.setPathFill(true);
                    }
                    //根据设置情况决定是否填充
                    if (mode == OFDView.MODE_RECTANGLE || mode == OFDView.MODE_OVAL) {
                        // Modes 8 and 9 follow the core's fill setting instead of always filling.
                        mAnnotationModel.setPathFill(mOfdViewCore.isFill());
                    }
                    //显示放大镜
                    if (mode == OFDView.MODE_SWAP_ADJOIN
                            || mode == OFDView.MODE_SWAP_NO_ADJOIN
                            || mode == OFDView.MODE_HIGH_LIGHT
                            || mode == OFDView.MODE_UNDER_LINE
                            || mode == OFDView.MODE_DELETE_LINE
                            || mode == OFDView.MODE_WAVE_LINE
                            || mode == OFDView.MODE_REPLACE
                            || mode == OFDView.MODE_INSERT
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_DELETE_LINE
                            || mode == OFDView.MODE_REVISE_INSERT
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REVISE_MOVE_OUT
                            || mode == OFDView.MODE_REVISE_MOVE_IN) {
                        // The magnifier is positioned with content-area coordinates, not the page
                        // coordinates stored in the model.
                        mOfdViewCore.updateMagnifier(mAnnotationModel, event.getX(), event.getY());
                    }
                    //设置虚线和箭头类型
                    if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW) {
                        // The dash pattern is copied only when one is set; mode 11 also takes the
                        // core's arrow type.
                        if (mOfdViewCore.getDashPattern() != null) {
                            mAnnotationModel.setDashPath(mOfdViewCore.getDashPattern());
                        }
                        if (mode == OFDView.MODE_ARROW) {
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
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_DELETE_LINE
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REVISE_MOVE_OUT
                            || mode == OFDView.MODE_REVISE_INSERT
                            || mode == OFDView.MODE_REVISE_REPLACE) {
                        // A text annotation with no collected text is dropped by returning false.
                        // That early return also skips the mode switching at the end of this case.
                        List<OFDText> ofdTexts = mAnnotationModel.getOfdTexts();
                        if (ofdTexts == null || ofdTexts.size() == 0) {
                            return false;
                        }
                    } else if (mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN) {
                        // Modes 46 and 47 derive the boundary and operate points from the widest
                        // selected text; the returned rect is not used here.
                        getExchangeBoundary(mAnnotationModel);
                    } else if (mode == OFDView.MODE_REPLACE || mode == OFDView.MODE_INSERT) {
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
                    if (mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_INSERT
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REPLACE
                            || mode == OFDView.MODE_INSERT) {
                        // 判断是否拦截该点击事件
                        if (!mOfdViewCore.onReviseIntercept(mAnnotationModel)) {
                            // 显示文本输入框
                            mOfdViewCore.showReviseTextDialog(mAnnotationModel);
                        }
                    } else {
                        mOfdViewCore.disappearAnnotationOperation();
                        if (mode == OFDView.MODE_REVISE_DELETE_LINE || mode == OFDView.MODE_REVISE_MOVE_OUT || mode == OFDView.MODE_REVISE_MOVE_IN) {
                            mOfdViewCore.getReviseAnnotation();
                        } else if (mode == OFDView.MODE_INSERT || mode == OFDView.MODE_REPLACE) {
                            mOfdViewCore.getStetchAnnotation();
                        }
                    }

                    downX = 0;
                    downY = 0;
                }
                // Modes 21 and 22 swap with each other after each finished stroke. Otherwise,
                // modes the core marks as auto-clean return to mode 0 and notify the mode
                // listener.
                if (mode == OFDView.MODE_REVISE_MOVE_OUT) {
                    mOfdViewCore.setMode(OFDView.MODE_REVISE_MOVE_IN);
                } else if (mOfdViewCore.isAutoCleanAnnotMode(mode)) {
                    // 只有部分批注模式下才执行清除模式
                    mOfdViewCore.setMode(OFDView.MODE_NONE);
                    if (mOfdViewCore.getOnModeListener() != null)
                        mOfdViewCore.getOnModeListener().setClearMode();
                } else if (mode == OFDView.MODE_REVISE_MOVE_IN) {
                    mOfdViewCore.setMode(OFDView.MODE_REVISE_MOVE_OUT);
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

                    if (mode == OFDView.MODE_RECTANGLE
                            || mode == OFDView.MODE_OVAL
                            || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT) {
                        boundary = Utils.getOFDRect(boundary);
                    }

                    //判断是否靠近文字移动端
                    if (mode == OFDView.MODE_INSERT
                            || mode == OFDView.MODE_REVISE_INSERT
                            || mode == OFDView.MODE_REVISE_MOVE_IN) {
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
                            || mode == OFDView.MODE_REPLACE
                            || mode == OFDView.MODE_SWAP_ADJOIN
                            || mode == OFDView.MODE_SWAP_NO_ADJOIN
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_DELETE_LINE
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REVISE_MOVE_OUT) {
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
                    if (mode == OFDView.MODE_HIGH_LIGHT
                            || mode == OFDView.MODE_UNDER_LINE
                            || mode == OFDView.MODE_DELETE_LINE
                            || mode == OFDView.MODE_WAVE_LINE
                            || mode == OFDView.MODE_REPLACE
                            || mode == OFDView.MODE_INSERT
                            || mode == OFDView.MODE_SWAP_ADJOIN
                            || mode == OFDView.MODE_SWAP_NO_ADJOIN
                            || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                            || mode == OFDView.MODE_REVISE_DELETE_LINE
                            || mode == OFDView.MODE_REVISE_INSERT
                            || mode == OFDView.MODE_REVISE_REPLACE
                            || mode == OFDView.MODE_REVISE_MOVE_OUT
                            || mode == OFDView.MODE_REVISE_MOVE_IN) {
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
        float annotAreaWidth = mAnnotationModel.getWidth() / 2;
        if (mode == OFDView.MODE_REPLACE) {

            // Mode 48 wraps a copy of the first text's boundary, padded on every side by 0.5 plus
            // half the line width; a width of 2 pads each side by 1.5.
            boundary = new OFDRectF(ofdTexts.get(0).getBoundary());

            boundary.left = boundary.left - 0.5f - annotAreaWidth;
            boundary.top = boundary.top - 0.5f - annotAreaWidth;
            boundary.right = boundary.right + 0.5f + annotAreaWidth;
            boundary.bottom = boundary.bottom + 0.5f + annotAreaWidth;

        } else if (mode == OFDView.MODE_INSERT) {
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
        // text edge. The lookup uses the annotation's page and flag 1. Rights of 120, 180 and
        // 150 give 180, which becomes 185 after the 5-unit gap.
        OFDRectF userTextBoundary = new OFDRectF(0, boundary.top, pageWH[0], boundary.bottom);
        List<OFDText> documentTextInfo =
                mOfdViewCore.getDocumentTextInfo(
                        mAnnotationModel.getPage(), userTextBoundary, 1);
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
        if (mode == OFDView.MODE_REPLACE) {
            // Mode 48 extends right by 5. Mode 49 takes the larger of centreX + 5 and its right
            // edge, so a caret centred on x 160 ends at 165 instead of 161.75.
            boundary.right += 5;
        } else if (mode == OFDView.MODE_INSERT) {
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
        if (mode == OFDView.MODE_SWAP_ADJOIN) {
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
        } else if (mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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
                startX = startTexts != null && startTexts.size() > 0
                        ? startTexts.get(0).getBoundary().left - annotAreaWidth : oneThirdX;
                List<OFDText> endTexts = mOfdViewCore.getDocumentTextInfo(
                        mAnnotationModel.getPage(), new OFDRectF(twoThirdsX, centerY, twoThirdsX, centerY), 1);
                endX = endTexts != null && endTexts.size() > 0
                        ? endTexts.get(0).getBoundary().right + annotAreaWidth : twoThirdsX;
            }
        } else {
            endX = Float.NaN;
            centerY = Float.NaN;
            startX = Float.NaN;
        }
        // These NaN checks return null after the padded boundary has already been set on the
        // model.
        if (mode == OFDView.MODE_SWAP_ADJOIN && (Float.isNaN(startX) || Float.isNaN(centerY))) {
            return null;
        }
        if (mode == OFDView.MODE_SWAP_NO_ADJOIN && (Float.isNaN(startX) || Float.isNaN(centerY) || Float.isNaN(endX))) {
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

    /*
     * Turns touch events on OFD pages into a dragged selection region or a hit on a seal, note,
     * annotation or action, working entirely through the shared OFDViewCore. areaMotionEvent follows
     * one down/move/up gesture: down starts an AnnotationModel at the touch point in page coordinates,
     * move clamps the opposite corner and publishes a preview, and up passes the final rectangle or
     * centre point to onInterceptModeEvent. The judgeClick methods map a tap with getRealXYPage, test
     * it against the items of that page and return true when the tap was consumed. Between calls, only
     * the gesture's start point and the model being built persist.
     */


    /**
     * Returns false for every event except MOVE events that are ignored, which return true;
     * callers therefore cannot use the result to tell whether a region was produced.
     */
    private boolean areaMotionEvent(MotionEvent event) {
        // A previously selected annotation's controls are dismissed first so they do not overlap
        // the new drag preview.
        if (mOfdViewCore.getAnnotationModel() != null) {
            mOfdViewCore.disappearAnnotationOperation();
        }
        // Keeps parent views from taking the gesture while dragging; released again on ACTION_UP.
        mOfdViewCore.requestDisallowInterceptTouchEvent(true);
        float x = event.getX(),y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int mode = mOfdViewCore.getMode(), paintColor = mOfdViewCore.getPaintColor(mode);
                float paintWidth = mOfdViewCore.getPaintWidth(mode);
                // piont holds x and y in page coordinates in [0] and [1] and the page index in
                // [2]; a null result means the touch is outside any page, so no model is started.
                float[] piont = mOfdViewCore.getRealXYPage(x,y);
                mAnnotationModel = null;
                if (piont == null) {
                    return false;
                }
                // The page index arrives as a float in the array and is truncated to int; -1 marks
                // a point that resolved to no page.
                int page = (int) piont[2];
                float radio = mOfdViewCore.getPageRadio(page);
                // When page is -1, downX and downY keep their old values and mAnnotationModel
                // stays null.
                if (page != -1) {
                    downX = piont[0];
                    downY = piont[1];
                    mAnnotationModel = new AnnotationModel(page, mode,
                            paintColor, paintWidth, radio,
                            mOfdViewCore.getUserName(),
                            mOfdViewCore.getUserID(),
                            mOfdViewCore.getDataTag());
                    // Marked as not saved and with no box so nothing is drawn until a MOVE proves
                    // the drag is large enough.
                    mAnnotationModel.setNoSave(true);
                    mAnnotationModel.setDrawBox(false);

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true here ignores moves that follow a down that started off-page.
                if (mAnnotationModel == null) {
                    return true;
                }
                page = mAnnotationModel.getPage();
                piont = mOfdViewCore.getRealXYPage(x,y);
                // A point on another page or off every page leaves the last boundary in place, so
                // dragging across a page edge freezes the rectangle rather than jumping pages.
                if (piont == null || piont[2] != page) {
                    //如移动出了当前页则不做处理
                } else {
                    // Clamps the finger to the page or its content box; null when page or
                    // content-box info is missing, in which case the move is ignored.
                    PointF diagonalPoints = getDiagonalPoints(page,piont[0], piont[1]);
                    if (diagonalPoints == null) {
                        return true;
                    }
                    // The width and height stored for the page scaled by getOperationMaxRatio give
                    // the largest allowed rectangle; a ratio of 1 or more skips the limit
                    // entirely.
                    float[] pagesWidthHeight = mOfdViewCore.getMapPagesWH().get(page);
                    float operationMaxRatio = mOfdViewCore.getOperationMaxRatio();
                    // Example: page width 600 and ratio 0.5 give maxWidth 300; with downX 100 and
                    // the finger at 500 the difference 400 exceeds 300, so x becomes 100 + 300 =
                    // 400.
                    if (pagesWidthHeight != null && operationMaxRatio < 1) {
                        float maxWidth = pagesWidthHeight[0] * operationMaxRatio;
                        float maxheight = pagesWidthHeight[1] * operationMaxRatio;
                        // The sign of the difference decides the drag direction, so the limit is
                        // applied from downX toward the side the finger moved; the y axis is
                        // handled the same way below.
                        if (diagonalPoints.x - downX < 0) {
                            if (Math.abs(diagonalPoints.x - downX) > maxWidth) {
                                diagonalPoints.x = downX - maxWidth;
                            }
                        } else {
                            if (diagonalPoints.x - downX > maxWidth) {
                                diagonalPoints.x = downX + maxWidth;
                            }
                        }
                        if (diagonalPoints.y - downY < 0) {
                            if (Math.abs(diagonalPoints.y - downY) > maxheight) {
                                diagonalPoints.y = downY - maxheight;
                            }
                        } else {
                            if (diagonalPoints.y - downY > maxheight) {
                                diagonalPoints.y = downY + maxheight;
                            }
                        }
                    }
                    // The rectangle may have left greater than right or top greater than bottom
                    // when dragging up or left; it is stored as given.
                    OFDRectF ofdRectF = new OFDRectF(downX, downY, diagonalPoints.x, diagonalPoints.y);
                    mAnnotationModel.setBoundary(ofdRectF);
                    Path path = new Path();
                    path.addRect(Utils.ofdRectToRectf(ofdRectF), Path.Direction.CCW);
                    // Transforming by the page matrix measures the rectangle in view pixels, so
                    // the 20 threshold below is a screen distance, independent of zoom.
                    path.transform(mOfdViewCore.getMatrix(mAnnotationModel.getPage()));
                    RectF pathRectF = new RectF();
                    path.computeBounds(pathRectF, true);
                    // Diagonal length of the transformed bounds; for example a 12 by 12 pixel box
                    // gives about 16.97.
                    double len = Math.sqrt((pathRectF.bottom - pathRectF.top) * (pathRectF.bottom - pathRectF.top)
                            + (pathRectF.right - pathRectF.left) * (pathRectF.right - pathRectF.left));
                    // Below 20 pixels the preview box is hidden, so small jitters after a tap do
                    // not flash a rectangle.
                    if (len < 20) {
                        mAnnotationModel.setDrawBox(false);
                    } else {
                        mAnnotationModel.setDrawBox(true);
                    }
                    // Publishing the model on each move is what makes the core redraw the preview
                    // as the finger drags.
                    mOfdViewCore.setAnnotationModel(mAnnotationModel);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Gives touch interception back to parent views regardless of whether a region was
                // drawn.
                mOfdViewCore.requestDisallowInterceptTouchEvent(false);
                if (mAnnotationModel != null) {
                    // A tap with no accepted move has no boundary; a 1 by 1 page-unit rectangle at
                    // the down point is used so the size check below still works.
                    if (mAnnotationModel.getBoundary() == null) {
                        OFDRectF ofdRectF = new OFDRectF(downX, downY, downX + 1F, downY + 1F);
                        mAnnotationModel.setBoundary(ofdRectF);
                    }
                    Path path = new Path();
                    RectF pathRectF2 = Utils.ofdRectToRectf(mAnnotationModel.getBoundary());
                    path.addRect(pathRectF2, Path.Direction.CCW);
                    path.transform(mOfdViewCore.getMatrix(mAnnotationModel.getPage()));
                    RectF pathRectF = new RectF();
                    path.computeBounds(pathRectF, true);
                    double len = Math.sqrt((pathRectF.bottom - pathRectF.top) * (pathRectF.bottom - pathRectF.top)
                            + (pathRectF.right - pathRectF.left) * (pathRectF.right - pathRectF.left));
                    float startX, startY;
                    // Same 20 pixel screen diagonal as the preview; small regions are reported as
                    // a centre point with a null rectangle.
                    if (len < 20) {
                        // 区域过小时只传中心点
                        startX = pathRectF2.centerX();
                        startY = pathRectF2.centerY();
                        pathRectF2 = null;
                    } else {
                        // NaN start values tell onInterceptModeEvent that the rectangle, not a
                        // point, carries the result.
                        startX = Float.NaN;
                        startY = Float.NaN;
                    }
                    // A true result from the core's mode handler clears the previewed model;
                    // otherwise it remains set in the core.
                    if (mOfdViewCore.onInterceptModeEvent(mAnnotationModel.getMode(), mAnnotationModel.getPage(), pathRectF2, startX, startY)) {
                        mOfdViewCore.clearAnnotationModel();
                    }
                    // The model field is not reset here; the next ACTION_DOWN replaces it.
                    downX = 0;
                    downY = 0;
                }
                //标注完成,还原默认模式
                if (mOfdViewCore.isAutoCleanAnnotMode(mOfdViewCore.getMode()) || mOfdViewCore.getMode() == OFDView.MODE_AREA_TEXT || mOfdViewCore.getMode() == OFDView.MODE_INSERT_TEXT ||
                        mOfdViewCore.getMode() == OFDView.MODE_RECT_PEN || mOfdViewCore.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT ||
                        mOfdViewCore.getMode() == OFDView.MODE_IMMERSE_WRITE || mOfdViewCore.getMode() == OFDView.MODE_RECT_SCALE) {
                    // For auto-clean modes and the listed mode values, the view returns to mode 0
                    // after one region and the mode listener is told so; this runs even when the
                    // gesture never produced a model.
                    mOfdViewCore.setMode(OFDView.MODE_NONE);
                    if (mOfdViewCore.getOnModeListener() != null) {
                        mOfdViewCore.getOnModeListener().setClearMode();
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Returns a new point with x and y clamped into the page rectangle, from 0,0 to the page width
     * and height, or into the content box when content-box mode is on.
     */
    private PointF getDiagonalPoints(int page, float x, float y) {
        PageWH pageWH = mOfdViewCore.getPageInfoMap().get(page);
        if (pageWH == null) return null;
        PointF point = new PointF();
        float startx = 0;
        float starty = 0;
        float endx = pageWH.getWidth();
        float endy = pageWH.getHeight();
        // In content-box mode a missing content box returns null rather than falling back to the
        // full page.
        if (mOfdViewCore.isContentBox()) {
            RectF contentBox = pageWH.getContentBox();
            if (contentBox == null) return null;
            startx = contentBox.left;
            starty = contentBox.top;
            endx = contentBox.right;
            endy = contentBox.bottom;
        }
        // Example: on a 600 by 800 page, x = -5 becomes 0 and y = 900 becomes 800.
        if (x < startx) {
            x = startx;
        }
        if (x > endx) {
            x = endx;
        }
        if (y < starty) {
            y = starty;
        }
        if (y > endy) {
            y = endy;
        }
        point.x = x;
        point.y = y;
        return point;
    }

    public void clear() {
        mPage = -1;
    }

    /***
     * 判断是否点击到印章
     * @param event
     */
    public boolean judgeClickSeal(MotionEvent event) {
        // initData runs before every hit test here, ahead of reading any core data.
        initData();

        float[] realXYPage = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (realXYPage == null) {
            return false;
        }

        // Signatures are scanned in list order and the first stamp whose handler accepts the click
        // wins.
        List<OFDSignature> list = mOfdViewCore.getSignaturesInfo();
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            OFDSignature ofdSignature = list.get(i);
            if (ofdSignature == null) {
                continue;
            }
            List<OFDSignature.PageInfo> signStampList = ofdSignature.getSignStampList();
            if (signStampList == null) {
                continue;
            }
            for (int j = 0; j < signStampList.size(); j++) {
                OFDSignature.PageInfo pageInfo = signStampList.get(j);
                RectF rectF = pageInfo.getRectF();
                // Stamp pages are stored counting from 1 while getRealXYPage reports a zero-based
                // page, hence the minus one.
                int page = pageInfo.getPage() - 1;
                if (realXYPage[2] == page) {
                    if (rectF != null && rectF.contains(realXYPage[0], realXYPage[1])) {
                        // The seal is passed as its 1-based position in the signature list; a
                        // false return lets the search continue to later stamps.
                        if (mOfdViewCore.onClickSeal(i + 1, ofdSignature)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /***
     * 判断是否点击到了当前某个标注
     * @param event
     */
    public boolean judgeClickAnnotation(MotionEvent event) {
        // A plain click is the non-long-press case of the method below.
        return judgeClickAnnotation(event, false);
    }

    /***
     * 判断是否点击到了当前某个标注
     * @param event
     */
    public boolean judgeClickAnnotation(MotionEvent event, boolean isLongClick) {
        // Sticky notes are tested before saved annotations, so a note lying over another
        // annotation takes the tap.
        initData();
        float[] realXYPage = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (realXYPage == null) {
            return false;
        }
        // The float page index is truncated; -1 means the tap hit no page and the method returns
        // false.
        int page = (int) realXYPage[2];
        PointF point = new PointF(realXYPage[0], realXYPage[1]);

        if (page != -1) {
            Map<Integer, List<AnnotationModel>> noteMap = mOfdViewCore.getMapNotes();
            if (noteMap != null) {
                // Sticky notes are only hit-tested when the core reports them as configured.
                if (mOfdViewCore.isConfigStickNote()) {
                    List<AnnotationModel> annotationModels = noteMap.get(page);
                    if (annotationModels != null && annotationModels.size() > 0) {
                        // Walks the page's notes from the last entry to the first, so later notes,
                        // drawn on top, are hit first.
                        for (int i = 1; i <= annotationModels.size(); i++) {//编号从大到小
                            AnnotationModel annotationModel = annotationModels.get(annotationModels.size() - i);
                            RectF rectF;
                            // A folded note is tested against its folded-icon bounds, an open one
                            // against its full sticky bounds.
                            if (annotationModel.isFold()) {
                                rectF = annotationModel.getStickyFoldBoundary();
                            } else {
                                rectF = annotationModel.getStickyBoundary();
                            }
                            if (rectF != null && rectF.contains(point.x, point.y)) {
                                // Tapping the note that is already selected consumes the tap
                                // without rebuilding its view.
                                if (annotationModel.equals(mOfdViewCore.getAnnotationModel())) {
                                    return true;
                                }
                                // A result of 1 from disappearAnnotationOperation means a
                                // selection was just dismissed, so this tap only closes it and
                                // selects nothing new.
                                if (mOfdViewCore.disappearAnnotationOperation() == 1) {
                                    return true;
                                }
                                // The core may veto selection; if it does, the loop moves on to
                                // notes underneath.
                                if (mOfdViewCore.onInterceptClickAnnotEvent(annotationModel)) {
                                    View view = getAnnotationAttributeView(annotationModel, page);
                                    annotationModel.setView(view);
                                    mOfdViewCore.setAnnotationModel(annotationModel);
                                    mOfdViewCore.setOperateView(view);
                                    // Selecting a folded note unfolds it.
                                    if (annotationModel.isFold()) {
                                        mOfdViewCore.setNoteAnnotFold(annotationModel, false);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Same dismissal rule as for notes: closing an open selection consumes the tap before
            // saved annotations are checked.
            if (mOfdViewCore.disappearAnnotationOperation() == 1) {
                return true;
            }
            // The page's annotation list is handed over as is, and the method below removes
            // grouped seal entries from it.
            List<OFDAnnotation> ofdAnnotationByPage = mOfdViewCore.getOFDAnnotationByPage(page);
            return judgeSavedAnnotation(point, ofdAnnotationByPage, page, isLongClick);
        }
        return false;
    }

    /***
     * 判断是否点击到了当前动作
     * @param event
     */
    public boolean judgeClickAction(MotionEvent event) {
        // Unlike the annotation check, a dismissal of an existing selection is done before the
        // page index is examined.
        initData();
        float[] realXYPage = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (realXYPage == null) {
            return false;
        }
        int page = (int) realXYPage[2];
        PointF point = new PointF(realXYPage[0], realXYPage[1]);
        // Dismissing an open selection consumes the tap, so actions are only triggered when
        // nothing was selected.
        if (mOfdViewCore.disappearAnnotationOperation() == 1) {
            return true;
        }
        if (page != -1) {
            //判断是否点击到了文档自带的action
            List<GraphicUnit> aviActions = mOfdViewCore.getAVIActions(page);
            if (aviActions != null) {
                for (int i = 0; i < aviActions.size(); i++) {
                    GraphicUnit graphicUnit = aviActions.get(i);
                    OFDRectF boundary = graphicUnit.getBoundary();
                    // The first action area containing the point decides the result; areas after
                    // it are never checked.
                    if (boundary != null && boundary.contains(point.x, point.y)) {
                        List<OFDAction> actions = graphicUnit.getActions();
                        // An area without actions ends the search with false instead of trying
                        // other overlapping areas.
                        if (actions == null || actions.size() == 0) {
                            return false;
                        }
                        // Only the first action of an area is run.
                        OFDAction action = actions.get(0);
                        return judgeActionEvent(action);
                    }
                }
            }
        }
        return false;
    }

    /***
     * 判断是否点击到了已保存的标注
     * @param point
     * @param ofdAnnotations
     * @param page
     * @return
     */
    private boolean judgeSavedAnnotation(PointF point,
                                         List<OFDAnnotation> ofdAnnotations,
                                         int page,
                                         boolean longClick) {
        // Any exception, such as a non-numeric id in signsid making Integer.parseInt throw, is
        // printed and the method returns false.
        try {
            List<OFDAnnotation> toRemoveSignannotList = new ArrayList<>();
            //获取多重文件印章注解--文件多重印码
            for (int i = 0; i < ofdAnnotations.size(); i++) {
                OFDAnnotation ofdAnnotation = ofdAnnotations.get(i);
                String type = ofdAnnotation.getType();
                String parameter_type = ofdAnnotation.getSubtype();
                // Stamp annotations with subtype FreeText and multisign equal to 1 list, in
                // signsid, the comma-separated ids of other annotations that belong to them.
                if ("Stamp".equals(type) && "FreeText".equals(parameter_type)) {//获取到印章类型
                    HashMap<String, String> params = ofdAnnotation.getParameters();
                    if (params == null) {
                        continue;
                    }
                    // Each listed id is looked up in the same page list; the first annotation with
                    // that id is queued for removal and unknown ids are skipped.
                    int multisign = Utils.getMapInt(params, "multisign");
                    if (multisign == 1) {//多重文件印章注解
                        String signsids = Utils.getMapString(params, "signsid");
                        if (TextUtils.isEmpty(signsids)) {
                            continue;
                        }
                        String[] ids = signsids.split(",");
                        if (ids != null && ids.length > 0) {
                            for (int j = 0; j < ids.length; j++) {
                                int sid = Integer.parseInt(ids[j]);
                                for (int k = 0; k < ofdAnnotations.size(); k++) {
                                    if (ofdAnnotations.get(k).getId() == sid) {
                                        toRemoveSignannotList.add(ofdAnnotations.get(k));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Removing the grouped members lets a tap on them resolve to the grouping annotation;
            // the list passed in is changed in place.
            ofdAnnotations.removeAll(toRemoveSignannotList);

            // Collects every selectable annotation under the point so the smallest can be picked
            // below.
            List<AnnotationModel> stick_annotationmodels = new ArrayList<>();
            for (int i = 0; i < ofdAnnotations.size(); i++) {
                OFDAnnotation ofdAnnotation = ofdAnnotations.get(i);
                String type = ofdAnnotation.getType();
                // A link under the point fires its first action immediately and returns, before
                // any other annotation is considered.
                if ("Link".equals(type)) {//链接
                    OFDRectF boundary = ofdAnnotation.getBoundary();
                    if (boundary != null && boundary.contains(point.x, point.y)) {
                        List<GraphicUnit> graphics = ofdAnnotation.getAppearance();
                        if (graphics != null && graphics.size() > 0) {
                            GraphicUnit graphicUnit = graphics.get(0);
                            List<OFDAction> actions = graphicUnit.getActions();
                            if (actions != null && actions.size() > 0) {
                                OFDAction action = actions.get(0);  //只取一个action
                                return judgeActionEvent(action);
                            }
                        }
                    }
                } else {
                    OFDRectF ofdRectF = null;
                    // An annotation is a candidate if it is a signature stamp, a multi-sign text,
                    // not read-only for the current user, or if clicking every user's annotation
                    // is enabled.
                    if (mOfdViewCore.isSignStamp(ofdAnnotation) ||
                            Utils.isMultiSignText(ofdAnnotation) ||
                            (!Utils.isReadOnly(mOfdViewCore, ofdAnnotation, null)
                                    || mOfdViewCore.isEnabledClickAllUserAnnot())) {
                        if (ofdAnnotation.isVisible()) {
                            int annotationMode = DataWrapper.getOFDAnnotationMode(ofdAnnotation);
                            // Mode 31 annotations are skipped unless the core enables
                            // isEnabledClickWaterMark.
                            if (annotationMode == OFDView.MODE_WATER_MARK && !mOfdViewCore.isEnabledClickWaterMark()) {
                                continue;
                            }
                            OFDRectF boundary = ofdAnnotation.getBoundary();
                            if (boundary != null) {
                                boolean isContaint = false;
                                // Modes 10 and 11 are hit-tested with isLineClickOFDRect on the
                                // model's boundary corners rather than plain rectangle
                                // containment; without a model they are skipped.
                                if (annotationMode == OFDView.MODE_LINE ||
                                        annotationMode == OFDView.MODE_ARROW){//特殊处理线形批注和线形连接批注
                                    AnnotationModel annotationModelInside = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
                                    if (annotationModelInside == null){
                                        continue;
                                    }
                                    OFDRectF lineClickRect = annotationModelInside.getBoundary();
                                    isContaint = isLineClickOFDRect(lineClickRect.left,lineClickRect.top,
                                            lineClickRect.right,lineClickRect.bottom,point);
                                }else{
                                    isContaint = boundary.contains(point.x, point.y);
                                    // For modes 48 and 49, when the stored boundary misses, the
                                    // current note boundary from the stretch list is tried, then
                                    // the itemrect parameter if no entry matches.
                                    if (annotationMode == OFDView.MODE_REPLACE || annotationMode == OFDView.MODE_INSERT) {//增加批注需要考虑上移下移后，增加批注的点击区域变化
                                        if (!isContaint) {
                                            List<AnnotationModel> stetchAnnotationList = mOfdViewCore.getStetchAnnotationList();
                                            ofdRectF = null;
                                            for (int j = 0; j < stetchAnnotationList.size(); j++) {
                                                if (ofdAnnotation.getId() == stetchAnnotationList.get(j).getId()) {
                                                    ofdRectF = stetchAnnotationList.get(j).getNoteBoundary();
                                                    break;
                                                }
                                            }
                                            // itemrect in the annotation's parameters is read only
                                            // when no stretch-list entry has this id.
                                            if (ofdRectF == null) {//无则从xml读
                                                HashMap<String, String> annotthisParams = ofdAnnotation.getParameters();
                                                ofdRectF = Utils.getRectFByItemRectFString(Utils.getMapString(annotthisParams, "itemrect"));
                                            }
                                            if (ofdRectF != null) {
                                                isContaint = ofdRectF.contains(point.x, point.y);
                                            }
                                        }
                                    }
                                }
                                // A model is built for each hit; null models are dropped silently.
                                if (isContaint) {
                                    AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
                                    if (annotationModel != null) {
                                        stick_annotationmodels.add(annotationModel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Sorts ascending by boundary area, so the smallest region under the finger is chosen;
            // for example a 5 by 4 box (area 20) wins over a 10 by 10 box (area 100).
            Collections.sort(stick_annotationmodels, new Comparator<AnnotationModel>() {//添加面积大小排序
                @Override
                public int compare(AnnotationModel left, AnnotationModel right) {
                    OFDRectF a = left.getBoundary();
                    OFDRectF b = right.getBoundary();
                    float t = a.width() * a.height() - b.width() * b.height();
                    if (t > 0) {
                        return 1;
                    } else if (t < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // Only the first, smallest candidate is considered; if the core rejects it, larger
            // ones are not tried.
            if (stick_annotationmodels.size() > 0) {
                AnnotationModel annotationModel = stick_annotationmodels.get(0);
                // A long press selects the annotation without asking onInterceptClickAnnotEvent
                // and marks it as long-pressed.
                if (longClick) {
                    annotationModel.setLongPress(true);
                    View view = getAnnotationAttributeView(annotationModel, page);
                    annotationModel.setView(view);
                    mOfdViewCore.setAnnotationModel(annotationModel);
                    mOfdViewCore.setOperateView(view);
                    return true;
                }
                // A plain click selects only when the core accepts; revise-mode annotations also
                // get their connected annotation linked.
                if (mOfdViewCore.onInterceptClickAnnotEvent(annotationModel)) {
                    View view = getAnnotationAttributeView(annotationModel, page);
                    annotationModel.setView(view);
                    if (Utils.isReviseMode(annotationModel.getMode())) {
                        mOfdViewCore.setConnectAnnotationModel(annotationModel, true);
                    }
                    mOfdViewCore.setAnnotationModel(annotationModel);
                    mOfdViewCore.setOperateView(view);
                    return true;
                }
            }
        } catch (Exception e) {
            // Errors are only printed and the click is reported as not handled.
            e.printStackTrace();
        }
        return false;
    }



    private boolean judgeActionEvent(OFDAction action) {
        if (action == null) {
            return false;
        }
        if (!mOfdViewCore.onClickAction(action)) {
            if ("GOTO".equals(action.getActionType())) {
                OFDAction.GoTo goTo = (OFDAction.GoTo) action.getAction();
                if (goTo != null) {
                    int pageIndex = mOfdViewCore.getPageIndexByPageID(goTo.getPageID());
                    if (pageIndex >= 0) {
                        mOfdViewCore.jumpTo(pageIndex, false);
                        return true;
                    }
                }
                return false;
            } else if ("URI".equals(action.getActionType())) {
                OFDAction.OFDURI ofduri = (OFDAction.OFDURI) action.getAction();
                if (ofduri != null) {
                    String base = ofduri.getBase();
                    String uri = ofduri.getURI();
                    Uri url;
                    if (!TextUtils.isEmpty(base)) {
                        url = Uri.parse(base + "/" + uri);
                    } else {
                        url = Uri.parse(uri);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    mOfdViewCore.getContext().startActivity(intent);
                    return true;
                }
                return false;
            } else if ("SOUND".equals(action.getActionType())) {
                // 声音动作暂不处理
            } else if ("MOVIE".equals(action.getActionType())) {
                // 视频动作暂不处理
            }
        }
        return true;
    }

    private boolean isLineClickOFDRect(float sx, float sy, float ex, float ey, PointF point) {
        float W = 10;
        Path path = new Path();
        path.moveTo(sx, sy);
        path.lineTo(ex, ey);
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        float[] pos = new float[2];
        float[] tan = new float[2];
        pm.getPosTan(length, pos, tan);
        double atan2 = Math.atan2(tan[1], tan[0]);
        float dx = (float) (W * Math.sin(atan2));
        float dy = (float) (W * Math.cos(atan2));
        Path p1 = new Path();
        p1.moveTo(sx + dx, sy - dy);
        p1.lineTo(sx - dx, sy + dy);
        p1.lineTo(ex - dx, ey + dy);
        p1.lineTo(ex + dx, ey - dy);
        p1.close();

        RectF rectF = new RectF();
        p1.computeBounds(rectF, true);
        Region rgn = new Region();
        rgn.setPath(p1, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return rgn.contains((int) point.x, (int) point.y);
    }

    private int getPageIndex(float px, float py) {
        return mOfdViewCore.getXYPage(px, py, false);
    }

    /**
     * 保存批注UI
     *
     * @param sn 墨迹
     */
    public long savePageAnnotationToVector(int pageIndex, List<OneStroke> sn) {

        if (sn == null) {
            return 0;
        }
        Utils.calcuTangent(sn);
        OFDRectF boundary = new OFDRectF();
        ArrayList<GraphicUnit> arrays = PathUtils.pensToString(sn, boundary);
        if (arrays == null) {
            return 0;
        }
        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Path");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(boundary);
        annotation.setPage(pageIndex);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        annotation.setLastModDate(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        annotation.setAppearance(arrays);

        long nameId = mOfdViewCore.addAnnotation(pageIndex, annotation, true, null);
        annotation.setId(nameId);
        Logger.i("AnnotationManager", "savePageAnnotation: " + nameId);
        if (nameId > 0 && mOfdViewCore.getOnPenAnnotationChangeListener() != null) {
            mOfdViewCore.getOnPenAnnotationChangeListener().addPenAnnot(sn, annotation);
        }
        return nameId;
    }

    /**
     * 添加图片
     *
     * @param eventType    标注类型
     * @param pageIndex    添加图片的页码
     * @param x            图片x坐标
     * @param y            图片y坐标
     * @param opacity      透明度
     * @param oFDRect      ofd坐标系下的矩形
     * @param sealBitmap   bitmap
     * @param watermarkTxt 印章类型
     * @param watermarkWH  印章序号
     * @param nameID       对象标识
     */
    public void addPictureUI(int eventType, List<Integer> pageIndex, float x, float y, int opacity, RectF oFDRect, Bitmap sealBitmap, String watermarkTxt, int watermarkWH, String nameID) {
        OFDRectF oFDOriginRect = new OFDRectF(oFDRect);
        if (sealBitmap == null || sealBitmap.isRecycled()) {
            return;
        }

        if (pageIndex == null || pageIndex.size() == 0) {
            pageIndex = new ArrayList<>();
            for (int i = 0; i < mOfdViewCore.getPageCount(); i++) {
                pageIndex.add(i);
            }
        }

        float left = 0f, top = 0f, right = 0f, bottom = 0f;
        float scaleBit = (float) sealBitmap.getWidth() / sealBitmap.getHeight();
        float scaleRect = oFDOriginRect.width() / oFDOriginRect.height();
        if (scaleBit > scaleRect) {
            right = oFDOriginRect.width();
            bottom = right / scaleBit;
            left = oFDOriginRect.left;
            if (y <= oFDOriginRect.top + bottom / 2) {
                top = oFDOriginRect.top;
            } else if (y > oFDOriginRect.top + bottom / 2 && y < oFDOriginRect.bottom - bottom / 2) {
                top = y - bottom / 2;
            } else {
                top = oFDOriginRect.bottom - bottom;
            }
        } else if (scaleBit == scaleRect) {
            left = oFDOriginRect.left;
            top = oFDOriginRect.top;
            right = oFDOriginRect.width();
            bottom = oFDOriginRect.height();
        } else if (scaleBit < scaleRect) {
            bottom = oFDOriginRect.height();
            right = bottom * scaleBit;
            if (x <= oFDOriginRect.left + right / 2) {
                left = oFDOriginRect.left;
            } else if (x > oFDOriginRect.left + right / 2 && x < oFDOriginRect.right - right / 2) {
                left = x - right / 2;
            } else {
                left = oFDOriginRect.right - right;
            }
            top = oFDOriginRect.top;
        }

        OFDRectF ofdRect = new OFDRectF(left, top, right + left, bottom + top);

        int currentPage = pageIndex.get(0);
        float radio = mOfdViewCore.getPageRadio(currentPage);
        AnnotationModel annotationModel = new AnnotationModel(currentPage,
                eventType, mOfdViewCore.getPaintColor(eventType), 0, radio, mOfdViewCore.getUserName(),
                mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

        annotationModel.setBitmap(sealBitmap);
        // 26、28、29 为印章类标注，31 为水印
        if (eventType == 26 || eventType == 28 || eventType == 29) {
            annotationModel.setType("Stamp");
        } else if (eventType == 31) {
            annotationModel.setType("Watermark");
        }
        annotationModel.setPointX(x);
        annotationModel.setNameID(nameID);
        annotationModel.setPointY(y);
        annotationModel.setPages(pageIndex);
        annotationModel.setBoundary(ofdRect);
        RectF rectF = Utils.ofdRectToRectf(ofdRect);
        if (mOfdViewCore.isContentBox()) {
            PageWH pageRect = mOfdViewCore.getPageInfoMap().get(currentPage);
            if (pageRect != null) {
                rectF.offset(-pageRect.getContentBox().left, -pageRect.getContentBox().top);
            }
        }
        float[] xyPage = mOfdViewCore.getZoomXYPage(currentPage, rectF.centerX(), rectF.centerY());
        annotationModel.setRotateCenterX(xyPage[0]);
        annotationModel.setRotateCenterY(xyPage[1]);
        annotationModel.setOpacity(opacity);
        annotationModel.setDrawBox(true);
        annotationModel.setStampType(watermarkTxt);
        annotationModel.setStampIndex(watermarkWH);
        View currentView = getAnnotationAttributeView(annotationModel, currentPage);
        annotationModel.setView(currentView);
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
    }


    /**
     * 添加印章图片
     *
     * @param eventType 标注类型
     * @param pageIndex 添加图片的页码
     * @param x         图片x坐标
     * @param y         图片y坐标
     * @param oesName   印章数据包名
     * @param esealId   印章id
     * @param password  印章密码
     */
    public void addSealPictureUI(int eventType, List<Integer> pageIndex, float x, float y, String oesName, String esealId, String password) {
        if (TextUtils.isEmpty(oesName) || TextUtils.isEmpty(esealId) || TextUtils.isEmpty(password)) {
            return;
        }
        if (pageIndex == null || pageIndex.size() == 0) {
            pageIndex = new ArrayList<>();
            for (int i = 0; i < mOfdViewCore.getPageCount(); i++) {
                pageIndex.add(i);
            }
        }
        SealImage sealImage = mOfdViewCore.getDocument().getSealImage(oesName, esealId, password);
        Bitmap sealBitmap = null;
        try {
            sealBitmap = Utils.decodeBitmapByBase64(mOfdViewCore.getContext(), sealImage.getImageBase64(), sealImage.getImageType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sealBitmap == null) {
            return;
        }
        float width = sealImage.getImageWidth();
        float height = sealImage.getImageHeight();


        if (eventType == 30) {
            float left = x - width / 2;
            float top = y - height / 2;
            OFDRectF ofdRect = new OFDRectF(left, top, width + left, height + top);

            int currentPage = pageIndex.get(0);
            float radio = mOfdViewCore.getPageRadio(currentPage);
            AnnotationModel annotationModel = new AnnotationModel(currentPage,
                    eventType, mOfdViewCore.getPaintColor(eventType), mOfdViewCore.getPaintWidth(eventType), radio, mOfdViewCore.getUserName(),
                    mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

            annotationModel.setBitmap(sealBitmap);
            annotationModel.setType("Stamp");

            annotationModel.setPointX(x);
            annotationModel.setPointY(y);
            annotationModel.setPages(pageIndex);
            annotationModel.setOesName(oesName);
            annotationModel.setSealId(esealId);
            annotationModel.setPassword(password);
            annotationModel.setBoundary(ofdRect);
            RectF rectF = Utils.ofdRectToRectf(ofdRect);
            if (mOfdViewCore.isContentBox()) {
                PageWH pageRect = mOfdViewCore.getPageInfoMap().get(currentPage);
                if (pageRect != null) {
                    rectF.offset(-pageRect.getContentBox().left, -pageRect.getContentBox().top);
                }
            }
            float[] xyPage = mOfdViewCore.getZoomXYPage(currentPage, rectF.centerX(), rectF.centerY());
            annotationModel.setRotateCenterX(xyPage[0]);
            annotationModel.setRotateCenterY(xyPage[1]);
            annotationModel.setDrawBox(true);
            View currentView = getAnnotationAttributeView(annotationModel, currentPage);
            annotationModel.setView(currentView);
            mOfdViewCore.setAnnotationModel(annotationModel);
            mOfdViewCore.setOperateView(currentView);
        }

    }

    /**
     * 添加文字
     *
     * @param pageIdex         批注页码
     * @param eventType        文字模式
     * @param x                x坐标
     * @param y                y坐标
     * @param oFDRect          ofd坐标系下的矩形
     * @param text             文字内容
     * @param font             字体
     * @param size             字号
     * @param color            字体颜色
     * @param nameID           对象标识
     * @param isEnterLineAdded 是否以坐标为中心放置
     */
    public int addTextAnnotation(int pageIdex, int eventType, float x, float y, RectF oFDRect, String text, String font, float size, int color,
                                 int auditType, boolean bold, boolean italic, boolean underline, boolean strike,
                                 String nameID, boolean isEnterLineAdded) {
        if (pageIdex == -1 || pageIdex >= mOfdViewCore.getPageCount()) {
            return 0;
        }
        // 文字模式 2 为签批（33），其余为普通文字（27）
        int eventTypeRead = 27;
        if (eventType == 1 || eventType == 0) {
            if (TextUtils.isEmpty(text)) {
                Logger.e("AnnotationManager", "文字不存在！");
                return 0;
            }
        } else if (eventType == 2) {
            eventTypeRead = 33;
        }

        OFDRectF currentRectF = null;
        float[] pageWH = mOfdViewCore.getMapPagesWH().get(0);
        float[] optimalZoomWH = mOfdViewCore.getMapOptimalPagesWH().get(0);
        if (pageWH == null || optimalZoomWH == null) {
            return 0;
        }

        float scale = mOfdViewCore.toCurrentScale(optimalZoomWH[0]) / pageWH[0];
        if (oFDRect == null) {
            if (!Float.isNaN(x) && !Float.isNaN(y)) {
                currentRectF = new OFDRectF(x, y, x + 1, y + 1);
            } else {
                currentRectF = new OFDRectF(0, 0, x + 1, y + 1);
            }
        } else {
            currentRectF = new OFDRectF(oFDRect);
        }

        AnnotationModel annotationModel = new AnnotationModel(pageIdex,
                eventTypeRead, 0, 0, scale, mOfdViewCore.getUserName(),
                mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

        if (eventTypeRead == 33) {
            annotationModel.setMultisign(1);
            annotationModel.setFixPosition(1);
            annotationModel.setFixSize(1);
        }

        annotationModel.setNoSave(false);
        annotationModel.setDrawBox(true);
        annotationModel.setBoundary(currentRectF);
        annotationModel.setCenter(isEnterLineAdded);
        annotationModel.setTextContent(text, font, size, color, auditType, bold, italic, underline, strike);
        annotationModel.setNameID(nameID);
        annotationModel.setTextMode(eventType);
        mOfdViewCore.addSignName(annotationModel);
        annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());

        View currentView = getAnnotationAttributeView(annotationModel, pageIdex);
        annotationModel.setView(currentView);
        if (isEnterLineAdded) {
            ArrayList<TextSurface> surfaces = new ArrayList<>();
            PathUtils.createFreedomTextObject(mOfdViewCore, annotationModel, surfaces, null, false);
            if (!Float.isNaN(x) && !Float.isNaN(y)) {
                // 以坐标为中心移动文字框，并限制在页面范围内
                OFDRectF boundary = annotationModel.getBoundary();
                float px = boundary.centerX();
                float py = boundary.centerY();
                float dx = x - px;
                float dy = y - py;

                if (boundary.left + dx < 0) {
                    dx = -boundary.left;
                } else if (boundary.right + dx > pageWH[0]) {
                    dx = pageWH[0] - boundary.right;
                }
                if (boundary.top + dy < 0) {
                    dy = -boundary.top;
                } else if (boundary.bottom + dy > pageWH[1]) {
                    dy = pageWH[1] - boundary.bottom;
                }
                boundary.offset(dx, dy);
            }
        }
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
        int save = mOfdViewCore.saveAnnotationModel();
        if (save != 1) {
            mOfdViewCore.clearAnnotationModel();
        }
        return save;
    }

    /**
     * 修改文字
     */
    public int modifyTextAnnotation(int pageIndex, String nameId, String text, String font, float size, int color, int auditType, boolean bold, boolean italic, boolean underline, boolean strik) {
        OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (annotation == null) {
            return 0;
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
        if (annotationModel == null) {
            return 0;
        }
        annotationModel.setTextContent(mOfdViewCore.getUserID(), text, font, size, color, auditType, bold, italic, underline, strik);
        annotationModel.setSignType(mOfdViewCore.getUserID(), mOfdViewCore.getSignType());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mOfdViewCore.getSignFormat());
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        annotationModel.setSignName(mOfdViewCore.getUserID(), mOfdViewCore.getUserName());
        annotationModel.setSignTime(mOfdViewCore.getUserID(), currentDate);
        annotationModel.setSignFontSize(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontSize());
        annotationModel.setSignFontColor(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontColor());

        Bitmap sealBitmap = mOfdViewCore.getSignBitmap();
        RectF sealRectF = mOfdViewCore.getSignRectF();

        if (("Image".equals(mOfdViewCore.getSignType())
                || "ImageWithoutTime".equals(mOfdViewCore.getSignType()))
                && sealBitmap != null && !sealBitmap.isRecycled() && sealRectF != null) {
            float x = 0f, y = 0f, right = 0f, bottom = 0f;
            float scaleBit = (float) sealBitmap.getWidth() / sealBitmap.getHeight();
            float scaleRect = sealRectF.width() / sealRectF.height();
            if (scaleBit > scaleRect) {
                right = sealRectF.width();
                bottom = right / scaleBit;
            } else if (scaleBit == scaleRect) {
                right = sealRectF.width();
                bottom = sealRectF.height();
            } else if (scaleBit < scaleRect) {
                bottom = sealRectF.height();
                right = bottom * scaleBit;
            }

            RectF rectF = new RectF(x, y, right, bottom);
            annotationModel.setSignPic(mOfdViewCore.getUserID(), sealBitmap);
            annotationModel.setSignRectF(mOfdViewCore.getUserID(), rectF);
        }
        annotationModel.setModify(true);
        View currentView = getAnnotationAttributeView(annotationModel, pageIndex);
        annotationModel.setView(currentView);
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
        int save = mOfdViewCore.saveAnnotationModel();
        mOfdViewCore.clearAnnotationModel();
        return save;
    }

    /**
     * 修改文字
     */
    public int modifyTextAnnotation(String nameId, String text) {
        OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (annotation == null) {
            return 0;
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
        return modifyTextAnnotation(annotationModel, text);
    }

    /*
     * Edits existing annotations and creates new ones on the document held by a shared OFDViewCore. It
     * rewrites the text and signature of a model, refills multi-text annotations from JSON, places pen
     * and text sticky notes, and attaches stamp images. Existing annotations are looked up on the core
     * by name or name ID and turned into an AnnotationModel by DataWrapper. They are then edited and
     * passed back to the core's save methods. New notes go into the core's per-page note map and
     * become the core's active model and operate view.
     */


    /**
     * Returns 0 for a null model, otherwise whatever the no-argument saveAnnotationModel returns;
     * every field is written under the core's current user ID.
     */
    public int modifyTextAnnotation(AnnotationModel aModel, String text) {
        if (aModel == null) {
            return 0;
        }
        aModel.setTextContent(mOfdViewCore.getUserID(), text);
        aModel.setSignType(mOfdViewCore.getUserID(), mOfdViewCore.getSignType());
        // The sign time is the current moment formatted with the core's sign format pattern.
        String mSignTimeTemp = new SimpleDateFormat(mOfdViewCore.getSignFormat()).format(new Date(System.currentTimeMillis()));
        aModel.setSignName(mOfdViewCore.getUserID(), mOfdViewCore.getUserName());
        aModel.setSignTime(mOfdViewCore.getUserID(), mSignTimeTemp);
        aModel.setSignFontSize(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontSize());
        aModel.setSignFontColor(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontColor());
        Bitmap bitmap = mOfdViewCore.getSignBitmap();
        RectF rect = mOfdViewCore.getSignRectF();
        // The signature picture is only replaced for the two image sign types, and only when a
        // live bitmap and a target rectangle are both available; otherwise the model keeps its
        // earlier picture.
        if (("Image".equals(mOfdViewCore.getSignType()) || "ImageWithoutTime".equals(mOfdViewCore.getSignType())) && bitmap != null && !bitmap.isRecycled() && rect != null) {
            float scaleBitmap;
            float w = 0;
            float h = 0;
            // Fits the bitmap inside the sign rectangle while keeping its aspect ratio: a 200x100
            // bitmap (ratio 2) in a 100x100 rectangle (ratio 1) takes the first branch, giving w =
            // 100 and h = 50.
            scaleBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
            float scaleRect = rect.width() / rect.height();
            if (scaleBitmap > scaleRect) {
                w = rect.width();
                h = w / scaleBitmap;
            } else if (scaleBitmap == scaleRect) {
                w = rect.width();
                h = rect.height();
            } else if (scaleBitmap < scaleRect) {
                w = scaleBitmap * rect.height();
                h = rect.height();
            }
            rect = new RectF(0, 0, w, h);// 按图片比例缩放后的签章区域
            aModel.setSignPic(mOfdViewCore.getUserID(), bitmap);
            aModel.setSignRectF(mOfdViewCore.getUserID(), rect);
        }
        // The model and its view are registered on the core before the no-argument save and
        // cleared right after, so the core holds this model only for the duration of the save.
        aModel.setModify(true);
        View view = getAnnotationAttributeView(aModel, aModel.getPage());
        aModel.setView(view);
        mOfdViewCore.setAnnotationModel(aModel);
        mOfdViewCore.setOperateView(view);
        int result = mOfdViewCore.saveAnnotationModel();
        mOfdViewCore.clearAnnotationModel();
        return result;
    }

    /**
     * For each entry the annotation list is scanned in order; the first annotation whose "name"
     * parameter matches the key by Utils.isTextMatch is rewritten with the entry's value and the
     * scan stops, so later annotations with the same name are left alone. Annotations without
     * parameters are skipped, and a null map or an empty list does nothing.
     */
    public void modifyMultiTextAnnotation(Map<String, String> map) {
        if (map == null) {
            return;
        }
        List<OFDAnnotation> list = mOfdViewCore.getOFDAnnotationByPages(null);
        if (list == null || list.size() == 0) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            for (OFDAnnotation ofdAnnotation : list) {
                Map<String, String> pms = ofdAnnotation.getParameters();
                if (pms == null) {
                    continue;
                }
                String name = pms.get("name");// name -> 'key'
                if (Utils.isTextMatch(name, entry.getKey())) {
                    modifyMultiTextAnnotation(ofdAnnotation, entry.getValue());
                    break;
                }
            }
        }
    }

    /**
     * 通过唯一标识修改单个注释数据
     * @param nameId 注释唯一标识
     * @param text 注释数据 <MultiText...>
     */
    public void modifyMultiTextAnnotationByNameId(String nameId, String text) {
        // An unknown name ID returns silently with nothing changed.
        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        modifyMultiTextAnnotation(ofdAnnotation, text);
    }

    /**
     * 修改单个Annotation
     */
    public void modifyMultiTextAnnotation(OFDAnnotation ofdAnnotation, String text) {

        // Strips the text and image appearance and any child annotations, then rebuilds the
        // content from the JSON text. When multisign is 1, each entry becomes a child entry on the
        // model. Otherwise only the first entry is used as the annotation's own text.
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (annotationModel == null) {
            return;
        }
        annotationModel.setNoRecovery(true);
        // OFDAnnotation 清除原有文本和图片外观
        List<GraphicUnit> list = ofdAnnotation.getAppearance();
        if (list != null) {
            List<GraphicUnit> removeList = new ArrayList<>();
            // Matches are collected first and removed in one step, so the index loop never runs
            // over a list that shrinks under it; all other graphic units stay in the appearance.
            for (int i = 0; i < list.size(); i++) {
                GraphicUnit unit = list.get(i);
                if (unit instanceof OFDTextbox || unit instanceof OFDImage) {
                    removeList.add(unit);
                }
            }
            list.removeAll(removeList);
        }
        // The reduced appearance is written back to the document even when the annotation had
        // none.
        mOfdViewCore.getDocument().setAnnotAppearance(ofdAnnotation.getPage(), ofdAnnotation.getId(), list);
        // 清除原有子批注
        List<Long> listIds = annotationModel.getSignsid();
        if (listIds != null && listIds.size() > 0) {
            for (int i = 0; i < listIds.size(); i++) {
                // Each old child annotation is deleted from the page of the parent model.
                mOfdViewCore.getDocument().deleteAnnotation(annotationModel.getPage(), listIds.get(i));
            }
        }
        // 清除原有子区域保存
        annotationModel.getSignChilds().clear();

        // 开始添加子批注
        List<MultiText> multiTextList = GsonUtil.toArrayList(text, MultiText[].class);

        if (annotationModel.getMultisign() == 1) {// 使用子批注模式

            // An empty or unparsable text stops here, after the old appearance and children have
            // already been removed and before anything is saved.
            if (multiTextList == null || multiTextList.size() <= 0) {
                return;
            }

            // Every entry gets its own sign info and text but reuses the parent model's font,
            // colors and style flags, so all children look alike.
            for (int i = 0; i < multiTextList.size(); i++) {
                MultiText multiText = multiTextList.get(i);
                // 设置每个子批注的内容
                annotationModel.setOwnerTextContentMulti(multiText.getSignInfo(), multiText.getText(),
                        annotationModel.getFontName(), annotationModel.getFontSize(),
                        annotationModel.getFontColor(), annotationModel.getBgColor(),
                        annotationModel.isStroke(), annotationModel.isItalic(),
                        annotationModel.isBold(), annotationModel.isUnderline());
            }
            annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
            annotationModel.setModify(true);
            mOfdViewCore.saveAnnotationModel(annotationModel, false, false);

            if (ofdAnnotation == null) {
                return;
            }

            HashMap<String, String> pms = ofdAnnotation.getParameters();
            if (pms == null) {
                pms = new HashMap<>();
                ofdAnnotation.setParameters(pms);
            }

            // Child IDs are joined with commas, e.g. IDs 12, 15 and 20 give "12,15,20"; an empty
            // list leaves the buffer null, so the existing "signsid" value is not overwritten.
            List<Long> childsList = annotationModel.getSignsid();
            if(childsList != null){
                StringBuffer stringBuffer = null;
                for (int i = 0; i < childsList.size(); i++) {
                    if(stringBuffer == null){
                        stringBuffer = new StringBuffer();
                        stringBuffer.append(childsList.get(i));
                    }else {
                        stringBuffer.append(",");
                        stringBuffer.append(childsList.get(i));
                    }
                }
                if(stringBuffer != null) {
                    pms.put("signsid", stringBuffer.toString());
                }
            }
            // These parameters record the child mode and the text fragments on the stored
            // annotation itself, alongside the child IDs.
            pms.put("multisign", "1");
            pms.put("formattext", Utils.getTextFragmentlist(annotationModel.getFragments()));
            //清除原有批注区域的缓存
            List<GraphicUnit> appearance = new ArrayList<>();
            // The stored appearance is replaced by what PathUtils.getEmptyPath builds for the
            // boundary before the annotation is written back with modifyAnnotation.
            PathUtils.getEmptyPath(ofdAnnotation.getBoundary(), appearance);
            ofdAnnotation.setAppearance(appearance);
            mOfdViewCore.getDocument().modifyAnnotation(ofdAnnotation.getPage(), ofdAnnotation);
            mOfdViewCore.clearAnnotationModel();
        } else {//不使用子批注模式
            // Entries after the first are ignored; a non-empty sign info switches the sign type to
            // "Time" and uses that info as the sign time.
            if (multiTextList != null && multiTextList.size() > 0) {
                MultiText mutltiText = multiTextList.get(0);
                annotationModel.setTextContent(null, mutltiText.getText());
                if(!TextUtils.isEmpty(mutltiText.getSignInfo())) {
                    annotationModel.setSignType("Time");
                    annotationModel.setSignTime(mutltiText.getSignInfo());
                }
                // The signature text takes the annotation's own font size and color rather than
                // the core's sign settings.
                annotationModel.setSignFontSize(annotationModel.getFontSize());
                annotationModel.setSignFontColor(annotationModel.getFontColor());
                annotationModel.setAutoSign(false);
                mOfdViewCore.saveAnnotationModel(annotationModel, false, true);
            }
        }
    }

    /**
     * 添加画笔便签
     *
     * @param page   页码
     * @param dstRectF 注释位置，传null时在页面中央产生
     */
    public void addPenNoteAnnot(int page, OFDRectF dstRectF) {

        // In read-only mode nothing is created; an annotation already being operated on is hidden
        // first so that only the new note is active.
        if (mOfdViewCore.isReadOnlyMode()) {
            return;
        }

        if (mOfdViewCore.getAnnotationModel() != null) {
            // 隐藏控件
            mOfdViewCore.disappearAnnotationOperation();
        }

        // 获取页面比例
        float lineWidth = mOfdViewCore.getPageRadio(page);
        // 获取画笔颜色
        int lineColor = mOfdViewCore.getPaintColor(OFDView.MODE_NOTE_PEN);

        // 获取页面宽高
        float[] pageWH = mOfdViewCore.getPageWH(page);
        if (pageWH == null) {
            return;
        }

        // 无位置，在页面中央画
        if (dstRectF == null) {
            // Centers a note of the minimum size: on a 600x800 page with a 200x100 minimum this
            // gives left 200, right 400, top 350, bottom 450.
            float left = (pageWH[0] - mOfdViewCore.getMinPenNoteAnnotWidth()) / 2;
            float top = (pageWH[1] - mOfdViewCore.getMinPenNoteAnnotHeight()) / 2;
            float right = (pageWH[0] + mOfdViewCore.getMinPenNoteAnnotWidth()) / 2;
            float bottom = (pageWH[1] + mOfdViewCore.getMinPenNoteAnnotHeight()) / 2;
            dstRectF = new OFDRectF(left, top, right, bottom);
        }

        // 重新计算注释位置，平移到可见区域
        float offsetX, offsetY;

        // 矫正
        if (dstRectF.right > pageWH[0]) {
            // Only the right and bottom edges are pulled back onto the page: a right edge at 650
            // on a 600-wide page shifts the note by -50. A rectangle that starts left of or above
            // zero is left unchanged.
            offsetX = pageWH[0] - dstRectF.right;
            dstRectF.offset(offsetX, 0);
        }
        // 矫正
        if (dstRectF.bottom > pageWH[1]) {
            offsetY = pageWH[1] - dstRectF.bottom;
            dstRectF.offset(0, offsetY);
        }

        // 可移动区域
        OFDRectF validRect = new OFDRectF(
                dstRectF.left,
                dstRectF.top + 9.0F,
                dstRectF.right,
                dstRectF.bottom - 9.0F);

        // The same 50 is passed to the constructor and to every color getter, so the note's colors
        // all come from the core's settings for that value.
        AnnotationModel pAnnotationModel = new AnnotationModel(page, OFDView.MODE_NOTE_PEN, lineColor, 0, lineWidth, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
        // 设置可移动区域
        pAnnotationModel.setBoundary(validRect);
        pAnnotationModel.setNoteBgColor(mOfdViewCore.getAnnotBgColor(50));
        pAnnotationModel.setNoteTitleBgColor(mOfdViewCore.getAnnotTitleBgColor(50));
        pAnnotationModel.setNoteStrokeColor(mOfdViewCore.getAnnotNoteStrokeColor(50));
        pAnnotationModel.setNoteStrokeSelectColor(mOfdViewCore.getAnnotNoteStrokeSelectColor(50));
        pAnnotationModel.setDrawBox(true);
        // The inset rectangle's size becomes the minimum: a note from top 350 to bottom 450 gets a
        // boundary from 359 to 441, so its minimum height is 82.
        pAnnotationModel.setMinHeight(validRect.height());
        pAnnotationModel.setMinWidth(validRect.width());
        pAnnotationModel.setType("Stamp");
        View view = getAnnotationAttributeView(pAnnotationModel, page);
        pAnnotationModel.setView(view);

        // 添加注释到列表
        List<AnnotationModel> mapLine = mOfdViewCore.getMapNotes().get(page);
        // The page's note list is created on first use, so the first note on a page also registers
        // the list in the core's map.
        if (mapLine == null) {
            mapLine = new ArrayList<>();
            mOfdViewCore.getMapNotes().put(page, mapLine);
        }
        mapLine.add(pAnnotationModel);

        // 激活添加的注释
        mOfdViewCore.setAnnotationModel(pAnnotationModel);
        mOfdViewCore.setOperateView(view);
    }

    /**
     * 添加便签注释
     *
     * @param page   页码
     * @param dstRectF 注释位置，传null时在页面中央产生
     * @param defText 默认文本内容
     */
    public void addTextNoteAnnot(int page, OFDRectF dstRectF, String defText) {

        // Follows the same placement steps as the pen note, but uses 51 for the mode and colors
        // and the text-note minimum size.
        if (mOfdViewCore.isReadOnlyMode()) {
            return;
        }

        if (mOfdViewCore.getAnnotationModel() != null) {
            // 隐藏控件
            mOfdViewCore.disappearAnnotationOperation();
        }

        // 获取页面比例
        float lineWidth = mOfdViewCore.getPageRadio(page);
        // 获取画笔颜色
        int lineColor = mOfdViewCore.getPaintColor(OFDView.MODE_NOTE_TEXT);

        // 获取页面宽高
        float[] pageWH = mOfdViewCore.getPageWH(page);
        if (pageWH == null) {
            return;
        }

        // 无位置，在页面中央画
        if (dstRectF == null) {
            float left = (pageWH[0] - mOfdViewCore.getMinTextNoteAnnotWidth()) / 2;
            float top = (pageWH[1] - mOfdViewCore.getMinTextNoteAnnotHeight()) / 2;
            float right = (pageWH[0] + mOfdViewCore.getMinTextNoteAnnotWidth()) / 2;
            float bottom = (pageWH[1] + mOfdViewCore.getMinTextNoteAnnotHeight()) / 2;
            dstRectF = new OFDRectF(left, top, right, bottom);
        }

        // 重新计算注释位置，平移到可见区域
        float offsetX, offsetY;

        // 矫正
        if (dstRectF.right > pageWH[0]) {
            offsetX = pageWH[0] - dstRectF.right;
            dstRectF.offset(offsetX, 0);
        }
        // 矫正
        if (dstRectF.bottom > pageWH[1]) {
            offsetY = pageWH[1] - dstRectF.bottom;
            dstRectF.offset(0, offsetY);
        }

        // 可移动区域
        OFDRectF validRect = new OFDRectF(
                dstRectF.left,
                dstRectF.top + 9.0F,
                dstRectF.right,
                dstRectF.bottom - 9.0F);

        AnnotationModel pAnnotationModel = new AnnotationModel(page, OFDView.MODE_NOTE_TEXT, lineColor, 0, lineWidth, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
        // 设置可移动区域
        pAnnotationModel.setBoundary(validRect);
        // 设置默认文本字体样式
        pAnnotationModel.setFontName(mOfdViewCore.getStickyFontName());
        // Font name, size and color come from the core's sticky-note settings, and the given
        // default text becomes the initial content.
        pAnnotationModel.setFontSize(mOfdViewCore.getStickyFontSize());
        pAnnotationModel.setFontColor(mOfdViewCore.getStickyFontColor());
        pAnnotationModel.setTextContent(null, defText);// 设置默认的内容
        pAnnotationModel.setNoteBgColor(mOfdViewCore.getAnnotBgColor(51));
        pAnnotationModel.setNoteTitleBgColor(mOfdViewCore.getAnnotTitleBgColor(51));
        pAnnotationModel.setNoteStrokeColor(mOfdViewCore.getAnnotNoteStrokeColor(51));
        pAnnotationModel.setNoteStrokeSelectColor(mOfdViewCore.getAnnotNoteStrokeSelectColor(51));
        pAnnotationModel.setDrawBox(true);
        pAnnotationModel.setMinHeight(validRect.height());
        pAnnotationModel.setMinWidth(validRect.width());
        pAnnotationModel.setType("Stamp");
        View view = getAnnotationAttributeView(pAnnotationModel, page);
        pAnnotationModel.setView(view);
        // 添加注释到列表
        List<AnnotationModel> mapLine = mOfdViewCore.getMapNotes().get(page);
        if (mapLine == null) {
            mapLine = new ArrayList<>();
            mOfdViewCore.getMapNotes().put(page, mapLine);
        }
        mapLine.add(pAnnotationModel);

        // 激活添加的注释
        mOfdViewCore.setAnnotationModel(pAnnotationModel);
        mOfdViewCore.setOperateView(view);
    }

    /**
     * A null or recycled bitmap, an unknown name ID or an annotation that yields no model each
     * return without a change.
     */
    public void addStampByNameId(String nameId, Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (model == null) {
            return;
        }
        mOfdViewCore.setAnnotPic(model, bitmap);
    }

    /**
     * The image path is only applied to a model whose mode is 42; models of any other mode are
     * left unchanged.
     */
    public void addStampByNameId(String nameId, String stampSourcePath) {

        if (stampSourcePath == null) {
            return;
        }

        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (model != null) {
            if (model.getMode() == OFDView.MODE_STAMP_PIC) {
                mOfdViewCore.setAnnotPic(model, stampSourcePath);
            }
        }
    }

    /**
     * @param page     注释所在页
     * @param text     内容
     * @param fontName 字体
     * @param fontSize 字号
     * @param rect     所占区域
     */
    public int addEqualScaleTextAnnotation(int page, RectF rect, String text, String fontName, float fontSize, int fontColor, int bgColor, boolean isStroke, boolean isItalic, boolean isBold, boolean isUnderline, float lineSpacing) {
        // Forwards to the longer overload with null and two zeros for its extra arguments; the
        // other values are passed through as given.
        return addEqualScaleTextAnnotation(page, null, 0, 0, rect, text, fontName, fontSize, fontColor, bgColor, isStroke, isItalic, isBold, isUnderline, lineSpacing);
    }

    /*
     * Builds and edits equal-scale text stamp annotations for the OFD viewer, and supplies the
     * floating operation view shown over a selected annotation. addEqualScaleTextAnnotation creates an
     * unsaved AnnotationModel, renders its text to a bitmap through PathUtils, optionally moves its
     * boundary to a requested point clamped to the page, then hands the model and its operation view
     * to the core. The bookmark variant turns a named bookmark into a page, anchor point and alignment
     * and delegates to it. modifyEqualScaleTextAnnotation works on whichever model the core currently
     * holds. All shared state lives in OFDViewCore.
     */


    /**
     * Returns 1 when the model and its view are installed in the core, -1 when the bitmap renderer
     * reports -1, and 0 otherwise: page out of range, empty text, missing page size, or a null or
     * recycled bitmap.
     */
    public int addEqualScaleTextAnnotation(final int page, final String align, final float left, final float top, RectF rectF, String name,
                                           String time, final float fontSize, int fontColor, int alignMode, boolean blod, boolean italic,
                                           boolean underline, boolean linethrough, float textPaddindVertical) {
        // Any annotation already under operation is dismissed first, so the new one replaces it
        // instead of sitting beside it.
        if (mOfdViewCore.getAnnotationModel() != null) {
            mOfdViewCore.disappearAnnotationOperation();
        }
        // Vertical text padding is kept at 1 or more; 0.5 or a negative value becomes 1.
        if (textPaddindVertical < 1) {
            textPaddindVertical = 1;
        }
        // A page of -1 means no target, which is what the bookmark variant passes when no bookmark
        // name matches.
        if (page != -1 && page < mOfdViewCore.getPageCount()) {
            if (TextUtils.isEmpty(name)) {
                Logger.e("AnnotationManager", "文字不存在！");
                return 0;
            }

            // fPageWH is the page size used for all clamping below; the optimal size is only
            // required to exist.
            final float[] fPageWH = mOfdViewCore.getMapPagesWH().get(page);
            final float[] fOptimalPageWH = mOfdViewCore.getMapOptimalPagesWH().get(page);
            if (fPageWH != null && fOptimalPageWH != null) {
                float pageRadio = mOfdViewCore.getPageRadio(page);
                Boolean needInstance = false;
                // With no rectangle given, a placeholder one page-width-times-max-ratio wide and 1
                // high is used and the model is flagged as centered; a caller rectangle keeps its
                // position and the flag stays false.
                if (rectF == null) {
                    rectF = new RectF(0, 0, fPageWH[0] * mOfdViewCore.getOperationMaxRatio(), 1);
                    needInstance = true;
                }

                OFDRectF boundary = new OFDRectF(rectF);
                AnnotationModel annotationModel = new AnnotationModel(page, OFDView.MODE_EQUAL_SCALE_TEXT,
                        fontColor, 0, pageRadio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
                annotationModel.setType("Stamp");
                annotationModel.setTextPaddingVertical(textPaddindVertical);
                // The no-save flag is what the delete button and modifyEqualScaleTextAnnotation
                // test to choose between discarding or re-rendering in memory and deleting or
                // saving through the core.
                annotationModel.setNoSave(true);
                annotationModel.setDrawBox(true);
                annotationModel.setCenter(needInstance);
                annotationModel.setBoundary(boundary);
                annotationModel.setTextContent(mOfdViewCore.getUserID(), name, time, fontSize, fontColor, alignMode,
                        blod, italic, underline, linethrough);
                mOfdViewCore.addSignName(annotationModel);
                annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
                // One-element array used as an out-parameter for the renderer's status; only -1 is
                // passed back to the caller, other codes fall through to the bitmap check.
                int[] errMsg = new int[1];
                Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, errMsg, true, false, true);
                int ret = errMsg[0];
                if (ret == -1) {
                    return ret;
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    annotationModel.setBitmap(bitmap);

                    // Without an align string the boundary is left where the renderer put it; with
                    // one, the requested left/top point is applied and clamped, horizontally
                    // inside the operation margin and vertically to the page edges.
                    if (!TextUtils.isEmpty(align)) {
                        float margin = mOfdViewCore.getOperationAnnotMargin();
                        OFDRectF oFDRectF = annotationModel.getBoundary();
                        float width = oFDRectF.width();
                        float height = oFDRectF.height();
                        // Example: page width 600, margin 20, box width 100. Center with left 50
                        // gives 50 < 70, so left 20; left 560 > 530 gives left 480. Left_Top with
                        // left 550 > 480 also gives 480. Any other align keeps the current left.
                        if (width < fPageWH[0] - margin * 2) {
                            if ("Center".equals(align)) {
                                if (left < margin + width / 2) {
                                    oFDRectF.left = margin;
                                } else if (left > fPageWH[0] - margin - width / 2) {
                                    oFDRectF.left = fPageWH[0] - margin - width;
                                } else {
                                    oFDRectF.left = left - width / 2;
                                }
                            } else if ("Left_Top".equals(align)) {
                                if (left > fPageWH[0] - margin - width) {
                                    oFDRectF.left = fPageWH[0] - margin - width;
                                } else {
                                    oFDRectF.left = left;
                                }
                            }
                            // Right is rebuilt from the new left so the width is unchanged.
                            oFDRectF.right = oFDRectF.left + width;
                        } else {
                            // When the box is as wide as the usable width or wider, it is shifted
                            // so its right edge sits at page width minus margin; with width 700 on
                            // a 600 page and margin 20, left becomes -120 and right 580.
                            float dis = fPageWH[0] - mOfdViewCore.getOperationAnnotMargin() - oFDRectF.width();
                            float dx = -(oFDRectF.left - dis);
                            oFDRectF.offset(dx, 0);
                        }

                        // Vertical clamping uses no margin: with page height 800 and box height
                        // 60, Center top 20 gives top 0, top 790 gives 740, and otherwise top
                        // minus 30.
                        if (oFDRectF.height() < fPageWH[1]) {
                            if ("Center".equals(align)) {
                                if (top < height / 2) {
                                    oFDRectF.top = 0;
                                } else if (top > fPageWH[1] - height / 2) {
                                    oFDRectF.top = fPageWH[1] - height;
                                } else {
                                    oFDRectF.top = top - height / 2;
                                }
                            } else if ("Left_Top".equals(align)) {
                                if (top > fPageWH[1] - height) {
                                    oFDRectF.top = fPageWH[1] - height;
                                } else {
                                    oFDRectF.top = top;
                                }
                            }
                            oFDRectF.bottom = oFDRectF.top + height;
                        } else {
                            // A box at least as tall as the page is shifted so its bottom lands on
                            // the page bottom.
                            float dy = -(oFDRectF.top - (fPageWH[1] - height));
                            oFDRectF.offset(0, dy);
                        }
                    }

                    // The view is built only after the boundary is final, then the model and view
                    // are set on the core together as the active operation.
                    View view = getAnnotationAttributeView(annotationModel, page);
                    annotationModel.setView(view);
                    mOfdViewCore.setAnnotationModel(annotationModel);
                    mOfdViewCore.setOperateView(view);
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Looks up the first bookmark whose name equals mTargetName and places the text at its
     * destination. Returns 0 for an empty name or an empty bookmark list; otherwise it returns
     * whatever the main add method returns, which is 0 when nothing matched because page stays -1.
     */
    public int addEqualScaleTextAnnotationByBookmark(String mTargetName, String mAliasSignName, String mSignTime, float fontSize, int fontColor,
                                                     int alignMode, boolean blod, boolean italic, boolean underline, boolean linethrough, float textPaddindVertical) {
        if (TextUtils.isEmpty(mTargetName)) {
            return 0;
        }

        int page = -1;
        float targetX = 0;
        float targetY = 0;
        // A bookmark with no destination, or an unknown destination type, keeps these defaults:
        // point (0,0) with top-left alignment.
        String alignMutode = "Left_Top";
        List<OFDBookMark> bookMarks = mOfdViewCore.getBookMarks();
        if (bookMarks != null && bookMarks.size() != 0) {
            for (int i = 0; i < bookMarks.size(); i++) {
                OFDBookMark bookMark = bookMarks.get(i);
                if (mTargetName.equals(bookMark.getName())) {
                    page = bookMark.getPage();
                    OFDBookMark.Region dest = bookMark.getDest();
                    if (dest != null) {
                        // XYZ anchors the box's top-left corner at the destination point; every
                        // Fit type instead centers the box on a derived point.
                        if ("XYZ".equalsIgnoreCase(dest.Type)) {
                            alignMutode = "Left_Top";
                            targetX = dest.Left;
                            targetY = dest.Top;
                        } else if ("Fit".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            if (fPageSize != null) {
                                targetX = fPageSize[0] / 2;
                                targetY = fPageSize[1] / 2;
                            }
                            alignMutode = "Center";
                        } else if ("FitH".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            if (fPageSize != null) {
                                targetX = fPageSize[0] / 2;
                            }
                            targetY = dest.Top;
                            alignMutode = "Center";
                        } else if ("FitV".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            targetX = dest.Left;
                            if (fPageSize != null) {
                                targetY = fPageSize[1] / 2;
                            }
                            alignMutode = "Center";
                        } else if ("FitR".equalsIgnoreCase(dest.Type)) {
                            targetX = (dest.Left + dest.Right) / 2;
                            targetY = (dest.Top + dest.Bottom) / 2;
                            alignMutode = "Center";
                        }
                    }
                    break;
                }
            }
            // A null rectangle is passed, so the placeholder box and center flag path of the main
            // add method is always taken here.
            return addEqualScaleTextAnnotation(page, alignMutode, targetX, targetY, null, mAliasSignName, mSignTime, fontSize,
                    fontColor, alignMode, blod, italic, underline, linethrough, textPaddindVertical);
        }
        return 0;
    }

    /**
     * Changes the text of the core's current annotation. Returns 0 when there is none or the
     * bitmap cannot be made, -1 on renderer error, 1 after an in-memory re-render, or the core's
     * save result for a saved annotation.
     */
    public int modifyEqualScaleTextAnnotation(String mAliasSignName, String mSignTime, float fontSize, int fontColor,
                                              int alignMode, boolean blod, boolean italic, boolean underline, boolean linethrough) {
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
        if (annotationModel == null) {
            return 0;
        }
        // An unsaved stamp is re-rendered and redrawn in place; the sign name is re-added only
        // when auto-sign is on, unlike the add path, which always adds it.
        if (annotationModel.isNoSave()) {
            annotationModel.setType("Stamp");
            annotationModel.setNoSave(true);
            annotationModel.setDrawBox(true);
            annotationModel.setTextContent(mOfdViewCore.getUserID(), mAliasSignName, mSignTime, fontSize, fontColor,
                    alignMode, blod, italic, underline, linethrough);
            if (mOfdViewCore.isAutoSign()) {
                mOfdViewCore.addSignName(annotationModel);
            }
            annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
            int[] errMsg = new int[1];
            Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, errMsg, false, false, true);
            int ret = errMsg[0];
            if (ret == -1) {
                return ret;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                annotationModel.setBitmap(bitmap);
                mOfdViewCore.redraw();
                return 1;
            }
        } else {
            // A saved annotation is not re-rendered here; it is flagged as modified with its
            // equal-scale text to be reset, and the core's save does the rest.
            annotationModel.setTextContent(mOfdViewCore.getUserID(), mAliasSignName, mSignTime, fontSize, fontColor,
                    alignMode, blod, italic, underline, linethrough);
            annotationModel.setModify(true);
            annotationModel.setResetEqualText(true);
            return mOfdViewCore.saveAnnotationModel();
        }
        return 0;
    }

    /**
     * Returns the operation view for an annotation, or null for a null model or, in operate UI
     * mode 2, a non-long-press annotation whose mode is not 10 or 11. A view from the core is
     * preferred for mode 0 and the listed modes; otherwise the default layout is inflated and its
     * buttons are shown by annotation kind.
     */
    public View getAnnotationAttributeView(final AnnotationModel annotationModel, final int page) {
        if (annotationModel == null) {
            return null;
        }
        int operateUIMode = mOfdViewCore.getOperateUIMode();
        Logger.i("AnnotationManager", "delete.getAnnotationAttributeView1");
        int mode = annotationModel.getMode();
        if (operateUIMode == 0 || mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW || mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_SELECT_TEXT) {
            View annotOperationView = mOfdViewCore.getAnnotOperationView(annotationModel);
            if (annotOperationView != null) {
                return annotOperationView;
            }
        }
        Logger.i("AnnotationManager", "delete.getAnnotationAttributeView2");
        View view = LayoutInflater.from(mOfdViewCore.getContext()).inflate(R.layout.dorvador_operation, null);
        try {
            TextView deleteView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "delete"));
            TextView shareView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "share"));
            TextView facadeView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "facade"));
            TextView copyView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "copy"));
            TextView maskView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "mask"));
            TextView editView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "edit"));
            TextView lookView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "look"));
            TextView verifyView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "verify"));
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView3" + deleteView);
            // One listener serves every button. Only delete, look and verify act; every click,
            // including share, facade, copy, mask and edit, ends by dismissing the operation view.
            // A model whose boundary is null ignores clicks entirely.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (annotationModel.getBoundary() == null) {
                        return;
                    }
                    int id = v.getId();
                    Logger.i("AnnotationManager", "delete.getAnnotationAttributeView4"
                            + (id == Utils.getResourceId(mOfdViewCore.getContext(), "delete")));
                    if (id == Utils.getResourceId(mOfdViewCore.getContext(), "delete")) {
                        // An unsaved annotation exists only in the core's current model, so it is
                        // cleared; a saved one is deleted from its page by id.
                        if (annotationModel.isNoSave()) {
                            mOfdViewCore.clearAnnotationModel();
                        } else {
                            mOfdViewCore.deleteAnnotation(page, annotationModel.getId());
                        }
                    } else if (id == Utils.getResourceId(mOfdViewCore.getContext(), "look")) {
                        mOfdViewCore.lookReviseRemark(annotationModel.getPage(), annotationModel.getId());
                    } else if (id == Utils.getResourceId(mOfdViewCore.getContext(), "verify")) {
                        VerifyInfo info = mOfdViewCore.signatureVerifyById(annotationModel.getSignatureId());
                        mOfdViewCore.disappearAnnotationOperation();
                        // Verification counts as successful only when the result's verify string
                        // equals "true"; a null result or any other string shows the failure
                        // toast.
                        if (info != null && info.getVerifyRet().equals("true")) {
                            Toast.makeText(mOfdViewCore.getContext(), "验证成功！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mOfdViewCore.getContext(), "验证失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                    mOfdViewCore.disappearAnnotationOperation();
                }
            };
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView5" + deleteView);
            deleteView.setOnClickListener(clickListener);
            shareView.setOnClickListener(clickListener);
            facadeView.setOnClickListener(clickListener);
            copyView.setOnClickListener(clickListener);
            maskView.setOnClickListener(clickListener);
            editView.setOnClickListener(clickListener);
            lookView.setOnClickListener(clickListener);
            verifyView.setOnClickListener(clickListener);
            // Buttons not made visible here keep whatever visibility the layout gives them. A
            // signed stamp shows only verify, ahead of all mode checks.
            if (mOfdViewCore.isSignStamp(annotationModel)) {
                verifyView.setVisibility(View.VISIBLE);
            } else if (operateUIMode == 2 && mode != OFDView.MODE_LINE && mode != OFDView.MODE_ARROW) {
                if (!annotationModel.isLongPress()) {
                    return null;
                }
                deleteView.setVisibility(View.VISIBLE);
            } else {
                // Modes 16 to 22 also offer look, mode 32 offers nothing, and every other mode,
                // including the add method's 39, offers only delete.
                switch (mode) {
                    case OFDView.MODE_PURPOSE:
                        // no operation is offered for this mode
                        break;
                    case OFDView.MODE_REVISE_RECT_HIGH_LIGHT:
                    case OFDView.MODE_REVISE_HIGH_LIGHT:
                    case OFDView.MODE_REVISE_DELETE_LINE:
                    case OFDView.MODE_REVISE_INSERT:
                    case OFDView.MODE_REVISE_REPLACE:
                    case OFDView.MODE_REVISE_MOVE_OUT:
                    case OFDView.MODE_REVISE_MOVE_IN:
                        deleteView.setVisibility(View.VISIBLE);
                        lookView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        deleteView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView6" + e.getMessage());
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the text-selection operation view, preferring one from the core. In the default
     * layout every button shares one listener, but only delete acts, clearing the current model;
     * delete is the only button made visible.
     */
    private View getSelectTextOperationViewNormal(AnnotationModel annotationModel) {
        View annotOperationView = mOfdViewCore.getAnnotOperationView(annotationModel);
        if (annotOperationView != null) {
            return annotOperationView;
        }
        View view = LayoutInflater.from(mOfdViewCore.getContext()).inflate(R.layout.dorvador_operation_select, null);
        try {
            TextView deleteView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "delete"));
            TextView copyView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "copy"));
            TextView shareView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "share"));
            TextView highlightView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "highlight"));
            TextView underlineView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "underline"));
            TextView lineThroughView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "lineThrough"));
            TextView remarkView = view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "remark"));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == Utils.getResourceId(mOfdViewCore.getContext(), "delete")) {
                        mOfdViewCore.clearAnnotationModel();
                    }
                }
            };
            deleteView.setOnClickListener(clickListener);
            copyView.setOnClickListener(clickListener);
            shareView.setOnClickListener(clickListener);
            highlightView.setOnClickListener(clickListener);
            underlineView.setOnClickListener(clickListener);
            lineThroughView.setOnClickListener(clickListener);
            remarkView.setOnClickListener(clickListener);
            deleteView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /*
     * Handles page touches for two jobs: finding document text under a tap to open a text-selection
     * annotation, and erasing ink annotations with an eraser. Each handler turns screen coordinates
     * into page coordinates through getRealXYPage, whose result holds x, y and the page index, with -1
     * meaning off-page. An eraser gesture must begin with ACTION_DOWN: eraserDown sets mPage, loads
     * that page's erasable annotations into the two eraser lists and starts a new EraserPath, and
     * eraserMove then extends the newest path of that page. Each step tests a circle against the
     * loaded annotations in eraserAnnot, which queues delete or modify tasks, and paints the erased
     * trail into the page's eraser cache bitmap.
     */


    /**
     * Returns true and installs a new mode-5 AnnotationModel on the core only when getTouchText
     * finds non-blank text under the touch. It returns false when mOperation is set, the touch is
     * off any page or no text is found. The 0.5-unit box around the point becomes the model's
     * boundary; for example, a touch mapped to (100, 200) gives (99.75, 199.75, 100.25, 200.25).
     */
    public boolean judgeClickText(MotionEvent event) {
        if (mOperation) {
            return false;
        }
        boolean falg = false;
        initData();

        float[] point = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (point == null) {
            return falg;
        }
        int page = (int) point[2];
        if (page != -1) {
            float left = point[0];
            float top = point[1];
            float width = 0.5f;
            float height = 0.5f;
            OFDRectF ofdRectF = new OFDRectF(left - width / 2, top - height / 2, left + width / 2, top + height / 2);
            // getTouchText repeats the coordinate conversion and searches its own 1-unit box, not
            // the boundary box above.
            List<OFDText> ofdTextList = getTouchText(event);
            if (ofdTextList == null) {
                return false;
            } else {
                // Dismissing only after text is confirmed means a tap on empty space leaves any
                // current annotation operation open.
                mOfdViewCore.disappearAnnotationOperation();
            }
            // Color and width come from the core's settings for mode 5, and the page ratio is the
            // one for the touched page; user name, id and data tag are stamped on the model.
            int denfaultColor = mOfdViewCore.getPaintColor(OFDView.MODE_SELECT_TEXT);
            float denfaultPaintWidth = mOfdViewCore.getPaintWidth(OFDView.MODE_SELECT_TEXT);
            float mPageRadio = mOfdViewCore.getPageRadio(page);
            AnnotationModel annotationModel = new AnnotationModel(page, OFDView.MODE_SELECT_TEXT, denfaultColor, denfaultPaintWidth, mPageRadio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
            annotationModel.setView(getSelectTextOperationViewNormal(annotationModel));
            annotationModel.setOfdTexts(ofdTextList);
            annotationModel.setPathFill(true);
            annotationModel.setDrawBox(true);

            annotationModel.setBoundary(ofdRectF);
            mOfdViewCore.setAnnotationModel(annotationModel);
            falg = true;
            return falg;
        }

        return falg;
    }

    /**
     * Queries document text inside a 1x1 box centred on the touch point and returns the list only
     * if at least one entry has non-blank trimmed text. A null point, page -1, a null list from
     * the core or all-blank text each give null.
     */
    public List<OFDText> getTouchText(MotionEvent event) {
        List<OFDText> ofdTexts = null;
        if (mOperation) {
            return ofdTexts;
        }
        initData();
        float[] point = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (point == null) {
            return ofdTexts;
        }
        int page = (int) point[2];
        if (page != -1) {
            float left = point[0];
            float top = point[1];
            float width = 1;
            float height = 1;
            OFDRectF ofdRectF = new OFDRectF(left - width / 2, top - height / 2, left + width / 2, top + height / 2);

            ofdTexts = mOfdViewCore.getDocumentTextInfo(page, ofdRectF, 0);
            if (ofdTexts == null) {
                ofdTexts = null;
            } else {
                StringBuffer textContent = new StringBuffer();
                for (int i = 0; i < ofdTexts.size(); i++) {
                    OFDText ofdText = ofdTexts.get(i);
                    // An entry whose text lookup throws is logged and skipped, so one bad entry
                    // does not end the scan.
                    try {
                        String contentStr = ofdText.getText().trim();
                        if (!TextUtils.isEmpty(contentStr)) {
                            textContent.append(contentStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Blank-only results become null, so callers need a single null check to know
                // whether real text was hit.
                if (!TextUtils.isEmpty(textContent.toString())) {
                    ofdTexts = ofdTexts;
                } else {
                    ofdTexts = null;
                }
            }

        }

        return ofdTexts;
    }

    /**
     * Same lookup as getTouchText but with a 20x20 box, so it catches text near the point and not
     * only exactly under it. For example, a touch mapped to (50, 50) searches (40, 40, 60, 60).
     */
    public List<OFDText> getDownText(MotionEvent event) {
        List<OFDText> ofdTexts = null;
        if (mOperation) {
            return ofdTexts;
        }
        initData();
        float[] point = mOfdViewCore.getRealXYPage(event.getX(), event.getY());
        if (point == null) {
            return ofdTexts;
        }
        int page = (int) point[2];
        if (page != -1) {
            float left = point[0];
            float top = point[1];
            float width = 20;
            float height = 20;
            OFDRectF ofdRectF = new OFDRectF(left - width / 2, top - height / 2, left + width / 2, top + height / 2);
            ofdTexts = mOfdViewCore.getDocumentTextInfo(page, ofdRectF, 0);
            if (ofdTexts == null) {
                ofdTexts = null;
            } else {
                StringBuffer textContent = new StringBuffer();//有数据就获取(用于判断内容为空)
                for (int i = 0; i < ofdTexts.size(); i++) {
                    OFDText ofdText = ofdTexts.get(i);
                    try {
                        String contentStr = ofdText.getText().trim();
                        if (!TextUtils.isEmpty(contentStr)) {
                            textContent.append(contentStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (!TextUtils.isEmpty(textContent.toString())) {
                    ofdTexts = ofdTexts;
                } else {
                    ofdTexts = null;
                }
            }

        }

        return ofdTexts;
    }

    //笔迹橡皮擦
    public void eraserMotionEvent(MotionEvent motionEvent) {
        // Finger touches are dropped unless finger writing is enabled; other tool types always
        // reach the eraser. ACTION_UP does nothing, so the path and its last point stay until the
        // next ACTION_DOWN starts a new path.
        if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER && !mOfdViewCore.isFingerWriteTouch()) {
            //手指书写没有开启
            return;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eraserDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                eraserMove(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * Starts an eraser gesture: reloads the page's erasable annotations, appends a new EraserPath
     * to that page's list in the core map, creating the list on first use, erases at the down
     * point and stamps a dot into the eraser cache bitmap before a redraw.
     */
    private void eraserDown(MotionEvent motionEvent) {
        initData();
        float[] point = mOfdViewCore.getRealXYPage(motionEvent.getX(), motionEvent.getY());
        if (point == null) {
            return;
        }
        int page = (int) point[2];
        // Stored even when it is -1, so eraserMove ignores moves of a gesture that began off any
        // page.
        mPage = page;

        if (mPage == -1) {
            return;
        }
        getPagePenAnnots(mPage, mEraserAnnotationModels, mEraserOFDAnnotations);

        List<EraserPath> eraserPaths = mOfdViewCore.getMapEraserPaths().get(mPage);
        if (eraserPaths == null) {
            eraserPaths = new ArrayList<>();
            mOfdViewCore.getMapEraserPaths().put(mPage, eraserPaths);
        }

        float width = mOfdViewCore.getPaintWidth(OFDView.MODE_ERASER);

        // ratio converts page units to cache-bitmap pixels. The configured width is used as is on
        // the bitmap and divided by ratio for the page-space path: with ratio 2 and width 20 the
        // path stores width 10 while the bitmap dot is 20 pixels wide.
        float ratio = mOfdViewCore.getPageRadio(mPage) / mOfdViewCore.getZoom();
        Path path = new Path();
        path.moveTo(point[0], point[1]);
        EraserPath eraserPath = new EraserPath(mPage, path, width / ratio);
        eraserPath.lastX = point[0];
        eraserPath.lastY = point[1];
        eraserPaths.add(eraserPath);

        Circle circle = new Circle();
        // The circle takes the page from point[2], the down position and the page-space width; it
        // is the hit area tested in eraserAnnot.
        circle.setValue((int) point[2], eraserPath.lastX, eraserPath.lastY, eraserPath.width);


        // A null previous circle means only this circle's own area is tested on the down event.
        eraserAnnot(null, circle, mPage);
        mLastCircle = new Circle();
        // Remembered as the previous step for the first move.
        mLastCircle.setValue(circle);

        PagePart pagePart = mOfdViewCore.getCacheManager().getEraserCaches(mPage);
        if (pagePart != null) {
            Bitmap bitmap = pagePart.getContentBitmap();
            // A cache without a bitmap returns early, which also skips the redraw for this step.
            if (bitmap == null) {
                return;
            }
            Canvas canvas = new Canvas(bitmap);

            // When pages are drawn by content box, the canvas is shifted by the box's top-left
            // corner, scaled by ratio, so page coordinates land on the cropped bitmap.
            if (mOfdViewCore.isContentBox()) {
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                    canvas.translate(-pageWH.getContentBox().left * ratio, -pageWH.getContentBox().top * ratio);
                }
            }

            Paint paint = mOfdViewCore.getEraserPaint();
            paint.setStrokeWidth((width));
            canvas.drawPoint(point[0] * ratio, point[1] * ratio, paint);
        }

        mOfdViewCore.redraw();

    }

    /**
     * Extends the newest EraserPath of mPage, so it depends on eraserDown having run for this
     * gesture. Each move point is converted, tested against annotations and joined to the stored
     * last point both in the path and on the cache bitmap.
     */
    private void eraserMove(MotionEvent motionEvent) {
        initData();
        if (mPage == -1) {
            return;
        }


        List<EraserPath> eraserPaths = mOfdViewCore.getMapEraserPaths().get(mPage);
        if (eraserPaths != null && eraserPaths.size() > 0) {
            EraserPath eraserPath = eraserPaths.get(eraserPaths.size() - 1);
            Path path = eraserPath.path;
            if (path != null) {

                float[] point = mOfdViewCore.getRealXYPage(motionEvent.getX(), motionEvent.getY());

                if (point == null) {
                    return;
                }

                path.lineTo(point[0], point[1]);

                Circle circle = new Circle();
                circle.setValue((int) point[2], point[0], point[1], eraserPath.width);

                // Passing mLastCircle widens the hit area to the union of the previous and current
                // circles, covering the whole swept segment.
                eraserAnnot(mLastCircle, circle, mPage);
                mLastCircle = new Circle();
                mLastCircle.setValue(circle);

                // Computed again on every move, so a zoom change during the gesture is applied to
                // the next segment drawn.
                float ratio = mOfdViewCore.getPageRadio(mPage) / mOfdViewCore.getZoom();
                PagePart pagePart = mOfdViewCore.getCacheManager().getEraserCaches(mPage);
                if (pagePart != null) {
                    Bitmap bitmap = pagePart.getContentBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    Canvas canvas = new Canvas(bitmap);

                    if (mOfdViewCore.isContentBox()) {
                        PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                        if (pageWH != null) {
                            canvas.translate(-pageWH.getContentBox().left * ratio, -pageWH.getContentBox().top * ratio);
                        }
                    }

                    Paint paint = mOfdViewCore.getEraserPaint();
                    // Page-space width times ratio gives back the same pixel width that eraserDown
                    // used for its dot.
                    paint.setStrokeWidth((eraserPath.width * ratio));
                    canvas.drawLine(eraserPath.lastX * ratio, eraserPath.lastY * ratio, point[0] * ratio, point[1] * ratio, paint);
                }
                // The last point advances even when the page has no eraser cache, so the next
                // segment starts from here.
                eraserPath.lastX = point[0];
                eraserPath.lastY = point[1];


                mOfdViewCore.redraw();
            }
        }
    }

    /**
     * Tests every loaded annotation whose boundary contains the circle centre; the eraser listener
     * is told about each such hit, but only mode-34 models are split. Each OFDPath in the
     * appearance is checked against the swept circle area, and paths touched are removed. Removing
     * all paths queues task code 2 with the old annotation; removing some queues task code 3 with
     * the old and edited copies.
     */
    private void eraserAnnot(Circle lastCircle, Circle circle, int page) {
        if (mEraserAnnotationModels.size() <= 0) {
            return;
        }
        //筛选掉有交集的批注
        AnnotationModel remove = null;
        for (AnnotationModel annotationModel : mEraserAnnotationModels) {
            OFDRectF boundary = annotationModel.getBoundary();
            if (boundary.contains(circle.x, circle.y)) {
                //split & modify
                if (mOfdViewCore.getOnEraserAnnotationListener() != null) {
                    mOfdViewCore.getOnEraserAnnotationListener().onEraserAnnot(annotationModel);
                }
                if (annotationModel.getMode() != OFDView.MODE_PEN_SVG) {
                    continue;
                }
                if (annotationModel.getMode() == OFDView.MODE_PEN_SVG) {
                    List<GraphicUnit> appearance = annotationModel.getAppearance();
                    if (appearance == null) {
                        continue;
                    }
                    //被橡皮擦擦到的graphicUnit
                    List<GraphicUnit> simpleGraphicUnit = new ArrayList<>();
                    RectF circleRectF = null;
                    if (lastCircle == null) {
                        circleRectF = circle.getRectF();
                    } else {
                        circleRectF = lastCircle.getRectF();
                        circleRectF.union(circle.getRectF());
                    }

                    // Moves the swept area into the annotation's local coordinates, relative to
                    // the boundary's top-left corner, before comparing with appearance units.
                    circleRectF.offset(-boundary.left, -boundary.top);
                    for (GraphicUnit graphicUnit : appearance) {
                        if (graphicUnit instanceof OFDPath) {
                            RectF newCircleRectF = new RectF(circleRectF);
                            OFDRectF graphicUnitBoundary = new OFDRectF(graphicUnit.getBoundary());
                            if (Utils.isIntersect(graphicUnitBoundary, new OFDRectF(newCircleRectF))) {
                                // Then into the path's own local coordinates, relative to its
                                // bounds, before comparing with its points.
                                newCircleRectF.offset(-graphicUnitBoundary.left, -graphicUnitBoundary.top);
                                float[] CTM = graphicUnit.getCTM();
                                Matrix matrix = null;
                                Matrix invertMatrix = null;
                                // A matrix is built only for a CTM that is not the identity; each
                                // segment box is then mapped through it before the overlap test.
                                if (CTM != null && !MatrixUitls.isOriginalMatrix(CTM)) {
                                    matrix = MatrixUitls.CTMToMatrix(CTM);
                                    invertMatrix = new Matrix();
                                    matrix.invert(invertMatrix);
                                }
                                List<PointF> pointFS = null;
                                PointF preOfdPointF = null;
                                OFDPath ofdPath = (OFDPath) graphicUnit;
                                pointFS = ofdPath.getPointFS();
                                // Points are parsed from the path data when the path holds no
                                // point list.
                                if (pointFS == null) {
                                    pointFS = PathUtils.analyzePenPathDate(ofdPath.getPathData());
                                }
                                for (int i = 0; i < pointFS.size(); i++) {
                                    PointF ofdPointF = pointFS.get(i);
                                    if (preOfdPointF == null) {
                                        // The first point is tested alone: lying inside the circle
                                        // box is enough to mark the path.
                                        if (newCircleRectF.contains(ofdPointF.x, ofdPointF.y)) {
                                            simpleGraphicUnit.add(graphicUnit);
                                        }
                                    } else {
                                        RectF pathRectF = null;
                                        // Each later point forms a box with the previous one,
                                        // ordered so left is not greater than right and top not
                                        // greater than bottom; an equal coordinate gets one extra
                                        // unit so a vertical or horizontal segment still has area.
                                        // For example, points (3, 5) and (3, 9) give the box (3,
                                        // 5, 4, 9).
                                        if (preOfdPointF.x < ofdPointF.x) {
                                            pathRectF = new RectF(preOfdPointF.x, preOfdPointF.y, ofdPointF.x, ofdPointF.y);
                                        } else if (preOfdPointF.x == ofdPointF.x) {
                                            pathRectF = new RectF(preOfdPointF.x, preOfdPointF.y, ofdPointF.x + 1, ofdPointF.y);
                                        } else {
                                            pathRectF = new RectF(ofdPointF.x, ofdPointF.y, preOfdPointF.x, preOfdPointF.y);
                                        }

                                        if (preOfdPointF.y < ofdPointF.y) {
                                            pathRectF = new RectF(pathRectF.left, preOfdPointF.y, pathRectF.right, ofdPointF.y);
                                        } else if (preOfdPointF.y == ofdPointF.y) {
                                            pathRectF = new RectF(pathRectF.left, preOfdPointF.y, pathRectF.right, ofdPointF.y + 1);
                                        } else {
                                            pathRectF = new RectF(pathRectF.left, ofdPointF.y, pathRectF.right, preOfdPointF.y);
                                        }
                                        if (matrix != null) {
                                            Path path = new Path();
                                            path.addRect(pathRectF, Path.Direction.CW);
                                            path.transform(matrix);
                                            path.computeBounds(pathRectF, false);
                                        }
                                        // RectF.intersect also shrinks pathRectF to the overlap,
                                        // which does not matter because a new box is built for the
                                        // next segment.
                                        if (pathRectF.intersect(newCircleRectF)) {
                                            simpleGraphicUnit.add(graphicUnit);
                                        }
                                    }
                                    preOfdPointF = new PointF(ofdPointF.x, ofdPointF.y);
                                }
                            }
                        }
                    }
                    List<GraphicUnit> saveGraphicUnits = new ArrayList<>();
                    saveGraphicUnits.addAll(appearance);
                    // removeAll drops every occurrence, so a path marked by several segments still
                    // leaves the survivor list.
                    saveGraphicUnits.removeAll(simpleGraphicUnit);
                    // No path survives, so the whole annotation is queued for deletion and the
                    // model is marked to leave the eraser list, keeping later steps from testing
                    // it again.
                    if (saveGraphicUnits.size() == 0) {//删除
                        if (mOfdViewCore.getAnnotAsyncTask() != null) {
                            OFDAnnotation oldAnnotation = null;
                            for (OFDAnnotation ofdAnnotation : mEraserOFDAnnotations) {
                                // Models and source annotations are paired by page and id, not by
                                // list position.
                                if (ofdAnnotation.getPage() == annotationModel.getPage() && ofdAnnotation.getId() == annotationModel.getId()) {
                                    oldAnnotation = ofdAnnotation;
                                }
                            }
                            if (oldAnnotation != null) {
                                mOfdViewCore.getAnnotAsyncTask().addAnnotTask(2, page, oldAnnotation.copy(), null, annotationModel, null, true);
                            }
                        }
                        remove = annotationModel;

                    } else if (simpleGraphicUnit.size() > 0) {
                        OFDAnnotation oldAnnotation = new OFDAnnotation();
                        for (OFDAnnotation ofdAnnotation : mEraserOFDAnnotations) {
                            if (ofdAnnotation.getPage() == annotationModel.getPage() && ofdAnnotation.getId() == annotationModel.getId()) {
                                oldAnnotation = ofdAnnotation;
                            }
                        }

                        OFDAnnotation oldAnnotationCopy = oldAnnotation.copy();
                        // The live appearance list is edited in place, so the model keeps only
                        // surviving paths; the copy taken just before holds the pre-erase state
                        // passed with task code 3.
                        appearance.removeAll(simpleGraphicUnit);
                        oldAnnotation.setAppearance((ArrayList) appearance);
                        if (mOfdViewCore.getAnnotAsyncTask() != null && oldAnnotation != null && oldAnnotationCopy != null) {
                            mOfdViewCore.getAnnotAsyncTask().addAnnotTask(3, page, oldAnnotationCopy, oldAnnotation.copy(), annotationModel, null, true);
                        }

                    }
                }
            }
        }
        // remove(null) leaves the list unchanged when no annotation was fully erased in this step.
        mEraserAnnotationModels.remove(remove);

    }

    /**
     * Clears and refills both lists with the page's annotations that are neither read-only nor
     * sign stamps. Mode-34 models go into the lists together with their source annotation. Mode-7
     * models are hidden on the page and appended to the core's pen map for that page instead, and
     * when any were, updateEraserAnnot refreshes the page once after the loop.
     */
    public void getPagePenAnnots(int page, List<AnnotationModel> annotationModels, List<OFDAnnotation> ofdAnnotations) {
        annotationModels.clear();
        ofdAnnotations.clear();
        List<OFDAnnotation> ofdAnnotationList = mOfdViewCore.getOFDAnnotationByPage(page);
        boolean runPen = false;
        for (OFDAnnotation ofdAnnotation : ofdAnnotationList) {
            // The eraser listener is passed to the read-only check, so it takes part in deciding
            // which annotations are skipped.
            if (Utils.isReadOnly(mOfdViewCore, ofdAnnotation, mOfdViewCore.getOnEraserAnnotationListener())) {
                continue;
            }
            if (mOfdViewCore.isSignStamp(ofdAnnotation)) {
                continue;
            }
            // Annotations that give no model are skipped, as are models of any mode other than 7
            // and 34.
            AnnotationModel annotationModelInside = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
            if (annotationModelInside != null) {
                if (annotationModelInside.getMode() == OFDView.MODE_PEN || annotationModelInside.getMode() == OFDView.MODE_PEN_SVG) {
                    if (annotationModelInside.getMode() == OFDView.MODE_PEN) {
                        mOfdViewCore.setAnnotationVisible(page, annotationModelInside.getId(), false, false);
                        List<AnnotationModel> pageAnnots = mOfdViewCore.getMapPenAnnots().get(page);
                        if (pageAnnots == null) {
                            pageAnnots = new ArrayList<>();
                            mOfdViewCore.getMapPenAnnots().put(page, pageAnnots);
                        }
                        pageAnnots.add(annotationModelInside);
                        runPen = true;
                    } else {
                        annotationModels.add(annotationModelInside);
                        ofdAnnotations.add(ofdAnnotation);
                    }
                }
            }
        }
        if (runPen) {
            mOfdViewCore.updateEraserAnnot(page);
        }
    }

    /*
     * Edits the active annotation model as one touch gesture runs. On down it records the start
     * boundary and refreshes the rotation center, on move it resizes, moves, rotates or re-selects
     * text, and on up it corrects the boundary for rotation, stores or redraws the result and resets
     * the gesture state. The three phases share the instance fields. mOperationPoint and
     * mOperationFlag must be set before the down event, and mMoveX/mMoveY carry the last anchor
     * position from one move to the next. Each phase reads either the temporary copy of boundary,
     * angle, page and rotate center or the saved copy, as isTempChange says.
     */


  /**
   * Dispatches one MotionEvent for the annotation being edited and does nothing while no
   * annotation model is active. mOperationFlag chooses the family of edit: 2 drags text-selection
   * handles, 4 has its own handle set, and any other value resizes, rotates or moves the box.
   * mOperationPoint chooses the handle: -1 and -2 move a whole box, 0 to 7 resize, 9 moves the
   * pointer point in mode 38, and 10 rotates.
   */
  private void operationPointMotionEvent(MotionEvent motionEvent) {
    AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
    if (annotationModel == null) return;
    // This width is passed to every getChangeBoundary call, and half of it becomes the edge margin
    // when the box changes page.
    float width = annotationModel.getWidth();
    //模式38使用边框宽度
    int mode = annotationModel.getMode();
    if (mode == OFDView.MODE_NOTE_BOX) {
      width = annotationModel.getFramewidth();
    }

    OFDRectF temBoundary;
    double temAngel;
    // mPage is reloaded from the model on every event. A page switch made during a move therefore
    // lasts only because it is also written to the model with setPage or setTempPage.
    if (annotationModel.isTempChange()) {//是否为临时移动
      temBoundary = annotationModel.getTemBoundary();
      temAngel = annotationModel.getTempTheta();
      mPage = annotationModel.getTempPage();
    } else {
      temBoundary = annotationModel.getBoundary();
      temAngel = annotationModel.getTheta();
      mPage = annotationModel.getPage();
    }
    // Only DOWN, UP and MOVE are matched here. Any other action, including CANCEL, leaves the
    // state as it is.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Keeps the parent from taking over the gesture while the annotation is dragged. ACTION_UP
        // gives the events back.
        if (mOfdViewCore.getParent() != null) {
          mOfdViewCore.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // For text selection the boundary is rebuilt to span the selected texts, from the first
        // text's left/top to the last text's right/bottom. For example, a first text at
        // (10,20,30,40) and a last text at (50,60,90,80) give (10,20,90,80).
        if (mOperationFlag == 2) {
          List<OFDText> ofdTexts = annotationModel.getOfdTexts();
          if (ofdTexts != null && ofdTexts.size() > 0) {
            OFDRectF beginBoundary = ofdTexts.get(0).getBoundary();
            OFDRectF endBoundary = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
            temBoundary.left = beginBoundary.left;
            temBoundary.top = beginBoundary.top;
            temBoundary.right = endBoundary.right;
            temBoundary.bottom = endBoundary.bottom;
            annotationModel.setBoundary(temBoundary);
          }
          //按下时显示放大镜
          if (mOperationPoint == 0) {
            // The magnifier sits 100 px below the finger for handle 0 and 100 px above it for
            // handle 7, so the finger does not cover it.
            mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(),
                    motionEvent.getY() + 100);
          } else if (mOperationPoint == 7) {
            mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(),
                    motionEvent.getY() - 100);
          }
        } else {
          // Keeps a copy of the boundary as it was at down, because ACTION_UP compares the final
          // width with it to get the mode 39 text scale.
          annotationModel.setModify(true);
          mOldBoundary = new OFDRectF(temBoundary);

          // A whole-box move or a rotation first brings the stored rotation center in line with
          // the box's current center, so the angle is applied around an up-to-date point.
          if (mOperationPoint == -1 || mOperationPoint == 10) {
            //旋转中心
            OFDRectF newRect = new OFDRectF(temBoundary);
            // The copy is shifted into content-box coordinates before the page-to-view conversion,
            // and the stored boundary stays unshifted.
            if (mOfdViewCore.isContentBox()) {
              PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
              if (pageWH != null) {
                newRect.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
              }
            }
            float[] currentRotatePoint = mOfdViewCore.getZoomXYPage(mPage,
                    newRect.centerX(), newRect.centerY());
            float frxOFDCenterX = annotationModel.getRotateCenterX();
            float frxOFDCenterY = annotationModel.getRotateCenterY();
            PointF rotateCenterPoint = new PointF(frxOFDCenterX, frxOFDCenterY);

            // The box center in view pixels is turned about the rotate center by the current
            // angle. The gap between the two points, divided by pageRadio, is a distance in page
            // units that the whole box is moved by. For example, a center at (200,100), a turned
            // point at (190,110) and pageRadio 2 give disx 5 and disy -5, so left and right drop
            // by 5 and top and bottom rise by 5.
            PointF newPoint = Utils.calcNewPoint(
                    new PointF(currentRotatePoint[0], currentRotatePoint[1]),
                    rotateCenterPoint,
                    temAngel);
            //获取当前比例
            float pageRadio = mOfdViewCore.getPageRadio(mPage);
            float disx = (currentRotatePoint[0] - newPoint.x) / pageRadio;
            float disy = (currentRotatePoint[1] - newPoint.y) / pageRadio;
            temBoundary.left -= disx;
            temBoundary.top -= disy;
            temBoundary.right -= disx;
            temBoundary.bottom -= disy;

            annotationModel.setRotateCenterX(newPoint.x);
            annotationModel.setRotateCenterY(newPoint.y);
            // Handle 10 also publishes the angle and the center for display while rotating.
            // ACTION_UP clears it with null.
            if (mOperationPoint == 10) {
              RotateDegreeModel model = new RotateDegreeModel(mPage, newPoint.x, newPoint.y, temAngel);
              mOfdViewCore.setRotateDegreeModel(model);
            }
          }
        }
        // Sets the anchor that the first move measures its distance from.
        mMoveX = motionEvent.getX() + offsetX;
        mMoveY = motionEvent.getY() + offsetY;
        break;
      }
      case MotionEvent.ACTION_UP: {

        if (mOfdViewCore.getParent() != null) {
          mOfdViewCore.getParent().requestDisallowInterceptTouchEvent(false);
        }
        //重新生成等比例文字图片
        if (mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
          // Mode 39 handles 3 and 4 rebuild the text bitmap for an unsaved annotation. This is the
          // same call as during move, with its last argument true. The bitmap is kept only if it
          // is non-null and pages[0] is not -1 or the bitmap is not recycled.
          if (mOperationPoint == 3 ||
                  mOperationPoint == 4) {
            if (annotationModel.isNoSave()) {
              int[] pages = new int[1];
              Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, pages, true, true, true);
              if (bitmap != null && (pages[0] != -1 || !bitmap.isRecycled())) {
                annotationModel.setBitmap(bitmap);
              }
            }
          }
        }


        //特殊处理
        if (mode == OFDView.MODE_REPLACE || mode == OFDView.MODE_INSERT) {
          // exitTemp runs before the temporary/saved choice below, so for modes 48 and 49 that
          // choice sees the state after exitTemp.
          annotationModel.exitTemp();
        }


        //隐藏放大镜
        mOfdViewCore.updateMagnifier(null, 0, 0);
        // Clears both overlays the gesture may have shown: the magnifier and the rotation display.
        mOfdViewCore.setRotateDegreeModel(null);

        OFDRectF newBoundary;
        double newAngel;
        float newRX;
        float newRY;
        // The boundary, angle and center are read again here because the move phase may have put
        // new boundary objects on the model.
        if (annotationModel.isTempChange()) {
          newBoundary = annotationModel.getTemBoundary();
          newAngel = annotationModel.getTempTheta();
          newRX = annotationModel.getTempRotateCenterX();
          newRY = annotationModel.getTempRotateCenterY();
        } else {
          newBoundary = annotationModel.getBoundary();
          newAngel = annotationModel.getTheta();
          newRX = annotationModel.getRotateCenterX();
          newRY = annotationModel.getRotateCenterY();

        }
        // The correction is worked out on a copy so that the content-box shift does not reach the
        // stored boundary.
        OFDRectF cur = new OFDRectF(newBoundary);

        //文本自适应缩放比例
        if (mode == OFDView.MODE_EQUAL_SCALE_TEXT && mOldBoundary != null) {
          // Only the corner-like handles 0, 2, 5 and 7 change the text scale, as final width /
          // width at down. For example, 150 / 100 gives 1.5. temBoundary is the boundary read when
          // this up event started.
          if (mOperationPoint == 0 || mOperationPoint == 2 || mOperationPoint == 5 || mOperationPoint == 7) {
            float scalePenXW = temBoundary.width() / mOldBoundary.width();
            annotationModel.setTextScale(scalePenXW);
          }
        }
        //按旋转中心修正边框位置
        if (mOfdViewCore.isContentBox()) {
          PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
          if (pageWH != null) {
            cur.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
          }
        }
        float[] currentRotatePoint = mOfdViewCore.getZoomXYPage(mPage, cur.centerX(), cur.centerY());
        PointF rotateCenterPoint = new PointF(newRX, newRY);
        PointF newPoint = Utils.calcNewPoint(
                new PointF(currentRotatePoint[0], currentRotatePoint[1]),
                rotateCenterPoint,
                newAngel
        );
        float pageRadio = mOfdViewCore.getPageRadio(mPage);
        float v = currentRotatePoint[0] - newPoint.x;
        float disX = v / pageRadio;
        float v2 = currentRotatePoint[1] - newPoint.y;
        float disY = v2 / pageRadio;
        newBoundary.left -= disX;
        newBoundary.top -= disY;
        newBoundary.right -= disX;
        newBoundary.bottom -= disY;
        annotationModel.setRotateCenterX(newPoint.x);
        annotationModel.setRotateCenterY(newPoint.y);

        // Ends the manual-boundary state that every move event turns on.
        annotationModel.setChangeBoundary(false);
        // The long-press flag is read now because the model is replaced by a rebuilt one further
        // down.
        boolean isLongPress = annotationModel.isLongPress();
        // Unsaved annotations and modes 50/51 are only redrawn and nothing is stored. Mode 50
        // first sets up the pen note canvas again.
        if (annotationModel.isNoSave() || mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {

          if (mode == OFDView.MODE_NOTE_PEN) {
            mOfdViewCore.initPenNoteCanvas();
          }

          //重新全绘制一遍
          mOfdViewCore.redraw();
          mOfdViewCore.redrawNoteView();
        } else {
          // A whole-box move in modes 27, 33 or 39 writes the new boundary straight into the
          // stored annotation. All other cases go through saveAnnotationModel.
          if (mOperationPoint == -1 && (mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT)) {
            OFDRectF bd;
            if (annotationModel.isTempChange()) {
              bd = annotationModel.getTemBoundary();
            } else {
              bd = annotationModel.getBoundary();
            }
            OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByID(annotationModel.getPage(), annotationModel.getId());
            if (annotation != null) {
              annotation.setBoundary(bd);
              // The page has changed when the saved page differs from the temporary page. The old
              // entry is deleted before the copy is added on mPage. The model then takes the new
              // page and id, so the lookup below finds the moved annotation.
              if (annotationModel.getPage() != annotationModel.getTempPage()) {
                //跨页时删除旧注解并在新页添加
                annotation.setPage(mPage);
                mOfdViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId(), false);
                long id = mOfdViewCore.addAnnotation(mPage, annotation, false, null);
                mOfdViewCore.updateMultiBoundary(Arrays.asList(annotationModel.getPage(), mPage));
                annotationModel.setPage(mPage);
                annotationModel.setId(id);
              } else {
                // On the same page the stored annotation is changed in place and keeps its id.
                mOfdViewCore.modifyAnnotation(annotation.getPage(), annotation, true, null);
              }
            }
          } else {
            mOfdViewCore.saveAnnotationModel();
          }

          // Rebuilds the model from what was just stored on mPage, puts the long-press flag back
          // and attaches a fresh attribute view, so later edits start from the stored state.
          OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByID(mPage, annotationModel.getId());
          if (annotation != null) {
            AnnotationModel newAnnoto = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
            newAnnoto.setLongPress(isLongPress);
            View view = getAnnotationAttributeView(newAnnoto, mPage);
            newAnnoto.setView(view);
            mOfdViewCore.setAnnotationModel(newAnnoto);
            mOfdViewCore.setOperateView(view);
          }

        }

        // Resets the gesture state so the next down starts clean. mPage goes back to -1 and the
        // down point back to NaN.
        mPage = -1;
        mOperation = false;
        mOperationPoint = -1;
        mOperationFlag = 0;
        mMoveDownX = Float.NaN;
        mMoveDownY = Float.NaN;

        int curMode = mOfdViewCore.getMode();
        // Annotation rendering is turned on for positive view modes outside 26, 28 to 31, 38 and
        // 42. For mode 0, negative modes and the listed ones it is turned off.
        if (curMode > 0 && curMode != OFDView.MODE_INSERT_PIC && curMode != OFDView.MODE_SIGN_PIC && curMode != OFDView.MODE_WATER_MARK && curMode != OFDView.MODE_SIGN_NAME && curMode != OFDView.MODE_STAMP && curMode != OFDView.MODE_STAMP_PIC && curMode != OFDView.MODE_NOTE_BOX) {
          mOfdViewCore.enableAnnotationRendering(true);
        } else {
          mOfdViewCore.enableAnnotationRendering(false);
        }

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // Set on every move and cleared at up.
        annotationModel.setChangeBoundary(true);//表示手动修改了边框

        // 实时记录滑动点时的x、y
        float currentX = motionEvent.getX() + offsetX;//算出锚点在页面上的位置
        // The finger position plus offsetX/offsetY is the anchor used both for distances and for
        // the page bounds below.
        float currentY = motionEvent.getY() + offsetY;


        //获取当前比例
        float pageRadio = mOfdViewCore.getPageRadio(mPage);
        // 移动距离换算为页面距离
        float xDistance = (currentX - mMoveX) / pageRadio;
        // Both deltas turn view pixels into page units by dividing by pageRadio. For example, a 30
        // px drag at pageRadio 1.5 is 20 units.
        float yDistance = (currentY - mMoveY) / pageRadio;

        if (mOperationFlag == 2) {
          // Without a size for the page this event returns early. Nothing is redrawn and the
          // anchor keeps its old value.
          float[] whPage = mOfdViewCore.getMapOptimalPagesWH().get(mPage);
          if (whPage == null) return;
          float leftX;
          float rightX;
          float topY;
          float bottomY;
          // Builds the page rectangle in view pixels. In vertical layout the page top is stacked
          // and the left edge is a gap; in horizontal layout the page left is stacked and the top
          // edge is a gap.
          if (mOfdViewCore.isSwipeVertical()) {
            topY = mOfdViewCore.getVerticalPageTop(mPage);
            bottomY = mOfdViewCore.toCurrentScale(whPage[1]) + topY;
            leftX = mOfdViewCore.calculateGabW(mPage, true);
            rightX = mOfdViewCore.toCurrentScale(whPage[0]) + leftX;
          } else {
            leftX = mOfdViewCore.getHorizontalPageLeft(mPage) + mOfdViewCore.calculateGabW(mPage, true);
            topY = mOfdViewCore.calculateGabW(mPage, false);
            bottomY = topY + mOfdViewCore.toCurrentScale(whPage[1]);
            rightX = mOfdViewCore.toCurrentScale(whPage[0]) + leftX;
          }

          //手指在当前页范围内才更新选中文字
          if (currentX > leftX && currentX < rightX &&
                  currentY > topY && currentY < bottomY) {
            // The selection changes only while the finger is inside the page rectangle. Outside it
            // the texts and the boundary stay as they are.
            OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
            List<OFDText> ofdTexts = mOfdViewCore.getDocumentTextInfo(mPage, changeBoundary, 0);
            // The anchor moves on only when texts were found. A drag through empty space therefore
            // adds up from the last position that gave a selection.
            if (ofdTexts != null && ofdTexts.size() != 0) {
              mMoveX = currentX;
              mMoveY = currentY;
              annotationModel.setOfdTexts(ofdTexts);
              temBoundary = changeBoundary;
            } else {
              //未取到文字时，只取手柄处的小区域
              OFDRectF handleRect = mOperationPoint == 0
                      ? new OFDRectF(temBoundary.right - 2.0f, temBoundary.bottom - 2.0f,
                      temBoundary.right, temBoundary.bottom)
                      : mOperationPoint == 7
                      ? new OFDRectF(temBoundary.left, temBoundary.top, temBoundary.left + 2.0f,
                      temBoundary.bottom + 2.0f) : null;
              // Without texts in the changed box, only a 2-unit square at the dragged handle is
              // asked for. A non-null result replaces the selection, and the boundary stays the
              // same.
              List<OFDText> handleTexts = mOfdViewCore.getDocumentTextInfo(mPage, handleRect, 0);
              if (handleTexts != null) {
                annotationModel.setOfdTexts(handleTexts);
              }
            }
            // The boundary is written to the copy this gesture read it from, temporary or saved.
            if (annotationModel.isTempChange()) {
              annotationModel.setTemBoundary(temBoundary);
            } else {
              annotationModel.setBoundary(temBoundary);
            }
            mOfdViewCore.setAnnotationModel(annotationModel);
          }

          if (mOperationFlag == 2) {
            // The page rectangle is moved back by the offsets so it can be tested against the raw
            // event point.
            RectF rectF = new RectF(leftX, topY, rightX, bottomY);
            rectF.offset(-offsetX, -offsetY);
            //移动过程中切换放大镜
            if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
              if (mOperationPoint == 0) {
                mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(), motionEvent.getY() + 100);
              } else if (mOperationPoint == 7) {
                mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(), motionEvent.getY() - 100);
              }
            }
          }
        } else if (mOperationFlag == 4) {
          // Flag 4 acts only on points -1, -2 and 11 to 32. Points -1, 11 to 23 and 26 to 28
          // change the main boundary. Points -2, 24, 25 and 29 to 32 change the note boundary.
          if (mOperationPoint == -1
                  || mOperationPoint == -2
                  || (mOperationPoint >= 11 && mOperationPoint <= 25)
                  || (mOperationPoint >= 26 && mOperationPoint <= 32)) {
            if (mOperationPoint != -2
                    && (mOperationPoint < 24 || mOperationPoint > 25)
                    && (mOperationPoint < 29 || mOperationPoint > 32)) {
              OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
              OFDRectF newRect = new OFDRectF(changeBoundary);
              if (mOfdViewCore.isContentBox()) {
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                  newRect.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
              }
              //更新旋转中心
              float[] rotatePoint = mOfdViewCore.getZoomXYPage(mPage, newRect.centerX(), newRect.centerY());
              if (annotationModel.isTempChange()) {
                annotationModel.setTempRotateCenterX(rotatePoint[0]);
                annotationModel.setTempRotateCenterY(rotatePoint[1]);
              } else {
                annotationModel.setRotateCenterX(rotatePoint[0]);
                annotationModel.setRotateCenterY(rotatePoint[1]);
              }
              // During a temporary change the result goes into both the temporary and the saved
              // boundary.
              if (annotationModel.isTempChange()) {
                annotationModel.setTemBoundary(changeBoundary);
                annotationModel.setBoundary(changeBoundary);
              } else {
                annotationModel.setBoundary(changeBoundary);
              }
            } else {
              OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                      ? annotationModel.getTemNoteBoundary() : annotationModel.getNoteBoundary(),
                      xDistance, yDistance, width, temAngel);
              if (annotationModel.isTempChange()) {
                annotationModel.setTemNoteBoundary(changeBoundary);
              } else {
                annotationModel.setNoteBoundary(changeBoundary);
              }
            }
            // The anchor moves on after every change in this point set.
            mMoveX = currentX;
            mMoveY = currentY;
          }
        } else {
          if (mOperationPoint == 10) {
            //旋转手柄
            float[] realXYPage = mOfdViewCore.getRealXYPage(currentX, currentY, mPage);
            if (realXYPage[2] == mPage) {
              float centerX = temBoundary.centerX();
              float centerY = temBoundary.centerY();
              float dx = realXYPage[0] - centerX;
              float dy = realXYPage[1] - centerY;
              int operateUIMode = mOfdViewCore.getOperateUIMode();
              // Mode 0 measures the angle clockwise from straight up, in the range 0 to 2π. Finger
              // right of the center gives π/2, below gives π, and up-left at (-1,-1) gives 2π −
              // π/4 = 7π/4.
              if (operateUIMode == 0) {
                float realY = realXYPage[1];
                if (realY < centerY) {
                  if (realXYPage[0] < centerX) {
                    temAngel = 2 * Math.PI - Math.atan(dx / dy);
                  } else {
                    temAngel = -Math.atan(dx / dy);
                  }
                } else if (realY >= centerY) {
                  temAngel = Math.PI - Math.atan(dx / dy);
                }
              } else if (operateUIMode == 2) {
                // Mode 2 measures the angle against the box diagonal atan(h/w). For a square box
                // with the finger at (-1,+1) from the center, atan1 is -π/4, and the angle is π/4
                // − π/4 = 0. The 2π is added only when -atan1 is larger than the diagonal angle.
                double atan = Math.atan(temBoundary.height() / temBoundary.width());
                double atan1;
                if (realXYPage[0] <= centerX) {
                  atan1 = Math.atan(dy / dx);
                  if (!(-atan1 <= atan)) {
                    temAngel = atan + atan1 + 2 * Math.PI;
                  } else {
                    temAngel = atan + atan1;
                  }
                } else if (realXYPage[1] <= centerY) {
                  temAngel = atan + Math.PI / 2 - Math.atan(dx / dy);
                } else {
                  atan1 = Math.atan(dy / dx);
                  atan += Math.PI;
                  temAngel = atan + atan1;
                }
              }
              // Any angle whose whole degrees truncate to 0 snaps to exactly 0. For example, 0.01
              // rad (0.57°) becomes 0, but 359.5° stays.
              double angel = (int) Math.toDegrees(temAngel) == 0 ? 0.0 : temAngel;
              if (annotationModel.isTempChange()) {
                annotationModel.setTempTheta(angel);
              } else {
                annotationModel.setTheta(angel);
              }
              RotateDegreeModel model = new RotateDegreeModel(mPage,
                      annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY(), angel);
              mOfdViewCore.setRotateDegreeModel(model);
            }
          } else {
            // Handles other than -1 and -2 are dragged after undoing the rotation. This case uses
            // the rotate center and the finger's page position.
            if (mOperationPoint != -1 && mOperationPoint != -2) {
              //拖动手柄
              PointF rotateCenter = new PointF(annotationModel.getRotateCenterX(),
                      annotationModel.getRotateCenterY());
              float touchX = motionEvent.getX() - mOfdViewCore.getCurrentXOffset();
              float touchY = motionEvent.getY() - mOfdViewCore.getCurrentYOffset();
              float[] touchPage = mOfdViewCore.getRealXYPage(touchX, touchY, mPage);
              PointF touchPoint = new PointF(touchPage[0], touchPage[1]);
              float[] lastPage = mOfdViewCore.getRealXYPage(mMoveX, mMoveY, mPage);
              PointF lastPoint = new PointF(lastPage[0], lastPage[1]);
              //需要将移动距离转换成未旋转之前的距离
              double reverseAngel = 2 * Math.PI - temAngel;
              PointF newPoint1 = Utils.calcNewPoint(touchPoint, rotateCenter, reverseAngel);
              PointF newPoint2 = Utils.calcNewPoint(lastPoint, rotateCenter, reverseAngel);
              float rotateXDistance = newPoint1.x - newPoint2.x;
              float rotateYDistance = newPoint1.y - newPoint2.y;
              // In mode 38, handles 0 to 7 reshape the note boundary with the plain page
              // distances, and handle 9 puts the pointer point under the finger. Both then
              // recompute the note box with calcuNoteBoxAnnotation.
              if (mode == OFDView.MODE_NOTE_BOX) {
                if (mOperationPoint >= 0 && mOperationPoint <= 7) {
                  OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                          ? annotationModel.getTemNoteBoundary()
                          : annotationModel.getNoteBoundary(), xDistance, yDistance, width, temAngel);
                  if (annotationModel.isTempChange()) {
                    annotationModel.setTemNoteBoundary(changeBoundary);
                  } else {
                    annotationModel.setNoteBoundary(changeBoundary);
                  }
                  Utils.calcuNoteBoxAnnotation(annotationModel);
                } else if (mOperationPoint == 9) {
                  if (annotationModel.isTempChange()) {
                    annotationModel.setTemPointX(touchPoint.x);
                    annotationModel.setTemPointY(touchPoint.y);
                  } else {
                    annotationModel.setPointX(touchPoint.x);
                    annotationModel.setPointY(touchPoint.y);
                  }
                  Utils.calcuNoteBoxAnnotation(annotationModel);
                }
              } else {
                // Other modes resize with the unrotated distances.
                OFDRectF changeBoundary = getChangeBoundary(temBoundary, rotateXDistance, rotateYDistance, width, temAngel);
                if (annotationModel.isTempChange()) {
                  annotationModel.setTemBoundary(changeBoundary);
                } else {
                  annotationModel.setBoundary(changeBoundary);
                }
                if (mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
                  // For handles 3 and 4, an unsaved annotation gets its bitmap rebuilt at once. A
                  // saved one is only flagged with setResetEqualText.
                  if (mOperationPoint == 3 || mOperationPoint == 4) {
                    //只有当放大缩小时才会去重新进行等比例换行切换
                    if (annotationModel.isNoSave()) {
                      int[] pages = new int[1];
                      Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, pages, true, true, false);
                      if (bitmap != null && (pages[0] != -1 || !bitmap.isRecycled())) {
                        annotationModel.setBitmap(bitmap);
                      }
                    } else {
                      annotationModel.setResetEqualText(true);
                    }
                  }
                }
              }
            } else if (mode == OFDView.MODE_NOTE_BOX) {
              if (mOperationPoint == -1) {
                //整体移动，同步移动指向点和文本框
                OFDRectF oldRect = new OFDRectF(temBoundary);
                OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
                float moveX = changeBoundary.left - oldRect.left;
                float moveY = changeBoundary.top - oldRect.top;
                OFDRectF noteTem;
                if (annotationModel.isTempChange()) {
                  noteTem = annotationModel.getTemNoteBoundary();
                  annotationModel.setTemPointX(annotationModel.getTemPointX() + moveX);
                  annotationModel.setTemPointY(annotationModel.getTemPointY() + moveY);
                } else {
                  noteTem = annotationModel.getNoteBoundary();
                  annotationModel.setPointX(annotationModel.getPointX() + moveX);
                  annotationModel.setPointY(annotationModel.getPointY() + moveY);
                }
                noteTem.offset(moveX, moveY);
              } else if (mOperationPoint == -2) {
                OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                        ? annotationModel.getTemNoteBoundary() : annotationModel.getNoteBoundary(),
                        xDistance, yDistance, width, temAngel);
                if (annotationModel.isTempChange()) {
                  annotationModel.setTemNoteBoundary(changeBoundary);
                } else {
                  annotationModel.setNoteBoundary(changeBoundary);
                }
              }
              // Runs for both -1 and -2 and brings the note box up to date with what moved.
              Utils.calcuNoteBoxAnnotation(annotationModel);
            } else {
              //直接整个框移动
              if (mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT || mode == OFDView.MODE_INSERT_PIC) {

                // getPageIndex returns -1 when the shifted finger position is on no page, and then
                // the box stays on mPage.
                int newPage = getPageIndex(motionEvent.getX() + offsetX, motionEvent.getY() + offsetY);
                if (newPage != -1) {
                  if (newPage != mPage && mOfdViewCore.getZoomXYPage(mPage, temBoundary.left, temBoundary.top) != null) {

                    //保证手指处在注解的一个位置上
                    float[] xyPage = mOfdViewCore.getRealXYPage(motionEvent.getX(), motionEvent.getY());

                    if (xyPage != null) {
                      // The new left/top is the finger's page position minus the down point.
                      float currentMoveX = xyPage[0] - mMoveDownX;
                      float currentMoveY = xyPage[1] - mMoveDownY;
                      //发生 page 切换时防止 定位 转移至 新页面时超出可布局位置
                      //获取 两边留边的宽度
                      float croSpace = mOfdViewCore.getOperationAnnotMargin();
                      // Allowed area on the new page: croSpace inset on left and right, narrowed
                      // to the content box when that is in use.
                      PageWH pageWH = mOfdViewCore.getPageInfoMap().get(newPage);
                      float pageWidth = pageWH.getWidth() - croSpace;
                      float pageHeight = pageWH.getHeight();
                      float startX = croSpace;
                      float startY;
                      if (mOfdViewCore.isContentBox()) {
                        //采用 boundary
                        startX = pageWH.getContentBox().left + croSpace;
                        startY = pageWH.getContentBox().top;
                        pageWidth = pageWH.getContentBox().right - croSpace;
                        pageHeight = pageWH.getContentBox().bottom;
                      } else {
                        startY = 0;
                      }

                      // The box is clamped with a half-width margin. For example, with croSpace
                      // 10, width 4, page width 600 and a box 100 wide, left stays between 12 and
                      // 600 − 10 − 2 − 100 = 488.
                      float halfWm = width / 2;
                      float minX = startX + halfWm;
                      if (currentMoveX < minX) {
                        currentMoveX = minX;
                      }
                      float minY = startY + halfWm;
                      if (currentMoveY < minY) {
                        currentMoveY = minY;
                      }
                      float right = temBoundary.width() + currentMoveX;
                      if (right > pageWidth - halfWm) {
                        currentMoveX = pageWidth - halfWm - temBoundary.width();
                      }
                      float bottom = temBoundary.height() + currentMoveY;
                      if (bottom > pageHeight - halfWm) {
                        currentMoveY = pageHeight - halfWm - temBoundary.height();
                      }


                      temBoundary.set(currentMoveX, currentMoveY, currentMoveX + temBoundary.width(), currentMoveY + temBoundary.height());

                      // The finger-to-box offset is worked out again only when the new position
                      // converts to a view point and the down point is not NaN.
                      if (mOfdViewCore.getZoomXYPage(newPage, temBoundary.left, temBoundary.top) != null) {
                        if (!Float.isNaN(mMoveDownX))
                          mTouchOffsetX = xyPage[0] - temBoundary.left - mMoveDownX;
                        if (!Float.isNaN(mMoveDownY))
                          mTouchOffsetY = xyPage[1] - temBoundary.top - mMoveDownY;
                      }

                      // An unsaved annotation changes its page directly, and a saved one changes
                      // only its temporary page. mPage follows for the rest of this event.
                      if (annotationModel.isNoSave()) {
                        annotationModel.setPage(newPage);
                      } else {
                        annotationModel.setTempPage(newPage);
                      }

                      mPage = newPage;
                    }
                  }
                }
              }
              // The box moves by the page distance, and the rotate center is set again to the
              // moved center so a later rotation turns around the box.
              OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
              OFDRectF newRect2 = new OFDRectF(changeBoundary);
              if (mOfdViewCore.isContentBox()) {
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                  newRect2.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
              }
              float[] rotatePoint2 = mOfdViewCore.getZoomXYPage(mPage, newRect2.centerX(), newRect2.centerY());
              if (annotationModel.isTempChange()) {
                annotationModel.setTempRotateCenterX(rotatePoint2[0]);
                annotationModel.setTempRotateCenterY(rotatePoint2[1]);
              } else {
                annotationModel.setRotateCenterX(rotatePoint2[0]);
                annotationModel.setRotateCenterY(rotatePoint2[1]);
              }
              //如果是临时操作
              if (annotationModel.isTempChange()) {
                annotationModel.setTemBoundary(changeBoundary);
              } else {
                annotationModel.setBoundary(changeBoundary);
              }
            }
            // 将滑动完毕代表移动点的坐标保存下，用于下个画面流程
            mMoveX = currentX;
            mMoveY = currentY;
          }
        }


        // Redraws after every move event, even when no branch changed the model.
        mOfdViewCore.redraw();
        mOfdViewCore.redrawNoteView();
        break;
      }
    }
  }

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
            PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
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
            PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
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
                    if (points.size() == 5 && mode == OFDView.MODE_SWAP_ADJOIN) {
                        rectF.top = points.get(0).y - pointWidth / 2;
                    } else if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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
                    if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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
                    if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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

                    if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
                        maxRight = points.get(7).x - offset * 2;
                        minTop = (points.get(2).y > points.get(5).y ? points.get(2) : points.get(5)).y + offset * 2;
                    }

                    point = limiteBoundary(points.get(4).x, points.get(4).y, moveX, moveY, minLeft, minTop, maxRight, maxBottom);
                    // In mode 46 only x is stored, so point 4 keeps its old y whatever
                    // limiteBoundary returned.
                    if (points.size() == 5 && mode == OFDView.MODE_SWAP_ADJOIN) {
                        points.get(4).x = point.x;
                        rectF.right = point.x + pointWidth / 2;
                    } else if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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
                        if (points.size() == 8 && mode == OFDView.MODE_SWAP_NO_ADJOIN) {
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
            PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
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
                        if (annotationModel != null && (annotationModel.getMode() == OFDView.MODE_NOTE_PEN || annotationModel.getMode() == OFDView.MODE_NOTE_TEXT)) {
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
        PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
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
        if (annotationModel != null && (annotationModel.getMode() == OFDView.MODE_NOTE_PEN || annotationModel.getMode() == OFDView.MODE_NOTE_TEXT)) {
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

    /*
     * Decides how a touch on the page view acts on the selected annotation, which the view core
     * supplies. The two click methods test the touch, taken relative to the current scroll offset,
     * against the model's operation rectangles and sticky-note buttons; when asked, they apply the
     * action by calling back into the core. judgeAnnotationOperationPoint moves the touch into content
     * space and hands it to judgeAnnotationOperationPointUI_0. That method sets the shared mOperation,
     * mOperationPoint, mOperationFlag and grab-offset fields. translateAnnot then checks whether the
     * touch falls on the annotation body.
     */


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
        if (annotationModel == null || annotationModel.getMode() == OFDView.MODE_SELECT_TEXT) {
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
        if (mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT) {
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
                    if (needApplyAction && mode == OFDView.MODE_NOTE_PEN) {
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
                    if (needApplyAction && mode == OFDView.MODE_NOTE_TEXT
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
        if (mOfdViewCore.isReadOnlyMode() && mode != OFDView.MODE_SELECT_TEXT && !Utils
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
        if ((mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT)
                && annotationModel.isFold()) {
            return false;
        }

        List<RectF> listPoints = annotationModel.getListOperationPoints();
        if (mode == OFDView.MODE_SELECT_TEXT) {//编辑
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
            if (mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN
                    || mode == OFDView.MODE_REPLACE || mode
                    == OFDView.MODE_INSERT) {
                mOperationFlag = 4;
            } else {
                // && binds tighter than ||, so the test reads as: Stamp outside modes 50 and 51,
                // or any Watermark, or Path in mode 7. Within that group, modes 33, 27 and 38 fall
                // back to flag 1.
                if ("Stamp".equals(type) && mode != OFDView.MODE_NOTE_PEN && mode
                        != 51
                        || "Watermark".equals(type) || "Path".equals(type) && mode
                        == 7) {
                    mOperationFlag = 3;
                    if (mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_INSERT_TEXT
                            || mode == OFDView.MODE_NOTE_BOX) {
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
                            if (mode != OFDView.MODE_NOTE_PEN
                                    && mode != OFDView.MODE_NOTE_TEXT) {
                                annotationModel.openTemp(mOperationPoint);
                            }
                        }
                    }
                }
            }
            if (mOperation) {
                return mOperation;
            }
            if (mode == OFDView.MODE_NOTE_BOX || mode == OFDView.MODE_REPLACE
                    || mode == OFDView.MODE_INSERT) {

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
        if (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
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
                    || mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW
                    || mode == OFDView.MODE_NOTE_BOX
                    || mode == OFDView.MODE_SELECT_TEXT
                    || mode == OFDView.MODE_SWAP_ADJOIN
                    || mode == OFDView.MODE_SWAP_NO_ADJOIN
                    || mode == OFDView.MODE_REPLACE) {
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
                if (mode != OFDView.MODE_NOTE_PEN
                        && mode != OFDView.MODE_NOTE_TEXT) {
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
