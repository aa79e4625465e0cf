/*
 * Turns pen strokes into OFD graphic units in one of two ways. As vectors, each stroke becomes a
 * path-data string built from "M", "Q", "A" and "C" commands. As a raster, all strokes are drawn
 * onto one Bitmap, which is saved to the external cache, registered as a view resource and wrapped
 * in an image unit. pensToString first measures every stroke's box and the union of all boxes. It
 * then asks pathToString, waterPenToString and getCircleSVG for path data relative to each stroke
 * box, while each boundary is placed relative to the union. getPenXYPage maps a touch point to
 * page OFD coordinates, and createPath picks a graphic builder from an annotation's mode.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PathUtils {
    private static final float EXACT = 10f;

    private static final String SPLIT = " ";

    private static final String TAG = "PathUtils";

    /**
     * 将笔迹转换成 OFDPath 对象，各笔画的范围相对于整体范围左上角
     *
     * @param drawLines 涂鸦板每个文字所有点
     * @param rectF_out 返回所有笔画的整体范围
     * @return List<GraphicUnit> OFDPath对象
     */
    public static ArrayList<GraphicUnit> pensToString(List<OneStroke> drawLines, OFDRectF rectF_out) {
        // One OFDPath is added only for a pen mode 34 or 37 stroke that produces output. Other
        // modes add nothing, so result indexes need not line up with drawLines.
        ArrayList<GraphicUnit> graphicUnits = new ArrayList<>();
        // Holds each stroke's box at the same index as drawLines, so the second pass reads the
        // boxes back instead of measuring again.
        List<RectF> rectFs = new ArrayList<>();

        /***  1. 找出范围   ***/
        for (int i = 0; i < drawLines.size(); i++) {
            // The first old circle seeds the box with set and later ones grow it with union. A
            // stroke with no old circles keeps an empty RectF at 0,0, and that empty box still
            // takes part in the union below.
            RectF rectF_tmp = new RectF();
            List<Circle> circles = drawLines.get(i).getOldCircles();
            for (int j = 0; j < circles.size(); j++) {
                Circle circle = circles.get(j);
                if (j == 0) {
                    rectF_tmp.set(circle.getRectF());
                } else {
                    rectF_tmp.union(circle.getRectF());  //并集
                }
            }

            // The first stroke overwrites rectF_out instead of joining it, so the caller's
            // previous value is discarded. With an empty drawLines it stays untouched. Example:
            // boxes (10,10,20,20) and (15,5,30,18) give (10,5,30,20).
            if (i == 0) {
                rectF_out.set(rectF_tmp);
            } else {
                rectF_out.union(rectF_tmp);
            }
            rectFs.add(rectF_tmp);
        }

        /*** 2.生成path   ***/
        OFDPath ofdPath;
        for (int i = 0; i < drawLines.size(); i++) {
            OneStroke oneStroke = drawLines.get(i);
            RectF rectF_tmp = rectFs.get(i);
            // The boundary is the stroke box shifted by the union's top-left, with its size kept.
            // Using the example above, the second stroke gets left 5, top 0, right 20, bottom 13.
            float left = rectF_tmp.left - rectF_out.left;
            float top = rectF_tmp.top - rectF_out.top;
            float width = rectF_tmp.width();
            float height = rectF_tmp.height();
            OFDRectF boundary = new OFDRectF(left, top, width + left, height + top);

            // Mode 34 output is filled shape data: optional separate circles plus one closed
            // outline per part, all in coordinates relative to this stroke's own box.
            if (oneStroke.getPenMode() == 34) {
                StringBuilder ofdPathTemp = new StringBuilder();
                List<Circle> circles = oneStroke.getCircles();
                // Falls back to the old circles when the current ones are null or empty.
                if (circles == null || circles.size() == 0) {
                    circles = oneStroke.getOldCircles();
                }
                //圆点不多时，逐个生成圆
                if (circles != null && circles.size() <= 10) {
                    for (int j = 0; j < circles.size(); j++) {
                        ofdPathTemp.append(getCircleSVG(circles.get(j).getRectF(), rectF_tmp.left, rectF_tmp.top));
                    }
                }

                List<OneStroke.Part> parts = oneStroke.getParts();
                // A stroke without parts is skipped even if circle subpaths were already appended,
                // so no OFDPath is produced for it.
                if (parts.size() == 0) {
                    continue;
                }
                for (int j = 0; j < parts.size(); j++) {
                    ofdPathTemp.append(pathToString(parts.get(j).getStartPoints(), parts.get(j).getEndPoints(), rectF_tmp.left, rectF_tmp.top));
                }
                // 相对位置
                ofdPath = new OFDPath();
                ofdPath.setBoundary(boundary);
                ofdPath.setPathData(ofdPathTemp.toString());

                // Alpha is taken from the ARGB pen color and stored on its own. The same OFDColor
                // is set as both fill and stroke color, though only fill is switched on.
                int color = oneStroke.getPenColor();
                int alpha = Color.alpha(color);
                OFDColor ofdColor = new OFDColor();
                ofdColor.setColor(color);
                //填充，填充色
                ofdPath.setFill(true);
                ofdPath.setFillColor(ofdColor);
                //不描边，描边色
                ofdPath.setStroke(false);
                ofdPath.setStrokeColor(ofdColor);
                ofdPath.setAlpha(alpha);
                graphicUnits.add(ofdPath);
            } else if (oneStroke.getPenMode() == 37) {
                // 相对位置
                ofdPath = new OFDPath();
                ofdPath.setBoundary(boundary);
                // Mode 37 shares this color setup, but draws with DARKEN blending and round caps
                // and joins.
                int color = oneStroke.getPenColor();
                int alpha = Color.alpha(color);
                OFDColor ofdColor = new OFDColor();
                ofdColor.setColor(color);
                ofdPath.setAlpha(alpha);
                ofdPath.setBlendMode("DARKEN");
                ofdPath.setStrokeColor(ofdColor);
                ofdPath.setFillColor(ofdColor);
                ofdPath.setCap("Round");
                ofdPath.setJoin("Round");
                List<Circle> circles = oneStroke.getOldCircles();
                // One circle cannot form a line, so it becomes a filled circle. Two or more are
                // joined centre to centre as a stroked, unfilled curve.
                if (circles.size() == 1) {
                    ofdPath.setPathData(getCircleSVG(circles.get(0).getRectF(), rectF_tmp.left, rectF_tmp.top));
                    ofdPath.setFill(true);
                    ofdPath.setStroke(false);
                } else {
                    // The width comes from the first circle only: a radius of 1.5 gives 3, and
                    // later radii have no effect.
                    float lineWidth = circles.get(0).r * 2F;
                    ofdPath.setPathData(waterPenToString(circles, rectF_tmp.left, rectF_tmp.top));
                    ofdPath.setFill(false);
                    ofdPath.setStroke(true);
                    ofdPath.setLineWidth(lineWidth);
                }
                graphicUnits.add(ofdPath);
            }
        }
        return graphicUnits;
    }

    /**
     * 将ofdview的手绘转换成图片,是在方法里先创建适当大小的bitmap,然后在上面进行绘制,
     * 保存后作为资源添加并生成图像对象
     *
     * @param page              页码
     * @param drawLines         笔画
     * @param ofdView           视图
     * @param bitmap_fude       毛笔笔刷图
     * @param bitmap_shuixin    水性笔笔刷图
     * @param bitmap_seal       印章笔刷图
     * @param bitmap_stamp_mask 印章遮罩图
     * @param src               水性笔笔刷图的源区域
     * @param rectF             该对象创建之后，会给该对象赋值
     */
    public static ArrayList<GraphicUnit> pensToBitmap(int page, List<OneStroke> drawLines,
                                     OFDView ofdView, Bitmap bitmap_fude, Bitmap bitmap_shuixin,
                                     Bitmap bitmap_seal, Bitmap bitmap_stamp_mask, Rect src,
                                     OFDRectF rectF) {

        // Null or empty input returns null, not an empty list. Several later failures also return
        // null, so callers must check for it.
        if (drawLines == null || drawLines.size() == 0) {
            return null;
        }

        /** 找出范围 */
        RectF rectF_tmp = null;
        // Bounds here come from getCircles, while pensToString uses getOldCircles.
        for (int i = 0; i < drawLines.size(); i++) {
            List<Circle> circles = drawLines.get(i).getCircles();
            for (int j = 0; j < circles.size(); j++) {
                Circle circle = circles.get(j);
                if (rectF_tmp == null) {
                    rectF_tmp = circle.getRectF();
                } else {
                    rectF_tmp.union(circle.getRectF());  //并集
                }
            }
        }
        // rectF gets the unscaled bounds, which later set the image size. It is filled before the
        // scaling below changes rectF_tmp.
        rectF.set(rectF_tmp);

        /** 将所有笔画转换成bmp对象 */
        float ratio = ofdView.getPageRadio(page) / ofdView.getZoom();
        // Bounds are scaled by page ratio over zoom so the bitmap's pixel size matches that scale.
        // Circle coordinates are multiplied by the same ratio when drawn.
        rectF_tmp.left *= ratio;
        rectF_tmp.top *= ratio;
        rectF_tmp.right *= ratio;
        rectF_tmp.bottom *= ratio;
        Bitmap bmp = null;
        try {
            // Adding 1 makes up for int truncation: a width of 99.6 becomes 99 + 1 = 100 pixels.
            // An Exception during allocation returns null.
            bmp = Bitmap.createBitmap(((int) rectF_tmp.width() + 1), ((int) rectF_tmp.height() + 1), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
        if (bmp == null) {
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The translate that follows moves the scaled top-left to the bitmap origin. That is why
        // circles can be drawn at x*ratio without subtracting any offset.
        canvas.setDrawFilter(pfd);

        //先移动画布，再绘制。
        canvas.translate(-rectF_tmp.left, -rectF_tmp.top);

        // One Paint is reused for all strokes. Its color is set per stroke for modes 7 and 34, and
        // its xfermode is reset before every normal draw.
        Paint paint = new Paint();
        for (int i = 0; i < drawLines.size(); i++) {
            OneStroke oneStroke = drawLines.get(i);
            int penMode = oneStroke.getPenMode();
            Bitmap map_draw = null;
            Bitmap map_mask = null;
            int color = oneStroke.getPenColor();
            // Modes 7 and 34 draw plain colored circles. Modes 35, 36 and 45 stamp a tinted copy
            // of the matching brush image, with 45 also tinting the mask. Any other mode draws
            // nothing.
            if (penMode == 7 || penMode == 34) {
                paint.setColor(color);
            } else if (penMode == 35) {
                map_draw = PenUtils.makeTintBitmap(bitmap_fude, color);
            } else if (penMode == 36) {
                map_draw = PenUtils.makeTintBitmap(bitmap_shuixin, color);
            } else if (penMode == 45) {
                map_draw = PenUtils.makeTintBitmap(bitmap_seal, color);
                map_mask = PenUtils.makeTintBitmap(bitmap_stamp_mask, color);
            }

            // 具体画东西,有图片的会根据范围拉伸图片绘制
            List<Circle> circles = oneStroke.getCircles();
            for (int j = 0; j < circles.size(); j++) {
                Circle circle = circles.get(j);
                if (penMode == 7 || penMode == 34) {
                    // For a translucent color, the spot is cleared first so overlapping circles of
                    // one stroke do not stack alpha. Each pixel ends up holding only the latest
                    // circle's color.
                    if (Color.alpha(color) != 255) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawCircle(circle.x * ratio, circle.y * ratio, circle.r * ratio, paint);
                    }
                    paint.setXfermode(null);
                    canvas.drawCircle(circle.x * ratio, circle.y * ratio, circle.r * ratio, paint);
                } else if (penMode == 35) {
                    // The image is scaled to a square of floor(2r*ratio) pixels. Example: r=4 and
                    // ratio=1.5 give size 12 and offset 12/2-4 = 2. A 100-pixel image scales by
                    // 0.12, and x=10 translates to 15-2 = 13. Rotation is about the image centre
                    // and happens before scaling, so the image turns in place.
                    float size = (float) Math.floor(circle.r * 2 * ratio);
                    float offset = size / 2.0F - circle.r;
                    float ratio_scale = size / map_draw.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(circle.degree, map_draw.getWidth() / 2.0F, map_draw.getHeight() / 2.0F);
                    matrix.postScale(ratio_scale, ratio_scale);
                    matrix.postTranslate(circle.x * ratio - offset, circle.y * ratio - offset);
                    canvas.drawBitmap(map_draw, matrix, null);
                } else if (penMode == 36) {
                    // Mode 36 stretches the src region of the tinted image over the circle's
                    // rectangle scaled by ratio, with no rotation.
                    canvas.drawBitmap(map_draw, src, circle.getRectF(ratio), null);
                } else if (penMode == 45) {
                    float size = (float) Math.floor(circle.r * 2 * ratio);
                    float offset = size / 2.0F - circle.r;
                    float ratio_scale = size / map_draw.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(circle.degree, map_draw.getWidth() / 2.0F, map_draw.getHeight() / 2.0F);
                    matrix.postScale(ratio_scale, ratio_scale);
                    matrix.postTranslate(circle.x * ratio - offset, circle.y * ratio - offset);
                    // Only the first circle of a mode 45 stroke uses the mask, and only while the
                    // source mask bitmap exists and is not recycled. Every later circle uses the
                    // seal image.
                    if (j == 0) {
                        // 第一个圆用印章遮罩图
                        if (bitmap_stamp_mask != null && !bitmap_stamp_mask.isRecycled()) {
                            canvas.drawBitmap(map_mask, matrix, null);
                        }
                    } else {
                        canvas.drawBitmap(map_draw, matrix, null);
                    }
                }
            }
        }

        // A recycled bitmap cannot be saved, so null is returned.
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        // The file goes into pictureTmp under the external cache with a random UUID name, so every
        // call writes a new file. saveBitmap's returned path replaces the one requested.
        String path = ofdView.getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/pictureTmp/";
        path = Utils.saveBitmap(path + UUID.randomUUID().toString() + ".png", bmp);
        // The bitmap is recycled right after saving, whether the save worked or not, since from
        // here on only the file is used.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Registers the saved file with the view; an ID of zero is treated as failure.
        int ResourceID = ofdView.addResource(path);
        if (ResourceID == 0) {
            return null;
        }
        // The result is a single image unit sized to the unscaled bounds stored in rectF.
        return createImageObject(rectF, ResourceID);
    }
    /*************************************************** 生成绘制的方法 **********************************************/

    /**
     * 生成弧线的字符
     *
     * @param startPoint 开始点
     * @param endPoint   结束点
     * @param angle      弧线角度
     * @param x_origin   OFDRectF左上角x坐标（OFD坐标系）
     * @param y_origin   OFDRectF左上角y坐标（OFD坐标系）
     */
    private static String getArcSVG(DecimalFormat df, PointF startPoint, PointF endPoint,
                                    double angle, float x_origin, float y_origin) {
        // The radius is half the distance between the two points, so the arc is a half circle with
        // those points as the ends of its diameter. Example: (0,0) to (6,8) gives r 5. The angle
        // is written through string concatenation of a double, giving "180.0", not through df.
        double r = Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y) / 2.0;
        // Rx Ry：椭圆的半轴;x-axis-rotation：椭圆旋转的角度;large-arc-flag：弧大小标志;sweep-flag：笔画的方向
        return ("A " + df.format(r) + " " + df.format(r) + " " + angle + " 1 0 "
                + df.format(endPoint.x - x_origin) + " " + df.format(endPoint.y - y_origin) + " ");

    }

    /**
     * 最小的笔的绘制，用两段弧线画出一个圆
     *
     * @param x_origin OFDRectF左上角x坐标（OFD坐标系）
     * @param y_origin OFDRectF左上角y坐标（OFD坐标系）
     */
    private static String getCircleSVG(RectF rectF, float x_origin, float y_origin) {
        // "0.####" keeps at most four decimals and drops trailing zeros, rounding HALF_UP: 3.14159
        // becomes "3.1416" and 2.5 stays "2.5". Grouping is off, so large values never get
        // separators inside the path data.
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);      //4舍5入模式

        // Starts at the left middle, arcs to the right middle, then arcs back; two half arcs with
        // radii of half the width and height make a full ellipse. Example: rect (10,20,16,26) with
        // origin (10,20) gives "M 0 3 A 3 3 180 1 0 6 3 A 3 3 180 1 0 0 3".
        String result = ("M " + df.format(rectF.left - x_origin) + " " + df.format(rectF.centerY() - y_origin)) + " "
                + ("A " + df.format(rectF.width() / 2F) + " " + df.format(rectF.height() / 2F) + " 180 1 0 " +
                df.format(rectF.right - x_origin) + " " + df.format(rectF.centerY() - y_origin) + " ")
                + ("A " + df.format(rectF.width() / 2F) + " " + df.format(rectF.height() / 2F) + " 180 1 0 " +
                df.format(rectF.left - x_origin) + " " + df.format(rectF.centerY() - y_origin) + " ");
        return result;
    }


    /**
     * 将点转换成ofd矢量点
     *
     * @param df         保留小数位
     * @param x_origin   OFDRectF左上角x坐标（OFD坐标系）
     * @param y_origin   OFDRectF左上角y坐标（OFD坐标系）
     * @param stringPair 点集合
     * @param sb         返回结果，需先初始化
     * @param first      第一条线，为true时先写起始点 M
     */
    private static void pointToOFDVector(DecimalFormat df, StringBuilder sb, List<PointF> stringPair,
                                         float x_origin, float y_origin, boolean first) {
        // When first is false, the first point writes nothing and only serves as the control for
        // the next segment. In that case the previous command must already end at that point.
        PointF lastPointF = null;
        PointF currentPointF = null;
        for (int i = 0; i < stringPair.size(); i++) {
            currentPointF = stringPair.get(i);
            float x = currentPointF.x;
            float y = currentPointF.y;

            if (i == 0) {
                if (first) {
                    // 起始点 M
                    sb.append("M ")
                            .append(df.format(x - x_origin))         // AX
                            .append(" ")
                            .append(df.format(y - y_origin))         // AY
                            .append(" ");
                }
            } else {

                if (lastPointF != null) {
                    // Each inner segment uses the previous point as control and ends halfway to
                    // the current one, which smooths the polyline; the last segment ends on the
                    // final point. Example: (0,0),(4,0),(4,4) with origin 0 give "M 0 0 Q 0 0 2 0
                    // Q 4 0 4 4". A one-point list yields only the M, or nothing.
                    if (i == stringPair.size() - 1) {
                        //最后一段贝塞尔曲线：终点=该点本身
                        //Q x1 y1 x2 y2，表示的二次贝赛尔曲线。x1 和y1 是控制点的坐标，x2 和y2 是终点的坐标
                        sb.append("Q ")
                                .append(df.format(lastPointF.x - x_origin))    // CX
                                .append(" ")
                                .append(df.format(lastPointF.y - y_origin))    // CY
                                .append(" ")
                                .append(df.format(x - x_origin))  // BX
                                .append(" ")
                                .append(df.format(y - y_origin))  // BY
                                .append(" ");

                    } else {
                        //控制点为上一点，结束点为本点和上一点的中点
                        sb.append("Q ")
                                .append(df.format(lastPointF.x - x_origin))    // CX
                                .append(" ")
                                .append(df.format(lastPointF.y - y_origin))    // CY
                                .append(" ")
                                .append(df.format((x + lastPointF.x) / 2F - x_origin))  // BX
                                .append(" ")
                                .append(df.format((y + lastPointF.y) / 2F - y_origin))  // BY
                                .append(" ");
                    }
                }
            }
            // A copy of the point is kept as the control for the next segment.
            lastPointF = new PointF(currentPointF.x, currentPointF.y);
        }
    }

    /**
     * 根据上下点对将笔画转换成封闭的路径字符串
     */
    public static String pathToString(List<PointF> points,
                                      List<PointF> morePoints,
                                      float x_origin, float y_origin) {
        // Builds one closed outline: forward along points, an arc over to morePoints, along
        // morePoints, then an arc back to the first point. Both lists must be non-empty, since
        // elements are read by index.
        StringBuilder sb = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);      //4舍5入模式
        pointToOFDVector(decimalFormat, sb, points, x_origin, y_origin, true);
        //最后（尾巴圈）点对弧线
        sb.append(getArcSVG(decimalFormat, points.get(points.size() - 1), morePoints.get(0), 180D, x_origin, y_origin));
        pointToOFDVector(decimalFormat, sb, morePoints, x_origin, y_origin, false);
        //最后（头圈）点对弧线
        sb.append(getArcSVG(decimalFormat, morePoints.get(points.size() - 1), points.get(0), 180D, x_origin, y_origin));
        // "C" closes the subpath so the fill covers the area between the two point lists.
        sb.append("C");
        return sb.toString();
    }

    /**
     * 将水性笔的圆点中心连成二次贝塞尔曲线
     */
    public static String waterPenToString(List<Circle> circles, float x_origin, float y_origin) {
        // Each segment ends at the midpoint of two neighbouring centres. From the third circle on,
        // the control is the previous centre, so the path stops at the last midpoint and never
        // reaches the final centre.
        StringBuilder waterPenStr = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);      //4舍5入模式
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);
            float x = circle.x;
            float y = circle.y;

            if (i == 0) {
                waterPenStr.append("M ");
                waterPenStr.append(decimalFormat.format(x - x_origin)).append(" ");
                waterPenStr.append(decimalFormat.format(y - y_origin)).append(" ");
            } else {
                Circle lastCircle = circles.get(i - 1);
                float doubleX = (x + lastCircle.x) / 2F;
                float doubleY = (y + lastCircle.y) / 2F;

                float midX = 0, midY = 0;
                // For the second circle, the control lies halfway between the first centre and the
                // first midpoint. Example: centres (0,0),(8,0) give "M 0 0 Q 2 0 4 0".
                if (i == 1) {
                    midX = (lastCircle.x + doubleX) / 2F;
                    midY = (lastCircle.y + doubleY) / 2F;
                } else {
                    midX = lastCircle.x;
                    midY = lastCircle.y;
                }

                waterPenStr.append("Q ");
                waterPenStr.append(decimalFormat.format(midX - x_origin)).append(" ");
                waterPenStr.append(decimalFormat.format(midY - y_origin)).append(" ");
                waterPenStr.append(decimalFormat.format(doubleX - x_origin)).append(" ");
                waterPenStr.append(decimalFormat.format(doubleY - y_origin)).append(" ");
            }
        }
        return waterPenStr.toString();
    }

    /********************************************************************** 一些转换 **********************************************************************/

    public static ArrayList<GraphicUnit> createImageObject(OFDRectF rectF, int ResourceID) {
        // The boundary keeps only the size, placed at 0,0. The scale matrix stretches the image to
        // that size, so a 40 by 30 rect gives scale 40,30, and the translate by 0,0 adds no
        // offset.
        OFDRectF boundary = new OFDRectF(0, 0, rectF.width(), rectF.height());

        ArrayList<GraphicUnit> graphicUnits = new ArrayList<>();
        OFDImage image = new OFDImage();
        // Images are always created fully opaque.
        image.setAlpha(255);
        Matrix matrix = new Matrix();
        matrix.setScale(rectF.width(), rectF.height());
        matrix.postTranslate(0F, 0F);
        //生成的bmp对象是带范围的，所以生成CTM时，要充满相对范围
        image.setBoundary(boundary);
        image.setCTM(MatrixUitls.matrixToCTM(matrix));
        image.setResourceID(ResourceID);
        graphicUnits.add(image);
        return graphicUnits;
    }

    public static float[] getPenXYPage(OFDView ofdView, float x, float y, int page,float zoom) {
        // x、y为页内OFD坐标，第三项为页码
        float[] xy = new float[3];
        // Null comes back only when either size map lacks the page. If an exception is thrown, the
        // array is returned with whatever was set before it, and zeros elsewhere.
        try {

            float[] mapPageWH = ofdView.getMapPagesWH().get(page);
            float[] optimalPageWH = ofdView.getMapOptimalPagesWH().get(page);
            if (mapPageWH == null || optimalPageWH == null) {
                return null;
            }
            // Gives screen pixels per OFD unit. Example: optimal width 1080, zoom 2 and page width
            // 210 give about 10.29.
            float realRatio = optimalPageWH[0] * zoom / mapPageWH[0];
            //计算当前触点的OFD坐标
            float offset = ofdView.getPaintWidth(ofdView.getMode());
            // Turns the current paint width into OFD units. Points are then clamped half of that
            // inside the page edges. Example: paint 20 and ratio 10 give adjust 2, so x stays
            // within 1 and width-1.
            float adjust = offset / realRatio;

            float touch_x; // 该点在对屏幕上的相对x坐标（OFD坐标系原点对齐缩放后的x坐标）
            float touch_y; // 该点在对屏幕上的相对y坐标（OFD坐标系原点对齐缩放后的y坐标）

            // In vertical scrolling, the page's top offset is taken from y and the gap from x. In
            // horizontal scrolling, the page's left offset plus the gap is taken from x, and the
            // other-axis gap from y.
            if (ofdView.isSwipeVertical()) {
                // 该点在对屏幕上的相对x坐标（OFD坐标系原点对齐缩放后的x坐标）
                touch_x = (x - ofdView.calculateGabW(page, zoom, true)) / realRatio;
                // 在当前页面的y,对屏幕上的坐标计算需要考虑页面偏移（和水平切换不同）
                float verticalPageTop = ofdView.getVerticalPageTop(page, zoom);
                touch_y = (y - verticalPageTop) / realRatio;
                // 避免框框超出页面
                float adjust_half = adjust / 2;
                if (touch_x < adjust_half) touch_x = adjust_half;
                // 上边不能超出
                if (touch_y < adjust_half) touch_y = adjust_half;
                // 避免框框超出页面
                if (touch_x > mapPageWH[0] - adjust_half) {
                    touch_x = mapPageWH[0] - adjust_half;
                }
                // 避免框框超出页面
                if (touch_y > mapPageWH[1] - adjust_half) {
                    touch_y = mapPageWH[1] - adjust_half;
                }
            } else {
                // 该点在对屏幕上的相对x坐标（OFD坐标系原点对齐缩放后的x坐标）
                // 在当前页面的x,对屏幕上的坐标计算需要考虑页面偏移（和垂直切换不同）
                float horizontalPageLeft = ofdView.getHorizontalPageLeft(page, zoom);
                touch_x = (x - horizontalPageLeft - ofdView.calculateGabW(page, zoom, true)) / realRatio;
                touch_y = (y - ofdView.calculateGabW(page, zoom, false)) / realRatio;
                float adjust_half = adjust / 2;
                if (touch_x < adjust_half) touch_x = adjust_half;
                if (touch_y < adjust_half) touch_y = adjust_half;
                if (touch_x > mapPageWH[0] - adjust_half) {
                    touch_x = mapPageWH[0] - adjust_half;
                }
                if (touch_y > mapPageWH[1] - adjust_half) {
                    touch_y = mapPageWH[1] - adjust_half;
                }
            }
            xy[0] = touch_x;
            xy[1] = touch_y;
            // When a content box is in use, its top-left is added so the result includes that
            // offset.
            if (ofdView.isContentBox()) {
                PageWH pageWH = ofdView.getPageInfoMap().get(page);
                xy[0] += pageWH.getContentBox().left;
                xy[1] += pageWH.getContentBox().top;
            }

            // The page slot stores the absolute page number.
            xy[2] = Math.abs(page);
        } catch (Exception e) {
        }

        return xy;
    }

    public static List<GraphicUnit> createPath(OFDViewCore mOFDView, AnnotationModel annotationModel) {
        // Same as the three-argument form with iccProfiles set to null.
        return createPath(mOFDView, annotationModel, null);
    }

    // 按批注模式选择对应的图元生成方法
    public static List<GraphicUnit> createPath(OFDViewCore mOFDView, AnnotationModel annotationModel, int[] iccProfiles) {

        // Each mode, or group of modes, goes to one builder. Any mode not listed returns null.
        int mode = annotationModel.getMode();
        if (mode == 48) {
            return createReplace(annotationModel);
        } else if (mode == 49) {
            return createInsertLine(annotationModel);
        } else if (mode == 46) {
            return createExchange(annotationModel);
        } else if (mode == 47) {
            return createNoLinkExchange(annotationModel);
        } else if (mode == 1 || mode == 17) {
            return createHighlightPath(annotationModel);
        } else if (mode == 2) {
            return createUnderlinePath(annotationModel);
        } else if (mode == 3 || mode == 20 || mode == 18) {
            return createDeletelinePath(annotationModel);
        } else if (mode == 4 || mode == 21) {
            return createWavelinePath(annotationModel);
        } else if (mode == 34) {
            return changePenPath(annotationModel);
        } else if (mode == 8 || mode == 16) {
            return createRectanglePath(annotationModel);
        } else if (mode == 9) {
            return createOvalPath(annotationModel);
        } else if (mode == 10) {
            return createLinePath(annotationModel);
        } else if (mode == 11) {
            return createArrowPath(annotationModel);
        } else if (mode == 19 || mode == 22) {
            return createReviseInsert(annotationModel);
        } else if (mode == 26 || mode == 28 || mode == 29 || mode == 7 || mode == 25
                || mode == 42 || mode == 41 || mode == 50 || mode == 51) {
            return createImageObject(annotationModel);
        } else if (mode == 27 || mode == 33 || mode == 39) {
            return createTextObject(mOFDView, annotationModel, null);
        } else if (mode == 38) {
            return createNoteBoxPath(mOFDView, annotationModel);
        } else if (mode == 40) {
            return createLinkPath(annotationModel);
        } else {
            return null;
        }
    }
}
