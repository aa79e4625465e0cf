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
import com.dorvador.ofdview.document.models.OFDText;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.models.TextSurface;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import java.util.Collections;
import java.util.Comparator;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import java.util.Map;
import com.dorvador.ofdview.document.Document;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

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
            if (oneStroke.getPenMode() == OFDView.MODE_PEN_SVG) {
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
            } else if (oneStroke.getPenMode() == OFDView.MODE_WATER_PEN_SVG) {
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
                if (circles.size() == 0) {
                    continue;
                }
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
            if (penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG) {
                paint.setColor(color);
            } else if (penMode == OFDView.MODE_PENCIL) {
                map_draw = PenUtils.makeTintBitmap(bitmap_fude, color);
            } else if (penMode == OFDView.MODE_WATER_PEN) {
                map_draw = PenUtils.makeTintBitmap(bitmap_shuixin, color);
            } else if (penMode == OFDView.MODE_BRUSH) {
                map_draw = PenUtils.makeTintBitmap(bitmap_seal, color);
                map_mask = PenUtils.makeTintBitmap(bitmap_stamp_mask, color);
            }

            // 具体画东西,有图片的会根据范围拉伸图片绘制
            List<Circle> circles = oneStroke.getCircles();
            for (int j = 0; j < circles.size(); j++) {
                Circle circle = circles.get(j);
                if (penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG) {
                    // For a translucent color, the spot is cleared first so overlapping circles of
                    // one stroke do not stack alpha. Each pixel ends up holding only the latest
                    // circle's color.
                    if (Color.alpha(color) != 255) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawCircle(circle.x * ratio, circle.y * ratio, circle.r * ratio, paint);
                    }
                    paint.setXfermode(null);
                    canvas.drawCircle(circle.x * ratio, circle.y * ratio, circle.r * ratio, paint);
                } else if (penMode == OFDView.MODE_PENCIL) {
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
                } else if (penMode == OFDView.MODE_WATER_PEN) {
                    // Mode 36 stretches the src region of the tinted image over the circle's
                    // rectangle scaled by ratio, with no rotation.
                    canvas.drawBitmap(map_draw, src, circle.getRectF(ratio), null);
                } else if (penMode == OFDView.MODE_BRUSH) {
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
        if (mode == OFDView.MODE_REPLACE) {
            return createReplace(annotationModel);
        } else if (mode == OFDView.MODE_INSERT) {
            return createInsertLine(annotationModel);
        } else if (mode == OFDView.MODE_SWAP_ADJOIN) {
            return createExchange(annotationModel);
        } else if (mode == OFDView.MODE_SWAP_NO_ADJOIN) {
            return createNoLinkExchange(annotationModel);
        } else if (mode == OFDView.MODE_HIGH_LIGHT || mode == OFDView.MODE_REVISE_HIGH_LIGHT) {
            return createHighlightPath(annotationModel);
        } else if (mode == OFDView.MODE_UNDER_LINE) {
            return createUnderlinePath(annotationModel);
        } else if (mode == OFDView.MODE_DELETE_LINE || mode == OFDView.MODE_REVISE_REPLACE || mode == OFDView.MODE_REVISE_DELETE_LINE) {
            return createDeletelinePath(annotationModel);
        } else if (mode == OFDView.MODE_WAVE_LINE || mode == OFDView.MODE_REVISE_MOVE_OUT) {
            return createWavelinePath(annotationModel);
        } else if (mode == OFDView.MODE_PEN_SVG) {
            return changePenPath(annotationModel);
        } else if (mode == OFDView.MODE_RECTANGLE || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT) {
            return createRectanglePath(annotationModel);
        } else if (mode == OFDView.MODE_OVAL) {
            return createOvalPath(annotationModel);
        } else if (mode == OFDView.MODE_LINE) {
            return createLinePath(annotationModel);
        } else if (mode == OFDView.MODE_ARROW) {
            return createArrowPath(annotationModel);
        } else if (mode == OFDView.MODE_REVISE_INSERT || mode == OFDView.MODE_REVISE_MOVE_IN) {
            return createReviseInsert(annotationModel);
        } else if (mode == OFDView.MODE_INSERT_PIC || mode == OFDView.MODE_STAMP || mode == OFDView.MODE_SIGN_NAME || mode == OFDView.MODE_PEN || mode == OFDView.MODE_RECT_PEN
                || mode == OFDView.MODE_STAMP_PIC || mode == OFDView.MODE_IMMERSE_WRITE || mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
            return createImageObject(annotationModel);
        } else if (mode == OFDView.MODE_INSERT_TEXT || mode == OFDView.MODE_AREA_TEXT || mode == OFDView.MODE_EQUAL_SCALE_TEXT) {
            return createTextObject(mOFDView, annotationModel, null);
        } else if (mode == OFDView.MODE_NOTE_BOX) {
            return createNoteBoxPath(mOFDView, annotationModel);
        } else if (mode == OFDView.MODE_LINK) {
            return createLinkPath(annotationModel);
        } else {
            return null;
        }
    }

    /*
     * Builds OFD vector path graphics for annotations, turning each annotation's colour, alpha and
     * width into stroked OFDPath objects. Two groups of builders exist. The proofreading marks
     * (insert, replace and the two exchange shapes) draw lines between the annotation's operate
     * points. The text marks (highlight, underline, link and strike-through) draw one shape per
     * OFDText box. Path coordinates are always made relative to the top-left of the annotation
     * boundary, so each graphic is placed by its boundary rather than by absolute page positions. A
     * builder returns null when its required input list is missing.
     */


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
                if (i == ofdTexts.size() - 1 && annotationModel.getMode() == OFDView.MODE_REVISE_REPLACE) {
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

    /*
     * Builds OFD vector path units for annotation shapes (wavy underline, pen strokes, rectangle,
     * oval, line, arrow, insertion mark). Each private helper reads an AnnotationModel and returns a
     * list of GraphicUnit objects. Each unit's path data is an OFD abbreviated path string in
     * coordinates local to that unit's boundary. Shape helpers use the temporary boundary and angle
     * while the model reports a pending change, and the committed ones otherwise. Transforms come from
     * MatrixUitls and are stored as CTM arrays. The line and arrow helpers also overwrite the model's
     * temporary boundary, so a caller that needs the padded box should read it after the call.
     */

    /**
     * Produces one stroked wavy path per text run, with no fill. It returns null when the model
     * has no text list, and null entries inside the list are skipped. The returned list is empty
     * when every entry is null.
     */
    private static List<GraphicUnit> createWavelinePath(AnnotationModel model) {
        OFDRectF rectTem = model.getBoundary();
        int color = model.getColor();
        int alpha = Color.alpha(color);
        float width = model.getWidth();
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        List<OFDText> ofdTexts = model.getOfdTexts();
        if (ofdTexts == null) {
            return null;
        }
        List<GraphicUnit> listPaths = new ArrayList<>();
        // Numbers are written with at most four decimals, half-up rounding and no grouping
        // separators, so a value like 1234.56789 becomes "1234.5679".
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        //循环绘制波浪线
        for (OFDText ofdText : ofdTexts) {
            StringBuilder sb = new StringBuilder();
            if (ofdText == null) {
                continue;
            }

            // Grows the text box by 0.5 on every side and then shifts it to be relative to the
            // annotation boundary. The shifted box becomes the unit's boundary, while the path
            // data itself is drawn from 0,0 inside it.
            OFDRectF realRect = new OFDRectF(ofdText.getBoundary());
            realRect.left = realRect.left - 0.5f;
            realRect.top = realRect.top - 0.5f;
            realRect.right = realRect.right + 0.5f;
            realRect.bottom = realRect.bottom + 0.5f;
            realRect.offset(-rectTem.left, -rectTem.top);

            RectF pathRect = new RectF(0, 0, realRect.width(), realRect.height());
            // The wave oscillates around the bottom edge of the grown box, so it sits just under
            // the glyphs.
            float y = pathRect.bottom;
            int countI = 0;//绘制曲线的下标索引，第奇数条曲线与第偶数条曲线的上下位置不一样

            float lastX = pathRect.left;
            // The wave always starts at the box's left edge because lastX is 0.
            sb.append("M ").append(df.format(lastX)).append(" ").append(df.format(y)).append(" ");

            //每段二阶贝塞尔曲线宽度为2，铺满文字宽度
            int count = (int) lastX;
            // Steps two units per segment until the wave reaches past the right edge. For a box 5
            // wide, count goes 0, 2, 4, 6, giving four segments with endpoints at x 0, 2, 4 and 6.
            // The first segment starts and ends at x 0, with its control point at -1.
            while (count < realRect.width() + 2) {
                countI++;
                sb.append("Q ");
                float curX = lastX + count;
                sb.append(df.format(curX - 1)).append(" ");
                // Control points alternate: odd segments use y-1 and even segments use y+1, which
                // gives the up-down wave while every endpoint stays on y.
                if (countI % 2 == 0) {//第偶数条曲线与第奇数条曲线的上下位置不一样
                    sb.append(df.format(y + 1)).append(" ");//交错控制点y坐标
                } else {
                    sb.append(df.format(y - 1)).append(" ");
                }
                sb.append(df.format(curX)).append(" ");
                sb.append(df.format(y)).append(" ");

                count = count + 2;
            }


            //定义绘制路径
            OFDPath ofdPath = new OFDPath();
            ofdPath.setStroke(true);
            ofdPath.setStrokeColor(ofdColor);//设置线条颜色
            ofdPath.setFill(false);
            ofdPath.setFillColor(ofdColor);
            ofdPath.setLineWidth(width);//设置线条宽度

            ofdPath.setPathData(sb.toString());//设置路径数据
            // Extends the boundary by 1 so the downward swing (control points at y+1) falls inside
            // the unit's bounds.
            realRect.bottom += 1;
            ofdPath.setBoundary(realRect);//实际边界;
            ofdPath.setAlpha(alpha);
            listPaths.add(ofdPath);
        }


        return listPaths;
    }

    /**
     * Rescales existing pen appearance units in place for a resize. The same unit objects are
     * mutated and also returned.
     */
    private static List<GraphicUnit> changePenPath(AnnotationModel model) {
        List<GraphicUnit> listPaths = new ArrayList<>();

        // Returns an empty list, not null, when the annotation is not to be saved or has no
        // appearance.
        if (model.isNoSave() || model.getAppearance() == null) {
            return listPaths;
        }
        //修改pen笔形状
        for (int i = 0; i < model.getAppearance().size(); i++) {
            GraphicUnit ofdPath = model.getAppearance().get(i);

            OFDRectF boundary = ofdPath.getBoundary();
            float[] oldCTM = ofdPath.getCTM();
            Matrix ofdMatrix = MatrixUitls.CTMToMatrix(oldCTM);
            //获取逆矩阵
            ofdMatrix.invert(ofdMatrix);
            //定义绘制的矩形
            Path path = new Path();
            RectF pathRect = Utils.ofdRectToRectf(boundary);
            path.addRect(pathRect, Path.Direction.CCW);
            //按逆矩阵变换路径
            path.transform(ofdMatrix);
            //计算路径边界
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);

            OFDRectF realBoundary = model.getBoundary();//更改后的实际大小
            OFDRectF temboundary = model.getTemBoundary();

            // The scale is the temporary size over the committed size. For example, boundary 100
            // wide and temporary 150 wide give scaleX 1.5, so a unit boundary spanning x 10 to 40
            // becomes 15 to 60.
            float scaleX = temboundary.width() / realBoundary.width();
            float scaleY = temboundary.height() / realBoundary.height();

            pathRect.left = pathRect.left * scaleX;
            pathRect.top = pathRect.top * scaleY;
            pathRect.right = pathRect.right * scaleX;
            pathRect.bottom = pathRect.bottom * scaleY;

            // The new CTM combines the unit's old CTM with the change in boundaries and angles. If
            // getMatrix yields nothing convertible, the old CTM is kept.
            float[] newCTM = MatrixUitls.matrixToCTM(MatrixUitls.getMatrix(model.getMode(), oldCTM, boundary, realBoundary, temboundary, model.getTheta(), model.getTempTheta()));


            //更新CTM
            if (newCTM != null) {
                ofdPath.setCTM(newCTM);
            }

            // Only the scaled rectangle is written back as the boundary; the path data of pen
            // units is left untouched.
            ofdPath.setBoundary(new OFDRectF(pathRect));//更改边界

            listPaths.add(ofdPath);
        }

        return listPaths;

    }

    /**
     * 矩形
     *
     */
    private static List<GraphicUnit> createRectanglePath(AnnotationModel model) {
        OFDRectF recttem;
        double theta;
        // A pending change (drag, resize or rotate in progress) uses the temporary box and angle;
        // otherwise the committed values are used.
        if (model.isTempChange()) {
            recttem = model.getTemBoundary();
            theta = model.getTempTheta();
        } else {
            recttem = model.getBoundary();
            theta = model.getTheta();
        }

        // The path is drawn in a box anchored at 0,0 with the chosen size; placement on the page
        // comes from the CTM.
        OFDRectF rect = new OFDRectF(0, 0, recttem.width(), recttem.height());

        List<GraphicUnit> listPaths = new ArrayList<>();
        int color = model.getColor();
        int alpha = Color.alpha(color);
        float width = model.getWidth();

        OFDPath ofdPath;

        // When exactly one saved appearance unit exists, it is reused. Only its CTM, path data and
        // boundary are refreshed, so its colour, width and fill stay as previously stored. The
        // cast assumes that unit is an OFDPath.
        if (!model.isNoSave() && model.getAppearance() != null && model.getAppearance().size() == 1) {
            ofdPath = (OFDPath) model.getAppearance().get(0);
            float[] oldCTM = ofdPath.getCTM();
            float[] newCTM = MatrixUitls.matrixToCTM(MatrixUitls.getMatrix(model.getMode(), oldCTM, rect, model.getBoundary(), model.getTemBoundary(), model.getTheta(), model.getTempTheta()));
            //更新CTM
            if (newCTM != null) {
                ofdPath.setCTM(newCTM);
            }
        } else {
            // A fresh path takes the model's colour, alpha and width. Fill is set only when the
            // model asks for it. Its CTM is built with no previous CTM, the committed boundary as
            // both old and new box, and a rotation from 0 to the model's angle.
            ofdPath = new OFDPath();
            ofdPath.setStroke(true);
            OFDColor ofdColor = new OFDColor();
            ofdColor.setColor(color);
            ofdPath.setStrokeColor(ofdColor);//设置线条颜色
            if (model.isPathFill()) {
                ofdPath.setFill(model.isPathFill());
                ofdPath.setFillColor(ofdColor);
            }
            ofdPath.setLineWidth(width);//设置线条宽度
            ofdPath.setAlpha(alpha);
            float[] newCTM = MatrixUitls.matrixToCTM(MatrixUitls.getMatrix(model.getMode(), null, rect, model.getBoundary(), model.getBoundary(), 0, model.getTheta()));

            //更新CTM
            if (newCTM != null) {
                ofdPath.setCTM(newCTM);
            }

        }

        // Corners are inset by half the line width so the stroke stays inside the box. For a 100
        // by 50 box with width 2, the data is "M 1 1 L 99 1 L 99 49 L 1 49 C", and the final C
        // closes the outline back to the start.
        float tempWidth = recttem.width() - width / 2;
        float tempheight = recttem.height() - width / 2;
        DecimalFormat df = new DecimalFormat("0.####");//最多保留4位小数
        df.setGroupingUsed(false);//不使用分组分隔符
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder pathData = new StringBuilder();
        pathData.append("M ").append(df.format(width / 2)).append(" ").append(df.format(width / 2)).append(" L ").append(df.format(tempWidth)).append(" ").append(df.format(width / 2)).append(" L ").append(df.format(tempWidth)).append(" ").append(df.format(tempheight)).append(" L ").append(df.format(width / 2)).append(" ").append(df.format(tempheight)).append(" C");
        ofdPath.setPathData(pathData.toString());//设置路径数据
        //矩形可能会旋转需要重新计算矩形占用的大小
        //计算最小矩形
        if (theta == 0) {
            ofdPath.setBoundary(rect);
        } else {
            OFDRectF newOfdRect = Utils.getMinOFDRectRotate(recttem, theta);
            ofdPath.setBoundary(new OFDRectF(0, 0, newOfdRect.width(), newOfdRect.height()));//实际边界;
        }

        listPaths.add(ofdPath);
        return listPaths;
    }


    /**
     * 椭圆
     *
     */
    private static List<GraphicUnit> createOvalPath(AnnotationModel model) {
        // Follows the same source, reuse and CTM rules as the rectangle; only the path data
        // differs.
        OFDRectF recttem;
        double theta;
        if (model.isTempChange()) {
            recttem = model.getTemBoundary();
            theta = model.getTempTheta();
        } else {
            recttem = model.getBoundary();
            theta = model.getTheta();
        }
        OFDRectF rectf = new OFDRectF(0, 0, recttem.width(), recttem.height());

        List<GraphicUnit> listPaths = new ArrayList<>();
        int color = model.getColor();
        int alpha = Color.alpha(color);
        float width = model.getWidth();

        OFDPath ofdPath;

        if (!model.isNoSave() && model.getAppearance() != null && model.getAppearance().size() == 1) {
            ofdPath = (OFDPath) model.getAppearance().get(0);
            float[] oldCTM = ofdPath.getCTM();
            float[] newCTM = MatrixUitls.matrixToCTM(MatrixUitls.getMatrix(model.getMode(), oldCTM, rectf, model.getBoundary(), model.getTemBoundary(), model.getTheta(), model.getTempTheta()));
            //更新CTM
            if (newCTM != null) {
                ofdPath.setCTM(newCTM);
            }
        } else {
            ofdPath = new OFDPath();
            ofdPath.setStroke(true);
            OFDColor ofdColor = new OFDColor();
            ofdColor.setColor(color);
            ofdPath.setStrokeColor(ofdColor);//设置线条颜色
            if (model.isPathFill()) {
                ofdPath.setFill(model.isPathFill());
                ofdPath.setFillColor(ofdColor);
            }
            ofdPath.setLineWidth(width);//设置线条宽度
            ofdPath.setAlpha(alpha);
            float[] newCTM = MatrixUitls.matrixToCTM(MatrixUitls.getMatrix(model.getMode(), null, rectf, model.getBoundary(), model.getBoundary(), 0, model.getTheta()));

            //更新CTM
            if (newCTM != null) {
                ofdPath.setCTM(newCTM);
            }

        }


        // These inset edges define the ellipse, so the stroke stays inside the box in the same way
        // as the rectangle.
        float tempWidth = recttem.width() - width / 2;
        float tempheight = recttem.height() - width / 2;
        DecimalFormat df = new DecimalFormat("0.####");//最多保留4位小数
        df.setGroupingUsed(false);//不使用分组分隔符
        df.setRoundingMode(RoundingMode.HALF_UP);

        //A 参数：椭圆的轴尺寸，旋转角（角度制），大弧标志（0小弧线，1大弧线），扫描方向标志（0逆时针，1顺时针），终点坐标
        StringBuilder pathData = new StringBuilder();
        // Draws the ellipse as two arcs between the inset left-middle and right-middle points. For
        // a 100 by 50 box with width 2, the path starts at 1,25 and uses radii 49 and 24. It arcs
        // to 99,25, then arcs back to 1,25, and C closes the path.
        pathData.append("M ")
                .append(df.format(width / 2)).append(" ")
                .append(df.format((tempheight + width / 2) / 2)).append(" ")
                .append("A ")
                .append(df.format((tempWidth - width / 2) / 2)).append(" ")
                .append(df.format((tempheight - width / 2) / 2)).append(" ")
                .append("180 1 1").append(" ")
                .append(df.format(tempWidth)).append(" ")
                .append(df.format((tempheight + width / 2) / 2)).append(" ")

                .append("A ")
                .append(df.format((tempWidth - width / 2) / 2)).append(" ")
                .append(df.format((tempheight - width / 2) / 2)).append(" ")
                .append("180 1 1").append(" ")
                .append(df.format(width / 2)).append(" ")
                .append(df.format((tempheight + width / 2) / 2)).append(" ")
                .append(" C");

        ofdPath.setPathData(pathData.toString());//设置路径数据

        //椭圆可能会旋转需要重新计算矩形占用的大小
        //计算最小矩形
        if (theta == 0) {
            ofdPath.setBoundary(rectf);
        } else {
            OFDRectF newOfdRect = Utils.getMinOFDRectRotate(recttem, theta);
            ofdPath.setBoundary(new OFDRectF(0, 0, newOfdRect.width(), newOfdRect.height()));//实际边界
        }
        listPaths.add(ofdPath);
        return listPaths;
    }


    /**
     * 形状直线
     *
     */
    private static List<GraphicUnit> createLinePath(AnnotationModel model) {
        // Always builds a new path; any saved appearance is not reused here.
        OFDRectF recttem;
        if (model.isTempChange()) {
            recttem = model.getTemBoundary();
        } else {
            recttem = model.getBoundary();
        }
        float width = model.getWidth();

        // A negative width or height marks the drawing direction, so the absolute size is used.
        // One line width is added so the stroke caps fit.
        OFDRectF rect = new OFDRectF(0, 0, Math.abs(recttem.width()) + width, Math.abs(recttem.height()) + width);


        List<GraphicUnit> listPaths = new ArrayList<>();
        int color = model.getColor();
        int alpha = Color.alpha(color);


        OFDPath ofdPath = new OFDPath();
        ofdPath.setStroke(true);
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        ofdPath.setStrokeColor(ofdColor);//设置线条颜色
        ofdPath.setFill(model.isPathFill());
        ofdPath.setFillColor(ofdColor);
        ofdPath.setLineWidth(width);//设置线条宽度
        ofdPath.setAlpha(alpha);


        // Joins dash lengths with spaces through float-to-string conversion, so {5, 3} becomes
        // "5.0 3.0". Without a dash array, no pattern is set.
        float[] lienDash = model.getDashPath();
        if (lienDash != null) {
            StringBuffer dashPattern = new StringBuffer();
            for (int i = 0; i < lienDash.length; i++) {
                if (i == lienDash.length - 1) {
                    dashPattern.append(lienDash[i]);
                } else {
                    dashPattern.append(lienDash[i] + " ");
                }
            }
            ofdPath.setDashPattern(dashPattern.toString());
        }


        float tempLeft;
        float tempRight;
        float tempTop;
        float tempBottom;

        // Swaps the endpoints for a reversed drag. With width -40, height 30 and line width 2, the
        // box is 42 by 32 and the path is "M 41 1 L 1 31", running from top-right to bottom-left.
        if (recttem.width() < 0) {
            //从右边向左边画
            tempLeft = rect.right - width / 2;
            tempRight = rect.left + width / 2;
        } else {
            tempLeft = rect.left + width / 2;
            tempRight = rect.right - width / 2;
        }


        if (recttem.height() < 0) {
            // 从下向上
            tempTop = rect.bottom - width / 2;
            tempBottom = rect.top + width / 2;
        } else {
            tempTop = rect.top + width / 2;
            tempBottom = rect.bottom - width / 2;
        }
        DecimalFormat df = new DecimalFormat("0.####");//最多保留4位小数
        df.setGroupingUsed(false);//不使用分组分隔符
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder pathData = new StringBuilder();
        pathData.append("M ").append(df.format(tempLeft)).append(" ").append(df.format(tempTop)).append(" L ").append(df.format(tempRight)).append(" ").append(df.format(tempBottom)).append(" ");
        ofdPath.setPathData(pathData.toString());//设置路径数据
        ofdPath.setBoundary(rect);//实际边界;
        //给矩形框加上画笔的宽度
        OFDRectF newRec = Utils.getOFDRect(recttem);
        newRec = new OFDRectF(newRec.left - width / 2f, newRec.top - width / 2f, newRec.right + width / 2f, newRec.bottom + width / 2f);
        model.setTemBoundary(newRec);

        listPaths.add(ofdPath);

        return listPaths;
    }


    /**
     * 形状箭头---根据箭头的样式分别进行绘制
     *
     */
    private static List<GraphicUnit> createArrowPath(AnnotationModel model) {
        // Types 0 and 1 are the pointed arrow, filled or outlined. Types 4 and 5 pass the same
        // flag to arrow3. Any other type yields null instead of a list.
        int arrowType = model.getArrowType();
        switch (arrowType) {
            case 0://带尖角箭头，填充
                return arrow(true, model);
            case 1://带尖角箭头，非填充
                return arrow(false, model);
            case 2:
                return arrow1(model);
            case 3:
                return arrow2(model);
            case 4:
                return arrow3(true, model);
            case 5:
                return arrow3(false, model);
            default:
                return null;

        }
    }

    /**
     * 修订插入标记
     */
    private static List<GraphicUnit> createReviseInsert(AnnotationModel model) {
        // Draws an insertion mark: a vertical stem from the top centre, then a small caret at the
        // bottom. It is stroked only, with no fill.
        OFDRectF boundary = model.getBoundary();

        int color = model.getColor();
        int alpha = Color.alpha(color);
        float width = model.getWidth();
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);

        List<GraphicUnit> listPaths = new ArrayList<>();
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);//不使用分组分隔符
        df.setRoundingMode(RoundingMode.HALF_UP);
        OFDRectF rect = new OFDRectF(0, 0, boundary.width(), boundary.height());

        // For a 10 by 20 box, the centre x is 5. The stem runs from 5,0 to 5,18.25, and the caret
        // runs from 3.5,19.5 up to 5,18.25 and down to 6.5,19.5. These offsets are fixed and do
        // not scale with the box.
        String fristX = df.format(rect.centerX());
        String fristY = df.format(rect.top);

        String fristX2 = df.format(rect.centerX());
        String fristY2 = df.format(rect.bottom - 1.75f);

        String fristX3 = df.format(rect.centerX() - 1.5f);
        String fristY3 = df.format(rect.bottom - 0.5f);

        String fristX4 = df.format(rect.centerX());
        String fristY4 = df.format(rect.bottom - 1.75f);

        String fristX5 = df.format(rect.centerX() + 1.5f);
        String fristY5 = df.format(rect.bottom - 0.5f);

        //定义绘制路径
        OFDPath ofdPath = new OFDPath();
        ofdPath.setStroke(true);
        ofdPath.setStrokeColor(ofdColor);//设置线条颜色
        ofdPath.setFill(false);
        ofdPath.setFillColor(ofdColor);
        ofdPath.setLineWidth(width);//设置线条宽度

        StringBuilder pathData = new StringBuilder();
        pathData.append("M ").append(fristX).append(" ").append(fristY).append(" L ").append(fristX2).append(" ").append(fristY2).append(" M ").append(fristX3).append(" ").append(fristY3).append(" L ").append(fristX4).append(" ").append(fristY4).append(" L ").append(fristX5).append(" ").append(fristY5).append(" ");
        ofdPath.setPathData(pathData.toString());//设置路径数据
        ofdPath.setBoundary(rect);//实际边界;
        ofdPath.setAlpha(alpha);
        listPaths.add(ofdPath);

        return listPaths;
    }

    //图层箭头
    private static List<GraphicUnit> arrow(boolean isFill, AnnotationModel model) {
        // Returns two units, a shaft and a head, that share one boundary. The boundary's left/top
        // is the tail and its right/bottom is the tip, so an unnormalised box encodes direction.
        OFDRectF realBoundary;
        if (model.isTempChange()) {
            realBoundary = model.getTemBoundary();
        } else {
            realBoundary = model.getBoundary();
        }

        // A zero-length arrow has no direction to measure, so null is returned instead of a list.
        if (realBoundary.width() == 0 && realBoundary.height() == 0) {
            return null;
        }

        float width = model.getWidth();

        Path path = new Path();
        path.moveTo(realBoundary.left, realBoundary.top);
        path.lineTo(realBoundary.right, realBoundary.bottom);

        // 设置三角间距
        float len = 7; // 三角越长，间距越大。
        PathMeasure measure = new PathMeasure(path, false);
        Path trianglePath = new Path();   // 截取的短线
        // 获取截取线段的path
        measure.getSegment(0, measure.getLength() - len, trianglePath, true);
        float[] pos = new float[2];
        float[] tan = new float[2];
        // 获取线段path的最后一个点的坐标及其切线值
        measure.getPosTan(measure.getLength(), pos, tan);
        // atan2 返回的是弧度
        double arctan = Math.atan2(tan[1], tan[0]);
        double sin = Math.sin(arctan) * 3;
        double cos = Math.cos(arctan) * 3;

        // Reuses pos for the point len before the tip, which is the base centre of the head and
        // the end of the shaft. PathMeasure pins the distance to the start of the line when the
        // line is shorter than len.
        measure.getPosTan(measure.getLength() - len, pos, tan); // 获取短线终点坐标
        Path newPath = new Path();
        newPath.moveTo(realBoundary.left, realBoundary.top);

        // 设置三角路径
        newPath.lineTo(pos[0], pos[1]);//短线终点

        // The base corners are placed perpendicular to the line on each side of the base centre.
        // For a line from 0,0 to 20,0, the direction is (1,0), the base centre is 13,0, the
        // corners are 13,3 and 13,-3, and the apex is 20,0.
        newPath.moveTo((float) (pos[0] - sin), (float) (pos[1] + cos));//三角左点坐标
        newPath.lineTo(realBoundary.right, realBoundary.bottom);// 三角顶点坐标
        newPath.lineTo((float) (pos[0] + sin), (float) (pos[1] - cos));//三角右点坐标
        newPath.close(); //闭合三角形
        RectF boundsRect = new RectF();
        // Measures the shaft and head together so the boundary covers the whole arrow.
        newPath.computeBounds(boundsRect, false);

        //给矩形框加上画笔的宽度
        OFDRectF drawRect = new OFDRectF(boundsRect.left - width / 2f, boundsRect.top - width / 2f, boundsRect.right + width / 2f, boundsRect.bottom + width / 2f);
        DecimalFormat df = new DecimalFormat("0.####");//最多保留4位小数
        df.setGroupingUsed(false);//不使用分组分隔符
        df.setRoundingMode(RoundingMode.HALF_UP);

        StringBuilder fristEndPoint = new StringBuilder();
        StringBuilder secondEndPoint = new StringBuilder();
        // Points are shifted by the padded box's origin into local coordinates. The example gives
        // the shaft "M 1 4 L 14 4" and the head "M 14 7 L 21 4 L 14 1 C", closed by C.
        fristEndPoint.append("M ").append(df.format(realBoundary.left - drawRect.left)).append(" ").append(df.format(realBoundary.top - drawRect.top)).append(" L ").append(df.format(pos[0] - drawRect.left)).append(" ").append(df.format(pos[1] - drawRect.top)).append(" ");
        secondEndPoint.append("M ").append(df.format((float) (pos[0] - sin - drawRect.left))).append(" ").append(df.format((float) (pos[1] + cos - drawRect.top))).append(" L ").append(df.format(realBoundary.right - drawRect.left)).append(" ").append(df.format(realBoundary.bottom - drawRect.top)).append(" L ").append(df.format((float) (pos[0] + sin - drawRect.left))).append(" ").append(df.format((float) (pos[1] - cos - drawRect.top))).append(" C");
        OFDRectF rect = new OFDRectF(0, 0, drawRect.width(), drawRect.height());
        // The padded box in page coordinates replaces the model's temporary boundary, and both
        // units use a box of the same size at 0,0.
        model.setTemBoundary(drawRect);//记录最新矩形框
        int color = model.getColor();
        int alpha = Color.alpha(color);

        OFDPath ofdPathLine = new OFDPath();

        OFDPath ofdPathArrow = new OFDPath();
        ofdPathLine.setStroke(true);

        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        ofdPathLine.setStrokeColor(ofdColor);//设置线条颜色
        ofdPathLine.setAlpha(alpha);

        // A filled head is drawn without an outline, and a hollow head is outlined only.
        ofdPathArrow.setFill(isFill);
        if (isFill) {
            ofdPathArrow.setStroke(false);
        } else {
            ofdPathArrow.setStroke(true);
        }


        ofdPathArrow.setStrokeColor(ofdColor);//设置线条颜色
        ofdPathArrow.setFillColor(ofdColor);
        ofdPathLine.setLineWidth(width);//设置线条宽度
        ofdPathArrow.setLineWidth(width);//设置线条宽度

        ofdPathArrow.setAlpha(alpha);

        ofdPathLine.setPathData(fristEndPoint.toString());//设置路径数据
        ofdPathLine.setBoundary(rect);//实际边界;
        // The dash pattern is applied to the shaft only, so the head is always drawn solid.
        float[] lineDash = model.getDashPath();
        if (lineDash != null) {
            StringBuffer dashPattern = new StringBuffer();
            for (int i = 0; i < lineDash.length; i++) {
                if (i == lineDash.length - 1) {
                    dashPattern.append(lineDash[i]);
                } else {
                    dashPattern.append(lineDash[i] + " ");
                }
            }
            ofdPathLine.setDashPattern(dashPattern.toString());
        }

        ofdPathArrow.setPathData(secondEndPoint.toString());//设置路径数据
        ofdPathArrow.setBoundary(rect);//实际边界;

        List<GraphicUnit> listPaths = new ArrayList<>();
        listPaths.add(ofdPathLine);
        listPaths.add(ofdPathArrow);
        return listPaths;

    }

    /*
     * Turns an annotation model's geometry into OFD graphic units. Straight arrows become one or two
     * OFDPath objects, image annotations become a single OFDImage with a transform, and text
     * annotations are routed to a builder chosen by mode. Each geometry builder reads the temporary
     * boundary while isTempChange is set and the committed boundary otherwise. Path data is written
     * relative to the top-left corner of a computed bounding rectangle, and that rectangle is written
     * back into the model. Every call therefore changes the model's stored boundary as well as
     * returning graphics.
     */


    /**
     * Builds a straight arrow from (left, top) to (right, bottom) of the boundary, with an open V
     * head at the (right, bottom) end. Returns the shaft and the head as two stroked paths, or
     * null when the boundary is a single point.
     */
    private static List<GraphicUnit> arrow1(AnnotationModel annotationModel) {
        OFDRectF boundary;
        // The boundary corners act as the start and end points rather than as a normalised
        // rectangle, so left may exceed right when the arrow points leftwards.
        if (annotationModel.isTempChange()) {
            boundary = annotationModel.getTemBoundary();
        } else {
            boundary = annotationModel.getBoundary();
        }
        // Only a zero-size box is rejected; a purely horizontal or vertical arrow has one zero
        // side and still passes.
        if (boundary.width() == 0 && boundary.height() == 0) {
            return null;
        }
        float borderWidth = annotationModel.getWidth();
        Path path = new Path();
        path.moveTo(boundary.left, boundary.top);
        path.lineTo(boundary.right, boundary.bottom);
        PathMeasure measure = new PathMeasure(path, false);
        Path currentPath = new Path();
        measure.getSegment(0, measure.getLength() - 7, currentPath, true);
        float[] pos = new float[2];
        float[] tan = new float[2];
        measure.getPosTan(measure.getLength(), pos, tan);
        // The tangent at the tip gives the shaft angle; sin and cos times 3 give a perpendicular
        // offset of length 3. For (0,0) to (10,0), a is 0, so offsetRight is 0 and offsetLeft is
        // 3.
        double a = Math.atan2(tan[1], tan[0]);
        double length = 3;
        double offsetRight = length * Math.sin(a);
        double offsetLeft = length * Math.cos(a);
        // pos is reused for the point 7 units back from the tip, which is where the head's wings
        // sit. In the example above, pos is (3,0) and the wings are (3,3) and (3,-3).
        measure.getPosTan(measure.getLength() - 7, pos, tan);
        Path arrowPath = new Path();
        arrowPath.moveTo(boundary.left, boundary.top);
        arrowPath.lineTo(boundary.right, boundary.bottom);
        arrowPath.moveTo((float) (pos[0] - offsetRight), (float) (pos[1] + offsetLeft));
        arrowPath.lineTo(boundary.right, boundary.bottom);
        arrowPath.lineTo((float) (pos[0] + offsetRight), (float) (pos[1] - offsetLeft));
        arrowPath.close();
        RectF rectF = new RectF();
        arrowPath.computeBounds(rectF, false);
        // The path bounds are widened by half the stroke on every side so the drawn stroke stays
        // inside. With a stroke of 2, bounds of (0,-3,10,3) become (-1,-4,11,4).
        OFDRectF ofdRectF = new OFDRectF(rectF.left - (borderWidth / 2.0f), rectF.top - (borderWidth / 2.0f), rectF.right + (borderWidth / 2.0f), rectF.bottom + (borderWidth / 2.0f));
        // Coordinates are printed with at most four decimals, rounding half up and without
        // grouping separators, so no commas appear inside the space-separated path data.
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder startArrow = new StringBuilder();
        // Every coordinate is shifted by the new rectangle's left and top, so the path data is
        // local to that box. In the example, the start (0,0) becomes (1,4) and the tip (10,0)
        // becomes (11,4).
        String left1 = df.format(boundary.left - ofdRectF.left);
        String top1 = df.format(boundary.top - ofdRectF.top);
        String right1 = df.format(boundary.right - ofdRectF.left);
        String bottom1 = df.format(boundary.bottom - ofdRectF.top);
        // The head is written as wing, tip, wing, with no close command, so it strokes as an open
        // V even though the Android path above was closed.
        startArrow.append("M ").
                append(df.format((float) (pos[0] - offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (pos[1] + offsetLeft - ofdRectF.top))).
                append(" L ").
                append(df.format(boundary.right - ofdRectF.left)).
                append(" ").
                append(df.format(boundary.bottom - ofdRectF.top)).
                append(" L ").
                append(df.format((float) (pos[0] + offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (pos[1] - offsetLeft - ofdRectF.top))).
                append(" ");
        // The graphic units get a box of the same size anchored at the origin, matching the local
        // coordinates in the path data.
        OFDRectF boundRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
        // This replaces the temporary boundary with the stroke-padded bounds of the whole arrow,
        // so a later call reads a box that includes the head.
        annotationModel.setTemBoundary(ofdRectF);

        int color = annotationModel.getColor();
        // The stroke colour's own alpha is also passed separately as the path alpha.
        int alpha = Color.alpha(color);

        OFDPath ofdPath1 = new OFDPath();
        OFDPath ofdPath2 = new OFDPath();
        ofdPath1.setStroke(true);
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        ofdPath1.setStrokeColor(ofdColor);
        ofdPath1.setAlpha(alpha);
        // The head is only stroked; the fill colour is set but fill stays off.
        ofdPath2.setFill(false);
        ofdPath2.setStroke(true);
        ofdPath2.setStrokeColor(ofdColor);
        ofdPath2.setFillColor(ofdColor);

        ofdPath1.setLineWidth(borderWidth);
        ofdPath2.setLineWidth(borderWidth);
        ofdPath2.setAlpha(alpha);

        ofdPath1.setPathData("M " + left1 + " " + top1 + " L " + right1 + " " + bottom1 + " ");
        ofdPath1.setBoundary(boundRect);
        // Only the shaft gets the dash pattern; the head is always drawn solid.
        float[] pathLine = annotationModel.getDashPath();
        if (pathLine != null) {
            StringBuffer stringBuffer = new StringBuffer();
            // The dash values are joined with single spaces and no trailing space, so {4f, 2f}
            // becomes "4.0 2.0". An empty array gives an empty string.
            for (int i = 0; i < pathLine.length; i++) {
                if (i == pathLine.length - 1) {
                    stringBuffer.append(pathLine[i]);
                } else {
                    stringBuffer.append(pathLine[i] + " ");
                }
            }
            ofdPath1.setDashPattern(stringBuffer.toString());
        }
        ofdPath2.setPathData(startArrow.toString());
        ofdPath2.setBoundary(boundRect);

        List<GraphicUnit> list = new ArrayList<>();
        list.add(ofdPath1);
        list.add(ofdPath2);
        return list;
    }

    /**
     * Same shaft as the full arrow, but the head is a single barb. The barb runs from the tip to
     * the wing point on the +offsetRight, -offsetLeft side.
     */
    private static List<GraphicUnit> arrow2(AnnotationModel annotationModel) {
        OFDRectF boundary;
        if (annotationModel.isTempChange()) {
            boundary = annotationModel.getTemBoundary();
        } else {
            boundary = annotationModel.getBoundary();
        }
        if (boundary.width() == 0 && boundary.height() == 0) {
            return null;
        }
        float borderWidth = annotationModel.getWidth();
        Path path = new Path();
        path.moveTo(boundary.left, boundary.top);
        path.lineTo(boundary.right, boundary.bottom);
        PathMeasure measure = new PathMeasure(path, false);
        Path currentPath = new Path();
        measure.getSegment(0, measure.getLength() - 7, currentPath, true);
        float[] pos = new float[2];
        float[] tan = new float[2];
        measure.getPosTan(measure.getLength(), pos, tan);
        double a = Math.atan2(tan[1], tan[0]);
        double length = 3 ;
        double offsetRight = length * Math.sin(a);
        double offsetLeft = length * Math.cos(a);
        measure.getPosTan(measure.getLength() - 7, pos, tan);
        Path arrowPath = new Path();
        arrowPath.moveTo(boundary.left, boundary.top);
        arrowPath.lineTo(boundary.right, boundary.bottom);
        // Only one wing enters the bounds. For (0,0) to (10,0) it is (3,-3), so the box covers y
        // from -3 to 0 before padding.
        arrowPath.lineTo((float) (pos[0] + offsetRight), (float) (pos[1] - offsetLeft));
        RectF rectF = new RectF();
        arrowPath.computeBounds(rectF, false);
        OFDRectF ofdRectF = new OFDRectF(rectF.left - (borderWidth / 2.0f), rectF.top - (borderWidth / 2.0f), rectF.right + (borderWidth / 2.0f), rectF.bottom + (borderWidth / 2.0f));
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        StringBuilder startArrow = new StringBuilder();
        String left1 = df.format(boundary.left - ofdRectF.left);
        String top1 = df.format(boundary.top - ofdRectF.top);
        String right1 = df.format(boundary.right - ofdRectF.left);
        String bottom1 = df.format(boundary.bottom - ofdRectF.top);
        // The barb is written from the tip back to the wing, as one open segment.
        startArrow.append("M ").
                append(df.format(boundary.right - ofdRectF.left)).
                append(" ").
                append(df.format(boundary.bottom - ofdRectF.top)).
                append(" L ").
                append(df.format((float) (pos[0] + offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (pos[1] - offsetLeft - ofdRectF.top))).
                append(" ");
        OFDRectF boundRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
        // The padded bounds replace the temporary boundary, just as in the full arrow.
        annotationModel.setTemBoundary(ofdRectF);

        int color = annotationModel.getColor();
        int alpha = Color.alpha(color);

        OFDPath ofdPath1 = new OFDPath();
        ofdPath1.setStroke(true);
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        ofdPath1.setStrokeColor(ofdColor);
        ofdPath1.setAlpha(alpha);
        ofdPath1.setLineWidth(borderWidth);

        ofdPath1.setPathData("M " + left1 + " " + top1 + " L " + right1 + " " + bottom1 + " ");
        ofdPath1.setBoundary(boundRect);
        float[] pathLine = annotationModel.getDashPath();
        if (pathLine != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < pathLine.length; i++) {
                if (i == pathLine.length - 1) {
                    stringBuffer.append(pathLine[i]);
                } else {
                    stringBuffer.append(pathLine[i] + " ");
                }
            }
            ofdPath1.setDashPattern(stringBuffer.toString());
        }

        List<GraphicUnit> list = new ArrayList<>();
        list.add(ofdPath1);

        OFDPath ofdPath2 = new OFDPath();
        ofdPath2.setStroke(true);
        ofdPath2.setStrokeColor(ofdColor);
        ofdPath2.setAlpha(alpha);
        ofdPath2.setLineWidth(borderWidth);
        ofdPath2.setPathData(startArrow.toString());
        ofdPath2.setBoundary(boundRect);
        list.add(ofdPath2);

        return list;
    }

    /**
     * Builds an arrow whose head is a closed outline made of two stacked triangles, 7 and 14 units
     * back from the tip. isFillRED selects a filled head without an outline, or an outlined head
     * without fill.
     */
    private static List<GraphicUnit> arrow3(boolean isFillRED, AnnotationModel annotationModel) {
        OFDRectF boundary;
        if (annotationModel.isTempChange()) {
            boundary = annotationModel.getTemBoundary();
        } else {
            boundary = annotationModel.getBoundary();
        }
        if (boundary.width() == 0 && boundary.height() == 0) {
            return null;
        }
        float borderWidth = annotationModel.getWidth();
        Path path = new Path();
        path.moveTo(boundary.left, boundary.top);
        path.lineTo(boundary.right, boundary.bottom);
        PathMeasure measure = new PathMeasure(path, false);
        Path currentPath = new Path();
        measure.getSegment(0, measure.getLength() - 14, currentPath, true);
        float[] pos = new float[2];
        float[] tan = new float[2];
        measure.getPosTan(measure.getLength(), pos, tan);
        double a = Math.atan2(tan[1], tan[0]);
        double length = 3;
        double offsetRight = length * Math.sin(a);
        double offsetLeft = length * Math.cos(a);
        float[] normalPos = new float[2];
        // normalPos lies 7 units back from the tip and is the base centre of the front triangle.
        measure.getPosTan(measure.getLength() - 7, normalPos, tan);
        float[] oldPos = new float[2];
        // oldPos lies 14 units back and is where the shaft stops and the rear triangle's base
        // sits. For (0,0) to (20,0), normalPos is (13,0) and oldPos is (6,0).
        measure.getPosTan(measure.getLength() - 14, oldPos, tan);
        // The outline runs from a front wing to the tip and the other front wing, back to
        // normalPos, out to both rear wings, and back to normalPos again. The rear triangle
        // therefore points forward with its apex at normalPos.
        path.moveTo((float) (normalPos[0] - offsetRight), (float) (normalPos[1] + offsetLeft));
        path.lineTo(boundary.right, boundary.bottom);
        path.lineTo((float) (normalPos[0] + offsetRight), (float) (normalPos[1] - offsetLeft));
        path.lineTo(normalPos[0], normalPos[1]);
        path.lineTo((float) (oldPos[0] + offsetRight), (float) (oldPos[1] - offsetLeft));
        path.lineTo((float) (oldPos[0] - offsetRight), (float) (oldPos[1] + offsetLeft));
        path.lineTo(normalPos[0], normalPos[1]);
        path.close();
        RectF rectF = new RectF();
        // Bounds come from the shaft plus the head outline, since both were added to the same
        // path.
        path.computeBounds(rectF, false);
        OFDRectF ofdRectF = new OFDRectF(rectF.left - (borderWidth / 2.0f), rectF.top - (borderWidth / 2.0f), rectF.right + (borderWidth / 2.0f), rectF.bottom + (borderWidth / 2.0f));
        StringBuilder startArrow = new StringBuilder();
        startArrow.append("M ");
        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        // The shaft is drawn only up to oldPos, so it ends at the rear triangle's base instead of
        // running through the head.
        startArrow.append(df.format(boundary.left - ofdRectF.left)).
                append(" ").
                append(df.format(boundary.top - ofdRectF.top)).
                append(" ").
                append("L ").
                append(df.format(oldPos[0] - ofdRectF.left)).
                append(" ").
                append(df.format(oldPos[1] - ofdRectF.top)).
                append(" ");
        // The head string follows the same point order as the Android outline. It ends with C, the
        // only arrow string here to do so, matching the close() above.
        StringBuilder fillArrow = new StringBuilder();
        fillArrow.append("M ").
                append(df.format((float) (normalPos[0] - offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (normalPos[1] + offsetLeft - ofdRectF.top))).
                append(" ").
                append("L ").
                append(df.format(boundary.right - ofdRectF.left)).
                append(" ").
                append(df.format(boundary.bottom - ofdRectF.top)).
                append(" ").
                append("L ").
                append(df.format((float) (normalPos[0] + offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (normalPos[1] - offsetLeft - ofdRectF.top))).
                append(" L ").
                append(df.format(normalPos[0] - ofdRectF.left)).
                append(" ").
                append(df.format(normalPos[1] - ofdRectF.top)).
                append(" L ").
                append(df.format(oldPos[0] + offsetRight - ofdRectF.left)).
                append(" ").
                append(df.format(oldPos[1] - offsetLeft - ofdRectF.top)).
                append(" L ").
                append(df.format((float) (oldPos[0] - offsetRight - ofdRectF.left))).
                append(" ").
                append(df.format((float) (oldPos[1] + offsetLeft - ofdRectF.top))).
                append(" L ").
                append(df.format(normalPos[0] - ofdRectF.left)).
                append(" ").
                append(df.format(normalPos[1] - ofdRectF.top)).
                append(" C");

        OFDRectF boundRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
        annotationModel.setTemBoundary(ofdRectF);
        int color = annotationModel.getColor();
        int alpha = Color.alpha(color);

        OFDPath ofdPath1 = new OFDPath();
        OFDPath ofdPath2 = new OFDPath();
        ofdPath1.setStroke(true);
        OFDColor ofdColor = new OFDColor();
        ofdColor.setColor(color);
        ofdPath1.setStrokeColor(ofdColor);
        ofdPath1.setAlpha(alpha);
        // Fill and stroke are exclusive: a filled head gets no outline, and an unfilled head is
        // outlined with the same colour and width as the shaft.
        ofdPath2.setFill(isFillRED);
        if (isFillRED) {
            ofdPath2.setStroke(false);
        } else {
            ofdPath2.setStroke(true);
        }
        ofdPath2.setStrokeColor(ofdColor);
        ofdPath2.setFillColor(ofdColor);

        ofdPath1.setLineWidth(borderWidth);
        ofdPath2.setLineWidth(borderWidth);
        ofdPath2.setAlpha(alpha);

        ofdPath1.setPathData(startArrow.toString());
        ofdPath1.setBoundary(boundRect);
        float[] pathLine = annotationModel.getDashPath();
        if (pathLine != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < pathLine.length; i++) {
                if (i == pathLine.length - 1) {
                    stringBuffer.append(pathLine[i]);
                } else {
                    stringBuffer.append(pathLine[i] + " ");
                }
            }
            ofdPath1.setDashPattern(stringBuffer.toString());
        }
        ofdPath2.setPathData(fillArrow.toString());
        ofdPath2.setBoundary(boundRect);

        List<GraphicUnit> list = new ArrayList<>();
        list.add(ofdPath1);
        list.add(ofdPath2);
        return list;
    }

    /**
     * Produces the one OFDImage for an image annotation. It either builds a fresh transform from
     * the boundary, flip flags and angle, or reuses an existing single-image appearance with a
     * transform from MatrixUitls.getMatrix. The model's boundary is updated along the way, except
     * in modes 50 and 51.
     */
    private static List<GraphicUnit> createImageObject(AnnotationModel annotationModel) {
        int mode = annotationModel.getMode();
        double picAngle = 0;
        OFDRectF tempBoundary;
        // Modes 50 and 51 take a copy of the sticky fold boundary and keep the angle at 0, so they
        // are never rotated. Their model boundary is also never overwritten below.
        if (mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
            tempBoundary = new OFDRectF(annotationModel.getStickyFoldBoundary());
        } else if (annotationModel.isTempChange()) {
            tempBoundary = annotationModel.getTemBoundary();
            picAngle = annotationModel.getTempTheta();
        } else {
            tempBoundary = annotationModel.getBoundary();
            picAngle = annotationModel.getTheta();
        }

        // The default unit box is the boundary's size at the origin; it is replaced further down
        // when the image is rotated.
        OFDRectF graphicUnitRect = new OFDRectF(0, 0, tempBoundary.width(), tempBoundary.height());
        List<GraphicUnit> list = new ArrayList<>();
        // A new image is built unless the model may be saved and already holds exactly one
        // appearance that is an OFDImage.
        if (annotationModel.isNoSave()
                || annotationModel.getAppearance() == null
                || annotationModel.getAppearance().size() != 1
                || !(annotationModel.getAppearance().get(0) instanceof OFDImage)) {
            OFDImage image = new OFDImage();
            image.setAlpha(Color.alpha(annotationModel.getColor()));
            Matrix matrix = new Matrix();

            // negative scale plus translation mirrors the image inside its boundary
            float scaleX;
            float translateX;
            // A negative scale followed by a shift of the full size flips an axis. With a width of
            // 100, scale -100 and shift 100 map x=0 to 100 and x=1 to 0.
            if (annotationModel.isHorizontalRotate()) {
                scaleX = -tempBoundary.width();
                translateX = tempBoundary.width();
            } else {
                scaleX = tempBoundary.width();
                translateX = 0;
            }
            float scaleY;
            float translateY;
            if (annotationModel.isVerticalRotate()) {
                scaleY = -tempBoundary.height();
                translateY = tempBoundary.height();
            } else {
                scaleY = tempBoundary.height();
                translateY = 0;
            }
            // The scale stretches the 1×1 image space to the boundary size. Flip shifts are
            // applied after the scale, so they are measured in boundary units.
            matrix.setScale(scaleX, scaleY);
            matrix.postTranslate(translateX, translateY);
            // picAngle is in radians, as the toDegrees conversion shows. Any non-zero angle
            // resizes the unit box to the rectangle returned by Utils.getMinOFDRectRotate.
            if (picAngle != 0) {
                OFDRectF ofdRectF = Utils.getMinOFDRectRotate(tempBoundary, picAngle);
                // The rotated rectangle becomes the model's committed boundary, even when the
                // input was the temporary one.
                if (mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT) {
                    annotationModel.setBoundary(ofdRectF);
                }
                graphicUnitRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
                // Rotation turns the image about the centre of the unrotated boundary.
                matrix.postRotate((float) Math.toDegrees(picAngle), tempBoundary.width() / 2.0f, tempBoundary.height() / 2.0f);
                // Then the image is shifted by half the size difference, so the rotated image is
                // centred in the larger rotated rectangle instead of sitting at the old origin.
                matrix.postTranslate((ofdRectF.width() / 2.0f) - (tempBoundary.width() / 2.0f), (ofdRectF.height() / 2.0f) - (tempBoundary.height() / 2.0f));
            } else if (mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT) {
                annotationModel.setBoundary(tempBoundary);
            }
            // The image keeps its resource id and mask from the model, and its boundary is the
            // local box computed above.
            image.setCTM(MatrixUitls.matrixToCTM(matrix));
            image.setResourceID(annotationModel.getResourceId());
            image.setBoundary(graphicUnitRect);
            image.setImageMask(annotationModel.getImageMask());
            list.add(image);
        } else {
            // The existing appearance object is changed in place rather than copied, so the
            // model's stored appearance receives the new CTM and boundary.
            OFDImage image = (OFDImage) annotationModel.getAppearance().get(0);
            // The committed and temporary boundaries and angles are all passed, whichever one
            // selected tempBoundary above.
            Matrix resultMatrix = MatrixUitls.getMatrix(mode, image.getCTM(), image.getBoundary(), annotationModel.getBoundary(), annotationModel.getTemBoundary(), annotationModel.getTheta(), annotationModel.getTempTheta());
            float[] ctm = MatrixUitls.matrixToCTM(resultMatrix);
            // A null CTM leaves the image's previous transform unchanged.
            if (ctm != null) {
                image.setCTM(ctm);
            }
            // The boundary size follows the same rule as the new-image branch, but here the
            // model's boundary is left untouched.
            if (picAngle == 0) {
                image.setBoundary(graphicUnitRect);
            } else {
                OFDRectF ofdRectF = Utils.getMinOFDRectRotate(tempBoundary, picAngle);
                graphicUnitRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
                image.setBoundary(graphicUnitRect);
            }
            image.setImageMask(annotationModel.getImageMask());
            list.add(image);
        }
        return list;
    }

    /**
     * Picks a text builder. Mode 39 and mode 51 are checked before the text mode, so those modes
     * ignore getTextMode. The trailing booleans differ by route, for example true, true for the
     * reset equal-text case and false for free text.
     */
    private static List<GraphicUnit> createTextObject(OFDViewCore core, AnnotationModel annotationModel, int[] ofdPageIndex) {
        // For mode 39, the isResetEqualText flag decides between the area builder and the
        // equal-text builder.
        if (annotationModel.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT) {
            if (annotationModel.isResetEqualText()) {
                return createAreaTextObject(core, annotationModel, null, ofdPageIndex, true, true);
            } else {
                return createEqualTextObject(core, annotationModel, null);
            }
        } else if (annotationModel.getMode() == OFDView.MODE_NOTE_TEXT) {
            return createNoteTextObject(core, annotationModel);
        } else if (annotationModel.getTextMode() == 0) {
            return createFreedomTextObject(core, annotationModel, null, ofdPageIndex, false);
        } else if (annotationModel.getTextMode() == 1) {
            return createAreaTextObject(core, annotationModel, null, ofdPageIndex, false, true);
        } else if (annotationModel.getTextMode() == 2) {
            return createAreaAutoTextObject(core, annotationModel, ofdPageIndex);
        }
        // A text mode other than 0, 1 or 2 yields null, not an empty list, so callers must check
        // for null.
        return null;
    }

    /*
     * Lays out a free-text annotation from an AnnotationModel as OFD graphic units: one OFDTextbox per
     * wrapped line, an optional underline path per line, optional signature objects, and an optional
     * border rectangle. Sizes are measured with Android Paint in units ten times the page units, and
     * divided by ten when written to OFD objects. The method works out the annotation box from the
     * text, the signature and the page limits, then wraps and places each line top to bottom. It
     * writes the final box and the wrapped fragments back to the model, and mirrors each drawn object
     * into textSurfaceList when one is supplied.
     */


    //自由文本
    public static List<GraphicUnit> createFreedomTextObject(OFDViewCore ofdViewerCore, AnnotationModel model
            , List<TextSurface> textSurfaceList, int[] resultCode, boolean needReset) {
        List<GraphicUnit> units = new ArrayList<>();
        OFDRectF boundary;
        int page;
        // A pending temporary change takes priority, so layout starts from the temporary boundary
        // and page instead of the committed ones.
        if (model.isTempChange()) {
            boundary = model.getTemBoundary();
            page = model.getTempPage();
        } else {
            boundary = model.getBoundary();
            page = model.getPage();
        }
        // Paddings and line spacing are scaled by ten to match Paint measurements. For example, a
        // horizontal padding of 2 becomes 20 scaled units, and 40 across both sides.
        float paddingH = model.getTextPaddingHorizontal() * 10f;
        float paddingV = model.getTextPaddingVertical() * 10f;
        float linespacing = Utils.pt2mm(model.getLinespacing()) * 10f;
        float lineHeight;
        float signTimeWidth = 0;
        float signCreatorWidth = 0;
        // The signature paint uses the same typeface as the body text but its own size. Its line
        // height, bottom minus top, is reserved for each signature text line.
        float signFontSize = Utils.pt2mm(model.getSignFontSize()) * 10f;
        Paint signPaint = new Paint();
        Utils.setPaintTypeface(signPaint, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));
        signPaint.setTextSize(signFontSize);
        Paint.FontMetrics signFontMetrics = signPaint.getFontMetrics();
        float signLineHeight = signFontMetrics.bottom - signFontMetrics.top;
        // The operation margin keeps the box away from the right and left page edges; a negative
        // margin is treated as none.
        float mGap = ofdViewerCore.getOperationAnnotMargin();
        if (mGap < 0) {
            mGap = 0;
        }
        Paint fontPaint = new Paint();
        float fontSize = Utils.pt2mm(model.getFontSize());
        fontPaint.setTextSize(fontSize * 10f);
        Utils.setPaintTypeface(fontPaint, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));
        Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        List<TextFragment> fragmentList = model.getFragments();
        // With no fragments there is nothing to lay out, so the caller gets null and the model is
        // left untouched.
        if (fragmentList == null || fragmentList.size() == 0) {
            return null;
        }
        // Without a known page size no limits can be computed, so the method returns null.
        float[] pageSizeWH = ofdViewerCore.getMapPagesWH().get(page);
        if (pageSizeWH == null) {
            return null;
        }
        float operationMaxRatio = ofdViewerCore.getOperationMaxRatio();
        float realWidth = pageSizeWH[0] - mGap;
        float realHeight = pageSizeWH[1];
        // maxWidth is in page units. With a ratio of 0.5 on a 210-wide page, the box may be at
        // most 105 wide.
        float maxWidth = operationMaxRatio * pageSizeWH[0];
        // This caps the right edge so the box is never wider than maxWidth from its left edge.
        // Example: left 20, page 210, gap 5 gives realWidth 205; since 185 > 105, realWidth
        // becomes 125.
        if (realWidth - boundary.left > maxWidth) {
            realWidth = boundary.left + maxWidth;
        }
        // The working box starts at the model's top-left corner and extends to the capped right
        // edge and the page bottom. Its edges are moved later to fit the content.
        OFDRectF maxPageBoundary = new OFDRectF(boundary.left, boundary.top, realWidth, realHeight);
        //计算文字宽高
        lineHeight = fontMetrics.bottom - fontMetrics.top;
        // Body text height in scaled units counts a line height per fragment plus spacing between
        // them. Three fragments with line height 40 and spacing 5 give 3*40 + 2*5 = 130.
        float textHeight = fragmentList.size() * lineHeight + (fragmentList.size() - 1) * linespacing;
        float verticalGap = 0;
        float width = boundary.width() * 10f;
        String type = model.getSignType();
        // The width of one full-width character in the signature paint is the unit for the indents
        // that follow.
        float textNum = signPaint.measureText("数");
        float signIndent = model.getSignIndent() * textNum;
        float signTimeIndent = ofdViewerCore.getSignTimeIndentation() * textNum;
        // widest line including the signature part, used to shrink equal-text annotations
        float contentWidth;
        // Each signature type adds its own rows to textHeight. It may also widen width, the box
        // width, and sets contentWidth to the widest signature row.
        if (!TextUtils.isEmpty(type)) {
            // A single-fragment annotation gets an extra horizontal gap, signAfterIndent
            // characters wide, added to that fragment's measured width in the later loop.
            if (fragmentList.size() == 1) {
                verticalGap = model.getSignAfterIndent() * textNum;
            }
            String signCreator = model.getCreator();
            String signTime = model.getSignTime();
            RectF signRectF = model.getSignRectF();
            if (TextUtils.isEmpty(signCreator)) {
                signCreatorWidth = 0;
            } else {
                signCreatorWidth = signPaint.measureText(signCreator);
            }
            // Without a sign time, the time indent is also zeroed, so no empty gap is reserved for
            // it here or in getSignObject.
            if (TextUtils.isEmpty(signTime)) {
                signTimeWidth = 0;
                signTimeIndent = 0;
            } else {
                signTimeWidth = signPaint.measureText(signTime);
            }
            if (type.equals("Text")) {
                boolean singleLine = model.isSignSingleLine();
                // On a single line, creator and time share one row: indent, creator, time indent,
                // time and both paddings.
                if (singleLine) {
                    textHeight += signLineHeight + linespacing;
                    float f = signIndent + signCreatorWidth + signTimeIndent + signTimeWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > 0) {
                        contentWidth = f;
                    } else {
                        contentWidth = 0;
                    }
                } else {
                    // On two lines, the creator row and the time row each add a line and a
                    // spacing, and the wider of the two rows sets contentWidth.
                    textHeight += (signLineHeight + linespacing) * 2;
                    float f = signIndent + signCreatorWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > 0) {
                        contentWidth = f;
                    } else {
                        contentWidth = 0;
                    }
                    f = signIndent + signTimeWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > contentWidth) {
                        contentWidth = f;
                    }
                }
            } else if (type.equals("Image") || type.equals("ImageWithoutTime")) {
                boolean singleLine = model.isSignSingleLine();
                // For image signatures, the signature rectangle scaled by ten stands in for the
                // creator text width and adds its height. With no rectangle, nothing is added and
                // contentWidth stays 0.
                if (singleLine) {
                    if (signRectF != null) {
                        textHeight = textHeight + linespacing + Math.max(0, signRectF.height() * 10f);
                        float f = signIndent + signRectF.width() * 10f
                                + signTimeIndent + signTimeWidth + paddingH * 2;
                        if (f > width) {
                            width = signIndent + signRectF.width() * 10f
                                    + signTimeIndent + signTimeWidth + paddingH * 2;
                        }
                        if (signIndent + signRectF.width() * 10f + signTimeIndent + signTimeWidth + paddingH * 2 > 0) {
                            contentWidth = signIndent + signRectF.width() * 10f
                                    + signTimeIndent + signTimeWidth + paddingH * 2;
                        } else {
                            contentWidth = 0;
                        }
                    } else {
                        contentWidth = 0;
                    }
                } else {
                    if (signRectF != null) {
                        textHeight = textHeight + linespacing + signRectF.height() * 10f;
                        // Only "Image" reserves an extra text row for the time under the picture;
                        // "ImageWithoutTime" reserves just the picture height.
                        if ("Image".equals(model.getSignType())) {
                            textHeight = textHeight + linespacing + signLineHeight;
                        }
                        float f = signIndent + signRectF.width() * 10f + paddingH * 2;
                        if (f > width) {
                            width = signIndent + signRectF.width() * 10f + paddingH * 2;
                        }
                        if (signIndent + signRectF.width() * 10f + paddingH * 2 > 0) {
                            contentWidth = signIndent + signRectF.width() * 10f + paddingH * 2;
                        } else {
                            contentWidth = 0;
                        }
                        f = signIndent + signTimeWidth + paddingH * 2;
                        if (f > width) {
                            width = f;
                        }
                        if (f > contentWidth) {
                            contentWidth = f;
                        }
                    } else {
                        contentWidth = 0;
                    }
                }
            } else if (type.equals("Time")) {
                // "Time" adds one signature row that holds only the time.
                textHeight += linespacing + signLineHeight;
                float f = signIndent + signTimeWidth + paddingH * 2;
                if (f > width) {
                    width = f;
                }
                if (f > 0) {
                    contentWidth = f;
                } else {
                    contentWidth = 0;
                }
            } else if (type.equals("TextWithoutTime")) {
                // "TextWithoutTime" adds one signature row that holds only the creator.
                textHeight += linespacing + signLineHeight;
                float f = signIndent + signCreatorWidth + paddingH * 2;
                if (f > width) {
                    width = f;
                }
                if (f > 0) {
                    contentWidth = f;
                } else {
                    contentWidth = 0;
                }
            } else {
                contentWidth = 0;
            }
        } else {
            // Without a signature type, all signature widths stay zero, so getSignObject has no
            // row widths to reserve.
            signTimeWidth = 0;
            signCreatorWidth = 0;
            contentWidth = 0;
            verticalGap = 0;
        }
        // If the content is taller than the space down to the page bottom, the top is moved up by
        // the shortfall, never above 0. Example: height 10 and textHeight 130 give add 3, so a top
        // of 5 becomes 2 and a top of 2 becomes 0.
        if (maxPageBoundary.height() * 10f < textHeight) {
            float add = (textHeight / 10f) - maxPageBoundary.height();
            if (maxPageBoundary.top - add < 0) {
                maxPageBoundary.top = 0;
            } else {
                maxPageBoundary.top -= add;
            }
        }
        //得到最大文字宽度
        for (int i = 0; i < fragmentList.size(); i++) {
            // Each unwrapped fragment is measured with both paddings plus the single-fragment gap,
            // and the widest line can grow both the box width and contentWidth.
            TextFragment fragment = fragmentList.get(i);
            float f = fontPaint.measureText(fragment.getContent()) + paddingH * 2 + verticalGap;
            if (f > width) {
                width = f;
            }
            if (f > contentWidth) {
                contentWidth = f;
            }
        }
        // Both widths are capped at maxWidth in scaled units, so long fragments are wrapped by
        // breakText below rather than widening the box past the ratio.
        if (width > maxWidth * 10f) {
            width = maxWidth * 10f;
        }
        if (contentWidth > maxWidth * 10f) {
            contentWidth = maxWidth * 10f;
        }

        // When the needed width exceeds the space to the right, the box grows leftward, but its
        // left edge never passes mGap. Otherwise the right edge is set to fit the width exactly.
        if (maxPageBoundary.width() * 10f < width) {
            float add = (width / 10f) - maxPageBoundary.width();
            if (maxPageBoundary.left - add < mGap) {
                maxPageBoundary.left = mGap;
            } else {
                maxPageBoundary.left -= add;
            }
        } else {
            maxPageBoundary.right = maxPageBoundary.left + width / 10f;
        }

        //计算文字X、Y位置
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        List<TextFragment> newFragments = new ArrayList<>();
        // seek is the running vertical position in scaled units, starting below the top padding.
        // Each line adds spacing (except the very first) and then its line height.
        float seek = paddingV;
        for (int i = 0; i < fragmentList.size(); i++) {
            TextFragment fragment = fragmentList.get(i);
            String textContent = fragment.getContent();
            // An empty fragment still takes a full blank line and keeps its place in newFragments,
            // but produces no textbox.
            if (TextUtils.isEmpty(textContent) || textContent.length() == 0) {
                if (i > 0) {
                    seek += linespacing;
                }
                seek += lineHeight;
                newFragments.add(fragment.clone());
            } else {
                int offset = 0;
                // One fragment can become several lines. Each pass takes as many characters as fit
                // into the box width minus both paddings, so the content fits the box width
                // computed above.
                while (offset < textContent.length()) {
                    if (i > 0 || offset > 0) {
                        seek += linespacing;
                    }
                    // top is the baseline position, since fontMetrics.top is negative. bottom is
                    // the descent below that baseline, and both are later divided by ten.
                    float top = seek - fontMetrics.top;
                    float bottom = fontMetrics.bottom + top;
                    int nextIndex = offset + fontPaint.breakText(textContent, offset, textContent.length(),
                            true, maxPageBoundary.width() * 10f - paddingH * 2, null);
                    OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                    String sub = textContent.substring(offset, nextIndex);
                    textCode.setText(sub);
                    float x = paddingH / 10f;
                    textCode.setX(x);
                    textCode.setY(top / 10f);
                    // deltaX lists the advance of every character except the last, in page units.
                    // For "abc" it holds the widths of "a" and "b" separated by a space; a
                    // one-character line gets none.
                    if (sub.length() == 2) {
                        textCode.setDeltaX(String.valueOf(fontPaint.measureText(sub, 0, 1) / 10f));
                    } else if (sub.length() > 2) {
                        StringBuffer spaceBuffer = new StringBuffer();
                        for (int j = 0; j < sub.length(); j++) {
                            if (j < sub.length() - 1) {
                                spaceBuffer.append(fontPaint.measureText(sub, j, j + 1) / 10f);
                                if (j < sub.length() - 2) {
                                    spaceBuffer.append(" ");
                                }
                            }
                            textCode.setDeltaX(spaceBuffer.toString());
                        }
                    }
                    OFDTextbox textbox = new OFDTextbox();
                    List<OFDTextbox.TextCode> textCodeList = new ArrayList<>();
                    textCodeList.add(textCode);
                    textbox.setTextCode(textCodeList);
                    OFDColor fillColor = new OFDColor();
                    fillColor.setColor(model.getFontColor());
                    int fontAlpha = Color.alpha(model.getFontColor());
                    textbox.setAlpha(fontAlpha);
                    textbox.setFill(true);
                    textbox.setFillColor(fillColor);
                    textbox.setFontSize(fontSize);
                    textbox.setItalic(model.isItalic());
                    textbox.setBold(model.isBold());
                    textbox.setFontName(model.getFontName());
                    textbox.setFamilyName(model.getFontName());
                    // textWidth is the line's own width including both paddings, in page units,
                    // and is used for alignment and the underline.
                    float textWidth = (fontPaint.measureText(sub) + paddingH * 2) / 10f;
                    float y = 0;
                    // Despite its name, y holds the horizontal offset of the line's box inside the
                    // annotation: half the free width for Middle or Center, all of it for Right,
                    // and 0 otherwise.
                    String alignment = model.getHorizontAlalignment();
                    if ("Middle".equals(alignment) || "Center".equals(alignment)) {
                        y = (maxPageBoundary.width() - textWidth) / 2;
                    } else if ("Right".equals(alignment)) {
                        y = maxPageBoundary.width() - textWidth;
                    }
                    // Each line's boundary spans from the annotation top down to its own bottom,
                    // so text y coordinates stay relative to the annotation origin.
                    textbox.setBoundary(new OFDRectF(y, 0, y + textWidth,
                            bottom / 10f));
                    units.add(textbox);
                    TextFragment newFragment = fragment.clone();
                    newFragment.setContent(sub);
                    newFragments.add(newFragment);
                    if (textSurfaceList != null) {
                        textSurfaceList.add(createTextSurface(1, textCodeList, textbox.getFontName(),
                                textbox.getBoundary(), fontSize, textbox.getFillColor().getColor(),
                                textbox.isItalic(), textbox.isBold()));
                    }
                    if (model.isUnderline()) {
                        // The underline runs at the line's descent from the left padding to
                        // textWidth minus that padding, with a fixed 0.5 line width and the font
                        // color and alpha.
                        float lineEndX = textWidth - x;
                        String startX = decimalFormat.format(x);
                        String startY = decimalFormat.format(bottom / 10f);
                        String endX = decimalFormat.format(lineEndX);
                        String endY = decimalFormat.format(bottom / 10f);
                        OFDPath linePath = new OFDPath();
                        linePath.setStroke(true);
                        linePath.setStrokeColor(fillColor);
                        linePath.setFill(false);
                        linePath.setFillColor(fillColor);
                        float lineWidth = 0.5f;
                        linePath.setLineWidth(lineWidth);
                        String date = "M " + startX + " " + startY + " L " + endX + " " + endY + " ";
                        linePath.setPathData(date);
                        OFDRectF underLineBoundary = new OFDRectF(y, 0, y + textWidth
                                , bottom / 10f);
                        linePath.setBoundary(underLineBoundary);
                        linePath.setAlpha(fontAlpha);
                        units.add(linePath);
                        if (textSurfaceList != null) {
                            Path linePathData = new Path();
                            linePathData.moveTo(x, bottom / 10f);
                            linePathData.lineTo(lineEndX, bottom / 10f);
                            textSurfaceList.add(createTextSurface(2, linePath.getBoundary(), linePath.getFillColor().getColor(),
                                    linePathData, linePath.getLineWidth(), linePath.isStroke(), linePath.isFill()));
                        }
                    }
                    offset = nextIndex;
                    seek += lineHeight;
                }
            }
            // After the last fragment, one extra scaled unit is added below the text.
            if (i == fragmentList.size() - 1) {
                seek += 1;
            }
        }
        // In mode 39, when no reset is requested, the right edge shrinks to the widest measured
        // content if that is narrower than the box.
        if (!needReset && model.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT) {
            if (contentWidth / 10f < maxPageBoundary.width()) {
                maxPageBoundary.right = maxPageBoundary.left + contentWidth / 10f;
            }
        }

        // getSignObject receives the current seek and the signature widths, adds the signature
        // units below the text, and returns the new vertical position that the box height depends
        // on.
        seek = getSignObject(ofdViewerCore, model, seek, linespacing, textSurfaceList, signTimeWidth, signCreatorWidth, maxPageBoundary, units,
                signLineHeight, paddingH, signTimeIndent, 1f, false, lineHeight);
        seek += paddingV;

        // The bottom edge is set only now, because the box height equals the total of paddings,
        // text lines and signature rows.
        maxPageBoundary.bottom = maxPageBoundary.top + seek / 10f;

        // The border is a closed rectangle over the whole box in box-local coordinates, drawn in
        // the signature font color with a 0.3 line width.
        if (model.isStroke()) {
            OFDRectF boundary1 = new OFDRectF(0, 0, maxPageBoundary.width()
                    , maxPageBoundary.height());
            float pt1X = boundary1.width();//右上
            float pt1Y = 0;
            float pt2X = boundary1.width();
            float pt2Y = boundary1.height();
            float pt3X = 0;
            float pt3Y = boundary1.height();
            float startX = 0;
            float startY = 0;

            String startX1 = decimalFormat.format(startX);
            String startY1 = decimalFormat.format(startY);
            String endX1 = decimalFormat.format(pt1X);
            String endY1 = decimalFormat.format(pt1Y);
            String endX2 = decimalFormat.format(pt2X);
            String endY2 = decimalFormat.format(pt2Y);
            String endX3 = decimalFormat.format(pt3X);
            String endY3 = decimalFormat.format(pt3Y);
            OFDPath rectPath = new OFDPath();
            OFDColor strokeColor = new OFDColor();
            strokeColor.setColor(model.getSignFontColor());
            int strokeAlpha = Color.alpha(model.getSignFontColor());
            rectPath.setStroke(true);
            rectPath.setStrokeColor(strokeColor);
            rectPath.setFill(false);
            rectPath.setFillColor(strokeColor);
            rectPath.setLineWidth(0.3f);
            // The path goes clockwise from the top-left through top-right and bottom-right to
            // bottom-left, and the trailing C closes it, as close() does for the Android path.
            String date = "M " + startX1 + " " + startY1 + " L " + endX1 + " " + endY1
                    + " L " + endX2 + " " + endY2 + " L " + endX3 + " " + endY3 + " C";
            rectPath.setPathData(date);
            rectPath.setBoundary(boundary1);
            rectPath.setAlpha(strokeAlpha);
            units.add(rectPath);

            if (textSurfaceList != null) {
                Path rectPathPathData = new Path();
                rectPathPathData.moveTo(startX, startY);
                rectPathPathData.lineTo(pt1X, pt1Y);
                rectPathPathData.lineTo(pt2X, pt2Y);
                rectPathPathData.lineTo(pt3X, pt3Y);
                rectPathPathData.close();
                textSurfaceList.add(createTextSurface(2, rectPath.getBoundary(), rectPath.getFillColor().getColor(),
                        rectPathPathData, rectPath.getLineWidth(), rectPath.isStroke(), rectPath.isFill()));
            }

        }

        float operationMaxRatio1 = ofdViewerCore.getOperationMaxRatio();
        // In operate UI mode 2, a box wider or taller than the ratio of the page fails.
        // resultCode[0] is set to -1 and null is returned before the model is updated.
        if (ofdViewerCore.getOperateUIMode() == 2 && resultCode != null && pageSizeWH != null) {
            float realWidth1 = pageSizeWH[0] * operationMaxRatio1;
            float realHeight1 = pageSizeWH[1] * operationMaxRatio1;
            if (Utils.float0(maxPageBoundary.width()) > Utils.float0(realWidth1)
                    || Utils.float0(maxPageBoundary.height()) > Utils.float0(realHeight1)) {
                resultCode[0] = -1;
                return null;
            }
        }
        //批注超边界处理
        if (pageSizeWH != null) {
            // A box that fits the page height but runs past the bottom is shifted up by the
            // overflow. A box taller than the page is pinned to top 0 instead.
            float maxY = maxPageBoundary.bottom;
            float maxHeight = maxPageBoundary.height();
            float pageHeight = pageSizeWH[1];
            if (maxHeight <= pageHeight) {
                if (maxY > pageHeight) {
                    maxPageBoundary.offset(0, -(maxPageBoundary.bottom - pageHeight));
                }
            } else if (maxHeight > pageHeight && maxY > pageHeight) {
                maxPageBoundary.offset(0, -maxPageBoundary.top);
            }
        }

        // Centering moves the box to the middle of the visible part of the page, clamped so it
        // stays inside the page width and height.
        if (model.isCenter()) {
            float[] sizeWH = ofdViewerCore.getMapOptimalPagesWH().get(page);
            if (sizeWH != null) {
                OFDRectF visibleRect = Utils.calcuPageVisibleRectF(ofdViewerCore, page, sizeWH);
                if (visibleRect != null) {
                    float centerX = visibleRect.centerX();
                    float centerY = visibleRect.centerY();
                    float objCentrX = maxPageBoundary.centerX();
                    float objCentrY = maxPageBoundary.centerY();
                    float offsetX = centerX - objCentrX;
                    float offsetY = centerY - objCentrY;
                    if (maxPageBoundary.left + offsetX < 0) {
                        offsetX = -maxPageBoundary.left;
                    } else if (maxPageBoundary.right + offsetX > pageSizeWH[0]) {
                        offsetX = pageSizeWH[0] - maxPageBoundary.right;
                    }

                    if (maxPageBoundary.top + offsetY < 0) {
                        offsetY = -maxPageBoundary.top;
                    } else if (maxPageBoundary.bottom + offsetY > pageSizeWH[1]) {
                        offsetY = pageSizeWH[1] - maxPageBoundary.bottom;
                    }
                    maxPageBoundary.offset(offsetX , offsetY );
                    // The center flag is cleared after use, so later layouts of the same model
                    // keep the position they got.
                    model.setCenter(false);
                }
            }
        }
        // The committed and temporary boundaries are set to the same OFDRectF object, so a later
        // change to one through that object also shows in the other.
        model.setBoundary(maxPageBoundary);
        model.setTemBoundary(maxPageBoundary);
        // newFragments holds the wrapped line pieces, with empty lines kept as clones, and the
        // equal-text reset flag is cleared once layout succeeds.
        model.setNewFragments(newFragments);
        model.setResetEqualText(false);
        return units;
    }

    /*
     * Lays out an annotation's text fragments as OFD graphic objects and fits the annotation's box to
     * them. Fonts are measured with an Android Paint whose text size is millimetres times ten, so all
     * measuring works in tenths of a millimetre and is divided by ten for the page. The box is first
     * widened to fit at least one glyph and any signature content. Each fragment is then wrapped into
     * one textbox per line, with optional underline paths, and getSignObject appends the signature and
     * returns the total height. The box height is then fixed, the box is optionally centred on the
     * visible page and given a border, and the resulting boundary, wrapped fragments and optional
     * TextSurface mirrors are written back.
     */

    /**
     * 创建区域文本注释
     *
     * @param operateAnnot      标注
     * @param textSurfaces      新的文本注释坐标信息
     * @param error             超出最大尺寸时 error[0] 置为 -1
     * @param maxWidth          为 true 时不按内容收缩宽度
     * @param signLocationFixed 列末尾签名时，所在行的x位置是否跟随行末端
     */
    private static List<GraphicUnit> createAreaTextObject(OFDViewCore core,
                                                          AnnotationModel operateAnnot,
                                                          List<TextSurface> textSurfaces,
                                                          int[] error,
                                                          boolean maxWidth,
                                                          boolean signLocationFixed) {
        // Collects line textboxes, underlines, signature objects and the border, in drawing order;
        // this list is what the method returns.
        List<GraphicUnit> graphicUnitList = new ArrayList<>();
        int pageIndex;
        // Mode 38 reads the note box and any other mode reads the annotation box; the temporary
        // copies are used while isTempChange is set, so the in-progress box is laid out rather
        // than the committed one.
        OFDRectF boundary;
        /* 按模式取不同的外框大小 */
        if (operateAnnot.getMode() == OFDView.MODE_NOTE_BOX) {
            if (operateAnnot.isTempChange()) {
                boundary = operateAnnot.getTemNoteBoundary();
                pageIndex = operateAnnot.getTempPage();
            } else {
                boundary = operateAnnot.getNoteBoundary();
                pageIndex = operateAnnot.getPage();
            }
        } else {
            if (operateAnnot.isTempChange()) {
                boundary = operateAnnot.getTemBoundary();
                pageIndex = operateAnnot.getTempPage();
            } else {
                boundary = operateAnnot.getBoundary();
                pageIndex = operateAnnot.getPage();
            }
        }

        // Padding is scaled by ten into the same tenths-of-a-millimetre unit that the Paint
        // objects measure in, because their text size is set to millimetres times ten.
        float paddingH = operateAnnot.getTextPaddingHorizontal() * 10;
        float paddingV = operateAnnot.getTextPaddingVertical() * 10;
        // A negative margin counts as zero, so the page-edge clamps below never place the box
        // beyond the page edge.
        float annotMargin = core.getOperationAnnotMargin();
        if (annotMargin < 0) {
            annotMargin = 0;
        }

        Paint signPaint = new Paint();
        float signFontSize = operateAnnot.getSignFontSize();
        float signFontSize_mm = Utils.pt2mm(signFontSize);
        signPaint.setTextSize(signFontSize_mm * 10);
        String signFont = Dom.getFontPath(operateAnnot.getFontName());
        Utils.setPaintTypeface(signPaint, operateAnnot.isBold(), operateAnnot.isItalic(), signFont);
        Paint.FontMetrics signFontMetrics = signPaint.getFontMetrics();
        // FontMetrics.top is negative, so the full glyph height is -top + bottom; for example, top
        // -46 and bottom 12 give 58 units, which is 5.8 mm.
        float signFontHeight = 0 - signFontMetrics.top + signFontMetrics.bottom - 0;

        // Line spacing is converted into the same tenths-of-a-millimetre unit, because it is added
        // directly to wY.
        float linespacing = Utils.pt2mm(operateAnnot.getLinespacing()) * 10;

        //计算每行最大字符数
        Paint paint = new Paint();
        //字体转换 单位毫米
        float fontSize = Utils.pt2mm(operateAnnot.getFontSize());
        paint.setTextSize(fontSize * 10);
        String font = Dom.getFontPath(operateAnnot.getFontName());
        Utils.setPaintTypeface(paint, operateAnnot.isBold(), operateAnnot.isItalic(), font);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        List<TextFragment> textFragments = operateAnnot.getFragments();
        // With no fragments, or with no page size for the page (checked next), the method returns
        // null before it changes the annotation.
        if (textFragments == null || textFragments.size() == 0) {
            return null;
        }
        int size = textFragments.size();
        float[] pageWH_mm = core.getMapPagesWH().get(pageIndex);

        if (pageWH_mm == null) {//解析页失败
            return null;
        }
        // One line's vertical advance; wY grows by this after every line, including blank ones.
        float fontHeight = 0 - fontMetrics.top + fontMetrics.bottom - 0;
        /*承载文字的矩形，单位毫米*/
        OFDRectF cRectF;
        float textMaxWidth;
        /*如果是批注模式，设置矩形初始大小*/
        if (operateAnnot.getMode() == OFDView.MODE_NOTE_BOX) {
            // In mode 38 the text rectangle is inset by half the border width on every side, which
            // the end of the method undoes. The minimum width is then one glyph plus both paddings
            // plus the border width.
            float width = operateAnnot.getWidth();
            float noteWidth = width / 2;
            cRectF = new OFDRectF(boundary.left + noteWidth, boundary.top + noteWidth,
                    boundary.right - noteWidth, boundary.bottom - noteWidth);
            textMaxWidth = paint.measureText("数") + paddingH * 2 + width * 10;
        } else {
            float left = boundary.left;
            float right = boundary.right;
            // Outside mode 38, both horizontal edges are clamped inside the page margins before
            // any widening.
            if (boundary.left < annotMargin) {
                left = annotMargin;
            }
            if (boundary.right > pageWH_mm[0] - annotMargin) {
                right = pageWH_mm[0] - annotMargin;
            }
            cRectF = new OFDRectF(left, boundary.top, right, boundary.bottom);
            textMaxWidth = paddingH * 2 + paint.measureText("数");
        }

        float creatorTextL = 0;
        float timeTextL = 0;
        float signAfterTextL = 0;
        /*签名类型 Text：文本签名 Time:时间戳 Image：图片签名*/
        String signType = operateAnnot.getSignType();
        // Signature indents are given as multiples of this single-glyph width at the signature
        // font size.
        float indent = signPaint.measureText("数");
        float sign = operateAnnot.getSignIndent() * indent;
        float spaceL = core.getSignTimeIndentation() * indent;
        // Width grows only for the known signature types; any other non-empty type leaves
        // textMaxWidth unchanged.
        if (!TextUtils.isEmpty(signType)) {
            /*签名后缩进量，仅单段文本时有效*/
            if (size == 1) {
                // The indent after the signature counts only when there is exactly one fragment;
                // otherwise it stays 0 and the widening block further down is skipped.
                signAfterTextL = indent * operateAnnot.getSignAfterIndent();
            }
            String creatorText = operateAnnot.getCreator();
            String timeText = operateAnnot.getSignTime();
            RectF signRectF = operateAnnot.getSignRectF();
            if (!TextUtils.isEmpty(creatorText)) {
                creatorTextL = signPaint.measureText(creatorText);
            }
            if (!TextUtils.isEmpty(timeText)) {
                timeTextL = signPaint.measureText(timeText);
            } else {
                // Without a time string the gap between creator and time is dropped, so
                // single-line widths are not padded for an absent timestamp.
                spaceL = 0;
            }
            /*签名文本*/
            if (signType.equals("Text")) {
                // On separate lines the width must hold the wider of creator and time; on a single
                // line it must hold their sum plus the gap.
                if (!operateAnnot.isSignSingleLine()) {
                    float textMaxWidthTemp = sign + creatorTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                    textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                } else {
                    /*将签名放置在元素同一行*/
                    float textMaxWidthTemp = sign + creatorTextL + spaceL + timeTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                }
            }    /*签名和时间戳图片*/
            else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) {
                // The image rectangle is in millimetres, so it is scaled by ten. With no
                // rectangle, neither image branch widens the box.
                if (operateAnnot.isSignSingleLine()) {
                    if (signRectF != null) {
                        float textMaxWidthTemp = sign + signRectF.width() * 10 + spaceL + timeTextL + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth) {
                            textMaxWidth = sign + signRectF.width() * 10 + spaceL + timeTextL + paddingH * 2;
                        }
                    }
                } else {
                    if (signRectF != null) {
                        float textMaxWidthTemp = sign + signRectF.width() * 10 + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth)
                            textMaxWidth = sign + signRectF.width() * 10 + paddingH * 2;

                        textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth) {
                            textMaxWidth = textMaxWidthTemp;
                        }
                    }
                }
            }
            /*仅签名*/
            else if (signType.equals("TextWithoutTime")) {
                float textMaxWidthTemp = sign + creatorTextL + paddingH * 2;
                if (textMaxWidthTemp > textMaxWidth) {
                    textMaxWidth = textMaxWidthTemp;
                }
            }
            /*仅时间戳*/
            else if (signType.equals("Time")) {
                float textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                if (textMaxWidthTemp > textMaxWidth) {
                    textMaxWidth = textMaxWidthTemp;
                }
            }
        }
        /*获取文本矩形宽度*/
        float widthOfd = textMaxWidth / 10;

        // A box that is too narrow grows rightwards if it still fits inside the margin, or else is
        // pinned to the right margin and grows leftwards. For example, with page width 210, margin
        // 5, left 190 and widthOfd 20.3, right becomes 205 and left becomes 205 - 21 = 184.
        if (cRectF.width() < widthOfd) {
            if (cRectF.left + widthOfd < pageWH_mm[0] - annotMargin) {
                cRectF.right = (float) (cRectF.left + Math.ceil(widthOfd));
            } else {
                cRectF.right = pageWH_mm[0] - annotMargin;
                cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
            }
        }
        //文本最后一行有签名的情况，宽度加上签名后缩进
        if (signLocationFixed && size == 1 && signAfterTextL != 0) {
            TextFragment textFragment = textFragments.get(0);
            String pdfText = textFragment.getContent();
            float v = paint.measureText(pdfText);
            if ((v + paddingH * 2) / 10 < cRectF.width()) {
                float newWidth = (v + paddingH * 2) / 10 + signAfterTextL / 10;
                if (newWidth > widthOfd) {
                    widthOfd = newWidth;
                }
                if (widthOfd > cRectF.width()) {
                    // When the needed width is wider than the page minus both margins, the right
                    // edge is pinned and the left edge may pass the left margin.
                    if (widthOfd > pageWH_mm[0] - annotMargin * 2) {
                        cRectF.right = pageWH_mm[0] - annotMargin;
                        cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
                    } else if (cRectF.left + widthOfd < pageWH_mm[0] - annotMargin) {
                        cRectF.right = (float) (cRectF.left + Math.ceil(widthOfd));
                    } else {
                        cRectF.right = pageWH_mm[0] - annotMargin;
                        cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
                    }
                }
            }
        }
        // Receives one clone per laid-out line, so the fragments saved at the end reflect the
        // wrapping rather than the input paragraphs.
        List<TextFragment> textFragments1 = new ArrayList<>();
        // The running vertical offset from the box top, in tenths of a millimetre, starting below
        // the top padding.
        float wY = paddingV;
        // 0.#### 形式,最多4位小数，舍弃后面多余的0
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        //禁用分组
        decimalFormat.setGroupingUsed(false);
        //数字转文本，四舍五入
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        for (int j = 0; j < textFragments.size(); j++) {

            TextFragment fragment = textFragments.get(j);
            String pdfText = fragment.getContent();

            // An empty fragment produces no textbox but is still kept as a blank line, advancing
            // wY by one line height plus spacing when it is not the first fragment.
            if (TextUtils.isEmpty(pdfText) || pdfText.length() == 0) {
                if (j > 0) {
                    wY += linespacing;
                }
                wY += fontHeight;
                textFragments1.add(fragment.clone());
                continue;
            }
            // Wraps one fragment: each pass takes the characters that fit and then moves begin
            // past them.
            for (int begin = 0; begin < pdfText.length(); ) {
                // Spacing goes before every line except the very first line of the first fragment.
                if (j > 0 || begin > 0) {
                    wY += linespacing;
                }
                // topP is the baseline, one ascent below the line top, because top is negative;
                // bottomP is that baseline plus the descent.
                float topP = wY - fontMetrics.top;
                float bottomP = fontMetrics.bottom + topP;

                // breakText counts how many characters from begin fit into the box width minus
                // both paddings, in Paint units.
                int count = paint.breakText(pdfText, begin, pdfText.length(), true, cRectF.width() * 10 - paddingH * 2, null);
                OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                int end = begin + count;
                String text = pdfText.substring(begin, end);
                textCode.setText(text);

                // Positions are in millimetres: x is the left padding and y is the baseline
                // measured from the box top.
                float textX = paddingH / 10;
                textCode.setX(textX);
                textCode.setY(topP / 10);

                /*需要横向排版,计算每个实体字符的偏移量*/
                if (text.length() == 2) {
                    float width_tmp = paint.measureText(text, 0, 1);
                    textCode.setDeltaX(String.valueOf(width_tmp / 10));
                } else if (text.length() > 2) {
                    StringBuffer sb = new StringBuffer();
                    for (int tmp = 0; tmp < text.length(); tmp++) {
                        if (tmp < text.length() - 1) {
                            float width_tmp = paint.measureText(text, tmp, tmp + 1);
                            sb.append(width_tmp / 10);
                            if (tmp < text.length() - 2) {
                                sb.append(" ");
                            }
                        }
                        // This is called on every pass, so the last call leaves the full list.
                        textCode.setDeltaX(sb.toString());//转换为位置间距
                    }
                }

                OFDTextbox ofdTextbox = new OFDTextbox();
                List<OFDTextbox.TextCode> textCodeList = new ArrayList<>();
                textCodeList.add(textCode);
                ofdTextbox.setTextCode(textCodeList);

                OFDColor color = new OFDColor();
                color.setColor(operateAnnot.getFontColor());
                // Text opacity comes from the alpha channel of the font colour.
                int alpha = Color.alpha(operateAnnot.getFontColor());
                ofdTextbox.setAlpha(alpha);
                ofdTextbox.setFill(true);
                ofdTextbox.setFillColor(color);
                ofdTextbox.setItalic(operateAnnot.isItalic());
                ofdTextbox.setBold(operateAnnot.isBold());

                ofdTextbox.setFontSize(fontSize);
                ofdTextbox.setFontName(operateAnnot.getFontName());
                /*注意：此处名称需和文档字体名一致*/
                ofdTextbox.setFamilyName(operateAnnot.getFontName());

                // The line width plus both paddings, in millimetres. widthOfd tracks the widest
                // line and is used below when the box shrinks to fit its text.
                float textWidth = (paint.measureText(text) + paddingH * 2) / 10;
                widthOfd = Math.max(widthOfd, textWidth);

                String horizontAlalignment = operateAnnot.getHorizontAlalignment();
                float moveX = 0.0f;
                if ("Middle".equals(horizontAlalignment) || "Center".equals(horizontAlalignment)) {
                    moveX = (cRectF.width() - textWidth) / 2;
                } else if ("Right".equals(horizontAlalignment)) {
                    moveX = cRectF.width() - textWidth;
                }
                float right = moveX + textWidth;
                float bottom = bottomP / 10;
                // Every line's boundary starts at 0 vertically and ends at the line's descent, so
                // the line's place comes from the TextCode's y rather than from the boundary top.
                ofdTextbox.setBoundary(new OFDRectF(moveX, 0, right, bottom));
                graphicUnitList.add(ofdTextbox);
                TextFragment fragment_new = fragment.clone();
                fragment_new.setContent(text);
                textFragments1.add(fragment_new);
                // The surface list mirrors each created object; text entries are created with type
                // 1 and path entries with type 2.
                if (textSurfaces != null) {
                    TextSurface surface = createTextSurface(1, textCodeList, ofdTextbox.getFontName(), ofdTextbox.getBoundary(), fontSize,
                            ofdTextbox.getFillColor().getColor(), ofdTextbox.isItalic(), ofdTextbox.isBold());
                    textSurfaces.add(surface);
                }
                //文字下划线
                if (operateAnnot.isUnderline()) {
                    // Since textWidth includes both paddings, textWidth - textX is exactly where
                    // the measured text ends, so the underline covers the glyphs only and sits at
                    // the descent line.
                    float lineEndX = textWidth - textX;
                    String startX = decimalFormat.format(textX);
                    String startY = decimalFormat.format(bottom);
                    String endX = decimalFormat.format(lineEndX);
                    String endY = decimalFormat.format(bottom);

                    OFDPath ofdPath = new OFDPath();

                    ofdPath.setStroke(true);
                    ofdPath.setStrokeColor(color);
                    ofdPath.setFill(false);
                    ofdPath.setFillColor(color);
                    float lineWidth = 0.5F;
                    ofdPath.setLineWidth(lineWidth);
                    // The path is a move followed by one line segment, with coordinates relative
                    // to the shared boundary.
                    String strID = "M " + startX + " " + startY + " L " + endX + " " + endY + " ";
                    ofdPath.setPathData(strID);
                    /*直线外框和文本一样*/
                    ofdPath.setBoundary(new OFDRectF(moveX, 0, right, bottom));
                    ofdPath.setAlpha(alpha);
                    graphicUnitList.add(ofdPath);
                    if (textSurfaces != null) {
                        // An Android Path with the same two points, for the surface mirror.
                        Path path = new Path();
                        // 是基于图形左上角的坐标
                        path.moveTo(textX, bottom);
                        path.lineTo(lineEndX, bottom);
                        TextSurface surface = createTextSurface(2, ofdPath.getBoundary(), ofdPath.getFillColor().getColor(), path,
                                ofdPath.getLineWidth(), ofdPath.isStroke(), ofdPath.isFill());
                        textSurfaces.add(surface);
                    }
                }
                // Moves to the first unplaced character and advances wY by one line height before
                // the next line adds its spacing.
                begin = end;
                wY += fontHeight;
            }

        }
        if (!maxWidth) {
            // Unless maxWidth is set, the right edge shrinks to the widest line when the box is
            // centred, or in mode 39 when that line is narrower than the box.
            if (operateAnnot.isCenter() || (operateAnnot.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT && widthOfd < cRectF.width())) {
                cRectF.right = cRectF.left + widthOfd;
            }
        }

        /*在最后一行末尾添加签名信息*/
        float height2 = getSignObject(core, operateAnnot, wY, linespacing, textSurfaces, timeTextL, creatorTextL, cRectF,
                graphicUnitList, signFontHeight, paddingH, spaceL, 1.0f, false, fontHeight) + paddingV;

        // getSignObject is given wY and returns the content height including the signature; adding
        // the bottom padding and dividing by ten gives the box height in millimetres.
        float h = height2 / 10;
        // The bottom always follows the content height, so the box can shrink as well as grow.
        cRectF.bottom = cRectF.top + h;
        if (cRectF.height() < h) {
            // A box that would run past the page bottom is moved up to end at the page bottom; if
            // it is taller than the page, it starts at the top and overflows.
            if (cRectF.top + h < pageWH_mm[1]) {
                cRectF.bottom = cRectF.top + h;
            } else {
                if (h > pageWH_mm[1]) {
                    cRectF.top = 0;
                    cRectF.bottom = cRectF.top + h;
                } else {
                    cRectF.bottom = pageWH_mm[1];
                    cRectF.top = pageWH_mm[1] - h;
                }
            }
        }
        /*居中创建*/
        if (operateAnnot.isCenter()) {
            // Centring moves the box centre to the centre of the visible page area and then clamps
            // the move so the box stays on the page. For example, a visible centre x of 105 and a
            // box centre of 60 give translateX 45.
            float[] pageWH_OPTIMAL = core.getMapOptimalPagesWH().get(pageIndex);
            if (pageWH_OPTIMAL != null) {
                OFDRectF ofdRectF = Utils.calcuPageVisibleRectF(core, pageIndex, pageWH_OPTIMAL);
                if (ofdRectF != null) {
                    float centerX = ofdRectF.centerX();
                    float centerY = ofdRectF.centerY();

                    float centerX_oper = cRectF.centerX();
                    float centerY_oper = cRectF.centerY();

                    float translateX = centerX - centerX_oper;
                    float translateY = centerY - centerY_oper;

                    if (cRectF.left + translateX < 0) {
                        translateX = -cRectF.left;
                    } else if (cRectF.right + translateX > pageWH_mm[0]) {
                        translateX = pageWH_mm[0] - cRectF.right;
                    }
                    if (cRectF.top + translateY < 0) {
                        translateY = -cRectF.top;
                    } else if (cRectF.bottom + translateY > pageWH_mm[1]) {
                        translateY = pageWH_mm[1] - cRectF.bottom;
                    }
                    cRectF.offset(translateX, translateY);
                    // The flag is cleared after centring, so later layouts keep the box where it
                    // was placed.
                    operateAnnot.setCenter(false);
                }

            }

        }
        /*创建边框*/
        if (operateAnnot.isStroke()) {
            // The border is drawn in box-local coordinates with the font colour and opacity and a
            // 0.3 line width, and it closes back to its start.
            OFDRectF roundRect = new OFDRectF(0, 0, cRectF.width(), cRectF.height());
            float w = roundRect.width();
            float h_2 = roundRect.height();
            String startX = decimalFormat.format(0.0);
            String startY = decimalFormat.format(0.0);
            String endX = decimalFormat.format(w);
            String endY = decimalFormat.format(0.0);
            String endX2 = decimalFormat.format(w);
            String endY2 = decimalFormat.format(h_2);
            String endX3 = decimalFormat.format(0.0);
            String endY3 = decimalFormat.format(h_2);
            OFDPath ofdPathStroke = new OFDPath();
            OFDColor color = new OFDColor();
            color.setColor(operateAnnot.getFontColor());
            int alpha = Color.alpha(operateAnnot.getFontColor());
            ofdPathStroke.setStroke(true);
            ofdPathStroke.setStrokeColor(color);
            ofdPathStroke.setFill(false);
            ofdPathStroke.setFillColor(color);
            float lineWidth = 0.3f;
            ofdPathStroke.setLineWidth(lineWidth);
            // For a 50 by 20 box this yields "M 0 0 L 50 0 L 50 20 L 0 20 C".
            String strID = "M " + startX + " " + startY + " L " + endX + " " + endY + " L " + endX2 + " " + endY2 + " L " + endX3 + " " + endY3 + " C";
            ofdPathStroke.setPathData(strID);
            ofdPathStroke.setBoundary(roundRect);
            ofdPathStroke.setAlpha(alpha);
            graphicUnitList.add(ofdPathStroke);

            if (textSurfaces != null) {
                Path pathStroke = new Path();
                pathStroke.moveTo(0, 0);
                pathStroke.lineTo(w, 0);
                pathStroke.lineTo(w, h_2);
                pathStroke.lineTo(0, h_2);
                pathStroke.close();
                TextSurface surface = createTextSurface(2, ofdPathStroke.getBoundary(), ofdPathStroke.getFillColor().getColor(), pathStroke,
                        ofdPathStroke.getLineWidth(), ofdPathStroke.isStroke(), ofdPathStroke.isFill());
                textSurfaces.add(surface);
            }

        }
        if (operateAnnot.getMode() == OFDView.MODE_NOTE_BOX) {
            // The note box is rebuilt by growing the content rectangle by half the border width,
            // undoing the earlier inset, and is stored as both committed and temporary. After
            // calcuNoteBoxAnnotation updates the boundary, every object is shifted by the offset
            // from that boundary to the note box.
            float sub = operateAnnot.getWidth() / 2;
            OFDRectF noteRectF_temp = new OFDRectF(cRectF.left - sub, cRectF.top - sub, cRectF.right + sub, cRectF.bottom + sub);
            operateAnnot.setNoteBoundary(noteRectF_temp);
            operateAnnot.setTemNoteBoundary(noteRectF_temp);
            operateAnnot.exitTemp();
            Utils.calcuNoteBoxAnnotation(operateAnnot);
            operateAnnot.setTemBoundary(operateAnnot.getBoundary());
            float moveD_X = noteRectF_temp.left - operateAnnot.getBoundary().left;
            float moveD_Y = noteRectF_temp.top - operateAnnot.getBoundary().top;
            for (int j = 0; j < graphicUnitList.size(); j++) {
                GraphicUnit graphicUnit = graphicUnitList.get(j);
                graphicUnit.getBoundary().offset(moveD_X, moveD_Y);
            }
        }
        /*验证大小是否超标*/
        else {
            // The size limit applies only in UI mode 2 with an error array. If the box is wider or
            // taller than the page scaled by the max ratio, error[0] becomes -1 and the original
            // boundary is restored, but the objects are still returned.
            float suo = core.getOperationMaxRatio();
            if (core.getOperateUIMode() == 2 && error != null) {
                if (pageWH_mm != null) {
                    float pageW2 = pageWH_mm[0] * suo;
                    float pageH2 = pageWH_mm[1] * suo;
                    if (Utils.float0(cRectF.width()) > Utils.float0(pageW2) || Utils.float0(cRectF.height()) > Utils.float0(pageH2)) {
                        error[0] = -1;
                        operateAnnot.setBoundary(boundary);
                        operateAnnot.setTemBoundary(boundary);
                    } else {
                        operateAnnot.setBoundary(cRectF);
                        operateAnnot.setTemBoundary(cRectF);
                    }
                }
            } else {
                // Without the limit check, the laid-out box always becomes both committed and
                // temporary boundary.
                operateAnnot.setBoundary(cRectF);
                operateAnnot.setTemBoundary(cRectF);
            }
        }
        // The wrapped line fragments replace the annotation's new fragments whether or not the
        // size check failed.
        operateAnnot.setNewFragments(textFragments1);
        operateAnnot.setResetEqualText(false);
        return graphicUnitList;
    }

    /*
     * Builds the drawable content of a text-style annotation as OFD graphic units: text boxes and line
     * paths, plus an optional border and a signature block. createEqualTextObject lays the
     * annotation's fragments out one per line using Paint metrics, adds the signature lines through
     * getSignObject, and then resizes or moves the annotation boundary to fit the result. It also
     * writes the new boundary and fragment list back into the AnnotationModel, and can report an
     * oversize result through status[0]. createAreaAutoTextObject works the other way round: the area
     * stays fixed, and the text of one annotation, or of each signer child, is laid out by
     * calcuMultiText at a shrinking scale ratio until isAgainCompress says it fits. Lengths are
     * multiplied by 10 for Paint measurement and divided by 10 to get back to boundary units.
     */


    //多行文字
    private static List<GraphicUnit> createEqualTextObject(OFDViewCore delegate, AnnotationModel annotModel, int[] status) {
        // Collects units in drawing order. Each unit's boundary is placed relative to the content
        // box, with top 0, not in page coordinates.
        List<GraphicUnit> pathList = new ArrayList<>();
        OFDRectF boundary;
        int page;
        // During an in-progress edit, the temporary boundary and page are used, so the layout
        // follows the edit rather than the committed position.
        if (annotModel.isTempChange()) {
            boundary = annotModel.getTemBoundary();
            page = annotModel.getTempPage();
        } else {
            boundary = annotModel.getBoundary();
            page = annotModel.getPage();
        }
        // Paddings are scaled by 10 like the font sizes, so every length in the layout loop is in
        // Paint measurement units. Dividing by 10 returns to boundary units; a padding of 2
        // becomes 20 while measuring and 2 again in the boundary.
        float annotationTextPaddingHorizontal = annotModel.getTextPaddingHorizontal() * 10;
        float annotationTextPaddingVertical = annotModel.getTextPaddingVertical() * 10;
        // A negative margin is treated as 0, so clamping against the page edges never places the
        // box outside the page.
        float margin = delegate.getOperationAnnotMargin();
        if (margin < 0) {
            margin = 0;
        }

        //签名字体信息
        Paint signPaint = new Paint();
        // The font size is converted from points to mm and scaled by 10. The sign line height is
        // -top + bottom of the font metrics, because top is negative above the baseline.
        float signFontSize = Utils.pt2mm(annotModel.getSignFontSize()) * 10;
        signPaint.setTextSize(signFontSize);
        Utils.setPaintTypeface(signPaint, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));
        Paint.FontMetrics signFm = signPaint.getFontMetrics();
        float signFontHeight = -signFm.top + signFm.bottom - 0;
        //行间距
        float lineSpace = Utils.pt2mm(annotModel.getLinespacing()) * 10;

        Paint pain = new Paint();
        float annotationFontSize = Utils.pt2mm(annotModel.getFontSize());
        pain.setTextSize(annotationFontSize * 10);
        Utils.setPaintTypeface(pain, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));
        Paint.FontMetrics fm = pain.getFontMetrics();
        //文字列表
        List<TextFragment> fragments = annotModel.getNewFragments();
        // With no fragments, or no known size for the page, null is returned before the model is
        // touched, so callers must handle null.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        //页宽高
        float[] pageWH = delegate.getMapPagesWH().get(page);
        if (pageWH == null) {
            return null;
        }
        // Full line box height, for example top -9.3 and bottom 2.4 give 11.7 measurement units
        // per line.
        float singleTextHeight = -fm.top + fm.bottom - 0;//单行文字高度
        float contentHeight = 0;//内容高度
        float contentWidth;//非签章区域内容宽度
        float contentWidth2;//签章区域内容宽度
        float contentWidth3;//文本内容区域宽度
        OFDRectF contentBoundary;

        //如果是文本注释去除宽高，默认该注释宽度
        if (annotModel.getMode() == OFDView.MODE_NOTE_BOX) {
            float strokeWidth = annotModel.getWidth();
            float strokeWidth2 = strokeWidth / 2;
            contentBoundary = new OFDRectF(boundary.left + strokeWidth2, boundary.top + strokeWidth2,
                    boundary.right - strokeWidth2, boundary.bottom - strokeWidth2);
            contentWidth = pain.measureText("数") + annotationTextPaddingHorizontal * 2 + strokeWidth * 10;
            contentWidth2 = contentWidth;
        } else {
            // In other modes, left and right are clamped into [margin, page width - margin].
            float left = boundary.left;
            float right = boundary.right;
            if (boundary.left < margin) {
                left = margin;
            }
            if (boundary.right > pageWH[0] - margin) {
                right = pageWH[0] - margin;
            }

            contentBoundary = new OFDRectF(left, boundary.top, right, boundary.bottom);
            //最小宽度为2倍annotationTextPaddingHorizontal + 一个字的宽度
            contentWidth = annotationTextPaddingHorizontal * 2 + pain.measureText("数");
            contentWidth2 = contentWidth;

        }

        //单个签名的宽度
        float signWidth = 0;
        //签名人宽度
        float creatorWidth = 0;
        //签名时间宽度
        float signTimeWidth = 0;
        // Sign widths are measured with the sign font. One measured glyph is the indentation unit,
        // so an indent of 2 equals two glyph widths. The time indentation is dropped when there is
        // no sign time.
        String signType = annotModel.getSignType();
        float spaceWidth = signPaint.measureText("数");
        float signSpaceIndentation = annotModel.getSignIndent() * spaceWidth;//标题缩进
        float signTimeIndentation = delegate.getSignTimeIndentation() * spaceWidth;//时间缩进
        if (!TextUtils.isEmpty(signType)) {
            String creator = annotModel.getCreator();
            String signTime = annotModel.getSignTime();
            RectF signRectF = annotModel.getSignRectF();
            if (!TextUtils.isEmpty(creator)) {
                creatorWidth = signPaint.measureText(creator);
            }
            if (!TextUtils.isEmpty(signTime)) {
                signTimeWidth = signPaint.measureText(signTime);
            } else {
                signTimeIndentation = 0;
            }
            // For "Text", a two-line layout needs the wider of creator and time, each plus indent
            // and paddings. Single-line adds creator, time indent and time together. contentWidth2
            // only ever grows.
            if (signType.equals("Text")) {
                if (!annotModel.isSignSingleLine()) {
                    signWidth = signSpaceIndentation + creatorWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }

                    signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }
                } else {
                    signWidth = signSpaceIndentation + creatorWidth + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }
                }
            } else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) {
                if (annotModel.isSignSingleLine()) {
                    if (signRectF != null) {
                        signWidth = signSpaceIndentation + signRectF.width() * 10 + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signSpaceIndentation + signRectF.width() * 10 + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        }
                    }

                } else {
                    if (signRectF != null) {
                        signWidth = signSpaceIndentation + signRectF.width() * 10 + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signSpaceIndentation + signRectF.width() * 10 + 2 * annotationTextPaddingHorizontal;
                        }
                        signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signWidth;
                        }
                    }
                }
            } else if (signType.equals("TextWithoutTime")) {
                signWidth = signSpaceIndentation + creatorWidth + 2 * annotationTextPaddingHorizontal;
                if (signWidth > contentWidth2) {
                    contentWidth2 = signWidth;
                }
            } else if (signType.equals("Time")) {
                signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                if (signWidth > contentWidth2) {
                    contentWidth2 = signWidth;
                }
            }
        }
        // Minimum content width converted back to boundary units.
        contentWidth3 = contentWidth2 / 10;

        //退化问题 当前宽高设置为签名宽高
        if (contentBoundary.width() < contentWidth3) {
            if (contentBoundary.left + contentWidth3 < pageWH[0] - margin) {
                contentBoundary.right = (float) (contentBoundary.left + Math.ceil(contentWidth3));
            } else {
                contentBoundary.right = (pageWH[0] - margin);
                contentBoundary.left = (float) (contentBoundary.right - Math.ceil(contentWidth3));
            }
        }

        // Path coordinates are printed with at most four decimals, HALF_UP, and no grouping
        // separators, so 1234.56789 becomes "1234.5679".
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        //新段落+新行
        List<TextFragment> finalFragments = new ArrayList<>();

        // contentHeight is the running y position in measurement units. Line spacing goes before
        // every line except the first. Empty fragments take a full line height and are kept as
        // clones, but produce no units.
        for (int i = 0; i < fragments.size(); i++) {
            TextFragment textFragment = fragments.get(i);
            String lineText = textFragment.getContent();
            if (TextUtils.isEmpty(lineText) || lineText.length() == 0) {
                if (i > 0) {
                    contentHeight += lineSpace;//行距
                }
                contentHeight += singleTextHeight;

                //空行
                finalFragments.add(textFragment.clone());
                continue;
            }

            if (i > 0) {
                contentHeight += lineSpace;//行距
            }

            // The baseline is placed at contentHeight - fm.top, so the glyph top meets the current
            // y; lineTextBottom is the lowest point of the line.
            float baseLine = contentHeight - fm.top;
            float lineTextBottom = baseLine + fm.bottom;

            OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
            textCode.setText(lineText);
            // X sits at the left padding and Y at the baseline, both converted back to boundary
            // units inside the text box's own boundary.
            textCode.setX(annotationTextPaddingHorizontal / 10);
            textCode.setY(baseLine / 10);
            // DeltaX lists the advance after each character except the last, because the last
            // character has no following gap. Two characters give one value; "abc" gives "wa wb".
            // Each character is measured on its own.
            if (lineText.length() == 2) {
                String delta = String.valueOf((pain.measureText(lineText, 0, 1)) / 10);
                textCode.setDeltaX(delta);
            } else if (lineText.length() > 2) {
                StringBuffer text = new StringBuffer();
                for (int j = 0; j < lineText.length(); j++) {
                    if (j < lineText.length() - 1) {
                        float width = pain.measureText(lineText, j, j + 1);
                        text = text.append(width / 10);
                        if (j < lineText.length() - 2) {
                            text.append(" ");
                        }
                    }
                    String delta = text.toString();
                    textCode.setDeltaX(delta);
                }
            }

            OFDTextbox textbox = new OFDTextbox();
            List<OFDTextbox.TextCode> strings = new ArrayList<>();
            strings.add(textCode);
            textbox.setTextCode(strings);

            OFDColor ofdColor = new OFDColor();
            ofdColor.setColor(annotModel.getFontColor());

            // The alpha comes from the ARGB font colour and is shared by the text and its
            // underline.
            int alpha = Color.alpha(annotModel.getFontColor());

            textbox.setAlpha(alpha);
            textbox.setFill(true);
            textbox.setFillColor(ofdColor);
            textbox.setItalic(annotModel.isItalic());
            textbox.setBold(annotModel.isBold());
            textbox.setFontSize(annotationFontSize);
            textbox.setFontName(annotModel.getFontName());
            textbox.setFamilyName(annotModel.getFontName());

            // The line width includes both paddings and is in boundary units.
            float lineWidth = pain.measureText(lineText);
            lineWidth = (lineWidth + 2 * annotationTextPaddingHorizontal) / 10;//长宽同步延伸
            contentWidth = Math.max(contentWidth3, lineWidth);

            float left = 0;
            String horizontAlalignment = annotModel.getHorizontAlalignment();
            if ("Middle".equals(horizontAlalignment) || "Center".equals(horizontAlalignment)) {
                left = (contentBoundary.width() - lineWidth) / 2;
            } else if ("Right".equals(horizontAlalignment)) {
                left = contentBoundary.width() - lineWidth;
            }
            // Every text box starts at top 0 and extends to its line's bottom, so later lines get
            // taller boundaries; the line's position comes from Y inside the box.
            textbox.setBoundary(new OFDRectF(left, 0, left + lineWidth, lineTextBottom / 10));

            pathList.add(textbox);

            // Clones go into finalFragments, which replaces the model's fragments at the end.
            TextFragment newTf = textFragment.clone();
            newTf.setContent(lineText);
            finalFragments.add(newTf);

            // The underline runs along the line bottom from the left padding to lineWidth minus
            // the padding, in the same local coordinates and boundary as its text box.
            if (annotModel.isUnderline()) {
                String startX = decimalFormat.format(annotationTextPaddingHorizontal / 10);
                String startY = decimalFormat.format(lineTextBottom / 10);
                String endX = decimalFormat.format((lineWidth - annotationTextPaddingHorizontal / 10));
                String endY = decimalFormat.format(lineTextBottom / 10);

                OFDPath line = new OFDPath();
                line.setStroke(true);
                line.setStrokeColor(ofdColor);
                line.setFill(false);
                line.setFillColor(ofdColor);
                line.setLineWidth(0.5F);

                line.setPathData("M " + startX + " " + startY + " L " + endX + " " + endY + " ");
                line.setBoundary(new OFDRectF(left, 0, left + lineWidth, lineTextBottom / 10));
                line.setAlpha(alpha);
                pathList.add(line);
            }
            // The y position moves past this line only after its units are built, so the baseline
            // above used the line's top.
            contentHeight += singleTextHeight;
        }

        //处理签名
        contentHeight = getSignObject(delegate, annotModel, contentHeight, lineSpace, null, signTimeWidth, creatorWidth, contentBoundary, pathList,
                signFontHeight, annotationTextPaddingHorizontal, signTimeIndentation, 1.0F, false, singleTextHeight);

        // Vertical padding is added once, after the text and the signature block.
        contentHeight += annotationTextPaddingVertical * 1;

        // The box height is set to exactly the content height, whether that grows or shrinks it.
        contentBoundary.bottom = contentBoundary.top + contentHeight / 10;

        //退化问题 当前宽高设置为签名宽高
        if (contentBoundary.height() < contentHeight / 10) {
            // If the box fits under the page height it keeps its top. If the content is taller
            // than the page it starts at 0. Otherwise its bottom is pinned to the page bottom.
            if (contentBoundary.top + contentHeight / 10 < pageWH[1]) {
                contentBoundary.bottom = contentBoundary.top + contentHeight / 10;
            } else if (contentHeight / 10 > pageWH[1]) {
                contentBoundary.top = 0;
                contentBoundary.bottom = contentBoundary.top + contentHeight / 10;
            } else {
                contentBoundary.bottom = pageWH[1];
                contentBoundary.top = pageWH[1] - contentHeight / 10;
            }
        }

        //获取页面中心点
        if (annotModel.isCenter()) {
            // Centring moves the box centre to the centre of the page's visible rectangle, clamped
            // so it stays within the page width and height. The flag is then cleared, so this
            // happens once. Visible centre 100, box 40..80 gives an offset of 40.
            float[] pageWH1 = delegate.getMapOptimalPagesWH().get(page);
            if (pageWH1 != null) {
                OFDRectF pageRect = Utils.calcuPageVisibleRectF(delegate, page, pageWH1);
                if (pageRect != null) {
                    float centerX = pageRect.centerX();
                    float centerY = pageRect.centerY();
                    float centerX1 = contentBoundary.centerX();
                    float centerY1 = contentBoundary.centerY();
                    float offsetX = centerX - centerX1;
                    float offsetY = centerY - centerY1;
                    if (contentBoundary.left + offsetX < 0) {
                        offsetX = -contentBoundary.left;
                    } else if (contentBoundary.right + offsetX > pageWH[0]) {
                        offsetX = pageWH[0] - contentBoundary.right;
                    }
                    if (contentBoundary.top + offsetY < 0) {
                        offsetY = -contentBoundary.top;
                    } else if (contentBoundary.bottom + offsetY > pageWH[1]) {
                        offsetY = pageWH[1] - contentBoundary.bottom;
                    }
                    contentBoundary.offset(offsetX, offsetY);
                    annotModel.setCenter(false);
                }
            }
        }

        // The border is a rectangle in local coordinates from (0,0) to the box width and height,
        // drawn as three L segments closed by C, using the font colour.
        if (annotModel.isStroke()) {
            OFDRectF newContentBoundary = new OFDRectF(0, 0, contentBoundary.width(), contentBoundary.height());
            //边框信息
            float left = newContentBoundary.left;
            float top = newContentBoundary.top;
            float right = newContentBoundary.right;
            float bottom = newContentBoundary.bottom;

            String startX = decimalFormat.format(left);
            String startY = decimalFormat.format(top);
            String endX = decimalFormat.format(right);
            String endY = decimalFormat.format(top);

            String endX1 = decimalFormat.format(right);
            String endY1 = decimalFormat.format(bottom);

            String startX1 = decimalFormat.format(left);
            String startY1 = decimalFormat.format(bottom);

            OFDPath border = new OFDPath();
            OFDColor borderColor = new OFDColor();
            borderColor.setColor(annotModel.getFontColor());

            int alpha1 = Color.alpha(annotModel.getFontColor());
            border.setStroke(true);
            border.setStrokeColor(borderColor);
            border.setFill(false);
            border.setFillColor(borderColor);
            border.setLineWidth(0.3F);
            border.setPathData("M " + startX + " " + startY + " L " + endX + " " + endY + " L " + endX1 + " " + endY1 + " L " + startX1 + " " + startY1 + " C");
            border.setBoundary(newContentBoundary);
            border.setAlpha(alpha1);
            pathList.add(border);
        }
        // For mode 38 the note box expands by half the stroke width, undoing the earlier inset.
        // exitTemp must run before calcuNoteBoxAnnotation, and only afterwards is the temp
        // boundary copied. Units are shifted by the difference between the note box and the
        // recomputed boundary.
        if(annotModel.getMode() == OFDView.MODE_NOTE_BOX) {
            float strokeWidth = annotModel.getWidth();
            float strokeWidth2 = strokeWidth / 2;
            OFDRectF noteBoundary = new OFDRectF(contentBoundary.left - strokeWidth2, contentBoundary.top - strokeWidth2,
                    contentBoundary.right + strokeWidth2, contentBoundary.bottom + strokeWidth2);

            annotModel.setNoteBoundary(noteBoundary);
            annotModel.setTemNoteBoundary(noteBoundary);

            annotModel.exitTemp();
            Utils.calcuNoteBoxAnnotation(annotModel);
            annotModel.setTemBoundary(annotModel.getBoundary());

            float offsetX = noteBoundary.left - annotModel.getBoundary().left;
            float offsetY = noteBoundary.top - annotModel.getBoundary().top;
            for (int i = 0; i < pathList.size(); i++) {
                GraphicUnit graphicUnit = pathList.get(i);
                graphicUnit.getBoundary().offset(offsetX, offsetY);
            }
        } else {
            //超出最大比例时还原原边界
            float maxRatio = delegate.getOperationMaxRatio();
            // In operate UI mode 2 with a status array, a box larger than maxRatio of the page in
            // either dimension sets status[0] to -1 and restores the original boundary. Page
            // 210×297 with ratio 0.5 allows at most 105×148.5.
            if (delegate.getOperateUIMode() == 2 && status != null) {
                if (pageWH != null) {
                    float maxWidth = pageWH[0] * maxRatio;
                    float maxHeight = pageWH[1] * maxRatio;
                    if (Utils.float0(contentBoundary.width()) > Utils.float0(maxWidth) || Utils.float0(contentBoundary.height()) > Utils.float0(maxHeight)) {
                        status[0] = -1;
                        annotModel.setBoundary(boundary);
                        annotModel.setTemBoundary(boundary);
                    } else {
                        annotModel.setBoundary(contentBoundary);
                        annotModel.setTemBoundary(contentBoundary);
                    }
                }
            } else {
                annotModel.setBoundary(contentBoundary);
                annotModel.setTemBoundary(contentBoundary);
            }
        }
        // The model's fragments are replaced by the clones, including empty lines.
        annotModel.setNewFragments(finalFragments);
        return pathList;
    }

    //创建区域内的AutoText
    private static List<GraphicUnit> createAreaAutoTextObject(OFDViewCore delegate, AnnotationModel annotModel, int[] status) {
        // Units for every signer are appended here, so the list holds all entries in layout order.
        List<GraphicUnit> pathList = new ArrayList<>();
        OFDRectF boundary;
        if (annotModel.isTempChange()) {
            boundary = annotModel.getTemBoundary();
        } else {
            boundary = annotModel.getBoundary();
        }
        // Works on a copy with swapped edges when the area was dragged backwards, so left 50 and
        // right 20 become 20..50. The model boundary is not changed here.
        OFDRectF newBoundary = new OFDRectF(boundary);

        if (boundary.height() < 0) {
            newBoundary.top = boundary.bottom;
            newBoundary.bottom = boundary.top;
        }
        if (boundary.width() < 0) {
            newBoundary.left = boundary.right;
            newBoundary.right = boundary.left;
        }

        // Paddings and line spacing use the same ×10 measurement scale as the first method.
        float annotationTextPaddingHorizontal = annotModel.getTextPaddingHorizontal() * 10;
        float annotationTextPaddingVertical = annotModel.getTextPaddingVertical() * 10;
        //行间距
        float linespacing = Utils.pt2mm(annotModel.getLinespacing()) * 10;

        List<AnnotationModel> annotedList = new ArrayList<>();

        //多签支持
        if (annotModel.getMultisign() == 1) {
            annotedList.addAll(annotModel.getSignChilds());
        } else {
            annotedList.add(annotModel);
        }

        if (annotedList.size() <= 0) {
            getEmptyPath(newBoundary, pathList);
            return pathList;
        }

        // An optional comparator from the view orders the entries. If it throws, the error is
        // logged and layout continues with the list as the sort left it.
        AreaAutoTextCompareCallback areaAutoTextCompareCallback = delegate.getAreaAutoTextCompareCallback();
        if (areaAutoTextCompareCallback != null) {
            try {
                Collections.sort(annotedList, new Comparator<AnnotationModel>() {
                    @Override
                    public int compare(AnnotationModel annotationModel, AnnotationModel t1) {
                        return areaAutoTextCompareCallback.compare(annotationModel, t1);
                    }

                });
            } catch (Exception e) {
                Logger.e("PathUtils", e.getMessage());
            }
        }

        // currentRatio starts at 1 and falls by minRatio, 0.02, on each retry, scaling paddings
        // and spacing and passed to calcuMultiText.
        boolean isAgainCompress = true;
        float maxRatio = 1F;
        float currentRatio = maxRatio;
        float minRatio = 0.02F;

        //乘以缩放系数
        float annotationTextPaddingHorizontalRatio;
        float annotationTextPaddingVerticalRatio;
        //行间距
        float lineSpaceRatio;

        // Both paints only get a typeface here. The same instances are reused for every entry and
        // every pass.
        Paint pain = new Paint();
        Utils.setPaintTypeface(pain, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));

        Paint signPaint = new Paint();
        Utils.setPaintTypeface(signPaint, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));

        //文本内容高度
        float contentHeight = annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
        //非签章区域内容最大宽度
        float contentWidth = 0;

        //开始循环压缩处理
        while (isAgainCompress) {
            //重置文本内容高度
            if (contentHeight > newBoundary.height() * 10 || contentWidth > newBoundary.width() * 10) {
                // An overflow in height or width, compared ×10, discards this pass's units and
                // resets height to the top padding at the old ratio and width to 0. The ratio then
                // drops, for example from 1 to 0.98.
                pathList.clear();
                contentHeight = annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
                contentWidth = 0;
                currentRatio = currentRatio - minRatio;
            }
            //重新计算一遍ratio
            annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
            lineSpaceRatio = linespacing * currentRatio;
            annotationTextPaddingHorizontalRatio = annotationTextPaddingHorizontal * currentRatio;

            // Entries are stacked: each call receives the height and width left by the previous
            // one and returns them in countMulti[0] and [1]. A null result aborts the whole method
            // with null.
            for (int k = 0; k < annotedList.size(); k++) {
                AnnotationModel annotationModel = annotedList.get(k);
                //文字列表
                List<TextFragment> textFragments = annotationModel.getFragments();
                if (textFragments == null || textFragments.size() == 0) {
                    continue;
                }

                ArrayList<GraphicUnit> multiPath = new ArrayList<>();

                float[] countMulti = calcuMultiText(annotationModel, multiPath, contentWidth, newBoundary, delegate,
                        annotationTextPaddingHorizontalRatio, annotationTextPaddingVerticalRatio, textFragments,
                        currentRatio, minRatio, pain, contentHeight, lineSpaceRatio, signPaint);
                if (countMulti == null) {
                    return null;
                }
                pathList.addAll(multiPath);
                // Each entry also keeps its own units as its appearance, separate from the
                // combined list.
                annotationModel.setAppearance(multiPath);

                contentHeight = countMulti[0];
                contentWidth = countMulti[1];
                // As soon as isAgainCompress asks for another pass, the remaining entries are
                // skipped, and the while loop restarts at a smaller ratio.
                isAgainCompress = isAgainCompress(delegate, currentRatio, minRatio, contentHeight, contentWidth, newBoundary);
                if (isAgainCompress) {
                    break;
                }
            }
            // Re-evaluated after all entries so the while loop knows whether the final pass fits.
            isAgainCompress = isAgainCompress(delegate, currentRatio, minRatio, contentHeight, contentWidth, newBoundary);
            if (!isAgainCompress) {
                //如果不需要继续缩放，则计算一次垂直方向偏移量
                float dy = 0;//绘制偏移
                //偏移
                String verticalAlignment = annotModel.getVerticalAlignment();
                // The vertical offset uses the unused height: an area 100 high with content 600
                // measurement units (60) gives dy 20 for Middle or Center and 40 for Bottom.
                if ("Middle".equals(verticalAlignment) || "Center".equals(verticalAlignment)) {
                    dy = (newBoundary.height() - contentHeight / 10) / 2;
                } else if ("Bottom".equals(verticalAlignment)) {
                    dy = newBoundary.height() - contentHeight / 10;
                }
                if (dy != 0) {
                    for (GraphicUnit path : pathList) {
                        path.getBoundary().offset(0, dy);
                    }
                }
            }
        }
        // Only in multisign mode are units shifted by the normalised area's left and top corner.
        if (annotModel.getMultisign() == 1) {//多签偏移
            for (GraphicUnit path : pathList) {
                path.getBoundary().offset(newBoundary.left, newBoundary.top);
            }
        }
        return pathList;
    }

    /*
     * Builds OFD graphic units for annotation content. createNoteTextObject turns each text fragment
     * of a note into a positioned OFDTextbox, one per line. getSignObject places a signer's stamp
     * image or creator text plus signing time inside the note box, starting from a given vertical
     * position, and returns the position after it so several signatures can be chained. getEmptyPath
     * adds an invisible rectangle covering a boundary. Layout math works on values from Utils.pt2mm
     * multiplied by 10, and every coordinate is divided by 10 again before it is stored. All boxes are
     * relative to the annotation box, with x = 0 at its left edge and y growing downward.
     */


    //创建批注中的文字对象
    private static List<GraphicUnit> createNoteTextObject(OFDViewCore ofdViewCore, AnnotationModel data) {
        // Returns one textbox per fragment in fragment order, or null (not an empty list) when
        // there are no fragments or the page has no entry in the page size map.
        List<GraphicUnit> graphicUnitList = new ArrayList<>();
        // 批注水平居中和行间距
        float horizontalCenterOffset;
        float pageWidth;
        OFDRectF boundary;
        // During a temporary change the pending boundary, and below the pending page, are used, so
        // a box being moved is laid out at its new position.
        if(data.isTempChange()){
            boundary = data.getTemBoundary();
        }else{
            boundary = data.getBoundary();
        }
        // Spacing and font size are scaled by 10 so that Paint measures in the same units as
        // drawTextY; for example a pt2mm result of 4.2 gives a text size of 42, and a measured
        // width of 84 is stored as 8.4.
        float lineWidth = Utils.pt2mm(data.getLinespacing()) * 10;
        Paint paint = new Paint();
        paint.setTextSize(Utils.pt2mm(data.getFontSize()) * 10);
        String family = Dom.getFontPath(data.getFontName());
        // The typeface must carry the same bold and italic flags as the textboxes, or the measured
        // widths used for alignment and DeltaX would not match what is drawn.
        Utils.setPaintTypeface(paint, data.isBold(), data.isItalic(), family);
        // fm.top is negative (above the baseline) and fm.bottom positive; both feed the baseline
        // and height math below.
        Paint.FontMetrics fm = paint.getFontMetrics();   // 获取尺寸，用于设置注释框高度

        List<TextFragment> fragments = data.getNewFragments();
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        int pageNum = data.isTempChange() ?  data.getTempPage() : data.getPage();
        // Only the presence of the entry matters here; a missing page makes the whole method
        // return null.
        float[] pageSize = ofdViewCore.getMapPagesWH().get(pageNum);
        if (pageSize == null) {
            return null;
        }

        // 单行文字高度
        float lineHeight = 0 - fm.top  + fm.bottom - 0;
        // 去掉 2.54mm 内边距后的文字区域
        OFDRectF textRect = new OFDRectF(boundary.left + 2.54f, boundary.top + 2.54f,
                boundary.right - 2.54f, boundary.bottom - 2.54f);
        // DecimalFormat writes at most four decimals, rounded half up, without grouping
        // separators.
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The first line starts at 25.4 scaled units, which is 2.54 after division by 10, the same
        // inset used for textRect.
        float drawTextY = 25.4f;
        // Each line advances y by lineHeight after it and by lineWidth before it, except the
        // first; with lineHeight 50 and lineWidth 20 the lines start at 25.4, 95.4, 165.4.
        for (int i = 0; i < fragments.size(); i++) {
            String text = fragments.get(i).getContent();
            // Replacing an empty line with a space keeps a textbox for it, so blank lines still
            // take up vertical space.
            if(TextUtils.isEmpty(text)){
                //防止空行被忽略
                text = " ";
            }
            if (i > 0) {
                drawTextY += lineWidth;
            }
            //DrawText的基准点是左下角，解析使用的是左上角
            float countDrawY = drawTextY - fm.top;
            // height is the distance from the box top to the bottom of this line's glyphs, not the
            // height of the line alone.
            float height = fm.bottom + countDrawY;
            OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
            textCode.setText(text);
            textCode.setX(0);
            textCode.setY(countDrawY / 10);

            //设置每个文字的偏移 start
            if (text.length() == 2) {
                textCode.setDeltaX(String.valueOf(paint.measureText(text, 0, 1)/10));
            } else if (text.length() > 2) {
                // For "abc" with widths 10 and 12 the result is "1.0 1.2": space-separated, with
                // no trailing separator after the second-to-last character.
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < text.length(); j++) {
                    if (j < text.length() - 1) {
                        sb.append(paint.measureText(text, j, j + 1)/10);
                        if (j < text.length() - 2) {
                            sb.append(" ");
                        }
                    }
                }
                textCode.setDeltaX(sb.toString());
            }

            //设置每个文字的偏移 end
            List<OFDTextbox.TextCode> list = new ArrayList<>();
            list.add(textCode);

            OFDTextbox textbox = new OFDTextbox();
            textbox.setTextCode(list);
            OFDColor colorSetColor = new OFDColor();
            colorSetColor.setColor(data.getFontColor());
            // Alpha is taken from the same ARGB int as the fill color, so a translucent font color
            // stays translucent.
            textbox.setAlpha(Color.alpha(data.getFontColor()));
            textbox.setFill(true);
            textbox.setFillColor(colorSetColor);

            textbox.setItalic(data.isItalic());
            textbox.setBold(data.isBold());
            // The font size is stored unscaled, in the same units as the coordinates divided by
            // 10.
            textbox.setFontSize(Utils.pt2mm(data.getFontSize()));
            String fontName = data.getFontName();
            textbox.setFontName(fontName);
            textbox.setFamilyName(fontName);

            OFDRectF boundaryMm; //相对于批注框的boundary
            if (!TextUtils.isEmpty(text)) {
                // pageWidth holds this line's measured width, not the page's.
                pageWidth = paint.measureText(text) / 10;
                // 水平方向,Middle or Center,Left,Right
                String horziontAlalignment = data.getHorizontAlalignment();
                if ("Middle".equals(horziontAlalignment) || "Center".equals(horziontAlalignment)) {
                    // 水平居中
                    horizontalCenterOffset = (textRect.width() - pageWidth) / 2.f;
                    // Every box starts at y = 0; the line's vertical place comes only from the
                    // TextCode Y set above.
                    boundaryMm = new OFDRectF(2.54f + horizontalCenterOffset, 0,
                            2.54f + horizontalCenterOffset + pageWidth , height / 10);
                } else if ("Right".equals(horziontAlalignment)) {
                    // 水平居右
                    horizontalCenterOffset = textRect.width() - pageWidth;
                    boundaryMm = new OFDRectF(2.54f + horizontalCenterOffset, 0,
                            2.54f + horizontalCenterOffset + pageWidth , height / 10);
                } else {
                    boundaryMm = new OFDRectF(2.54f, 0,
                            2.54f + pageWidth, height / 10);
                }

            } else {
                boundaryMm = new OFDRectF(0, 0, boundary.width(), boundary.height());
            }

            textbox.setBoundary(boundaryMm);

            graphicUnitList.add(textbox);
            // lineHeight here is fm.bottom - fm.top, so with top -40 and bottom 10 each line takes
            // 50 scaled units before spacing.
            drawTextY += lineHeight;
        }
        return graphicUnitList;
    }

    /**
     * Lays out one signature and returns the advanced countDrawY in scaled units. textWidth is the
     * width of the signing-time text, otherSignTextWidth that of the creator text, and
     * firstSignLeftOffset and signTextPadding are scaled. signOriginSize is unscaled and is
     * multiplied by signScale. X positions are measured back from the right edge as
     * boundary.width() - firstSignLeftOffset / 10 - .... Each unit is appended to graphicUnitList,
     * and a matching TextSurface is appended when textSurfaceList is not null.
     */
    private static float getSignObject(OFDViewCore ofdViewCore, AnnotationModel signData, float countDrawY, float lineWidth,
                                       List<TextSurface> textSurfaceList, float textWidth, float otherSignTextWidth,
                                       OFDRectF boundary, List<GraphicUnit> graphicUnitList, float textHeight,
                                       float firstSignLeftOffset, float signTextPadding, float signScale, boolean firstSign, float signTextEmptyHeight) {
        // text1 is the creator line and text2 the signing time; either may be empty, which skips
        // its row.
        String text1 = signData.getCreator();
        String text2 = signData.getSignTime();

        String signType = signData.getSignType();
        RectF signOriginSize = signData.getSignRectF();
        // 不同行时创建者/印章与签名时间中较宽者的宽度，签名时间对齐时使用
        float maxWidth = 0;

        // isSingleRow becomes true only in the same-line branches; it decides where the time row
        // goes. For images it is set only when signOriginSize is non-null.
        boolean isSingleRow = false;
        // 印章类型为：图片、无时间图片、文字、无时间文字
        if ("Image".equals(signType) || "ImageWithoutTime".equals(signType)) {
            // Zeroing the time size makes the stamp sit flush right with no room kept for the
            // time, and makes the row height come from the stamp alone.
            if ("ImageWithoutTime".equals(signType)) {
                textHeight = 0;
                textWidth = 0;
            }
            //  印章宽高
            if (signOriginSize != null && (signData.getSignResId() != 0 || textSurfaceList != null)) {
                if (signData.isSignSingleLine()) {
                    // 同行
                    isSingleRow = true;
                    float rowDrawY = countDrawY + lineWidth;

                    // 印章需要的高度和宽度
                    float signActualHeight = signOriginSize.height() * 10 * signScale;
                    float allTextHeight = Math.max(signActualHeight, textHeight);

                    // 印章在行内垂直居中
                    float signDrawY = rowDrawY;
                    // A stamp shorter than the text is centred vertically; a 100 stamp in a 140
                    // row drops by 20.
                    if (signActualHeight < allTextHeight) {
                        signDrawY += (allTextHeight - signActualHeight) / 2f;
                    }
                    // 画印章图片
                    float signDrawX;
                    if ("Image".equals(signType)) {
                        // The stamp sits left of the time text with padding; for width 60, offset
                        // 20, stamp 10, padding 30 and time 150, x = 60 - 2 - 10 - 3 - 15 = 30.
                        signDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale - signTextPadding / 10 - textWidth / 10;
                    } else {
                        signDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                    }
                    OFDImage ofdImage = createSignImage(signOriginSize, signData.getSignResId(), signDrawX,
                            signDrawY / 10, signData.getSignFontColor(), signScale);
                    graphicUnitList.add(ofdImage);

                    if (textSurfaceList != null) {
                        // 3：图片类型
                        TextSurface signTextSurface = createTextSurface(3, ofdImage.getBoundary(), signData.getSignPic());
                        textSurfaceList.add(signTextSurface);
                    }
                    // 没有文字时按印章高度换行
                    countDrawY = textHeight == 0 ? rowDrawY + signOriginSize.height() * signScale * 10 : rowDrawY;
                } else {
                    // 不同行
                    countDrawY += lineWidth;
                    float countDrawX;
                    if ("Image".equals(signType)) {
                        // maxWidth is the wider of stamp and time, unscaled, so both rows can
                        // align to a common block.
                        maxWidth = Math.max(signOriginSize.width() * signScale, textWidth / 10);
                        // x坐标：批注框最左边为0，向右方向为 + 方向
                        if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                            countDrawX = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                        } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                            // Centre places the stamp's middle at the block's middle; with
                            // maxWidth 15 and stamp 10, x = W - o - 12.5, so the stamp spans to W
                            // - o - 2.5.
                            countDrawX = (boundary.width() - firstSignLeftOffset / 10
                                    - (maxWidth + signOriginSize.width() * signScale) / 2);
                        } else {//右对齐
                            countDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                        }
                    } else {
                        // A stamp without time is always flush right.
                        countDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                    }
                    OFDImage ofdImage = createSignImage(signOriginSize, signData.getSignResId(), countDrawX,
                            countDrawY / 10, signData.getSignFontColor(), signScale);
                    graphicUnitList.add(ofdImage);
                    if (textSurfaceList != null) {
                        // 3：图片类型
                        TextSurface signTextSurface = createTextSurface(3,
                                ofdImage.getBoundary(), signData.getSignPic());

                        textSurfaceList.add(signTextSurface);
                    }
                    countDrawY += (signOriginSize.height() * signScale) * 10;
                }
            }
        } else if ("Text".equals(signType) || "TextWithoutTime".equals(signType)) {
            // 文字印章
            if (signData.isSignSingleLine()) {
                // 同行
                isSingleRow = true;
                countDrawY += lineWidth;
                // Without time, the creator text moves fully to the right edge.
                if ("TextWithoutTime".equals(signType)) {
                    textWidth = 0;
                }
                // 第一行处理，只有创建者
                if (!TextUtils.isEmpty(text1)) {
                    // The creator sits left of the time text: x = W - o - time - padding -
                    // creator.
                    float xStart = boundary.width() - firstSignLeftOffset / 10 - textWidth / 10 - signTextPadding / 10 - otherSignTextWidth / 10;

                    OFDTextbox textbox1 = createSignText(signData, text1,
                            new OFDRectF(xStart, (countDrawY) / 10, otherSignTextWidth / 10 + xStart, (countDrawY) / 10 + textHeight / 10), signScale);

                    graphicUnitList.add(textbox1);

                    if (textSurfaceList != null) {
                        // 1：文字类型
                        TextSurface signTextSurface = createTextSurface(1,
                                textbox1.getTextCode(), textbox1.getFontName(), textbox1.getBoundary(),
                                textbox1.getFontSize(), textbox1.getFillColor().getColor(),
                                textbox1.isItalic(), textbox1.isBold());

                        textSurfaceList.add(signTextSurface);
                    }
                    // Only the no-time variant moves down here; for "Text" the time is drawn on
                    // this same row, starting from the same y.
                    if ("TextWithoutTime".equals(signType)) {
                        countDrawY += textHeight;
                    }
                } else if(firstSign){
                    countDrawY += signTextEmptyHeight;
                }
            } else {
                // 不同行
                countDrawY += lineWidth;
                // 第一行处理，只有创建者
                if (!TextUtils.isEmpty(text1)) {
                    float xStart;
                    if ("Text".equals(signType)) {
                        // 不同行情况下，以创建者和签名时间中较长的长度作为起始坐标，两者居中对齐
                        maxWidth = Math.max(otherSignTextWidth / 10, textWidth / 10);
                        // x坐标：批注框最左边为0，向右方向为 + 方向
                        if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                            xStart = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                        } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                            // Centres the creator under the middle of the wider of creator and
                            // time, as the image branch does for the stamp.
                            xStart = boundary.width() - firstSignLeftOffset / 10 - (otherSignTextWidth / 10 + maxWidth) / 2;
                        } else {//右对齐
                            xStart = boundary.width() - firstSignLeftOffset / 10 - otherSignTextWidth / 10;
                        }
                    } else {//"TextWithoutTime".equals(signType)，无时间的直接右对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10 - otherSignTextWidth / 10 ;
                    }

                    OFDTextbox textbox1 = createSignText(signData, text1, new OFDRectF(xStart, (countDrawY) / 10,
                            xStart + otherSignTextWidth / 10, textHeight / 10 + (countDrawY) / 10), signScale);

                    graphicUnitList.add(textbox1);
                    if (textSurfaceList != null) {
                        // 1：文字类型
                        TextSurface signTextSurface = createTextSurface(1,
                                textbox1.getTextCode(), textbox1.getFontName(), textbox1.getBoundary(),
                                textbox1.getFontSize(), textbox1.getFillColor().getColor(),
                                textbox1.isItalic(), textbox1.isBold());

                        textSurfaceList.add(signTextSurface);
                    }
                    countDrawY += textHeight;
                } else if (firstSign){
                    countDrawY += signTextEmptyHeight;
                }
            }
        }

        // "Time" reaches only this block; it starts a new row and is always right aligned, since
        // maxWidth stays 0 for it.
        if ("Image".equals(signType) || "Text".equals(signType) || "Time".equals(signType)) { // 第二行处理，只有签名时间
            if (!TextUtils.isEmpty(text2)) {
                float xStart;
                float timeDrawY;
                float timeRowHeight;
                if(!isSingleRow){
                    countDrawY += lineWidth;
                    timeDrawY = countDrawY;
                    timeRowHeight = textHeight;
                } else if ("Image".equals(signType)) {
                    // 同行时签名时间与印章底部对齐
                    timeRowHeight = Math.max(signOriginSize.height() * signScale * 10, textHeight);
                    timeDrawY = textHeight < timeRowHeight ? timeRowHeight - textHeight + countDrawY : countDrawY;
                } else {
                    timeDrawY = countDrawY;
                    timeRowHeight = textHeight;
                }
                // For separate rows the time uses the same alignment and maxWidth as the stamp or
                // creator row above, so both stay aligned.
                if (("Text".equals(signType) || "Image".equals(signType)) && !signData.isSignSingleLine()) {
                    if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                    } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10
                                - (maxWidth + textWidth / 10) / 2;
                    } else {//右对齐
                        xStart = boundary.width() - textWidth / 10 - firstSignLeftOffset / 10;
                    }
                } else {
                    xStart = boundary.width() - textWidth / 10 - firstSignLeftOffset / 10;
                }

                OFDTextbox textbox2 = createSignText(signData, text2, new OFDRectF(xStart, (timeDrawY) / 10,
                        textWidth / 10 + xStart, textHeight / 10 + (timeDrawY) / 10), signScale);

                graphicUnitList.add(textbox2);
                if (textSurfaceList != null) {
                    // 1：文字类型
                    TextSurface signTextSurface = createTextSurface(1,
                            textbox2.getTextCode(), textbox2.getFontName(), textbox2.getBoundary(),
                            textbox2.getFontSize(), textbox2.getFillColor().getColor(),
                            textbox2.isItalic(), textbox2.isBold());

                    textSurfaceList.add(signTextSurface);
                }
                // The advance is the full row height, so a shared image row moves past whichever
                // of stamp and text is taller.
                countDrawY += timeRowHeight;
            }
        }
        return countDrawY;
    }

    /**
     * Appends to the caller's list a zero-alpha, unfilled, transparent-stroked rectangle from
     * (0,0) to the boundary's width and height. Only the boundary's size is used. The path data
     * reads "M 0 0 L w 0 L w h L 0 h C", so 12.34567 is written as 12.3457 and 10.0 as 10.
     */
    public static void getEmptyPath(OFDRectF boundary, List<GraphicUnit> pathList) {

        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String startX = decimalFormat.format(0);
        String startY = decimalFormat.format(0);

        String firstPointX = decimalFormat.format(boundary.width());
        String firstPointY = decimalFormat.format(0);

        String secondPointX = decimalFormat.format(boundary.width());
        String secondPointY = decimalFormat.format(boundary.height());

        String thirdPointX = decimalFormat.format(0);
        String thirdPointY = decimalFormat.format(boundary.height());

        OFDPath path = new OFDPath();

        path.setStroke(true);
        OFDColor color = new OFDColor();
        color.setColor(Color.TRANSPARENT);

        path.setStrokeColor(color);
        path.setFill(false);
        path.setFillColor(color);
        path.setLineWidth(0.1f);
        StringBuilder data = new StringBuilder("M ").append(startX).append(" ").append(startY)
                .append(" L ").append(firstPointX).append(" ").append(firstPointY)
                .append(" L ").append(secondPointX).append(" ").append(secondPointY)
                .append(" L ").append(thirdPointX).append(" ").append(thirdPointY)
                .append(" C");
        path.setPathData(data.toString());

        OFDRectF boundaryMm = new OFDRectF(0, 0, boundary.width(), boundary.height());

        path.setBoundary(boundaryMm);
        path.setAlpha(0);
        pathList.add(path);
    }

    /*
     * Turns text-style annotation data into OFD graphic units and reads such units back into an
     * AnnotationModel. calcuMultiText wraps formatted text fragments into line text boxes and
     * underline paths, then sizes a signature block. While laying out, it asks isAgainCompress after
     * every line whether the caller should retry at a smaller scale. createNoteBoxPath adds a frame
     * and a callout path to the list from createAreaTextObject, using note points that
     * parseTextAnnotAttr partly fills from the "Vertices" parameter. analyseAppearance and
     * parseTextAnnotAttr copy stroke, image, fragment and vertex data from an OFDAnnotation into the
     * model.
     */

    /**
     * Heights and widths here are in tenfold units (annoRect sides are multiplied by 10 to
     * compare), and signTotalHeight is the running top of the next line. It returns null when one
     * wide glyph plus both paddings cannot fit the width. It returns {height so far,
     * crutchNoScale} as soon as isAgainCompress reports overflow. Otherwise it returns {final
     * height, signature extent}. Text boxes and underline paths are appended to objectList as they
     * are made, so the list keeps them even after an early return.
     */
    private static float[] calcuMultiText(AnnotationModel model, List<GraphicUnit> objectList, float crutchNoScale, OFDRectF annoRect, OFDViewCore miaokeOfdView, float crutchConst_5, float firstLineFontAscender, List<TextFragment> fragments, float scale, float repeatCountSub, Paint mPain, float signTotalHeight, float lineSpace, Paint crutchTimePaint) {
        // Holds the width of the most recent laid-out line, reset to 0 by an empty fragment; after
        // the loop it feeds the remaining-width check at the signature step.
        float signTextWidth = 0;
        float signTimeWidth = 0;//签章时间
        float signCreatorWidth = 0;//标注人
        // Keeps the line height of the last processed fragment, which is later handed to
        // getSignObject.
        float lineHeight = 0;
        // One clone per wrapped line or per empty fragment. It is stored on the model only when
        // the method runs to the end, so a null or early return leaves the model's previous
        // fragments in place.
        List<TextFragment> newFragments = new ArrayList<>();
        for (int fagmentIndex = 0; fagmentIndex < fragments.size(); fagmentIndex++) {
            TextFragment mTextFragment = fragments.get(fagmentIndex);
            // The paint size is ten times the converted font size, so measured widths are already
            // in the same tenfold units as annoRect.width() * 10; positions are divided by 10 when
            // stored.
            float fontSize = Utils.pt2mm(mTextFragment.getFontSize()) * scale;
            float realFontSize = fontSize;
            mPain.setTextSize(fontSize * 10);
            int aNumberCharacter = '数';//数
            float aNumberFontWidth = mPain.measureText((char) aNumberCharacter + "");//字符对应的宽度
            // Example: annoRect width 5 gives 50 units; a glyph measuring 45 with crutchConst_5 of
            // 5 needs 55, so the method gives up with null and the caller must handle that.
            if ((annoRect.width() * 10) < (aNumberFontWidth + 2 * crutchConst_5)) {
                return null;
            }

            Paint.FontMetrics lineDraPaintMetrics = mPain.getFontMetrics();

            String str = mTextFragment.getContent();
            // Bottom minus top covers the full glyph extent including descent, which is more than
            // the font size alone.
            lineHeight = lineDraPaintMetrics.bottom - lineDraPaintMetrics.top;
            int begin = 0; //换行后子段字符串的起点

            // Formats path coordinates with at most four decimals, no grouping and half-up
            // rounding, e.g. 1.23456 becomes "1.2346".
            DecimalFormat df = new DecimalFormat("0.####");
            df.setGroupingUsed(false);
            df.setRoundingMode(RoundingMode.HALF_UP);
            // An empty fragment still takes one line height (plus spacing when it is not the first
            // fragment), so blank lines keep their vertical space, and it is cloned unchanged into
            // newFragments.
            if (TextUtils.isEmpty(str) || str.length() == 0) {
                if (fagmentIndex > 0) signTotalHeight += lineSpace;
                signTotalHeight += lineHeight;

                // The overflow check also runs after blank lines, since they grow the height too.
                boolean isAuto = isAgainCompress(miaokeOfdView, scale, repeatCountSub, signTotalHeight, crutchNoScale, annoRect);
                if (isAuto) {
                    float[] result = {signTotalHeight, crutchNoScale};
                    return result;
                }
                newFragments.add(mTextFragment.clone());
                signTextWidth = 0;
                continue;
            }

            // Each pass emits one wrapped line, and begin moves past the characters that fit.
            while (begin < str.length()) {
                // Line spacing goes before every line except the very first line of the first
                // fragment.
                if (fagmentIndex > 0 || begin > 0) signTotalHeight += lineSpace;
                float leftTop_x = crutchConst_5;
                // metrics.top is negative, so the baseline lies below the current top by the
                // ascent; e.g. running height 0 and top -30 give baseline 30.
                float baseLineY = signTotalHeight - lineDraPaintMetrics.top;
                float baseLineY_bottom_for_annadata = baseLineY + lineDraPaintMetrics.bottom;

                int t = begin;
                // breakText counts how many characters from begin fit in the width minus left and
                // right padding, measuring forward.
                begin = begin + mPain.breakText(str, begin, str.length(), true, (annoRect.width() * 10) - 2 * crutchConst_5, null);
                String data = str.substring(t, begin);

                OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                textCode.setText(data);
                // Coordinates go back to model units by dividing by 10; x is the left padding.
                textCode.setX(leftTop_x / 10);
                textCode.setY(baseLineY / 10);
                // DeltaX lists the advance of every character except the last, space-separated.
                // For "abc" with widths 10 and 12 it becomes "1.0 1.2", a two-character line gets
                // one value, and a single character gets none.
                if (data.length() == 2) {
                    textCode.setDeltaX(String.valueOf(mPain.measureText(data, 0, 1) / 10));
                } else if (data.length() > 2) {
                    StringBuffer deltax = new StringBuffer();
                    for (int j = 0; j < data.length(); j++) {
                        if (j < data.length() - 1) {
                            deltax.append(mPain.measureText(data, j, j + 1) / 10);
                            if (j < data.length() - 2) {
                                deltax.append(" ");
                            }
                        }
                        textCode.setDeltaX(deltax.toString());
                    }
                }

                OFDTextbox textObj = new OFDTextbox();
                List<OFDTextbox.TextCode> templates = new ArrayList<OFDTextbox.TextCode>();
                templates.add(textCode);
                textObj.setTextCode(templates);

                OFDColor anoFontColor = new OFDColor();
                anoFontColor.setColor(mTextFragment.getFontColor());
                // The text box opacity comes from the alpha channel of the fragment's font color.
                int alpha = Color.alpha(mTextFragment.getFontColor());
                textObj.setAlpha(alpha);

                textObj.setFill(true);
                textObj.setFillColor(anoFontColor);

                textObj.setItalic(mTextFragment.isFontItalic());
                textObj.setBold(mTextFragment.isFontBold());
                // The stored font size is the converted and scaled size, not the tenfold paint
                // size.
                textObj.setFontSize(realFontSize);
                textObj.setFontName(model.getFontName());
                textObj.setFamilyName(model.getFontName());

                // This is the last line's width when the loop ends, which the signature step adds
                // to its width check.
                signTextWidth = mPain.measureText(data);
                // Width includes both paddings and is converted to model units.
                float objectWidth = signTextWidth + 2 * crutchConst_5;
                objectWidth /= 10;

                OFDRectF annRect = null;
                float objectLeft = 0;
                // "Middle" or "Center" centers the box and "Right" pushes it to the right edge;
                // any other value, including null, keeps it at 0. Example: rect width 40 and
                // object width 30 give left 5 centered or 10 right-aligned.
                String horizon = model.getHorizontAlalignment();
                if ("Middle".equals(horizon) || "Center".equals(horizon)) {//居中
                    objectLeft = (annoRect.width() - objectWidth) / 2;
                } else if ("Right".equals(horizon)) {//居右
                    objectLeft = annoRect.width() - objectWidth;
                }
                // The boundary starts at top 0 and reaches the line's bottom, because the TextCode
                // baseline is already measured from the top of the text block.
                annRect = new OFDRectF(objectLeft, 0, objectLeft + objectWidth, baseLineY_bottom_for_annadata / 10);
                textObj.setBoundary(annRect);
                objectList.add(textObj);

                //保存换行之后的Framents
                TextFragment newFragment = mTextFragment.clone();
                // The clone carries only this line's substring, so the model ends up with one
                // fragment per drawn line.
                newFragment.setContent(data);
                newFragments.add(newFragment);

                // The underline runs along the bottom of the line box, from the left padding to
                // the object width minus that padding, in model units.
                if (mTextFragment.isFontUnderline()) {
                    String start_x = df.format(leftTop_x / 10);
                    String start_y = df.format(baseLineY_bottom_for_annadata / 10);
                    String end_x = df.format(objectWidth - leftTop_x / 10);
                    String end_y = df.format(baseLineY_bottom_for_annadata / 10);
                    OFDPath objectPath = new OFDPath();
                    //set strock color , same with text color
                    objectPath.setStroke(true);
                    objectPath.setStrokeColor(anoFontColor);
                    //set fill color
                    objectPath.setFill(false);
                    objectPath.setFillColor(anoFontColor);
                    // The stroke width follows the layout scale.
                    objectPath.setLineWidth(0.5f * scale);
                    // The path uses the OFD abbreviated syntax: move to the start, then a line to
                    // the end.
                    objectPath.setPathData("M " + start_x + " " + start_y + " L " + end_x + " " + end_y + " ");
                    objectPath.setBoundary(new OFDRectF(objectLeft, 0, objectLeft + objectWidth, baseLineY_bottom_for_annadata / 10));
                    objectPath.setAlpha(alpha);
                    objectList.add(objectPath);
                }

                // Height grows after the line is emitted, so the next line's top starts below it.
                signTotalHeight += lineHeight;

                // Checked after every line, so layout stops at the first line that overflows.
                boolean isAuto = isAgainCompress(miaokeOfdView, scale, repeatCountSub, signTotalHeight, crutchNoScale, annoRect);
                if (isAuto) {
                    float[] result = {signTotalHeight, crutchNoScale};
                    return result;
                }

            }

        }//fagmentindex

        // Signature text uses its own paint, sized from the sign font size in the same tenfold
        // units.
        crutchTimePaint.setTextSize(Utils.pt2mm(model.getSignFontSize()) * scale * 10);  //印章的字体大小
        Paint.FontMetrics crutchTimePaintMetrics = crutchTimePaint.getFontMetrics();
        // signLineHeight is the full height of one signature row, passed on to getSignObject.
        float signLineHeight = crutchTimePaintMetrics.bottom - crutchTimePaintMetrics.top;

        int aNumberCharacter = '数';//数
        float aNumberFontWidth = crutchTimePaint.measureText((char) aNumberCharacter + "");//字符对应的宽度
        // Indents are given in counts of one wide glyph; e.g. indent 2 with a glyph width of 40
        // gives 80 units.
        float STAMP_SignCreatorIndent = model.getSignIndent() * aNumberFontWidth;
        float STAMP_SignTimeIndent = miaokeOfdView.getSignTimeIndentation() * aNumberFontWidth;

        // crutchNoScale serves as the minimum for every signature extent computed below.
        float sigHeight = crutchNoScale;
        //签章宽度
        String signType = model.getSignType();
        // The signature block is measured and added only when a sign type is set; otherwise the
        // text height is returned with crutchNoScale.
        if (!TextUtils.isEmpty(signType)) {
            String creator = model.getCreator();
            String signTime = model.getSignTime();
            signCreatorWidth = 0;
            signTimeWidth = 0;
            if (!TextUtils.isEmpty(creator)) {
                signCreatorWidth = crutchTimePaint.measureText(creator); //标注人
            }
            if (!TextUtils.isEmpty(signTime)) {
                signTimeWidth = crutchTimePaint.measureText(signTime); //签章时间
            } else {
                STAMP_SignTimeIndent = 0;
            }


            // Single line: creator indent + creator + time indent + time + both paddings, floored
            // at crutchNoScale; e.g. 0 + 100 + 40 + 200 + 10 = 350 beats a floor of 300.
            if (signType.equals("Text")) {
                if (model.isSignSingleLine()) {
                    //单行
                    float doubleSubCrutch = crutchConst_5 * 2;
                    sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + STAMP_SignTimeIndent + signTimeWidth + doubleSubCrutch;
                    if (sigHeight <= crutchNoScale) {
                        sigHeight = crutchNoScale;
                    }
                } else {
                    //多行
                    float doubleSubCrutch = crutchConst_5 * 2;
                    //签名
                    sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + doubleSubCrutch;
                    if (sigHeight <= crutchNoScale) {
                        sigHeight = crutchNoScale;
                    }
                    //签章时间
                    float signTimeHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                    if (signTimeHeight <= sigHeight) {
                        signTimeHeight = sigHeight;
                    }
                    sigHeight = signTimeHeight;
                }
            } else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) { //如果是图片的签章
                if (model.isSignSingleLine()) {
                    //单行
                    if (model.getSignRectF() == null) {
                        sigHeight = crutchNoScale;
                    } else {
                        float doubleSubCrutch = crutchConst_5 * 2;
                        float signHeight = model.getSignRectF().width() * scale * 10;
                        sigHeight = STAMP_SignCreatorIndent +
                                signHeight + STAMP_SignTimeIndent + signTimeWidth + doubleSubCrutch;
                        if (sigHeight <= crutchNoScale) {
                            sigHeight = crutchNoScale;
                        }
                    }
                } else {
                    //多行
                    if (model.getSignRectF() == null) {
                        sigHeight = crutchNoScale;
                    } else {
                        float signHeight = model.getSignRectF().width() * scale * 10; //签名
                        float doubleSubCrutch = crutchConst_5 * 2;
                        sigHeight = STAMP_SignCreatorIndent + signHeight + doubleSubCrutch;
                        if (sigHeight <= crutchNoScale) { //最终得到的高度，与自动压缩高度对比，得到最终结果
                            sigHeight = crutchNoScale;
                        }
                        //签章时间
                        float signTimeHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                        if (signTimeHeight <= sigHeight) {
                            signTimeHeight = sigHeight;
                        }
                        sigHeight = signTimeHeight;
                    }
                }
            } else if (signType.equals("TextWithoutTime")) {

                // Only the creator row is measured for this type.
                float doubleSubCrutch = crutchConst_5 * 2;
                //签名
                sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + doubleSubCrutch;
                if (sigHeight <= crutchNoScale) {
                    sigHeight = crutchNoScale;
                }

            } else if (signType.equals("Time")) {

                // Only the time row is measured for this type, with the creator indent in front.
                float doubleSubCrutch = crutchConst_5 * 2;
                //签章时间
                sigHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                if (sigHeight <= crutchNoScale) {
                    sigHeight = crutchNoScale;
                }
            }

            float sigHeightWithtoutSub = sigHeight + signTextWidth + 2 * crutchConst_5;
            if (sigHeightWithtoutSub < annoRect.width() * 10) {
                //当宽度还有剩余的时候
                miaokeOfdView.isSignMultiLine();
            }

            // The value returned by getSignObject becomes the new total height, so signature rows
            // add to the text height.
            float signheight = getSignObject(miaokeOfdView, model, signTotalHeight, lineSpace, null, signTimeWidth, signCreatorWidth, annoRect, objectList, signLineHeight, crutchConst_5, STAMP_SignTimeIndent, scale, false, lineHeight);
            signTotalHeight = signheight;
        }

        // The second element is the signature extent, never below crutchNoScale when a sign type
        // was processed.
        float[] result = {signTotalHeight, sigHeight};
        // newFragments replaces the model's wrapped fragments only on this path.
        model.setNewFragments(newFragments);
        return result;
    }

    /**
     * True only when auto scale is on, scale is still above repeatCountSub so shrinking is still
     * possible, and either the height exceeds annoRect height × 10 or a positive crutchNoScale
     * exceeds width × 10. Example: scale 1, step 0.1, height 520 against a rect height of 50 (500)
     * gives true.
     */
    private static boolean isAgainCompress(OFDViewCore miaokeOfdView, float scale, float repeatCountSub, float signTotalHeight, float crutchNoScale, OFDRectF annoRect) {
        if (miaokeOfdView.isTextAutoScale()) {
            if (scale - repeatCountSub > 0 && //压缩有效
                    (signTotalHeight > annoRect.height() * 10 || (crutchNoScale > 0 && crutchNoScale > annoRect.width() * 10))) { //压缩有效的还是  默认高度 > 水印的高度
                return true;
            }
        }
        return false;
    }


    /**
     * Starts from the list built by createAreaTextObject and returns null when that list is null.
     * It then appends a frame path, and a callout path when all four note points are set.
     */
    private static List<GraphicUnit> createNoteBoxPath(OFDViewCore miaokeOfdView, AnnotationModel model) {
        List<GraphicUnit> noteBoxObjects = null;
        //上半部分
        noteBoxObjects = createAreaTextObject(miaokeOfdView, model, null, null, false, true);

        if (noteBoxObjects == null)
        {
            return null;
        }

        int newColor = model.getFrameColor(); //边框颜色
        float plineWidth = model.getFramewidth();
        OFDRectF nboundary = model.getBoundary(); //父边界对应的边界
        OFDRectF annoRect = model.getNoteBoundary(); //注释的内部边界

        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);

        //左上角顶点,而非边框的顶点
        String static_x0, static_y0, static_x1, static_y1, static_x2, static_y2, static_x3, static_y3, static_x4, static_y4;

        // A stroke is centered on its path, so each frame vertex is inset by half the line width
        // to keep the stroke inside the note rect; e.g. width 40 and line width 2 give x from 1 to
        // 39.
        static_x0 = df.format(0 + plineWidth / 2); //0->1
        static_y0 = df.format(0 + plineWidth / 2);
        static_x1 = df.format(annoRect.width() - plineWidth / 2); //1-2
        static_y1 = df.format(0 + plineWidth / 2);
        static_x2 = df.format(annoRect.width() - plineWidth / 2);  //2-3
        // Vertex 2 is the midpoint of the right edge, so the frame has five points running
        // clockwise from the top-left.
        static_y2 = df.format(annoRect.height() / 2);
        static_x3 = df.format(annoRect.width() - plineWidth / 2); //3-4
        static_y3 = df.format(annoRect.height() - plineWidth / 2);
        static_x4 = df.format(0 + plineWidth / 2);  //4-0
        static_y4 = df.format(annoRect.height() - plineWidth / 2);

        //边框
        OFDPath objectPath = new OFDPath();
        objectPath.setStroke(true);
        OFDColor anoFontColor = new OFDColor();
        anoFontColor.setColor(newColor);
        objectPath.setStrokeColor(anoFontColor);
        objectPath.setFill(false);
        objectPath.setFillColor(anoFontColor);
        objectPath.setLineWidth(plineWidth);
        int alpha = 255;

        objectPath.setPathData("M " +
                static_x0 + " " + static_y0 + " " +
                "L " + static_x1 + " " + static_y1 + " " + "" +
                "L " + static_x2 + " " + static_y2 + " " +
                "L " + static_x3 + " " + static_y3 + " " +
                "L " + static_x4 + " " + static_y4 + " " +
                "C ");


        float ToBaseLeft_X_Width = 0, ToBaseLeft_Y_Height = 0;
        // The frame boundary sits at the note rect's offset from the model boundary; e.g. boundary
        // left 100 and note left 110 give 10.
        ToBaseLeft_X_Width = annoRect.left - model.getBoundary().left;
        ToBaseLeft_Y_Height = annoRect.top - model.getBoundary().top;
        //相对父边界的高度

        OFDRectF objectRect = new OFDRectF(ToBaseLeft_X_Width, ToBaseLeft_Y_Height, //确定主要是确定 tx ty
                ToBaseLeft_X_Width + annoRect.width(), ToBaseLeft_Y_Height + annoRect.height());
        objectPath.setBoundary(objectRect);
        objectPath.setAlpha(alpha);

        noteBoxObjects.add(objectPath);


        //下部分
        PointF noteTriPoint1 = model.getNoteTriPointf1();
        PointF noteTriPoint2 = model.getNoteTriPointf2();
        PointF noteBoxCenter = model.getNoteBoxCenter();
        PointF noteBoxStart = model.getNoteBoxStart();
        float pointX = model.getPointX(); //尖点的地方
        float pointY = model.getPointY(); //尖点的地方

        // Without any of the four note points, only the frame is drawn.
        if (noteTriPoint1 == null || noteTriPoint2 == null || noteBoxCenter == null || noteBoxStart == null) {
            return noteBoxObjects;
        }

        // Callout points are made relative to the parent boundary's top-left, which is why this
        // path's boundary covers the whole parent at 0,0.
        String tri_p1_x = df.format(noteTriPoint1.x - nboundary.left);
        String tri_p1_y = df.format(noteTriPoint1.y - nboundary.top);
        String tri_p2_x = df.format(pointX - nboundary.left);//相对父边界的点
        String tri_p2_y = df.format(pointY - nboundary.top);
        String tri_p3_x = df.format(noteTriPoint2.x - nboundary.left);
        String tri_p3_y = df.format(noteTriPoint2.y - nboundary.top);

        String first_start_p2_x = df.format(pointX - nboundary.left);//相对父边界的点
        String first_start_p2_y = df.format(pointY - nboundary.top);

        String first_start_p3_x = df.format(noteBoxCenter.x - nboundary.left);//相对父边界的点
        String first_start_p3_y = df.format(noteBoxCenter.y - nboundary.top);

        String second_start_p1_x = df.format(noteBoxStart.x - nboundary.left);//相对父边界的点
        String second_start_p1_y = df.format(noteBoxStart.y - nboundary.top);

        objectPath = new OFDPath();
        objectPath.setStroke(true);
        objectPath.setStrokeColor(anoFontColor);
        objectPath.setFill(false);
        objectPath.setFillColor(anoFontColor);
        objectPath.setLineWidth(plineWidth);

        // Two subpaths: a triangle outline from point 1 to the tip to point 2, then a second
        // stroke from the tip through the box center to the box start.
        objectPath.setPathData("M " +
                tri_p1_x + " " + tri_p1_y + " " +
                "L " + tri_p2_x + " " + tri_p2_y + " " + "" +
                "L " + tri_p3_x + " " + tri_p3_y + " " +
                "M " + first_start_p2_x + " " + first_start_p2_y + " " +
                "L " + first_start_p3_x + " " + first_start_p3_y + " " +
                "L " + second_start_p1_x + " " + second_start_p1_y + " "
        );

        objectRect = new OFDRectF(0, 0, nboundary.width(), nboundary.height());//直接贴图 ，不需要偏移
        objectPath.setBoundary(objectRect);
        objectPath.setAlpha(alpha);
        noteBoxObjects.add(objectPath);

        return noteBoxObjects;
    }


    /**
     * Builds a single-line text box with no wrapping: x is 0, the baseline sits one ascent below
     * the top, and the boundary is annotRect as given. signCreator must be non-null because its
     * length is read.
     */
    public static OFDTextbox createSignText(AnnotationModel model, String signCreator, OFDRectF annotRect, float scale) {
        Paint mPain = new Paint();
        float fontSize = Utils.pt2mm(model.getSignFontSize()) * scale;
        float realFontSize = fontSize;
        mPain.setTextSize(fontSize * 10);
        // The typeface is set before reading metrics and widths so that they match the chosen
        // font.
        Utils.setPaintTypeface(mPain, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));

        Paint.FontMetrics lineDraPaintMetrics = mPain.getFontMetrics();

        float signTotalHeight = 0;
        float leftTop_x = 0;
        // With the running height at 0, the baseline equals the ascent (minus a negative top).
        float baseLineY = signTotalHeight - lineDraPaintMetrics.top;


        OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
        textCode.setText(signCreator);
        textCode.setX(leftTop_x);
        textCode.setY(baseLineY / 10);
        // DeltaX follows the same rule as in calcuMultiText: advances of all characters but the
        // last, in model units.
        if (signCreator.length() == 2) {
            textCode.setDeltaX(String.valueOf(mPain.measureText(signCreator, 0, 1) / 10));
        } else if (signCreator.length() > 2) {
            StringBuffer deltax = new StringBuffer();
            for (int j = 0; j < signCreator.length(); j++) {
                if (j < signCreator.length() - 1) {
                    deltax.append(mPain.measureText(signCreator, j, j + 1) / 10);
                    if (j < signCreator.length() - 2) {
                        deltax.append(" ");
                    }
                }
                textCode.setDeltaX(deltax.toString());
            }
        }

        OFDTextbox textObj = new OFDTextbox();
        List<OFDTextbox.TextCode> templates = new ArrayList<OFDTextbox.TextCode>();
        templates.add(textCode);
        textObj.setTextCode(templates);

        OFDColor anoFontColor = new OFDColor();
        anoFontColor.setColor(model.getSignFontColor());
        // Opacity comes from the alpha channel of the sign font color.
        int alpha = Color.alpha(model.getSignFontColor());
        textObj.setAlpha(alpha);

        textObj.setFill(true);
        textObj.setFillColor(anoFontColor);

        textObj.setItalic(model.isItalic());
        textObj.setBold(model.isBold());
        textObj.setFontSize(realFontSize);
        textObj.setBoundary(annotRect);
        textObj.setFontName(model.getFontName());
        textObj.setFamilyName(model.getFontName());

        return textObj;
    }


    /**
     * 生成签章图片对象
     *
     * @param signRect 签章的原始范围
     * @param signBase 签章资源在ofd中的id
     * @param left     签章的left
     * @param lastDY   签章的top
     * @param signAro  取其透明度的颜色
     * @param scale    缩放因子
     */
    public static OFDImage createSignImage(RectF signRect, long signBase, float left, float lastDY, int signAro, float scale) {
        OFDImage pathObject = new OFDImage();

        int alpha = Color.alpha(signAro);
        pathObject.setAlpha(alpha);
        Matrix mMatrixTemp = new Matrix();
        mMatrixTemp.setScale(signRect.width() * scale, signRect.height() * scale);
        pathObject.setBoundary(new OFDRectF(left, lastDY, left + signRect.width() * scale, lastDY + signRect.height() * scale));
        pathObject.setCTM(MatrixUitls.matrixToCTM(mMatrixTemp));
        pathObject.setResourceID(signBase);
        return pathObject;
    }

    /**
     * Reads only the first appearance unit. A path supplies color, width, type, fill and stroke
     * flags and dash lengths; an image supplies resource id, mask and a color. A missing or
     * untyped first unit sets mode 100.
     */
    public static void analyseAppearance(OFDAnnotation annoation, AnnotationModel model) {
        List<GraphicUnit> templates = annoation.getAppearance();

        // With no appearance, mode 33 falls through both blocks and leaves the model unchanged;
        // any other mode becomes 100.
        if ((templates == null || templates.size() == 0) && model.getMode() != OFDView.MODE_AREA_TEXT) {
            model.setMode(OFDView.MODE_OTHER);
            return;
        }

        if (templates != null && templates.size() > 0) {
            GraphicUnit templateObject = templates.get(0);
            if (templateObject != null && !TextUtils.isEmpty(templateObject.getType())) {
                if (templateObject instanceof OFDPath) {
                    OFDPath ofdPath = (OFDPath) templateObject;
                    OFDColor color = ofdPath.getStrokeColor();
                    int coloInt = color.getColor();
                    // The color's RGB is kept but the alpha comes from the path unit itself.
                    int newColor = Color.argb(ofdPath.getAlpha(), Color.red(coloInt), Color.green(coloInt), Color.blue(coloInt));

                    model.setColor(newColor);
                    model.setWidth(ofdPath.getLineWidth());
                    model.setType(ofdPath.getType());
                    model.setPathFill(ofdPath.isFill());
                    model.setPathStrock(ofdPath.isStroke());

                    model.setAppearance(annoation.getAppearance());

                    String dashPath = ofdPath.getDashPattern();
                    if (!TextUtils.isEmpty(dashPath)) {

                        // Dash entries are split on single spaces, e.g. "3 2" gives {3.0, 2.0}; a
                        // non-numeric entry throws NumberFormatException out of this method.
                        String[] array = dashPath.split(" ");
                        if (array != null) {
                            float[] newDashPath = new float[array.length];
                            for (int index = 0; index < array.length; index++) {
                                newDashPath[index] = Float.parseFloat(array[index]);
                            }
                            model.setDashPath(newDashPath);
                        }
                    }
                } else if (templateObject instanceof OFDImage) {
                    OFDImage ofdImage = (OFDImage) templateObject;
                    // Image units get a fixed RGB, and only the alpha is taken from the unit.
                    int objectColor = Color.parseColor("#" + "FF0000FF");
                    int alpha = templateObject.getAlpha();
                    objectColor = Color.argb(alpha, Color.red(objectColor), Color.green(objectColor), Color.blue(objectColor));

                    model.setResourceId(ofdImage.getResourceID());
                    model.setImageMask(ofdImage.getImageMask());
                    model.setColor(objectColor);

                }

            } else
            {
                model.setMode(OFDView.MODE_OTHER);
                return;
            }
        }
    }

    /**
     * 解析文本类批注的格式文本与顶点参数
     *
     * @param annoation 原始annoation对应的数据
     * @param model     上层对应的业务数据
     */

    public static void parseTextAnnotAttr(OFDAnnotation annoation, AnnotationModel model) {
        // Only modes 27, 33, 38, 39 and 51 are processed; all others return at once.
        int anoType = model.getMode();
        if (anoType != 27 && anoType != 33
                && anoType != 38
                && anoType != 39
                && anoType != 51
        )
        {
            return;
        }
        //fragment字段
        List<TextFragment> fragments = null;
        Map paraters = annoation.getParameters();
        if (paraters == null) {
            return;
        }
        // The format text is parsed by parseXMLWithPull, which leaves its fragments on the model
        // for the size check below.
        String formattext = (String) paraters.get("formattext");

        try {
            if (!TextUtils.isEmpty(formattext)) {
                parseXMLWithPull(formattext, model);
                fragments = model.getFragments();

                if (fragments != null && fragments.size() > 0)
                {
                    List<GraphicUnit> objects = annoation.getAppearance();
                    if (objects != null && objects.size() > 0) {
                        // Two lists of distinct sizes are collected: fragment sizes plus the
                        // nonzero sign font size, and the font sizes of text boxes in the
                        // appearance.
                        List<Float> fontSizeSetList = new ArrayList<Float>();
                        List<Float> objectSizeSetList = new ArrayList<Float>();
                        for (int i = 0; i < fragments.size(); i++) {
                            TextFragment fragment = fragments.get(i);
                            float fontSize = fragment.getFontSize();
                            if (!fontSizeSetList.contains(fontSize)) {
                                fontSizeSetList.add(fontSize);
                            }

                            float signFontSize = model.getSignFontSize();
                            if (signFontSize != 0 && !fontSizeSetList.contains(signFontSize)) {
                                fontSizeSetList.add(signFontSize);
                            }
                        }

                        for (int i = 0; i < objects.size(); i++) {
                            GraphicUnit object = objects.get(i);
                            if (object != null && object instanceof OFDTextbox) {
                                OFDTextbox ofdTextbox = (OFDTextbox) object;
                                float fontSize = ofdTextbox.getFontSize();
                                if (!objectSizeSetList.contains(fontSize)) {
                                    objectSizeSetList.add(fontSize);
                                }
                            }
                        }
                        // A single shared size between the two lists is enough to convert every
                        // fragment. Example: a fragment size 5 and a text box size 5 make every
                        // fragment's size mm2pt of its old value.
                        int isAnother = -1;
                        for (int index = 0; index < fontSizeSetList.size(); index++) {
                            float fontSize = fontSizeSetList.get(index);
                            if (objectSizeSetList.contains(fontSize)) {
                                //片段字号与外观字号一致时，片段字号为毫米单位
                                isAnother = 1;
                                break;
                            }
                        }
                        if (isAnother == 1) {
                            for (int i = 0; i < fragments.size(); i++) {
                                TextFragment fragment = fragments.get(i);
                                float fragFontSize = fragment.getFontSize();
                                float mmFontSize = Utils.mm2pt(fragFontSize);
                                fragment.setFontSize(mmFontSize);
                                // The model font size is rewritten for each fragment, so the last
                                // fragment's value is what remains.
                                model.setFontSize(mmFontSize);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any parse or conversion error is printed and swallowed, and the Vertices step still
            // runs.
            e.printStackTrace();
        }
        //Vertices 字段
        if (anoType == 38) {
            // Only mode 38 reads the Vertices parameter.
            try {
                String vertices = (String) paraters.get("Vertices");
                if (!TextUtils.isEmpty(vertices)) {
                    String[] vertices_array = vertices.split(" ");
                    // Exactly 22 space-separated numbers are required; any other count is ignored.
                    // Indices 0–1 give the tip, 2–3 the box center, 4–5 the box start, and 6, 7,
                    // 10 and 15 are passed in that order to OFDRectF.
                    if (vertices_array.length == 22) {
                        float pointX = Float.valueOf(vertices_array[0]);
                        float pointY = Float.valueOf(vertices_array[1]);
                        model.setPointX(pointX);
                        model.setPointY(pointY);
                        model.setNoteBoxCenter(new PointF(Float.valueOf(vertices_array[2]), Float.valueOf(vertices_array[3])));
                        model.setNoteBoxStart(new PointF(Float.valueOf(vertices_array[4]), Float.valueOf(vertices_array[5])));

                        float boundaryX = Float.valueOf(vertices_array[6]);
                        float boundaryY = Float.valueOf(vertices_array[7]);
                        float boundaryWidth = Float.valueOf(vertices_array[10]);
                        float boundaryHeight = Float.valueOf(vertices_array[15]);
                        model.setNoteBoundary(new OFDRectF(boundaryX, boundaryY, boundaryWidth, boundaryHeight));
                    }
                }
            } catch (Exception e) {
                // A non-numeric vertex throws out of Float.valueOf; it is caught here and the
                // model keeps whatever was set before the failure.
                e.printStackTrace();
            }


        }
    }

    /*
     * Turns a text annotation into drawable data and back. createEqualScaleTextBitmap paints an
     * annotation's text runs, stroked paths and sign images into one bitmap sized from the annotation
     * boundary at the current page ratio and zoom. parseXMLWithPull reads fragment XML into
     * TextFragment lists. Fragments that carry an owner are grouped into per-owner child models, and
     * the rest go on the annotation itself. changeBlockIndex runs once after parsing to number blocks,
     * with a trailing newline closing a block. analyzePenPathDate pulls end points out of a path
     * command string, and analyseOFDTexts collects document text lying under an annotation's path
     * units.
     */

    /**
     * centerDlg picks which builder receives the empty surfaces list, and whatever that list holds
     * afterwards is drawn in order. Surface boundaries, text positions, font sizes, line widths
     * and paths are all in annotation units and are multiplied by one scale factor. The result is
     * null if the bitmap could not be allocated.
     */
    public static Bitmap createEqualScaleTextBitmap(OFDViewCore ofdViewCore, AnnotationModel annot, int[] bounds, boolean centerDlg, boolean newTextEdit, boolean signEdit) {
        List<TextSurface> surfaces = new ArrayList<>();
        if (centerDlg) {
            createAreaTextObject(ofdViewCore, annot, surfaces, bounds, newTextEdit, signEdit);
        } else {
            createFreedomTextObject(ofdViewCore, annot, surfaces, bounds, newTextEdit);
        }

        OFDRectF rectF;
        // While a temporary change is in progress, the temporary boundary sizes the bitmap instead
        // of the stored one.
        if (annot.isTempChange()) {
            rectF = annot.getTemBoundary();
        } else {
            rectF = annot.getBoundary();
        }
        // Page units become bitmap pixels through this factor. For example, a page ratio of 2 at
        // zoom 1 gives a scale of 2, so a boundary 100 wide yields a 200-pixel bitmap.
        float scale = ofdViewCore.getPageRadio(annot.getPage()) / ofdViewCore.getZoom();
        Paint mPaint = new Paint();
        Bitmap bitmap = null;
        // Only OutOfMemoryError is caught. The scaled boundary must be at least one pixel each
        // way, because Bitmap.createBitmap rejects zero or negative sizes and that exception
        // reaches the caller.
        try {
            bitmap = Bitmap.createBitmap((int) (rectF.width() * scale), (int) (rectF.height() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The filter turns on anti-aliasing and bitmap filtering for every draw call on this
            // canvas, so glyph and path edges come out smooth.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            for (int i = 0; i < surfaces.size(); i++) {
                // The single Paint is reused, so it is reset for each surface and one surface's
                // style, colour or typeface cannot leak into the next.
                mPaint.reset();
                TextSurface textObject = surfaces.get(i);
                OFDRectF objBoundary = textObject.getBoundary();
                // Each surface draws in its own local coordinates. The canvas is moved to the
                // surface's top-left corner here and moved back at the end of the loop body, and
                // both moves must stay paired.
                canvas.translate(objBoundary.left * scale, objBoundary.top * scale);
                if (textObject.getType() == 1) {
                    List<OFDTextbox.TextCode> codes = textObject.getTextCodes();
                    mPaint.setColor(textObject.getColor());
                    Utils.setPaintTypeface(mPaint, textObject.isBold(), textObject.isItalic(), Dom.getFontPath(textObject.getFontName()));
                    // Font size is scaled like the positions. A 12-unit font at scale 2 is drawn
                    // at 24 pixels.
                    mPaint.setTextSize(textObject.getFontSize() * scale);
                    if (codes != null) {
                        for (int j = 0; j < codes.size(); j++) {
                            OFDTextbox.TextCode code = codes.get(j);
                            // Code x and y are relative to the surface corner, and y is used as
                            // the text baseline by drawText.
                            canvas.drawText(code.getText(), code.getX() * scale, code.getY() * scale, mPaint);
                        }
                    }
                } else if (textObject.getType() == 2) {
                    mPaint.setStrokeWidth(textObject.getLineWidth() * scale);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(textObject.getColor());
                    Matrix matrix1 = new Matrix();
                    matrix1.setScale(scale, scale);
                    Path path = new Path();
                    // The surface path is copied into a fresh Path before it is transformed, so
                    // the scale matrix changes only the copy and the surface keeps its unscaled
                    // geometry.
                    path.set(textObject.getPath());
                    path.transform(matrix1);
                    canvas.drawPath(path, mPaint);
                } else if (textObject.getType() == 3) {
                    Bitmap signBit = textObject.getBitmap();
                    // A missing or recycled sign bitmap is skipped, because drawing a recycled
                    // bitmap throws.
                    if (signBit != null && !signBit.isRecycled()) {
                        Rect rectSrc = new Rect(0, 0, signBit.getWidth(), signBit.getHeight());
                        // The whole sign bitmap is stretched to the surface's scaled boundary, so
                        // its own aspect ratio is not kept.
                        RectF strF = new RectF(0, 0, (objBoundary.width() * scale), (objBoundary.height() * scale));
                        canvas.drawBitmap(textObject.getBitmap(), rectSrc, strF, null);
                    }
                }
                canvas.translate(-objBoundary.left * scale, -objBoundary.top * scale);
            }

        } catch (OutOfMemoryError e) {
            // On failure the bitmap may be null or only partly drawn, and it is returned either
            // way.
            Logger.e("PathUtils", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Walks the XML with a pull parser and turns each fragment element into a TextFragment. The
     * i-th fragment element is paired with the i-th OFDTextbox in the annotation's appearance to
     * repair line-break text. Owned fragments create or extend child models in signChilds, and
     * unowned ones update the annotation's own font and sign settings. The annotation is filled in
     * and returned. An unparsable fontColor or signFontColor makes Color.parseColor throw, and
     * that exception leaves this method.
     */
    public static AnnotationModel parseXMLWithPull(String fragmentContent, AnnotationModel annot) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(fragmentContent));
        int event = parser.getEventType();
        List<TextFragment> fragments = new ArrayList<>();


        ArrayList<TextFragment> newFragments = new ArrayList<>();

        List<AnnotationModel> signChilds = new ArrayList<>();
        // Only OFDTextbox units are kept, in appearance order, so that they line up by position
        // with fragment elements.
        List<GraphicUnit> textObjs = annot.getAppearance();
        List<OFDTextbox> ofdTextboxs = new ArrayList<>();
        if (textObjs != null) {
            for (int k = 0; k < textObjs.size(); k++) {
                GraphicUnit textObj = textObjs.get(k);
                if (textObj instanceof OFDTextbox) {
                    ofdTextboxs.add((OFDTextbox) textObj);
                }
            }
        }
        // Advances once per fragment element, whether or not a matching textbox exists.
        int ofdTextboxIndex = 0;
        while (event != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("fragment".equals(nodeName)) {
                        TextFragment fragment = new TextFragment();
                        String owner = parser.getAttributeValue("", "owner");
                        String text = parser.getAttributeValue("", "content");
                        String fontUnderline = parser.getAttributeValue("", "fontUnderline");
                        String fontBold = parser.getAttributeValue("", "fontBold");
                        String fontItalic = parser.getAttributeValue("", "fontItalic");
                        String fontName = parser.getAttributeValue("", "fontName");
                        String fontColor = parser.getAttributeValue("", "fontColor");
                        String backgroundColor = parser.getAttributeValue("", "backgroundColor");
                        String fontSize = parser.getAttributeValue("", "fontSize");
                        String blockIndex = parser.getAttributeValue("", "blockIndex");
                        String signFontColor = parser.getAttributeValue("", "signFontColor");
                        String signFontSize = parser.getAttributeValue("", "signFontSize");
                        String signType = parser.getAttributeValue("", "signType");
                        String signName = parser.getAttributeValue("", "signName");
                        String signTime = parser.getAttributeValue("", "signTime");
                        String signResId = parser.getAttributeValue("", "signResourceId");
                        String signImageBoundary = parser.getAttributeValue("", "signImageBoundary");
                        boolean isFontUnderline = false;
                        boolean isFontBold = false;
                        boolean isFontItalic = false;
                        // With no fontColor attribute the text falls back to black. Bold,
                        // underline and italic fall back to false.
                        int color = Color.BLACK;
                        if (!TextUtils.isEmpty(fontBold)) {
                            // Boolean.parseBoolean yields true only for "true", ignoring case. Any
                            // other value counts as false.
                            isFontBold = Boolean.parseBoolean(fontBold);
                        }
                        if (!TextUtils.isEmpty(fontColor)) {
                            color = Color.parseColor(fontColor);
                        }
                        // The textbox at the same position is read only to compare its joined text
                        // with this fragment's content. Extra fragment elements beyond the textbox
                        // count skip this step.
                        if (ofdTextboxs.size() > ofdTextboxIndex) {
                            OFDTextbox textObj = ofdTextboxs.get(ofdTextboxIndex);
                            StringBuilder builder = new StringBuilder();
                            List<OFDTextbox.TextCode> textCodes = textObj.getTextCode();
                            if (textCodes != null) {
                                for (int i = 0; i < textCodes.size(); i++) {
                                    OFDTextbox.TextCode code = textCodes.get(i);
                                    builder.append(code.getText());
                                }
                            }
                            String code = builder.toString();
                            // a trailing U+2028 line separator stands for a line break in the content
                            if (!TextUtils.isEmpty(code) && code.length() >= 1) {
                                String codeNum = Integer.toHexString(code.charAt(code.length() - 1));
                                if ("2028".equalsIgnoreCase(codeNum)) {
                                    code = code.substring(0, code.length() - 1);
                                    // The content is rewritten to end in a newline only when it
                                    // equals the joined textbox text, without its separator,
                                    // followed by one extra character "?". That newline later
                                    // marks the end of a block.
                                    if ((code + "?").equals(text)) {
                                        text = code + "\n";
                                    }
                                }
                            }

                        }
                        ofdTextboxIndex++;
                        fragment.setContent(text);
                        fragment.setFontSize(getFloat(fontSize));
                        fragment.setFontBold(isFontBold);
                        // A missing or non-numeric blockIndex becomes 0 through getInteger.
                        fragment.setBlockIndex(getInteger(blockIndex));
                        if (!TextUtils.isEmpty(fontUnderline)) {
                            isFontUnderline = getBoolean(fontUnderline);
                        }
                        fragment.setFontUnderline(isFontUnderline);
                        if (!TextUtils.isEmpty(fontItalic)) {
                            isFontItalic = getBoolean(fontItalic);
                        }
                        fragment.setFontItalic(isFontItalic);
                        fragment.setFontColor(color);

                        // Background colour is parsed inside its own try, so a bad backgroundColor
                        // only leaves the fragment's default background.
                        try {
                            if (!TextUtils.isEmpty(backgroundColor)) {
                                fragment.setBackgroundColor(Color.parseColor(backgroundColor));
                            } else {
                                fragment.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fragment.setFontName(fontName);
                        // A non-empty owner marks the fragment as belonging to a child model
                        // rather than to the annotation itself.
                        if (!TextUtils.isEmpty(owner)) {
                            AnnotationModel signModel = null;
                            for (int i = 0; i < signChilds.size(); i++) {
                                AnnotationModel signage = signChilds.get(i);
                                // Owners are matched against the userId of children already
                                // created in this parse, so each owner gets exactly one child.
                                if (Utils.isTextMatch(owner, signage.getUserId())) {
                                    signModel = signage;
                                    break;
                                }
                            }
                            // Only the first fragment seen for an owner supplies the child's font,
                            // colour, size and sign settings. Later fragments of that owner only
                            // merge their text.
                            if (signModel == null) {
                                signModel = new AnnotationModel(annot.getPage(), OFDView.MODE_INSERT_TEXT, 0, 0,
                                        annot.getRadio(), null, owner, null);
                                signModel.setFontName(fontName);
                                signModel.setFontColor(color);
                                signModel.setBold(isFontBold);
                                signModel.setFontSize(getFloat(fontSize));
                                signModel.setParentAnnot(annot);
                                if (!TextUtils.isEmpty(signType)) {
                                    signModel.setSignType(null, signType);
                                    signModel.setSignFontSize(null, getFloat(signFontSize));
                                    signModel.setSignName(null, signName);
                                    int signColor = Color.BLACK;
                                    if (!TextUtils.isEmpty(signFontColor)) {
                                        signColor = Color.parseColor(signFontColor);
                                    }
                                    signModel.setSignFontColor(null, signColor);
                                    signModel.setSignTime(null, signTime);
                                    signModel.setSignResId(null, getLong(signResId));
                                    if (!TextUtils.isEmpty(signImageBoundary)) {
                                        // signImageBoundary is read as left,top,width,height and
                                        // converted to a RectF with right and bottom. For example,
                                        // "10,20,30,40" gives (10,20,40,60). Any count other than
                                        // four parts is ignored.
                                        String[] signImageBoundarys = signImageBoundary.split(",");
                                        if (signImageBoundarys.length == 4) {
                                            float left = getFloat(signImageBoundarys[0]);
                                            float top = getFloat(signImageBoundarys[1]);
                                            float width = getFloat(signImageBoundarys[2]);
                                            float height = getFloat(signImageBoundarys[3]);
                                            signModel.setSignRectF(null, new RectF(left, top,
                                                    left + width, top + height));
                                        }
                                    }
                                }
                                signChilds.add(signModel);
                            }
                            // Owned text is merged into the child's own fragment list.
                            // getFragments is expected to return a list, because a null list there
                            // would mean the text is kept nowhere.
                            mergeTextFragment(signModel.getFragments(), fragment, false);
                            // The annotation's own list receives only the first owned fragment of
                            // the whole parse, and only if no fragment was added before it.
                            if (fragments.size() == 0) {
                                fragments.add(fragment);
                            }
                        } else {
                            // Each unowned fragment overwrites the annotation's font settings, so
                            // the last unowned fragment decides them.
                            annot.setFontName(fontName);
                            annot.setFontColor(color);
                            annot.setBold(isFontBold);
                            annot.setFontSize(getFloat(fontSize));
                            if (!TextUtils.isEmpty(signType)) {
                                annot.setSignType(null, signType);
                                annot.setSignFontSize(null, getFloat(signFontSize));
                                annot.setSignName(null, signName);
                                int signColor = Color.BLACK;
                                if (!TextUtils.isEmpty(signFontColor)) {
                                    signColor = Color.parseColor(signFontColor);
                                }
                                annot.setSignFontColor(null, signColor);
                                annot.setSignTime(null, signTime);
                                annot.setSignResId(null, getLong(signResId));
                                if (!TextUtils.isEmpty(signImageBoundary)) {
                                    String[] signImageBoundarys = signImageBoundary.split(",");
                                    if (signImageBoundarys.length == 4) {
                                        float left = getFloat(signImageBoundarys[0]);
                                        float top = getFloat(signImageBoundarys[1]);
                                        float width = getFloat(signImageBoundarys[2]);
                                        float height = getFloat(signImageBoundarys[3]);
                                        annot.setSignRectF(null, new RectF(left, top,
                                                left + width, top + height));
                                    }
                                }
                            }
                            // For modes 39 and 51, a clone of every unowned fragment is appended
                            // unmerged to newFragments, before the original may be merged into a
                            // previous block. This keeps the fragment-by-fragment view.
                            if (annot.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT
                                    || annot.getMode() == OFDView.MODE_NOTE_TEXT) {
                                mergeTextFragment(newFragments, fragment.clone(), true);
                            }
                            mergeTextFragment(fragments, fragment, false);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        // Block renumbering and newline stripping apply only to the main list. newFragments and
        // the children's lists keep their raw content.
        changeBlockIndex(fragments);
        // When any owned fragment exists, newFragments is not stored even in modes 39 and 51.
        if (signChilds.size() > 0) {
            annot.setSignChilds(signChilds);
            annot.setFragments(fragments);
        } else {
            annot.setFragments(fragments);
            if (annot.getMode() == OFDView.MODE_EQUAL_SCALE_TEXT
                    || annot.getMode() == OFDView.MODE_NOTE_TEXT) {
                annot.setNewFragments(newFragments);
                annot.setResetEqualText(false);
            }
        }
        return annot;
    }

    /**
     * Makes block indices non-decreasing and starts a new block after each fragment that ends in a
     * newline, removing that newline. For example, indices 0 "ab\n", 0 "cd", 2 "ef" become 0 "ab",
     * 1 "cd", 2 "ef": the newline pushes the next block to 1, and the larger stored index 2 is
     * then kept.
     */
    private static void changeBlockIndex(List<TextFragment> fragments) {
        if (fragments != null) {
            int newBlockIndex = 0;
            for (int i = 0; i < fragments.size(); i++) {
                TextFragment fragment = fragments.get(i);
                String content = fragment.getContent();
                int blockIndex = fragment.getBlockIndex();
                // A stored index is only ever raised to the running value, never lowered, so a
                // fragment cannot land in an earlier block than the one before it.
                if (newBlockIndex < blockIndex) {
                    newBlockIndex = blockIndex;
                }
                fragment.setBlockIndex(newBlockIndex);
                if (!TextUtils.isEmpty(content) && content.endsWith("\n")) {
                    fragment.setContent(content.substring(0, content.length() - 1));
                    newBlockIndex++;
                }
            }
        }
    }

    /**
     * Appends a fragment, or adds its text to the first existing fragment with the same block
     * index. The fragment is always appended when the list is empty or isNewFragments is set. If
     * the last fragment ends in a newline, that block is closed and the new fragment is appended
     * even when an earlier fragment has the same index. For example, "ab" in block 0 plus "cd" in
     * block 0 gives one fragment "abcd".
     */
    private static void mergeTextFragment(List<TextFragment> fragments, TextFragment fragment, boolean isNewFragments) {
        // The new list replaces only the local parameter, so the caller never sees a fragment
        // added to it.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (fragments.size() == 0 || isNewFragments) {
            fragments.add(fragment);
        } else {
            boolean isBlockMerge = false;
            boolean isBlockEnd = false;
            if (fragments.size() > 0) {
                TextFragment lastFragment = fragments.get(fragments.size() - 1);
                if ((!TextUtils.isEmpty(lastFragment.getContent()))
                        && (lastFragment.getContent().endsWith("\n"))) {
                    isBlockEnd = true;
                }
            }
            if (!isBlockEnd) {
                // The search starts at the front, so text joins the earliest fragment with the
                // same index, not necessarily the last one.
                for (int j = 0; j < fragments.size(); j++) {
                    TextFragment baseFragment = fragments.get(j);
                    if (baseFragment.getBlockIndex() == fragment.getBlockIndex()) {
                        baseFragment.addContent(fragment.getContent());
                        isBlockMerge = true;
                        break;
                    }
                }
            }
            if (!isBlockMerge) {
                fragments.add(fragment);
            }
        }
    }

    /**
     * Scans the XML only until the first fragment element with a non-empty owner, returning true
     * there. Empty input, or input with no owned fragment, gives false. Malformed XML throws from
     * the parser.
     */
    public static boolean isMultiText(String fragmentContent) throws Exception {
        if (TextUtils.isEmpty(fragmentContent)) {
            return false;
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(fragmentContent));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("fragment".equals(nodeName)) {
                        String owner = parser.getAttributeValue("", "owner");
                        if (!TextUtils.isEmpty(owner)) {
                            return true;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        return false;
    }

    /**
     * Any null, empty or non-numeric input gives 0, including the NullPointerException thrown for
     * null. Missing attributes therefore quietly become zero.
     */
    private static float getFloat(String data) {
        float value;
        try {
            value = Float.parseFloat(data);
        } catch (Exception e) {
            value = 0.0f;
        }
        return value;
    }

    /**
     * Null or non-integer input, including "1.5", gives 0.
     */
    private static int getInteger(String data) {
        int value;
        try {
            value = Integer.parseInt(data);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Null or non-numeric input gives 0, which is also what a missing sign resource id becomes.
     */
    private static long getLong(String data) {
        long value;
        try {
            value = Long.parseLong(data);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Boolean.parseBoolean does not throw, so this gives true only for "true", ignoring case, and
     * false for null and everything else.
     */
    private static boolean getBoolean(String data) {
        boolean value;
        try {
            value = Boolean.parseBoolean(data);
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * Returns null when the annotation has no boundary. Otherwise it returns a list, possibly
     * empty, of the document text found inside each path unit of the appearance that has a
     * non-empty type.
     */
    public static List<OFDText> analyseOFDTexts(Document document, OFDAnnotation annot) {
        List<GraphicUnit> appearanceList = annot.getAppearance();
        OFDRectF annotBoundary = annot.getBoundary();
        if (annotBoundary == null) {
            return null;
        }
        List<OFDText> ofdTexts = new ArrayList<>();
        if (appearanceList != null && appearanceList.size() > 0) {
            for (int i = 0; i < appearanceList.size(); i++) {
                GraphicUnit unit = appearanceList.get(i);
                if (!TextUtils.isEmpty(unit.getType()) && unit instanceof OFDPath) {
                    OFDPath path = (OFDPath) unit;
                    OFDRectF objectBoundary = new OFDRectF(path.getBoundary());
                    // Path boundaries are relative to the annotation, so they are shifted by the
                    // annotation's top-left corner before the page text query.
                    objectBoundary.offset(annotBoundary.left, annotBoundary.top);
                    List<OFDText> ofdTextList = document.getDocumentTextInfo(annot.getPage(), objectBoundary, 1);
                    if (ofdTextList != null) {
                        ofdTexts.addAll(ofdTextList);
                    }
                }
            }
        }
        return ofdTexts;
    }

    /**
     * Scans the command string one character at a time. A letter sets the current command and
     * numbers collect until the command has enough of them. M, L and S take two numbers each and
     * yield that point. Q and B yield their last pair after four and six numbers. A consumes seven
     * numbers and C consumes one, and both yield nothing. For example, "M 10 20 L 30 40" gives
     * (10,20) and (30,40). Empty input gives an empty list.
     */
    public static List<PointF> analyzePenPathDate(String path) {
        List<PointF> pointFList = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return pointFList;
        }
        char[] charArray = path.toCharArray();
        String last = null;
        List<Float> numberList = new ArrayList<>();
        StringBuilder number = null;
        for (int i = 0; i < charArray.length; i++) {
            char element = charArray[i];
            String elementStr = String.valueOf(element);
            // A number ends at a letter, a space or the end of the string. Other characters, such
            // as commas, are skipped without ending the number.
            if (isEnglish(element) || isSpace(element) || i == charArray.length - 1) {
                // the final character still belongs to the last number
                if (i == charArray.length - 1 && (isNumber(element) || isDecimal(element) || isMinusSign(element))) {
                    if (number == null) {
                        number = new StringBuilder();
                    }
                    number.append(elementStr);
                }
                if (number != null && !TextUtils.isEmpty(number.toString()) && !TextUtils.isEmpty(last)) {
                    // Float.valueOf throws on a malformed token such as "1.2.3" or a lone "-", and
                    // that exception is not caught here.
                    numberList.add(Float.valueOf(number.toString()));
                    // true while the current command still waits for more numbers
                    boolean isPending = false;
                    if ("M".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("L".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("S".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("Q".equalsIgnoreCase(last) && numberList.size() == 4) {
                        pointFList.add(new PointF(numberList.get(2), numberList.get(3)));
                        numberList.clear();
                    } else if ("B".equalsIgnoreCase(last) && numberList.size() == 6) {
                        pointFList.add(new PointF(numberList.get(4), numberList.get(5)));
                        numberList.clear();
                    } else if ("A".equalsIgnoreCase(last) && numberList.size() == 7) {
                        numberList.clear();
                    } else if ("C".equalsIgnoreCase(last)) {
                        numberList.clear();
                    } else {
                        // An unknown command, or one that still needs more numbers, keeps the
                        // numbers collected so far and keeps the current command.
                        isPending = true;
                    }
                    number = null;
                    if (!isPending) {
                        // Once a command completes, no command is current until the next letter
                        // appears.
                        last = null;
                    }
                }
                // The letter is recorded after the pending number is handled, so "M10 20L30 40"
                // ends 20 under M before L takes over.
                if (isEnglish(element)) {
                    last = elementStr;
                }
            } else if (isNumber(element) || isDecimal(element) || isMinusSign(element)) {
                if (number == null) {
                    number = new StringBuilder();
                }
                number.append(elementStr);
            }
        }
        return pointFList;
    }

    /**
     * Only ASCII letters count. Letters from other alphabets are neither commands nor number
     * characters.
     */
    private static boolean isEnglish(char element) {
        return ((element >= 'a' && element <= 'z') || (element >= 'A' && element <= 'Z'));
    }

    private static boolean isNumber(char element) {
        return element >= '0' && element <= '9';
    }

    private static boolean isDecimal(char element) {
        return element == '.';
    }

    private static boolean isMinusSign(char element) {
        return element == '-';
    }

    private static boolean isSpace(char element) {
        return element == ' ';
    }

    /**
     * Builds a text surface of the kind the draw loop reads in its type 1 branch. Alpha is taken
     * from the colour's top byte, so 0x80FF0000 gives 128.
     */
    private static TextSurface createTextSurface(int type, List<OFDTextbox.TextCode> textCodes, String fontName, OFDRectF boundary, float fontSize, int color, boolean isItalic, boolean isBold) {
        TextSurface textObj = new TextSurface(type);
        textObj.setTextCodes(textCodes);
        textObj.setBoundary(boundary);
        textObj.setColor(color);
        textObj.setAlpha(Color.alpha(color));
        textObj.setItalic(isItalic);
        textObj.setBold(isBold);
        textObj.setFontSize(fontSize);
        textObj.setFontName(fontName);
        return textObj;
    }

    /**
     * Builds a path surface with the colour, line width and path that the draw loop's type 2
     * branch strokes.
     */
    private static TextSurface createTextSurface(int type, OFDRectF boundary, int color, Path path, float lineWidth, boolean isStroke, boolean isFill) {
        TextSurface textObj = new TextSurface(type);
        textObj.setBoundary(boundary);
        textObj.setColor(color);
        textObj.setAlpha(Color.alpha(color));
        textObj.setPath(path);
        textObj.setLineWidth(lineWidth);
        textObj.setStroke(isStroke);
        textObj.setFill(isFill);
        return textObj;
    }

    /**
     * Builds an image surface with only a boundary and a bitmap, matching the draw loop's type 3
     * branch, which stretches the bitmap to the boundary.
     */
    private static TextSurface createTextSurface(int type, OFDRectF boundary, Bitmap bitmap) {
        TextSurface textObj = new TextSurface(type);
        textObj.setBoundary(boundary);
        textObj.setBitmap(bitmap);
        return textObj;
    }
}
