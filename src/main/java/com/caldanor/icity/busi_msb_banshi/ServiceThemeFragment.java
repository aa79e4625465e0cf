/*
 * Shows one service group as a row of tabs over a ViewPager, with one ServiceDetailFragment page
 * for each ServiceBean in the group's lowerList. getInstance packs the group into the arguments
 * Bundle. onCreateView inflates the layout, then onViewCreated calls initView, which reads the
 * group back, picks fixed or scrollable tabs by group size, styles the tabs and hands the beans
 * and pages to ServiceAdapter. The fragment also answers ICitySwipeRefreshLayout scroll queries by
 * asking whichever page is showing, so the answer follows the visible page.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.adapter.ServiceAdapter;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ServiceThemeFragment extends BaseFragment implements ICitySwipeRefreshLayout.OnChildScrollUpCallback {
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private ServiceGroupBean mServiceGroupBean;
    private ServiceAdapter mServiceAdapter;

    /**
     * The group travels as a Serializable under the key "bean", and initView reads that same key,
     * so both must change together. A null group leaves nothing readable under the key, and
     * initView then adds no pages.
     */
    public static ServiceThemeFragment getInstance(ServiceGroupBean serviceGroupBean) {
        ServiceThemeFragment fragment = new ServiceThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", serviceGroupBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView looks up views by id, so it has to run here, once onCreateView has returned the
        // inflated hierarchy.
        initView(view);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.msb_business_fragment_service_theme, container, false);
        return view;
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewpager = view.findViewById(R.id.viewpager);
        // The pages are child fragments, so the adapter gets the child FragmentManager, which ties
        // the pages to this fragment rather than to the activity.
        mServiceAdapter = new ServiceAdapter(getChildFragmentManager());
        mViewpager.setAdapter(mServiceAdapter);
        mViewpager.setOffscreenPageLimit(0);
        mTabLayout.setupWithViewPager(mViewpager);

        Bundle arguments = getArguments();
        // If the arguments are missing, or hold something other than a ServiceGroupBean, the pager
        // stays empty and the tabs get no styling.
        if (arguments != null) {
            Object bundleObj = arguments.getSerializable("bean");
            if (bundleObj instanceof ServiceGroupBean) {
                mServiceGroupBean = (ServiceGroupBean) bundleObj;
                boolean contentPadding;
                // Up to three tabs share the width in fixed mode, and four or more scroll and get
                // extra item padding. For example, a lowerList of 3 gives MODE_FIXED with no
                // padding, while a lowerList of 4 gives MODE_SCROLLABLE with 50dp padding.
                if (mServiceGroupBean.lowerList.size() <= 3) {
                    mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    contentPadding = false;
                } else {
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    contentPadding = true;
                }
                // One detail page is built per bean, in the same order, so tab i and page i always
                // describe the same ServiceBean.
                List<ServiceDetailFragment> list = new ArrayList<>();
                for (ServiceBean serviceBean : mServiceGroupBean.lowerList) {
                    list.add(ServiceDetailFragment.getInstance(serviceBean));
                }
                initTabLayoutHelper(contentPadding);
                mServiceAdapter.setData(mServiceGroupBean.lowerList, list);
                // The pager starts on the first tab every time the view is built.
                mViewpager.setCurrentItem(0);
            }
        }
    }

    /**
     * 初始化TabLayoutHelper
     */

    private void initTabLayoutHelper(boolean isContentPadding) {
        // Normal and selected tabs differ only in text colour and background shape. Both use text
        // size 14, neither is bold, and the indicator is switched off with zero top margin, width
        // and height.
        TabLayoutHelper.Builder builder = new TabLayoutHelper.Builder(mTabLayout)
                .setNormalTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_666666))
                .setSelectedTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_FFFFFF))
                .setSelectedTextSize(14)
                .setNormalTextSize(14)
                .setShowIndicator(false)
                .setNormalBackgroundShape(R.drawable.msb_business_background_tab_nor)
                .setSelectedBackgroundShape(R.drawable.msb_business_background_tab_sel)
                .setIndicatorTopMargin(DeviceUtil.dpTopx(getContext(), 0))
                .setIndicatorWith(DeviceUtil.dpTopx(getContext(), 0))
                .setIndicatorHeight(DeviceUtil.dpTopx(getContext(), 0))
                .setSelectedBold(false)
                .setFollowText(false)
                .setContentPadding(isContentPadding)
        ;
        // Item padding is set only in scrollable mode, so fixed tabs keep the helper's default
        // spacing. Each branch calls build() exactly once.
        if (isContentPadding) {
            builder.setTabItemPadding(DeviceUtil.dpTopx(getContext(), 50)).build();
        } else {
            builder.build();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return "ServiceThemeFragment";
    }

    @Override
    public boolean canChildScrollUp() {
        // Before initView runs, the adapter and pager are null, so the check falls through to the
        // default.
        if (mServiceAdapter != null && mViewpager != null) {
            // Only the fragment at the pager's current index is asked.
            Fragment item = mServiceAdapter.getItem(mViewpager.getCurrentItem());
            if (item instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) item).canChildScrollUp();
            }
        }
        // When no page can answer, scrolling up is reported as not possible.
        return false;
    }

    @Override
    public boolean canChildScrollDown() {
        if (mServiceAdapter != null && mViewpager != null) {
            Fragment item = mServiceAdapter.getItem(mViewpager.getCurrentItem());
            if (item instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) item).canChildScrollDown();
            }
        }
        // The fallback for down is the opposite of the one for up: with no page to ask, the
        // content is reported as still able to scroll down.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
