package com.caldanor.busi_home.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

/**
 * ViewPager 的标签条：每页一个标签，点标签翻到该页，当前页的标签高亮。
 * 适配器实现 IconTabProvider 时标签为图标+标题（标题可带颜色），实现 TextTabProvider 时为标题+说明
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xFF3E7BFA;
    private static final int NORMAL_COLOR = 0xFF333333;

    public interface IconTabProvider {
        String getPageIconResId(int position);

        String getTitle(int position);

        String getTextColor(int position);
    }

    public interface TextTabProvider {
        String getTitle(int position);

        String getDesc(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(adapter, i), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private View createTab(PagerAdapter adapter, int position) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (adapter instanceof IconTabProvider) {
            IconTabProvider provider = (IconTabProvider) adapter;
            String icon = provider.getPageIconResId(position);
            if (!TextUtils.isEmpty(icon)) {
                ImageView iv = new ImageView(context);
                Glide.with(context).load(icon).into(iv);
                tab.addView(iv);
            }
            title.setText(provider.getTitle(position));
            title.setTag(parseColor(provider.getTextColor(position)));
        } else if (adapter instanceof TextTabProvider) {
            TextTabProvider provider = (TextTabProvider) adapter;
            title.setText(provider.getTitle(position));
        } else {
            title.setText(adapter.getPageTitle(position));
        }
        tab.addView(title);
        tab.setTag(title);
        if (adapter instanceof TextTabProvider && !TextUtils.isEmpty(((TextTabProvider) adapter).getDesc(position))) {
            TextView desc = new TextView(context);
            desc.setGravity(Gravity.CENTER);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            desc.setText(((TextTabProvider) adapter).getDesc(position));
            tab.addView(desc);
        }
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        return tab;
    }

    private static Integer parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            TextView title = (TextView) tab.getTag();
            Integer own = title.getTag() instanceof Integer ? (Integer) title.getTag() : null;
            title.setTextColor(i == position ? SELECTED_COLOR : own != null ? own : NORMAL_COLOR);
            tab.setSelected(i == position);
        }
    }

    public int getSelected() {
        return selected;
    }
}
