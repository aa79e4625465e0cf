/*
 * Floating call indicator shown in its own window: it inflates a background image, a title and an
 * elapsed-time text, and builds the WindowManager parameters that a caller uses to add it. Touches
 * are handled here instead of through normal click handling. A press that moves 20 pixels or more
 * on either axis drags the window by updating its layout parameters; a shorter one is passed to
 * the listener stored by setOnClickListener. An optional TitleHeightCallback gives a vertical
 * offset that is subtracted from raw touch positions. Position updates go through
 * updateViewLayout, so the view must already be added to a window before it is dragged.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MoveCallView extends LinearLayout {

    private static final String TAG = MoveCallView.class.getName();

    //移动布局参数
    private WindowManager.LayoutParams mInitLayoutParams;


    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvTime;


    //距离当前移动屏幕
    private float mRawX;
    private float mRawY;
    //按下的点相对自身
    private float mStartX;
    private float mStartY;
    //按下的点相对屏幕
    private float mLastX;
    private float mLastY;
    //是否已开始拖动
    private boolean mDragging;
    //监听器
    private OnClickListener mOnClickListener;

    private TitleHeightCallback mParamsListener;

    public MoveCallView(Context context) {
        super(context);
        initView();
    }


    public MoveCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoveCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        //初始化移动布局参数
        buildInitLayoutParams();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_move_call_view, this, true);
        mImageView = view.findViewById(R.id.iv_bg);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvTime = view.findViewById(R.id.tv_time);
    }


    /**
     * 构建布局参数
     */
    private void buildInitLayoutParams() {
        // The type is overwritten below with TYPE_PHONE or TYPE_TOAST. The flags keep the window
        // from taking focus and let touches outside it reach the windows behind. The window starts
        // at (100, 100) from the top-left.
        mInitLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        mInitLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mInitLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mInitLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mInitLayoutParams.format = PixelFormat.RGBA_8888;
        mInitLayoutParams.gravity = Gravity.START | Gravity.TOP; // 悬浮窗口位于左上角
        mInitLayoutParams.x = 100;
        mInitLayoutParams.y = 100;
        mInitLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        //Xiaomi
        String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
        //兼容小米系统
        String MIUIVersionName = getSystemProperty(MIUI_VERSION_NAME);
        // When the system property read here contains a "V", the window type is set to TYPE_TOAST
        // instead of TYPE_PHONE.
        if (MIUIVersionName != null && MIUIVersionName.contains("V")) {
            mInitLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    /**
     * Reads one system property by running the getprop command and returning the first line of its
     * output; it returns null on IOException, and the reader is also closed in finally.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            FileUtils.closeIO(input);
        }
        return line;
    }

    public void setBackgroundImage(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setTitleText(CharSequence text) {
        mTvTitle.setText(text);
    }

    public void setTitleText(int textId) {
        mTvTitle.setText(textId);
    }

    /**
     * Treats the argument as a start time on the System.currentTimeMillis clock and shows the
     * difference, while 0 shows a zero duration. For example, a start 65,000 ms ago passes 65000
     * to DateUtils.reckonByTime.
     */
    public void setStartTime(long elapsedRealtime) {
        long currentTimeMillis = 0;
        if (elapsedRealtime != 0) {
            currentTimeMillis = System.currentTimeMillis() - elapsedRealtime;
        }
        mTvTime.setText(DateUtils.reckonByTime(currentTimeMillis));
    }

    /**
     * 获取布局参数
     */
    public WindowManager.LayoutParams getInitLayoutParams() {
        return mInitLayoutParams;
    }

    public void setParamsListener(TitleHeightCallback listener) {
        mParamsListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface TitleHeightCallback {
        public int getTitleHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback is asked on every event, so its value may change between events; without a
        // callback no offset is applied.
        int statusBarHeight;

        if (null != mParamsListener) {
            statusBarHeight = mParamsListener.getTitleHeight();
            Log.e(TAG, "titleHeight : " + statusBarHeight);
        } else {
            statusBarHeight = 0;
        }
        Log.e(TAG, "event RawX : " + event.getRawX() + "; RawY : " + event.getRawY());

        mRawX = event.getRawX();
        //减去标题栏高度
        mRawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = mRawX;
                mLastY = mRawY;
                mDragging = false;

                mStartX = event.getX();
                mStartY = event.getY();

                Log.e(TAG, "event LastX : " + mLastX + "; LastY : " + mLastY + "; StartX : " + mStartX + "; StartY : " + mStartY);

                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "MOVE absX : " + Math.abs(mRawX - mLastX) + "; absY : " + Math.abs(mRawY - mLastY));
                // Dragging begins once the finger is 20 pixels from the press point on either
                // axis. Example: a press at raw (300, 500) with local (40, 30), then a move to
                // (330, 500), gives dx 30, so the window moves to x 290, y 470.
                if (mDragging || Math.abs(mRawX - mLastX) >= 20 || Math.abs(mRawY - mLastY) >= 20) {
                    mDragging = true;
                    // 更新浮动窗口位置参数
                    updateWindowPosition();
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.e(TAG, "UP absX : " + Math.abs(mRawX - mLastX) + "; absY : " + Math.abs(mRawY - mLastY));
                // A release within 20 pixels on both axes, with no drag begun, counts as a click;
                // otherwise the window is moved to the final position.
                if (!mDragging && Math.abs(mRawX - mLastX) < 20 && Math.abs(mRawY - mLastY) < 20) {
                    //点击事件
                    clickFloatView();
                } else {
                    updateWindowPosition();
                }

                break;

            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    /**
     * 更新当前窗口位置
     */
    private void updateWindowPosition() {
        if (null != mInitLayoutParams) {
            // The window origin is the raw finger position minus the in-view press offset; with
            // top-start gravity, x and y are distances from the top-left.
            mInitLayoutParams.x = (int) (mRawX - mStartX);
            mInitLayoutParams.y = (int) (mRawY - mStartY);

            WindowManager windowManager = (WindowManager) getContext()
                    .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(this, mInitLayoutParams);

        }
    }

    /**
     * 点击事件回调
     */
    public void clickFloatView() {
        if (null != mOnClickListener) {
            mOnClickListener.onClick(this);
        }
    }
}
