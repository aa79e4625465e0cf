/*
 * Turns touch events on OFD pages into a dragged selection region or a hit on a seal, note,
 * annotation or action, working entirely through the shared OFDViewCore. areaMotionEvent follows
 * one down/move/up gesture: down starts an AnnotationModel at the touch point in page coordinates,
 * move clamps the opposite corner and publishes a preview, and up passes the final rectangle or
 * centre point to onInterceptModeEvent. The judgeClick methods map a tap with getRealXYPage, test
 * it against the items of that page and return true when the tap was consumed. Between calls, only
 * the gesture's start point and the model being built persist.
 */
package com.dorvador.ofdview.content;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 作用：根据不同的模式，获取的相关的信息，重点做的功能是获取该模式下的笔画或者图形或者印章对应的信息
 *
 */
class AnnotationManager {

    /**
     * Supplies every coordinate mapping, page size, mode, callback and shared selection used here;
     * each public method assumes it is set before being called.
     */
    private OFDViewCore mOfdViewCore;

    /**
     * Starts at -1 and is set back to -1 by clear(); no other method shown here reads or writes
     * it.
     */
    private int mPage = -1;

    /**
     * The region being drawn, created on ACTION_DOWN and reused by later MOVE and UP events of the
     * same gesture; it stays null if the gesture began off any page.
     */
    private AnnotationModel mAnnotationModel;

    /**
     * Page-space point where the current drag began, the fixed corner of the rectangle; reset to 0
     * on ACTION_UP.
     */
    private float downX, downY;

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
                if (piont == null) {
                    return false;
                }
                // The page index arrives as a float in the array and is truncated to int; -1 marks
                // a point that resolved to no page.
                int page = (int) piont[2];
                float radio = mOfdViewCore.getPageRadio(page);
                // When page is -1, downX and downY keep their old values and mAnnotationModel is
                // left unchanged.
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
                if (mOfdViewCore.isAutoCleanAnnotMode(mOfdViewCore.getMode()) || mOfdViewCore.getMode() == 33 || mOfdViewCore.getMode() == 27 ||
                        mOfdViewCore.getMode() == 25 || mOfdViewCore.getMode() == 39 ||
                        mOfdViewCore.getMode() == 41 || mOfdViewCore.getMode() == 43) {
                    // For auto-clean modes and the listed mode values, the view returns to mode 0
                    // after one region and the mode listener is told so; this runs even when the
                    // gesture never produced a model.
                    mOfdViewCore.setMode(0);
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
                            if (annotationMode == 31 && !mOfdViewCore.isEnabledClickWaterMark()) {
                                continue;
                            }
                            OFDRectF boundary = ofdAnnotation.getBoundary();
                            if (boundary != null) {
                                boolean isContaint = false;
                                // Modes 10 and 11 are hit-tested with isLineClickOFDRect on the
                                // model's boundary corners rather than plain rectangle
                                // containment; without a model they are skipped.
                                if (annotationMode == 10 ||
                                        annotationMode == 11){//特殊处理线形批注和线形连接批注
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
                                    if (annotationMode == 48 || annotationMode == 49) {//增加批注需要考虑上移下移后，增加批注的点击区域变化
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
}
