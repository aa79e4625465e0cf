/*
 * Shows banner items as an auto-rotating pager with a dot indicator, sized as a fixed fraction of
 * the screen width. The constructor finds the views and sets the module's height. setList passes a
 * non-null list to setupBannerViewPager, which builds the adapter and sends item clicks to
 * JumpHelper with the event type last set by updateType.
 */
package com.caldanor.busi_home.module;

import android.view.View;
import android.widget.LinearLayout;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.BannerViewPagerAdapter;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.widget.RotationViewpager;
import com.caldanor.icity.base.widget.circleindicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerModule extends BaseModule {
    /**
     * Banner height is the screen width times this ratio; for example, a 1080 px wide screen gives
     * (int)(1080 * 0.26666668) = 288 px.
     */
    private static final float BANNER_RATIO = 0.26666668f;
    private final RotationViewpager viewpager;
    private final CircleIndicator indicator;
    private String mType = "home_banner_click";

    public BannerModule(HomePageFragment fragment) {
        super(fragment);
        viewpager = rootView.findViewById(R.id.viewpager_banner);
        indicator = rootView.findViewById(R.id.viewpager_banner_indicator);
        // -1 is MATCH_PARENT for the width, while the height is a fixed pixel value, so the banner
        // keeps the same proportions on any screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (DeviceUtil.getDeviceScreenWidth(context) * BANNER_RATIO));
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_banner;
    }

    public void setList(List<HomePageItemBean> moduleBannerList) {
        if (moduleBannerList != null) {
            setupBannerViewPager((ArrayList<HomePageItemBean>) moduleBannerList, viewpager, indicator);
        }
    }


    /**
     * 设置banner轮播图
     */
    private void setupBannerViewPager(ArrayList<HomePageItemBean> bannerlist, RotationViewpager viewPager,
                                      CircleIndicator indicator) {
        // An empty list changes nothing: the views keep whatever visibility and adapter they
        // already had.
        if (bannerlist.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            viewPager.setItemCount(bannerlist.size());
            BannerViewPagerAdapter bannerViewPagerAdapter = new BannerViewPagerAdapter(null,
                    bannerlist, context, viewPager, 0);
            viewPager.setAdapter(bannerViewPagerAdapter);
            // The indicator and auto rotation are set up only for two or more items, so a single
            // banner stays still; the rotation interval is 5000 ms.
            if (bannerlist.size() > 1) {
                indicator.setViewPager(viewPager, bannerlist.size(), 0);
                // 注册数据集更改观察者
                bannerViewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
                // 开始自动轮播
                viewPager.startRotation(5 * 1000L);
            }
            bannerViewPagerAdapter.setOnBannerItemClickCallback((bean, showType, position, s) -> JumpHelper.setICityBean2Jump("首页_banner", bean, mType, position));
        }
    }

    public void updateType(String mType) {
        this.mType = mType;
    }
}
