package com.caldanor.icity.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.web.NewBridgeWebview;

/**
 * 嵌在可滑动父布局（ViewPager、刷新布局）里的列表：手指按下后由列表自己处理竖向滑动，
 * 横向为主的滑动（翻页）或滑到顶、底时交还父布局
 */
public class IcityInterceptRecyclerView extends RecyclerView {
    private float lastX;
    private float lastY;
    /**
     * 最近一次按下时手指下的条目
     */
    private View touchedChild;

    public IcityInterceptRecyclerView(Context context) {
        super(context);
    }

    public IcityInterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IcityInterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                touchedChild = findChildViewUnder(ev.getX(), ev.getY());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                // 横向为主（翻页），或向下拉且已在顶部、向上推且已在底部：交给父布局
                boolean atEdge = (dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1));
                getParent().requestDisallowInterceptTouchEvent(!(Math.abs(dx) > Math.abs(dy) || atEdge));
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 最近一次点到的条目里的网页（条目里没有网页时为 null），页面结果与权限结果交给它
     */
    public NewBridgeWebview getTargetWebView() {
        return findWebView(touchedChild);
    }

    private static NewBridgeWebview findWebView(View view) {
        if (view instanceof NewBridgeWebview) {
            return (NewBridgeWebview) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NewBridgeWebview found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
