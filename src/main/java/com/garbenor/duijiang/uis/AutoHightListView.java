/*
 * A ListView that sizes itself to the total height of all its rows, up to maxheight if one is set.
 * It tells a listener whenever that height changes. setVisibility resets the stored height so the
 * next measure reports again; setVisibilityEx skips that reset.
 */
package com.garbenor.duijiang.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoHightListView extends ListView {
    private AutoHightListViewHightChangeListener listener;
    /**
     * A value of 0 or less means no cap.
     */
    public int maxheight;

    /**
     * Last height reported to the listener. A change against this value triggers the callback.
     */
    private int oldhight;

    public AutoHightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoHightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHightListView(Context context) {
        super(context);
    }

    public void setListener(AutoHightListViewHightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measured height is replaced by the computed total, so the list never
        // scrolls unless maxheight cuts it.
        setMeasuredDimension(getMeasuredWidth(),getListViewHeightBasedOnChildren(this));
    }

    public interface AutoHightListViewHightChangeListener{
        void onHightChanged(int newhight);
    }

    /**
     * Each row is built fresh with getView and a null convertView, then measured unconstrained.
     * Row heights, dividers between rows and the vertical padding are added up. For example, 3
     * rows of 50 with a 2 px divider give 154, or 100 when maxheight is 100.
     */
    public int getListViewHeightBasedOnChildren(ListView listView) {
        //获取此ListView对应的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //statistic the sum height of items
            totalHeight += listItem.getMeasuredHeight();
        }

        //listView.getDividerHeight()获取子项间分隔符占用的高度
        int hight = totalHeight
                + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)+getPaddingTop()+getPaddingBottom();
        if(maxheight>0 && maxheight < hight){
            hight = maxheight;
        }
        // The listener fires only when the height differs from the last one reported.
        if(hight != oldhight){
            oldhight = hight;
            if(null!=listener){
                listener.onHightChanged(hight);
            }
        }
        return oldhight;
    }

    @Override
    public void setVisibility(int visibility) {
        // Resetting to 0 makes the next measure count as a change, so the listener hears the
        // height again.
        oldhight = 0;
        super.setVisibility(visibility);
    }

    public void setVisibilityEx(int visibility){
        super.setVisibility(visibility);
    }
}
