/*
 * Makes a swipe-menu list that wraps its rows up to a height cap. The cap comes from the
 * swipeMenu_maxHeight attribute or from setMaxHeight. onMeasure passes it on as an AT_MOST limit.
 * onLayout first sets the layout params to the summed height of all rows plus dividers, capped at
 * mMaxHeight, then lays out with the bottom clipped to that height. A short list therefore shrinks
 * to its rows, and a long one stops at the cap and scrolls.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cn.velvirio.sc_uni_app.R;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

public class SwipeMenuMaxHeightListView extends SwipeMenuListView {
    /**
     * The default means no cap, and the shift keeps the value small enough to fit the size bits of
     * a MeasureSpec.
     */
    private int mMaxHeight = Integer.MAX_VALUE >> 2;

    public SwipeMenuMaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuMaxHeightListView, 0, defStyle);
        if(styledAttrs.hasValue(R.styleable.SwipeMenuMaxHeightListView_swipeMenu_maxHeight)) {
            // The dimension is converted to whole pixels, with the fraction dropped.
            mMaxHeight = styledAttrs.getDimensionPixelOffset(R.styleable.SwipeMenuMaxHeightListView_swipeMenu_maxHeight, Integer.MAX_VALUE >> 2);
        }
        styledAttrs.recycle();
    }

    public SwipeMenuMaxHeightListView(Context context) {
        this(context, null);
    }

    public SwipeMenuMaxHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        // Any value of 0 or more replaces the parent's spec. Example: a cap of 600 under a parent
        // spec of EXACTLY 1000 measures at most 600. A negative value keeps the parent's spec.
        if(mMaxHeight > -1) {
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The params must be updated before super so the clipped bottom uses the new height.
        setListViewHeightBasedOnChildren();
        // Example: t=0, b=1000 and a params height of 450 lay the list out with its bottom at 450.
        super.onLayout(changed, l, t, r, Math.min(b, t+getLayoutParams().height ));
    }

    private void setListViewHeightBasedOnChildren() {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh through getView with no recycled view and measured with
        // unspecified specs, so the cost grows with the item count.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, this);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: three rows of 120 px with a 2 px divider give 360 + 4 = 364, and a cap of 300
        // brings the height down to 300.
        int newHeight = Math.min(totalHeight + (getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0)),mMaxHeight);
        if (params.height != newHeight) {
            params.height = newHeight;
            setLayoutParams(params);
        }
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next measure pass; this setter does not request a layout by itself.
        this.mMaxHeight = maxHeight;
    }
}
