/*
 * A custom view that takes stylus, finger and eraser touches and paints handwriting onto an
 * offscreen layer laid over a rendered region of a document page. openImmerseWrite fits the page
 * region into the view, sets mDestRect and mScale, shows a cropped thumbnail at once, and later
 * swaps in a sharper render made on a background thread. A touch down starts a OneStroke. Each
 * move extends a Bezier whose sampled circles are recorded and stamped onto mCanvas with the brush
 * for the current mode, while undoList and redoList record each addition and removal. Full
 * repaints after erasing, undo, redo or refresh go through UpdatePenAsyncTask, which draws into
 * bitmapModify and then copies that into mBitmap. saveAnnotation crops the ink's bounding box from
 * mBitmap and hands it to the core as an image at the matching page coordinates.
 */
package com.dorvador.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvador.ofdview.Constants;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.Bezier;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenUtils;
import com.dorvador.ofdview.tasks.UpdatePenAsyncTask;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手写视图
 */
public class HandWriteView extends View {


    /**
     * These are values for writeTouchMode. isPenWriteTouch and isFingerWriteTouch also accept
     * MODE_PEN, which lets both input kinds write.
     */
    public static final int WRITE_PEN_MODE = 3;
    public static final int WRITE_FINGER_MODE = 5;

    private static final String TAG = "HandWriteView";

    /**
     * Mode ids. modeSwitch folds every incoming id into one of these five, so the per-mode maps
     * filled through the setters only ever hold these keys.
     */
    public static final int MODE_PEN = 7;// 笔
    public static final int MODE_PENCIL = 35;// 铅笔
    public static final int MODE_WATER_PEN = 36;// 水笔
    public static final int MODE_BRUSH = 45;// 毛笔
    public static final int MODE_ERASER = 12;// 橡皮

    private Paint mPaint;
    private Paint mTextPaint; // 提示文本
    /**
     * Preview segment from the end of the current Bezier to the raw touch point. It is created on
     * down, rebuilt on every move and set to null on up.
     */
    private Path dPath;
    /**
     * Lock that guards undoList and redoList in every method that reads or changes them.
     */
    private Object object = new Object();
    /**
     * 是否进行像素级擦除
     */
    private boolean pxEraser;
    /**
     * 需要用户绘制的笔迹批注
     */
    private List<OneStroke> mPenPaths;
    /**
     * 撤销集合
     */
    private ArrayList<OperationAnnotation> undoList;
    /**
     * 恢复集合
     */
    private ArrayList<OperationAnnotation> redoList;
    /**
     * 当前笔迹图层
     */
    private Bitmap mBitmap;
    /**
     * Draws into mBitmap. It is created by initBitmap during the first onDraw with a non-zero
     * canvas, and every stamp in penDown and penMove goes through it.
     */
    private Canvas mCanvas;
    /**
     * 笔划编辑区域大小
     */
    private float width, height;

    private Paint dPaint;
    private Paint mEraserPaint;

    /**
     * Raw pixel width. The other default widths are converted from dp in initView, but this one is
     * not.
     */
    private float mEraserWidth = 40f;

    private int mode = MODE_PEN;// 书写模式
    /**
     * Color and width for each normalized mode. penDown and penMove read them for the active mode
     * at the moment a stroke is drawn.
     */
    private Map<Integer, Integer> mapPenColor = new HashMap<>();
    private Map<Integer, Float> mapPenWidth = new HashMap<>();
    private Bezier bezier; // 贝塞尔曲线
    private Circle lastCircle;// 起笔画圆

    /**
     * 页码
     */
    private int mPage;
    /**
     * Multiplier applied to the configured pen width for every sampled circle. It stays 1 until
     * openImmerseWrite computes it from the displayed width.
     */
    private float mScale = 1;
    private String mHint;
    /**
     * Display scale and offset of mDestRect, captured by refresh before the layout is recomputed,
     * so resetPen can move stored circles from the old display coordinates to the new ones.
     */
    private float mOldScale;
    private float mOldOffsetX, mOldOffsetY;
    /**
     * Passed to PenUtils.getCircle with every sample. Only setPenMinExp changes it.
     */
    private float minPenExp = 0;
    /**
     * Font metrics captured once in initView from the paint's text size at that time. onDraw uses
     * them to centre the hint vertically.
     */
    private float topLine = 0; // y 正向上为负
    private float bottomLine = 0;
    /**
     * 内容图片
     */
    private Bitmap mContentBitmap;
    /**
     * Ink waiting to be painted into mBitmap once mCanvas exists. drawNoteBitmap recycles it after
     * one use, and mNoteDstRectF gives the pixel bounds it is drawn into.
     */
    private Bitmap mNoteBitmap;
    private RectF mNoteDstRectF;

    /**
     * 原始区域
     */
    private OFDRectF mOfdRectF;
    /**
     * 目标区域
     */
    private RectF mDestRect;

    private OFDViewCore mOfdViewCore;

    /**
     * Target of the full redraws done by UpdatePenAsyncTask. It has the same size as mBitmap and
     * is copied into mBitmap after each redraw.
     */
    public Canvas canvasModify;
    public Bitmap bitmapModify;
    /**
     * The upper-case bitmaps are untinted stamp textures, decoded and shrunk once. The m-prefixed
     * ones are tinted copies rebuilt by setPaintColor. The Rect fields keep the untinted sizes,
     * which serve as source rectangles and as the reference width when a stamp is scaled.
     */
    private Bitmap PENCIL_BITMAP;
    private Bitmap BRUSH_BITMAP;
    private Bitmap WATER_BITMAP;
    private Bitmap mPencilBitmap;
    private Bitmap mWaterBitmap;
    private Bitmap mBrushBitmap;
    private Rect mPencilRect;
    private Rect mWaterRect;
    private Rect mBrushRect;

    /**
     * Increasing sequence number sent with every redraw request in updatePathToCanvas.
     */
    private long cacheOrder;
    private ExecutorService mExecutorService;
    private UpdatePenAsyncTask mUpdatePenAsyncTask;

    private boolean mReadOnlyMode;
    /**
     * Page-space rectangle of the exported ink. exportBitmap sets it and saveAnnotation reads it.
     */
    private RectF mBoundary;
    private Rect mContentRect;

    public HandWriteView(Context context) {
        this(context, null);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWriteView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All paints, textures, stroke lists and the executor are created here, before any touch
        // or draw can use them.
        initView();
    }

    public void setPXEraser(boolean pxEraser) {
        // When true, eraser gestures draw CLEAR circles that wipe pixels and are recorded as
        // strokes. When false, whole strokes touched by the eraser square are removed.
        this.pxEraser = pxEraser;
    }

    private void initView() {
        // Each texture is shrunk by PenUtils.scaleBitmap before its size is stored in the matching
        // Rect, so later stamp scale factors are relative to the shrunk size.
        PENCIL_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_pencil);
        PENCIL_BITMAP = PenUtils.scaleBitmap(PENCIL_BITMAP, 10, 10);// 放小

        WATER_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_water_pen);
        WATER_BITMAP = PenUtils.scaleBitmap(WATER_BITMAP, 10, 10);

        BRUSH_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.dorvador_brush);
        BRUSH_BITMAP = PenUtils.scaleBitmap(BRUSH_BITMAP, 10, 10);

        mPencilRect = new Rect(0, 0, PENCIL_BITMAP.getWidth(), PENCIL_BITMAP.getHeight());
        mWaterRect = new Rect(0, 0, WATER_BITMAP.getWidth(), WATER_BITMAP.getHeight());
        mBrushRect = new Rect(0, 0, BRUSH_BITMAP.getWidth(), BRUSH_BITMAP.getHeight());
        mPaint = new Paint();
        //画笔
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeMiter(1);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(1f);

        mEraserPaint = new Paint();
        // The CLEAR transfer mode makes anything drawn with this paint transparent in mBitmap.
        // Pixel erasing works through it.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        dPaint = new Paint();
        dPaint.setStyle(Paint.Style.STROKE);
        dPaint.setAntiAlias(true);
        dPaint.setStrokeMiter(1);
        dPaint.setDither(true);
        dPaint.setStrokeWidth(1f);

        // 提示文本
        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // These metrics reflect the paint's default text size. setHintSize does not recompute
        // them.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        topLine = fontMetrics.top;
        bottomLine = fontMetrics.bottom;

        mPenPaths = new ArrayList<OneStroke>();
        undoList = new ArrayList<OperationAnnotation>();
        redoList = new ArrayList<OperationAnnotation>();
        // setPaintColor also builds the tinted textures, so these calls must come after the
        // textures above are decoded.
        setPaintColor(MODE_PEN, Color.BLACK);
        setPaintColor(MODE_PENCIL, Constants.PENCIL_COLOR);
        setPaintColor(MODE_WATER_PEN, Constants.WATER_COLOR);
        setPaintColor(MODE_BRUSH, Constants.BRUSH_COLOR);
        setPaintColor(MODE_ERASER, Constants.BRUSH_COLOR);

        // Default widths for pen, pencil, water pen and brush in pixels, converted from dp. The
        // eraser keeps its raw 40 px.
        float width1 = Utils.dp2px(getContext(), 2f);
        float width2 = Utils.dp2px(getContext(), 2f);
        float width3 = Utils.dp2px(getContext(), 15f);
        float width4 = Utils.dp2px(getContext(), 15f);

        setPaintWidth(MODE_PEN, width1);
        setPaintWidth(MODE_PENCIL, width2);
        setPaintWidth(MODE_WATER_PEN, width3);
        setPaintWidth(MODE_BRUSH, width4);
        setPaintWidth(MODE_ERASER, mEraserWidth);

        // Cached thread pool that runs UpdatePenAsyncTask. onDetachedFromWindow shuts it down.
        mExecutorService = Executors.newCachedThreadPool();
    }

    public void openImmerseWrite(OFDViewCore viewCore, int mPage, OFDRectF rectF) {
        // All four inputs must be valid. Otherwise the call does nothing and the previous page,
        // region and layout stay in place.
        if (viewCore != null && viewCore.getDocument() != null && rectF != null && mPage >= 0) {
            this.mOfdViewCore = viewCore;
            this.mPage = mPage;
            this.mOfdRectF = rectF;

            int penMode = mOfdViewCore.getMode();
            // If the core is not in a writing mode, its default pen is used. The result is
            // normalized, and the core's width and color for that mode are copied in.
            if (!mOfdViewCore.isWriteMode(penMode)) {
                penMode = mOfdViewCore.getDefaultPen();// 默认的
            }
            penMode = modeSwitch(penMode);

            setMode(penMode);
            setPaintWidth(penMode, mOfdViewCore.getPaintWidth(penMode));
            setPaintColor(penMode, mOfdViewCore.getPaintColor(penMode));

            float widthInMM = mOfdRectF.width();
            float heightInMM = mOfdRectF.height();
            // 毫米转像素
            float widthInPix = mOfdViewCore.getDpi() * widthInMM / 25.4f;
            float ofdRadio = widthInMM / heightInMM;

            // 显示区域
            float dWidth = mOfdViewCore.getMeasuredWidth();
            float dHeight = mOfdViewCore.getMeasuredHeight();
            float disRadio = dWidth / dHeight;

            float offsetX = 0, offsetY = 0;
            // 根据显示计算需要的尺寸
            if (ofdRadio > disRadio) { // 像素范围在横屏上
                dHeight = dWidth / ofdRadio;
                offsetY = (mOfdViewCore.getMeasuredHeight() - dHeight) / 2;
            } else if (ofdRadio == disRadio) {
            } else if (ofdRadio < disRadio) {
                dWidth = dHeight * ofdRadio;
                offsetX = (mOfdViewCore.getMeasuredWidth() - dWidth) / 2;
            } else {
                dWidth = 0;
                dHeight = 0;
            }
            mDestRect = new RectF(offsetX, offsetY, offsetX + dWidth, offsetY + dHeight);

            // Ratio of the displayed width to the width at core DPI, passed to renderPageBitmap.
            // For example, dWidth 1000 with widthInPix 1000 gives zoom 1.
            float zoom = dWidth / widthInPix;
            float radio = mOfdViewCore.getPageRadio(mPage) / mOfdViewCore.getZoom();
            // Pen widths are multiplied by this value. For example, dWidth 1000, a region 100 wide
            // and radio 2 give mScale 5.
            mScale = dWidth / mOfdRectF.width() / radio;

            // 使用显示的图片显示
            if (mContentBitmap == null) {
                List<PagePart> thumbnails = mOfdViewCore.getCacheManager().getThumbnails(mPage);
                if (thumbnails != null && thumbnails.size() > 0) {
                    PagePart pagePart = thumbnails.get(0);
                    Bitmap bitmap = pagePart.getContentBitmap();
                    float[] pageP = mOfdViewCore.getMapPagesWH().get(mPage);
                    if (pageP != null && bitmap != null && !bitmap.isRecycled()) {
                        // For example, a region left edge of 50 on a page 200 wide gives 0.25.
                        // With an 800 px thumbnail, the crop starts at x = 200, so the thumbnail
                        // is drawn at -200.
                        float left = mOfdRectF.left / pageP[0];
                        float top = mOfdRectF.top / pageP[1];
                        float right = mOfdRectF.right / pageP[0];
                        float bottom = mOfdRectF.bottom / pageP[1];

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        mContentBitmap = Bitmap.createBitmap((int) ((right - left) * width), (int) ((bottom - top) * height), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mContentBitmap);
                        canvas.drawBitmap(bitmap, -left * width, -top * height, null);
                        mContentRect = new Rect(0, 0, mContentBitmap.getWidth(), mContentBitmap.getHeight());
                        invalidate();
                    }
                }
            }

            // Renders the region at full quality off the UI thread and replaces the preview on the
            // UI thread, so onDraw never draws a bitmap recycled meanwhile. If rendering throws or
            // returns null, the exception is only printed and the preview stays.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<AType> filterFlag = new ArrayList<>();
                        if (mOfdViewCore.isConfigStickNote()) {
                            // When the core is configured for sticky notes, filterFlag is filled
                            // by Utils.getStickyNoteFilter and passed to the render.
                            Utils.getStickyNoteFilter(filterFlag);
                        }

                        final Bitmap bitmap = mOfdViewCore.getDocument().renderPageBitmap(mPage, mOfdRectF, mOfdViewCore.getDpi(), zoom, null, "#FFFFFF", true, filterFlag);
                        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.recycleBitmap(mContentBitmap);
                                mContentBitmap = bitmap;
                                mContentRect = rect;
                                invalidate();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        this.mReadOnlyMode = readOnlyMode;
    }

    public void openSVGWrite(int mPage, RectF rectF) {
        // Sets only the page and the region. mDestRect, mScale and the content image are left as
        // they are, so exportBitmap skips its mDestRect branch unless openImmerseWrite ran before.
        this.mPage = mPage;
        this.mOfdRectF = new OFDRectF(rectF);
    }

    private void setSize(int width, int height) {
        // onDraw calls this every frame, but it allocates only while no live mBitmap exists. Once
        // mBitmap exists, later size changes are ignored.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            return;
        }

        this.width = width;
        this.height = height;

        initBitmap();
        initBitmapStroke();
    }

    private void setPenMinExp(float exp) {
        minPenExp = exp;
    }

    public void initPenNoteCanvas() {
        try {
            // Copies the current layer into mNoteBitmap at its old pixel bounds and recycles
            // mBitmap. The next onDraw then allocates a fresh layer at the canvas size, and
            // drawNoteBitmap paints the copy back into it. If memory runs out, the error is
            // printed and the layer stays.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                Utils.recycleBitmap(mNoteBitmap);
                mNoteBitmap = Bitmap.createBitmap(mBitmap);
                mNoteDstRectF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                Utils.recycleBitmap(mBitmap);
                invalidate();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void initBitmapStroke() {
        // Created once. The task runs on the executor for the view's lifetime and draws redraw
        // requests into canvasModify. Its listener clears mCanvas and copies bitmapModify in, so
        // mBitmap is replaced as a whole after each request.
        if (bitmapModify == null) {
            bitmapModify = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            canvasModify = new Canvas(bitmapModify);
            mUpdatePenAsyncTask = new UpdatePenAsyncTask(null, canvasModify, PENCIL_BITMAP,
                    WATER_BITMAP, BRUSH_BITMAP, mPaint);
            mUpdatePenAsyncTask.setUpdateEraserListener(new UpdatePenAsyncTask.UpdateEraserListener() {
                @Override
                public void onUpdate() {
                    if (mCanvas != null) {
                        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        mCanvas.drawBitmap(bitmapModify, 0, 0, mPaint);
                        invalidate();
                    }
                }
            });
            mUpdatePenAsyncTask.executeOnExecutor(mExecutorService);

        }

    }

    public void setMode(int mode) {
        // The mode is normalized, so any id outside the five constants becomes MODE_PEN.
        this.mode = modeSwitch(mode);
    }

    public int getMode() {
        return mode;
    }

    public void setPaintColor(int penModeType, int color) {
        try {
            // Only MODE_PEN sets mPaint's color. mPaint also draws the eraser cursor, so the
            // cursor takes the pen color. Textured modes get a newly tinted copy instead, and
            // dPaint takes whichever color was set last.
            penModeType = modeSwitch(penModeType);
            if(penModeType == MODE_PEN){
                mPaint.setColor(color);
            }
            mapPenColor.put(penModeType, color);
            dPaint.setColor(color);

            if (penModeType == MODE_PENCIL) {
                mPencilBitmap = PenUtils.makeTintBitmap(PENCIL_BITMAP, color);
            } else if (penModeType == MODE_WATER_PEN) {
                mWaterBitmap = PenUtils.makeTintBitmap(WATER_BITMAP, color);
            } else if (penModeType == MODE_BRUSH) {
                mBrushBitmap = PenUtils.makeTintBitmap(BRUSH_BITMAP, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public int getPaintColor(int penModeType) {
        // Reads by raw key without normalizing, so callers should pass one of the five mode
        // constants.
        return mapPenColor.get(penModeType);
    }

    /**
     * @param penModeType 笔尖样式
     * @param width
     */
    public void setPaintWidth(int penModeType, float width) {
        // modeSwitch always returns one of the five listed modes, so the default branch is never
        // reached.
        penModeType = modeSwitch(penModeType);
        switch (penModeType){
            case MODE_PEN:
            case MODE_PENCIL:
            case MODE_WATER_PEN:
            case MODE_BRUSH:
            case MODE_ERASER:
                mapPenWidth.put(penModeType, width);
                if (penModeType == MODE_ERASER) {
                    // The eraser paint's stroke width is kept in step with the eraser width,
                    // although erasing itself draws filled circles whose radius comes from the
                    // width.
                    mEraserPaint.setStrokeWidth(width);
                }
                break;
            default:
                mapPenWidth.put(MODE_PEN, width);
                break;
        }
    }

    public float getPaintWidth(int penModeType) {
        return mapPenWidth.get(penModeType);
    }


    /**
     * The default MODE_PEN lets both stylus and finger write. WRITE_PEN_MODE allows only the
     * stylus, and WRITE_FINGER_MODE allows only the finger.
     */
    private int writeTouchMode = MODE_PEN;

    public void setWriteTouchMode(int writeTouchMode) {
        this.writeTouchMode = writeTouchMode;
    }

    public boolean isPenWriteTouch() {
        return writeTouchMode == WRITE_PEN_MODE || writeTouchMode == MODE_PEN;
    }

    public boolean isFingerWriteTouch() {
        return writeTouchMode == WRITE_FINGER_MODE || writeTouchMode == MODE_PEN;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mReadOnlyMode) {
            // 如果是只读模式，不允许书写
            return false;
        }
        int toolType = event.getToolType(0);
        // Dispatch order: eraser mode takes every tool, then an allowed stylus writes, then a
        // stylus eraser tip erases whatever the mode, then an allowed finger writes. Other tools
        // are not consumed.
        if (mode == MODE_ERASER) {
            eraserMotionEvent(event);
            return true;
        } else if (toolType == MotionEvent.TOOL_TYPE_STYLUS && isPenWriteTouch()) {// 手写笔
            penMotionEvent(event);
            return true;
        } else if (toolType == MotionEvent.TOOL_TYPE_ERASER) {// 橡皮擦
            eraserMotionEvent(event);
            return true;
        } else if (toolType == MotionEvent.TOOL_TYPE_FINGER && isFingerWriteTouch()) {
            penMotionEvent(event);
            return true;
        }
        return false;
    }


    public void setHintText(String text) {
        this.mHint = text;
        invalidate();
    }

    public void setHintSize(float size) {
        float textSize = Utils.sp2px(getContext(), size);
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setHintColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setHintTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 高或者宽为0后，所有都没有用了
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        // The first real draw allocates mBitmap at the canvas size, so the ink layer matches the
        // view.
        setSize(canvas.getWidth(), canvas.getHeight());

        if(!TextUtils.isEmpty(mHint)) {
            float x = canvas.getWidth() / 2f;
            // Centres the text vertically. top is negative and bottom positive, so with top -40,
            // bottom 10 and height 1000, y = 500 + 20 - 5 = 515.
            float y = canvas.getHeight() / 2f - topLine / 2f - bottomLine / 2f;
            canvas.drawText(mHint, x, y, mTextPaint);
        }
        // Later draws cover earlier ones, so the content image is painted over the hint, and the
        // ink layer over both.
        if (mContentBitmap != null && !mContentBitmap.isRecycled() && mDestRect != null) {
            canvas.drawBitmap(mContentBitmap, mContentRect, mDestRect, null);
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }

        if (mode == MODE_ERASER) {
            // Eraser cursor at the last touch point. Its radius is half the eraser width.
            if (lastCircle != null)
                canvas.drawCircle(lastCircle.x, lastCircle.y, lastCircle.r, mPaint);
        }
    }

    public boolean penMotionEvent(MotionEvent event) {
        // getAction is compared directly with the single-pointer action codes, so only plain down,
        // move and up are handled and other codes are ignored.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dPath = new Path();
                bezier = null;
                penDown(event);
                if (onPenWriteListener != null) {
                    onPenWriteListener.penWriteDown(0L, null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dPath.reset();
                if (bezier != null) {
                    // Starts the preview segment at the end of the current curve and runs it to
                    // the raw touch point.
                    Circle circle = bezier.getPoint(1.0);
                    dPath.moveTo(circle.x, circle.y);
                    dPath.lineTo(event.getX(), event.getY());
                }
                penMove(event, true);
                if (onPenWriteListener != null) {
                    onPenWriteListener.penWriteMove(null);

                }
                break;
            case MotionEvent.ACTION_UP:
                // On up, the curve is finished through penMove with drawing false.
                penMove(event, false);

                if (onPenWriteListener != null) {
                    onPenWriteListener.penWriteUp();
                }
                bezier = null;
                dPath = null;
                break;
        }
        return true;
    }

    private void eraserMotionEvent(MotionEvent event) {
        // Every event ends with invalidate so the eraser cursor follows the touch. Up and
        // secondary-pointer events clear the cursor.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eraserDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                eraserMove(event);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                lastCircle = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastCircle = null;
                break;
        }
        invalidate();
    }

    public boolean isPenEmpty() {
        // Returns true when no stroke is recorded.
        return mPenPaths.size() == 0;
    }

    private void initBitmap() {
        // 如果bitmap存在并没有别回收则不执行初始化方法
        if (mBitmap != null && !mBitmap.isRecycled()) {
            return;
        }
        mBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for every stamp drawn into
        // the layer. A waiting note bitmap is painted as soon as the canvas exists.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawNoteBitmap();
    }

    private void penDown(MotionEvent event) {
        int toolType = event.getToolType(0);
        boolean hasDistance = false;
        boolean hasPressure = false;
        // Chooses what changes the width: touch speed (distance) or pressure. Pen uses speed for a
        // finger and pressure for a stylus. Pencil uses pressure for a stylus and speed otherwise.
        // Water pen uses neither. Brush always uses speed, and the remaining eraser mode uses
        // pressure.
        if (mode == MODE_PEN) {
            if (toolType == MotionEvent.TOOL_TYPE_FINGER) hasDistance = true;
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) hasPressure = true;
        } else if (mode == MODE_PENCIL) {
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) hasPressure = true;
            else hasDistance = true;
        } else if (mode == MODE_WATER_PEN) {
            // 水笔不使用距离和压感
        } else if (mode == MODE_BRUSH) {
            hasDistance = true;
        } else {
            hasPressure = true;
        }

        // On down the distance is 0, and the width is the configured width times mScale.
        Circle circle = PenUtils.getCircle(event, 0.0, getPaintWidth(mode) * mScale, hasDistance, hasPressure, minPenExp, this.mode);

        // lastCircle is a separate copy, so moving it later never changes the circle recorded in
        // the stroke.
        lastCircle = new Circle();
        lastCircle.setValue(circle.page, circle.x, circle.y, circle.r);

        // 保存笔
        OneStroke pen = new OneStroke();
        pen.setPenColor(getPaintColor(mode));
        if (mode == MODE_PEN) {
            mCanvas.drawCircle(circle.x, circle.y, circle.r, mPaint);
        } else if (mode == MODE_PENCIL) {
            RectF rectF = circle.getRectF();
            // Each stamp gets a random rotation between 1 and 361 degrees. The matrix rotates
            // about the texture centre, scales it to the circle's width (a 20 px circle on a 10 px
            // texture gives 2), then translates by the circle centre. The matrix is kept on the
            // circle.
            circle.degree = (float) (Math.random() * 360 + 1);
            float scaleX = rectF.width() / mPencilRect.width();
            Matrix mMatrix = new Matrix();
            // 旋转
            mMatrix.setRotate(circle.degree, mPencilBitmap.getWidth() / 2f, mPencilBitmap.getHeight() / 2f);
            mMatrix.postScale(scaleX, scaleX);
            mMatrix.postTranslate(circle.x, circle.y);
            circle.matrix = mMatrix;
            mCanvas.drawBitmap(mPencilBitmap, mMatrix, null);
        } else if (mode == MODE_WATER_PEN) {
            RectF rectF = circle.getRectF();
            // The water pen stretches its texture into the circle's bounds without rotating it.
            mCanvas.drawBitmap(mWaterBitmap, mWaterRect, rectF, null);
        } else if (mode == MODE_BRUSH) {
            RectF rectF = circle.getRectF();
            circle.degree = (float) (Math.random() * 360 + 1);
            float scaleX = rectF.width() / mBrushRect.width();
            Matrix mMatrix = new Matrix();
            // 旋转
            mMatrix.setRotate(circle.degree, mBrushBitmap.getWidth() / 2f, mBrushBitmap.getHeight() / 2f);
            mMatrix.postScale(scaleX, scaleX);
            mMatrix.postTranslate(circle.x, circle.y);
            circle.matrix = mMatrix;
            mCanvas.drawBitmap(mBrushBitmap, mMatrix, null);
        } else if (mode == MODE_ERASER) {
            // Pixel erasing: a CLEAR circle punches a hole in the layer.
            mCanvas.drawCircle(circle.x, circle.y, circle.r, mEraserPaint);
        }

        // The first circle goes into both lists. getCircles holds the densely sampled display
        // circles. getOldCircles holds the sparse input points, which exportPaths later converts
        // in place.
        pen.getCircles().add(circle);
        pen.getOldCircles().add(circle);
        pen.setPenMode(mode);
        mPenPaths.add(pen);

        // 1：添加笔迹
        addUndoPath(pen, 1);
    }

    private void penMove(MotionEvent event, boolean drawing) {
        // Ignores moves that arrive without a started stroke.
        if (lastCircle == null) return;
        float penWidth = getPaintWidth(mode);
        float dx = event.getX() - lastCircle.x;
        float dy = event.getY() - lastCircle.y;

        boolean hasDistance = false;
        boolean hasPressure = false;
        double distance = 0;
        int toolType = event.getToolType(0);
        if (mode == MODE_PEN) {
            if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                // For a finger in pen or pencil mode, up returns here, so the curve is never ended
                // and its tail not stamped. The speed factor is the distance times 0.02, so a 50
                // px jump gives 1.0.
                if (!drawing) return;
                distance = Math.hypot(dx, dy);
                distance *= 0.02f;
                hasDistance = true;
            }
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) hasPressure = true;
        } else if (mode == MODE_PENCIL) {
            if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                if (!drawing) return;
                distance = Math.hypot(dx, dy);
                distance *= 0.02f;
                hasDistance = true;
            }
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) hasPressure = true;
        } else if (mode == MODE_WATER_PEN) {
            // 水笔不使用距离和压感
        } else if (mode == MODE_BRUSH) {
            distance = Math.hypot(dx, dy);
            distance *= 0.02f;
            hasDistance = true;
        } else {
            hasPressure = true;
        }

        Circle circle = PenUtils.getCircle(event, distance, penWidth * mScale, hasDistance, hasPressure, minPenExp, this.mode);

        float length;
        if (drawing) {
            // The first move seeds the curve from lastCircle to the new circle, and later moves
            // extend it. On up, the curve is ended, or the method returns if no move ever
            // happened.
            if (bezier == null) {
                bezier = new Bezier();
                bezier.init(lastCircle, circle);
            } else {
                bezier.addNode(circle);
            }
        } else {
            if (bezier == null) return;
            bezier.end();
        }


        // 沿贝塞尔曲线取点的步长
        double i = 1;
        if (mode == MODE_PEN) {
            // 笔的步长为 1
        } else if (mode == MODE_PENCIL) {
            i = (int) bezier.getPoint(1.0).r;
            if (i < 1) i = 1;
        } else if (mode == MODE_WATER_PEN) {
            i = (int) bezier.getPoint(1.0).r / 10;
            if (i < 1) i = 1;
        } else if (mode == MODE_BRUSH) {
            // Brush returns on up before sampling, so the ended tail is neither stamped nor
            // recorded.
            if (!drawing) return;
        }
        length = bezier.getLength();
        Circle circle1 = new Circle();
        // The raw input point is kept with the current page in the stroke's sparse list.
        circle1.setValue(mPage, circle.x, circle.y, circle.r);
        mPenPaths.get(mPenPaths.size() - 1).getOldCircles().add(circle1);
        // Samples at fractions j/length. Length 10 with step 2 gives t = 0, 0.2, 0.4, 0.6, 0.8,
        // and length 0 gives no samples. Every sample is recorded in the newest stroke and
        // stamped.
        for (double j = 0; j < length; j += i) {
            Circle node = bezier.getPoint((float) (j / (double) length));
            mPenPaths.get(mPenPaths.size() - 1).getCircles().add(node);

            if (mode == MODE_PEN) {
                mCanvas.drawCircle(node.x, node.y, node.r, mPaint);
            } else if (mode == MODE_PENCIL) {
                RectF rectF = node.getRectF();
                node.degree = (float) (Math.random() * 360 + 1);
                float scaleX = rectF.width() / mPencilRect.width();
                Matrix mMatrix = new Matrix();
                // 旋转
                mMatrix.setRotate(node.degree, mPencilBitmap.getWidth() / 2f, mPencilBitmap.getHeight() / 2f);
                mMatrix.postScale(scaleX, scaleX);
                mMatrix.postTranslate(node.x, node.y);
                node.matrix = mMatrix;
                mCanvas.drawBitmap(mPencilBitmap, mMatrix, null);
            } else if (mode == MODE_WATER_PEN) {
                RectF rectF = node.getRectF();
                mCanvas.drawBitmap(mWaterBitmap, mWaterRect, rectF, null);
            } else if (mode == MODE_BRUSH) {
                RectF rectF = node.getRectF();
                node.degree = (float) (Math.random() * 360 + 1);
                float scaleX = rectF.width() / mBrushRect.width();
                Matrix mMatrix = new Matrix();
                // 旋转
                mMatrix.setRotate(node.degree, mBrushBitmap.getWidth() / 2f, mBrushBitmap.getHeight() / 2f);
                mMatrix.postScale(scaleX, scaleX);
                mMatrix.postTranslate(node.x, node.y);
                node.matrix = mMatrix;
                mCanvas.drawBitmap(mBrushBitmap, mMatrix, null);
            } else if (mode == MODE_ERASER) {
                mCanvas.drawCircle(node.x, node.y, node.r, mEraserPaint);
            }
            invalidate();
        }
        // Advances lastCircle to this input point, so the next move measures its distance from
        // here.
        lastCircle.setValue(circle.page, circle.x, circle.y, circle.r);

    }

    private void eraserDown(MotionEvent event) {
        float width = getPaintWidth(MODE_ERASER);
        float halfWidth = width / 2f;
        // In pixel mode the gesture is a normal stroke in MODE_ERASER. Otherwise strokes are
        // removed if they meet a square the size of the eraser width centred on the touch. Width
        // 40 at (100,100) gives (80,80,120,120).
        if (pxEraser) {
            penDown(event);
        } else {
            RectF rectF = new RectF(event.getX() - halfWidth, event.getY() - halfWidth, event.getX() + halfWidth, event.getY() + halfWidth);
            removePenPath(mPenPaths, rectF);
        }
        // Replaces whatever penDown stored, so both the cursor and the next penMove start from the
        // touch point with a radius of half the width.
        lastCircle = new Circle();
        lastCircle.setValue(0, event.getX(), event.getY(), halfWidth);
    }

    private void eraserMove(MotionEvent event) {
        // Secondary-pointer events clear lastCircle, so a finger left down after the first lifts
        // erases nothing until the next down.
        if (lastCircle == null) return;
        float width = getPaintWidth(MODE_ERASER);
        float halfWidth = width / 2f;

        if (pxEraser) {
            penMove(event, true);
        } else {
            // The sweep area is the union of the previous and current squares, so a fast drag
            // between two events still catches the strokes it passed over. It relies on lastCircle
            // set by eraserDown.
            RectF rectF = lastCircle.getRectF();
            RectF rectFL = new RectF(event.getX() - halfWidth, event.getY() - halfWidth, event.getX() + halfWidth, event.getY() + halfWidth);
            rectFL.union(rectF);
            removePenPath(mPenPaths, rectFL);
        }

        lastCircle.setValue(0, event.getX(), event.getY(), halfWidth);
    }

    public void removePenPath(List<OneStroke> penPaths, RectF rectF) {
        List<OneStroke> removePath = new ArrayList<>();
        // A stroke goes as soon as one of its sampled circles meets the area. Each removed stroke
        // gets its own undo entry, so undo brings strokes back one at a time. A full redraw runs
        // only if something was removed.
        for (int i = 0; i < penPaths.size(); i++) {
            OneStroke pen = penPaths.get(i);
            for (int j = 0; j < pen.getCircles().size(); j++) {
                Circle circle = pen.getCircles().get(j);
                RectF circleRect = circle.getRectF();
                if (!circleRect.intersect(rectF)) continue;
                removePath.add(pen);
                // 2：删除笔迹
                addUndoPath(pen, 2);
                break;
            }
        }
        penPaths.removeAll(removePath);
        if (removePath.size() > 0) {
            updatePathToCanvas();
        }
    }

    public void clear() {
        // Drops all strokes, wipes the layer and clears the handwriting undo and redo entries.
        mPenPaths.clear();
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cleanRecoveryPath();
        invalidate();
    }

    public void cleanRecoveryPath() {
        synchronized (object) {
            // 只清除手写类型（1）的撤销/恢复记录
            Iterator<OperationAnnotation> iterator = undoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation next = iterator.next();
                if (next.getAnnotType() == 1) {
                    iterator.remove();
                }
            }
            iterator = redoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation next = iterator.next();
                if (next.getAnnotType() == 1) {
                    iterator.remove();
                }
            }
            if (onRecoveryChangeListener != null) {
                onRecoveryChangeListener.onRecoveryChange();
            }
        }
    }


    public Bitmap exportBitmap() {
        RectF rectF = getPenRect();
        if (rectF == null) return null;
        // Exports the bounding box of all ink with a 20 px margin added to width and height.
        // Returns null when there are no strokes.
        int stroke = 20;
        return exportBitmap(rectF, stroke);
    }

    public RectF getPenRect() {
        if (mPenPaths.size() == 0) return null;
        // Adds each sampled circle to a path and takes its exact bounds, in display coordinates.
        Path path = new Path();
        for (int j = 0; j < mPenPaths.size(); j++) {
            for (int i = 0; i < mPenPaths.get(j).getCircles().size(); i++) {
                Circle circle = mPenPaths.get(j).getCircles().get(i);
                path.addCircle(circle.x, circle.y, circle.r, Path.Direction.CW);
            }
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        return rectF;
    }


    public List<OneStroke> exportPaths() {
        RectF boundary = getPenRect();
        if (boundary == null) return null;
        // Converts each stroke's sparse points in place to page coordinates. Each point is shifted
        // to the ink box origin, divided by exportScale, then offset to the fitted rectangle. The
        // live list is returned, so a second call applies the transform again.
        for (int j = 0; j < mPenPaths.size(); j++) {
            for (int i = 0; i < mPenPaths.get(j).getOldCircles().size(); i++) {
                Circle circle = mPenPaths.get(j).getOldCircles().get(i);
                circle.offset(-boundary.left, -boundary.top);
            }
        }
        float radio = boundary.width() / boundary.height();
        OFDRectF targetRectF = null;
        float ofdRadio = this.mOfdRectF.width() / this.mOfdRectF.height();
        // Fits the ink box's aspect ratio into the region and centres it along the spare axis. For
        // example, a 200×100 box (ratio 2) in a 100×100 region gives a 100×50 target with its top
        // 25 lower, and exportScale 2 maps box point (200,100) to (100,50) before the offset.
        if (radio > ofdRadio) {
            float toRight = mOfdRectF.width();
            float toBottom = toRight / radio;
            float toLeft = mOfdRectF.left;
            float toTop = mOfdRectF.top + (mOfdRectF.height() - toBottom) / 2f;
            targetRectF = new OFDRectF(toLeft, toTop, toLeft + toRight, toTop + toBottom);
        } else if (radio == ofdRadio) {
            float toLeft = mOfdRectF.left;
            float toTop = mOfdRectF.top;
            float toRight = mOfdRectF.width();
            float toBottom = mOfdRectF.height();
            targetRectF = new OFDRectF(toLeft, toTop, toLeft + toRight, toTop + toBottom);
        } else if (radio < ofdRadio) {
            float toBottom = mOfdRectF.height();
            float toRight = radio * toBottom;
            float toLeft = mOfdRectF.left + (mOfdRectF.width() - toRight) / 2f;
            float toTop = mOfdRectF.top;
            targetRectF = new OFDRectF(toLeft, toTop, toLeft + toRight, toTop + toBottom);
        } else {
            // Reached only when a ratio is NaN. The target then has zero width and exportScale
            // becomes infinite.
            targetRectF = new OFDRectF(0f, 0f, 0f, 0f);
        }

        float exportScale = boundary.width() / targetRectF.width();
        for (int j = 0; j < mPenPaths.size(); j++) {
            for (int i = 0; i < mPenPaths.get(j).getOldCircles().size(); i++) {
                Circle circle = mPenPaths.get(j).getOldCircles().get(i);
                circle.setValue(mPage, circle.x / exportScale, circle.y / exportScale, circle.r / exportScale);
                circle.offset(targetRectF.left, targetRectF.top);
            }
        }

        return mPenPaths;
    }

    public Bitmap exportBitmap(RectF rect, int stroke) {
        try {
            if (mDestRect != null) {
                // intersect clips rect to mDestRect in place. The clipped rect is turned into page
                // units with scale = display width / region width. With mDestRect
                // (0,250,1000,750), a region 100 wide and rect (100,300,300,400), scale is 10 and
                // mBoundary becomes (L+10, T+5, L+30, T+15). mBoundary is set even when there is
                // no overlap, but null is returned then.
                boolean intersect = rect.intersect(mDestRect);
                float scale = mDestRect.width() / this.mOfdRectF.width();
                float width = rect.width() / scale;
                float height = rect.height() / scale;

                float left = (rect.left - mDestRect.left) / scale;
                float top = (rect.top - mDestRect.top) / scale;
                mBoundary = new RectF(mOfdRectF.left + left, mOfdRectF.top + top, mOfdRectF.left + left + width, mOfdRectF.top + top + height);
                if (!intersect) return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap;
        try {
            // The margin is added only on the right and bottom. mBitmap is shifted so the rect's
            // top-left corner lands at the origin.
            bitmap = Bitmap.createBitmap((int) (rect.right - rect.left) + stroke, (int) (rect.bottom - rect.top) + stroke, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(mBitmap, -rect.left, -rect.top, null);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setNoteBitmap(Bitmap noteBitmap, RectF noteDstRectF) {
        // Takes ownership: the previous note bitmap is recycled, and this one is recycled after it
        // is painted. If mCanvas does not exist yet, painting waits for initBitmap.
        Utils.recycleBitmap(mNoteBitmap);
        mNoteBitmap = noteBitmap;
        mNoteDstRectF = noteDstRectF;

        drawNoteBitmap();
    }

    private void drawNoteBitmap() {
        if (mCanvas == null) return;
        if (mNoteBitmap != null && !mNoteBitmap.isRecycled() && mNoteDstRectF != null) {
            Rect rect = new Rect(0, 0, mNoteBitmap.getWidth(), mNoteBitmap.getHeight());
            mCanvas.drawBitmap(mNoteBitmap, rect, mNoteDstRectF, null);
            // Painted once, then recycled and its target cleared, so the same note is never drawn
            // twice.
            Utils.recycleBitmap(mNoteBitmap);
            mNoteDstRectF = null;
        }
    }

    public OFDAnnotation saveAnnotation() {
        // Needs the core from openImmerseWrite, and needs exportBitmap to produce both a bitmap
        // and mBoundary. The image is added to the current page, persisted, and then the operation
        // UI is hidden on the main thread. That requires the context to be an Activity. Null is
        // always returned.
        if (mOfdViewCore == null) return null;
        Bitmap bitmap = exportBitmap();

        if (bitmap != null && mBoundary != null) {
            List<Integer> pageIndexs = new ArrayList<>();
            pageIndexs.add(mPage);
            mOfdViewCore.addPictureUI(41, pageIndexs, mBoundary.left, mBoundary.top,
                    100, mBoundary, bitmap, null);
            mOfdViewCore.saveAnnotationModel();
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOfdViewCore.disappearAnnotationOperation();
                }
            });

        }
        return null;
    }

    private void addUndoPath(OneStroke circles, int type) {
        synchronized (object) {
            // Any new handwriting action discards the pending handwriting redo entries. A type 1
            // action stores the stroke as an after-path, and a type 2 action as a pre-path. Other
            // types are ignored.
            Iterator<OperationAnnotation> iterator = redoList.iterator();
            while (iterator.hasNext()) {
                OperationAnnotation next = iterator.next();
                if (next.getAnnotType() == 1) {
                    iterator.remove();
                }
            }
            OperationAnnotation operationAnnotation = null;
            if (type == 1) {
                operationAnnotation = new OperationAnnotation(1, 1);
                // 添加批注
                List<OneStroke> afterPaths = new ArrayList<>();
                afterPaths.add(circles);
                operationAnnotation.setAfterPaths(afterPaths);
            } else if (type == 2) {
                operationAnnotation = new OperationAnnotation(2, 1);
                // 删除批注
                List<OneStroke> prePaths = new ArrayList<>();
                prePaths.add(circles);
                operationAnnotation.setPrePaths(prePaths);
            }
            if (operationAnnotation != null) {
                undoList.add(operationAnnotation);
                if (onRecoveryChangeListener != null) {
                    onRecoveryChangeListener.onRecoveryChange();
                }
            }
        }
    }


    public boolean isEmptyUndo() {
        synchronized (object) {
            // Counts every entry, not only handwriting ones.
            if (undoList.size() == 0) return true;

        }
        return false;
    }

    public boolean isEmptyRedo() {
        synchronized (object) {
            if (redoList.size() == 0) return true;
        }
        return false;
    }

    public void undo() {
        synchronized (object) {
            // Takes the newest entry. An addition is undone by removing its strokes, and a removal
            // by adding them back at the end of the list. The entry then moves to the redo list
            // and a full redraw is queued. If the needed path list is null, the method returns
            // with nothing changed.
            if (undoList.size() > 0) {
                OperationAnnotation operationAnnotation = undoList.get(undoList.size() - 1);
                if (operationAnnotation.getModifyType() == 1) {
                    List<OneStroke> afterPaths = operationAnnotation.getAfterPaths();
                    if (afterPaths == null) return;
                    // 添加的批注撤销的时候删除，刷新的时候删除
                    mPenPaths.removeAll(afterPaths);

                    undoList.remove(operationAnnotation);
                    redoList.add(operationAnnotation);

                } else if (operationAnnotation.getModifyType() == 2) {
                    List<OneStroke> prePaths = operationAnnotation.getPrePaths();
                    if (prePaths == null) return;
                    // 删除的批注添加的时候撤销，刷新的时候添加
                    mPenPaths.addAll(prePaths);

                    undoList.remove(operationAnnotation);
                    redoList.add(operationAnnotation);
                }
                updatePathToCanvas();
                if (onRecoveryChangeListener != null) {
                    onRecoveryChangeListener.onRecoveryChange();
                }
            }
        }

    }

    public void redo() {
        synchronized (object) {
            // Mirrors undo. An addition's strokes are appended again, a removal's strokes are
            // taken out again, and the entry moves back to the undo list.
            if (redoList.size() > 0) {
                OperationAnnotation operationAnnotation = redoList.get(redoList.size() - 1);
                if (operationAnnotation.getModifyType() == 1) {
                    List<OneStroke> afterPaths = operationAnnotation.getAfterPaths();
                    if (afterPaths == null) return;
                    mPenPaths.addAll(afterPaths);

                    redoList.remove(operationAnnotation);
                    undoList.add(operationAnnotation);

                } else if (operationAnnotation.getModifyType() == 2) {
                    List<OneStroke> prePaths = operationAnnotation.getPrePaths();
                    if (prePaths == null) return;
                    mPenPaths.removeAll(prePaths);

                    redoList.remove(operationAnnotation);
                    undoList.add(operationAnnotation);
                }
                updatePathToCanvas();
                if (onRecoveryChangeListener != null) {
                    onRecoveryChangeListener.onRecoveryChange();
                }
            }
        }
    }

    public void refresh() {
        // Snapshots the old layout before openImmerseWrite recomputes mDestRect, so mDestRect must
        // already be set. For example, with old scale 10 and offset (0,250) and new scale 5 and
        // offset (100,0), the point (300,350) goes to (30,10), then (150,50), then (250,50).
        mOldScale = mDestRect.width() / mOfdRectF.width();
        mOldOffsetX = mDestRect.left;
        mOldOffsetY = mDestRect.top;
        if (mOfdViewCore != null && mOfdRectF != null) {
            openImmerseWrite(mOfdViewCore, mPage, mOfdRectF);
            resetPen();
            updatePathToCanvas();
        }
    }

    private void resetPen() {
        // Only the sampled display circles are moved. The sparse points kept for export are left
        // alone. Each cached matrix is dropped because it still holds the old coordinates.
        float scale = mDestRect.width() / mOfdRectF.width();

        float offsetX = mDestRect.left;
        float offsetY = mDestRect.top;

        for (int i = 0; i < mPenPaths.size(); i++) {
            OneStroke pen = mPenPaths.get(i);
            for (int j = 0; j < pen.getCircles().size(); j++) {
                Circle circle = pen.getCircles().get(j);
                circle.offset(-mOldOffsetX, -mOldOffsetY);
                circle.scale(1 / mOldScale);
                circle.scale(scale);
                circle.offset(offsetX, offsetY);

                circle.matrix = null;
            }
        }
    }


    public void updatePathToCanvas() {
        // Sends a copy of the stroke list, so later edits do not change a queued redraw. The task
        // must already exist, which happens in initBitmapStroke during the first draw.
        ArrayList<OneStroke> OneStrokes = new ArrayList<>();
        OneStrokes.addAll(mPenPaths);
        mUpdatePenAsyncTask.addUpdateTask(0, OneStrokes, ++cacheOrder);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            Logger.i(TAG, "onDetachedFromWindow: ");
            // Stops the executor, cancels the redraw task and recycles the layer, note, redraw and
            // texture bitmaps before the base class detaches.
            mExecutorService.shutdown();
            if (mUpdatePenAsyncTask != null) {
                mUpdatePenAsyncTask.cancel(true);
            }
            Utils.recycleBitmap(mBitmap);
            Utils.recycleBitmap(mNoteBitmap);

            Utils.recycleBitmap(bitmapModify);

            Utils.recycleBitmap(PENCIL_BITMAP);
            Utils.recycleBitmap(WATER_BITMAP);
            Utils.recycleBitmap(mPencilBitmap);
            Utils.recycleBitmap(mWaterBitmap);
            Utils.recycleBitmap(mContentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    private OnRecoveryChangeListener onRecoveryChangeListener;
    private OnPenWriteListener onPenWriteListener;

    public void setOnRecoveryChangeListener(OnRecoveryChangeListener onRecoveryChangeListener) {
        this.onRecoveryChangeListener = onRecoveryChangeListener;
    }

    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {
        this.onPenWriteListener = onPenWriteListener;
    }

    private int modeSwitch(int penMode) {
        // Ids 34 and 37 fold into pen and water pen. Any unknown id becomes MODE_PEN.
        switch (penMode) {
            case MODE_PEN:
            case OFDView.MODE_PEN_SVG:
                return MODE_PEN;
            case MODE_WATER_PEN:
            case OFDView.MODE_WATER_PEN_SVG:
                return MODE_WATER_PEN;
            case MODE_PENCIL:
                return MODE_PENCIL;
            case MODE_ERASER:
                return MODE_ERASER;
            case MODE_BRUSH:
                return MODE_BRUSH;
            default:
                return MODE_PEN;
        }

    }

}
