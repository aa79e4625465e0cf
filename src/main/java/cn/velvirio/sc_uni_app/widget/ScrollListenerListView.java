/*
 * Reports which way the finger is dragging vertically, together with whether the list is actually
 * scrolling. Each constructor registers the view as its own framework scroll listener through
 * super. onScrollStateChanged keeps scrollFlag current, and the overridden setOnScrollListener
 * only stores a caller's listener, which both scroll callbacks forward to. dispatchTouchEvent
 * compares the raw Y of each move with the down position and calls OnListScrollListener.onScroll
 * with the direction and scrollFlag.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollListenerListView extends ListView implements AbsListView.OnScrollListener {

    private int touchDownY = 0;

    private OnListScrollListener onListScrollListener;

    public interface OnListScrollListener {
        public void onScroll(boolean isToUp, boolean isScrolling);
    }

    public void setOnListScrollListener(OnListScrollListener onListScrollListener) {
        this.onListScrollListener = onListScrollListener;
    }

    /**
     * The caller's scroll listener. The framework registration always stays this view, which
     * relays to it.
     */
    private OnScrollListener onScrollListener;

    private boolean scrollFlag = false;// 标记是否滑动

    public ScrollListenerListView(Context context) {
        super(context);
        // Going through super avoids the override below. Calling the override with this would
        // store the view as its own forwarding target, and onScrollStateChanged would then call
        // itself without end.
        super.setOnScrollListener(this);
    }

    public ScrollListenerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public ScrollListenerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener, so the framework keeps delivering to this view and the
        // scrollFlag tracking stays intact.
        onScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int touchMoveY = (int)event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = touchMoveY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw Y 300, then a move to 330 gives diffY 30 > 20, so
                // onScroll(true, scrollFlag) fires. A move to 290 gives -10 and reports nothing.
                // The callback repeats on every move past 20 px.
                int diffY = touchMoveY - touchDownY;

                if (onListScrollListener != null) {
                    if (diffY > 20) {
                        onListScrollListener.onScroll(true, scrollFlag);
                    } else if (diffY < -20) {
                        onListScrollListener.onScroll(false, scrollFlag);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchDownY = touchMoveY;
                break;
            default:
                break;
        }
        // Unlike the layout variant, the list's own result is returned, so normal touch
        // consumption is kept.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True while the finger drags the list or the list flings, and false once it is idle. The
        // value is passed as isScrolling in the drag callback.
        scrollFlag = SCROLL_STATE_TOUCH_SCROLL == scrollState || SCROLL_STATE_FLING == scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

}
