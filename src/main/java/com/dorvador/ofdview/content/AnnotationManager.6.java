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
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.MatrixUitls;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.List;

class AnnotationManager {

    /**
     * Source of page geometry, caches, paints, settings and listeners; every method here reads or
     * writes its state.
     */
    private OFDViewCore mOfdViewCore;
    /**
     * While true, judgeClickText, getTouchText and getDownText return without looking up any text.
     */
    public boolean mOperation = false;

    // 橡皮擦
    private int mPage = -1;
    /**
     * Lists refilled by getPagePenAnnots for the current eraser page: mode-34 models tested by
     * eraserAnnot, and their source annotations, later matched to a model by page and id.
     */
    private List<AnnotationModel> mEraserAnnotationModels = new ArrayList<>();
    private List<OFDAnnotation> mEraserOFDAnnotations = new ArrayList<>();

    /**
     * Circle of the previous eraser step; eraserAnnot joins it with the current circle so strokes
     * between two samples are also hit.
     */
    private Circle mLastCircle;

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
            int denfaultColor = mOfdViewCore.getPaintColor(5);
            float denfaultPaintWidth = mOfdViewCore.getPaintWidth(5);
            float mPageRadio = mOfdViewCore.getPageRadio(page);
            AnnotationModel annotationModel = new AnnotationModel(page, 5, denfaultColor, denfaultPaintWidth, mPageRadio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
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

        float width = mOfdViewCore.getPaintWidth(12);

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
                if (annotationModel.getMode() != 34) {
                    continue;
                }
                if (annotationModel.getMode() == 34) {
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
                if (annotationModelInside.getMode() == 7 || annotationModelInside.getMode() == 34) {
                    if (annotationModelInside.getMode() == 7) {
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
}
