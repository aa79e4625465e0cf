/*
 * Builds OFD vector path units for annotation shapes (wavy underline, pen strokes, rectangle,
 * oval, line, arrow, insertion mark). Each private helper reads an AnnotationModel and returns a
 * list of GraphicUnit objects. Each unit's path data is an OFD abbreviated path string in
 * coordinates local to that unit's boundary. Shape helpers use the temporary boundary and angle
 * while the model reports a pending change, and the committed ones otherwise. Transforms come from
 * MatrixUitls and are stored as CTM arrays. The line and arrow helpers also overwrite the model's
 * temporary boundary, so a caller that needs the padded box should read it after the call.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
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

public class PathUtils {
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

                count = (int) (count + 2);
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

}
