/*
 * Shows service categories as ViewPager pages, one vertical RecyclerView per ServiceBean, with a
 * tab strip above them. refreshView measures every page in advance and stores its height. The
 * pager is sized to the current page's height: first to page 0, then on every page selection
 * through the tab strip's listener, because a ViewPager does not wrap its content by itself.
 * setData is the only entry point that rebuilds the pages.
 */
package com.caldanor.busi_home.module;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.ServiceAdapter;
import com.caldanor.busi_home.adapter.ServiceItemAdapter;
import com.caldanor.busi_home.model.ServiceBean;
import com.caldanor.busi_home.widget.LineItemDecoration;
import com.caldanor.busi_home.widget.PagerSlidingTabStrip;
import com.caldanor.icity.base.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介: 导航服务类型模块
 */
public class ServiceModule extends BaseModule {
    /**
     * Pages for the pager adapter, in the same order as mServiceBeans.
     */
    private List<RecyclerView> recyclerViewList;
    /**
     * Measured height of each page, indexed like mServiceBeans. It is null until the first
     * non-empty setData.
     */
    private int[] recyclerViewHeight = null;
    private List<ServiceBean> mServiceBeans;
    private ViewPager mVp;
    /**
     * This field initializer runs after the BaseModule constructor, so rootView is already set.
     */
    private PagerSlidingTabStrip tabLayout = rootView.findViewById(R.id.tabs);

    public ServiceModule(HomePageFragment fragment) {
        super(fragment);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before the first data load there are no heights and no pager to resize.
                if (recyclerViewHeight == null || mVp == null) return;
                // The 0 dp term matches the bottom padding set in refreshView, so height and
                // padding stay in step.
                mVp.getLayoutParams().height = recyclerViewHeight[position] + DeviceUtil.dpTopx(context, 0);
                mVp.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mVp = rootView.findViewById(R.id.vp_service);
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_service;
    }

    public void setData(List<ServiceBean> serviceBeans) {
        mServiceBeans = serviceBeans;
        refreshView();
    }

    private void refreshView() {
        if (mServiceBeans == null || mServiceBeans.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            return;
        } else {
            recyclerViewList = new ArrayList<>(mServiceBeans.size());
            recyclerViewHeight = new int[mServiceBeans.size()];
            for (int i = 0; i < mServiceBeans.size(); i++) {
                RecyclerView recyclerView = new RecyclerView(context);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setLayoutParams(params);
                ServiceItemAdapter serviceAdapter = new ServiceItemAdapter();
                LineItemDecoration lineItemDecoration = new LineItemDecoration();
                recyclerView.addItemDecoration(lineItemDecoration);
                recyclerView.setAdapter(serviceAdapter);
                recyclerView.setNestedScrollingEnabled(false);
                serviceAdapter.setList(mServiceBeans.get(i));
                recyclerViewList.add(recyclerView);
                // A spec of 0 means UNSPECIFIED, so this asks for the page's unconstrained height
                // before the page is attached.
                recyclerView.measure(0, 0);
                recyclerViewHeight[i] = recyclerView.getMeasuredHeight();
            }
            // A single category needs no tabs, so the strip is hidden.
            if (mServiceBeans.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
        int topPadding = DeviceUtil.dpTopx(context, 0);
        // The pager is reset to page 0 and sized to that page's measured height. The tab strip is
        // bound last so that it reads the new adapter.
        mVp.setAdapter(new ServiceAdapter(recyclerViewList, mServiceBeans));
        mVp.getLayoutParams().height = recyclerViewHeight[0] + topPadding;
        mVp.setPadding(0, 0, 0, topPadding);
        mVp.setCurrentItem(0);
        tabLayout.setViewPager(mVp);
    }
}
