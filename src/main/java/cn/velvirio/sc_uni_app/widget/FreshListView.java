/*
 * The chat list: pulling down at its top (first row visible) asks the listener for older
 * messages once, until onRefreshComplete. A click listener hears taps on the list (a ListView
 * refuses one).
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY;
    private OnClickListener tapListener;

    public FreshListView(Context context) {
        super(context);
    }

    public FreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (ev.getY() - downY > 60 && getFirstVisiblePosition() == 0) {
                    refresh();
                } else if (tapListener != null && Math.abs(ev.getY() - downY) < 10) {
                    tapListener.onClick(this);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Starts loading older rows, as a pull at the top does. */
    public void refresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        tapListener = l;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
