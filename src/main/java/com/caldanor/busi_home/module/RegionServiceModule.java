/*
 * Adds a RegionCardLayout to the module's container and turns card taps into JumpHelper jumps that
 * carry the tapped bean's index. updateData feeds the cards and keeps the same list for the index
 * lookup, so a tap reports the bean's position in the list last passed in.
 */
package com.caldanor.busi_home.module;

import android.view.ViewGroup;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.widget.RegionCardLayout;

import java.util.List;

/**
 * 简介: 区县服务
 */
public class RegionServiceModule extends BaseModule {
    private List<HomePageItemBean> mList;
    /**
     * Default click type, replaced by updateType.
     */
    private String mType = "common_county_service_click";

    private final RegionCardLayout regionCardLayout;

    public RegionServiceModule(HomePageFragment fragment) {
        super(fragment);
        ViewGroup container = rootView.findViewById(R.id.home_region_service_container);
        regionCardLayout = new RegionCardLayout(context);
        container.addView(regionCardLayout);
        regionCardLayout.setOnItemClickListener(bean -> {
            String title = fragment.getString(R.string.home_tab_title) + "_区县服务";
            // indexOf returns the first matching position, or -1 when the bean is not in mList.
            int index = mList.indexOf(bean);
            JumpHelper.setICityBean2Jump(title, bean, mType, index);
        });
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_region_service;
    }

    public void updateData(List<HomePageItemBean> list) {
        // Null input keeps the old cards and the old list.
        if (list == null) return;
        this.mList = list;
        regionCardLayout.updateData(list);
    }

    public void updateType(String type) {
        this.mType = type;
    }
}
