/*
 * Shows a full-size transparent ARGB bitmap over its parent and drives the HvPenDrawManager system
 * service registered as "hvpen". That service draws stylus ink by itself and later hands each
 * finished stroke back to this view as a float buffer. When the view first gets a nonzero size,
 * setCanvasSize starts the service, maps the view's screen rectangle into the service's axes, and
 * allocates the bitmap and a matching pixel array. onPenTouchUpStatus passes each buffer to
 * DrawHandler, which calls the OnPenUpListener on the thread that built the view. Focus changes,
 * setMode and the stylus eraser tip switch the service's pen on or off, and finish or detaching
 * releases the bitmap and ends the service, which reattaching starts again.
 */
package com.dorvador.widgets.hanwang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HvPenDrawListener;
import android.os.HvPenDrawManager;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

public class HandView extends View implements HvPenDrawListener{
    private static final String TAG = "HandView";

    /**
     * Receives each stroke buffer on the view's creating thread; element 0 holds the point count
     * and each point follows as three floats.
     */
    public interface OnPenUpListener {
        void onPenTouchUpStatus(float[] paraBufAddr);
    }

    private int m_width = 0;
    private int m_height = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Marks which screen corner the service's coordinates start from; setPenDrawArea flips the
     * view rectangle differently for each value.
     */
    private static final int RIGHT_TOP = 0; //手写板右上方
    private static final int LEFT_BOTTOM = 1; //手写板左下方

    public static final int STROKE_PEN = 0;
    public static final int STROKE_ERASE = 1;
    private Canvas mCanvas = null;
    public Bitmap m_foreBitmap = null;

    private int m_strokeType = 0;

    private int penStyle = 6;
    private int penWidth = 6;

    /**
     * Static and non-final, so a width set through modifyPenWidth before the service exists is
     * shared by every HandView and applied by the next intiPenDraw.
     */
    private static int PEN_WIDTH_DEFAULT = 6;
    private static final int ERASER_WIDTH_DEFAULT = 20;
    private int mEraserLastX = 0;
    private int mEraserLastY = 0;
    private boolean bPenEraser = false;

    private HvPenDrawManager penDraw = null;
    /**
     * Handle returned by initService; every per-pen call on the manager passes it back.
     */
    private long penDrawPtr = 0;
    /**
     * Ensures initService runs once per service lifetime; endPenDraw clears it so a later
     * intiPenDraw registers again.
     */
    private boolean initPenService = false;
    private DrawHandler mDrawHandler;

    /**
     * Defaults to LEFT_BOTTOM; initView switches to RIGHT_TOP when the display is rotated 180
     * degrees, and OnRotation180 can change it later.
     */
    private int originPos = LEFT_BOTTOM;
    private Context mContext;


    public HandView(Context context, AttributeSet attrs,
                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Created here, so it dispatches on the looper of the thread that builds the view, which
        // is where the pen-up listener runs.
        mDrawHandler = new DrawHandler();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Full display size in pixels; setPenDrawArea measures the flipped edges of the draw area
        // against these.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initView();
    }

    public HandView(Context context) {
        this(context, null);
    }

    public HandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initView() {

        mEraserPaint = new Paint();
        // CLEAR mode makes every pixel under the stroke fully transparent, so the color set below
        // has no effect on the result.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeWidth(ERASER_WIDTH_DEFAULT);

        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setColor(0xffffffff);

        // 抽笔线屏颜色
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(PEN_WIDTH_DEFAULT);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xff000000);



        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A missing window manager is treated as rotation 0, leaving originPos at LEFT_BOTTOM.
        int origin=wm!=null?wm.getDefaultDisplay().getRotation():0;
        if(origin==Surface.ROTATION_180)
        {
            originPos=RIGHT_TOP;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            setCanvasSize(w, h);
        }
    }

    private void setCanvasSize(int w, int h) {
        // Zero or negative sizes, as seen before layout, leave everything unallocated and the
        // service unstarted.
        if (w <= 0 || h <= 0) {
            return;
        }

        // Only a real size change reallocates; the service must be started before setPenDrawArea
        // because that method calls the manager directly. For example 1080x800 gives a pixel array
        // of 864000 ints.
        if (m_width != w || m_height != h) {
            m_width = w;
            m_height = h;

            m_pixels = new int[w * h];

            intiPenDraw();
            setPenDrawArea();

            // createStrokeBitmap makes a bitmap when none exists or its size differs, then wipes
            // it to transparent.
            createStrokeBitmap();

        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // On losing focus in pen mode, the static isChangeOverlay flag makes the next onDraw also
        // switch the overlay off after the bitmap is drawn; the pen is disabled whatever the mode.
        if (!hasWindowFocus) {
            if(m_strokeType == STROKE_PEN) {
                isChangeOverlay = true;
                invalidate();
            }
            if(penDraw != null) {
                penDraw.setOverlay(false);
                penDraw.enablePen(penDrawPtr, false);
            }
        } else {
            // On regaining focus the pen follows the current mode: enabled for pen, disabled for
            // erase.
            if(penDraw != null) {
                if(m_strokeType == STROKE_PEN) {
                    penDraw.enablePen(penDrawPtr, true);
                }else if(m_strokeType == STROKE_ERASE) {
                    penDraw.enablePen(penDrawPtr, false);
                }
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Static, so a value set by one instance is cleared by the next onDraw of any instance that
     * has a bitmap.
     */
    public static boolean	isChangeOverlay = false;

    @Override
    protected void onDraw(Canvas canvas) {
        if(m_foreBitmap!=null)
        {
            canvas.drawBitmap(m_foreBitmap, 0, 0, null);

            // Reached only once a bitmap exists, which setCanvasSize creates after obtaining
            // penDraw.
            if(isChangeOverlay) {
                penDraw.setOverlay(false);
                isChangeOverlay = false;
            }
        }
    }

    private Paint mPaint;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside pen mode the view declines the gesture, leaving events to the parent, except
        // for a gesture of the eraser tip, which it follows to its ACTION_UP.
        if(m_strokeType != STROKE_PEN && !bPenEraser) {
            return false;
        }
        int curX = (int) event.getX();
        int curY = (int) event.getY();

        int toolType = event.getToolType(0);
        // An eraser tip pressing down in pen mode turns this view to erase mode; bPenEraser
        // records that the switch came from the tip, and the ACTION_UP case below uses it to
        // return to pen mode. The service's pending ink is reset first.
        if (STROKE_PEN == m_strokeType && event.getAction() == MotionEvent.ACTION_DOWN &&
                toolType == MotionEvent.TOOL_TYPE_ERASER) {
            bPenEraser = true;
            m_strokeType = STROKE_ERASE;
            penDraw.resetData();
            invalidate();
        }

        if(STROKE_ERASE == m_strokeType) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // mCanvas is shared with UpdateMemobitmap, so it is rebound to the current
                    // bitmap each time a gesture starts.
                    if (mCanvas == null) {
                        mCanvas = new Canvas(m_foreBitmap);
                    } else {
                        mCanvas.setBitmap(m_foreBitmap);
                    }


                    mEraserLastX = curX;
                    mEraserLastY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:


                    // Each move erases a round-capped line of width 20 from the previous point to
                    // the current one.
                    mCanvas.drawLine(curX, curY, mEraserLastX, mEraserLastY, mEraserPaint);
                    mEraserLastX = curX;
                    mEraserLastY = curY;

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    mEraserLastX = 0;
                    mEraserLastY = 0;

                    // Copies the erased result into m_pixels so the array mirrors the bitmap; the
                    // bitmap must be at least m_width by m_height.
                    m_foreBitmap.getPixels(m_pixels, 0, m_width, 0, 0, m_width, m_height);


                    if(bPenEraser){
                        m_strokeType = STROKE_PEN;
                        bPenEraser = false;
                    }

                    break;
            }
            // An event counts as consumed only for a stylus or eraser tool while the document is
            // editable; the parent must be a HanwangView or the cast throws.
            return (toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER)
                    && !((HanwangView)this.getParent()).isReadOnly();
        }

        return toolType == MotionEvent.TOOL_TYPE_STYLUS && !((HanwangView)this.getParent()).isReadOnly();
    }

    /**
     * 复位数据
     */
    public void invalidateData() {
        // Does nothing before the service exists, so no redraw is requested either.
        if (penDraw != null) {
            penDraw.resetData();
            invalidate();
        }
    }

    /**
     * The bitmap is not resized here; clear and the erase path use m_width and m_height, so it
     * must be at least that large.
     */
    public void setForeground(Bitmap bitmap) {
        this.m_foreBitmap = bitmap;
    }

    public Bitmap getForeBitmap() {
        return m_foreBitmap;
    }

    /**
     * Posting through the handler lets callers on other threads change the background, since
     * setBackground then runs on the thread that created the view.
     */
    public void changeBackground(Drawable drawable) {
        Message message = new Message();
        message.what = CHANGE_BACKGROUND;
        message.obj = drawable;
        handler.sendMessage(message);
    }

    private static final int CHANGE_BACKGROUND = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHANGE_BACKGROUND:
                    Drawable bitmapDrawable = (Drawable) msg.obj;
                    setBackground(bitmapDrawable);
                    break;
                default:
                    break;
            }
        };
    };

    public void clear() {
        // Filling with 0 and writing it back makes every pixel transparent black (ARGB 0).
        clearPixels();
        if (m_foreBitmap != null) {
            m_foreBitmap.setPixels(m_pixels, 0, m_width, 0, 0, m_width,
                    m_height);
        }

        if (penDraw != null) {
            penDraw.resetData();
        }
        invalidate();
    }

    private void clearPixels() {
        if (m_pixels != null) {
            Arrays.fill(m_pixels, 0);
        } else {
            // Allocates a zeroed array when absent; a zero width or height gives an empty array.
            m_pixels = new int[m_height * m_width];
        }
    }

    protected void createStrokeBitmap() {
        if (m_width > 0 && m_height > 0) {
            clearPixels();

            if (m_foreBitmap == null || m_foreBitmap.getWidth() != m_width
                    || m_foreBitmap.getHeight() != m_height) {
                m_foreBitmap = Bitmap.createBitmap(m_width, m_height,
                        Bitmap.Config.ARGB_8888);
            }

            if (m_foreBitmap != null) {
                // Wiped even when an existing bitmap is reused, so its previous ink is lost.
                m_foreBitmap.eraseColor(Color.TRANSPARENT);
            }
        }
    }

    public void modifyPenWidth(float w) {
        // Before the service exists the width is kept in the static default, which intiPenDraw
        // applies; afterwards it goes straight to the service, truncated to an int (12.7 becomes
        // 12).
        if (penDraw != null) {
            penDraw.setPenWidth(penDrawPtr, (int)w);
        }else{
            PEN_WIDTH_DEFAULT = (int) w;
        }
    }

    public void setMode(int mode) {
        // The mode is stored before setPenEnable runs, so setPenEnable(true) in pen mode reaches
        // its plain enable branch; invalidateData then resets pending ink. Values other than the
        // two constants only reset data.
        if(mode==STROKE_ERASE)
        {
            m_strokeType=STROKE_ERASE;
            setPenEnable(false);
            if(penDraw != null) {
                penDraw.enablePen(penDrawPtr, false);
            }
        }else if(mode==STROKE_PEN)
        {
            m_strokeType=STROKE_PEN;
            setPenEnable(true);
            if(penDraw != null) {
                penDraw.enablePen(penDrawPtr, true);
            }
        }
        invalidateData();
    }

    public void finish() {
        // Afterwards onDraw draws nothing and UpdateMemobitmap returns at once until a new bitmap
        // is made.
        if (m_pixels != null) {
            m_pixels = null;
        }
        m_width = 0;
        m_height = 0;
        if (m_foreBitmap != null) {
            m_foreBitmap.recycle();
            m_foreBitmap = null;
        }
        endPenDraw();
    }

    /************************* 笔迹绘制部分 ****************************/

    private int[] m_pixels = null;// 笔迹数据


    /**
     * 初始化笔迹绘制框架
     */
    public void intiPenDraw() {
        if (penDraw == null) {
            // The manager is looked up once and cached; endPenDraw drops it, so a later call looks
            // it up again.
            penDraw = (HvPenDrawManager) getContext().getSystemService(
                    "hvpen");
        }
        if (!initPenService) {
            initPenService = true;
            // Registers this view as the listener for stroke callbacks.
            penDrawPtr = penDraw.initService(10, 0, 10, 0, this);
        }

        // Reapplied on every call, including after a size change, so the service always gets the
        // default style, status 0 and the stored width.
        penDraw.setPen(penDrawPtr, penStyle);
        penDraw.setDrawStatus(penDrawPtr, 0);
        penDraw.setPenWidth(penDrawPtr, PEN_WIDTH_DEFAULT);
    }

    public void endPenDraw() {
        if (initPenService) {
            if (penDraw != null) {
                penDraw.resetData();
                // Pending ink is reset before the service is ended with the same handle and
                // listener given to initService.
                penDraw.endService(penDrawPtr, this);
                penDraw = null;
            }

            initPenService = false;
        }
    }

    /**
     * 手绘是否可用
     */
    public void setPenEnable(boolean handEnable) {
        // Asking to enable while in erase mode instead resets pending ink and keeps the pen
        // disabled.
        if (m_strokeType == STROKE_ERASE && handEnable) {
            if (penDraw != null) {
                penDraw.resetData();
                penDraw.enablePen(penDrawPtr, false);
            }
        } else {
            if (penDraw != null) {
                penDraw.enablePen(penDrawPtr, handEnable);
            }
        }
    }

    /**
     * 设置手写板硬件的笔迹绘制区域(此处设置为同Memobitmap的位置一致)
     */
    public void setPenDrawArea() {
        // Converts the view's screen rectangle into the service's corner-based axes. On a
        // 1080x1920 screen with the view at (0,100) sized 1080x800, LEFT_BOTTOM gives left 0,
        // bottom 1920-100=1820, top 1820-800=1020, right 1080; RIGHT_TOP gives left 1080-1080=0,
        // top 100, right 1080-0=1080, bottom 900.
        Rect drawrc = new Rect();

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        drawrc.left = location[0];
        drawrc.top = location[1];
        drawrc.right = drawrc.left + this.getWidth();
        drawrc.bottom = drawrc.top + this.getHeight();

        int dwLeft = 0;
        int dwRight = 0;
        int dwTop = 0;
        int dwButtom = 0;

        if (originPos == LEFT_BOTTOM) {
            dwLeft = drawrc.left;
            dwButtom = screenHeight - drawrc.top;
            dwTop = dwButtom - drawrc.height();
            dwRight = drawrc.width() + dwLeft;
        } else if (originPos == RIGHT_TOP) {
            dwLeft = screenWidth - drawrc.right;
            dwTop = drawrc.top;
            dwRight = screenWidth - drawrc.left;
            dwButtom = drawrc.bottom;
        }

        // The service takes top, left, bottom, right in that order; the reset drops ink recorded
        // against the old area.
        penDraw.setDrawArea(penDrawPtr, dwTop, dwLeft, dwButtom, dwRight);
        penDraw.resetData();
    }

    public void onPenTouchUpStatus(boolean b, float[] floats) {
        // Buffers that are null, report zero points, or whose element 1 is below 2 never reach the
        // listener.
        if(floats==null||floats[0]==0||floats[1]<2)
        {
            return;
        }

        // The buffer travels in a Bundle and is handled by DrawHandler on the view's creating
        // thread rather than on the calling thread.
        Message message = mDrawHandler.obtainMessage(MSG_THREAD_UPDATE_IMG);
        Bundle data=new Bundle();
        data.putFloatArray("points",floats);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * 实时绘制
     */
    public void UpdateMemobitmap(float[] paraBufAddr) {

        if (m_foreBitmap == null) {
            return;
        }

        // The shared canvas is rebound before the buffer is checked, so even an empty buffer
        // rebinds it.
        if (mCanvas == null) {
            mCanvas = new Canvas(m_foreBitmap);
        } else {
            mCanvas.setBitmap(m_foreBitmap);
        }

        if (paraBufAddr == null || paraBufAddr[0] == 0) {
            return;
        }

        int[] posxy = new int[2];
        this.getLocationOnScreen(posxy);
        // Point i occupies indexes 3i+1 to 3i+3 after the count in element 0, and its position is
        // made relative to the view's screen location.
        for (int i = 0; i < paraBufAddr[0]; i += 1) {

            float x = paraBufAddr[i * 3 + 1];
            float y = paraBufAddr[i * 3 + 2];
            x -= posxy[0];
            y -= posxy[1];

            float es = paraBufAddr[i * 3 + 3];

        }

    }

    /**
     * 转置180度
     * 零度和180度方向
     *
     * @param rotation  0-零度 1-180度
     */
    public void OnRotation180(int rotation) {
        // Only 1 selects RIGHT_TOP; any other value means LEFT_BOTTOM. The draw area is recomputed
        // at once, so the service must already be started.
        if (rotation == 1) {
            originPos = RIGHT_TOP;
        } else {
            originPos = LEFT_BOTTOM;
        }
        setPenDrawArea();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCanvasSize(getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the bitmap and ends the service whenever the view leaves the window.
        finish();
        super.onDetachedFromWindow();
    }




    class DrawHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_THREAD_UPDATE_IMG:
                    Bundle data = msg.getData();
                    // The listener is called without a null check, so setOnPenUpListener must run
                    // before the service delivers any stroke.
                    onPenUpListener.onPenTouchUpStatus(data.getFloatArray("points"));
                    break;
            }
        }
    }


    /******************* 消息队列*******************/
    private static final int MSG_THREAD_UPDATE_IMG = 0x05DD;

    private Paint mEraserPaint;
    private OnPenUpListener onPenUpListener;
    public void setOnPenUpListener(OnPenUpListener onPenUpListener){
        this.onPenUpListener=onPenUpListener;
    }

}
