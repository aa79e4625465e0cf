/*
 * Reports the direction of a drag to an OnLayoutMoveListener while still passing every touch on to
 * the child views. dispatchTouchEvent stores the raw screen position on ACTION_DOWN. On each
 * ACTION_MOVE it compares the current position with that baseline. It calls onVerticalMove or
 * onHorizontalMove once the offset on one axis passes 20 pixels while the other axis stays inside
 * plus or minus 20.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollListenerLinearLayout extends LinearLayout {

    /**
     * These hold the raw screen coordinates of the last down or up event and are the baseline for
     * every move offset.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    private OnLayoutMoveListener onLayoutMoveListener;

    public interface OnLayoutMoveListener {
        public void onVerticalMove(boolean isToUp);
        public void onHorizontalMove(boolean isToLeft);
    }

    public void setOnLayoutMoveListener(OnLayoutMoveListener onLayoutMoveListener) {
        this.onLayoutMoveListener = onLayoutMoveListener;
    }

    public ScrollListenerLinearLayout(Context context) {
        super(context);
    }

    public ScrollListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are used so the offsets do not shift if the layout itself moves during
        // the drag.
        int touchMoveX = (int)event.getRawX();
        int touchMoveY = (int)event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchMoveX;
                touchDownY = touchMoveY;
                break;
            case MotionEvent.ACTION_MOVE:
                int diffX = touchMoveX - touchDownX;
                int diffY = touchMoveY - touchDownY;

                if (onLayoutMoveListener != null) {
                    // Example: down at (100,500), then a move to (105,540) gives diffX 5, inside
                    // the band, and diffY 40 > 20, so onVerticalMove(true) fires. True means raw Y
                    // grew, so the finger went down the screen. The call repeats on every later
                    // move that stays past the threshold.
                    if (diffX < 20 && diffX > -20) {
                        if (diffY > 20) {
                            onLayoutMoveListener.onVerticalMove(true);
                        } else if (diffY < -20) {
                            onLayoutMoveListener.onVerticalMove(false);
                        }
                        // Leaving the switch here means a mostly vertical drag never reaches the
                        // horizontal check. If both offsets are 20 or more, no callback fires.
                        break;
                    }
                    if (diffY < 20 && diffY > -20) {
                        if (diffX > 20) {
                            onLayoutMoveListener.onHorizontalMove(true);
                        } else if (diffX < -20) {
                            onLayoutMoveListener.onHorizontalMove(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchDownX = touchMoveX;
                touchDownY = touchMoveY;
                break;
            default:
                break;
        }
        // The children still receive the event, but returning true in every case tells the parent
        // this layout consumed the gesture, so later moves and the up event keep arriving here.
        super.dispatchTouchEvent(event);
        return true;
    }

}
