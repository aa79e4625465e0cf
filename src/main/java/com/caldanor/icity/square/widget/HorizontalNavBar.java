/*
 * Renders a row of text tabs in a horizontally scrolling strip, with exactly one shown as selected
 * and scrolled toward the screen's middle. setNavItems clears the row, inflates one item per
 * string into the inner horizontal container and records each in navItemMap by index, then selects
 * index 0. Selection, by tap or by onNavItemSelected, restyles the previously selected item back
 * to normal, styles the new one, and scrolls. Taps also notify the registered listener, while
 * direct calls do not. preIndex remembers the styled item across calls.
 */
package com.caldanor.icity.square.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.square.R;

import java.util.List;
import java.util.Objects;

/**
 * 水平导航卡
 */
public class HorizontalNavBar extends HorizontalScrollView {

    public static final String TAG = "horizontal_nav_view";

    private final Context context;

    /**
     * 水平布局下的ItemView数据
     */
    private final ArrayMap<Integer, NavItem> navItemMap = new ArrayMap<>();

    /**
     * 存储水平布局容器
     */
    private LinearLayout container;

    /**
     * -1 means no item is styled as selected yet, so there is nothing to reset.
     */
    private int preIndex = -1;

    /**
     * Read once at construction and used as the reference for centering the selected item.
     */
    private final int screenWidth;

    private OnNavBarSelectedListener listener;

    private final static boolean isShowDivLine = false;

    public HorizontalNavBar(Context context) {
        this(context, null);
    }

    public HorizontalNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = DeviceUtil.getDeviceScreenWidth(Objects.requireNonNull(context));
        init();
    }

    private void init() {
        // The vertical wrapper stacks the tab row above an optional divider line; the row itself
        // wraps its content so it can grow wider than the screen and scroll.
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        View divLine = new View(context);
        containerLayout.addView(container);
        divLine.setLayoutParams(new ViewGroup.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.dp_4px)));
        divLine.setBackgroundColor(getResources().getColor(R.color.color_EEEEEE));
        if (isShowDivLine) {
            containerLayout.addView(divLine);

        }
        addView(containerLayout);
    }

    /***
     * 选中监听器set方法
     * @param listener 回调监听对象
     */
    public void setOnNavBarSelectedListener(OnNavBarSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * 清除水平容器中的View
     */
    public void clear() {
        container.removeAllViews();
        navItemMap.clear();
        // Reset so the next selection does not try to restyle an index from the old row.
        preIndex = -1;
    }

    /**
     * 选中NavItem，并进行滚动
     *
     * @param index 选中的NavItem对应的index
     */
    public void onNavItemSelected(int index) {
        // 没有可选中的NavItem
        if (navItemMap.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped and logged: -3 becomes 0, and 7 with five items becomes
        // 4.
        if (index < 0) {
            Log.w(TAG, "onNavItemSelected:  on selected item require: index >= 0, current set is " + index);
            index = 0;
        } else if (index > navItemMap.size() - 1) {
            Log.w(TAG, "onNavItemSelected:  on selected item require: index >= map list size, current set is " + index
                    + ", map size is " + navItemMap.size());
            index = navItemMap.size() - 1;
        }
        // Only the old item is restyled here; the new one is styled every time, so reselecting the
        // same index still reapplies its style and scrolling.
        if (preIndex != index) {
            if (preIndex != -1) {
                setNavItemStyle(preIndex, false);
            }
            preIndex = index;
        }
        setNavItemStyle(index, true);
        NavItem item = navItemMap.get(index);
        int[] location = new int[2];
        item.root.getLocationOnScreen(location);
        // Distance from the item's screen x to where its left edge must sit to be centered: with a
        // 1080 px screen and a 200 px item at x 900, 900 - (540 - 100) = 460, so the strip scrolls
        // 460 px right.
        float dis = location[0] - (screenWidth / 2 - item.root.getWidth() / 2);
        smoothScrollBy((int) dis, 0);
    }

    /**
     * 设置NavItemsView参数
     *
     * @param data 展示的NavItems
     */
    public void setNavItems(List<String> data) {
        clear();
        refreshNavBar(data);
        onNavItemSelected(0);
    }

    /***
     * 根据选中状态设置NavItem的样式
     * @param index NavItem对应的index
     * @param state NavItem对应的选中状态
     */
    private void setNavItemStyle(int index, boolean state) {
        NavItem item = navItemMap.get(index);
        item.name.setTextColor(state ? context.getResources().getColor(R.color.sq_nav_item_selected) :
                context.getResources().getColor(R.color.sq_nav_item_unselected));
        item.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, state ?
                context.getResources().getDimensionPixelSize(R.dimen.sp_36px) :
                context.getResources().getDimensionPixelSize(R.dimen.sp_30px));
        item.name.setTypeface(state ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        // INVISIBLE rather than GONE keeps the indicator's space, so item heights do not change
        // when the selection moves.
        item.mIndicator.setVisibility(state ? VISIBLE : INVISIBLE);
    }

    private void refreshNavBar(List<String> data) {
        if (data == null) {
            return;
        }
        navItemMap.clear();
        for (int i = 0; i < data.size(); i++) {
            //找到模板
            ViewGroup root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sq_module_horizon_nav_item,
                    container,
                    false);
            // The view id doubles as the item's index, which the click listener below reads back.
            root.setId(i);
            TextView name = root.findViewById(R.id.sq_nav_item_name);
            View indicator = root.findViewById(R.id.sq_nav_item_divider);
            String nameText = data.get(i);
            name.setText(nameText);
            //设置底部线段的宽度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            // The indicator is half the text width measured at the item's current size, for
            // example 120 px of text gives a 60 px line; it is not recomputed when the selected
            // style enlarges the text.
            params.width = (int) getTextWidth(nameText, name) / 2;
            indicator.setLayoutParams(params);

            container.addView(root);
            // Taps select locally first, then forward the same index to the listener if one is
            // set.
            root.setOnClickListener(v -> {
                int clickIndex = v.getId();
                onNavItemSelected(clickIndex);
                if (listener != null) {
                    listener.onNavItemSelected(clickIndex);
                }
            });
            navItemMap.put(i, new NavItem(root, name, indicator));
        }
    }

    /**
     * @param viewText 要显示的字符串
     * @param viewTxtView 提供字体大小的TextView
     * @return 根据TextView字体大小，来计算字符串显示的长度
     */
    public static float getTextWidth(String viewText, TextView viewTxtView) {
        // A fresh paint with only the text size copied, so the TextView's typeface and style are
        // not part of the measurement.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(viewTxtView.getTextSize());
        return textPaint.measureText(viewText);
    }

    public interface OnNavBarSelectedListener {

        void onNavItemSelected(int index);

    }

    /**
     * 水平容器中的View
     */
    private static class NavItem {

        ViewGroup root;

        TextView name;

        View mIndicator;

        public NavItem(ViewGroup root, TextView name, View indicator) {
            this.root = root;
            this.name = name;
            this.mIndicator = indicator;
        }

    }


}
