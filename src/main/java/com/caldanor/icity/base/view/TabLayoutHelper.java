package com.caldanor.icity.base.view;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout 样式：每个 tab 用 TextView 显示，选中与未选中分别设置颜色、字号、粗细和背景
 */
public class TabLayoutHelper {

    private final Builder b;

    private TabLayoutHelper(Builder builder) {
        b = builder;
        TabLayout tabLayout = b.tabLayout;
        tabLayout.setSelectedTabIndicatorColor(b.showIndicator ? b.indicatorColor : 0);
        if (b.showIndicator) {
            GradientDrawable indicator = new GradientDrawable();
            indicator.setColor(b.indicatorColor);
            indicator.setSize(b.indicatorWidth, b.indicatorHeight);
            tabLayout.setSelectedTabIndicator(indicator);
            tabLayout.setTabIndicatorFullWidth(!b.followText && b.indicatorWidth <= 0);
        } else {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                setupTab(tab);
                style(tab, tab.isSelected());
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setupTab(tab);
                style(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setupTab(tab);
                style(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupTab(TabLayout.Tab tab) {
        if (tab.getCustomView() instanceof TextView) {
            return;
        }
        TextView tv = new TextView(b.tabLayout.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(tab.getText());
        if (b.tabItemPadding > 0) {
            tv.setPadding(b.tabItemPadding, 0, b.tabItemPadding, 0);
        }
        tab.setCustomView(tv);
    }

    private void style(TabLayout.Tab tab, boolean selected) {
        TextView tv = (TextView) tab.getCustomView();
        if (tv == null) {
            return;
        }
        tv.setText(tab.getText());
        tv.setTextColor(selected ? b.selectedTextColor : b.normalTextColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? b.selectedTextSize : b.normalTextSize);
        tv.setTypeface(selected && b.selectedBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        int bg = selected ? b.selectedBackground : b.normalBackground;
        if (bg != 0) {
            tv.setBackgroundResource(bg);
        }
    }

    public static class Builder {
        private final TabLayout tabLayout;
        private int normalTextColor = 0xff666666;
        private int selectedTextColor = 0xff333333;
        private float normalTextSize = 14;
        private float selectedTextSize = 14;
        private boolean selectedBold;
        private boolean showIndicator = true;
        private int indicatorColor = 0xff4876ff;
        private int indicatorWidth;
        private int indicatorHeight = 6;
        private int indicatorTopMargin;
        private boolean followText;
        private boolean followTabLayout;
        private boolean contentPadding;
        private int tabItemPadding;
        private int normalBackground;
        private int selectedBackground;

        public Builder(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        public Builder setNormalTextColor(int color) { normalTextColor = color; return this; }

        public Builder setSelectedTextColor(int color) { selectedTextColor = color; return this; }

        public Builder setNormalTextSize(float size) { normalTextSize = size; return this; }

        public Builder setSelectedTextSize(float size) { selectedTextSize = size; return this; }

        public Builder setSelectedBold(boolean bold) { selectedBold = bold; return this; }

        public Builder setShowIndicator(boolean show) { showIndicator = show; return this; }

        public Builder setIndicatorColor(int color) { indicatorColor = color; return this; }

        public Builder setIndicatorWith(int width) { indicatorWidth = width; return this; }

        public Builder setIndicatorHeight(int height) { indicatorHeight = height; return this; }

        public Builder setIndicatorTopMargin(int margin) { indicatorTopMargin = margin; return this; }

        public Builder setFollowText(boolean follow) { followText = follow; return this; }

        public Builder setIsFollowTablayout(boolean follow) { followTabLayout = follow; return this; }

        public Builder setContentPadding(boolean padding) { contentPadding = padding; return this; }

        public Builder setTabItemPadding(int padding) { tabItemPadding = padding; return this; }

        public Builder setNormalBackgroundShape(int resId) { normalBackground = resId; return this; }

        public Builder setSelectedBackgroundShape(int resId) { selectedBackground = resId; return this; }

        public TabLayoutHelper build() {
            return new TabLayoutHelper(this);
        }
    }
}
