/*
 * Turns stylus, finger and external pen-dot input into ink strokes on a page view, draws them into
 * per-page pen cache bitmaps and saves them as annotations. Touch input passes through
 * onTouchEvent, penMotionEvent and penDown/penMove/penUp, which clamp points to the page; dot
 * input joins at penDownCommon/penMoveCommon. Those methods smooth points with a Bezier, stamp
 * them through drawPen and append Circles to the last OneStroke in mPenPaths, the shared list of
 * unsaved strokes. onDraw paints the cached bitmaps plus a live preview, and savePenAnnotation
 * converts mPenPaths per page and clears it. Moves need the canvas and last circle that a down
 * call sets, and penUp resets them.
 */
package com.dorvador.ofdview.pen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.huawei.stylus.penengine.estimate.HwMotionEventInfo;
import com.huawei.stylus.penengine.estimate.HwMotionEventQueue;
import com.huawei.stylus.penengine.estimate.HwStrokeEstimate;
import com.dorvador.ofdview.Constants;
import com.dorvador.ofdview.IPenWrite;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.tasks.RenderingPenAsyncTask;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.ObjectSaveUtils;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.ParentLayout;
import com.tqltech.tqlpencomm.bean.Dot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class PenDraw {
    private static final String TAG = "PenDraw";
    /**
     * Eraser cursor position in view coordinates; NaN in either value hides the cursor in onDraw.
     */
    protected float mMoveX = Float.NaN;
    protected float mMoveY = Float.NaN;
    /**
     * Pen mode used when the view's mode is neither a write mode nor 12; device types 1 and 2
     * force 34 here and in setDefaultPen.
     */
    protected int mDefaultMode = OFDView.MODE_PEN;
    public static final int WRITE_PEN_MODE = 3;//手写笔写
    public static final int WRITE_FINGER_MODE = 5;//手指写
    /**
     * Compared by equality, not by bit tests: 5 | 3 is 7, so 3 means stylus only, 5 finger only
     * and 7 both, which is what isPenWriteTouch and isFingerWriteTouch check.
     */
    private int mWriteTouchMode = WRITE_FINGER_MODE | WRITE_PEN_MODE;  //设置手写笔和手指的书写方式

    private boolean mEableEraser = true;
    /**
     * Source textures decoded in the constructor; setPaintColor tints copies of them into
     * mPencilBitmap, mWaterBitmap, mBrushBitmap and mBrushRealBitmap.
     */
    private Bitmap PENCIL_BITMAP, WATER_BITMAP,BRUSH_BITMAP,BRUSH_REAL_BITMAP;
    /**
     * Source sizes of the textures, used as src rects and for stamp scaling; mBrushRect is taken
     * from BRUSH_REAL_BITMAP and serves both brush bitmaps.
     */
    private Rect mPencilRect,mWaterRect,mBrushRect;
    /**
     * Page of the current stroke or eraser pass; -1 until a down resolves a page, and most paths
     * stop while it is -1.
     */
    private int mPage = -1;
    public Bitmap bitmapModify;
    //线程锁
    private Object saveLock = new Object();
    /**
     * mPenBitmap is the pen cache bitmap of mPage and mPenCanvas draws into it; both are set in
     * penDownCommon, and mPenCanvas is nulled in penUp, which makes the next move restart a
     * stroke.
     */
    private Bitmap mPenBitmap, mPencilBitmap, mWaterBitmap, mBrushBitmap,mBrushRealBitmap;
    private Canvas mPenCanvas;
    /**
     * Colour per pen mode; getPaintColor falls back to blue for modes without an entry.
     */
    private Map<Integer, Integer> mMapPenColor = new HashMap<>();
    private IPenWrite iPenWrite;
    private OFDView mOfdView;
    /**
     * Scroll offsets set by moveTo and applied in onDraw before the cached pen bitmaps are drawn.
     */
    private float mCurrentXOffset = 0f, mCurrentYOffset = 0f;
    private boolean mIsHistoryPenEvent = false;
    /**
     * Unsaved strokes in drawing order; the last entry is the stroke that penDownCommon and
     * penMoveCommon extend.
     */
    private List<OneStroke> mPenPaths = new ArrayList<>();
    /**
     * Only strokes started since the last penUp, so removeMultiFingerPenPath can drop the current
     * gesture's ink.
     */
    private List<OneStroke> mTempPenPaths = new ArrayList<>();
    /**
     * Divisor in calculatePressure: a band value of 80 becomes 80 / 200 = 0.4.
     */
    private static float TRANSFORM_SCALE = 200f;
    /**
     * Reused buffer for HwMotionEventInfo samples fed to and returned from the stroke estimator in
     * onActionMove.
     */
    private List<HwMotionEventInfo> mLstEvents = new ArrayList<HwMotionEventInfo>();
    /**
     * Created only when HwStrokeEstimate reports the feature; null otherwise, which skips
     * estimation.
     */
    private HwMotionEventQueue mEventQueue;
    /**
     * Base width per mode in pixels converted from dp; mode 12 holds the eraser diameter.
     */
    private Map<Integer, Float> mMapPenWidth = new HashMap<>();
    private RenderingPenAsyncTask mRenderingPenAsyncTask;
    public OnOFDViewTouchListener mOnOFDViewTouchListener;

    private boolean isPenToFinger; //是否具有钢笔与手指同时书写属性

    /**
     * Set when a move leaves the page and the stroke or eraser pass was ended; the next in-page
     * move starts a new one and clears the flag.
     */
    boolean mInvalid; //拖动触摸无效
    private boolean mReadOnlyMode; //只读模式

    /**
     * Caches the negated view scroll offsets so that a content-relative event x plus offsetX gives
     * a position in the scrolled content; if the view throws, the previous values stay.
     */
    public void initData() {
        try {
            offsetX = -mOfdView.getCurrentXOffset();
            offsetY = -mOfdView.getCurrentYOffset();
        } catch (Exception e) {

        }
    }
    /**
     * Starts the background pen renderer once; later calls do nothing while it exists.
     */
    public void initRender(ExecutorService executor) {
        if (mRenderingPenAsyncTask != null) return;
        mRenderingPenAsyncTask = new RenderingPenAsyncTask(mOfdView, PENCIL_BITMAP, WATER_BITMAP,BRUSH_BITMAP,BRUSH_REAL_BITMAP);
        mRenderingPenAsyncTask.executeOnExecutor(executor);
    }

    /**
     * Requests are only queued after initRender has created the task; before that they are
     * dropped.
     */
    public void addRenderingPenTask(int userPage, float zoom, float newWidth, OFDRectF rectF, OFDRectF viewRect, boolean bInvalidateImg, long cacheId, boolean checkPenExp) {
        if (mRenderingPenAsyncTask != null) {
            mRenderingPenAsyncTask.addRenderingTask(userPage, zoom, newWidth, rectF, viewRect, bInvalidateImg, cacheId, checkPenExp);
        }
    }

    public void removeAllPenTasks() {
        if (mRenderingPenAsyncTask != null) {
            mRenderingPenAsyncTask.removeAllTasks();
        }
    }

    public boolean isHistoryPenEvent() {
        return mIsHistoryPenEvent;
    }

    /**
     * Last mode seen by getCurrentMode; a change from it increments mPenId.
     */
    private int mLastMode;
    /**
     * 是否优化华为平板无蓝牙模式，默认false，不进行优化
     */
    private boolean mOptimizeHuaweiNoBluetooth = false;

    public void setHistoryPenEvent(boolean historyPenEvent) {
        mIsHistoryPenEvent = historyPenEvent;
    }

    /**
     * 钢笔默认画笔
     */
    private Paint mPaint, mDPaint, mWalterPaint;
    /**
     * Turns on anti-aliasing and bitmap filtering for any canvas it is set on.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    /**
     * 类型
     */
    private int mDeviceType;
    /**
     * 是否按下
     */
    private boolean isDown = false;
    /**
     * 初始化
     *
     * @param ofdView     {@link OFDView}实例
     * @param iPenWrite   {@link IPenWrite}实例
     * @param mDeviceType 设备类型
     */
    public PenDraw(OFDView ofdView, IPenWrite iPenWrite, int mDeviceType) {
        mOfdView = ofdView;
        this.iPenWrite = iPenWrite;
        this.mDeviceType = mDeviceType;
        // Device types 1 and 2 start on mode 34, matching setDefaultPen and the black colour that
        // getPaintColor forces for them.
        if (this.mDeviceType == 1 || this.mDeviceType == 2) {
            mDefaultMode = OFDView.MODE_PEN_SVG;
        }

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Textures must be decoded before the setPaintColor calls below, which tint them for modes
        // 35, 36 and 45; each is passed through PenUtils.scaleBitmap with 10, 10.
        PENCIL_BITMAP = BitmapFactory.decodeResource(ofdView.getResources(), R.drawable.dorvador_pencil);
        PENCIL_BITMAP = PenUtils.scaleBitmap(PENCIL_BITMAP, 10, 10);
        WATER_BITMAP = BitmapFactory.decodeResource(ofdView.getResources(), R.drawable.dorvador_water_pen);
        WATER_BITMAP = PenUtils.scaleBitmap(WATER_BITMAP, 10, 10);

        BRUSH_BITMAP = BitmapFactory.decodeResource(ofdView.getResources(), R.drawable.dorvador_brush);
        BRUSH_BITMAP = PenUtils.scaleBitmap(BRUSH_BITMAP, 10, 10);
        BRUSH_REAL_BITMAP = BitmapFactory.decodeResource(ofdView.getResources(), R.drawable.dorvador_brush_first);
        BRUSH_REAL_BITMAP = PenUtils.scaleBitmap(BRUSH_REAL_BITMAP, 10, 10);

        mPencilRect = new Rect(0, 0, PENCIL_BITMAP.getWidth(), PENCIL_BITMAP.getHeight());
        mWaterRect = new Rect(0, 0, WATER_BITMAP.getWidth(), WATER_BITMAP.getHeight());
        mBrushRect = new Rect(0, 0, BRUSH_REAL_BITMAP.getWidth(), BRUSH_REAL_BITMAP.getHeight());
        // Default widths in pixels: 2 dp for modes 7, 34 and 35, 15 dp for 36, 37 and 45, and 30
        // dp for the eraser diameter.
        float penWidth = Utils.dp2px(mOfdView.getContext(), 2);
        float penciWidth = Utils.dp2px(mOfdView.getContext(), 2);
        float penWalterWidth = Utils.dp2px(mOfdView.getContext(), 15);
        float penBrushWidth = Utils.dp2px(mOfdView.getContext(), 15);
        float eraserWidth = Utils.dp2px(mOfdView.getContext(), 30);
        // Fill paint for the stamped circles and tangent quads of modes 7 and 34, and for the
        // first dot of mode 37.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeMiter(1);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        // Stroke paint for the live straight-line preview mDPath; onActionMove sets its width to
        // the circle diameter and its colour to the last stroke's.
        mDPaint = new Paint();
        mDPaint.setStyle(Paint.Style.STROKE);
        mDPaint.setAntiAlias(true);
        mDPaint.setStrokeCap(Paint.Cap.ROUND);
        mDPaint.setStrokeJoin(Paint.Join.ROUND);
        mDPaint.setDither(true);
        mDPaint.setStrokeWidth(1);

        // setPaintColor also recolours mPaint and mDPaint for modes 7 and 34 and builds tinted
        // textures, so it must run after those paints and textures exist.
        setPaintColor(OFDView.MODE_PEN, Color.BLACK);
        setPaintColor(OFDView.MODE_PEN_SVG, Color.BLACK);
        setPaintColor(OFDView.MODE_PENCIL, Constants.PENCIL_COLOR);
        setPaintColor(OFDView.MODE_WATER_PEN, Constants.WATER_COLOR);
        setPaintColor(OFDView.MODE_WATER_PEN_SVG, Constants.WATER_COLOR);
        setPaintColor(OFDView.MODE_BRUSH, Constants.BRUSH_COLOR);

        mMapPenWidth.put(7, penWidth);
        mMapPenWidth.put(34, penWidth);
        mMapPenWidth.put(35, penciWidth);
        mMapPenWidth.put(36, penWalterWidth);
        mMapPenWidth.put(37, penWalterWidth);
        mMapPenWidth.put(45, penBrushWidth);

        mMapPenWidth.put(12, eraserWidth);

        // Stroke paint for mode 37, which draws quadratic segments instead of stamps.
        mWalterPaint = new Paint();
        mWalterPaint.setStyle(Paint.Style.STROKE);
        mWalterPaint.setStrokeCap(Paint.Cap.ROUND);
        mWalterPaint.setStrokeJoin(Paint.Join.ROUND);
        // 橡皮擦Paint
        mEraserPaint = new Paint();
        mEraserPaint.setStyle(Paint.Style.FILL);
        // Translucent black fill for the eraser cursor drawn in onDraw.
        mEraserPaint.setColor(Color.parseColor("#33000000"));
        mEraserPaint.setStrokeWidth(eraserWidth);

        // NoClassDefFoundError is caught so the class still works where the estimate library is
        // absent; mEventQueue then stays null.
        try {
            if (HwStrokeEstimate.isFeatureEnable()) {
                mEventQueue = new HwMotionEventQueue();
            }
        } catch (NoClassDefFoundError e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Negated scroll offsets from initData; adding them to a content-relative event position gives
     * content coordinates, subtracting them converts back.
     */
    private float offsetX, offsetY;
    public OnPenWriteListener mOnPenWriteListener;
    public OnEraserListener mOnEraserListener;

    /**
     * 触屏事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true on a load error so the event is swallowed with no writing.
        if (mOfdView.isLoadError()) {
            return true;
        }

        if (mOfdView.isOpenImmerseWrite()) {
            return false;
        }

        // Works on a copy so the offset below doesn't change the caller's event.
        MotionEvent e = MotionEvent.obtain(event);
        // On down, taps on operate points, note buttons or annotation operation points go to the
        // view and writing is skipped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOfdView.getOperateUIMode() == 2) {
                if (mOfdView.clickOperatePoint(event, false)) {
                    return false;
                }
            }
            if (mOfdView.clickNoteButton(event, false)) {
                return false;
            }

            if (!mOfdView.getOfdViewCore().isAnnotationMode()) {
                if (mOfdView.judgeAnnotationOperationPoint(event)) { //判断是否是操作标记
                    return false; //操作标记点击优先级最高，当点击操作标记时，不处理书写
                }
            }
        }

        // Shifts coordinates to be relative to the content rect, the frame all later pen and
        // eraser math uses.
        e.offsetLocation(-mOfdView.getContentRect().left, -mOfdView.getContentRect().top);
        int toolType = e.getToolType(0);

        // Stylus ink only when not read-only, pen writing is on and isPenToFinger is false; mode
        // 12 routes the stylus to the eraser and device type 2 draws no touch ink. Returning true
        // consumes the event either way.
        if (!isReadOnlyMode() && !isPenToFinger() && isPenWriteTouch() && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            if (getCurrentMode() == OFDView.MODE_ERASER) {
                mOfdView.eraserMotionEvent(e);
            } else if (mDeviceType != 2) {
                penMotionEvent(e);
            }
            return true;
        } else if (!mOfdView.isReadOnlyMode() && isEnableEraser() && toolType == MotionEvent.TOOL_TYPE_ERASER) {
            mOfdView.eraserMotionEvent(e);
            return true;
        }
        return false;
    }

    /**
     * 事件监听
     */
    public void penMotionEvent(MotionEvent event) {
        // A new stroke stops any fling or zoom scroll so the page doesn't move under the pen.
        if ((mOfdView.isScaleing() || mOfdView.isScrolling()) && event.getAction() == (MotionEvent.ACTION_DOWN)) {
            mOfdView.stopScrolling();
        }
        // The tracker lives for one gesture: obtained lazily here, read by getCalcuCircle for
        // speed-based widths and recycled on ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        int toolType = event.getToolType(0);
        // Filters by tool type: a stylus needs pen writing or isPenToFinger, a finger needs finger
        // writing.
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS && !isPenWriteTouch() && !isPenToFinger()) {
            return;
        }
        if (toolType == MotionEvent.TOOL_TYPE_FINGER && !isFingerWriteTouch()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN://按下
                if (mOfdView.isDismissWriteOutSideOperate()) {
                    mOfdView.disappearAnnotationOperation();
                }

                penDown(event);

                break;
            case MotionEvent.ACTION_MOVE://按下拖动
                penMove(event);

                break;

            // A second pointer going up or down drops the last circle, so the next move restarts
            // the stroke through penDown.
            case MotionEvent.ACTION_POINTER_UP:
                mLastCircle = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastCircle = null;
                break;
            case MotionEvent.ACTION_UP: //抬起
                // Serialization runs after penUp so the cached copy includes the finished stroke.
                penUp(event);
                serializablePenPath();

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
            default:
                break;
        }
    }

    public void eraserMotionEvent(MotionEvent event) {
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER && !isFingerWriteTouch()) {
            return;
        }
        // Only plain down, move and up are handled; other actions leave the eraser state as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                eraserDown(event);
                break;

            case MotionEvent.ACTION_MOVE: //按着移动
                eraserMove(event);
                break;

            case MotionEvent.ACTION_UP: //抬起
                eraserUp();
                break;

            default:
                break;
        }
    }

    /**
     * 具有钢笔书写的属性
     *
     * @param penToFinger
     */
    public void setPenToFinger(boolean penToFinger) {
        isPenToFinger = penToFinger;
    }

    public boolean isPenToFinger() {
        return isPenToFinger;
    }

    public boolean isPenWriteTouch() {
        return mWriteTouchMode == PenDraw.WRITE_PEN_MODE || mWriteTouchMode == (WRITE_FINGER_MODE | WRITE_PEN_MODE);
    }

    public boolean isFingerWriteTouch() {
        return mWriteTouchMode == PenDraw.WRITE_FINGER_MODE || mWriteTouchMode == (WRITE_FINGER_MODE | WRITE_PEN_MODE);
    }

    /**
     * 设置书写状态
     *
     * @param writeTouchMode {@link PenDraw#WRITE_PEN_MODE, PenDraw#WRITE_FINGER_MODE, PenDraw#WRITE_FINGER_MODE | WRITE_PEN_MODE}
     */
    public void setWriteTouchMode(int writeTouchMode) {
        this.mWriteTouchMode = writeTouchMode;
    }

    public int getWriteTouchMode() {
        return mWriteTouchMode;
    }

    /**
     * Null outside a touch gesture; see penMotionEvent.
     */
    private VelocityTracker mVelocityTracker = null;
    /**
     * Last committed input point: in page units while inking, in content-relative view pixels
     * while erasing; null means no active stroke.
     */
    private Circle mLastCircle;

    /**
     * 按下
     */

    public void penDown(MotionEvent event) {
        initData();
        if (mOnOFDViewTouchListener != null) {
            mOnOFDViewTouchListener.startWrite(event);
        }
        // 限制在页面范围内
        if (!mOfdView.isSwipeVertical()) {
            float rawX = event.getX() + offsetX;
            float rawY = event.getY() + offsetY;
            int page = mOfdView.getCurrentPage();
            float[] pageWH = mOfdView.getMapOptimalPagesWH().get(page);
            if (pageWH == null) {
                return;
            }
            // These locals shadow the fields: they are the page's left and top in content
            // coordinates, while this.offsetX and this.offsetY convert the clamp back to view
            // coordinates.
            float offsetX = mOfdView.getHorizontalPageLeft(page) + mOfdView.calculateGabW(page, true);
            float offsetY = mOfdView.calculateGabW(page, false);
            float right = offsetY + mOfdView.toCurrentScale(pageWH[1]);
            float bottom = offsetX + mOfdView.toCurrentScale(pageWH[0]);
            float x2 = event.getX(), y2 = event.getY();
            if (rawX >= bottom) {
                x2 = bottom - this.offsetX;
            } else if (rawX <= offsetX) {
                x2 = offsetX - this.offsetX;
            }
            if (rawY <= offsetY) {
                y2 = offsetY - this.offsetY;
            } else if (rawY >= right) {
                y2 = right - this.offsetY;
            }
            event.setLocation(x2, y2);
        }
        int toolType = event.getToolType(0);
        int action = event.getAction();
        float force = event.getPressure();
        // getRealXYPage returns page x, page y and page index; a null result or index -1 means the
        // touch is on no page and no stroke starts.
        float[] xyPage = mOfdView.getRealXYPage(event.getX(), event.getY());
        if (xyPage == null) return;
        mPage = (int) xyPage[2];
        if (mPage == -1) return;
        penDownCommon(xyPage[0], xyPage[1], toolType, action, force);
    }

    /**
     * Shared start of a stroke for touch and dot input, with x and y already in page units.
     */
    public void penDownCommon(float x, float y, int toolType, int action, float force) {
        // Marks the previous stroke ended and drops the old Bezier so the new stroke doesn't join
        // it.
        mBezier = null;
        if (mPenPaths.size() > 0) {
            mPenPaths.get(mPenPaths.size() - 1).setEnd(true);
            setPenPaths(mPenPaths);
        }
        float ratio = mOfdView.getPageRadio(mPage);
        Circle circle = new Circle();
        circle.x = x;
        circle.y = y;
        circle.page = mPage;
        // 绘制点笔迹
        PagePart penCache = mOfdView.getCacheManager().getPenPartCache(mPage);
        if (null == penCache) return;

        mPenBitmap = penCache.getContentBitmap();
        if (mPenBitmap == null || mPenBitmap.isRecycled()) return;

        // definition maps page units to cache-bitmap pixels; scale is that per unit of zoom and
        // sets the minimum sampling step in penMoveCommon.
        float definition = ratio * mOfdView.getDefinition();
        float scale = definition / mOfdView.getZoom();
        float width = getPenWidth(ratio);
        // Mode 45 starts at a third of the width, while other modes size the first circle through
        // getCalcuCircle from pressure and tool type.
        if (getCurrentMode() == OFDView.MODE_BRUSH){
            circle.r = width / 3;
        }else{
            getCalcuCircle(circle, toolType, action, force, width, scale);
        }

        // The canvas is translated so that page coordinates times definition land inside this
        // cache bitmap.
        mPenCanvas = new Canvas(mPenBitmap);
        mPenId++;
        OneStroke oneStroke = new OneStroke();
        oneStroke.setId(mPenId);
        oneStroke.setPage(mPage);
        oneStroke.setPenColor(getPaintColor(getCurrentMode()));
        // With a content box the page origin sits at the box's top-left, so that offset is removed
        // first.
        if (mOfdView.isContentBox()) {
            PageWH pageWH = mOfdView.getPageInfoMap().get(mPage);
            if (pageWH != null) {
                mPenCanvas.translate(-pageWH.getContentBox().left * definition, -pageWH.getContentBox().top * definition);
            }
        }
        // pageRelativeBounds is the cache's part of the page in relative units; bitmap size
        // divided by that width gives pixels per page, so left becomes a pixel offset. Example:
        // left 0.5, width 0.5 and a 1000 px bitmap give 0.5 × 2000 = 1000 px shifted out.
        OFDRectF pageRelativeBounds = penCache.getPageRelativeBounds();
        float left = pageRelativeBounds.left * (mPenBitmap.getWidth() / (pageRelativeBounds.width()));
        float top = pageRelativeBounds.top * (mPenBitmap.getHeight() / (pageRelativeBounds.height()));
        mPenCanvas.translate(-left, -top);

        // The first dot is drawn with no previous circle, so no tangent joins it and mode 45 uses
        // the unrotated head texture.
        drawPen(circle, null, definition);
        if (mOnPenWriteListener != null) {
            mOnPenWriteListener.penWriteDown(mPenId, circle);
        }
        // getCircles holds the stamped samples and getOldCircles the raw input points; the first
        // point goes into both.
        oneStroke.getCircles().add(circle);
        oneStroke.getOldCircles().add(circle);
        oneStroke.setPenMode(getCurrentMode());
        addPenPath(oneStroke);
        mTempPenPaths.add(oneStroke);
        // Undo kind 1 here; removePenPath registers kind 2 for erased strokes.
        mOfdView.getRecoverManager().addUndo(oneStroke, 1);
        setPenPaths(mPenPaths);
        // mLastCircle is a separate copy because penMoveCommon overwrites it on every move, while
        // circle stays in the stroke.
        mLastCircle = new Circle();
        mLastCircle.setValue(circle.page, circle.x, circle.y, circle.r);
        // Mode 36 gets no mDPath; the other modes get a fresh one, which onActionMove fills only
        // outside modes 35, 36 and 45.
        if (getCurrentMode() != OFDView.MODE_WATER_PEN) {
            mDPath = new Path();
        }
        // mLastC is the last stamped circle, which drawPen uses to fill the gap to the next stamp.
        mLastC = new Circle();
        mLastC.setValue(circle);
    }

    /**
     * 移动
     */
    public void penMove(MotionEvent event) {
        initData();
        int size = event.getHistorySize();
        if (size < 0) return;
        int toolType = event.getToolType(0);
        MotionEvent historyEvent = MotionEvent.obtain(event);
        // Historical samples are used one by one only for a stylus with history enabled, more than
        // one sample and a mode other than 45; otherwise only the latest position counts.
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS && isHistoryPenEvent() && size > 1 && getCurrentMode() != OFDView.MODE_BRUSH) {
            for (int i = 0; i < size; i++) {
                penMoveEventChild(event, i, true, historyEvent);
            }
            penMoveEventChild(event, -1, true, historyEvent);
        } else {
            penMoveEventChild(event, -1, true, historyEvent);
        }
        // After the samples, the Bezier end is turned back into view pixels so the live preview
        // can run from the last committed point to the pointer.
        if (mBezier == null)return;
        Circle end=mBezier.getEnd();
        if (end != null) {
            Circle newC = new Circle();
            float newX = end.x, newY = end.y;
            // Mirrors penDownCommon: with a content box the box offset is taken out before
            // converting to view coordinates.
            if (mOfdView.isContentBox()) {
                PageWH pageWH = mOfdView.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                    newX -= pageWH.getContentBox().left;
                    newY -= pageWH.getContentBox().top;
                }
            }
            float[] xyV = mOfdView.getZoomXYPage(end.page, newX, newY);
            if (xyV != null) {
                newC.page = end.page;
                RectF rect = mOfdView.getContentRect();
                // The vertical layout also adds calculateGabW for the page's x position; both
                // layouts add the scroll offsets and content rect.
                if (mOfdView.isSwipeVertical()) {
                    newC.x = xyV[0] + mOfdView.getCurrentXOffset() + rect.left + mOfdView.calculateGabW(newC.page,true);
                } else {
                    newC.x = xyV[0] + mOfdView.getCurrentXOffset() + rect.left;
                }
                newC.y = xyV[1] + mOfdView.getCurrentYOffset() + rect.top;
                float ratio = mOfdView.getPageRadio(mPage);
                // The radius is scaled by the page ratio from page units to view pixels.
                newC.r = end.r * ratio;
                onActionMove(newC, historyEvent);
                iPenWrite.redraw();
            }
        }


    }

    /**
     * Processes one sample: loc -1 reads the current position, any other value the history index
     * loc. isAddFirst false, used by penUp, finishes the curve and never restarts or ends the
     * stroke.
     */
    public void penMoveEventChild(MotionEvent event, int loc, boolean isAddFirst, MotionEvent historyEvent) {
        float x, y, force;
        if (loc == -1) {
            x = event.getX();
            y = event.getY();
            force = event.getPressure();
        } else {
            x = event.getHistoricalX(loc);
            y = event.getHistoricalY(loc);
            force = event.getHistoricalPressure(loc);
        }
        int toolType = event.getToolType(0);
        int action = event.getAction();
        // No active stroke: a new one starts through penDown when this is a normal move and the
        // point is on a page.
        if (mLastCircle == null || mPenCanvas == null || mPenBitmap == null || mPenBitmap.isRecycled()) {
            if (!isAddFirst)return;
            float[] xyV = mOfdView.getRealXYPage(x, y);
            if (xyV == null) return;
            mPage = (int) xyV[2];
            if (mPage == -1) return;
            penDown(event);
            return;
        }

        // 限制在页面范围内
        float rawX = offsetX + x;
        float rawY = offsetY + y;
        float[] pageWH = mOfdView.getMapOptimalPagesWH().get(mPage);
        if (pageWH == null) {
            return;
        }
        // Page box in content coordinates; bottom bounds x and right bounds y. The vertical layout
        // takes the top from getVerticalPageTop, the horizontal one the left from
        // getHorizontalPageLeft.
        float offsetX, offsetY, right, bottom;
        if (mOfdView.isSwipeVertical()) {
            offsetY = mOfdView.getVerticalPageTop(mPage);
            right = offsetY + mOfdView.toCurrentScale(pageWH[1]);

            offsetX = mOfdView.calculateGabW(mPage, true);
            bottom = offsetX + mOfdView.toCurrentScale(pageWH[0]);
        } else {
            offsetX = mOfdView.getHorizontalPageLeft(mPage) + mOfdView.calculateGabW(mPage, true);
            offsetY = mOfdView.calculateGabW(mPage, false);
            right = offsetY + mOfdView.toCurrentScale(pageWH[1]);
            bottom = offsetX + mOfdView.toCurrentScale(pageWH[0]);
        }
        // A ParentLayout mask narrows the box: the mask, shifted into content coordinates, is
        // intersected with the page box; with no overlap the page box stays.
        if (mOfdView.getParent() != null && mOfdView.getParent() instanceof ParentLayout) {
            RectF rectF = ((ParentLayout) mOfdView.getParent()).mMaskRectF;
            if (rectF != null) {
                rectF = new RectF(rectF);
                rectF.offset(this.offsetX, this.offsetY);
                rectF = Utils.intersectRectF(rectF, new RectF(offsetX, offsetY, bottom, right));
                if (rectF != null) {
                    offsetX = rectF.left;
                    offsetY = rectF.top;
                    bottom = rectF.right;
                    right = rectF.bottom;
                }
            }
        }
        int mode = getCurrentMode();
        float ratio = mOfdView.getZoom();
        if (!mOfdView.isPenWidthFollow()) {
            ratio = 1;
        }
        // Half the pen width in view pixels, so the inset keeps the whole stroke inside the box.
        // Example: zoom 2 with width-follow on, width 4 and definition 1 give 2 × 4 × 1 / 2 = 4
        // px.
        float width = ratio * mOfdView.getPaintWidth(mode) * mOfdView.getDefinition() / 2f;
        float x2 = x, y2 = y;
        if (rawX >= bottom - width) {
            x2 = bottom - width - this.offsetX;
        } else if (rawX <= offsetX + width) {
            x2 = offsetX + width - this.offsetX;
        }
        if (rawY <= offsetY + width) {
            y2 = offsetY + width - this.offsetY;
        } else if (rawY >= right - width) {
            y2 = right - width - this.offsetY;
        }
        // The clamped point is written to the copy, which onActionMove later reads for the
        // preview.
        historyEvent.setLocation(x2, y2);
        float[] xyV = mOfdView.getRealXYPage(x2, y2);
        // Leaving the page or reaching another page ends the stroke and sets mInvalid; the first
        // in-page sample after that starts a fresh stroke instead of joining across.
        if (xyV == null || mPage == -1 || mPage != (int) xyV[2]) {
            if (!isAddFirst)return;
            mInvalid = true;
            penUp(historyEvent);
        } else {
            if (mInvalid) {
                penDown(historyEvent);
                mInvalid = false;
            } else {
                penMoveCommon(xyV[0], xyV[1], toolType, action, force, isAddFirst);
            }
        }
    }
    /**
     * Last stamped circle in page units; drawPen joins each new stamp to it.
     */
    private Circle mLastC;
    /**
     * Preview stamps in view pixels, rebuilt by onActionMove for modes 35, 36 and 45 and drawn by
     * onDraw.
     */
    private List<Circle> mDList = new ArrayList<>();
    /**
     * Straight-line preview in view pixels; null outside a stroke and for mode 36.
     */
    private Path mDPath;
    /**
     * 移动
     */
    public void penMoveCommon(float x, float y, int toolType, int action, float force, boolean isAddFirst) {
        float ratio = mOfdView.getPageRadio(mPage);
        Circle circle = new Circle();
        circle.x = x;
        circle.y = y;
        circle.page = mPage;
        // Finger input, or any input when mOptimizeHuaweiNoBluetooth is set, drops points closer
        // than 0.10 page units to the last one, so tiny jitters add no node.
        if ((mOptimizeHuaweiNoBluetooth || toolType == MotionEvent.TOOL_TYPE_FINGER) && mLastCircle != null) {
            float x1 = circle.x - mLastCircle.x;
            float y1 = circle.y - mLastCircle.y;
            double distance = Math.sqrt(Math.abs(x1 * x1 + y1 * y1));
            if (distance < 0.10f) return;
        }

        float width = getPenWidth(ratio);
        PagePart penCache = mOfdView.getCacheManager().getPenPartCache(mPage);
        if (penCache == null) return;

        float definition = ratio * mOfdView.getDefinition();
        float scale = definition / mOfdView.getZoom();
        getCalcuCircle(circle, toolType, action, force, width, scale);
        // isAddFirst adds the point as a Bezier node, starting the curve from mLastCircle on first
        // use; false only ends the curve, and with no curve nothing happens.
        if (isAddFirst) {
            if (mBezier == null) {
                mBezier = new Bezier();
                mBezier.init(mLastCircle, circle);
            } else {
                mBezier.addNode(circle);
            }
        } else {
            if (mBezier == null)return;
            mBezier.end();
        }
        if (getCurrentMode() == OFDView.MODE_PEN
                || getCurrentMode() == OFDView.MODE_PEN_SVG
                || getCurrentMode() == OFDView.MODE_PENCIL
                || getCurrentMode() == OFDView.MODE_WATER_PEN
                || getCurrentMode() == OFDView.MODE_BRUSH) {
            // Stamps are spaced at least 1/scale apart, one cache pixel. Example: scale 2 gives
            // minStep 0.5.
            float minStep = 1f / scale;
            // 相邻两个绘制点之间的步长
            double r = minStep;
            float pointWidth;
            // Step per mode: 7, 34 and 45 take the smaller of minStep and a sampled diameter
            // (first point for 7 and 34, end point for 45); 35 takes the larger of minStep and the
            // end radius, 36 of minStep and a tenth of it.
            if (getCurrentMode() == OFDView.MODE_PEN || getCurrentMode() == OFDView.MODE_PEN_SVG) {
                pointWidth = mBezier.getPoint(0).r * 2;//第一个圆点的宽度
                if (pointWidth < minStep) {
                    r = pointWidth;
                }
            } else if (getCurrentMode() == OFDView.MODE_PENCIL) {
                pointWidth = mBezier.getPoint(1).r;
                if (!(pointWidth < minStep)) {
                    r = pointWidth;
                }
            } else if (getCurrentMode() == OFDView.MODE_WATER_PEN) {
                pointWidth = mBezier.getPoint(1).r / 10;
                if (!(pointWidth < minStep)) {
                    r = pointWidth;
                }
            } else if (getCurrentMode() == OFDView.MODE_BRUSH) {
                pointWidth = mBezier.getPoint(1).r * 2;
                if (pointWidth < minStep) {
                    r = pointWidth;
                }
            }
            // Walks the curve length ds in steps of r, sampling at fraction len/ds and stamping
            // each point. Example: ds 10 and r 0.5 give 20 stamps; ds 0 gives none.
            double ds = mBezier.getLength();
            double len = 0;
            Circle newC;

            // The raw point goes to the listener and the old circles; the sampled points go to the
            // circles.
            newC = new Circle();
            newC.setValue(mPage, circle.x, circle.y, circle.r);
            if (mOnPenWriteListener != null) {
                mOnPenWriteListener.penWriteMove(newC);
            }
            // Returns before stamping if no stroke exists to extend.
            if (mPenPaths.size() == 0) return;
            mPenPaths.get(mPenPaths.size() - 1).getOldCircles().add(newC);
            while (len < ds) {
                Circle p = mBezier.getPoint((float) (len / ds));
                newC = new Circle();
                newC.setValue(mPage, p.x, p.y, p.r);
                drawPen(newC, mLastC, definition);
                mPenPaths.get(mPenPaths.size() - 1).getCircles().add(newC);
                if (mLastC == null) {
                    mLastC = new Circle();
                }
                mLastC.setValue(newC);
                len += r;
            }
        } else if (getCurrentMode() == OFDView.MODE_WATER_PEN_SVG) {
            //绘制曲线

            Circle newC = new Circle();
            // Mode 37 stores the raw point in both lists and redraws the whole current quadratic
            // segment instead of stamping samples.
            newC.setValue(mPage, circle.x, circle.y, circle.r);
            if (mPenPaths.size() == 0) return;
            mPenPaths.get(mPenPaths.size() - 1).getCircles().add(newC);

            newC = new Circle();
            newC.setValue(mPage, circle.x, circle.y, circle.r);
            mPenPaths.get(mPenPaths.size() - 1).getOldCircles().add(newC);
            drawPen(null, null, definition);
        }

        // mLastCircle moves to the raw point so the next move measures distance and continues the
        // curve from here.
        setPenPaths(mPenPaths);
        mLastCircle.setValue(circle.page, circle.x, circle.y, circle.r);
    }

    /**
     * 抬起
     */
    public void penUp(MotionEvent event) {
        initData();
        try {
            if (event != null) {
                // Feeds the last position with isAddFirst false to finish the curve; failures are
                // logged so the cleanup below still runs.
                penMoveEventChild(event, -1, false, MotionEvent.obtain(event));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPage != -1) {
            // Copies the whole pen cache bitmap into the matching part of the page thumbnail.
            // Example: bounds 0.5 to 1.0 horizontally on a 200 px thumbnail map to x 100 to 200.
            PagePart penCache = mOfdView.getCacheManager().getPenPartCache(mPage);
            PagePart thumbnailCache = mOfdView.getCacheManager().getPenThumbnailCache(mPage);
            if (penCache != null && thumbnailCache != null && mPenBitmap != null && !mPenBitmap.isRecycled()) {
                Bitmap thumbnailBitmap = thumbnailCache.getContentBitmap();
                if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                    OFDRectF pageRelativeBounds = penCache.getPageRelativeBounds();
                    int widthB = thumbnailBitmap.getWidth();
                    int heightB = thumbnailBitmap.getHeight();
                    Canvas canvas = new Canvas(thumbnailBitmap);
                    Rect srcRect = new Rect(0, 0, mPenBitmap.getWidth(), mPenBitmap.getHeight());
                    RectF dstRect = new RectF(
                            pageRelativeBounds.left * widthB,
                            pageRelativeBounds.top * heightB,
                            pageRelativeBounds.right * widthB,
                            pageRelativeBounds.bottom * heightB
                    );
                    canvas.drawBitmap(mPenBitmap, srcRect, dstRect, null);
                }
            }
        }
        // The gesture is over, so its strokes are no longer removed by removeMultiFingerPenPath.
        mTempPenPaths.clear();
        if (mOnOFDViewTouchListener != null && event != null) {
            mOnOFDViewTouchListener.endWrite(event);
        }

        if (mOnPenWriteListener != null) {
            mOnPenWriteListener.penWriteUp();
        }
        if (mPenPaths.size() > 0) {
            mPenPaths.get(mPenPaths.size() - 1).setEnd(true);
            setPenPaths(mPenPaths);
        }
        if (mEventQueue != null) {
            mEventQueue.clear();
        }
        // Resetting these makes any later move start a new stroke through a down path.
        mLastCircle = null;
        mPenCanvas = null;
        mDList.clear();
        mDPath = null;
        iPenWrite.redraw();
    }

    /**
     * 处理蓝牙平板收到的点笔迹
     * <br/>说明：实际的坐标值由整数部分与小数部分拼接得到
     * <br/>说明：dot数据结构参考{@link com.tqltech.tqlpencomm.bean.Dot}
     * @param dot
     */
    public void onReceiveDot(Dot dot) {
        // Integer and fractional coordinate parts are joined by Utils.joiningTogether, and the raw
        // force goes through calculatePressure.
        onReceiveRealDot(Utils.joiningTogether(dot.x, dot.fx), Utils.joiningTogether(dot.y, dot.fy), calculatePressure(dot.force), dot.getTypeStr(), dot.PageID);
    }

    /**
     * 处理蓝牙平板收到的点笔迹
     *
     * @param x        点笔迹实际坐标值
     * @param y        点笔迹实际坐标值
     * @param pressure 处理后的压力值
     * @param type     点的类型： PEN_DOWN,PEN_MOVE,PEN_UP,
     * @param page     点笔迹实际坐标所在页
     */
    public void onReceiveRealDot(float x, float y, float pressure, String type, int page) {
        switch (type) {
            case "PEN_DOWN":
                // PEN_DOWN takes the dot's page and jumps to it first when it isn't the current
                // page.
                mPage = page;
                if (mOfdView.getCurrentPage() != mPage) { //若与当前页不一致，则跳转页
                    mOfdView.jumpTo(mPage, false);
                }
                penDownCommon(x, y, MotionEvent.TOOL_TYPE_STYLUS, 0, pressure);
                break;
            case "PEN_MOVE":
                // A move with no active stroke starts one at this point when a page is known,
                // instead of drawing from a stale point.
                if (mLastCircle == null || mPenCanvas == null) {
                    if (mPage == -1) return;
                    penDownCommon(x, y, MotionEvent.TOOL_TYPE_STYLUS, 0, pressure);
                    return;
                }
                penMoveCommon(x, y, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.ACTION_MOVE, pressure, true);

                break;
            case "PEN_UP":
                // A null event makes penUp skip the closing sample and the endWrite callback.
                penUp(null);
                break;
            default:
                break;
        }
    }

    /**
     * Integer variant: coordinates are divided by 100 into page units and pressure is force /
     * 1800, so force 900 gives 0.5. isDown turns a rise to positive force into a down and a drop
     * to zero or below into an up.
     */
    public void onReceiveDot(int x, int y, int force, int page) {

        float x2 = x / 100f;
        float y2 = y / 100f;

        if (force > 0) {
            float pressure = (float) force / 1800f;
            if (!isDown) {
                isDown = true;
                mPage = page;
                if (mOfdView.getCurrentPage() != mPage) { //若与当前页不一致，则跳转页
                    mOfdView.jumpTo(mPage, false);
                }
                penDownCommon(x2, y2, MotionEvent.TOOL_TYPE_STYLUS, 0, pressure);

            } else {
                if (mLastCircle == null || mPenCanvas == null) {
                    if (mPage == -1) return;
                    penDownCommon(x2, y2, MotionEvent.TOOL_TYPE_STYLUS, 0, pressure);
                    return;
                }
                penMoveCommon(x2, y2, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.ACTION_MOVE, pressure, true);
            }
        } else {
            if (isDown) {
                penUp(null);
                isDown = false;
            }
        }
    }

    /**
     * Modes without an entry have width 0.
     */
    public float getPaintWidth(int mode) {
        Float width = mMapPenWidth.get(mode);
        return width == null ? 0 : width;
    }

    /**
     * Width in page units for the current mode: base pixels times zoom, or times 1 when width
     * doesn't follow zoom, divided by the page ratio. Example: base 4, zoom 2 and ratio 2 give 4.
     */
    public float getPenWidth(float ratio) {
        float zoom = mOfdView.getZoom();
        if (!mOfdView.isPenWidthFollow()) {
            zoom = 1;
        }
        return zoom * getPaintWidth(getCurrentMode()) / ratio;
    }

    /**
     * 设置画笔宽度
     *
     * @param width
     */
    public void setPaintWidth(int mode, float width) {
        // Mode 12 also resizes the eraser cursor paint; every mode's width is stored in the map.
        if(mode == OFDView.MODE_ERASER)
        mEraserPaint.setStrokeWidth(width);
        mMapPenWidth.put(mode, width);
    }


    /**
     * Maps raw force bands to 40 to 130, then divides by 200: 0 to 20 gives 0.2, 50 gives 80 / 200
     * = 0.4, and values above 150 or below 0 give 0.65.
     */
    private float calculatePressure(int p) {
        int t;
        if (p >= 0 && p <= 20) {
            t = 40;
        } else if (p > 20 && p <= 40) {
            t = 60;
        } else if (p > 40 && p <= 60) {
            t = 80;
        } else if (p > 60 && p <= 90) {
            t = 100;
        } else if (p > 90 && p <= 150) {
            t = 110;
        } else{
            t = 130;
        }
        return t / PenDraw.TRANSFORM_SCALE;
    }

    /**
     * 绘制
     */
    public void onDraw(Canvas canvas) {
        // Cached pen bitmaps are drawn in scrolled content coordinates, then the translations are
        // undone so the preview and cursor draw in view coordinates.
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(mOfdView.getContentRect().left, mOfdView.getContentRect().top);
        canvas.translate(mCurrentXOffset, mCurrentYOffset);
        mOfdView.drawPenBitmap(canvas);
        canvas.translate(-mCurrentXOffset, -mCurrentYOffset);
        canvas.translate(-mOfdView.getContentRect().left, -mOfdView.getContentRect().top);
        if (mDPath != null) {
            canvas.drawPath(mDPath, mDPaint);
        }
        // Textured preview stamps from onActionMove, filled only for modes 35, 36 and 45.
        if(mDList.size() > 0){
            for (int i = 0; i < mDList.size(); i++) {
                RectF rect = mDList.get(i).getRectF();

                if (getCurrentMode() == OFDView.MODE_PENCIL) {
                    canvas.drawBitmap(mPencilBitmap, mPencilRect, rect, null);
                } else if (getCurrentMode() == OFDView.MODE_WATER_PEN) {
                    canvas.drawBitmap(mWaterBitmap, mWaterRect, rect, null);
                }else if (getCurrentMode() == OFDView.MODE_BRUSH) {
                    canvas.drawBitmap(mBrushBitmap, mBrushRect, rect, null);
                }
            }

        }
        // The eraser cursor radius is half the eraser width scaled by zoom.
        if (!Float.isNaN(mMoveX) && !Float.isNaN(mMoveY)) {
            float width = getPaintWidth(OFDView.MODE_ERASER) * mOfdView.getZoom() / 2f;
            canvas.drawCircle(mMoveX, mMoveY, width, mEraserPaint);
        }

    }

    public void moveTo(float x, float y) {
        mCurrentXOffset = x;
        mCurrentYOffset = y;
        iPenWrite.redraw();
    }

    /**
     * Eraser positions stay in content-relative view pixels; removePenPath converts the hit square
     * to page units.
     */
    public void eraserDown(MotionEvent event) {
        initData();
        float x = event.getX();
        float y = event.getY();
        float width = getPaintWidth(OFDView.MODE_ERASER);
        float r = width / 2f;
        RectF rect1 = new RectF(x - r, y - r, x + r, y + r);

        float[] xyV = mOfdView.getRealXYPage(x, y);
        if (xyV == null){
            return;
        }
        mPage = (int) xyV[2];
        if (mPage == -1) return;
        removePenPath(mPage, rect1);
        mLastCircle = new Circle();
        mLastCircle.setValue(mPage, event.getX(), event.getY(), r);
        setMoveXY(x, y);
        if (mOnEraserListener != null) {
            // The listener gets page coordinates with the radius divided by the page ratio.
            float ratio = mOfdView.getPageRadio(mPage);
            Circle v = new Circle();
            v.setValue((int) xyV[2], xyV[0], xyV[1], r / ratio);
            mOnEraserListener.eraserDown(v);
        }
    }

    /**
     * Clamps to the page edges without a width inset, the same way penDown does in horizontal
     * layout.
     */
    public void eraserMove(MotionEvent event) {
        initData();
        if (mLastCircle == null) return;
        // 限制在页面范围内
        float rawX = offsetX + event.getX();
        float rawY = offsetY + event.getY();
        float[] pageWH = mOfdView.getMapOptimalPagesWH().get(mPage);
        if (pageWH == null) {
            return;
        }
        float offsetX, offsetY, right, bottom;
        if (mOfdView.isSwipeVertical()) {
            offsetY = mOfdView.getVerticalPageTop(mPage);
            right = offsetY + mOfdView.toCurrentScale(pageWH[1]);
            offsetX = mOfdView.calculateGabW(mPage, true);
            bottom = offsetX + mOfdView.toCurrentScale(pageWH[0]);
        } else {
            offsetX = mOfdView.getHorizontalPageLeft(mPage) + mOfdView.calculateGabW(mPage, true);
            offsetY = mOfdView.calculateGabW(mPage, false);
            right = offsetY + mOfdView.toCurrentScale(pageWH[1]);
            bottom = offsetX + mOfdView.toCurrentScale(pageWH[0]);
        }
        float x = event.getX(), y = event.getY();
        if (rawX >= bottom) {
            x = bottom - this.offsetX;
        } else if (rawX <= offsetX) {
            x = offsetX - this.offsetX;
        }
        if (rawY <= offsetY) {
            y = offsetY - this.offsetY;
        } else if (rawY >= right) {
            y = right - this.offsetY;
        }
        event.setLocation(x, y);
        float[] xyV = mOfdView.getRealXYPage(event.getX(), event.getY());
        // Leaving the page or reaching another page ends the pass; the next in-page move restarts
        // it through eraserDown.
        if (xyV == null || mPage == -1 || mPage != (int) xyV[2]) {
            mInvalid=true;
            eraserUp();
            return;
        }
        if (mInvalid) {
            eraserDown(event);
            mInvalid=false;
            return;
        }
        float width = getPaintWidth(OFDView.MODE_ERASER);
        // The searched area is the union of the last and current squares, so a fast move still
        // covers the gap: if the last spans 85 to 115 and the new one 145 to 175, 85 to 175 is
        // searched.
        RectF lastCircleRect = mLastCircle.getRectF();
        float r = width / 2f;
        RectF rect1 = new RectF(x - r, y - r, x + r, y + r);
        rect1.union(lastCircleRect);
        // The page is read again from the point so erasing follows the pointer's page.
        mPage = getPageIndex(x, y);
        removePenPath(mPage, rect1);
        mLastCircle.setValue(mPage, event.getX(), event.getY(), r);
        setMoveXY(x, y);
        if (mOnEraserListener != null) {
            float ratio = mOfdView.getPageRadio(mPage);
            Circle v = new Circle();
            v.setValue((int) xyV[2], xyV[0], xyV[1], r / ratio);
            mOnEraserListener.eraserMove(v);
        }
    }

    public void eraserUp() {
        initData();
        setMoveXY(Float.NaN, Float.NaN);
        if (mOnEraserListener != null) {
            mOnEraserListener.eraserUp();
        }
    }

    /**
     * Converts content-relative to view coordinates; NaN passes through unchanged and hides the
     * cursor.
     */
    public void setMoveXY(float x, float y) {
        if (!Float.isNaN(x) && !Float.isNaN(y)) {
            x += mOfdView.getContentRect().left;
            y += mOfdView.getContentRect().top;
        }
        mMoveX = x;
        mMoveY = y;
        iPenWrite.redraw();
    }

    /*
     * 获取所在页pageIndex
     */
    private int getPageIndex(float x, float y) {
        // Adds the scroll offsets to get content coordinates before asking the view for the page.
        int page = mOfdView.getXYPage(x + offsetX, y + offsetY, false);
        return page;
    }

    /**
     * 画笔
     */
    private void drawPen(Circle c, Circle lastC, float ratio) {
        if (getCurrentMode() == OFDView.MODE_PEN || getCurrentMode() == OFDView.MODE_PEN_SVG) {
            mPenCanvas.setDrawFilter(paintFlagsDrawFilter);

            int penColor = getPaintColor(getCurrentMode());
            mPaint.setColor(penColor);
            // Translucent colours clear the area first and then draw, so overlapping stamps show
            // the colour's alpha once instead of building up.
            if (Color.alpha(penColor) != 255) {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPenCanvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);
            }
            mPaint.setXfermode(null);
            mPenCanvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);

            // 两点间距较大时，用两圆的公切线区域连接
            if (lastC != null && Utils.getDistanceBetween2Points(new PointF(lastC.x, lastC.y), new PointF(c.x, c.y)) > c.r / 2) {
                // When the gap to the last stamp exceeds half the radius, the four common-tangent
                // points form a quad that fills the band between the two circles.
                List<PointF> points = Utils.getTangentOnly(lastC, c);
                if (points != null && points.size() == 4) {
                    Path path = new Path();
                    for (int i = 0; i < points.size(); i++) {
                        if (i == 0) {
                            path.moveTo(points.get(i).x * ratio, points.get(i).y * ratio);
                        } else {
                            path.lineTo(points.get(i).x * ratio, points.get(i).y * ratio);
                        }
                        if (i == points.size() - 1) {
                            path.close();
                        }
                    }
                    if (Color.alpha(penColor) != 255) {
                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        mPenCanvas.drawPath(path, mPaint);
                    }
                    mPaint.setXfermode(null);
                    mPenCanvas.drawPath(path, mPaint);
                }
            }

            if (lastC == null)
                lastC = new Circle();
            lastC.setValue(c);
        }else if (getCurrentMode() == OFDView.MODE_BRUSH) {
            // The texture is scaled so its width equals the diameter in cache pixels; the first
            // stamp uses the unrotated head texture, later ones the body texture rotated by a
            // random 1 to 361 degrees.
            float diameter = c.r * 2f * ratio;//相对于页面
            float offset = diameter / 2f - c.r;
            float scale = diameter / mBrushRect.width();
            Matrix matrix = new Matrix();
            if(lastC == null){
                matrix.setScale(scale, scale);
                matrix.postTranslate(c.x * ratio - offset, c.y * ratio - offset);
                mPenCanvas.drawBitmap(mBrushRealBitmap, matrix, null);
            }else {
                c.degree = (float) (Math.random() * 360 + 1);
                matrix.setRotate(c.degree, mBrushBitmap.getWidth() / 2f, mBrushBitmap.getHeight() / 2f);
                matrix.postScale(scale, scale);
                matrix.postTranslate(c.x * ratio - offset, c.y * ratio - offset);
                mPenCanvas.drawBitmap(mBrushBitmap, matrix, null);
            }
        }
        else if (getCurrentMode() == OFDView.MODE_PENCIL) {
            // Each pencil stamp is the tinted texture scaled to the diameter and rotated by a
            // random 1 to 361 degrees about its centre.
            float diameter = c.r * 2f * ratio;//相对于页面
            float offset = diameter / 2f - c.r;
            float scale = diameter / mPencilRect.width();
            c.degree = (float) (Math.random() * 360 + 1);
            Matrix matrix = new Matrix();
            matrix.setRotate(c.degree, mPencilBitmap.getWidth() / 2f, mPencilBitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(c.x * ratio - offset, c.y * ratio - offset);
            mPenCanvas.drawBitmap(mPencilBitmap, matrix, null);
        } else if (getCurrentMode() == OFDView.MODE_WATER_PEN) {
            // Water stamps are the tinted texture stretched over the circle's rect at this scale.
            RectF rect = c.getRectF(ratio);
            mPenCanvas.drawBitmap(mWaterBitmap, mWaterRect, rect, null);
        } else if (getCurrentMode() == OFDView.MODE_WATER_PEN_SVG) {
            // Mode 37 draws without the filter: a lone circle before any curve exists, otherwise
            // the current quadratic segment stroked at its end diameter, cleared first like the
            // translucent case above.
            mPenCanvas.setDrawFilter(null);
            if(mBezier==null){
                mPaint.setColor(getPaintColor(getCurrentMode()));
                mPenCanvas.drawCircle(c.x * ratio, c.y * ratio, c.r * ratio, mPaint);
            }else{
                Circle c0=mBezier.getStart();
                Circle c1=mBezier.getControl();
                Circle c2=mBezier.getEnd();
                Path path =new Path();
                path.moveTo(c0.x*ratio, c0.y*ratio);
                path.quadTo(c1.x*ratio,c1.y*ratio,c2.x*ratio,c2.y*ratio);
                int penColor =getPaintColor(getCurrentMode());
                mWalterPaint.setColor(penColor );
                mWalterPaint.setStrokeWidth(c2.r * ratio*2);
                mWalterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPenCanvas.drawPath(path,mWalterPaint);
                mWalterPaint.setXfermode(null);
                mPenCanvas.drawPath(path,mWalterPaint);
            }

        }
    }

    /**
     * 获取当前模式
     */
    public int getCurrentMode() {
        // Falls back to the default pen when the view isn't in a write mode or eraser mode 12.
        // Calling it has a side effect: a mode change increments mPenId.
        int mode = mOfdView.getMode();
        if (!mOfdView.isWriteMode(mode) && mode != OFDView.MODE_ERASER) {
            mode = mDefaultMode;
        }
        if (mode != mLastMode) {
            mPenId++;
        }
        mLastMode = mode;

        return mode;
    }

    /**
     * Current stroke id, incremented at each stroke start and at each mode change seen by
     * getCurrentMode.
     */
    private long mPenId;

    public boolean isEnableEraser() {
        return mEableEraser;
    }

    /**
     * 保存笔迹，返回批注对象
     *
     * @param isRefresh 是否刷新保存了批注的页面
     * @return 保存的批注
     */
    public List<OFDAnnotation> savePenAnnotation(boolean isRefresh) {
        // Locked on saveLock so two saves don't convert the same strokes. Strokes are grouped by
        // page in the order pages first appear.
        synchronized (saveLock) {
            Map<Integer, List<OneStroke>> map = new LinkedHashMap<>();
            for (int i = 0; i < mPenPaths.size(); i++) {
                OneStroke oneStroke = mPenPaths.get(i);
                int page = oneStroke.getPage();
                if (map.containsKey(page)) {
                    map.get(page).add(oneStroke);
                } else {
                    List<OneStroke> list = new ArrayList<>();
                    list.add(oneStroke);
                    map.put(page, list);
                }
            }

            List<OFDAnnotation> annotations = new ArrayList<>();
            List<Integer> syncPages = new ArrayList<>();
            // Pages are walked last-first through a reversed iterator over a copy of the entries.
            ListIterator<Map.Entry<Integer, List<OneStroke>>> iterator = new ArrayList<>(map.entrySet()).listIterator(map.size());
            while (iterator.hasPrevious()) {
                Map.Entry<Integer, List<OneStroke>> data = iterator.previous();
                int page = data.getKey();
                List<OneStroke> pageStrokes = map.get(page);
                List<OneStroke> vectorStrokes = new ArrayList<>();
                List<OneStroke> bitmapStrokes = new ArrayList<>();
                for (int i = 0; i < pageStrokes.size(); i++) {
                    OneStroke oneStroke = pageStrokes.get(i);
                    // Modes 34 and 37 become one vector Path annotation per page; every other mode
                    // becomes one bitmap Stamp annotation.
                    if (oneStroke.getPenMode() == OFDView.MODE_PEN_SVG || oneStroke.getPenMode() == OFDView.MODE_WATER_PEN_SVG) {
                        vectorStrokes.add(oneStroke);
                    } else {
                        bitmapStrokes.add(oneStroke);
                    }
                }
                List<OFDAnnotation> pageAnnotations = new ArrayList<>();
                if (vectorStrokes.size() > 0) {
                    pageAnnotations.addAll(savePageAnnotationToVector(page, vectorStrokes));
                }
                if (bitmapStrokes.size() > 0) {
                    pageAnnotations.addAll(savePageAnnotationToBitmap(page, bitmapStrokes));
                }
                for (int i = 0; i < pageAnnotations.size(); i++) {
                    if (!syncPages.contains(pageAnnotations.get(i).getPage())) {
                        syncPages.add(pageAnnotations.get(i).getPage());
                    }
                }
                annotations.addAll(pageAnnotations);
            }
            // Each touched page is refreshed once, and only when isRefresh is set.
            if (syncPages.size() != 0 && isRefresh) {
                mOfdView.updateMultiBoundary(syncPages, 1);
            }
            // Saving empties mPenPaths and the undo path history; clearPath(true) skips the page
            // repaint.
            clearPath(true);
            mOfdView.getRecoverManager().cleanPath();
            return annotations;
        }
    }

    /**
     * Renders the strokes into an image appearance with PathUtils.pensToBitmap, which also fills
     * rect with the bounds. The annotation is kept and reported only when addAnnotation returns a
     * positive id.
     */
    private List<OFDAnnotation> savePageAnnotationToBitmap(int page, List<OneStroke> list) {
        List<OFDAnnotation> annotations = new ArrayList<>();
        if (list == null) return annotations;

        OFDRectF rect = new OFDRectF();
        ArrayList<GraphicUnit> textAttr = PathUtils.pensToBitmap(page, list, mOfdView, PENCIL_BITMAP, WATER_BITMAP, BRUSH_BITMAP,BRUSH_REAL_BITMAP,mWaterRect,rect);
        if (textAttr == null) return annotations;

        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Stamp");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(rect);
        annotation.setPage(page);
        annotation.setLastModDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        annotation.setAppearance(textAttr);
        long id = mOfdView.addAnnotation(page, annotation, false);
        Logger.i(TAG, "savePageAnnotation: " + id);
        annotation.setId(id);
        if (id > 0) {
            annotations.add(annotation);
            if (mOfdView.getOnPenAnnotationChangeListener() != null) {
                mOfdView.getOnPenAnnotationChangeListener().addPenAnnot(list, annotation);
            }
        }
        return annotations;
    }

    private List<OFDAnnotation> savePageAnnotationToVector(int page, List<OneStroke> list) {
        List<OFDAnnotation> annotations = new ArrayList<>();
        if (list == null) return annotations;
        // Utils.calcuTangent runs on the strokes before PathUtils.pensToString builds the path
        // appearance and bounds; no appearance gives an empty list.
        Utils.calcuTangent(list);
        OFDRectF rect = new OFDRectF();
        ArrayList<GraphicUnit> textAttr = PathUtils.pensToString(list, rect);
        if (textAttr == null) return annotations;

        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Path");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(rect);
        annotation.setPage(page);
        annotation.setLastModDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        annotation.setAppearance(textAttr);
        long id = mOfdView.addAnnotation(page, annotation, false);
        annotation.setId(id);
        Logger.i(TAG, "savePageAnnotation: " + id);
        if (id > 0) {
            if (mOfdView.getOnPenAnnotationChangeListener() != null) {
                mOfdView.getOnPenAnnotationChangeListener().addPenAnnot(list, annotation);
            }
            annotations.add(annotation);
        }
        return annotations;
    }

    /**
     * Callers mostly pass mPenPaths itself, so this acts as a notify step: onWrite gets whether
     * unsaved strokes exist, then a redraw follows.
     */
    public void setPenPaths(List<OneStroke> list) {
        mPenPaths = list;
        if (mOnWriteListener != null) {
            mOnWriteListener.onWrite(isPenNoSave());
        }
        iPenWrite.redraw();
    }

    public List<OneStroke> getPenPaths() {
        return mPenPaths;
    }

    /**
     * 移除笔迹
     */
    public void removePenPaths(List<OneStroke> list) {
        // The change listener gets false and the cache copy is rewritten without the removed
        // strokes.
        mPenPaths.removeAll(list);
        oneStrokeChange(false);
        serializablePenPath();
    }

    /**
     * 移除笔迹
     */
    public void removePenPath(OneStroke oneStroke) {
        mPenPaths.remove(oneStroke);
        oneStrokeChange(false);
        serializablePenPath();
    }

    /**
     * bStart puts the strokes before existing ones, otherwise after them.
     */
    public void addPenPaths(List<OneStroke> list, boolean bStart) {
        if (bStart) {
            mPenPaths.addAll(0, list);
        } else {
            mPenPaths.addAll(list);
        }
        oneStrokeChange(false);
        serializablePenPath();
    }

    /**
     * 添加笔迹
     */

    public void addPenPath(OneStroke oneStroke) {
        // Notifies true and doesn't serialize; penMotionEvent serializes on ACTION_UP.
        mPenPaths.add(oneStroke);
        oneStrokeChange(true);
    }

    /**
     * Collects the pages that had strokes before clearing. needSync true skips the page repaint
     * and, when the view syncs with a PC client, the change notice; false always does both.
     */
    public void clearPath(boolean needSync) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mPenPaths.size(); i++) {
            int page = mPenPaths.get(i).getPage();
            if (!list.contains(page)) {
                list.add(page);
            }
        }
        mPenPaths.clear();
        mOfdView.getRecoverManager().cleanPath();
        serializablePenPath();
        if (!needSync || !mOfdView.isSyncPcClient()){
            oneStrokeChange(false);
        }
        if (!needSync) {
            updatePathToCanvas(list);
        }
        if (mOnWriteListener != null) {
            mOnWriteListener.onWrite(false);
        }
        iPenWrite.redraw();
    }

    /**
     * Like clearPath(false), except the cache copy isn't rewritten and no stroke-change notice is
     * sent.
     */
    public void releasePath() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mPenPaths.size(); i++) {
            int page = mPenPaths.get(i).getPage();
            if (!list.contains(page)) {
                list.add(page);
            }
        }
        mPenPaths.clear();
        mOfdView.getRecoverManager().cleanPath();
        updatePathToCanvas(list);
        if (mOnWriteListener != null) {
            mOnWriteListener.onWrite(false);
        }
        iPenWrite.redraw();
    }
    /*
     * 移除笔迹
     */
    public void removePenPath(int page, RectF rect) {
        // Converts the view-pixel hit rect to page units around its centre; example: 30 px wide at
        // page ratio 2 gives half-width 7.5. A stroke on the same page is removed when any stamped
        // circle touches it, and each hit gets an undo entry of kind 2.
        List<OneStroke> list = new ArrayList<>();

        float[] rawXY1 = mOfdView.getRealXYPage(rect.centerX(), rect.centerY());
        if (rawXY1 == null) return;
        float ratio = mOfdView.getPageRadio(page);
        float x = rect.width() / 2f / ratio;
        float y = rect.height() / 2f / ratio;
        RectF rect1 = new RectF(rawXY1[0] - x, rawXY1[1] - y, rawXY1[0] + x, rawXY1[1] + y);
        for (int i = 0; i < mPenPaths.size(); i++) {
            OneStroke oneStroke = mPenPaths.get(i);
            if (oneStroke.getPage() != page) continue;
            for (int j = 0; j < oneStroke.getCircles().size(); j++) {
                Circle circle = oneStroke.getCircles().get(j);
                if (circle.getRectF().intersect(rect1)) {
                    list.add(oneStroke);
                    mOfdView.getRecoverManager().addUndo(oneStroke, 2);
                    break;
                }
            }
        }
        // Only pages that lost strokes are repainted, each once.
        if (list.size() > 0) {
            removePenPaths(list);
            setPenPaths(mPenPaths);
            List<Integer> pages = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                int page2 = list.get(i).getPage();
                if (!pages.contains(page2)) {
                    pages.add(page2);
                    Logger.i(TAG, "removePenPath:page=" + page2);
                }
            }
            updatePathToCanvas(pages);
        }

    }

    public void updatePathToCanvas(List<Integer> pages) {
        mOfdView.updatePenPath(pages);
    }

    public boolean isPenNoSave() {
        if (mPenPaths == null) return false;
        return mPenPaths != null && mPenPaths.size() > 0;
    }

    private void oneStrokeChange(boolean status) {
        if (mOneStrokeChangeListener != null) {
            mOneStrokeChangeListener.onChange(status);
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int mode, int color) {
        // Modes 7 and 34 also recolour the shared paints; 35, 36 and 45 rebuild tinted textures
        // with PenUtils.makeTintBitmap. Errors are logged.
        try {

            if (mode == OFDView.MODE_PEN || mode == OFDView.MODE_PEN_SVG) {
                mPaint.setColor(color);
                mDPaint.setColor(color);
            }
            mMapPenColor.put(mode, color);
            if (mode == OFDView.MODE_PENCIL) {
                mPencilBitmap = PenUtils.makeTintBitmap(PENCIL_BITMAP, color);
            } else if (mode == OFDView.MODE_WATER_PEN) {
                mWaterBitmap = PenUtils.makeTintBitmap(WATER_BITMAP, color);
            } else if (mode == OFDView.MODE_BRUSH) {
                mBrushBitmap = PenUtils.makeTintBitmap(BRUSH_BITMAP, color);
                mBrushRealBitmap = PenUtils.makeTintBitmap(BRUSH_REAL_BITMAP, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPaintColor(int mode) {
        // Device types 1 and 2 always draw black; modes without a stored colour are blue.
        if (mDeviceType == 1 || mDeviceType == 2) {
            return Color.BLACK;
        }

        Integer color = mMapPenColor.get(mode);
        return color == null ? Color.BLUE : color;
    }

    /**
     * 序列化当前画笔笔迹
     */
    public void serializablePenPath() {

        // Runs only when pen caching is on and a document is open. The list is copied first so the
        // background thread doesn't see later edits; the copy goes to the cache listener, or is
        // saved under the file path, falling back to getCachePenUUID, and skipped when both are
        // empty.
        if (!mOfdView.isCachePen() || mOfdView.getDocument() == null) {
            return;
        }
        final List<OneStroke> temList = new ArrayList<>(mPenPaths);
        final long seq = mSerialSeq.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mSerialLock) {
                    // Only the most recent snapshot is written; older ones are skipped.
                    if (seq != mSerialSeq.get()) return;
                    if (mOfdView.getOnPenCacheListener() != null) {
                        mOfdView.getOnPenCacheListener().cachePens(temList);
                    } else {
                        String uuid = mOfdView.getDocument().getFilePath();
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = mOfdView.getCachePenUUID();
                        }

                        if (TextUtils.isEmpty(uuid)) return;

                        ObjectSaveUtils.savePenObject(mOfdView.getContext(), uuid, temList);
                    }
                }
            }
        }).start();

    }

    private final AtomicLong mSerialSeq = new AtomicLong();
    private final Object mSerialLock = new Object();

    /**
     * 获取序列化的笔迹
     */
    public List<OneStroke> unSerializablePenPath(Document document) {
        // Reads from the cache listener when set, else from the same key serializablePenPath uses;
        // null when there is no key.
        if (mOfdView.getOnPenCacheListener() != null) {
            return mOfdView.getOnPenCacheListener().insertPens();
        }
        String uuid = document.getFilePath();
        if (TextUtils.isEmpty(uuid)) {
            uuid = mOfdView.getCachePenUUID();
        }
        if (TextUtils.isEmpty(uuid)) return null;
        return ObjectSaveUtils.getDorvadorPenObject(mOfdView.getContext(), uuid);
    }

    /**
     * 设置默认的画笔
     */
    public void setDefaultPen(int mode) {
        // Ignored in read-only mode; device types 1 and 2 always keep mode 34.
        if (isReadOnlyMode()) return;
        mDefaultMode = mode;
        if (mDeviceType == 1 || mDeviceType == 2) {
            mDefaultMode = OFDView.MODE_PEN_SVG;
        }
    }

    /**
     * 获取默认的画笔类型
     *
     * @return
     */
    public int getDefaultPen() {
        return mDefaultMode;
    }

    /**
     * 设置是否使用橡皮
     */
    public void setEnableEraser(boolean enableEraser) {
        mEableEraser = enableEraser;
    }

    public OnWriteListener mOnWriteListener;

    public OneStrokeChangeListener mOneStrokeChangeListener;


    /**
     * Builds the live preview from newC, the last committed point in view pixels, to the pointer
     * position.
     */
    private void onActionMove(Circle newC, MotionEvent event) {
        float rawX = event.getX() + mOfdView.getContentRect().left;
        float rawY = event.getY() + mOfdView.getContentRect().top;
        try {
            // With the estimator, the event's history is queued and the last estimated sample
            // replaces the pointer position when the call returns 0; any other result keeps the
            // real position.
            if (mEventQueue != null) {
                int size = event.getHistorySize();
                if (size > 0) {
                    mLstEvents.clear();
                    for (int m = 0; m < size; m++) {
                        HwMotionEventInfo motionEventInfo = new HwMotionEventInfo(event.getHistoricalX(m), event.getHistoricalY(m), event.getHistoricalPressure(m), event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, m), event.getHistoricalEventTime(m));
                        mLstEvents.add(motionEventInfo);
                    }
                    mEventQueue.fill(mLstEvents);
                    mLstEvents.clear();
                    int result = HwStrokeEstimate.getEstimateEvent(mEventQueue.getQueue(), mLstEvents);
                    if (result == 0) {
                        if (mLstEvents.size() > 0) {
                            HwMotionEventInfo motionEventInfo = mLstEvents.get(mLstEvents.size() - 1);
                            rawX = motionEventInfo.getX() + mOfdView.getContentRect().left;
                            rawY = motionEventInfo.getY() + mOfdView.getContentRect().top;
                        }
                    }
                }
            }
        } catch (NoClassDefFoundError e) {//The estimate class is not available, so the event coordinates are used
        }
        // 坐标转换
        int mode = getCurrentMode();
        // Textured modes preview as stamps spaced dr apart, at least 1 px: the radius for 35 and
        // 45, a tenth of it for 36. Example: len 10 and dr 3 give stamps at 0, 3, 6 and 9.
        if (mode == OFDView.MODE_WATER_PEN || mode == OFDView.MODE_PENCIL || mode == OFDView.MODE_BRUSH) {
            float r = newC.r;
            float x = rawX - newC.x;
            float y = rawY - newC.y;
            float len = (float) Math.hypot(x, y);
            float dr = newC.r / 10;
            if (mode == OFDView.MODE_PENCIL) {
                dr = r;
                if (dr < 1) dr = 1;
            } else if (mode == OFDView.MODE_WATER_PEN) {
                dr = r / 10;
                if (dr < 1) dr = 1;
            }else if (mode == OFDView.MODE_BRUSH) {
                dr = r;
                if (dr < 1) dr = 1;
            }
            mDList.clear();
            for (double i = 0; i < len; i += dr) {
                double a = (i / len);
                Circle c = new Circle();
                c.x = newC.x + x * (float) a;
                c.y = newC.y + y * (float) a;
                c.r = newC.r;
                mDList.add(c);
            }
            return;
        }
        // Other modes preview a straight line as wide as the circle, coloured like the last
        // stroke.
        if (mDPath != null) {
            mDPath.reset();
            mDPath.moveTo(newC.x, newC.y);
            mDPath.lineTo(rawX, rawY);
            mDPaint.setStrokeWidth(newC.r * 2);
            mDPaint.setColor(mPenPaths.get(mPenPaths.size() - 1).getPenColor());
        }
    }
    /**
     * Curve of the current stroke; reset at each stroke start, built in penMoveCommon and read by
     * drawPen for mode 37 and by penMove for the preview.
     */
    private Bezier mBezier;
    /**
     * Removes the strokes started since the last penUp, clears their undo entries and repaints
     * their pages.
     */
    public void removeMultiFingerPenPath() {
        if (mTempPenPaths.size() > 0) {
            removePenPaths(mTempPenPaths);
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < mTempPenPaths.size(); i++) {
                final OneStroke penPath = mTempPenPaths.get(i);
                mOfdView.getRecoverManager().clearInvalidPenPaths(penPath);
                list.add(penPath.getPage());
            }
            mTempPenPaths.clear();
            updatePathToCanvas(list);
        }
    }

    /**
     * Created in the constructor; setPaintWidth(12, …) updates its stroke width, while onDraw
     * sizes the cursor from the mode 12 width.
     */
    private Paint mEraserPaint;

    /**
     * Chooses the flags for PenUtils.getCircle: in modes 7, 34, 35 and 45 a finger, or any tool in
     * 45, gets a speed term ds once a previous circle exists, and a stylus sets isDynamic; 36 and
     * 37 set neither; other modes set isDynamic.
     */
    private Circle getCalcuCircle(Circle newC, int toolType, int action, float force, float newWidth, float scale) {
        boolean isFirst = true;
        boolean isDynamic = false;
        double ds = 0;
        int mode = getCurrentMode();
        if (mode == OFDView.MODE_PEN || mode == OFDView.MODE_PEN_SVG || mode == OFDView.MODE_PENCIL || mode == OFDView.MODE_BRUSH) {
            if (toolType == MotionEvent.TOOL_TYPE_FINGER || mode == OFDView.MODE_BRUSH) {
                if (mLastCircle != null && mVelocityTracker != null) {
                    // computeCurrentVelocity(2) gives pixels per 2 ms; speed times ratio times
                    // scale is ds. Example: velocity (3, 4), ratio 0.03 and scale 1 give 5 × 0.03
                    // = 0.15. A stylus with history events uses 0.1 outside mode 45.
                    mVelocityTracker.computeCurrentVelocity(2);
                    // 此处的得乘以一个系数，值越小速度越快
                    float ratio = 0.03f;
                    if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        if (isHistoryPenEvent() && mode != OFDView.MODE_BRUSH) {
                            ratio = 0.1f;
                        }
                    }
                    ds = Math.hypot(mVelocityTracker.getXVelocity(),
                            mVelocityTracker.getYVelocity()) * ratio * scale;
                }

            } else if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                isFirst = false;
                isDynamic = true;
            } else {
                isFirst = false;
            }
        } else if (mode == OFDView.MODE_WATER_PEN || mode == OFDView.MODE_WATER_PEN_SVG) {
            isFirst = false;
        } else {
            isFirst = false;
            isDynamic = true;
        }
        Circle circle = PenUtils.getCircle(newC, action, force, ds, newWidth, isFirst, isDynamic, mOfdView.getMinPenExp(), mode);
        return circle;
    }

    public boolean isReadOnlyMode() {
        return mReadOnlyMode;
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        mReadOnlyMode = readOnlyMode;
    }

    /**
     * 华为平板没有蓝牙模式，会进行优化处理，默认为false,不进行优化处理
     *
     * @param bOptimize
     */
    public void optimizeHuaweiNoBluetooth(boolean bOptimize) {
        mOptimizeHuaweiNoBluetooth = bOptimize;
    }

    /**
     * Cancels the renderer and recycles the modify bitmap and the source and tinted pencil and
     * water textures.
     */
    public void onDetachedFromWindow() {
        try {
            if (mRenderingPenAsyncTask != null) {
                mRenderingPenAsyncTask.cancel(true);
            }
            Utils.recycleBitmap(bitmapModify);
            Utils.recycleBitmap(PENCIL_BITMAP);
            Utils.recycleBitmap(WATER_BITMAP);
            Utils.recycleBitmap(mPencilBitmap);
            Utils.recycleBitmap(mWaterBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener) {
        mOnOFDViewTouchListener = onOFDViewTouchListener;
    }

    public void setOnWriteListener(OnWriteListener onWriteListener) {
        mOnWriteListener = onWriteListener;
    }

    public void setOneStrokeChangeListener(OneStrokeChangeListener listener) {
        mOneStrokeChangeListener = listener;
    }

    public void setOnPenWriteListener(OnPenWriteListener listener) {
        mOnPenWriteListener = listener;
    }

    public void setOnEraserListener(OnEraserListener listener) {
        mOnEraserListener = listener;
    }
}
