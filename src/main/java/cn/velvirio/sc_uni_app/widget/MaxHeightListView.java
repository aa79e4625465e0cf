/*
 * A ListView whose height is limited by a maxHeight attribute or setter, in pixels. onMeasure
 * passes the limit as an AT_MOST height spec. After every layout the view sums the heights of all
 * adapter rows plus dividers and writes the smaller of that sum and the limit into its own layout
 * params.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.velvirio.sc_uni_app.R;

/**
 * 可以设置Maxheight属性的，限制ListView的长度的限制
 */

public class MaxHeightListView extends ListView {
    // 最大高度，单位px
    private int mMaxHeight = Integer.MAX_VALUE >> 2;

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads maxHeight from the XML attributes or style; without it the default
        // Integer.MAX_VALUE >> 2 stays, which still fits the 30-bit size field of a MeasureSpec.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightListView, 0, defStyle);
        if (a.hasValue(R.styleable.MaxHeightListView_maxHeight)) {
            mMaxHeight = a.getDimensionPixelOffset(R.styleable.MaxHeightListView_maxHeight, Integer.MAX_VALUE >> 2);
        }
        a.recycle();
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public MaxHeightListView(Context context) {
        this(context, null);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public MaxHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A limit of zero or more replaces the parent's height spec with AT_MOST limit, so the
        // list can be shorter than the limit but never taller; a negative limit keeps the parent's
        // spec.
        heightMeasureSpec = mMaxHeight > -1 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after each layout so the layout params follow the current adapter content.
        setListViewHeightBasedOnChildren();
    }

    private void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = getAdapter();

        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        //遍历所有子视图
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getView(i, null, this)动态创建每一条item的布局
            View listItem = listAdapter.getView(i, null, this);
            // A spec of 0 means UNSPECIFIED with size 0, so each freshly created row reports its
            // natural height.
            listItem.measure(0, 0);
            // 计算出item的高度 累加到totalHeight
            totalHeight += listItem.getMeasuredHeight();
        }
        //统计所有子项的总高度
        int resultHeight = totalHeight + (getDividerHeight() * (listAdapter.getCount() - 1));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: three 40-pixel rows with 2-pixel dividers give 120 + 4 = 124; with a limit of
        // 100 the height becomes 100.
        params.height = Math.min(resultHeight, mMaxHeight);
        setLayoutParams(params);
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        // The new limit takes effect at the next measure and layout; this setter does not request
        // one itself.
        mMaxHeight = maxHeight;
    }
}
