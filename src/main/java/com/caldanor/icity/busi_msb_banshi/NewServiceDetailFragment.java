/*
 * Shows one service group as tabs over a pager, with one ServiceDetailsFragment page for each
 * entry of the group's lowerList. The group arrives through the fragment arguments set by
 * getInstance. The view is inflated in onCreateView and wired in onViewCreated, where the tab mode
 * and styling depend on the number of entries. As the swipe-refresh scroll callback, it forwards
 * the scroll-up and scroll-down checks to the page currently shown.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.adapter.NewServiceAdapter;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;

import java.util.ArrayList;
import java.util.List;

public class NewServiceDetailFragment extends BaseFragment implements ICitySwipeRefreshLayout.OnChildScrollUpCallback {

    /**
     * Stores the group as a Serializable under "bean", the key initView reads back; a missing
     * value or one of another type leaves the pager empty.
     */
    public static NewServiceDetailFragment getInstance(ServiceGroupBean serviceGroupBean) {
        NewServiceDetailFragment serviceDetailFragment = new NewServiceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", serviceGroupBean);
        serviceDetailFragment.setArguments(bundle);
        return serviceDetailFragment;
    }

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private NewServiceAdapter mServiceAdapter;
    private ServiceGroupBean mServiceGroupBean;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_service_theme, container, false);
        return view;
    }

    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewpager = view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mServiceAdapter = new NewServiceAdapter(getChildFragmentManager());
        mViewpager.setAdapter(mServiceAdapter);
        mViewpager.setOffscreenPageLimit(0);
        // The tab layout takes its tabs from the adapter, so the tabs appear once setData below
        // fills it.
        mTabLayout.setupWithViewPager(mViewpager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = bundle.getSerializable("bean");
            if (object instanceof ServiceGroupBean) {
                mServiceGroupBean = (ServiceGroupBean) object;
                boolean isLeftAlign = true;
                // More than three entries give scrolling, left-aligned tabs, and three or fewer
                // share a fixed row; for example, four entries give MODE_SCROLLABLE with
                // isLeftAlign true.
                if (mServiceGroupBean.lowerList.size() > 3) {
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    isLeftAlign = false;
                }
                // Pages are built in lowerList order and passed together with that same list, so
                // tab i and page i show the same service.
                List<ServiceDetailsFragment> list = new ArrayList<>();
                for (ServiceBean bean : mServiceGroupBean.lowerList) {
                    list.add(ServiceDetailsFragment.getInstance(bean));
                }

                initTabLayoutHelper(isLeftAlign);
                mServiceAdapter.setData(mServiceGroupBean.lowerList, list);
                mViewpager.setCurrentItem(0);
            }

        }


    }

    /**
     * Styles the tabs through TabLayoutHelper: both text sizes are 14, colour and background
     * change on selection, and the indicator is hidden with zero size. Only left-aligned,
     * scrollable tabs get the extra 50dp item padding.
     */
    private void initTabLayoutHelper(boolean isLeftAlign) {
        TabLayoutHelper.Builder builder = new TabLayoutHelper.Builder(mTabLayout)
                //设置 未选中 下tab字体的颜色
                .setNormalTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_ff666666))
                //设置 选中 下tab字体的颜色
                .setSelectedTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_ff4876FF))

                //设置 选中 下tab文字大小
                .setSelectedTextSize(14)
                //设置 未选中 下tab文字大小
                .setNormalTextSize(14)
                //设置 是否在tab布局下方画一个标示
                .setShowIndicator(false)
                //设置 未选中 tab item背景
                .setNormalBackgroundShape(R.drawable.msb_business_background_tab_nor)
                //设置 选中 tab item背景
                .setSelectedBackgroundShape(R.drawable.msb_business_background_tab_sel)
                //设置 标示高度marginTop
                .setIndicatorTopMargin(DeviceUtil.dpTopx(getContext(), 0))
                //设置 标示的宽度
                .setIndicatorWith(DeviceUtil.dpTopx(getContext(), 0))
                //设置 标示的高度
                .setIndicatorHeight(DeviceUtil.dpTopx(getContext(), 0))
                // 选中的 item 文字是否加粗显示
                .setSelectedBold(false)
                // 仅支持文字宽度
                .setFollowText(false)
                //设置文字两边的padding
                .setContentPadding(isLeftAlign);

        if (isLeftAlign) {
            builder.setTabItemPadding(DeviceUtil.dpTopx(getContext(), 50)).build();
        } else {
            builder.build();
        }
    }

    /**
     * Asks the current page whether it can scroll up. If the page does not implement the callback,
     * or the adapter and pager are not set up yet, the answer is false.
     */
    @Override
    public boolean canChildScrollUp() {
        if (mServiceAdapter != null && mViewpager != null) {
            Fragment item = mServiceAdapter.getItem(mViewpager.getCurrentItem());
            if (item instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                ICitySwipeRefreshLayout.OnChildScrollUpCallback callback = (ICitySwipeRefreshLayout.OnChildScrollUpCallback) item;
                return callback.canChildScrollUp();
            }
        }

        return false;
    }

    /**
     * Same delegation for scrolling down, but here the fallback answer is true.
     */
    @Override
    public boolean canChildScrollDown() {
        if (mServiceAdapter != null && mViewpager != null) {
            Fragment item = mServiceAdapter.getItem(mViewpager.getCurrentItem());
            if (item instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                ICitySwipeRefreshLayout.OnChildScrollUpCallback callback = (ICitySwipeRefreshLayout.OnChildScrollUpCallback) item;
                return callback.canChildScrollDown();
            }
        }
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

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return "NewServiceDetailFragment";
    }
}
