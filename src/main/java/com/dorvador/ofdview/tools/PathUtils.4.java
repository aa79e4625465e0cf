/*
 * Turns an annotation model's geometry into OFD graphic units. Straight arrows become one or two
 * OFDPath objects, image annotations become a single OFDImage with a transform, and text
 * annotations are routed to a builder chosen by mode. Each geometry builder reads the temporary
 * boundary while isTempChange is set and the committed boundary otherwise. Path data is written
 * relative to the top-left corner of a computed bounding rectangle, and that rectangle is written
 * back into the model. Every call therefore changes the model's stored boundary as well as
 * returning graphics.
 */
package com.dorvador.ofdview.tools;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.models.AnnotationModel;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static builders; every piece of data comes from the AnnotationModel passed
 * in.
 */
public class PathUtils {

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
        if (mode == 50 || mode == 51) {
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
                if (mode != 50 && mode != 51) {
                    annotationModel.setBoundary(ofdRectF);
                }
                graphicUnitRect = new OFDRectF(0, 0, ofdRectF.width(), ofdRectF.height());
                // Rotation turns the image about the centre of the unrotated boundary.
                matrix.postRotate((float) Math.toDegrees(picAngle), tempBoundary.width() / 2.0f, tempBoundary.height() / 2.0f);
                // Then the image is shifted by half the size difference, so the rotated image is
                // centred in the larger rotated rectangle instead of sitting at the old origin.
                matrix.postTranslate((ofdRectF.width() / 2.0f) - (tempBoundary.width() / 2.0f), (ofdRectF.height() / 2.0f) - (tempBoundary.height() / 2.0f));
            } else if (mode != 50 && mode != 51) {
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
        if (annotationModel.getMode() == 39) {
            if (annotationModel.isResetEqualText()) {
                return createAreaTextObject(core, annotationModel, null, ofdPageIndex, true, true);
            } else {
                return createEqualTextObject(core, annotationModel, null);
            }
        } else if (annotationModel.getMode() == 51) {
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
}
