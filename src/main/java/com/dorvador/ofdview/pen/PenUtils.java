/*
 * Turns touch samples into circles whose radius comes from the default pen width, the writing
 * speed or the pressure, and replays stored strokes onto a canvas. drawPens walks each OneStroke
 * for the requested page. For each one it prepares either the shared Paint (through initPaint) or
 * a colour-tinted brush bitmap, chosen by pen mode, then draws every Circle scaled by ratio. The
 * bitmap helpers load, rotate, tint, resize and JPEG-encode brush and page images. The Paint
 * handed to drawPens is reset and reused per stroke, so its earlier state is not kept.
 */
package com.dorvador.ofdview.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class PenUtils {
    /**
     * The radius is always half of a width. Mode 12 ignores speed and pressure. With velocity on,
     * ACTION_DOWN uses half the default width and other actions use the calcPenWidth result.
     * Otherwise pressure, when enabled, scales the default width; for example, width 8 with
     * pressure 0.5 gives r = 2.
     */
    public static Circle getCircle(MotionEvent event, double dv, float penWidthDefault,
                                   boolean isOpenVelocity, boolean isOpenPressure,
                                   float minN, int penMode){
        // 创建一个对象用来描述一个点
        Circle c = new Circle();

        // 获取坐标
        c.x = event.getX();
        c.y = event.getY();

        // 该模式不需要压力和宽度变化
        if (penMode == OFDView.MODE_ERASER) {
            c.r = penWidthDefault / 2f;
            return c;
        }

        // 画笔相关设置
        if (isOpenVelocity) {
            double k = calcPenWidth(penWidthDefault, dv, minN, penMode);
            // ACTION_DOWN takes half the default width instead of the speed result, so with width
            // 8 the first radius is 2.
            c.r = (float) (event.getAction() == MotionEvent.ACTION_DOWN ? penWidthDefault * 0.5f : k) / 2f;
        } else { // 不开启书写速度
            // 不开启压力感应，显示默认宽度
            if (isOpenPressure) {
                c.r = penWidthDefault * event.getPressure() / 2f;
            } else {
                c.r = penWidthDefault / 2f;
            }
        }
        return c;
    }

    /**
     * Applies the same radius rules as the MotionEvent overload to an existing Circle, with action
     * and pressure passed in. It mutates and returns that same object, leaves its position
     * untouched, and has no mode-12 shortcut.
     */
    public static Circle getCircle(Circle circle,int action,float pressure,double dv, float penWidthDefault,
                                   boolean isOpenVelocity, boolean isOpenPressure,
                                   float minN, int penMode){
        // 画笔相关设置
        if (isOpenVelocity) {
            double k = calcPenWidth(penWidthDefault, dv, minN, penMode);
            circle.r = (float) ((action == MotionEvent.ACTION_DOWN ? penWidthDefault * 0.5f : k) / 2f);
        } else { // 不开启书写速度
            // 不开启压力感应，显示默认宽度
            if(isOpenPressure){
                circle.r = (penWidthDefault * pressure / 2f);
            } else {
                circle.r = (penWidthDefault / 2f);
            }
        }
        return circle;
    }

    /**
     * 根据滑动速度及笔宽计算出移动到此点画笔需要的粗细
     * @param maxN 书写速度开启后，所呈现的画笔的宽度变化
     * @param dv 书写速度
     * @param minN 最小粗细
     * @return 画笔宽度
     */
    public static double calcPenWidth(double maxN,double dv,float minN, int penMode){
        // Zero speed returns a fixed 0.001 whatever maxN is, skipping all the clamping below.
        if (dv == 0) {
            return 0.001f;
        }
        // The factor e^-dv falls from 1 toward 0 as speed grows. It is then floored by minN
        // (capped at 1), by 0.2 in mode 45, and any factor under 0.05 becomes 0.02. For example,
        // dv = 1 gives k ≈ 0.368, so maxN 10 yields 3.68; dv = 4 gives 0.018, which with minN 0.01
        // becomes 0.02 and a width of 0.2.
        double k = Math.exp(-dv);
        double min = minN > 1.0f ? 1.0f : minN;
        if (k < min) {
            k = min;
        }
        if (penMode == OFDView.MODE_BRUSH && k < 0.2f) {
            k = 0.2f;
        }
        if(k < 0.05f){
            k = 0.02f;
        }
        return k * maxN;
    }

    /**
     * 根据角度旋转图片
     *
     * @param degrees
     * @param mPaintImg
     * @return
     */
    public static Bitmap rotateBimap(float degrees, Bitmap mPaintImg) {
        Matrix matrix = new Matrix();
        matrix.reset();
        // Rotation is about the origin. createBitmap sizes the output to the rotated bounds and
        // filters the pixels, so for angles that are not multiples of 180 the result's size
        // differs from the input.
        matrix.setRotate(degrees);
        mPaintImg = Bitmap.createBitmap(mPaintImg, 0,
                0, mPaintImg.getWidth(), mPaintImg.getHeight(), matrix, true);
        return mPaintImg;
    }

    public static Bitmap getBitmap(Context context, int resId){
        Bitmap bitmap;
        // Above API 21 the resource is loaded as a Drawable and rendered into an ARGB_8888 bitmap
        // at its intrinsic size, which needs positive intrinsic dimensions. Older versions decode
        // the resource directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            Drawable drawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * 改变原图形状颜色
     * @param bitmap 半透明的原始图片
     * @param colors 图形重绘的颜色
     * @return
     */
    public static Bitmap makeTintBitmap(Bitmap bitmap, int colors) {
        if (bitmap == null) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint();
        // 设置颜色过滤器对象
        p.setColorFilter(new PorterDuffColorFilter(colors,
                PorterDuff.Mode.SRC_IN));
        // 绘制图片
        canvas.drawBitmap(bitmap, 0, 0, p);
        return bm;
    }

    /**
     * 改变bitmap图片大小
     *
     * @param bitmap 原Bitmap
     * @param newW   新的宽度
     * @param newH   新的高度
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newW, int newH) {
        if (bitmap == null) {
            return null;
        }
        Bitmap newbm = Bitmap.createBitmap(newW, newH, bitmap.getConfig());
        Canvas cv = new Canvas(newbm);
        // The whole source is stretched into newW by newH, so the aspect ratio is not kept unless
        // the caller keeps it.
        cv.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, newbm.getWidth(),
                newbm.getHeight()), null);
        return newbm;
    }

    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so any transparency in the bitmap is lost in the returned
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 画笔
     * @param canvas               画布
     * @param mPointList           笔画集合
     * @param ratio                缩放比例
     * @param page                 页码
     */
   public static void drawPens(Canvas canvas, List<OneStroke> mPointList, float ratio, int page,
                                Paint mPaint, Bitmap mPaintImg35, Bitmap mPaintImg36_body,
                                Bitmap mPaintImg45_body, Bitmap mPaintImg45_head, Rect srcRect) {
        // Only strokes whose page equals page are drawn. The list order is the drawing order, so
        // later strokes lie on top.
        for (int i = 0; i < mPointList.size(); i++) {
            OneStroke strokeOneP = mPointList.get(i);
            int _page = strokeOneP.getPage();
            if (_page != page) {
                continue;
            }

            int penMode = strokeOneP.getPenMode();
            int penColor = strokeOneP.getPenColor();
            // Tinted brush bitmaps are built afresh for every stroke on every call. Modes other
            // than 7, 34, 35, 36, 37 and 45 set up nothing and match no branch below, so they draw
            // nothing.
            Bitmap bitmap = null, penHead = null;
            if(penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG){
                initPaint(mPaint, penMode);
                mPaint.setColor(penColor);
            } else if(penMode == OFDView.MODE_PENCIL){
                bitmap = makeTintBitmap(mPaintImg35, penColor);
            } else if(penMode == OFDView.MODE_WATER_PEN){
                bitmap = makeTintBitmap(mPaintImg36_body, penColor);
            } else if(penMode == OFDView.MODE_WATER_PEN_SVG){
                initPaint(mPaint, penMode);
                mPaint.setColor(strokeOneP.getPenColor());
            } else if(penMode == OFDView.MODE_BRUSH) {
                bitmap = makeTintBitmap(mPaintImg45_body, penColor);
                penHead = makeTintBitmap(mPaintImg45_head, penColor);
            }

            // last keeps the previous circle for modes 7 and 34, and path collects the mode-37
            // curve.
            Circle last = null;
            List<Circle> circles = strokeOneP.getCircles();
            Path path = null;
            for (int j = 0; j < circles.size(); j++) {
                Circle c = circles.get(j);
                if (penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG) {
                    // For a colour with alpha below 0xFF the circle's area is cleared first, so
                    // the translucent ink replaces what lay beneath instead of blending with it,
                    // including earlier circles of the same stroke.
                    if (Color.alpha(strokeOneP.getPenColor()) != 0xFF) { //透明笔，需要镂空处理
                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);
                    }
                    mPaint.setXfermode(null);
                    canvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);

                    if (last == null) {
                        last = new Circle();
                    } else {
                        // Consecutive circles are joined only when their centres are more than
                        // half the current radius apart. The join is a closed polygon through the
                        // four points from Utils.getTangentOnly, drawn with the same
                        // clear-then-paint rule.
                        if (Utils.getDistanceBetween2Points(new PointF(last.x, last.y),
                                new PointF(c.x, c.y)) > (c.r / 2)) {
                            List<PointF> points = Utils.getTangentOnly(last, c);
                            if (points != null && points.size() == 4) {
                                Path p = new Path();
                                for (int m = 0; m < points.size(); m++) {
                                    if (m == 0) {
                                        p.moveTo(points.get(m).x * ratio, points.get(m).y * ratio);
                                    } else {
                                        p.lineTo(points.get(m).x * ratio, points.get(m).y * ratio);
                                    }
                                    if (m == points.size() - 1) {
                                        //闭合
                                        p.close();
                                    }
                                }
                                if (Color.alpha(strokeOneP.getPenColor()) != 0xFF) { //透明笔，需要镂空处理
                                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    canvas.drawPath(p, mPaint);
                                }
                                mPaint.setXfermode(null);
                                canvas.drawPath(p, mPaint);
                            }
                        }
                    }

                    // last is updated after every circle, including the first, so each join links
                    // a circle to the one just before it.
                    last.setValue(c);
                } else if (penMode == OFDView.MODE_PENCIL) {
                    // The brush bitmap is rotated about its own centre, scaled so its width equals
                    // the scaled diameter, then shifted; offset works out to r times (ratio minus
                    // 1). With r = 5 and ratio 2, width is 20, offset 5, and the bitmap's origin
                    // lands at (2x−5, 2y−5).
                    float width = 2 * c.r * ratio;
                    float offset = width / 2 - c.r;
                    float scaleFactor = width / bitmap.getWidth();
                    // 先旋转，再缩放和平移
                    Matrix matrix = new Matrix();
                    matrix.setRotate(c.degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    matrix.postScale(scaleFactor, scaleFactor);
                    matrix.postTranslate(c.x * ratio - (offset), c.y * ratio - (offset));
                    canvas.drawBitmap(bitmap, matrix, null);
                } else if (penMode == OFDView.MODE_WATER_PEN){
                    // Mode 36 stretches srcRect of the tinted body into the rect from
                    // c.getRectF(ratio), without rotation.
                    canvas.drawBitmap(bitmap, srcRect, c.getRectF(ratio), null);
                } else if(penMode == OFDView.MODE_WATER_PEN_SVG){
                    // A one-point stroke is drawn as a filled dot, cleared first so a translucent
                    // colour replaces the background.
                    if(circles.size() == 1){
                        mPaint.setStyle(Paint.Style.FILL);
                        //镂空处理
                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);
                        mPaint.setXfermode(null);

                        canvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);
                    } else {
                        // Longer strokes become one path whose stroke width is fixed from the
                        // first circle's radius. Each later point adds a quadratic curve ending at
                        // the midpoint of the last two points.
                        if(path == null){
                            path = new Path();
                            mPaint.setStrokeWidth(c.r * ratio * 2);
                            path.moveTo(c.x * ratio, c.y * ratio);
                        } else {
                            Circle lc = circles.get(j - 1);
                            float touchX = (c.x + lc.x) / 2;
                            float touchY = (c.y + lc.y) / 2;
                            // At j == 1 the control point lies halfway between the first point and
                            // that midpoint. For example, points (0,0) and (10,0) give the end
                            // (5,0) and the control (2.5,0).
                            float lastX = j == 1 ? ((lc.x + touchX) / 2) : lc.x;
                            float lastY = j == 1 ? ((lc.y + touchY) / 2) : lc.y;
                            path.quadTo(lastX * ratio, lastY * ratio, touchX * ratio, touchY * ratio);
                        }
                    }
                } else if(penMode == OFDView.MODE_BRUSH) {
                    float width = 2 * c.r * ratio;
                    float offset = width / 2 - c.r;
                    float scaleFactor = width / bitmap.getWidth();
                    // 先旋转，再缩放和平移
                    Matrix matrix = new Matrix();
                    matrix.setRotate(c.degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    matrix.postScale(scaleFactor, scaleFactor);
                    matrix.postTranslate(c.x * ratio - (offset), c.y * ratio - (offset));
                    // Mode 45 uses the mode-35 transform but draws the head bitmap for the first
                    // circle and the body bitmap for the rest.
                    if(j == 0){
                        if(penHead != null && !penHead.isRecycled()) {
                            canvas.drawBitmap(penHead, matrix, null);
                        }
                    } else {
                        canvas.drawBitmap(bitmap, matrix, null);
                    }
                }
            }
            // The curve is drawn once after all its points are added, using the paint as set for
            // this stroke.
            if (path != null) {
                canvas.drawPath(path, mPaint);
            }
        }
    }

    private static void initPaint(Paint mPaint, int penMode) {
        // reset() clears the previous stroke's colour, xfermode and stroke width before this
        // mode's style is set. Only modes 7, 34 and 37 reach this method.
        mPaint.reset();
        if (penMode == OFDView.MODE_PEN || penMode == OFDView.MODE_PEN_SVG) {
            mPaint.setStyle(Paint.Style.FILL);
            //防止边缘锯齿
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeMiter(1.0f);
            // 防抖动
            mPaint.setDither(true);
            // 优化画笔
            mPaint.setFilterBitmap(true);
        } else if(penMode == OFDView.MODE_WATER_PEN_SVG){
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
