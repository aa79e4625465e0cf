/*
 * Multi-module section that shows a TabLayout over a ViewPager whose pages are app lists. A full
 * setData builds one page and one tab per leaf module, measures each page and sizes the pager to
 * the first page. A fast setData reuses the existing pages and only swaps their app lists and tab
 * titles. A page listener resizes the pager to the selected page's measured height plus 25 dp, so
 * the section grows or shrinks with the current tab. Tab styling is reapplied through
 * TabLayoutHelper after every data change.
 */
package com.caldanor.icity.busi_msb_banshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.busi_msb_banshi.BusinessDividerItemDecoration;
import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.busi_msb_banshi.adapter.BusinessPagerAdapter;
import com.caldanor.icity.busi_msb_banshi.adapter.BusinessRecyclerViewAdapter;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * description 自定义ViewPager
 * Class Path   com.caldanor.icity.busi_msb_banshi.view
 */
public class MsbBusinessViewPager extends FrameLayout {
    private List<MsbBusinessModuleBean> data;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<RecyclerView> recyclerViewList;
    private List<String> tabs;
    //存放recyclerview需要显示的高
    private int[] recyclerViewHeight = new int[2];

    public MsbBusinessViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MsbBusinessViewPager(Context context) {
        this(context, null);
    }

    public MsbBusinessViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<MsbBusinessModuleBean> moduleBeans, boolean isFastCall) {
        data = moduleBeans;
        refreshView(isFastCall);
    }

    private void refreshView(boolean isFastCall) {
        // data must not be null. An empty list leaves the current pages as they are.
        int moduleSize = data.size();
        if (moduleSize > 0) {
            if (!isFastCall) {
                recyclerViewList = new ArrayList<>(moduleSize);
                tabs = new ArrayList<>(moduleSize);
                recyclerViewHeight = new int[moduleSize];
                int leftRightPadding = DeviceUtil.dpTopx(context, 15);
                for (int i = 0; i < moduleSize; i++) {
                    MsbBusinessModuleBean bean = data.get(i);
                    // Only non-null modules whose isLeaf equals 1 become a tab and a page. All
                    // others are skipped, but i still advances.
                    if (bean == null || bean.getIsLeaf() != 1) {
                        continue;
                    }
                    tabs.add(bean.getModuleName());
                    RecyclerView recyclerView = new RecyclerView(context);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    BusinessDividerItemDecoration dividerItemDecoration = new BusinessDividerItemDecoration(context);
                    recyclerView.setBackgroundResource(R.drawable.msb_business_multi_module_bg);
                    dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.msb_business_divider));
                    recyclerView.setLayoutParams(layoutParams);
                    recyclerView.addItemDecoration(dividerItemDecoration);
                    List<BusinessAppBean> list = bean.getApps();
                    BusinessRecyclerViewAdapter adapter = new BusinessRecyclerViewAdapter(context, list, i);

                    recyclerView.setAdapter(adapter);
                    // With nested scrolling off, the list does not pass its scrolls to a
                    // nested-scrolling parent.
                    recyclerView.setNestedScrollingEnabled(false);
                    adapter.setData(list);
                    recyclerViewList.add(recyclerView);
                    // measure(0, 0) uses UNSPECIFIED specs, so the measured height is the list's
                    // full content height with no parent limit.
                    recyclerView.measure(0, 0);
                    recyclerViewHeight[recyclerViewList.size() - 1] = recyclerView.getMeasuredHeight();
                }
                initTabLayoutHelper();
                BusinessPagerAdapter pagerAdapter = new BusinessPagerAdapter(recyclerViewList, tabs);
                viewPager.setAdapter(pagerAdapter);
                int bottomPadding = DeviceUtil.dpTopx(context, 25);
                // Example: if the first page measures 600 px and 25 dp is 75 px, the pager is set
                // to 675 px.
                viewPager.getLayoutParams().height = recyclerViewHeight[0] + bottomPadding;
                viewPager.setPadding(leftRightPadding, 0, leftRightPadding, bottomPadding);
                viewPager.setCurrentItem(0);
                // Linking after setAdapter fills the tab strip from the pager adapter's pages.
                tabLayout.setupWithViewPager(viewPager);
            } else {
                // The fast path runs only when the leaf modules number as many as the pages built
                // before. Like the full build it skips null and non-leaf modules, and it never
                // remeasures, so the heights stay those from the last full build.
                List<MsbBusinessModuleBean> leaves = new ArrayList<>(moduleSize);
                for (MsbBusinessModuleBean bean : data) {
                    if (bean != null && bean.getIsLeaf() == 1) {
                        leaves.add(bean);
                    }
                }
                if (leaves.size() == recyclerViewList.size()) {
                    tabs.clear();
                    for (int i = 0; i < leaves.size(); i++) {
                        MsbBusinessModuleBean bean = leaves.get(i);
                        tabs.add(bean.getModuleName());
                        RecyclerView recyclerView = recyclerViewList.get(i);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter instanceof BusinessRecyclerViewAdapter) {
                            ((BusinessRecyclerViewAdapter) adapter).setData(bean.getApps());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter instanceof BusinessPagerAdapter) {
                        ((BusinessPagerAdapter) adapter).setTabs(tabs);
                        // Lets the pager and its linked tabs pick up the replaced tab titles.
                        adapter.notifyDataSetChanged();
                    }

                    initTabLayoutHelper();

                    // This height is the first page's stored height plus the 25 dp that the full
                    // build and onPageSelected add.
                    viewPager.getLayoutParams().height = recyclerViewHeight[0] + DeviceUtil.dpTopx(context, 25);
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    private void init(final Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.msb_business_multi_module, this, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: choosing a page measured at 480 px sets the pager to 480 px plus 25 dp.
                viewPager.getLayoutParams().height = recyclerViewHeight[position] + DeviceUtil.dpTopx(context, 25);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        addView(rootView);
    }


    /**
     * Builds a new helper for tabLayout with no indicator, different colours for normal and
     * selected tabs, and text sizes 17 and 23. It is called after the pager adapter is set, so the
     * styling covers the current tabs.
     */
    private void initTabLayoutHelper() {
        new TabLayoutHelper.Builder(tabLayout)
                .setIndicatorHeight(0)
                .setNormalTextColor(ResourcesUtil.getColor(context, R.color.color_999999))
                .setSelectedTextColor(ResourcesUtil.getColor(context, R.color.color_333333))
                .setSelectedTextSize(23)
                .setNormalTextSize(17)
                .setIsFollowTablayout(true)
                .setFollowText(true)
                .build();
    }
}
