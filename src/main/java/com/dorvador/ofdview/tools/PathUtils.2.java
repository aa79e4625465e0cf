/*
 * Builds OFD vector path graphics for annotations, turning each annotation's colour, alpha and
 * width into stroked OFDPath objects. Two groups of builders exist. The proofreading marks
 * (insert, replace and the two exchange shapes) draw lines between the annotation's operate
 * points. The text marks (highlight, underline, link and strike-through) draw one shape per
 * OFDText box. Path coordinates are always made relative to the top-left of the annotation
 * boundary, so each graphic is placed by its boundary rather than by absolute page positions. A
 * builder returns null when its required input list is missing.
 */
package com.dorvador.ofdview.tools;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.models.AnnotationModel;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders and no fields, so they share no state. Several of them rewrite the
 * coordinates of the PointF objects they read, so running one twice on the same points shifts
 * those points twice.
 */
public class PathUtils {

    /**
     * @Description: 创建 插入符
     * @param annotation
     * @return: java.util.List<com.dorvador.ofdview.document.models.graphic.GraphicUnit>
     */
    private static List<GraphicUnit> createInsertLine(AnnotationModel annotation) {
        // 批注的坐标信息
        OFDRectF rectF = annotation.getBoundary();
        // 颜色
        int color = annotation.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotation.getWidth();
        // OFDColor receives the whole packed ARGB int, and the alpha byte is also extracted above
        // and set separately on the graphic.
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<GraphicUnit> graphicUnits = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        List<PointF> pointsOffset = annotation.getOperatePoints();
        // Only null and empty lists are rejected here, but the path below reads indices 0 through
        // 5, so the list must hold at least six points.
        if (pointsOffset == null || pointsOffset.size() == 0) {
            return null;
        } else {
            sb.append("M ");
            // 路径：点5-4-3-0-1 连线，再移动到点0 连线至点2
            sb.append(pointsOffset.get(5).x - rectF.left).append(" ").append(pointsOffset.get(5).y - rectF.top).append(" ");
            sb.append("L ").append(pointsOffset.get(4).x - rectF.left).append(" ").append(pointsOffset.get(4).y - rectF.top).append(" ");
            sb.append("L ").append(pointsOffset.get(3).x - rectF.left).append(" ").append(pointsOffset.get(3).y - rectF.top).append(" ");
            sb.append("L ").append(pointsOffset.get(0).x - rectF.left).append(" ").append(pointsOffset.get(0).y - rectF.top).append(" ");
            sb.append("L ").append(pointsOffset.get(1).x - rectF.left).append(" ").append(pointsOffset.get(1).y - rectF.top).append(" ");
            // A second M starts a new subpath, so the 0→2 stroke is drawn separately instead of
            // continuing on from point 1.
            sb.append("M ").append(pointsOffset.get(0).x - rectF.left).append(" ").append(pointsOffset.get(0).y - rectF.top).append(" ");
            sb.append("L ").append(pointsOffset.get(2).x - rectF.left).append(" ").append(pointsOffset.get(2).y - rectF.top).append(" ");
            OFDPath graphic = new OFDPath();
            graphic.setStroke(true);
            graphic.setStrokeColor(lineColor);
            // The shape is stroke-only: a fill colour is set, but fill is switched off, so only
            // the outline is drawn.
            graphic.setFill(false);
            graphic.setFillColor(lineColor);
            graphic.setLineWidth(lineWide);
            graphic.setPathData(sb.toString());
            // The boundary is placed at the local origin and given the annotation's width and
            // height, matching the relative coordinates in the path data.
            graphic.setBoundary(new OFDRectF(0, 0, rectF.width(), rectF.height()));
            graphic.setAlpha(alpha);
            // The unchanged boundary is stored back into both the boundary and TemBoundary fields,
            // so the two fields agree after this call.
            annotation.setBoundary(rectF);
            annotation.setTemBoundary(rectF);
            graphicUnits.add(graphic);
            return graphicUnits;
        }
    }

    /**
     * @Description: 创建替换符
    */
    private static List<GraphicUnit> createReplace(AnnotationModel annotation) {
        // 批注的坐标信息
        OFDRectF rectF = annotation.getBoundary();
        // 颜色
        int color = annotation.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotation.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<GraphicUnit> graphicUnits = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        // The copy keeps the boundary's left and top, and those are the values subtracted in the
        // loop below.
        OFDRectF rectFSS = new OFDRectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        List<PointF> pointsOffset = annotation.getOperatePoints();
        // The loops below read indices 0 through 4, so at least five points are required even
        // though only an empty list is rejected.
        if (pointsOffset == null || pointsOffset.size() == 0) {
            return null;
        } else {
            // 点位转为相对批注区域左上角的坐标
            for (int i = 0; i < pointsOffset.size(); i++) {
                // This rewrites the x and y of each PointF in the returned list in place, so the
                // points stay relative afterwards.
                pointsOffset.get(i).x = pointsOffset.get(i).x - rectFSS.left;
                pointsOffset.get(i).y = pointsOffset.get(i).y - rectFSS.top;
            }
            // Draws a fan from point 0 to points 0, 1 and 2. The i=0 pass adds a zero-length
            // segment from point 0 to itself.
            for (int i = 0; i < 3; i++) {
                sb.append("M ");
                sb.append(pointsOffset.get(0).x).append(" ").append(pointsOffset.get(0).y).append(" ");
                sb.append("L ");
                sb.append(pointsOffset.get(i).x).append(" ").append(pointsOffset.get(i).y).append(" ");
            }
            // Draws a second fan from point 3 to points 1, 2, 3 and 4, again with one zero-length
            // segment (3 to 3). Points 1 and 2 therefore end up joined to both point 0 and point
            // 3.
            for (int i = 1; i < 5; i++) {
                sb.append("M ");
                sb.append(pointsOffset.get(3).x).append(" ").append(pointsOffset.get(3).y).append(" ");
                sb.append("L ");
                sb.append(pointsOffset.get(i).x).append(" ").append(pointsOffset.get(i).y).append(" ");
            }
            OFDPath graphic = new OFDPath();
            graphic.setStroke(true);
            graphic.setStrokeColor(lineColor);
            graphic.setFill(false);
            graphic.setFillColor(lineColor);
            graphic.setLineWidth(lineWide);
            graphic.setPathData(sb.toString());
            graphic.setBoundary(new OFDRectF(0, 0, rectFSS.width(), rectFSS.height()));
            graphic.setAlpha(alpha);
            annotation.setBoundary(rectF);
            annotation.setTemBoundary(rectF);
            graphicUnits.add(graphic);
            return graphicUnits;
        }
    }

    /**
     * @Description: 交换位置(拓展不换行)
    */
    private static List<GraphicUnit> createNoLinkExchange(AnnotationModel annotation) {
        // 批注的坐标信息
        OFDRectF rectF = annotation.getBoundary();
        // 颜色
        int color = annotation.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotation.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<GraphicUnit> graphicUnits = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        List<PointF> pointsOffset = annotation.getOperatePoints();
        // The shape needs exactly eight points, and any other count returns null.
        if (pointsOffset == null || pointsOffset.size() != 8) {
            return null;
        } else {
            // 取点1和点6中较小的y
            float y = pointsOffset.get(1).y < pointsOffset.get(6).y ? pointsOffset.get(1).y : pointsOffset.get(6).y;
            // 距离topLeft的距离
            float offsetX = pointsOffset.get(0).x - rectF.left;
            // The vertical offset uses the smaller y of points 1 and 6, so the local origin sits
            // at the highest of those two points rather than at point 0's y.
            float offsetY = y - rectF.top;
            // The boundary rectangle is shifted by the offsets without changing its size, which
            // places its top-left at (point0.x, minY). Example: rect (100,200)-(160,230), point 0
            // at (110,215), point 1 y=205, point 6 y=208 gives offsets (10,5), rect
            // (110,205)-(170,235), and point 0 becomes (0,10).
            OFDRectF ofdRectF = new OFDRectF(rectF.left + offsetX, rectF.top + offsetY, rectF.right + offsetX, rectF.bottom + offsetY);
            // A single pass both rewrites each point relative to the shifted top-left and appends
            // it. The first point opens with M and the rest continue with L, so all eight points
            // form one open polyline in list order.
            for (int i = 0; i < pointsOffset.size(); i++) {
                // 8个点 分别距离topLeft的距离
                pointsOffset.get(i).x = pointsOffset.get(i).x - ofdRectF.left;
                pointsOffset.get(i).y = pointsOffset.get(i).y - ofdRectF.top;
                if (i == 0) {
                    sb.append("M ");
                } else {
                    sb.append("L ");
                }
                sb.append(pointsOffset.get(i).x).append(" ").append(pointsOffset.get(i).y).append(" ");
            }
            OFDPath graphic = new OFDPath();
            graphic.setStroke(true);
            graphic.setStrokeColor(lineColor);
            graphic.setFill(false);
            graphic.setFillColor(lineColor);
            graphic.setLineWidth(lineWide);
            graphic.setPathData(sb.toString());
            // The graphic's boundary takes the offsets as its first two values and the shifted
            // rectangle's width and height as the last two.
            graphic.setBoundary(new OFDRectF(offsetX, offsetY, ofdRectF.width(), ofdRectF.height()));
            graphic.setAlpha(alpha);
            // 更新记录
            annotation.setBoundary(rectF);
            // Unlike createExchange, the annotation keeps its original boundary here, not the
            // shifted rectangle.
            annotation.setTemBoundary(rectF);
            graphicUnits.add(graphic);
            return graphicUnits;
        }
    }

    /**
     * @Description: 交换位置(同行)
     */
    private static List<GraphicUnit> createExchange(AnnotationModel annotation) {
        // 批注的坐标信息
        OFDRectF rectF = annotation.getBoundary();
        // 颜色
        int color = annotation.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotation.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<GraphicUnit> graphicUnits = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        List<PointF> pointsOffset = annotation.getOperatePoints();
        // The shape needs exactly five points, and any other count returns null.
        if (pointsOffset == null || pointsOffset.size() != 5) {
            return null;
        } else {
            // 距离topLeft的距离
            float offsetX = pointsOffset.get(0).x - rectF.left;
            // Both offsets come from point 0, so the shifted rectangle's top-left lands on point 0
            // and point 0 becomes (0,0). Example: boundary left=50, top=80 and point 0 at (60,95)
            // give offsets (10,15), and point 2 at (90,100) becomes (30,5).
            float offsetY = pointsOffset.get(0).y - rectF.top;
            OFDRectF ofdRectF = new OFDRectF(rectF.left + offsetX, rectF.top + offsetY, rectF.right + offsetX, rectF.bottom + offsetY);
            for (int i = 0; i < pointsOffset.size(); i++) {
                // 5个点 分别距离topLeft的距离
                pointsOffset.get(i).x = pointsOffset.get(i).x - ofdRectF.left;
                pointsOffset.get(i).y = pointsOffset.get(i).y - ofdRectF.top;
                if (i == 0) {
                    sb.append("M ");
                } else {
                    sb.append("L ");
                }
                // The five relative points form one open polyline in list order, starting with M
                // and continuing with L.
                sb.append(pointsOffset.get(i).x).append(" ").append(pointsOffset.get(i).y).append(" ");
            }
            OFDPath graphic = new OFDPath();
            graphic.setStroke(true);
            graphic.setStrokeColor(lineColor);
            graphic.setFill(false);
            graphic.setFillColor(lineColor);
            graphic.setLineWidth(lineWide);
            graphic.setPathData(sb.toString());
            graphic.setBoundary(new OFDRectF(offsetX, offsetY, ofdRectF.width(), ofdRectF.height()));
            graphic.setAlpha(alpha);
            // 更新记录
            annotation.setBoundary(ofdRectF);
            // The annotation's boundary and TemBoundary are both replaced by the rectangle
            // anchored at point 0, so a later call would measure from that new position.
            annotation.setTemBoundary(ofdRectF);
            graphicUnits.add(graphic);
            return graphicUnits;
        }
    }


    /**
     * @Description:  高亮路径
     * @param annotationModel
     * @return: java.util.List<com.dorvador.ofdview.document.models.graphic.GraphicUnit>
     */
    private static List<GraphicUnit> createHighlightPath(AnnotationModel annotationModel) {
        // 批注的坐标信息
        OFDRectF rectF = annotationModel.getBoundary();
        // 颜色
        int color = annotationModel.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotationModel.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        // A null list returns null, while an empty list returns an empty list.
        if (ofdTexts == null) {
            return null;
        }
        List<GraphicUnit> graphics = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        for (int i = 0; i < ofdTexts.size(); i++) {
            StringBuilder sb = new StringBuilder();
            OFDText ofdText = ofdTexts.get(i);
            // Null entries produce no graphic, so the output list can be shorter than the input
            // and its indices need not match.
            if (ofdText == null) {
                continue;
            } else {
                // 新建要作用的批注区域
                OFDRectF ofdRectF = new OFDRectF(ofdText.getBoundary());
                // 比文字框稍大
                ofdRectF.left = ofdRectF.left - 0.5f;
                // Growing each side by 0.5 makes the box 1 unit wider and 1 unit taller than the
                // text boundary.
                ofdRectF.top = ofdRectF.top - 0.5f;
                ofdRectF.right = ofdRectF.right + 0.5f;
                ofdRectF.bottom = ofdRectF.bottom + 0.5f;
                // 转为相对批注区域的坐标
                ofdRectF.offset(-rectF.left, -rectF.top);
                // The shape is drawn in the box's own local space, from (0,0) to (width,height).
                // Example: text (10,20)-(50,32) with annotation left=8 and top=18 expands to
                // (9.5,19.5)-(50.5,32.5), offsets to (1.5,1.5)-(42.5,14.5), and gives a local box
                // of 41 by 13.
                RectF boundaryF = new RectF(0, 0, ofdRectF.width(), ofdRectF.height());
                float left = boundaryF.left;
                // The top, right and bottom edges are pulled in by half the line width so the
                // stroke's centre line sits inside the box. The left inset is added where the x is
                // written instead.
                float top = boundaryF.top + lineWide / 2;
                float right = boundaryF.right - lineWide / 2;
                float bottom = boundaryF.bottom - lineWide / 2;
                sb.append("M ");
                // df writes at most four decimals, rounded half-up, with no grouping and no
                // trailing zeros, so 1.0 is written as "1".
                sb.append(df.format(left + lineWide / 2)).append(" ").append(df.format(top)).append(" ");
                sb.append("L ");
                sb.append(df.format(right)).append(" ").append(df.format(top)).append(" ");
                sb.append("L ");
                sb.append(df.format(right)).append(" ").append(df.format(bottom)).append(" ");
                sb.append("L ");
                // The trailing C closes the subpath back to the start. Continuing the example with
                // lineWide=2 gives "M 1 1 L 40 1 L 40 12 L 1 12 C".
                sb.append(df.format(left + lineWide / 2)).append(" ").append(df.format(bottom)).append(" C");
                OFDPath graphic = new OFDPath();
                graphic.setStroke(true);
                graphic.setStrokeColor(lineColor);
                // Unlike the other builders, this rectangle is both stroked and filled in the same
                // colour.
                graphic.setFill(true);
                graphic.setFillColor(lineColor);
                graphic.setLineWidth(lineWide);
                graphic.setPathData(sb.toString());
                // The boundary is the expanded, annotation-relative text box, so each text box
                // gets its own graphic placed at its own position.
                graphic.setBoundary(ofdRectF);
                graphic.setAlpha(alpha);
                graphics.add(graphic);
            }
        }
        return graphics;
    }

    /**
     * @Description:  下划线路径
     * @param annotationModel
     * @return: java.util.List<com.dorvador.ofdview.document.models.graphic.GraphicUnit>
     */
    private static List<GraphicUnit> createUnderlinePath(AnnotationModel annotationModel) {
        // 批注的坐标信息
        OFDRectF rectF = annotationModel.getBoundary();
        // 颜色
        int color = annotationModel.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotationModel.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        // A null list returns null, and an empty list yields an empty result.
        if (ofdTexts == null) {
            return null;
        }
        List<GraphicUnit> graphics = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        for (int i = 0; i < ofdTexts.size(); i++) {
            StringBuilder sb = new StringBuilder();
            OFDText ofdText = ofdTexts.get(i);
            if (ofdText == null) {
                continue;
            } else {
                // 新建要作用的批注区域
                OFDRectF ofdRectF = new OFDRectF(ofdText.getBoundary());
                // 比文字框稍大
                ofdRectF.left = ofdRectF.left - 0.5f;
                ofdRectF.top = ofdRectF.top - 0.5f;
                ofdRectF.right = ofdRectF.right + 0.5f;
                ofdRectF.bottom = ofdRectF.bottom + 0.5f;
                // 转为相对批注区域的坐标
                ofdRectF.offset(-rectF.left, -rectF.top);
                // The local box has the expanded text size with its top-left at (0,0).
                RectF boundaryF = new RectF(0, 0, ofdRectF.width(), ofdRectF.height());
                float left = boundaryF.left;
                float right = boundaryF.right;
                float bottom = boundaryF.bottom;
                // The line runs the full width along the box's bottom edge, 0.5 below the text's
                // bottom, with no half-width inset. For a 41 by 13 box this is "M 0 13 L 41 13".
                sb.append("M ").append(df.format(left)).append(" ").append(df.format(bottom)).append(" ");
                sb.append("L ").append(df.format(right)).append(" ").append(df.format(bottom)).append(" ");
                OFDPath graphic = new OFDPath();
                graphic.setStroke(true);
                graphic.setStrokeColor(lineColor);
                graphic.setFill(false);
                graphic.setFillColor(lineColor);
                graphic.setLineWidth(lineWide);
                graphic.setPathData(sb.toString());
                graphic.setBoundary(ofdRectF);
                graphic.setAlpha(alpha);
                graphics.add(graphic);
            }
        }
        return graphics;
    }

    /**
     * @Description:  URL 路径
     * @param annotationModel
     * @return: java.util.List<com.dorvador.ofdview.document.models.graphic.GraphicUnit>
     */
    private static List<GraphicUnit> createLinkPath(AnnotationModel annotationModel) {
        // 批注的坐标信息
        OFDRectF rectF = annotationModel.getBoundary();
        // 颜色
        int color = annotationModel.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotationModel.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        if (ofdTexts == null) {
            return null;
        }
        List<GraphicUnit> graphics = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        for (int i = 0; i < ofdTexts.size(); i++) {
            StringBuilder sb = new StringBuilder();
            OFDText ofdText = ofdTexts.get(i);
            if (ofdText == null) {
                continue;
            } else {
                // 新建要作用的批注区域
                OFDRectF ofdRectF = new OFDRectF(ofdText.getBoundary());
                // 比文字框稍大
                ofdRectF.left = ofdRectF.left - 0.5f;
                ofdRectF.top = ofdRectF.top - 0.5f;
                ofdRectF.right = ofdRectF.right + 0.5f;
                ofdRectF.bottom = ofdRectF.bottom + 0.5f;
                // 转为相对批注区域的坐标
                ofdRectF.offset(-rectF.left, -rectF.top);
                // The filled rectangle is built exactly as in createHighlightPath, using the same
                // 0.5 expansion and half-width insets.
                RectF boundaryF = new RectF(0, 0, ofdRectF.width(), ofdRectF.height());
                float left = boundaryF.left;
                float top = boundaryF.top + lineWide / 2;
                float right = boundaryF.right - lineWide / 2;
                float bottom = boundaryF.bottom - lineWide / 2;
                sb.append("M ");
                sb.append(df.format(left + lineWide / 2)).append(" ").append(df.format(top)).append(" ");
                sb.append("L ");
                sb.append(df.format(right)).append(" ").append(df.format(top)).append(" ");
                sb.append("L ");
                sb.append(df.format(right)).append(" ").append(df.format(bottom)).append(" ");
                sb.append("L ");
                sb.append(df.format(left + lineWide / 2)).append(" ").append(df.format(bottom)).append(" C");
                OFDPath graphic = new OFDPath();
                graphic.setStroke(true);
                graphic.setStrokeColor(lineColor);
                graphic.setFill(true);
                graphic.setFillColor(lineColor);
                graphic.setLineWidth(lineWide);
                graphic.setPathData(sb.toString());
                graphic.setBoundary(ofdRectF);
                graphic.setAlpha(alpha);
                // The SRCIN blend mode and the action are attached only to the filled rectangle,
                // not to the underline added below.
                graphic.setBlendMode("SRCIN");
                // The action is added only when the annotation has one, so a link without an
                // action still gets both shapes.
                if (annotationModel.getOfdAction() != null) {
                    graphic.addAction(annotationModel.getOfdAction());
                }
                graphics.add(graphic);
                // 底部下划线
                float left_ = boundaryF.left;
                // top_ and bottom_ are both the local box's bottom, so the second graphic is a
                // horizontal line along the box's full width.
                float top_ = boundaryF.bottom;
                float right_ = boundaryF.right;
                float bottom_ = boundaryF.bottom;
                String sb_ = "M " +
                        df.format(left_) + " " + df.format(top_) + " " +
                        "L " +
                        df.format(right_) + " " + df.format(bottom_) + " ";
                OFDPath graphic_ = new OFDPath();
                graphic_.setStroke(true);
                graphic_.setStrokeColor(lineColor);
                graphic_.setFill(false);
                graphic_.setFillColor(lineColor);
                graphic_.setLineWidth(lineWide);
                graphic_.setPathData(sb_);
                // The underline shares the rectangle's boundary, so both graphics overlay the same
                // text box.
                graphic_.setBoundary(ofdRectF);
                graphic_.setAlpha(alpha);
                graphics.add(graphic_);
            }
        }
        // Each non-null text box contributes two graphics, first the filled rectangle and then the
        // underline.
        return graphics;
    }

    /**
     * @Description:  删除线路径
     * @param annotationModel
     * @return: java.util.List<com.dorvador.ofdview.document.models.graphic.GraphicUnit>
     */
    private static List<GraphicUnit> createDeletelinePath(AnnotationModel annotationModel) {
        // 批注的坐标信息
        OFDRectF rectF = annotationModel.getBoundary();
        // 颜色
        int color = annotationModel.getColor();
        // 透明度
        int alpha = Color.alpha(color);
        // 线宽
        float lineWide = annotationModel.getWidth();
        OFDColor lineColor = new OFDColor();
        lineColor.setColor(color);
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        // Unlike the other text builders, an empty list also returns null here, not an empty list.
        if (ofdTexts == null || ofdTexts.size() == 0) {
            return null;
        }
        List<GraphicUnit> graphics = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        for (int i = 0; i < ofdTexts.size(); i++) {
            StringBuilder sb = new StringBuilder();
            OFDText ofdText = ofdTexts.get(i);
            if (ofdText == null) {
                continue;
            } else {
                // 新建要作用的批注区域
                OFDRectF ofdRectF = new OFDRectF(ofdText.getBoundary());
                // 比文字框稍大
                ofdRectF.left = ofdRectF.left - 0.5f;
                ofdRectF.top = ofdRectF.top - 0.5f;
                ofdRectF.right = ofdRectF.right + 0.5f;
                ofdRectF.bottom = ofdRectF.bottom + 0.5f;
                // 转为相对批注区域的坐标
                ofdRectF.offset(-rectF.left, -rectF.top);
                RectF boundaryF = new RectF(0, 0, ofdRectF.width(), ofdRectF.height());
                float left = boundaryF.left;
                float right = boundaryF.right - lineWide / 2;
                // centerY of the local box is half its height, so the strike line crosses the
                // middle of the expanded text box.
                float height = boundaryF.centerY();
                sb.append("M ").append(df.format(left + lineWide / 2)).append(" ").append(df.format(height)).append(" ");
                sb.append("L ").append(df.format(right)).append(" ").append(df.format(height)).append(" ");
                // The extra mark is drawn only on the last text entry, and only when getMode()
                // returns 20.
                if (i == ofdTexts.size() - 1 && annotationModel.getMode() == 20) {
                    // 增加删除符
                    float u_div = 1.75f;
                    float u_line_len = 1.5f;
                    // Example with a 41 by 13 box: u_right=38.75, u_bottom=14.25 and u_top=0.5.
                    // This gives a vertical stroke from (38.75,0.5) to (38.75,12.5) and a caret
                    // from (37.25,13.75) through (38.75,12.5) to (40.25,13.75).
                    float u_right = boundaryF.right - 0.5f - 1.75f;
                    float u_bottom = boundaryF.bottom - 0.5f + 1.75f;
                    float u_top = boundaryF.top + 0.5f;
                    // 批注框底部扩展 1.75f 以容纳删除符
                    ofdRectF.bottom = ofdRectF.bottom + 1.75f;
                    sb.append("M ").append(df.format(u_right)).append(" ").append(df.format(u_top)).append(" ");
                    sb.append("L ").append(df.format(u_right)).append(" ").append(df.format(u_bottom - u_div)).append(" ");
                    sb.append("M ").append(df.format(u_right - u_line_len)).append(" ").append(df.format(u_bottom - 0.5f)).append(" ");
                    sb.append("L ").append(df.format(u_right)).append(" ").append(df.format(u_bottom - u_div)).append(" ");
                    sb.append("L ").append(df.format(u_right + u_line_len)).append(" ").append(df.format(u_bottom - 0.5f)).append(" ");
                }
                OFDPath graphic = new OFDPath();
                graphic.setStroke(true);
                graphic.setStrokeColor(lineColor);
                graphic.setFill(false);
                graphic.setFillColor(lineColor);
                graphic.setLineWidth(lineWide);
                graphic.setPathData(sb.toString());
                // Every graphic here is stroke-only, and the path data carries the strike line
                // plus, for the last entry, the extra mark.
                graphic.setBoundary(ofdRectF);
                graphic.setAlpha(alpha);
                graphics.add(graphic);
            }
        }
        return graphics;
    }


}
