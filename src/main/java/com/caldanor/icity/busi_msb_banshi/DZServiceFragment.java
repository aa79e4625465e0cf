/*
 * Builds a tabbed service page from msb_business_fragment_service. It wires pull-to-refresh, a
 * search entry, a retry button, and a ViewPager backed by ServiceAdapter and linked to a
 * TabLayout. It then asks ServicePresenterImpl for the service groups. Every load (first display,
 * pull, retry and login change) goes through the same presenter call. The presenter reports back
 * through onGetBusinessData.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.adapter.ServiceAdapter;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServicePresenterImpl;
import com.caldanor.icity.ib.util.LoginUtil;

import java.util.List;

public class DZServiceFragment extends BaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener,ServiceContract.ServiceView, LoginUtil.LoginStateWatcher {


    private ICitySwipeRefreshLayout refreshLayout;

    private ServicePresenterImpl mServicePresenterImpl;

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private ServiceAdapter mServiceAdapter;
    private View failViewLayout;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_service, container, false);
        // initView must come before loadData, which calls the presenter created in initView.
        initView(view);
        loadData();
        return view;
    }

    private void initView(View parent) {
        refreshLayout = parent.findViewById(R.id.swipe_refresh_layout);
        // Delegates scroll checks to the current page when that fragment implements the callback,
        // so a pull refreshes only when the page's content is at its top.
        refreshLayout.setChildScrollUpCallback(new ICitySwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp() {
                // The count check keeps getItem in range; with an empty adapter the current item 0
                // fails it and the default is used.
                if (mServiceAdapter != null && mViewpager != null && mServiceAdapter.getCount() > mViewpager.getCurrentItem()) {
                    Fragment fragment = mServiceAdapter.getItem(mViewpager.getCurrentItem());
                    if(fragment instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback)
                        return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) fragment).canChildScrollUp();
                }
                // Defaults: up-scroll false lets a pull refresh, and down-scroll reports true.
                return false;
            }

            @Override
            public boolean canChildScrollDown() {
                if (mServiceAdapter != null && mViewpager != null && mServiceAdapter.getCount() > mViewpager.getCurrentItem()) {
                    Fragment fragment = mServiceAdapter.getItem(mViewpager.getCurrentItem());
                    if(fragment instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback)
                        return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) fragment).canChildScrollDown();
                }
                return true;
            }
        });

        parent.findViewById(R.id.search_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the search activity through ARouter, passing the extra type set to "home".
                ARouter.getInstance().build("/isearch/IcitySearchActivity").
                        withString("type", "home").navigation();
            }
        });

        failViewLayout = parent.findViewById(R.id.web_fail_view_ll);
        parent.findViewById(R.id.web_fail_loadingTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the normal load, showing the progress dialog again.
                loadData();
            }
        });

        mTabLayout = parent.findViewById(R.id.tabLayout);
        mViewpager = parent.findViewById(R.id.viewpager);

        refreshLayout.setPullRefreshListener(this);
        mServicePresenterImpl = new ServicePresenterImpl(this);

        // Child fragment manager, because the pages live inside this fragment.
        mServiceAdapter = new ServiceAdapter(getChildFragmentManager());
        mViewpager.setAdapter(mServiceAdapter);
        // Links tab selection and page swipes in both directions.
        mTabLayout.setupWithViewPager(mViewpager);
    }

    private void loadData() {
        // The dialog stays visible until the presenter delivers its result.
        showProgressDialog();
        mServicePresenterImpl.getBusinessData();
    }


    @Override
    public void onStartPull() {
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onRefreshEnd() {
    }

    private void cancelRefresh() {
        // Only clears a refresh that is actually running, since loads can also start without a
        // pull.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Styles the tabs with an indicator 50dp wide and 3dp high, placed 10dp below the text, with
     * each size converted to pixels by DeviceUtil.dpTopx. Normal and selected text share size 18,
     * so selection shows only through color and bold.
     */
    private void initTabLayoutHelper(boolean contentPadding) {
        TabLayoutHelper.Builder builder = new TabLayoutHelper.Builder(mTabLayout)
                .setNormalTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_BBBBBB)) // 正常状态下的字体颜色
                .setSelectedTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_333333)) // 选中状态下的字体颜色
                .setSelectedTextSize(18) // 选中状态下的字体大小
                .setNormalTextSize(18)
                .setShowIndicator(true)
                .setIndicatorTopMargin(DeviceUtil.dpTopx(getContext(), 10))
                .setIndicatorColor(ResourcesUtil.getColor(getActivity(), R.color.color_4876FF))
                .setIndicatorWith(DeviceUtil.dpTopx(getContext(), 50))
                .setIndicatorHeight(DeviceUtil.dpTopx(getContext(), 3))
                .setSelectedBold(true) // 设置选中的字体是否加粗
                .setFollowText(false)
                .setContentPadding(contentPadding);

        // With content padding each tab also gets 50dp of item padding; otherwise the builder is
        // built as configured.
        if (contentPadding)
            builder.setTabItemPadding(DeviceUtil.dpTopx(getContext(), 50)).build();
        else
            builder.build();
    }

    @Override
    public void onGetBusinessData(boolean isSuccess, List<ServiceGroupBean> serviceGroupListBeanList) {
        
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Reloads on every login-state change, without showing the progress dialog.
        mServicePresenterImpl.getBusinessData();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return "DZServiceFragment";
    }

}
