/*
 * Draws a joystick: a fixed outer disc bitmap and an inner knob bitmap that follows the finger and
 * springs back to the middle on release. Each down or move event is first handed raw to the speed
 * listener. If the point lies inside the disc, the knob is moved, clamped to a ring of radius
 * outRadius minus the knob radius, and the point is mapped onto a 3x3 grid to report one of eight
 * directions or a center tap. currentDirection holds the last reported code so repeats are
 * suppressed, and ACTION_UP resets it and calls onNavUp. A center tap is reported through a
 * delayed runnable, so a second tap within DOUBLE_CLICK_SPACE reports a double tap instead.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DensityUtil;

public class NavController extends View {
    private Bitmap outBitmap;//外圆图片
    private Bitmap innerBitmap;//内圆图片
    /**
     * realWidth and realHeight come from the outer bitmap, not from the view size, so every hit
     * test and the knob's rest point use bitmap pixels measured from the view's top-left corner.
     */
    private int realHeight;//图片真实高度
    private int realWidth;//图片真实宽度
    private float outRadius;//圆盘半径
    private float innerCenterX;//内圆中心点X
    private float innerCenterY;//内圆中心点Y
    /**
     * Half the knob bitmap's width, used for both axes.
     */
    private float innerRedius;//内圆半径
    private Paint outerPaint;
    private Paint innerPaint;

    private static final int OUTER_COLOR_DEFAULT = Color.parseColor("#f44336");
    private static final int INNER_COLOR_DEFAULT = Color.parseColor("#d32f2f");
    private int outerColor;
    private int innerColor;

    // 判断移动在零界点
    private float baseDistance;
    /**
     * Delays the single-tap center report so that a second tap can still cancel it; it is bound to
     * the thread that built the view.
     */
    private Handler doubleHandle;
    /**
     * Milliseconds, used both as the delay before a single center tap is reported and as the
     * longest gap that still counts as a double tap.
     */
    private final long DOUBLE_CLICK_SPACE = 300;

    /**
     * Codes passed to onNavAndDirection; DIRE_CENTER marks a single tap in the middle cell and
     * DIRE_DOUBLE_CENTER a double tap.
     */
    public final static int DIRE_TOP = 1;
    public final static int DIRE_BOTTOM = 2;
    public final static int DIRE_LEFT = 3;
    public final static int DIRE_RIGHT = 4;
    public final static int DIRE_TOPLEFT = 5;
    public final static int DIRE_TOPRIGHT = 6;
    public final static int DIRE_BOTTOMLEFT = 7;
    public final static int DIRE_BOTTOMRIGHT = 8;
    public final static int DIRE_CENTER = 17;
    public final static int DIRE_DOUBLE_CENTER = 15;

    private OnNavAndSpeedListener mCallBack = null;
    private OnNavAndDirectionListner mDirectionListner = null;

    /**
     * -1 means nothing has been reported since the last ACTION_UP, so the first cell a new gesture
     * enters is always reported.
     */
    private int currentDirection = -1;

    private long lastClickTime = -1;

    private int OUTER_WIDTH_SIZE;
    private int OUTER_HEIGHT_SIZE;

    /**
     * Counts center taps inside the pending window: 0 when idle, 1 while doubleRunnable is
     * waiting.
     */
    private int clickCount = 0;

    public NavController(Context context) {
        this(context, null);
    }

    public NavController(Context context, AttributeSet attrs) {
        super(context, attrs);
        doubleHandle = new Handler();

        // 初始化一些内容
        TypedArray ta = getResources().obtainAttributes(attrs,
                R.styleable.NavController);
        // Colors fall back to the defaults when the attribute is absent or attrs is null.
        innerColor = ta.getColor(R.styleable.NavController_InnerColor,
                INNER_COLOR_DEFAULT);
        outerColor = ta.getColor(R.styleable.NavController_OuterColor,
                OUTER_COLOR_DEFAULT);
        // The TypedArray must be recycled once its values are read.
        ta.recycle();

        outBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.img_di);
        innerBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.btn_center_sel);

        // 144dp is the preferred size, used whenever the parent does not dictate an exact size.
        OUTER_WIDTH_SIZE = DensityUtil.dip2px(context, 144);
        OUTER_HEIGHT_SIZE = DensityUtil.dip2px(context, 144);

        outerPaint = new Paint();// 画笔
        innerPaint = new Paint();
        outerPaint.setColor(outerColor);
        outerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        innerPaint.setColor(innerColor);
        innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size chosen by super.onMeasure with the values computed below.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);// 得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);// 得到尺寸

        switch (widthMode) {
            /**
             * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED,
             * MeasureSpec.EXACTLY,MeasureSpec.A
             * T_MOST。
             *
             *
             * MeasureSpec.EXACTLY是精确尺寸，
             * 当我们将控件的layout_width或layout_height指定为具体数值时如andorid
             * :layout_width="50dip"
             * ，或者为FILL_PARENT是，都是控件大小已经确定的情况，都是精确尺寸。
             *
             *
             * MeasureSpec.AT_MOST是最大尺寸，当控件的layout_width或layout
             * _height指定为WRAP_CONTENT时
             * ，控件大小一般会随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可。
             * 因此，此时的mode是AT_MOST，size给出了父控件允许的最大尺寸。
             *
             *
             * MeasureSpec.UNSPECIFIED是未指定尺寸，
             * 这种情况不多，一般都是父控件是AdapterView，
             * 通过measure方法传入的模式。
             */
            case MeasureSpec.EXACTLY:// match_parent , accurate
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // No limit from the parent, so the 144dp default is used as is.
                result = OUTER_WIDTH_SIZE;
                break;
            case MeasureSpec.AT_MOST:
                // wrap_content: the 144dp default, capped by the parent's limit; if the parent
                // allows only 120dp, the result is 120dp.
                result = Math.min(OUTER_WIDTH_SIZE, widthSize);
                break;
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);// 得到模式
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);// 得到尺寸
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = OUTER_HEIGHT_SIZE;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(OUTER_HEIGHT_SIZE, heightSize);
                break;
        }
        return result;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry is rebuilt on every size change; until the first call, outRadius and
        // baseDistance stay 0.
        realWidth = outBitmap.getWidth();
        realHeight = outBitmap.getHeight();
        // 外圆中心就是，内圆的初始位置
        innerCenterX = realWidth / 2;
        innerCenterY = realHeight / 2;
        // 由于内圆和外圆都是bitmap 所以要设置bitmap的半径
        outRadius = Math.min(Math.min(realWidth / 2 - getPaddingLeft(),
                realWidth / 2 - getPaddingRight()), Math.min(realHeight / 2
                - getPaddingTop(), realHeight / 2 - getPaddingBottom()));
        innerRedius = innerBitmap.getWidth() / 2;
        // Serves both as the knob's farthest travel from the center and as the side of each cell
        // in dealDirection's grid; 90 - 30 = 60 makes the grid span 0 to 180.
        baseDistance = outRadius - innerRedius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画外圆
        canvas.drawBitmap(outBitmap, new Matrix(), outerPaint);
        // 画内圆
        canvas.drawBitmap(innerBitmap, innerCenterX - innerRedius, innerCenterY
                - innerRedius, innerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 注意判断的顺序
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN goes through here too, so a plain tap moves the knob and can register a
            // center tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentDirection = -1;
            }
            changeInnerCirclePosition(event);
            Log.i("TAG", "MOVED");
        }
        // 抬起时让内圆回到圆心
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Same rest point as in onSizeChanged.
            innerCenterX = realWidth / 2;
            innerCenterY = realHeight / 2;
            invalidate();

            // Cleared so the next gesture reports its first direction even if it repeats the last
            // one.
            currentDirection = -1;
            if (mDirectionListner != null) {
                mDirectionListner.onNavUp();
            }
        }
        // Returning true for ACTION_DOWN makes the framework deliver the rest of the gesture to
        // this view.
        return true;
    }

    private void changeInnerCirclePosition(MotionEvent event) {
        float downX = event.getX();
        float downY = event.getY();
        if (mCallBack != null) {
            // Gets raw view coordinates for every down and move, including points outside the
            // disc.
            mCallBack.onNavAndSpeed(downX, downY);
        }

        // Compares squared distances, so no square root is needed; the center comes from integer
        // division of the bitmap size.
        boolean isInCircle = Math.pow((downX - realWidth / 2), 2)
                + Math.pow((downY - realHeight / 2), 2) <= Math.pow(outRadius,
                2);
        if (isInCircle) {
            Log.i("TAG", "inCircle");
            // Only points inside the disc reach direction handling; outside points leave the knob
            // and currentDirection unchanged.
            dealDirection(event, downX, downY);
            // 判断是否触碰到内圆边缘
            boolean isLimit = Math.pow((downX - realWidth / 2), 2)
                    + Math.pow((downY - realHeight / 2), 2) <= Math.pow(
                    (outRadius - innerRedius), 2);
            // Within the inner ring the knob simply follows the finger.
            if (isLimit) {
                innerCenterX = downX;
                innerCenterY = downY;
            } else {
                // Projects the point onto the ring: with center (100,100), outRadius 100,
                // innerRedius 30 and a touch at (180,100), z=80, sin=1, cos=0, so mX=70, mY=0 and
                // the knob sits at (170,100).
                float x = Math.abs(realWidth / 2 - downX);
                float y = Math.abs(realHeight / 2 - downY);
                float z = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                float cos = y / z;
                float sin = x / z;
                float mY = (outRadius - innerRedius) * cos;
                float mX = (outRadius - innerRedius) * sin;
                // x and y were taken as absolute values, so each branch restores the signs; the
                // quadrant names use screen coordinates, where y grows downward.
                if (downX >= realWidth / 2 && downY >= realHeight / 2) {
                    // 在第一象限
                    innerCenterX = realWidth / 2 + mX;
                    innerCenterY = realHeight / 2 + mY;
                } else if (downX < realWidth / 2 && downY >= realHeight / 2) {
                    // 在第二象限
                    innerCenterX = realWidth / 2 - mX;
                    innerCenterY = realHeight / 2 + mY;
                } else if (downX >= realWidth / 2 && downY < realHeight / 2) {
                    // 在第四象限
                    innerCenterX = realWidth / 2 + mX;
                    innerCenterY = realHeight / 2 - mY;
                } else {
                    // 在第三象限
                    innerCenterX = realWidth / 2 - mX;
                    innerCenterY = realHeight / 2 - mY;
                }
                Log.i("TAG", "inLimit");
            }
            invalidate();
        } else {
            Log.i("TAG", "notInCircle");
        }
    }

    /**
     * Splits the square from 0 to 3*baseDistance into a 3x3 grid: with baseDistance 70, a touch at
     * (150,30) has x in (140,210] and y in [0,70), which is top-right. Points beyond the grid
     * match no branch and report nothing.
     */
    private void dealDirection(MotionEvent event, float x, float y) {
        if (mDirectionListner == null) {
            return;
        }

        Log.i("MainActivity", "x is" + x + "y is " + y);

        // 1.
        if ((x >= 0 && x < baseDistance)
                && (y >= 0 && y < baseDistance)) {
            // Each cell reports only on entry, because the callback is skipped while
            // currentDirection already holds its code.
            if (currentDirection != DIRE_TOPLEFT) {
                mDirectionListner.onNavAndDirection(DIRE_TOPLEFT);
                currentDirection = DIRE_TOPLEFT;
            }

            // 2.
        } else if ((baseDistance <= x && x <= (2 * baseDistance))
                && (0 <= y && y < baseDistance)) {
            if (currentDirection != DIRE_TOP) {
                mDirectionListner.onNavAndDirection(DIRE_TOP);
                currentDirection = DIRE_TOP;
            }

            // 3.
        } else if (((x > (2 * baseDistance)) && x <= (3 * baseDistance))
                && (0 <= y && y < baseDistance)) {
            if (currentDirection != DIRE_TOPRIGHT) {
                mDirectionListner.onNavAndDirection(DIRE_TOPRIGHT);
                currentDirection = DIRE_TOPRIGHT;
            }

            // 4.
        } else if ((0 <= x && x < baseDistance)
                && (baseDistance <= y && y <= (2 * baseDistance))) {
            if (currentDirection != DIRE_LEFT) {
                mDirectionListner.onNavAndDirection(DIRE_LEFT);
                currentDirection = DIRE_LEFT;
            }

            // 5
        } else if ((baseDistance <= x && x <= (2 * baseDistance))
                && (baseDistance <= y && y <= (2 * baseDistance))) {

            // 按下时区分单击与双击
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && currentDirection != DIRE_CENTER) {
                // Only ACTION_DOWN is counted, and only while the last report isn't DIRE_CENTER;
                // moving into the middle cell reports nothing and leaves currentDirection as it
                // was.
                clickCount += 1;
                if (clickCount == 1) {
                    // The first tap opens the window: the single-tap report fires after
                    // DOUBLE_CLICK_SPACE unless a second tap cancels it.
                    lastClickTime = System.currentTimeMillis();
                    doubleHandle.postDelayed(doubleRunnable, DOUBLE_CLICK_SPACE);
                } else if (clickCount == 2) {
                    long currentTime = System.currentTimeMillis();
                    long intervalTime = currentTime - lastClickTime;
                    // A second tap within 300 ms cancels the pending single-tap report and sends
                    // the double-tap code instead; in either case the count goes back to 0.
                    if (intervalTime <= DOUBLE_CLICK_SPACE) {
                        doubleHandle.removeCallbacks(doubleRunnable);
                        mDirectionListner.onNavAndDirection(NavController.DIRE_DOUBLE_CENTER);
                        currentDirection = NavController.DIRE_DOUBLE_CENTER;
                    }
                    clickCount = 0;
                }
            }

            // 6.
        } else if (((2 * baseDistance) < x && x <= (3 * baseDistance))
                && (baseDistance <= y && y <= (2 * baseDistance))) {
            if (currentDirection != DIRE_RIGHT) {
                mDirectionListner.onNavAndDirection(DIRE_RIGHT);
                currentDirection = DIRE_RIGHT;
            }

            // 7.
        } else if ((0 <= x && x < baseDistance)
                && ((2 * baseDistance) < y && y <= (3 * baseDistance))) {
            if (currentDirection != DIRE_BOTTOMLEFT) {
                mDirectionListner.onNavAndDirection(DIRE_BOTTOMLEFT);
                currentDirection = DIRE_BOTTOMLEFT;
            }

            // 8.
        } else if ((baseDistance <= x && x <= (2 * baseDistance))
                && ((2 * baseDistance) < y && y <= (3 * baseDistance))) {
            if (currentDirection != DIRE_BOTTOM) {
                mDirectionListner.onNavAndDirection(DIRE_BOTTOM);
                currentDirection = DIRE_BOTTOM;
            }

            // 9.
        } else if (((2 * baseDistance) < x && x <= (3 * baseDistance))
                && ((2 * baseDistance) < y && y <= (3 * baseDistance))) {
            if (currentDirection != DIRE_BOTTOMRIGHT) {
                mDirectionListner.onNavAndDirection(DIRE_BOTTOMRIGHT);
                currentDirection = DIRE_BOTTOMRIGHT;
            }
        }
    }

    /**
     * Runs DOUBLE_CLICK_SPACE after a first center tap that was not followed by a second one.
     */
    Runnable doubleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDirectionListner != null) {
                mDirectionListner.onNavAndDirection(NavController.DIRE_CENTER);
                currentDirection = NavController.DIRE_CENTER;
                clickCount = 0;
            }
        }
    };

    /**
     * Receives the raw touch point of every down and move event.
     */
    public interface OnNavAndSpeedListener {
        public void onNavAndSpeed(float x, float y);
    }

    /**
     * onNavAndDirection fires when the touch enters a new grid cell or a center tap resolves;
     * onNavUp fires on every ACTION_UP.
     */
    public interface OnNavAndDirectionListner {
        public void onNavAndDirection(int direction);

        public void onNavUp();

    }

    public void setOnNavAndSpeedListener(OnNavAndSpeedListener pCallBack) {
        this.mCallBack = pCallBack;
    }

    public void setOnNavAndDirectListener(OnNavAndDirectionListner listener) {
        this.mDirectionListner = listener;
    }
}
