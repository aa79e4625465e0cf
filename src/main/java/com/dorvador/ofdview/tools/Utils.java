/*
 * Static helpers for an OFD viewer on Android, grouped around four jobs: geometry for pen strokes
 * and annotation frames, bitmap creation and conversion, file and Base64 I/O, and string encodings
 * of annotation data. Pen outlines flow from calcuTangent through getTangent and getEdgePointF,
 * which append outline points to each OneStroke.Part. Annotation helpers read and write
 * AnnotationModel and OFDAnnotation state, and some must run in order: calcuNoteBoxAnnotation
 * fills the note-box points that getNoteVertices later serializes, and updateListener registers a
 * model with OFDViewCore until a finish event removes it. Overloads that take an OFDViewCore
 * forward only when its parent is an OFDView, and otherwise return null or false.
 */
package com.dorvador.ofdview.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.content.StetchManager;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnEraserAnnotationListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;
import com.dorvador.widgets.note.NoteDrawTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Holds only static methods; the single field is the log tag used by createPenBitmap.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 触摸点是否在区域内
     */
    public static boolean onTouchContent(MotionEvent event, RectF rectF){
        // Edges count as inside because each test is a negated strict comparison, so a touch
        // exactly on rectF.right still returns true.
        return !(event.getX() < rectF.left) && !(event.getX() > rectF.right) && !(event.getY() < rectF.top)
                && !(event.getY() > rectF.bottom);
    }

    /**
     * Same inclusive test as the MotionEvent overload, for coordinates that were already
     * extracted.
     */
    public static boolean onTouchContent(float x, float y, RectF rectF){
        return !(x < rectF.left) && !(x > rectF.right) && !(y < rectF.top) && !(y > rectF.bottom);
    }

    /**
     * Width decays exponentially with speed. Speed 0 keeps defaultWidth, speed 1 gives about 0.368
     * of it and speed 2 about 0.135, so faster strokes come out thinner.
     */
    public static double calcPenWidth(double defaultWidth, double speed){
        return defaultWidth * Math.exp(- speed);
    }

    /**
     * Rebuilds outline parts from each stroke's stored circles by joining consecutive circles with
     * their outer tangents through getTangent; results accumulate in the stroke's parts list, and
     * nothing here clears that list first.
     */
    public static void calcuTangent(List<OneStroke> screenStokes){
        if(screenStokes == null){
            return;
        }
        for(int i = 0 ; i < screenStokes.size() ; i++){
            OneStroke oneStroke = screenStokes.get(i);
            // Only strokes whose pen mode is 34 are outlined here; other strokes keep whatever
            // parts they already have.
            if(oneStroke.getPenMode() != OFDView.MODE_PEN_SVG){
                continue;
            }
            List<Circle> oldCircles = oneStroke.getOldCircles();
            // A single circle is paired with itself, so the centre distance is zero and getTangent
            // takes its degenerate branch, which adds a vertical bar across that circle.
            if(oldCircles.size() == 1){
                getTangent(oneStroke, oldCircles.get(0), oldCircles.get(0), 0);
            }else{
                Circle cBeforeLast = null;
                Circle cLast = null;
                // With circles A, B and C the loop calls getTangent(A, B) at j = 1, then at j = 2
                // builds a circle halfway between B and C and calls getTangent(B, mid), so the
                // outline stops halfway into the final segment.
                for(int j = 0 ; j < oldCircles.size() ; j++){
                    if(j > 0 && j==oldCircles.size()-1 && cBeforeLast != null){
                        cLast = new Circle();
                        // The midpoint circle keeps the previous circle's page and averages centre
                        // and radius. Example: B at (10, 0) r 4 and C at (20, 0) r 2 give (15, 0)
                        // r 3.
                        cLast.setValue(cBeforeLast.page,(cBeforeLast.x+oldCircles.get(j).x)/2,(cBeforeLast.y+oldCircles.get(j).y)/2,(cBeforeLast.r+oldCircles.get(j).r)/2);
                        getTangent(oneStroke, cBeforeLast,cLast, j);
                    }else{
                        if(j != 0){
                            getTangent(oneStroke, cBeforeLast,oldCircles.get(j), j);
                        }
                        // cBeforeLast is the list element itself, not a copy, so when getTangent
                        // overwrote c2 with the larger c1 in its degenerate branch, the next pair
                        // starts from that enlarged circle.
                        cBeforeLast = oldCircles.get(j);
                    }
                }
            }
        }
    }

    /**
     * Returns the four endpoints of the two outer tangent lines of c1 and c2 without touching any
     * stroke. The order is the upper tangent's point on c1 then on c2, then the lower tangent's
     * point on c2 then on c1, so the list walks round the outline.
     */
    public static  List<PointF> getTangentOnly(Circle c1, Circle c2){
        List<PointF> list = new ArrayList<>();
        double d1 = Math.hypot(c1.x - c2.x, c1.y - c2.y);
        // acos below needs (r1 - r2) / d inside [-1, 1]; a circle inside or touching the other, or
        // coincident centres, would make it undefined or give zero-length tangents, so null is
        // returned.
        if(d1 < Math.abs(c1.r-c2.r) || d1 == 0 || d1 == Math.abs(c1.r - c2.r)){
            return null;
        }
        // theta is the direction from c1 to c2 and alpha the angle between that line and the
        // radius to each tangent point. Example: c1 at (0, 0) r 2 and c2 at (10, 0) r 2 give theta
        // 0, alpha π/2 and the points (0, 2), (10, 2), (10, -2), (0, -2).
        double thta = Math.atan2(c2.y-c1.y,c2.x-c1.x) ;
        double alhpa = Math.acos((c1.r-c2.r)/d1);

        double tmpAngle = thta + alhpa;
        PointF left_up = getPoint(c1,tmpAngle);
        PointF left_down = getPoint(c2,tmpAngle);

        tmpAngle = thta - alhpa;
        PointF right_up = getPoint(c2,tmpAngle);
        PointF right_down = getPoint(c1,tmpAngle);

        list.add(left_up);
        list.add(left_down);
        list.add(right_up);
        list.add(right_down);
        return list;
    }
    /**
     * 搜索两圆的公切线的四个点，两条边，放入oneStroke中，以便绘制
     *
     * @param oneStroke 该笔画
     * @param c1 第一个圆
     * @param c2 第二个圆
     * @param index
     */
    public static void getTangent(OneStroke oneStroke,Circle c1, Circle c2, int index) {
        // The centre distance decides the path: when it is not larger than the radius difference,
        // no outer tangent exists and only the degenerate handling below runs.
        double d1 = Math.hypot(c1.x - c2.x, c1.y - c2.y);

        List<OneStroke.Part> parts = oneStroke.getParts();
        if (d1 <= Math.abs(c1.r-c2.r) || d1 == 0){
            // A fallback part is added only when the stroke has no outline yet and this is its
            // last pair, so a stroke made only of nested circles still draws something: a vertical
            // line from (x, y + r) to (x, y - r) of its largest circle.
            if(parts.size() == 0 && index == oneStroke.getOldCircles().size()-1){
                List<Circle> list = oneStroke.getOldCircles();
                Circle maxCircle = null;
                if(list != null){
                    Circle circle = null;
                    // Scans for the largest radius, copying into a fresh Circle so the stored
                    // circles are not changed; ties keep the earliest circle because only a
                    // strictly larger radius replaces it.
                    for(int k = 0 ; k < list.size() ; k++){
                        if(k == 0){
                            circle = new Circle();
                            circle.setValue(list.get(k));
                            continue;
                        }
                        if(list.get(k).r > circle.r){
                            circle.setValue(list.get(k));
                        }
                    }
                    maxCircle = circle;
                }
                if(maxCircle != null){
                    OneStroke.Part part = new OneStroke.Part();
                    part.getStartPoints().add(new PointF(maxCircle.x, maxCircle.y + maxCircle.r));
                    part.getEndPoints().add(new PointF(maxCircle.x, maxCircle.y - maxCircle.r));
                    parts.add(part);
                }
            }
            // Copies c1 into c2 when c2 is smaller, which changes the stroke's stored circle;
            // calcuTangent then uses that same object as the next pair's first circle, so the
            // larger circle carries forward.
            if (c2.r < c1.r) {
                c2.setValue(c1);
            }
            return ;
        }

        // Same tangent construction as getTangentOnly: left_up and left_down lie on the tangent at
        // angle theta + alpha, right_up and right_down on the one at theta - alpha.
        double thta = Math.atan2(c2.y-c1.y,c2.x-c1.x) ;
        double alhpa = Math.acos((c1.r-c2.r)/d1);

        double tmpAngle = thta + alhpa;
        PointF left_up = getPoint(c1,tmpAngle);
        PointF left_down = getPoint(c2,tmpAngle);

        tmpAngle = thta - alhpa;
        PointF right_up = getPoint(c2,tmpAngle);
        PointF right_down = getPoint(c1,tmpAngle);

        PointF c1Point = new PointF(c1.x,c1.y);
        PointF c2Point = new PointF(c2.x,c2.y);
        // A new part starts when the centres are closer than half the larger radius or when no
        // part exists yet. Start points collect one side in drawing order, while end points are
        // inserted at index 0, so ep reads right_up, right_down and each later pair is prepended;
        // start points followed by end points then trace round the outline.
        if(getDistanceBetween2Points(c1Point,c2Point) < Math.max(c1.r,c2.r)/2 || parts.size() == 0){
            OneStroke.Part part = new OneStroke.Part();
            part.getStartPoints().add(left_up);
            part.getStartPoints().add(left_down);
            part.getEndPoints().add(0,right_down);
            part.getEndPoints().add(0,right_up);
            parts.add(part);
            return ;
        }
        // Extends the latest part: its last two start points are the previous left edge, which is
        // joined to the new left edge at the point getEdgePointF picks.
        List<PointF> sp = parts.get(parts.size() - 1).getStartPoints();
        List<PointF> ep = parts.get(parts.size() - 1).getEndPoints();
        PointF newStartPointF = getEdgePointF(sp.get(sp.size() - 2),sp.get(sp.size() - 1),left_up,left_down);
        // The join point replaces the previous edge's end point, so consecutive edges share one
        // vertex instead of overlapping, and left_down becomes the new end.
        if(newStartPointF != null){
            sp.set(sp.size() - 1,newStartPointF);
            sp.add(left_down);
        }else {
            sp.add(left_up);
            sp.add(left_down);
        }

        // On the other side the order is reversed to match the prepended storage: the new right
        // edge comes first and the part's current front pair, ep[0] and ep[1], second.
        PointF newEndPointF = getEdgePointF(right_up,right_down,ep.get(0),ep.get(1));
        if(newStartPointF != null){
            ep.set(0,newEndPointF);
            ep.add(0,right_up);
        }else {
            ep.add(0,right_down);
            ep.add(0,right_up);
        }
    }
    /**
     * 计算两条线段的交点或者重叠的点
     * @return
     */
    public static PointF getEdgePointF(PointF s1, PointF e1, PointF s2, PointF e2) {
        // Each segment's line is handled in slope-intercept form y = kx + b; a vertical segment,
        // with zero x-extent, has no slope and is handled by its own branch.
        float k1, b1, k2, b2;
        float x, y;
        PointF rPoint = null;
        PointF rPoint2 = null;
        // The two direction vectors run opposite ways on purpose: the first from e1 back to s1,
        // the second from s2 to e2, which is the pair angle() measures below.
        float s1e1x = s1.x - e1.x;
        float s1e1y = s1.y - e1.y;
        float s2e2x = e2.x - s2.x;
        float s2e2y = e2.y - s2.y;
        // First segment vertical: the crossing lies at x = s1.x on the second line. Example: s1
        // (0, 0), e1 (0, 10), s2 (-5, 5), e2 (5, 5) give k2 0, b2 5 and the point (0, 5), which is
        // inside both segments.
        if(s1e1x == 0 && s2e2x != 0){
            k2 = s2e2y / s2e2x;
            b2 = e2.y - k2 * e2.x;
            x = s1.x;
            y = k2 * x + b2;
            rPoint2 = new PointF(x,y);
            // rPoint2 keeps the line crossing even when it falls outside a segment, for the angle
            // rule below; rPoint is set only when isPointOnLine accepts the crossing for both
            // segments.
            if(isPointOnLine(x, y, s1, e1) && isPointOnLine(x, y, s2, e2)){
                rPoint = rPoint2;
            }
        }else if(s1e1x != 0 && s2e2x == 0){
            k1 = s1e1y / s1e1x;
            b1 = e1.y - k1 * e1.x;
            x = s2.x;
            y = k1 * x + b1;
            rPoint2 = new PointF(x,y);
            if(isPointOnLine(x, y, s1, e1) && isPointOnLine(x, y, s2, e2)){
                rPoint = rPoint2;
            }
        }else if(s1e1x == 0 && s2e2x == 0) {
            // 斜率不存在, 说明两条线段重合或平行
        }else {
            k1 = s1e1y / s1e1x;
            b1 = e1.y - k1 * e1.x;
            k2 = s2e2y / s2e2x;
            b2 = e2.y - k2 * e2.x;
            if(k1 == k2) {
                // 两条平行线段
            } else {
                // Solves k1·x + b1 = k2·x + b2. Example: y = x and y = -x + 4 meet at x = (0 - 4)
                // / (-1 - 1) = 2, y = 2.
                x = (b1 - b2) / (k2 - k1);
                y = k1 * x + b1;
                rPoint2 = new PointF(x,y);
                if(isPointOnLine(x, y, s1, e1) && isPointOnLine(x, y, s2, e2)){
                    rPoint = rPoint2;
                }
            }
        }
        //若rPoint不为空，说明两条线段相交，rPoint即为交点
        if(rPoint!=null){
            return rPoint;
        }
        // a is the angle in whole degrees between the reversed first segment and the second. 180
        // means the second segment continues straight on, so e1 itself is the join; 90 to 179 is a
        // turn of under 90° where the extended lines' crossing is used; a sharper turn, or lines
        // with no crossing, falls back to a point built from e1 and s2.
        double a = angle(s1e1x,s1e1y,s2e2x,s2e2y);
        //两条直线的交点不在线段上时，按夹角选取顶点
        if(rPoint2 != null && a >= 90 && a < 180){
            return rPoint2;
        }else if(a == 180){
            return e1;
        }else{
            PointF c1Point = getSamllAngleVertex(e1,s2);
            return c1Point;
        }
    }

    /**
     *
     * @param center
     * @param vertex
     * @return 以center为中心旋转45°后得到的顶点
     */
    private static PointF getSamllAngleVertex(PointF center,PointF vertex){
        // Shrinks the vector from center to vertex by cos 45° and then rotates it 45° about center
        // with calcNewPoint. Example: center (0, 0) and vertex (10, 0) give (7.07, 0), which
        // rotates to about (5, 5).
        float x,y;
        float s1e1x = vertex.x-center.x;
        float s1e1y = vertex.y-center.y;
        double smallAngle = Math.PI/4;
        float cosd = (float)Math.cos(smallAngle);
        x = center.x + s1e1x*cosd;
        y = center.y + s1e1y*cosd;
        PointF rPointF = new PointF(x,y);
        return calcNewPoint(rPointF,center,smallAngle);
    }

    /**
     * 根据坐标计算夹角（0-180） cosd = ( x1*x2 + y1*y2 ) / ( sqrt( x1*x1 + y1*y1 ) * sqrt( x2*x2 + y2*y2 ) )
     * d = arccos(cosd)
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return    角度
     */
    public static double angle(float x1, float y1, float x2, float y2) {
        // Returns whole degrees from 0 to 180 because of Math.round. Example: (1, 0) and (0, 1)
        // give cos 0 and so 90. A zero-length vector makes cos NaN, and Math.round of NaN is 0, so
        // degenerate input reads as 0°.
        double cos = (x1*x2+y1*y2)/(Math.hypot(x1,y1)*Math.hypot(x2,y2));
        return Math.round(Math.toDegrees(Math.acos(cos)));
    }
    /**
     * 计算坐标点是否在线段上
     * @return true在线段上，反之不在
     */
    public static boolean isPointOnLine(float x, float y, PointF e1, PointF e2) {
        // Only a bounding-box test with edges included: the point must lie between the endpoints
        // on both axes. The callers in this class pass points already computed on the segment's
        // line, where lying inside the box means lying on the segment.
        if(e1.x <= e2.x) {
            if(x < e1.x || x > e2.x) {
                return false;
            }
        }else {
            if(x < e2.x || x > e1.x) {
                return false;
            }
        }
        if(e1.y <= e2.y) {
            if(y < e1.y || y > e2.y) {
                return false;
            }
        }else {
            if(y < e2.y || y > e1.y) {
                return false;
            }
        }
        return true;
    }

    /**圆c，角度thta(弧度)
     * @param c
     * @param thta
     * @return 圆周上点
     */
    private static PointF getPoint(Circle c,double thta) {
        // The point on the circle's edge at angle thta in radians: the centre plus r times (cos,
        // sin).
        double x = c.x + c.r*Math.cos(thta);
        double y = c.y + c.r*Math.sin(thta);
        return new PointF((float)x, (float)y);
    }

    /**
     *
     * @param original
     * @param colorString
     * @return
     */
    public  static Bitmap setColorMatrix(Bitmap original, String colorString){
        // Tints by scaling each channel with the colour's component over 255; the 20 entries form
        // a 4 × 5 matrix whose diagonal entries 0, 6, 12 and 18 multiply red, green, blue and
        // alpha. Example: "#FF0000" keeps red and alpha and zeroes green and blue, so white pixels
        // come out red. An empty string returns original, and an unparseable colour is caught and
        // also returns original.
        if(!TextUtils.isEmpty(colorString)){
            try {
                int color = Color.parseColor(colorString);//解析颜色
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int alpha = Color.alpha(color);
                float[] colorMatrix = {
                        1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0, 0, 0, 0, 1, 0
                };
                colorMatrix[0] = red / 255.0f;
                colorMatrix[6] = green / 255.0f;
                colorMatrix[12] = blue / 255.0f;
                colorMatrix[18] = alpha / 255.0f;
                ColorMatrix cMatrix = new ColorMatrix(colorMatrix);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cMatrix);
                Paint paint = new Paint();
                // The copy has the original's size and config; the original is drawn into it
                // before being recycled.
                Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                Canvas canvas = new Canvas(bitmap);
                paint.setColorFilter(filter);
                canvas.drawBitmap(original, 0, 0, paint);
                // From here on the bitmap passed in is recycled, so callers must keep only the
                // returned one.
                recycleBitmap(original);
                return bitmap;
            } catch (Exception e){
                e.printStackTrace();
                return original;
            }
        }
        return original;
    }

    /**
     * Multiplies red, green and blue by contrast and leaves alpha as is; values above 1 brighten.
     * The bitmap is changed in place, so it must be mutable for new Canvas to accept it.
     */
    public static void setBitmapContrast(Bitmap bitmap, float contrast){
        float[] colorMatrix = {
                contrast, 0, 0, 0, 0,
                0, contrast, 0, 0, 0,
                0, 0, contrast, 0, 0,
                0, 0, 0, 1, 0
        };
        ColorMatrix cMatrix = new ColorMatrix(colorMatrix);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cMatrix);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap,0 , 0, paint);
    }


    /**
     * Flattens the bitmap over a solid bgColor background. There is no try block here, unlike
     * setColorMatrix, so an unparseable colour throws Color.parseColor's IllegalArgumentException
     * to the caller; on success original is recycled.
     */
    public static Bitmap setBitmapBg(Bitmap original, String bgColor){
        if(!TextUtils.isEmpty(bgColor)){
            Paint pp = new Paint();
            pp.setColor(Color.parseColor(bgColor));
            Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(0,0,original.getWidth(),original.getHeight(),pp);
            canvas.drawBitmap(original, 0, 0, pp);
            recycleBitmap(original);
            return bitmap;
        }
        return original;
    }
    /**
     * @param resId
     * @return
     */
    public static Bitmap getBitmap(Context context, int resId){
        Drawable vectorDrawable = null;
        Bitmap bitmap;
        // Above API 21 the drawable is rasterised at its intrinsic size, which also covers vector
        // drawables that BitmapFactory cannot decode; older levels decode the resource directly.
        if (Build.VERSION.SDK_INT > 21) {
            vectorDrawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    /**
     *
     * @param path
     * @param bitmap
     * @return
     */
    public static String saveBitmap(String path, Bitmap bitmap){
        // PNG at quality 100; PNG is lossless, so the quality value does not change the output
        // there.
        return saveBitmap(path, Bitmap.CompressFormat.PNG,100, bitmap);
    }

    /**
     * 保存 Bitmap
     * @param path
     * @param format
     * @param quality
     * @param bitmap
     * @return
     */
    public static String saveBitmap(String path, Bitmap.CompressFormat format, int quality, Bitmap bitmap){
        // Creates missing parent folders and the file, then compresses into it; returns the
        // absolute path, or null after an IOException.
        File f;
        try {
            f = new File(path);
            if (!f.exists()) {
                File parentFIle = f.getParentFile();
                parentFIle.mkdirs();
                f.createNewFile();
            }
            FileOutputStream fOut;
            fOut = new FileOutputStream(f);
            bitmap.compress(format, quality, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }


    /**
     * 将 base64 字符串解码后写入文件
     *
     * @param base64str base64字符串
     * @param path      生成的文件绝对路径
     * @throws Exception
     */
    public static void base64ToFile(String base64str, String path) throws Exception {
        // Decodes with Base64.DEFAULT and overwrites the target; malformed Base64
        // (IllegalArgumentException) and I/O errors both reach the caller.
        byte[] bytes = Base64.decode(base64str, Base64.DEFAULT);
        OutputStream out = new FileOutputStream(path);
        out.write(bytes);
        out.close();
    }

    /**
     * 获取文件扩展名
     */
    public static String getExtensionName(String fileName){
        // Returns the text after the last dot only when that dot exists and is not the final
        // character: "a.b.png" gives "png", while "README" and "name." come back unchanged, and
        // null or "" are returned as given.
        if(fileName != null && fileName.length() > 0){
            int dot = fileName.lastIndexOf('.');
            if(dot > -1 && dot < fileName.length() - 1){
                fileName = fileName.substring(dot + 1);
            }
        }
        return fileName;
    }

    public static long getTime(String date, String pattern){
        // Parses with the default locale and time zone; unparseable text yields 0 rather than an
        // exception, so 0 doubles as the failure value.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static OFDRectF getScreenRect(OFDViewCore ofdViewCore, OFDRectF rectF, int page){
        // Forwards only when the core sits directly inside an OFDView; any other parent gives
        // null.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return getScreenRect(ofdView, rectF, page);
        }
        return null;
    }

    /**
     * 计算区域在当前屏幕中可见的部分（页面坐标）
     */
    public static OFDRectF getScreenRect(OFDView ofdView, OFDRectF rectF, int page){
        // Both maps hold width and height pairs per page: optimalSize is turned into screen pixels
        // by toCurrentScale, while pageSize is in the same page units as rectF. A page missing
        // from the size map, or a null rectF, gives null.
        float[] optimalSize = ofdView.getMapOptimalPagesWH().get(page);
        float[] pageSize = ofdView.getMapPagesWH().get(page);
        if(pageSize == null){
            return null;
        }
        if(rectF == null){
            return null;
        }
        // 区域面积不超过页面的十分之一时直接返回
        if(rectF.width() * rectF.height() / (pageSize[0] * pageSize[1]) <= 0.1){
            return rectF;
        }
        // scale converts page units to current screen pixels: the page's scaled width over its
        // width in page units. Every pixel offset below is divided by it to get back to page
        // units.
        float scale = ofdView.toCurrentScale(optimalSize[0]) / pageSize[0];
        float contentWidth = ofdView.getContentRect().width();
        float contentHeight = ofdView.getContentRect().height();
        float offsetY = 0f;
        float offsetX;
        float left;
        float top;
        if(ofdView.isSwipeVertical()){
            // In vertical mode pageTop is the page's top edge on screen; when it is zero or
            // negative the page is scrolled up and -pageTop pixels are hidden, which become the
            // visible top. The horizontal start comes whole from the x offset.
            float pageTop = ofdView.getVerticalPageTop(page) + ofdView.getCurrentYOffset();
            offsetX = -ofdView.getCurrentXOffset();
            left = offsetX / scale;
            if(!(pageTop > 0f)){
                offsetY = -pageTop;
            }
            top = offsetY / scale;
        }else{
            // In horizontal mode the gap from calculateGabW offsets the page inside its slot on
            // both axes, so it is added before working out how much of the page is scrolled off to
            // the left or top.
            float pageLeft = ofdView.getHorizontalPageLeft(page) + ofdView.calculateGabW(page, true) + ofdView.getCurrentXOffset();
            float visibleTop;
            if(ofdView.getCurrentYOffset() + ofdView.calculateGabW(page, false) < 0f){
                visibleTop = -(ofdView.calculateGabW(page, false) + ofdView.getCurrentYOffset());
            }else{
                visibleTop = 0f;
            }
            top = visibleTop / scale;
            float visibleLeft = 0f;
            if(!(pageLeft > 0f)){
                visibleLeft = -pageLeft;
            }
            left = visibleLeft / scale;
            offsetX = visibleLeft;
            offsetY = visibleTop;
        }
        // The visible bottom and right are the top-left plus the content size, capped at the
        // page's scaled height and width so the result never extends past the page.
        float bottomEdge = offsetY + contentHeight;
        float bottom;
        if(bottomEdge > ofdView.toCurrentScale(optimalSize[1])){
            bottom = ofdView.toCurrentScale(optimalSize[1]) / scale;
        }else{
            bottom = bottomEdge / scale;
        }
        float rightEdge = offsetX + contentWidth;
        float right;
        if(rightEdge > ofdView.toCurrentScale(optimalSize[0])){
            right = ofdView.toCurrentScale(optimalSize[0]) / scale;
        }else{
            right = rightEdge / scale;
        }
        // With a content box active, coordinates so far are relative to that box, so its origin is
        // added to reach full-page coordinates.
        if(ofdView.isContentBox()){
            PageWH pageWH = ofdView.getPageInfoMap().get(page);
            if(pageWH != null){
                left += pageWH.getContentBox().left;
                top += pageWH.getContentBox().top;
                right += pageWH.getContentBox().left;
                bottom += pageWH.getContentBox().top;
            }
        }
        OFDRectF screenRect = new OFDRectF(left, top, right, bottom);
        // Clips to the overlap of the visible area and rectF. Example: visible (0, 100, 210, 250)
        // against rectF (20, 50, 120, 200) gives (20, 100, 120, 200). Touching edges count as
        // overlap, which yields a zero-width or zero-height result.
        if(intersectionRectF(screenRect, rectF)){
            float resultLeft = screenRect.left < rectF.left ? rectF.left : left;
            float resultTop = screenRect.top < rectF.top ? rectF.top : top;
            float resultRight = screenRect.right > rectF.right ? rectF.right : right;
            float resultBottom = screenRect.bottom > rectF.bottom ? rectF.bottom : bottom;
            return new OFDRectF(resultLeft, resultTop, resultRight, resultBottom);
        }
        return null;
    }

    /**
     * A font is applied only if fontPath names an existing file. Bold and italic are set or
     * cleared on every call, so a reused Paint does not keep earlier styles; italic is simulated
     * with a horizontal skew of -0.2.
     */
    public static void setPaintTypeface(Paint paint, boolean bFont, boolean iFont, String fontPath){
        Typeface customFont = getFontTypefaceByPath(fontPath);
        if (customFont != null)
            paint.setTypeface(customFont);
        if (bFont)
            paint.setFakeBoldText(true);
        else
            paint.setFakeBoldText(false);
        if (iFont)
            paint.setTextSkewX(-0.2f);
        else
            paint.setTextSkewX(0);
    }

    /**
     * Returns null for an empty path or a file that does not exist; otherwise the typeface comes
     * from FontStyleUtils.
     */
    public static Typeface getFontTypefaceByPath(String fontPath){
        File file = null;
        if(!TextUtils.isEmpty(fontPath)){
            file = new File(fontPath);
        }
        if(file != null && file.exists()){
            return FontStyleUtils.getTypeFace(fontPath);
        }
        return null;
    }

    /**
     * The getMap* readers share one rule: a null map, a missing key or an unparseable value yields
     * the type's zero (0, 0L, 0.0, 0f or false), so zero cannot be told apart from a stored zero.
     */
    public static int getMapInt(Map<String,String> map, String key){
        try{
            return Integer.parseInt(getMapString(map,key));
        }catch (Exception e){
            return 0;
        }
    }

    public static long getMapLong(Map<String,String> map, String key){
        try{
            return Long.parseLong(getMapString(map,key));
        }catch (Exception e){
            return 0L;
        }
    }

    public static double getMapDouble(Map<String,String> map, String key){
        try{
            return Double.parseDouble(getMapString(map,key));
        }catch (Exception e){
            return 0.0;
        }
    }

    /**
     * Boolean.parseBoolean never throws and is true only for "true" in any case, so "1" or "yes"
     * read as false.
     */
    public static boolean getMapBoolean(Map<String,String> map, String key){
        try{
            return Boolean.parseBoolean(getMapString(map,key));
        }catch (Exception e){
            return false;
        }
    }

    public static String getMapString(Map<String,String> map,String key){
        if(map != null){
            return map.get(key);
        }
        return null;
    }

    /**
     * A failure returns 0, which as a colour is fully transparent black rather than an error
     * marker.
     */
    public static int getMapColor(Map<String,String> map,String key){
        try{
            return Color.parseColor(getMapString(map,key));
        }catch (Exception e){
            return 0;
        }
    }

    public static float getMapFloat(Map<String,String> map,String key){
        try{
            return Float.parseFloat(getMapString(map,key));
        }catch (Exception e){
            return 0f;
        }
    }

    /**
     * 把不为空的字符串转换为xml可以识别的文本
     *
     * @return
     */
    public static String getStringWithoutNull(String value) {

        // Escapes the four characters &, <, > and " so the text can sit inside a double-quoted XML
        // attribute; & is replaced first so the entities added afterwards are not escaped again.
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Empty or null input gives "".
        if (TextUtils.isEmpty(value))
            return "";
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("\"", "&quot;");
        return value;
    }

    public static String getUserId(Map<String,String> parameter){
        if(parameter == null) return null;
        // The "userinfo.userid" key written by setUserInfo is preferred, and "userID" is read only
        // when that one is empty; userIdDataTag applies the same fallback.
        String result = getMapString(parameter,"userinfo.userid");
        if(TextUtils.isEmpty(result)){
            result = getMapString(parameter,"userID");
        }
        return result;
    }

    public static String getdataTag(Map<String,String> parameter){
        if(parameter == null) return null;
        // Same fallback order as getUserId, with "userinfo.datatag" before "dataTag".
        String result = getMapString(parameter,"userinfo.datatag");
        if(TextUtils.isEmpty(result)){
            result = getMapString(parameter,"dataTag");
        }
        return result;
    }

    public static String getRenderCachePath(String path, int pageNo){
        // Cache path of a rendered page image, for example "<path>/3.png" for page 3.
        return path + "/" + pageNo + ".png";
    }

    public static boolean delete(String fileName) {
        // Dispatches on what the path is: a file is deleted directly and a directory recursively;
        // an empty name or a missing path returns false.
        if(TextUtils.isEmpty(fileName)) return false;

        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile())
                return deleteFile(fileName);
            else
                return deleteDirectory(fileName);
        }
    }

    /** 删除单个文件
     * @param fileName
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String fileName) {
        // Returns false for a directory or a missing file as well as when deletion fails.
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    /** 删除目录及目录下的文件
     * @param dir 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dir) {
        // Contents go depth-first before the directory itself. The first failure stops the loop
        // and returns false, so a partly emptied tree can remain; listFiles returning null, as for
        // an unreadable folder, also gives false.
        String sep = File.separator;
        if(!dir.endsWith(sep)) {
            dir = dir + sep;
        }
        File dirFile = new File(dir);
        if(dirFile.exists() && dirFile.isDirectory()){
            File[] files = dirFile.listFiles();
            if(files == null){
                return false;
            }
            boolean flag = true;
            for(int i=0; i<files.length; i++) {
                if(files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if(!flag){
                        break;
                    }
                }else if(files[i].isDirectory()){
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if(!flag){
                        break;
                    }
                }
            }
            if (!flag) {
                return false;
            }
            if(dirFile.delete()) {
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    public static RectF ofdRectToRectf(OFDRectF rectf){
        if(rectf == null) return null;
        return new RectF(rectf.left, rectf.top, rectf.right, rectf.bottom);
    }

    public static RectF matrixRectF(RectF rectF, Matrix matrix){
        // Returns the axis-aligned bounds of the rectangle after the matrix is applied; under
        // rotation this is the box around the turned corners. Example: a 10 × 2 rect rotated 90°
        // gives a 2 × 10 box.
        Path path = new Path();
        path.addRect(rectF, Path.Direction.CW);
        path.transform(matrix);
        RectF rRectF = new RectF();
        path.computeBounds(rRectF,false);
        return rRectF;
    }

    /**
     * base64解密成Bitmap
     *
     * @param resources
     * @param base64
     * @return
     */
    public static Bitmap base64ToBitmap(Resources resources, String base64) {
        byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Setting inDensity to the baseline 160 and inTargetDensity to the device density makes
        // the decoder scale the image as it would an mdpi resource. Example: a 100-pixel-wide
        // image decodes 300 pixels wide on a 480 dpi screen. Malformed Base64 throws
        // IllegalArgumentException.
        options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;//设置inDensity为160
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length,options);
    }

    /**
     * 根据图片路径获取图片的编码
     * @param imagePath
     * @return
     */
    public static String fileToBase64(String imagePath){
        // Returns null when the file does not exist or reading fails; Base64.DEFAULT output is
        // wrapped with line breaks every 76 characters.
        String base64 = null;
        InputStream in = null;
        File file = new File(imagePath);
        if(!file.exists()){
            return null;
        }
        try{
            in = new FileInputStream(file);
            byte[] data = new byte[(int)file.length()];
            in.read(data);
            in.close();
            // 返回Base64编码过的字节数组字符串
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 将图片编码
     * @param bitmap  这个得到的是bitmap
     * @return 解析后的字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Encodes as JPEG at quality 100, so alpha is dropped and compression is still lossy; a
        // null bitmap gives null. Closing the stream twice is harmless because
        // ByteArrayOutputStream's close does nothing.
        String result = null;
        ByteArrayOutputStream baos  = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap decodeBitmapByBase64(Context context, String base64_resource, String fileType) throws Exception{
        // The payload is written to a uniquely named file in the cache folder and then decoded by
        // type, ignoring case: bmp, gif and png are read straight from that file, ofd is opened as
        // a document whose first page is exported to an image, and any other or empty type gives
        // null.
        if(TextUtils.isEmpty(fileType)){
            return null;
        }
        String filePath = context.getCacheDir().getAbsolutePath();
        filePath += "/" + generateFileName() + "." + fileType;
        decoderBase64File(base64_resource, filePath);
        InputStream inputStream = null;
        File file = new File(filePath);
        if(!file.exists()){
            return null;
        }
        if(fileType.toLowerCase().equals("bmp")
                || fileType.toLowerCase().equals("gif")
                || fileType.toLowerCase().equals("png")){
            inputStream = new FileInputStream(file);
        }else if(fileType.toLowerCase().equals("ofd")){//将ofd首页导出为图片
            // A document that cannot be opened gives null; page 0's size is needed to size the
            // export.
            Document document = Document.open(file, null);
            if(document == null || !document.isOpen()){
                return null;
            }
            String outPath = context.getCacheDir().getAbsolutePath() + "/";
            String outFileName = Utils.generateFileName() + ".png";
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            float size[] = document.getPageWH(0);
            if(size == null){
                return null;
            }
            float wh = size[0] * dpi / 25.4f;
            // The compression value compares a 50 dp target with the page width in pixels, page
            // width in mm × dpi / 25.4. Example: a 210 mm page at 480 dpi is about 3968 px, 50 dp
            // at density 3 is 150 px, and 150 / 3968 × 100 truncates to 3.
            int compersionRatio = (int) (Utils.dp2px(context, 50) / wh * 100);
            boolean bRet = document.exportPictuare(outPath, outFileName, "JPG", "1", false, dpi, compersionRatio, 0, 0);
            // On export failure the document is closed before returning null.
            if(bRet == false) {
                document.close();
                return null;
            }
            document.close();
            file = new File(outPath + outFileName);
            inputStream = new FileInputStream(file);
        }else {
            return null;
        }
        // decodeStream returns null when the data cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }

    public static void decoderBase64File(String base64Code,String targetPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }

    public static void measureView(View view){
        // Positive layout sizes are measured EXACTLY; WRAP_CONTENT, MATCH_PARENT (both negative)
        // and zero fall back to UNSPECIFIED, so the view reports its natural size, read afterwards
        // from getMeasuredWidth and getMeasuredHeight.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = layoutParams.width > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = layoutParams.height > 0 ? View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * 生成批注的boundary
     * @param annotationModel
     */
    public static void calcuNoteBoxAnnotation(AnnotationModel annotationModel) {
        // Works on either the saved or the temporary boundary and anchor point, chosen by
        // isTempChange, and writes results back to the same set.
        OFDRectF bounds = annotationModel.getNoteBoundary();
        float pointX = annotationModel.getPointX();
        float pointY = annotationModel.getPointY();
        if(annotationModel.isTempChange()){
            bounds = annotationModel.getTemNoteBoundary();
            pointX = annotationModel.getTemPointX();
            pointY = annotationModel.getTemPointY();
        }
        PointF leftPoint = new PointF(bounds.left, bounds.centerY());
        PointF rightPoint = new PointF(bounds.right, bounds.centerY());
        PointF topPoint = new PointF(bounds.centerX(), bounds.top);
        PointF bottomPoint = new PointF(bounds.centerX(), bounds.bottom);
        // Measures from the anchor point to the midpoint of each box edge; the nearest edge is
        // where the leader line attaches. Ties go to the earlier of left, right, top, bottom
        // because only a strictly smaller distance replaces the minimum.
        float leftDistance = (float) Math.hypot(pointX - leftPoint.x, pointY - leftPoint.y);
        float rightDistance = (float) Math.hypot(pointX - rightPoint.x, pointY - rightPoint.y);
        float topDistance = (float) Math.hypot(pointX - topPoint.x, pointY - topPoint.y);
        float bottomDistance = (float) Math.hypot(pointX - bottomPoint.x, pointY - bottomPoint.y);
        float[] noteBoundaryLines = new float[]{leftDistance,rightDistance,topDistance,bottomDistance};
        float min = 0f;
        int index = 0;//0：左  1：右  2：上  3：下
        for (int i = 0; i < noteBoundaryLines.length; i++){
            if(i == 0){
                min = noteBoundaryLines[i];
                index = 0;
            }else if(min > noteBoundaryLines[i]){
                min = noteBoundaryLines[i];
                index = i;
            }
        }
        float noteBoxX = 0f;
        float noteBoxY = 0f;
        PointF noteBoxPoint = rightPoint;
        // The elbow point lies halfway between the anchor and the chosen edge midpoint when the
        // anchor is beyond that edge. Example: bounds (100, 100, 200, 150) and anchor (20, 125):
        // the left midpoint (100, 125) is nearest at 80, so the elbow is at 20 + 80 / 2 = 60,
        // giving (60, 125).
        switch (index){
            case 0:
                noteBoxX = pointX+ Math.abs(pointX - leftPoint.x)/2;
                noteBoxY = leftPoint.y;
                noteBoxPoint = leftPoint;
                break;
            case 1:
                noteBoxX = rightPoint.x + Math.abs(pointX - rightPoint.x)/2;
                noteBoxY = rightPoint.y;
                break;
            case 2:
                noteBoxX = topPoint.x;
                noteBoxY = pointY + Math.abs(topPoint.y - pointY)/2;
                noteBoxPoint = topPoint;
                break;
            case 3:
                noteBoxX = bottomPoint.x;
                noteBoxY = bottomPoint.y + Math.abs(pointY - bottomPoint.y)/2;
                noteBoxPoint = bottomPoint;
                break;
                default:break;
        }
        PointF noteBoxCenterPoint = new PointF(noteBoxX,noteBoxY);//边框中心点

        float halfWidth = annotationModel.getFramewidth() / 2f;
        // 箭头两侧相对指向线的旋转弧度（约30°）
        double angle = 0.5235987912027583;
        // The arrowhead base sits 3 units from the anchor toward the elbow: in the example the
        // distance is 40 and scale 3 / 40, so the base is (23, 125). Rotating that base about the
        // anchor by plus and minus the angle gives the two wing tips.
        float scale = 3f / (float) Math.hypot(pointX - noteBoxCenterPoint.x, pointY - noteBoxCenterPoint.y);
        float posX = pointX - (pointX -  noteBoxCenterPoint.x) * scale;
        float posY = pointY - (pointY - noteBoxCenterPoint.y) * scale;
        PointF centerPointf = new PointF(posX, posY);

        PointF cPoint = new PointF(pointX,pointY);
        PointF rPoint = Utils.calcNewPoint(centerPointf, cPoint, angle);
        PointF lPoint = Utils.calcNewPoint(centerPointf, cPoint, -angle);
        // Grows the stored boundary by a square of half the frame width around every key point so
        // that stroked lines and the arrow lie inside it.
        OFDRectF newBounds = new OFDRectF(bounds);
        newBounds.union(new RectF(noteBoxPoint.x - halfWidth, noteBoxPoint.y - halfWidth,
                noteBoxPoint.x + halfWidth, noteBoxPoint.y + halfWidth));
        newBounds.union(new RectF(noteBoxCenterPoint.x - halfWidth, noteBoxCenterPoint.y - halfWidth,
                noteBoxCenterPoint.x + halfWidth, noteBoxCenterPoint.y + halfWidth));
        newBounds.union(new RectF(pointX - halfWidth, pointY - halfWidth,
                pointX + halfWidth, pointY + halfWidth));
        newBounds.union(new RectF(rPoint.x - halfWidth, rPoint.y - halfWidth,
                rPoint.x + halfWidth, rPoint.y + halfWidth));
        newBounds.union(new RectF(lPoint.x - halfWidth, lPoint.y - halfWidth,
                lPoint.x + halfWidth, lPoint.y + halfWidth));
        // The temporary branch stores no arrow wing points; only the saved branch records them.
        if(annotationModel.isTempChange()){
            annotationModel.setTempNoteBoxStart(noteBoxPoint);
            annotationModel.setTempNoteBoxCenter(noteBoxCenterPoint);
            annotationModel.setTemBoundary(newBounds);
        }else {
            annotationModel.setNoteBoxStart(noteBoxPoint);
            annotationModel.setNoteBoxCenter(noteBoxCenterPoint);
            annotationModel.setNoteTriPointf1(rPoint);
            annotationModel.setNoteTriPointf2(lPoint);
            annotationModel.setBoundary(newBounds);
        }
    }

    /**
     * 计算A点围绕B点旋转angle弧度后的位置
     * @param BaseA
     * @param BaseB
     * @param angle
     * @return
     */
    public static PointF calcNewPoint(PointF BaseA,PointF BaseB,double angle){
        // Rotation of A about B. Example: A (1, 0) about B (0, 0) by π/2 gives (0, 1); with y
        // growing downward, as on Android screens, positive angles look clockwise.
        float x1 = (float) Math.cos(angle);
        float x2 = (float) Math.sin(angle);
        float ox = (BaseA.x - BaseB.x) * x1 - (BaseA.y - BaseB.y) * x2 + BaseB.x;
        float oy = (BaseA.x - BaseB.x) * x2 + (BaseA.y - BaseB.y) * x1 + BaseB.y;
        return new PointF(ox,oy);
    }

    public static OFDRectF getMinOFDRectRotate(OFDRectF rectF, double radian){
        // Bounding box of the rectangle turned by radian about its own centre. Example: (0, 0, 10,
        // 2) turned by π/2 gives about (4, -4, 6, 6).
        Path path = new Path();
        path.addRect(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), Path.Direction.CCW);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(radian), rectF.centerX(),rectF.centerY());
        path.transform(matrix);
        RectF rRectF = new RectF();
        path.computeBounds(rRectF,true);
        return new OFDRectF(rRectF);
    }

    public static String getHexString(int color){
        // Drops the alpha byte and writes the remaining bits in lowercase hex after "#". Example:
        // 0xFF336699 gives "#336699".
        return "#" + String.format("%06x", (color & 0xff0000) | (color & 0xff00) | (color & 0xff));
    }

    /**
     * Numbers convert directly; anything else is parsed from its trimmed string form, and null or
     * unparseable values give defaultValue. Example: " 2.5 " gives 2.5 and "abc" gives
     * defaultValue.
     */
    public static float floatValue(Object value, float defaultValue){
        if(value == null){
            return defaultValue;
        }
        if(value instanceof Number){
            return ((Number) value).floatValue();
        }
        try {
            return Float.valueOf(String.valueOf(value).trim());
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * create a random string for temporary file names
     * @return String
     */
    public static String generateFileName() {
        // A random UUID string, so names are unique without checking the folder.
        return UUID.randomUUID().toString();
    }

    public static Bitmap Bytes2Bitmap(byte[] bytes, int width, int height) {

        // Reads the bytes as big-endian 32-bit ints, the ByteBuffer default, each one an ARGB
        // pixel; a trailing group of fewer than four bytes is ignored. Example: bytes FF 00 00 FF
        // become 0xFF0000FF, opaque blue. setPixels needs at least width × height ints.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, bytes.length);
        int[] pixels = new int[buffer.remaining() * 8 / 32];
        buffer.asIntBuffer().get(pixels);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return bitmap;
    }

    /**
     * 将 Bitmap 保存后作为资源添加到文档
     *
     * @param ofdViewCore
     * @param bitmap
     * @return
     */
    public static long addResourceId(OFDViewCore ofdViewCore, Bitmap bitmap) {
        // Saves the bitmap as a PNG under the external cache's pictureTmp folder and registers
        // that file with the core; 0 means nothing was added, whether from a null or recycled
        // bitmap, a failed save or a file missing afterwards.
        if(bitmap == null || bitmap.isRecycled()){
            return 0;
        }
        String path = ofdViewCore.getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/pictureTmp/";
        String name = UUID.randomUUID().toString() + ".png";
        String returnPath = saveBitmap(path + name, bitmap);
        if(returnPath == null){
            return 0;
        }
        File file = new File(returnPath);
        if (!file.exists()) {
            return 0;
        }
        return ofdViewCore.addResource(returnPath);
    }

    /**
     * 是否是相同路径
     *
     * @param file1
     * @param file2
     * @return
     */
    public static boolean isSameDir(File file1, File file2) {

        // Both files must exist. Canonical forms resolve ".", ".." and symbolic links, so two
        // spellings of one path compare equal; an IOException while resolving gives false.
        if (file1 == null || file2 == null || !file1.exists() || !file2.exists()) {
            return false;
        }
        try {
            return file1.getCanonicalFile().equals(file2.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 返回PopupWindow
     *
     * @param view
     * @param w
     * @param h
     * @return
     */
    public static PopupWindow getPopupWindow(View view, int w, int h) {
        PopupWindow p = new PopupWindow(view);
        //设置宽高
        p.setWidth(w);
        p.setHeight(h);
        //设置获取焦点，点其他区域隐藏
        p.setFocusable(true);
        //设置背景
        ColorDrawable dw = new ColorDrawable(0x00);
        p.setBackgroundDrawable(dw);
        // 设置点击外部是否可关闭
        p.setOutsideTouchable(true);
        return p;
    }


    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same object is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }



    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values. Example: 50 dp at
     * density 3.0 is 150.5, giving 150; at density 1.5 it is 75.5, giving 75.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float mm2px(Context context,float mmValue) {
        // One inch is 25.4 mm, so millimetres times the horizontal dpi over 25.4 give pixels.
        // Example: 25.4 mm at xdpi 320 is 320 px; px2mm is the inverse.
        return mmValue*context.getResources().getDisplayMetrics().xdpi/25.4f;
    }

    public static float px2mm(Context context, float pxValue) {
        return pxValue/context.getResources().getDisplayMetrics().xdpi*25.4f;
    }


    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp conversions change with it
        // while the dp ones do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * One point is 1/72 inch, about 0.35277778 mm. Example: 25.4 mm is 72 pt.
     */
    public static float mm2pt(float mmValue) {
        return mmValue /  0.35277778f;
    }

    public static float pt2mm(float ptValue) {
        return ptValue *  0.35277778f;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判断是不是平板电脑
     *
     * @param mContext
     * @return
     */
    public static boolean isTabletDevice(Context mContext) {
        // The masked size classes rise from small to xlarge, so LARGE and XLARGE screens count as
        // tablets.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap drawableToBitamp(Drawable pDrawable) {
        // Draws at the drawable's intrinsic size; opaque drawables use RGB_565, which takes half
        // the memory but has no alpha, all others ARGB_8888.
        int widthPixels = pDrawable.getIntrinsicWidth();
        int heightPixels = pDrawable.getIntrinsicHeight();

        Bitmap.Config config =
                pDrawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, config);
        Canvas canvas = new Canvas(bitmap);
        pDrawable.setBounds(0, 0, widthPixels, heightPixels);
        pDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取资源Id
     *
     * @param context
     * @param idString
     * @return
     */
    public static int getResourceId(Context context, String idString) {
        // Looks up an "id" resource by name in the app's own package; 0 means no such id.
        return context.getResources().getIdentifier(idString, "id",
                context.getPackageName());
    }

    private static String getOFDResourceCacheFilePath(Context context) {
        // Creates an empty file with a random name under cache/ofdsource and returns its path; an
        // IOException is only printed, so the path is returned even then.
        String path = null;
        try {
            path = context.getCacheDir().getAbsolutePath();
            path += "/ofdsource/"
                    + Utils.generateFileName();
            File tmpFile = new File(path);
            if (!tmpFile.exists()) {
                tmpFile.getParentFile().mkdirs();
                tmpFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 将ofd的资源写到文件中
     * @param bytes 资源文件的byte数组
     * @return 文件路径
     */
    public static String writeOfdResouceToFile(Context context, byte[] bytes){
        // The first 30 bytes hold a zero-terminated file suffix and the rest is the resource body,
        // so the array must be at least 30 bytes long. Example: a header starting "png" followed
        // by zero bytes gives length 3; copying 4 bytes and trimming, which strips the zero
        // characters, yields "png".
        byte[] resourceType = new byte[30];
        System.arraycopy(bytes, 0, resourceType, 0, 30);
        int actucalLength = returnActualLength(resourceType);
        byte[] truth = new byte[30];
        System.arraycopy(resourceType, 0, truth, 0, actucalLength + 1);
        String suffix = new String(truth).trim();
        String path = context.getExternalCacheDir().getAbsolutePath() + "/ofdResource";
        String fileName = generateFileName() + "." + suffix;
        File dir = new File(path);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            // Returns null without writing when the composed name resolves outside the ofdResource
            // folder, since the suffix comes from the data itself.
            if (!new File(dir, fileName).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Only the body after the 30-byte header is written to the file.
        return bytesToFile(bytes, 30, bytes.length - 30, path, fileName);
    }

    /**
     * 保留4位小数点位
     * @param value
     * @return
     */
    public static float float4(float value){
        float result = value;
        // Rounds to four decimals through an int: 1.23456 → 12345.6 → 12346 → 1.2346. Math.round
        // on a float returns an int, so values beyond about ±214748 are clamped by that range.
        result = Math.round(result * 10000)/10000f;
        return result;
    }

    public static float float0(float value){
        float result = value;
        // ROUND_DOWN truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
        result = new BigDecimal(result).setScale(0, BigDecimal.ROUND_DOWN).floatValue();
        return result;
    }

    /**
     * 计算第一个0的下标
     * @param data
     * @return
     */
    public static int returnActualLength(byte[] data) {
        // Index of the first zero byte, or data.length when there is none, which is the length of
        // a zero-terminated string.
        int i = 0;
        for (i = 0; i < data.length; i++) {
            if (data[i] == 0x00) {
                break;
            }
        }
        return i;
    }

    public static Object[] getPaintAndBoundary(OFDViewCore ofdViewCore, Paint mPaint, AnnotationModel annotationModel){
        // Mode 38 draws with the frame colour and frame width instead of the line ones. The array
        // returned holds the configured paint (the same object passed in), the boundary adjusted
        // by getModeBoundary, and the page as an Integer.
        int mode = annotationModel.getMode();
        int page = annotationModel.getPage();
        int color = annotationModel.getColor();
        float width = annotationModel.getWidth();
        if(mode == OFDView.MODE_NOTE_BOX){
            color = annotationModel.getFrameColor();
            width = annotationModel.getFramewidth();
        }
        OFDRectF boundary = annotationModel.getBoundary();
        boolean isFill = annotationModel.isPathFill();
        float[] dashPath = annotationModel.getDashPath();
        boundary = getModeBoundary(mode, width, boundary);
        configModePaint(ofdViewCore, mPaint, page,color,isFill,dashPath, mode, width);
        return new Object[]{mPaint,boundary,page};
    }

    /**
     *
     * @param ofdViewCore
     * @param paint
     * @param page
     * @param color
     * @param isFill
     * @param dashPath
     * @param mode
     * @param w  线宽
     */
    public static void configModePaint(OFDViewCore ofdViewCore, Paint paint, int page, int color,
                                         boolean isFill, float[] dashPath, int mode, float w){
        // Width and dash lengths are kept in page units and multiplied by the page ratio for
        // drawing; reset comes first so a blend mode or dash effect from an earlier call does not
        // linger on a shared Paint.
        float width = w * ofdViewCore.getPageRadio(page);
        paint.reset();
        if (isFill) {
            paint.setStyle(Paint.Style.FILL);
            //部分模式填充时使用变暗混合，低版本改为半透明
            if((mode >= 1 && mode <= 4) || mode == OFDView.MODE_REPLACE || mode == OFDView.MODE_INSERT || mode == OFDView.MODE_SWAP_ADJOIN || mode == OFDView.MODE_SWAP_NO_ADJOIN
                    || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT || mode == OFDView.MODE_REVISE_HIGH_LIGHT || mode == OFDView.MODE_REVISE_DELETE_LINE || mode == OFDView.MODE_REVISE_INSERT || mode == OFDView.MODE_REVISE_REPLACE || mode == OFDView.MODE_REVISE_MOVE_OUT || mode == OFDView.MODE_REVISE_MOVE_IN){
                // DARKEN keeps the darker of fill and backdrop per channel, so a filled mark does
                // not cover dark text beneath it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }else {
                    int alphaColor = Color.argb(127, Color.red(color) ,
                            Color.green(color) , Color.blue(color));
                    color = alphaColor;
                }
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        // Example: dash intervals {3, 2} at ratio 2 become {6, 4}; the phase stays 0.
        if(dashPath != null){
            float[] userPath = new float[dashPath.length];
            float ratio = ofdViewCore.getPageRadio(page);
            for(int i = 0 ; i < dashPath.length ; i++){
                userPath[i] = dashPath[i] * ratio;
            }
            paint.setPathEffect(new DashPathEffect(userPath, 0));
        }
    }

    public static OFDRectF getModeBoundary(int mode, float w, OFDRectF boundary){
        // For modes 8, 9 and 16 the rect shrinks by half the line width on every side, so a stroke
        // centred on its edges stays inside the original box. Example: w 4 turns (0, 0, 100, 50)
        // into (2, 2, 98, 48). Other modes return the same object.
        if(mode == OFDView.MODE_RECTANGLE || mode == OFDView.MODE_OVAL || mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT){
            float width = w * 1/2;
            boundary = new OFDRectF(boundary.left + width, boundary.top + width,
                    boundary.right - width, boundary.bottom - width);
        }
        return boundary;
    }
    /**
     * 两个区域是否相交
     *
     * @param screenRect
     * @param pageVisibleRectF
     * @return
     */
    public static boolean intersectionRectF(OFDRectF screenRect, OFDRectF pageVisibleRectF){
        // Shared edges count as intersecting because only strict comparisons reject.
        if(screenRect.right < pageVisibleRectF.left
                || pageVisibleRectF.right < screenRect.left
                || screenRect.bottom < pageVisibleRectF.top
                || pageVisibleRectF.bottom < screenRect.top){
            return false;
        }
        return true;
    }

    public static OFDRectF calcuPageVisibleRectF(OFDViewCore ofdViewCore, int page,float[] pageSize){
        //计算该画笔在当前视图的Page占比 开始
        OFDRectF rectF = Utils.calcuPagePenVisible(ofdViewCore, page,pageSize);
        float[] sizeArray = ofdViewCore.getMapPagesWH().get(page);
        if(sizeArray != null && rectF != null){
            float left = sizeArray[0] * rectF.left;
            float top = sizeArray[1] * rectF.top;
            float right = sizeArray[0] * rectF.right;
            float bottom = sizeArray[1] * rectF.bottom;
            OFDRectF ofdRectF = new OFDRectF(left, top, right, bottom);
            return ofdRectF;
        }
        return null;
    }

    public static OFDRectF calcuPagePenVisible(OFDViewCore ofdViewCore, int page,float[] pageSize){
        // Forwards only when the core's parent is an OFDView; otherwise null.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return calcuPagePenVisible(ofdView, page,pageSize);
        }
        return null;
    }

    /**
     * 计算该页的可视区域 占整页的比例
     */
    public static OFDRectF calcuPagePenVisible(OFDView ofdView, int page,float[] pageSize) {
        // Page edges are computed in scrolled content coordinates and the viewport starts at the
        // negated offsets; null is returned when the viewport begins below the page's bottom or
        // right of its right edge.
        float pageTop = 0f;
        float pageBottom = 0f;
        float pageLeft = 0f;
        float pageRight = 0f;
        if (ofdView.isSwipeVertical()) {
            pageTop = ofdView.getVerticalPageTop(page);
            pageBottom = pageTop + ofdView.toCurrentScale(pageSize[1]);
            pageLeft = ofdView.calculateGabW(page, true);
            pageRight = pageLeft + ofdView.toCurrentScale(pageSize[0]);
        } else {
            pageLeft = ofdView.getHorizontalPageLeft(page) + ofdView.calculateGabW(page, true);
            pageTop = ofdView.calculateGabW(page, false);
            pageBottom = pageTop + ofdView.toCurrentScale(pageSize[1]);
            pageRight = pageLeft + ofdView.toCurrentScale(pageSize[0]);
        }
        float offListX = -ofdView.getCurrentXOffset();
        float offListY = -ofdView.getCurrentYOffset();
        if(offListY >= pageBottom || offListX >= pageRight){
            return null;
        }
        // Each visible edge becomes a fraction of the scaled page size. Example: scaled height
        // 1000, page top 500, viewport top 800 and viewport height 600 give startY (800 - 500) /
        // 1000 = 0.3, and because 1400 < 1500, endY 1 - (1500 - 800 - 600) / 1000 = 0.9.
        float startX = (offListX > pageLeft ?
                (offListX - pageLeft) / ofdView.toCurrentScale(pageSize[0]) : 0f);
        float endX = (pageRight > (offListX + ofdView.getContentRect().width()) ?
                1 - ((pageRight - offListX - ofdView.getContentRect().width()) /  ofdView.toCurrentScale(pageSize[0])) : 1);
        float startY = (offListY > pageTop ?
                (offListY - pageTop) / ofdView.toCurrentScale(pageSize[1]) : 0f);
        float endY = ((offListY + ofdView.getContentRect().height()) < pageBottom ?
                1 - ((pageBottom - offListY - ofdView.getContentRect().height()) / ofdView.toCurrentScale(pageSize[1])) : 1);
        OFDRectF ofdRectF = new OFDRectF(startX, startY, endX, endY);
        return ofdRectF;
    }

    public static PagePart createPenBitmap(OFDView ofdView, boolean isContentBox, OFDRectF visibleRect, int page , float scaleX , float scaleY, long pageAndIndex){
        // Allocates an empty ARGB_8888 layer sized to the visible rect times the given scales and
        // the drawing scale, wrapped in a PagePart with the matching page ratio. With a content
        // box the zoom cancels: definition 0.5 / zoom times getDefinition, multiplied by zoom,
        // leaves scale at getDefinition × 0.5. Example: getDefinition 2 and zoom 4 give definition
        // 0.25 and scale 1. Out-of-memory or a zero size, which createBitmap rejects, is logged
        // and yields null.
        try {
            float definition = 1;
            if(isContentBox){
                definition = 0.5f/ofdView.getZoom();
            }
            definition = ofdView.getDefinition() * definition;
            float scale = definition * ofdView.getZoom();
            float radio = ofdView.getPageRadio(page) * definition;
            float width = visibleRect.width() * scaleX * scale;
            float height = visibleRect.height() * scaleY * scale;
            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            return new PagePart(page, bitmap, null, visibleRect, isContentBox, pageAndIndex,radio);
        }catch (OutOfMemoryError | Exception e){
            e.printStackTrace();
            Logger.i(TAG, "createPenBitmap:" + e.getMessage());
        }
        return null;
    }

    /**
     * 获取批注操作框区域及操作类型
     */
    public static Object[] getOFDRectDashFlag(OFDViewCore ofdViewCore, AnnotationModel annotationModel, boolean isTemp){
        // Boundary source in order: the temporary boundary when requested and a temporary change
        // exists, the note boundary for mode 38, the folded or open sticky boundary for modes 50
        // and 51, otherwise the stored boundary. A null choice gives null.
        if(annotationModel == null){
            return null;
        }
        int mode = annotationModel.getMode();
        OFDRectF boundary;
        if(isTemp && annotationModel.isTempChange()){
            boundary = annotationModel.getTemBoundary();
        }else if(mode == OFDView.MODE_NOTE_BOX){
            boundary = annotationModel.getNoteBoundary();
        }else if(mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT){
            boundary = annotationModel.getBoundary();
        }else if(annotationModel.isFold()){
            boundary = new OFDRectF(annotationModel.getStickyFoldBoundary());
        }else{
            boundary = new OFDRectF(annotationModel.getStickyBoundary());
        }
        if(boundary == null){
            return null;
        }
        // The core's own choice wins; -1 means it has none, and then 16 is the default.
        // Mode-specific values apply only when the core allows changes for this mode or the model
        // is not yet saved, and never for modes 1 to 4.
        int operateType = ofdViewCore.annotOperateType(annotationModel);
        if(operateType == -1){
            boolean changeOperate = ofdViewCore.isChangeOperate(mode);
            operateType = 16;
            if((changeOperate || annotationModel.isNoSave()) && mode != OFDView.MODE_HIGH_LIGHT && mode != OFDView.MODE_UNDER_LINE && mode != OFDView.MODE_DELETE_LINE && mode != OFDView.MODE_WAVE_LINE){
                // These values feed the isAnnotation*UI_2 checks: modes 8 and 9 get 48, the only
                // value that passes both the scale and the rotate checks, and mode 39 gets 112,
                // the only one that passes the width check. Values such as 16, 128, 144 or 256
                // enable none of those handles.
                switch (mode){
                    case OFDView.MODE_SELECT_TEXT:
                        operateType = 128;
                        break;
                    case OFDView.MODE_RECTANGLE:
                    case OFDView.MODE_OVAL:
                        operateType = 48;
                        break;
                    case OFDView.MODE_LINE:
                    case OFDView.MODE_ARROW:
                        operateType = 144;
                        break;
                    case OFDView.MODE_RECT_PEN:
                    case OFDView.MODE_IMMERSE_WRITE:
                    case OFDView.MODE_RECT_SCALE:
                        if(!annotationModel.isNoSave()){
                            operateType = 64;
                        }
                        break;
                    case OFDView.MODE_INSERT_PIC:
                    case OFDView.MODE_STAMP:
                    case OFDView.MODE_SIGN_NAME:
                        operateType = 64;
                        break;
                    case OFDView.MODE_INSERT_TEXT:
                        if(!annotationModel.isNoSave() && annotationModel.getMultisign() != 1){
                            operateType = 80;
                        }
                        break;
                    case OFDView.MODE_SIGN_PIC:
                        operateType = 32;
                        break;
                    case OFDView.MODE_WATER_MARK:
                        if(annotationModel.isNoSave()){
                            operateType = 64;
                        }
                        break;
                    case OFDView.MODE_PEN_SVG:
                        operateType = 80;
                        break;
                    case OFDView.MODE_NOTE_BOX:
                        operateType = 256;
                        break;
                    case OFDView.MODE_EQUAL_SCALE_TEXT:
                        if(!annotationModel.isNoSave() || annotationModel.getBitmap() != null){
                            operateType = 112;
                        }
                        break;
                    case OFDView.MODE_SWAP_ADJOIN:
                    case OFDView.MODE_SWAP_NO_ADJOIN:
                        operateType = 304;
                        break;
                    case OFDView.MODE_REPLACE:
                        operateType = 320;
                        break;
                    case OFDView.MODE_INSERT:
                        operateType = 336;
                        break;
                    case OFDView.MODE_NOTE_PEN:
                    case OFDView.MODE_NOTE_TEXT:
                        operateType = 288;
                        break;
                    default:
                        break;
                }
            }
        }
        // The rect returned is a new copy; the chosen type is also stored on the model as its dash
        // flag.
        OFDRectF rectF = getRectByOperateType(boundary, operateType, annotationModel);
        annotationModel.setDashFlag(operateType);
        return new Object[]{new OFDRectF(rectF), operateType};
    }

    private static OFDRectF getRectByOperateType(OFDRectF rectF, int operateType, AnnotationModel annotationModel){
        // These types get a 1-unit margin around the boundary. Type 48 grows by half the line
        // width after dividing it by the model's ratio. Example: width 6 at ratio 2 gives 3, so
        // 1.5 on each side. Other types return a plain copy.
        if(operateType == 16 || operateType == 32 || operateType == 80 || operateType == 128
                || operateType == 336 || operateType == 320 || operateType == 304){
            return new OFDRectF(rectF.left - 1, rectF.top - 1, rectF.right + 1, rectF.bottom + 1);
        }
        if(operateType == 48){
            float width = annotationModel.getWidth() / annotationModel.getRadio();
            float half = width / 2f;
            return new OFDRectF(rectF.left - half, rectF.top - half, rectF.right + half, rectF.bottom + half);
        }
        return new OFDRectF(rectF);
    }

    public static Bitmap renderThumbnail(int page, float width, float height, String foreground, String background, OFDView ofdView){
        // Renders the page through the document, then paints pen strokes, sticky notes and, when
        // enabled, stetch annotations on top at the bitmap's scale. With sticky notes configured,
        // the Stamp/StickyNote type from getStickyNoteFilter is passed as a render filter. Any
        // error, including out-of-memory, returns null.
        try {
            ArrayList<AType> filters = new ArrayList<>();
            if(ofdView.isConfigStickNote()){
                getStickyNoteFilter(filters);
            }
            Bitmap bitmap = ofdView.getDocument().renderPageBitmap(page, null, width, height, foreground, background, true, filters);
            renderThumbnailPen(bitmap, ofdView, page);
            renderThumbnailNote(bitmap, ofdView, page);
            if(ofdView.getOfdViewCore().isOpenStetch()){
                renderThumbnailFacing(bitmap, ofdView, page);
            }
            return bitmap;
        }catch (OutOfMemoryError | Exception e){
            return null;
        }
    }

    private static void renderThumbnailPen(Bitmap bitmap, OFDView ofdView, int page){
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        List<OneStroke> penPaths = ofdView.getPenPaths();
        if(penPaths != null){
            float[] pageWH = ofdView.getDocument().getPageWH(page);
            if(pageWH != null){
                // Scale maps page units to thumbnail pixels: bitmap width over page width. The
                // four brush textures are shrunk to 10 × 10, and the source rect passed is the
                // water-pen texture's bounds.
                float scale = bitmap.getWidth() / pageWH[0];
                Bitmap pencil = PenUtils.scaleBitmap(BitmapFactory.decodeResource(ofdView.getResources(),
                        R.drawable.dorvador_pencil), 10, 10);
                Bitmap waterPen = PenUtils.scaleBitmap(BitmapFactory.decodeResource(ofdView.getResources(),
                        R.drawable.dorvador_water_pen), 10, 10);
                Bitmap brush = PenUtils.scaleBitmap(BitmapFactory.decodeResource(ofdView.getResources(),
                        R.drawable.dorvador_brush), 10, 10);
                Bitmap brushFirst = PenUtils.scaleBitmap(BitmapFactory.decodeResource(ofdView.getResources(),
                        R.drawable.dorvador_brush_first), 10, 10);
                PenUtils.drawPens(canvas, penPaths, scale, page, paint, pencil, waterPen, brush, brushFirst,
                        new Rect(0, 0, waterPen.getWidth(), waterPen.getHeight()));
            }
        }
    }

    private static void renderThumbnailNote(Bitmap bitmap, OFDView ofdView, int page){
        if(bitmap == null || bitmap.isRecycled() || ofdView.getMapNotes() == null){
            return;
        }
        List<AnnotationModel> notes = ofdView.getMapNotes().get(page);
        if(notes == null){
            return;
        }
        float[] pageSize = ofdView.getMapPagesWH().get(page);
        if(pageSize == null){
            return;
        }
        float scale = bitmap.getWidth() / pageSize[0];
        // Folded notes and mode 51 notes are drawn without an image. Mode 50 notes need their
        // image resource, decoded from offset 30 after the header, and resources of 30 bytes or
        // fewer are skipped; the decoded image is recycled after drawing.
        for(int i = 0; i < notes.size(); i++){
            AnnotationModel annotationModel = notes.get(i);
            // A fresh Canvas, Paint and Matrix per note keep one note's drawing state from
            // reaching the next.
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            if(annotationModel.isFold()){
                NoteDrawTools.getInstance(ofdView.getContext())
                        .drawNoteAnnotation(canvas, annotationModel, paint, matrix, scale, null, true, false);
            }else if(annotationModel.getMode() == OFDView.MODE_NOTE_PEN){
                byte[] resource = ofdView.getDocument().getResource(annotationModel.getStickyResourceId());
                if(resource != null && resource.length > 30){
                    // 资源前30字节为类型信息
                    Bitmap noteBitmap = BitmapFactory.decodeByteArray(resource, 30, resource.length - 30);
                    if(noteBitmap != null && !noteBitmap.isRecycled()){
                        NoteDrawTools.getInstance(ofdView.getContext())
                                .drawNoteAnnotation(canvas, annotationModel, paint, matrix, scale, noteBitmap, true, false);
                        recycleBitmap(noteBitmap);
                    }
                }
            }else if(annotationModel.getMode() == OFDView.MODE_NOTE_TEXT){
                NoteDrawTools.getInstance(ofdView.getContext())
                        .drawNoteAnnotation(canvas, annotationModel, paint, matrix, scale, null, true, false);
            }
        }
    }

    private static void renderThumbnailFacing(Bitmap bitmap, OFDView ofdView, int page){
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }
        // Keeps only the annotations isStetchMode accepts, converts each through DataWrapper, and
        // draws them scaled by bitmap width over page width; a missing page size stops drawing.
        List<OFDAnnotation> annotations = ofdView.getOFDAnnotationByPage(page);
        List<AnnotationModel> stetchModels = new ArrayList<>();
        for(OFDAnnotation ofdAnnotation : annotations){
            String subtype = ofdAnnotation.getSubtype();
            if(!TextUtils.isEmpty(subtype) && isStetchMode(subtype, ofdAnnotation.getParameters())){
                stetchModels.add(DataWrapper.getAnnotationModel(ofdView, ofdAnnotation));
            }
        }
        Canvas canvas = new Canvas(bitmap);
        for(int i = 0; i < stetchModels.size(); i++){
            float[] pageSize = ofdView.getMapPagesWH().get(page);
            if(pageSize == null){
                return;
            }
            float scale = bitmap.getWidth() / pageSize[0];
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            StetchManager.drawStetchAnnotation(canvas, stetchModels.get(i), matrix, scale, pageSize);
        }
    }

    public static void write(String content) throws IOException {
        File sdcardDir;
        // Appends to data.txt at the root of external storage and does nothing when storage is not
        // mounted; getWriteData reads the same file back whole.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            sdcardDir = Environment.getExternalStorageDirectory();
        } else {
            return;
        }
        File file;
        file = new File(sdcardDir, "data.txt");
        FileWriter fileWriter = new FileWriter(file, true);
        fileWriter.write(content);
        fileWriter.close();
    }

    public static String getWriteData() throws IOException {
        String result = null;
        File sdcardDir;
        // Returns null when storage is not mounted; otherwise reads one character at a time into a
        // single string.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            sdcardDir = Environment.getExternalStorageDirectory();
        } else {
            return result;
        }
        File file;
        file = new File(sdcardDir, "data.txt");
        FileReader fileReader = new FileReader(file);
        StringBuffer sb = new StringBuffer();
        int read;
        while ((read = fileReader.read()) != -1) {
            sb.append((char) read);
        }
        fileReader.close();
        result = sb.toString();
        return result;
    }

    public static String wrapperOFDTextLineDataToString(AnnotationModel annotationModel){
        // Concatenates the text of every non-null entry with no separator; a null list gives null
        // and an empty list "".
        List<OFDText> ofdTexts = annotationModel.getOfdTexts();
        if(ofdTexts == null){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < ofdTexts.size(); i++){
            OFDText ofdText = ofdTexts.get(i);
            if(ofdText != null){
                sb.append(ofdText.getText());
            }
        }
        return sb.toString();
    }

    public static float getDistanceBetween2Points(PointF p1, PointF p2){
        // Euclidean distance, equal to Math.hypot of the coordinate differences.
        return (float) Math.sqrt(Math.pow(p1.y - p2.y, 2) + Math.pow(p1.x - p2.x, 2));
    }

    /**
     * 计算文字集合的外接矩形
     * @param ofdTextList
     * @return
     */
    public static RectF getHighlightBoundary(List<OFDText> ofdTextList){
        // Union of all boundaries, seeded from the first entry; an empty list returns (0, 0, 0,
        // 0).
        float left = 0; float top = 0; float right = 0; float bottom = 0;
        for(int i = 0; i < ofdTextList.size(); i++){
            OFDRectF ofdRect = ofdTextList.get(i).getBoundary();
            if (i == 0){
                left = ofdRect.left; top = ofdRect.top;
                right = ofdRect.right; bottom = ofdRect.bottom;
            } else {
                if (ofdRect.left < left) left = ofdRect.left;
                if (ofdRect.top < top) top = ofdRect.top;
                if (right < ofdRect.right) right = ofdRect.right;
                if (bottom < ofdRect.bottom) bottom = ofdRect.bottom;
            }
        }
        RectF returnRectF = new RectF(left, top, right, bottom);
        return returnRectF;
    }

    /**
     *
     * @param ofdRectFValue 返回的RectF
     * @param ofdRectFValue1 参考RectF
     * @return
     */
    public static OFDRectF mergeRectF(OFDRectF ofdRectFValue, OFDRectF ofdRectFValue1){
        // Union of both rects, returned as a new object; neither argument is modified.
        OFDRectF ofdRectF = new OFDRectF(ofdRectFValue.left, ofdRectFValue.top, ofdRectFValue.right, ofdRectFValue.bottom);
        if(ofdRectFValue1.left < ofdRectF.left)
            ofdRectF.left = ofdRectFValue1.left;
        if(ofdRectFValue1.top < ofdRectF.top)
            ofdRectF.top = ofdRectFValue1.top;
        if(ofdRectFValue1.right  > ofdRectF.right)
            ofdRectF.right  = ofdRectFValue1.right ;
        if(ofdRectFValue1.bottom > ofdRectF.bottom)
            ofdRectF.bottom = ofdRectFValue1.bottom;
        return ofdRectF;
    }

    /**
     * 交集
     *
     * @param rectF1
     * @param rectF
     * @return
     */
    public static RectF intersectRectF(RectF rectF1, RectF rectF){
        // RectF.intersect overwrites rectF1 with the overlap when the two intersect, so the
        // caller's first rect changes too; the result is a copy of that overlap, and null means no
        // overlap, with rectF1 left as it was.
        if(rectF1.intersect(rectF)){
            RectF resultF = new RectF(rectF1);
            if(rectF.left > resultF.left)
                resultF.left = rectF.left;
            if(rectF.top > resultF.top)
                resultF.top = rectF.top;
            if(rectF.right < resultF.right)
                resultF.right = rectF.right;
            if(rectF.bottom < resultF.bottom)
                resultF.bottom = rectF.bottom;
            return resultF;
        }
        return null;
    }

    public static boolean isMultiSignText(OFDAnnotation ofdAnnotation){
        // True when "multisign" is 1; otherwise PathUtils.isMultiText decides on the "formattext"
        // value, and any exception from it counts as false. No parameters means false.
        HashMap<String,String> parameter = ofdAnnotation.getParameters();
        if(parameter == null){
            return false;
        }
        if(getMapInt(parameter,"multisign") == 1){
            return true;
        }
        try {
            String formatText = getMapString(parameter,"formattext");
            return PathUtils.isMultiText(formatText);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 可视页
     * @param ofdViewCore
     * @return
     */
    public static List<Integer> getVisiblePage(OFDViewCore ofdViewCore){
        // Forwards only when the core's parent is an OFDView; otherwise null.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return getVisiblePage(ofdView);
        }
        return null;
    }

    public static List<Integer> getVisiblePage(OFDView ofdView){
        List<Integer> pageList = new ArrayList<>();
        // Vertical mode lists every page from the one under the viewport's top to the one under
        // its bottom. Horizontal mode adds one page before and after, clamped to 0 and pageCount -
        // 1. Example: pivots 3 and 4 in a 10-page document give 2, 3, 4, 5. Equal pivots list a
        // single page.
        if(ofdView.isSwipeVertical()){
            int fh = ofdView.getPagePivotY(-ofdView.getCurrentYOffset());
            int lh = ofdView.getPagePivotY(  ofdView.getContentRect().height() - ofdView.getCurrentYOffset());
            //去重后的page数组
            if (fh < lh) {
                for (int i = fh; i <= lh; i++) {
                    pageList.add(i);
                }
            }
            else {
                pageList.add(fh);
            }
        }else{
            int fh = ofdView.getPagePivotX(-ofdView.getCurrentXOffset());
            int lh = ofdView.getPagePivotX(  ofdView.getContentRect().width() - ofdView.getCurrentXOffset());
            //前后各多加一页
            if (fh > 0) {
                fh = fh - 1;
            }
            if (lh < ofdView.getPageCount() - 1) {
                lh = lh + 1;
            }
            //去重后的page数组
            if (fh < lh) {
                for (int i = fh; i <= lh; i++) {
                    pageList.add(i);
                }
            }
            else {
                pageList.add(fh);
            }
        }
        return pageList;
    }

    public static boolean isReviseMode(int mode){
        // Modes 16 to 22 inclusive, the same range configModePaint treats with its darken fill.
        return mode == OFDView.MODE_REVISE_RECT_HIGH_LIGHT
                || mode == OFDView.MODE_REVISE_HIGH_LIGHT
                || mode == OFDView.MODE_REVISE_DELETE_LINE
                || mode == OFDView.MODE_REVISE_INSERT
                || mode == OFDView.MODE_REVISE_REPLACE
                || mode == OFDView.MODE_REVISE_MOVE_OUT
                || mode == OFDView.MODE_REVISE_MOVE_IN;
    }

    public static boolean isNoteMode(String type,String subtype){
        // Case-insensitive match on type "Stamp" and subtype "StickyNote", the same pair
        // getStickyNoteFilter builds; an empty type or subtype gives false.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(subtype)){
            return false;
        }
        return type.equalsIgnoreCase("Stamp") && subtype.equalsIgnoreCase("StickyNote");
    }

    public static boolean isNoteMode(int mode){
        // Modes 50 and 51, which the thumbnail, dash-flag and listener code treat as sticky notes.
        return mode == OFDView.MODE_NOTE_TEXT || mode == OFDView.MODE_NOTE_PEN;
    }

    public static void writeStringToFile(String contents,String dir,String fileName){
        // Replaces the file's content, because FileWriter is opened without append, after creating
        // parent folders; I/O errors are printed, not thrown.
        try {
            File file = new File(dir,fileName);
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(contents);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getSDPath(){
        // Returns "" when external storage is not mounted, so callers must check for an empty
        // path.
        String sdDir = "";
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }

    public static Bitmap getImageFromAssetsFile(Context context)
    {
        // Decodes the bundled asset "testLicense" as an image; null when the asset is missing or
        // not decodable.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        try
        {
            is = am.open("testLicense");

            image = BitmapFactory.decodeStream(is);

            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return image;

    }

    /**
     * 根据资源文件路径读取文本到字符串
     * @param fileName	资源文件的路径
     * @return	读取到的字符串
     */
    public static String readTxtFromAssets(Context context, String fileName){
        // Joins lines with "\n" and adds one after the last line too, whatever line endings the
        // asset used; returns "" when the asset is missing or unreadable.
        String result = "";
        try{
            InputStream is = context.getAssets().open(fileName);
            if(is != null){
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line = null;
                while((line = bufferedReader.readLine()) !=null){
                    result += line + "\n";
                }
                is.close();
            }
        } catch (FileNotFoundException e) {
            Logger.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Logger.d("TestFile", e.getMessage());
        }
        return result;
    }

    /**
     * 获取水印
     * @param context
     * @param width
     * @param height
     * @param content
     * @param typeface
     * @param color
     * @param textSize
     * @param margin
     * @param rotation
     * @return
     */
    public static Bitmap getMarkTextBitmap(Context context, int width, int height, String content, Typeface typeface,
                                           int color, float textSize, float margin, float rotation){
        // Text size is converted from sp and margin from dp. Text is tiled over a square whose
        // side is the bitmap's diagonal, centred on the bitmap, so rotated tiles still reach every
        // corner. Example: 300 × 400 gives a side of 500 and a shift of (-100, -50).
        float fs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
        float fm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics());
        Paint paint;
        Bitmap bitmap = null;
        Rect rect = new Rect();
        int waterMarkMaxLenghth = (int) Math.sqrt(width * width + height * height);
        int contentW;
        int contentH;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fs);
        paint.getTextBounds(content, 0, content.length(), rect);
        contentW = rect.width();
        contentH = rect.height();
        try {
            // ARGB_4444 takes half the memory of ARGB_8888 at lower colour depth; on out-of-memory
            // the partial bitmap is recycled and null returned.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            paint.setColor(color);
            paint.setDither(true); // 获取跟清晰的图像采样
            if(typeface!=null) {
                paint.setTypeface(typeface);
            }
            paint.setFilterBitmap(true);// 过滤一些
            canvas.rotate(rotation, width / 2f, height / 2f);
            canvas.translate((width - waterMarkMaxLenghth) / 2f,
                    (height - waterMarkMaxLenghth) / 2f);
            // Columns step by text width plus margin and rows by text height plus margin; the loop
            // variables are ints, so each compound addition truncates the sum.
            for (int x = 0; x <= waterMarkMaxLenghth; x += contentW + fm) { // 循环
                int count = 0; // 用户计算行数
                for (int y = 0; y <= waterMarkMaxLenghth; y += (fm + contentH)) {
                    //偶数行绘制时不偏移，奇数行向右偏移半个文字宽度
                    if (count % 2 == 0){
                        canvas.drawText(content, x, y, paint);
                    } else {
                        canvas.drawText(content, x + contentW / 2, y, paint);
                    }
                    count ++ ;
                }
            }
            canvas.save();
        } catch (OutOfMemoryError error) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static void setUserInfo(OFDViewCore ofdViewCore, OFDAnnotation ofdAnnotation){
        // Forwards only when the core's parent is an OFDView; otherwise nothing is written.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView) {
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            setUserInfo(ofdView, ofdAnnotation);
        }
    }

    public static void setUserInfo(OFDView ofdView,OFDAnnotation ofdAnnotation){
        String userName = ofdView.getUserName(); String userId = ofdView.getUserID();
        String dataTag = ofdView.getDataTag();
        setUserInfo(userName, userId, dataTag, ofdAnnotation);
    }

    public static void setUserInfo(AnnotationModel annotationModel, OFDAnnotation ofdAnnotation){
        String userName = annotationModel.getCreator(); String userId = annotationModel.getUserId();
        String dataTag = annotationModel.getDataTag();
        setUserInfo(userName, userId, dataTag, ofdAnnotation);
    }

    /**
     * Sets the creator, stamps the current local time as "yyyy.MM.dd HH:mm:ss", and writes the
     * user id and data tag under the "userinfo." keys that getUserId and getdataTag read first,
     * creating the parameter map when absent. Null values are stored as they are.
     */
    private static void setUserInfo(String userName, String userId, String dataTag, OFDAnnotation ofdAnnotation){
        if(ofdAnnotation == null){
            return;
        }
        ofdAnnotation.setCreator(userName);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String currentDate = sf.format(date);
        ofdAnnotation.setLastModDate(currentDate);
        HashMap<String,String> parameter = ofdAnnotation.getParameters();
        if(parameter == null){
            parameter = new HashMap<>();
        }
        parameter.put("userinfo.userid", userId);
        parameter.put("userinfo.datatag", dataTag);
        ofdAnnotation.setParameters(parameter);
    }

    /**
     * 判断当前参数是否是校审批注
     * @param subType
     * @param map
     * @return
     */
    public static boolean isReviseMode(String subType, Map<String, String> map)
    {
        // For the listed subtypes the annotation counts as revise only when "itemrect" is empty,
        // while isStetchMode claims Replace and InsertLine when it is present, so the two checks
        // split those subtypes. The map must not be null for those subtypes.
        boolean flag = false;
        if (!TextUtils.isEmpty(subType)){
            if (subType.equals("RectHighlight") || subType.equals("AddRevisions")
                || subType.equals("DelRevisions") || subType.equals("InsertLine")
                || subType.equals("Replace") || subType.equals("Movedout")
                || subType.equals("MovedIn")){
                String itemrect = map.get("itemrect");
                if (TextUtils.isEmpty(itemrect))
                    flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断当前参数是否是钢印
     * @param subType
     * @param parameter
     * @return
     */
    public static boolean isStetchMode(String subType, Map<String, String> parameter)
    {
        // Null parameters give false. "Exchange" qualifies only with exsubtype "exchange" or
        // "nolinkexchange"; Replace and InsertLine qualify when "itemrect" is present. All
        // matching is case-sensitive.
        if(parameter == null){
            return false;
        }
        boolean flag = false;
        if (!TextUtils.isEmpty(subType)){
            if (subType.equals("Exchange")){
                String exsubtype = parameter.get("exsubtype");
                if (!TextUtils.isEmpty(exsubtype) &&
                        (exsubtype.equals("exchange") ||
                        exsubtype.equals("nolinkexchange")))
                    flag = true;
            }else if ((subType.equals("Replace") ||
                        subType.equals("InsertLine")) &&
                    !TextUtils.isEmpty(parameter.get("itemrect"))){
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 批注是否可移动
     * @param ofdViewCore
     * @param annotationModel
     * @param mode
     * @return
     */
    public static boolean isAnnotationMoveUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel, int mode) {
        // The accepted values 32, 48, 64, 80 and 112 are operate types that getOFDRectDashFlag
        // assigns; the core and model are not consulted, and isAnnotationConfirmUI_2 accepts the
        // same set.
        switch (mode) {
            case 32:
                return true;
            case 48:
                return true;
            case 64:
                return true;
            case 80:
                return true;
            case 112:
                return true;
            default:
                break;
        }
        return false;
    }
    /**
     * 批注是否有操作UI
     * 操作UI：边框、X轴、Y轴、转轴
     * @param ofdViewCore
     * @param annotationModel
     * @param mode
     * @return
     */
    public static boolean isAnnotationConfirmUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel, int mode) {
        switch (mode) {
            case 32:
                return true;
            case 48:
                return true;
            case 64:
                return true;
            case 80:
                return true;
            case 112:
                return true;
            default:
                break;
        }
        return false;
    }
    /**
     * 批注是否显示删除按钮
     * @param ofdViewCore
     * @param annotationModel
     * @return
     */
    public static boolean isAnnotationDeleteUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel) {
        // Only a long-pressed model hides the delete button; every other path, including a null
        // model, returns true.
        if (annotationModel != null){
            if (annotationModel.isLongPress()){
                return false;
            } else if (ofdViewCore.isChangeOperate(annotationModel.getMode())) {
                return true;
            } else if (annotationModel.isNoSave()) {
                return true;
            }
        }
        return true;
    }


    /**
     * 修改尺寸
     * @param ofdViewCore
     * @param annotationModel
     * @param mode
     * @return
     */
    public static boolean isAnnotationScaleUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel, int mode) {
        // Accepts 48, 64, 80 and 112; the zero check only skips the switch.
        if(mode != 0){
            switch (mode) {
                case 48:
                    return true;
                case 64:
                    return true;
                case 80:
                    return true;
                case 112:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 修改宽度
     * @param ofdViewCore
     * @param annotationModel
     * @param mode
     * @return
     */
    public static boolean isAnnotationWidthScaleUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel, int mode) {
        // Only 112, the type assigned to mode 39.
        if(mode != 0){
            switch (mode) {
                case 112:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
    /**
     * 旋转
     * @param ofdViewCore
     * @param annotationModel
     * @param mode
     * @return
     */
    public static boolean isAnnotationRotateUI_2(OFDViewCore ofdViewCore, AnnotationModel annotationModel, int mode) {
        // Only 48, the type assigned to modes 8 and 9.
        if(mode != 0){
            switch (mode) {
                case 48:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public static boolean isReadOnly(OFDViewCore ofdViewCore, OFDAnnotation ofdAnnotation, OnEraserAnnotationListener listener){
        // Forwards only when the core's parent is an OFDView; otherwise the annotation is treated
        // as editable.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return isReadOnly(ofdView, ofdAnnotation, listener);
        }
        return false;
    }

    public static boolean isReadOnly(OFDView ofdView, OFDAnnotation ofdAnnotation, OnEraserAnnotationListener listener){
        // Checks in order: a read-only view, a "SignName" annotation with confirm "1", the
        // annotation's own flag, "locked" or "sw_readonly" set to "true", then ownership, which is
        // waived when a listener is supplied, and finally visibility. Any hit makes it read-only.
        Map<String,String> parameter = ofdAnnotation.getParameters();
        if(ofdView.isReadOnlyMode()){
            return true;
        }
        if(ofdAnnotation.getSubtype().equals("SignName") && parameter != null && "1".equals(parameter.get("confirm"))){
            return true;
        }
        if(ofdAnnotation.isReadOnly()){
            return true;
        }
        if(parameter != null && "true".equals(parameter.get("locked"))){
            return true;
        }
        if(parameter != null && "true".equals(parameter.get("sw_readonly"))){
            return true;
        }
        if(!userIdDataTag(ofdAnnotation, ofdView) && listener == null){
            return true;
        }
        return !ofdAnnotation.isVisible();
    }

    public static boolean userIdDataTag(OFDAnnotation annot, OFDViewCore ofdViewCore){
        // Forwards only when the core's parent is an OFDView; otherwise ownership is denied.
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return userIdDataTag(annot, ofdView);
        }else {
            return false;
        }
    }
    public static boolean userIdDataTag(OFDAnnotation annot, OFDView ofdView){
        HashMap<String,String> parameter = annot.getParameters();
        // The annotation's mode comes from DataWrapper, so the admin check uses the same mode
        // numbers as AnnotationModel.
        int type = DataWrapper.getOFDAnnotationMode(annot);
        return userIdDataTag(type,parameter,ofdView);
    }

    public static boolean userIdDataTag(AnnotationModel annot, OFDViewCore ofdViewCore){
        if(ofdViewCore.getParent() != null && ofdViewCore.getParent() instanceof OFDView){
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            return userIdDataTag(annot, ofdView);
        }else {
            return false;
        }
    }
    public static boolean userIdDataTag(AnnotationModel annot, OFDView ofdView){
        HashMap<String,String> parameter = annot.getParameters();
        int type = annot.getMode();
        return userIdDataTag(type,parameter,ofdView);
    }

    /**
     * Admin mode for the type grants access outright. Otherwise the stored user id and data tag,
     * each read with the same key fallback as getUserId and getdataTag, must equal the view's,
     * with null and "" counted as equal. Example: {"userID": "u1"} against view user "u1", no data
     * tag on either side, gives true. With no parameters at all, access needs the view to have
     * neither.
     */
    public static boolean userIdDataTag(int type,Map<String,String> parameter, OFDView ofdView){
        // 管理模式
        if(ofdView.isAdminMode(type)){
            return true;
        }
        // 正常模式
        String userId = ofdView.getUserID();
        String dataTag = ofdView.getDataTag();
        if(parameter != null) {
            String _userId = parameter.get("userinfo.userid");
            if (TextUtils.isEmpty(_userId)) {
                _userId = parameter.get("userID");
            }
            String _dataTag = parameter.get("userinfo.datatag");
            if (TextUtils.isEmpty(_dataTag)) {
                _dataTag = parameter.get("dataTag");
            }
            Logger.d("userIdDataTag", "uid " + userId + " " + _userId);
            if (!equalString(_userId, userId)) {
                return false;
            }
            if (!equalString(_dataTag, dataTag)) {
                return false;
            }
        }else{
            if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(dataTag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null and "" are interchangeable; otherwise plain equals. Example: (null, "") gives true and
     * ("a", null) false.
     */
    public static boolean equalString(String one, String two){
        if(TextUtils.isEmpty(one) && TextUtils.isEmpty(two)) return true;
        if(!TextUtils.isEmpty(one)){
            if(one.equals(two)) return true;
        }else if(!TextUtils.isEmpty(two)){
            if(two.equals(one)) return true;
        }
        return false;
    }

    /**
     * byte数组转换成文件
     *
     * @param bytes    需要保存文件的byte数组
     * @param path     存储的路径（不包含文件名）
     * @param fileName 存储的文件名（需要后缀）
     * @return 返回文件绝对路径
     */
    public static String bytesToFile(byte[] bytes, String path, String fileName) {
        // Writes the whole array through the ranged overload.
        return bytesToFile(bytes, 0, bytes.length, path, fileName);
    }

    public static String bytesToFile(byte[] bytes, int off, int len, String path, String fileName) {
        // Creates the folder and file when missing and overwrites the content. Closing the
        // buffered stream also closes fos, so the second close has nothing left to do; errors are
        // printed, not thrown.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File out = null;
        try {
            File dir = new File(path);
            out = new File(path +"/"+ fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!out.exists()) {
                out.createNewFile();
            }
            fos = new FileOutputStream(out);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes, off, len);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (out != null) {
            return out.getAbsolutePath();
        }
        return null;
    }
    /**
     * 将InputStream写入指定路径的文件中：<br>
     * |如果文件不存在则新建一个文件
     *
     * @param resource InputStream
     * @param file 指定文件
     */
    public static void copy(InputStream resource, File file) throws IOException {
        // Streams in 4 KB chunks and closes both streams, input first; the nested finally still
        // closes the output if closing the input throws. The target is created or truncated.
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = resource.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                if (resource != null) {
                    resource.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
    /**
     * 将assets中的“testLicense”复制到外部文件目录
     *
     * @param context
     * @return 返回生成的文件，失败时返回null
     */
    public static File waterFromAsset(Context context) {
        // Copies the asset into ofdwater/testLicense under the app's external files folder,
        // replacing any earlier copy; null on I/O failure.
        File licenseFile = new File(context.getExternalFilesDir(null), "/ofdwater/testLicense");
        try {
            if (!licenseFile.exists()) {
                licenseFile.getParentFile().mkdirs();
                licenseFile.createNewFile();
            }
            copy(context.getAssets().open("testLicense"), licenseFile);
        } catch (IOException e) {
            licenseFile = null;
            e.printStackTrace();
        }
        return licenseFile;
    }

    /**
     * 显示键盘
     */
    public static void showSoftInput(Context context) {
        // toggleSoftInput switches the keyboard's state, so calling it while the keyboard is up
        // hides it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context context) {
        // context must be an Activity or the cast throws; nothing happens while the window has no
        // decor view or token.
        View localView = ((Activity) context).getWindow().peekDecorView();
        if (localView != null && localView.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    public static String getTextFragmentlist(AnnotationModel annotationModel){
        // Uses the model's new fragments; only when those are absent and the mode is 33 does it
        // fall back to the empty-fragment list, otherwise "".
        if(annotationModel == null){
            return "";
        }
        String returnValue = "";
        List<TextFragment> txtFrag = annotationModel.getNewFragments();
        if (txtFrag != null && txtFrag.size() != 0){
            returnValue = getTextFragmentlist(txtFrag);
        } else {
            if(annotationModel.getMode() == OFDView.MODE_AREA_TEXT) {
                returnValue = getTextFragmentlist(annotationModel.getEmptyTextFragment());
            }
        }
        return returnValue;
    }

    public static String getTextFragmentlist(List<TextFragment> txtFrag){
        // Builds a <fragmentlist> element with one self-closing <fragment> per entry; content and
        // font name go through getStringWithoutNull so quotes and angle brackets cannot break the
        // attributes. An empty list gives "".
        if (txtFrag == null || txtFrag.size() == 0){
            return "";
        }
        StringBuffer frames = new StringBuffer("<fragmentlist>");
        for (int i = 0 ; i < txtFrag.size() ; i++){
            TextFragment textFragment = txtFrag.get(i);
            frames.append(" <fragment");
            frames.append(" content=" + "\"" + getStringWithoutNull(textFragment.getContent()) + "\"");
            frames.append(" fontSize=" + "\"" + String.valueOf(textFragment.getFontSize()) + "\"");
            frames.append(" fontBold=" + "\"" + String.valueOf(textFragment.isFontBold()) + "\"");
            frames.append(" blockIndex=" + "\"" + textFragment.getBlockIndex() + "\"");
            frames.append(" fontUnderline=" + "\"" + String.valueOf(textFragment.isFontUnderline()) + "\"");
            frames.append(" fontItalic=" + "\"" + String.valueOf(textFragment.isFontItalic()) + "\"");
            int fontColor = textFragment.getFontColor();
            int backgroundColor = textFragment.getBackgroundColor();

            // Colours are written as #AARRGGBB with two lowercase hex digits per channel. Example:
            // opaque red 0xFFFF0000 gives "#ffff0000".
            frames.append(" fontColor=" + "\"" + String.format("#%02x%02x%02x%02x", Color.alpha(fontColor), Color.red(fontColor), Color.green(fontColor), Color.blue(fontColor)) + "\"");
            frames.append(" backgroundColor=" + "\"" + String.format("#%02x%02x%02x%02x", Color.alpha(backgroundColor), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)) + "\"");
            frames.append(" fontName=" + "\"" + getStringWithoutNull(textFragment.getFontName()) + "\"");
            frames.append("/>");
        }
        frames.append(" </fragmentlist>");
        return frames.toString();
    }

    /**
     * 计算四个点的坐标
     *
     * @param ofdRectF
     * @return
     */
    public static String getVertices(int mode, OFDRectF ofdRectF) {
        // Modes 10 and 11 store two points, "left top right bottom"; every other mode stores four
        // corners from the top-left going right: (l, t) (r, t) (r, b) (l, b). deserializeVertices
        // reads both forms back, taking bottom from the sixth number of the eight.
        if (ofdRectF == null) {
            return null;
        }
        StringBuffer vertices = new StringBuffer();
        if (mode == OFDView.MODE_LINE || mode == OFDView.MODE_ARROW) {
            vertices.append(ofdRectF.left).append(" ").append(ofdRectF.top).append(" ")
                    .append(ofdRectF.right).append(" ").append(ofdRectF.bottom);
        } else {
            vertices.append(ofdRectF.left).append(" ").append(ofdRectF.top).append(" ")
                    .append(ofdRectF.right).append(" ").append(ofdRectF.top).append(" ").append(ofdRectF.right)
                    .append(" ").append(ofdRectF.bottom).append(" ")
                    .append(ofdRectF.left).append(" ").append(ofdRectF.bottom);
        }
        return vertices.toString();
    }

    public static String getVertices(int mode, OFDRectF ofdRectF, AnnotationModel annotationModel) {
        if (ofdRectF == null) {
            return null;
        }
        StringBuffer vertices = new StringBuffer();
        // Mode 48 writes bottom-left, top-left, bottom-right, top-right and a key point 5 right of
        // the top-right corner. Mode 49 writes a small triangle near the bottom centre (apex 1.75
        // above bottom, base corners 1.5 either side at 0.5 above bottom), a point midway up, the
        // top centre, and a key point 5 right of the top centre. The key point is also stored on
        // the model; other modes give "".
        if (mode == OFDView.MODE_REPLACE) {
            PointF keyPoint = new PointF(ofdRectF.right + 5, ofdRectF.top);
            annotationModel.setKeyPoint(keyPoint);
            vertices.append(ofdRectF.left).append(" ").append(ofdRectF.bottom).append(" ").append(ofdRectF.left)
                    .append(" ").append(ofdRectF.top).append(" ").append(ofdRectF.right).append(" ")
                    .append(ofdRectF.bottom).append(" ").append(ofdRectF.right).append(" ")
                    .append(ofdRectF.top).append(" ").append(keyPoint.x).append(" ").append(keyPoint.y);
        } else if (mode == OFDView.MODE_INSERT) {
            PointF keyPoint = new PointF(ofdRectF.centerX() + 5, ofdRectF.top);
            annotationModel.setKeyPoint(keyPoint);
            vertices.append(ofdRectF.centerX()).append(" ").append(ofdRectF.bottom - 1.75f).append(" ")
                    .append(ofdRectF.centerX() - 1.5f).append(" ").append(ofdRectF.bottom - 0.5f).append(" ")
                    .append(ofdRectF.centerX() + 1.5f).append(" ").append(ofdRectF.bottom - 0.5f).append(" ")
                    .append(ofdRectF.centerX()).append(" ").append(
                    ((ofdRectF.top + ofdRectF.bottom) - 1.75f) / 2).append(" ")
                    .append(ofdRectF.centerX()).append(" ").append(ofdRectF.top).append(" ")
                    .append(keyPoint.x).append(" ").append(keyPoint.y).append(" ");
        }
        return vertices.toString();
    }

    /**
     * 计算折线各点的坐标
     *
     * @param ofdRectF
     * @return
     */
    public static String getVertices(int mode, OFDRectF ofdRectF, float linePointW, float halfWidth, float lineHeight) {
        if (ofdRectF == null) {
            return null;
        }
        StringBuffer vertices = new StringBuffer();
        // Mode 46 writes five points: top-left, across to linePointW, down through lineHeight to
        // the bottom, then to bottom-right. Mode 47 continues from (linePointW, bottom) to
        // halfWidth, up through lineHeight to the top and ends at top-right, eight points in all.
        // linePointW and halfWidth are x values and lineHeight a y value; other modes give "".
        if(mode == OFDView.MODE_SWAP_ADJOIN){
            vertices.append(ofdRectF.left).append(" ").append(ofdRectF.top).append(" ").append(linePointW).append(" ")
                    .append(ofdRectF.top).append(" ").append(linePointW).append(" ").append(lineHeight)
                    .append(" ").append(linePointW).append(" ").append(ofdRectF.bottom).append(" ")
                    .append(ofdRectF.right).append(" ").append(ofdRectF.bottom).append(" ");
        } else if (mode == OFDView.MODE_SWAP_NO_ADJOIN){
            vertices.append(ofdRectF.left).append(" ").append(ofdRectF.top).append(" ").append(linePointW).append(" ")
                    .append(ofdRectF.top).append(" ").append(linePointW).append(" ").append(lineHeight)
                    .append(" ").append(linePointW).append(" ").append(ofdRectF.bottom).append(" ")
                    .append(halfWidth).append(" ").append(ofdRectF.bottom).append(" ").append(halfWidth)
                    .append(" ").append(lineHeight).append(" ").append(halfWidth).append(" ").append(ofdRectF.top)
                    .append(" ").append(ofdRectF.right).append(" ").append(ofdRectF.top).append(" ");
        }
        return vertices.toString();
    }

    /**
     * 计算批注框各点的坐标
     */
    public static String getNoteVertices(AnnotationModel annotationModel){
        // Needs calcuNoteBoxAnnotation to have run on the same set, saved or temporary, since it
        // reads the elbow and edge points that method stores; null otherwise. Order: anchor,
        // elbow, edge point, then eight points clockwise round the box from top-left, corners and
        // edge midpoints alternating, ending at the left midpoint.
        OFDRectF bounds;
        float pointX;
        float pointY;
        PointF noteBoxCenter;
        PointF noteBoxStart;
        if(annotationModel.isTempChange()){
            bounds = annotationModel.getTemNoteBoundary();
            pointX = annotationModel.getTemPointX();
            pointY = annotationModel.getTemPointY();
            noteBoxCenter = annotationModel.getTempNoteBoxCenter();
            noteBoxStart = annotationModel.getTempNoteBoxStart();
        }else{
            bounds = annotationModel.getNoteBoundary();
            pointX = annotationModel.getPointX();
            pointY = annotationModel.getPointY();
            noteBoxCenter = annotationModel.getNoteBoxCenter();
            noteBoxStart = annotationModel.getNoteBoxStart();
        }
        if(bounds == null || noteBoxCenter == null || noteBoxStart == null){
            return null;
        }
        return new StringBuffer().append(pointX).append(" ").append(pointY).append(" ")
                .append(noteBoxCenter.x).append(" ").append(noteBoxCenter.y).append(" ")
                .append(noteBoxStart.x).append(" ").append(noteBoxStart.y).append(" ")
                .append(bounds.left).append(" ").append(bounds.top).append(" ")
                .append(bounds.centerX()).append(" ").append(bounds.top).append(" ")
                .append(bounds.right).append(" ").append(bounds.top).append(" ")
                .append(bounds.right).append(" ").append(bounds.centerY()).append(" ")
                .append(bounds.right).append(" ").append(bounds.bottom).append(" ")
                .append(bounds.centerX()).append(" ").append(bounds.bottom).append(" ")
                .append(bounds.left).append(" ").append(bounds.bottom).append(" ")
                .append(bounds.left).append(" ").append(bounds.centerY()).append(" ").toString();
    }

    /**
     * 根据参数获取批注的实际区域
     *
     * @param ofdAnnotation
     * @return
     */
    public static OFDRectF getRealBoundary(OFDAnnotation ofdAnnotation) {
        // For subtypes other than InsertLine, MovedIn and NoteBox, the "Vertices" parameter takes
        // precedence, then the sX/sY/eX/eY set, then the stored boundary. Non-numeric coordinate
        // text throws NumberFormatException from Float.valueOf.
        Map<String, String> map = ofdAnnotation.getParameters();
        String subtype = ofdAnnotation.getSubtype();
        if (map != null && !"InsertLine".equalsIgnoreCase(subtype) && !"MovedIn".equalsIgnoreCase(subtype) && !"NoteBox".equalsIgnoreCase(subtype)) {
            String vertices = map.get("Vertices");
            OFDRectF ofdRectF = deserializeVertices(vertices);
            if (ofdRectF == null) {
                String sX = map.get("sX");
                String sY = map.get("sY");
                String eX = map.get("eX");
                String eY = map.get("eY");
                if(TextUtils.isEmpty(sX) || TextUtils.isEmpty(sY) || TextUtils.isEmpty(eX) || TextUtils.isEmpty(eY)){
                    return ofdAnnotation.getBoundary();
                }
                float left = Float.valueOf(map.get("sX"));
                float top = Float.valueOf(map.get("sY"));
                float right = Float.valueOf(map.get("eX"));
                float bottom = Float.valueOf(map.get("eY"));
                ofdRectF = new OFDRectF(left, top, right, bottom);
            }
            return ofdRectF;
        } else {
            return ofdAnnotation.getBoundary();
        }
    }
    public static String stickyBoundaryToStr(OFDRectF ofdRectF){
        // Writes "x,y,width,height", which getStickyRealBoundary reverses. Example: "10,20,30,40"
        // becomes (10, 20, 40, 60).
        if(ofdRectF != null){
            return ofdRectF.left + ","
                    + ofdRectF.top + ","
                    + ofdRectF.width() + ","
                    + ofdRectF.height();
        }
        return null;
    }

    public static OFDRectF getStickyRealBoundary(String string){
        // Anything other than four comma-separated numbers, or a parse error, gives null.
        try {
            if(!TextUtils.isEmpty(string)){
                String[] strings = string.split(",");
                if(strings.length == 4){
                    float modelX = Float.valueOf(strings[0]);
                    float modelY = Float.valueOf(strings[1]);
                    float modelWidth = Float.valueOf(strings[2]);
                    float modelHeight = Float.valueOf(strings[3]);
                    return new OFDRectF(modelX,modelY,modelX + modelWidth,modelY + modelHeight);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析顶点字符串为矩形
     *
     * @param
     * @return
     */
    public static OFDRectF deserializeVertices(String ofdAnnotation) {
        // Accepts the two forms getVertices writes; any other count of space-separated values
        // gives null, while a non-numeric value throws.
        if (TextUtils.isEmpty(ofdAnnotation)) {
            return null;
        } else {
            String[] parts = ofdAnnotation.split(" ");
            if (parts.length == 8) {
                float left = Float.valueOf(parts[0]);
                float top = Float.valueOf(parts[1]);
                float right = Float.valueOf(parts[2]);
                float bottom = Float.valueOf(parts[5]);
                OFDRectF ofdRectF = new OFDRectF(left, top, right, bottom);
                return ofdRectF;
            } else if (parts.length == 4) {
                float left = Float.valueOf(parts[0]);
                float top = Float.valueOf(parts[1]);
                float right = Float.valueOf(parts[2]);
                float bottom = Float.valueOf(parts[3]);
                OFDRectF ofdRectF = new OFDRectF(left, top, right, bottom);
                return ofdRectF;
            }
            return null;
        }
    }

    public static Paint getTriPaint(int color, boolean isFill, float noteBoxWidth){
        // Stroke width applies only in STROKE style; a filled paint ignores it.
        Paint tmpPain = new Paint();
        tmpPain.setColor(color);
        if (isFill) {//填充，实心
            tmpPain.setStyle(Paint.Style.FILL);
        } else {//空心
            tmpPain.setStyle(Paint.Style.STROKE);
        }
        tmpPain.setAntiAlias(true);
        tmpPain.setStrokeWidth(noteBoxWidth);
        return tmpPain;
    }


    /**
     * 根据原始坐标位置判断，左上角决定所在坐标
     *
     * @param originalRect
     * @return
     */
    public static OFDRectF getOFDRect(OFDRectF originalRect) {
        // Normalises a rect given in any direction so left ≤ right and top ≤ bottom. Example: (10,
        // 5, 2, 1) becomes (2, 1, 10, 5).
        OFDRectF ofdRectF = new OFDRectF(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        if (originalRect.width() < 0) {
            ofdRectF.left = originalRect.right;
            ofdRectF.right = originalRect.left;
        }
        if (originalRect.height() < 0) {
            ofdRectF.top = originalRect.bottom;
            ofdRectF.bottom = originalRect.top;
        }
        return ofdRectF;
    }

    /**
     * 判断两个矩形是否相交的方法
     *
     * @param rect1
     * @param rect2
     * @return 如果相交返回true
     */
    public static boolean isIntersect(RectF rect1, Rect rect2) {
        // Inclusive: rects that share only an edge count as intersecting; the three overloads
        // differ only in their types.
        if (rect1.left > rect2.right || rect1.right < rect2.left || rect1.top > rect2.bottom || rect1.bottom < rect2.top) {
            return false;
        }
        return true;
    }

    /**
     * 判断两个矩形是否相交的方法
     *
     * @param rect1
     * @param rect2
     * @return 如果相交返回true
     */
    public static boolean isIntersect(OFDRectF rect1, OFDRectF rect2) {
        if (rect1.left > rect2.right || rect1.right < rect2.left || rect1.top > rect2.bottom || rect1.bottom < rect2.top) {
            return false;
        }
        return true;
    }

    /**
     * 判断两个矩形是否相交的方法
     *
     * @param rect1
     * @param rect2
     * @return 如果相交返回true
     */
    public static boolean isIntersect(RectF rect1, RectF rect2) {
        if (rect1.left > rect2.right || rect1.right < rect2.left || rect1.top > rect2.bottom || rect1.bottom < rect2.top) {
            return false;
        }
        return true;
    }

    /**
     * 获得翻转后的新图片(水平翻转或垂直翻转)
     *
     * @param originBitmap 原图
     * @param horizontal   水平翻转
     * @param vertical     垂直翻转
     * @return new Bitmap
     */
    public static Bitmap horverImage(Bitmap originBitmap, boolean horizontal, boolean vertical) {
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();

        // Both flags together equal a 180° turn; with neither, the matrix stays identity.
        // createBitmap places the flipped pixels in a bitmap of the same size.
        Matrix matrix = new Matrix();
        if (horizontal && vertical) {
            matrix.postScale(-1, -1);
        } else if (horizontal) {
            matrix.postScale(-1, 1); //水平翻转
        } else if (vertical) {
            matrix.postScale(1, -1); // 垂直翻转
        }
        return Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 文本是否一致（都为空也视为一致）
     * @param match
     * @param target
     * @return
     */
    public static boolean isTextMatch(String match, String target) {
        // Same outcome as equalString: two empty or null values match, one empty and one not do
        // not, otherwise exact equals.
        boolean flag = false;
        if (TextUtils.isEmpty(match) || TextUtils.isEmpty(target)) {
            if (TextUtils.isEmpty(match) && TextUtils.isEmpty(target)) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (target.equals(match))
                flag = true;
        }
        return flag;
    }

    public static boolean isNumeric(String str){
        // BigDecimal parses first, so text it rejects, such as "abc" or " 12", gives false; its
        // toString must then match an optional minus, digits and an optional decimal part.
        // Scientific forms fail the pattern: "1e3" becomes "1E+3" and gives false, while "12.50"
        // stays "12.50" and gives true.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        String target = "";
        try{
           target = new BigDecimal(str).toString();
        }catch (Exception e){
            return false;
        }
        if(pattern.matcher(target).matches()){
            return true;
        }else {
            return false;
        }
    }

    public static List<Integer> removeRepet(List<Integer> mList){
        // Keeps the first occurrence of each value in order; contains makes the work quadratic in
        // the list size.
        List<Integer> tmpList = new ArrayList<>(mList.size());
        for (int i = 0; i < mList.size(); i++) {
            Integer str = mList.get(i);
            if (!tmpList.contains(str)) {
                tmpList.add(str);
            }
        }
        return tmpList;
    }

    public static OFDRectF getRectFByItemRectFString(String rectString){
        // Expects "left,top,right,bottom"; a count other than four gives null and a bad number
        // throws.
        String[] rectStrings = rectString.split(",");
        if(rectStrings == null || rectStrings.length != 4){
            return null;
        }
        return new OFDRectF(Float.parseFloat(rectStrings[0]),Float.parseFloat(rectStrings[1]),Float.parseFloat(rectStrings[2]),Float.parseFloat(rectStrings[3]));
    }

    /**
     * 判断是否是EBEN设备
     * @return
     */
    public static boolean isEbenDevice(){
        boolean flag = false;
        try {
            // Reads ro.product.model through the hidden SystemProperties class by reflection and
            // tests it for a fixed model substring; any reflection failure yields false.
            String model = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.product.model");
            if(!TextUtils.isEmpty(model) && model.contains("EBEN")){
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static IOException getThrowable(String message, String error){
        // The mapped code travels as the cause's message, so callers read it with
        // getCause().getMessage().
        int errorCode = getError(error);
        IOException exception = new IOException(message,new Throwable(String.valueOf(errorCode)));
        return exception;
    }

    /**
     * 将底层返回的错误码转换为对外的错误码
     */
    public static int getError(String errStr){
        // Branches are tested in order and the first match wins, so a code listed twice takes the
        // earlier branch: 39 yields -46. An empty string or an unmapped code gives -1, and
        // non-numeric text throws NumberFormatException.
        int n = 0;
        String error = "-1";
        if (!TextUtils.isEmpty(errStr)){
            n = Integer.parseInt(errStr);
            if (n == 0) {
                error = "0";
            } else if (n == 1) {
                error = "1";
            } else if (n == -1) {
                error = "-1";
            } else if (n == -2) {
                error = "-2";
            } else if (n == -4) {
                error = "-3";
            } else if (n == -5) {
                error = "-4";
            } else if (n == -6){
                error = "-5";
            } else if (n == -8 || n == 1401){
                error = "-6";
            } else if (n == -9 || n == 1402){
                error = "-7";
            } else if (n == -10 || n == 1403){
                error = "-8";
            } else if (n == -11 || n == 1404){
                error = "-9";
            } else if (n == -12 || n == 1405){
                error = "-10";
            } else if (n == -13 || n == 1406){
                error = "-11";
            } else if (n == -14 || n == 1407){
                error = "-12";
            } else if (n == -15 || n == 1408){
                error = "-13";
            } else if (n == -100 || n == 1409){
                error = "-14";
            } else if (n == -101 || n == 1410){
                error = "-15";
            } else if (n == -601){
                error = "-16";
            } else if (n == -602){
                error = "-17";
            } else if (n == -603){
                error = "-18";
            } else if (n == -604){
                error = "-19";
            } else if (n == 256 || n == 4374){
                error = "-20";
            } else if (n == 2 || n == 4371){
                error = "-21";
            } else if (n == 3){
                error = "-22";
            } else if (n == 4){
                error = "-23";
            } else if (n == 5){
                error = "-24";
            } else if (n == 6){
                error = "-25";
            } else if (n == 7){
                error = "-26";
            } else if (n == 8){
                error = "-27";
            } else if (n == 9){
                error = "-28";
            } else if (n == 16){
                error = "-29";
            } else if (n == 17){
                error = "-30";
            } else if (n == 18){
                error = "-31";
            } else if (n == 19){
                error = "-32";
            } else if (n == 20){
                error = "-33";
            } else if (n == 21){
                error = "-34";
            } else if (n == 22){
                error = "-35";
            } else if (n == 23){
                error = "-36";
            } else if (n == 24 || n == 4373){
                error = "-37";
            } else if (n == 25){
                error = "-38";
            } else if (n == 32){
                error = "-39";
            } else if (n == 33){
                error = "-40";
            } else if (n == 34){
                error = "-41";
            } else if (n == 35){
                error = "-42";
            } else if (n == 36){
                error = "-43";
            } else if (n == 37){
                error = "-44";
            } else if (n == 38){
                error = "-45";
            } else if (n == 39){
                error = "-46";
            } else if (n == 40){
                error = "-47";
            } else if (n == 41){
                error = "-48";
            } else if (n == 48){
                error = "-49";
            } else if (n == 49){
                error = "-50";
            } else if (n == 50){
                error = "-51";
            } else if (n == 51){
                error = "-52";
            } else if (n == 52){
                error = "-53";
            } else if (n == 53){
                error = "-54";
            } else if (n == 54){
                error = "-55";
            } else if (n == 55 || n == 4370){
                error = "-56";
            } else if (n == 56){
                error = "-57";
            } else if (n == 57){
                error = "-58";
            } else if (n == 64){
                error = "-59";
            } else if (n == 65){
                error = "-60";
            } else if (n == 66){
                error = "-61";
            } else if (n == 67){
                error = "-62";
            } else if (n == 68){
                error = "-63";
            } else if (n == 69){
                error = "-64";
            } else if (n == 70){
                error = "-65";
            } else if (n == 71){
                error = "-66";
            } else if (n == 72){
                error = "-67";
            } else if (n == 73){
                error = "-68";
            } else if (n == 80){
                error = "-69";
            } else if (n == 81){
                error = "-70";
            } else if (n == 82){
                error = "-71";
            } else if (n == 83){
                error = "-72";
            } else if (n == 84){
                error = "-73";
            } else if (n == 85){
                error = "-74";
            } else if (n == 86){
                error = "-75";
            } else if (n == 87){
                error = "-76";
            } else if (n == 88){
                error = "-77";
            } else if (n == 89){
                error = "-78";
            } else if (n == 96){
                error = "-79";
            } else if (n == 97){
                error = "-80";
            } else if (n == 98){
                error = "-81";
            } else if (n == 99){
                error = "-82";
            } else if (n == 100 || n == 4384){
                error = "-83";
            } else if (n == 101 || n == 4385){
                error = "-84";
            } else if (n == 102 || n == 4386){
                error = "-85";
            } else if (n == 103 || n == 4387){
                error = "-86";
            } else if (n == 104){
                error = "-87";
            } else if (n == 105){
                error = "-88";
            } else if (n == 112){
                error = "-89";
            } else if (n == 4372){
                error = "-90";
            } else if (n == 4375){
                error = "-91";
            } else if (n == 4376){
                error = "-92";
            } else if (n == 4377){
                error = "-93";
            } else if (n == 4388){
                error = "-94";
            } else if (n == 4389){
                error = "-95";
            } else if (n == 58){
                error = "-96";
            } else if (n == 59 || n == 39){
                error = "-97";
            } else if (n == -3){
                error = "-98";
            } else if (n == 60){
                error = "-99";
            } else if (n == 61){
                error = "-100";
            } else if (n == 62){
                error = "-101";
            } else if (n == 63){
                error = "-102";
            } else if (n == 200){
                error = "-103";
            } else if (n == 1024){
                error = "-104";
            } else if (n == 1025){
                error = "-105";
            } else if (n == 1026 || n == 1224 || n == 1225 || n == 1226 || n == 1227){
                error = "-106";
            } else if (n == 1027){
                error = "-107";
            } else if (n == 1028){
                error = "-108";
            } else if (n == 1029){
                error = "-109";
            } else if (n == 1030){
                error = "-110";
            } else if (n == 1031){
                error = "-111";
            } else if (n == 1032){
                error = "-112";
            } else if (n == 1033){
                error = "-113";
            } else if (n == 1034){
                error = "-114";
            } else if (n == 1035){
                error = "-115";
            } else if (n == 1036){
                error = "-116";
            } else if (n == 1037){
                error = "-117";
            } else if (n == 1038){
                error = "-118";
            } else if (n == 1039){
                error = "-119";
            } else if (n == 1040){
                error = "-120";
            } else if (n == 1124){
                error = "-121";
            } else if (n == 1125){
                error = "-122";
            } else if (n == 1324){
                error = "-123";
            } else if (n == 1325){
                error = "-124";
            } else if (n == 1326){
                error = "-125";
            } else if (n == 1327){
                error = "-126";
            } else if (n == -605){
                error = "-127";
            }
        }
        return Integer.parseInt(error);
    }

    public static float getPoint(float size,int rate,double width,double floatPoint){
        // Equals size × rate × floatPoint / width. Example: size 10, rate 2, width 100 and
        // floatPoint 5 give 1.
        return size * rate / (float)(width/floatPoint);
    }

    public static float joiningTogether(int bigPart, int smallPart) {
        // Joins the ints as bigPart plus smallPart hundredths and multiplies by 1.524; dividing by
        // 100.0 keeps the fraction. Example: 3 and 25 give 3.25 × 1.524, about 4.953.
        float far = (float) (smallPart / 100.0);
        float time = (bigPart + far);
        return (float) (time * 1.52400);
    }

    public static void forEachAnnotationStateListener(List<AnnotationStateListener> listeners){
        if(listeners != null){
            // Calls onAnnotFinish on each listener, such as those updateListener returns; a null
            // list is ignored.
            for (AnnotationStateListener listener : listeners){
                listener.onAnnotFinish();
            }
        }
    }

    public static void forEachAnnotationNoteStateListener(List<AnnotationStateListener> listeners){
        if(listeners != null){
            // Same as forEachAnnotationStateListener but fires onNoteFinish, the event sticky-note
            // listeners wait for.
            for (AnnotationStateListener listener : listeners){
                listener.onNoteFinish();
            }
        }
    }

    public static boolean isBitmapEmpty(Bitmap bitmap){
        // Compares with a freshly created bitmap of the same size and config, which is blank, so
        // empty means every pixel is fully transparent; the temporary bitmap is recycled before
        // returning.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        boolean flag = bitmap.sameAs(resultBitmap);
        recycleBitmap(resultBitmap);
        return flag;
    }

    public static void getStickyNoteFilter(List<AType> aTypeList){
        // Appends the Stamp/StickyNote pair that isNoteMode(String, String) recognises; a null
        // list is left alone.
        if(aTypeList == null){
            return;
        }
        AType aType = new AType();
        aType.setType("Stamp");
        aType.setSubType("StickyNote");
        aTypeList.add(aType);
    }

    public static AnnotationStateListener updateListener(OFDViewCore ofdViewCore, AnnotationModel annotationModel){
        int mode = annotationModel.getMode();
        // For the listed modes the model is flagged to draw on top and added to the core's top
        // list; other modes get null and nothing changes.
        if(mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT && mode != OFDView.MODE_EQUAL_SCALE_TEXT
                && mode != OFDView.MODE_HIGH_LIGHT && mode != OFDView.MODE_UNDER_LINE && mode != OFDView.MODE_DELETE_LINE && mode != OFDView.MODE_WAVE_LINE
                && mode != OFDView.MODE_RECTANGLE && mode != OFDView.MODE_OVAL && mode != OFDView.MODE_LINE && mode != OFDView.MODE_ARROW
                && mode != OFDView.MODE_INSERT_PIC
                && mode != OFDView.MODE_REVISE_HIGH_LIGHT && mode != OFDView.MODE_REVISE_REPLACE && mode != OFDView.MODE_REVISE_DELETE_LINE && mode != OFDView.MODE_REVISE_MOVE_OUT
                && mode != OFDView.MODE_REVISE_RECT_HIGH_LIGHT && mode != OFDView.MODE_REVISE_INSERT && mode != OFDView.MODE_REVISE_MOVE_IN
                && mode != OFDView.MODE_INSERT){
            return null;
        }
        annotationModel.setTopDraw(true);
        ofdViewCore.addTopAnnotationModel(annotationModel);
        // The listener undoes the registration on the matching event: modes 50 and 51 on
        // onNoteFinish, all others on onAnnotFinish. The mode is read again inside each callback,
        // so a mode changed in the meantime decides which event removes the model.
        return new AnnotationStateListener() {
            @Override
            public void onAnnotFinish() {
                int mode = annotationModel.getMode();
                if(mode != OFDView.MODE_NOTE_PEN
                        && mode != OFDView.MODE_NOTE_TEXT){
                    ofdViewCore.removeTopAnnotationModel(annotationModel);
                }
            }

            @Override
            public void onNoteFinish() {
                int mode = annotationModel.getMode();
                if(mode == OFDView.MODE_NOTE_PEN
                        || mode == OFDView.MODE_NOTE_TEXT){
                    ofdViewCore.removeTopAnnotationModel(annotationModel);
                }
            }
        };
    }
}
