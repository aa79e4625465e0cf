/*
 * Shows a tabbed page of service groups. ServicePresenterImpl loads the groups, and one
 * NewServiceDetailFragment is built per group for a ViewPager linked to a TabLayout. A load starts
 * when the view is created, on pull-to-refresh, on a tap of the failure view's retry button, and
 * on a login-state change. Results arrive in onGetBusinessData, which ends the refresh and the
 * progress dialog and then shows either the pager or the failure view. The watchers registered
 * with HistoryUtil and LoginUtil in onCreate are removed in onDestroy.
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
import com.caldanor.icity.base.util.HistoryUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.adapter.NewServiceThemeAdapter;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceContract;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServicePresenterImpl;
import com.caldanor.icity.ib.util.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class DZNewServiceFragment extends BaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener,ServiceContract.ServiceView, LoginUtil.LoginStateWatcher, HistoryUtil.HistoryStateWatcher {


    private ICitySwipeRefreshLayout refreshLayout;

    private ServicePresenterImpl mServicePresenterImpl;

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private NewServiceThemeAdapter mServiceAdapter;
    private View failViewLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the registration spans view
        // recreation rather than following the view's lifetime.
        HistoryUtil.getInstance().registerHistoryWatcher(this);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_service_new, container, false);
        // initView has to run first because loadData uses the presenter that initView creates.
        initView(view);
        loadData();
        return view;
    }

    private void initView(View parent) {
        refreshLayout = parent.findViewById(R.id.swipe_refresh_layout);
        // Lets the refresh layout ask the visible page whether its content can still scroll. A
        // pull then starts a refresh only when the current detail fragment is at its top.
        refreshLayout.setChildScrollUpCallback(new ICitySwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp() {
                // The count check keeps getItem within the adapter's pages. For example, before
                // any data arrives the count is 0, so the check fails and the default below is
                // returned.
                if (mServiceAdapter != null && mViewpager != null && mServiceAdapter.getCount() > mViewpager.getCurrentItem()) {
                    Fragment fragment = mServiceAdapter.getItem(mViewpager.getCurrentItem());
                    if(fragment instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback)
                        return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) fragment).canChildScrollUp();
                }
                // With no page able to answer, up-scroll reports false so a pull refreshes, while
                // down-scroll reports true.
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
                ARouter.getInstance().build("/isearch/IcitySearchActivity").
                        withString("type", "home").navigation();
            }
        });

        failViewLayout = parent.findViewById(R.id.web_fail_view_ll);
        // Retry uses the same load path as the first display, including the progress dialog.
        parent.findViewById(R.id.web_fail_loadingTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        mTabLayout = parent.findViewById(R.id.tabLayout);
        mViewpager = parent.findViewById(R.id.viewpager);

        refreshLayout.setPullRefreshListener(this);
        mServicePresenterImpl = new ServicePresenterImpl(this);

        // Pages are nested in this fragment, so they go through the child fragment manager.
        mServiceAdapter = new NewServiceThemeAdapter(getChildFragmentManager());
        mViewpager.setAdapter(mServiceAdapter);
        mViewpager.setOffscreenPageLimit(0);
        mTabLayout.setupWithViewPager(mViewpager);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The tab strip background follows the page: page 0 uses business_tab_two and page
                // 1 uses business_tab_one. Higher pages keep whichever background was set last.
                if(position==0){
                    mTabLayout.setBackgroundResource(R.drawable.business_tab_two);
                }else if(position==1){
                    mTabLayout.setBackgroundResource(R.drawable.business_tab_one);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadData() {
        // The dialog stays up until onGetBusinessData hides it when the presenter answers.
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

    /**
     * Stops the spinner only when a pull started it, since loads also come from retry and login
     * changes.
     */
    private void cancelRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetBusinessData(boolean isSuccess, List<ServiceGroupBean> serviceGroupListBeanList) {
        // Clears both the refresh state and the dialog before branching, so they end on success,
        // empty and failure alike.
        cancelRefresh();
        hideProgressDialog();
        if (isSuccess) {
            if (failViewLayout != null) {
                failViewLayout.setVisibility(View.GONE);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            if (serviceGroupListBeanList != null && !serviceGroupListBeanList.isEmpty()) {
                boolean contentPadding;
                // Two groups or fewer use fixed tabs that share the width, without content
                // padding. Three or more scroll, with content padding and 50dp tab item padding.
                if(serviceGroupListBeanList.size() <= 2) {
                    mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    contentPadding = false;
                }else{
                    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    contentPadding = true;
                }

                // One detail fragment is built per group in list order, so page i shows group i
                // and its tab.
                List<NewServiceDetailFragment> fragmentList = new ArrayList<>();
                NewServiceDetailFragment serviceDetailFragment;
                for(ServiceGroupBean serviceGroupBean : serviceGroupListBeanList){
                    serviceDetailFragment = NewServiceDetailFragment.getInstance(serviceGroupBean);
                    fragmentList.add(serviceDetailFragment);
                }

                // The adapter receives the groups and fragments together. The tab styling is
                // applied after them and again on every successful load.
                mServiceAdapter.setData(serviceGroupListBeanList,fragmentList);
                initTabLayoutHelper(contentPadding);

                // Each reload returns the pager to the first tab.
                mViewpager.setCurrentItem(0);

            } else {
                // A successful response with no groups is shown like a failure: the pager area is
                // hidden and the retry view is shown.
                refreshLayout.setVisibility(View.GONE);
                if (failViewLayout != null) {
                    failViewLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            if (failViewLayout != null) {
                failViewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initTabLayoutHelper(boolean contentPadding) {
        TabLayoutHelper.Builder builder = new TabLayoutHelper.Builder(mTabLayout)
                .setNormalTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_ff666666)) // 正常状态下的字体颜色
                .setSelectedTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_ff000000)) // 选中状态下的字体颜色
                .setSelectedTextSize(18)
                .setNormalTextSize(16)
                .setShowIndicator(false)
                .setSelectedBold(true) // 设置选中的字体是否加粗
                .setFollowText(false)
                .setContentPadding(contentPadding);

        // Scrolling tabs get 50dp of item padding, converted to pixels; fixed tabs are built
        // without it.
        if (contentPadding)
            builder.setTabItemPadding(DeviceUtil.dpTopx(getContext(), 50)).build();
        else
            builder.build();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return "DZNewServiceFragment";
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Reloads without the progress dialog; the result still passes through onGetBusinessData,
        // which calls hideProgressDialog regardless.
        mServicePresenterImpl.getBusinessData();
    }
    @Override
    public void onHistoryChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both watchers stops the singletons from calling back into a destroyed fragment.
        HistoryUtil.getInstance().unRegisterHistoryWatcher(this);
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        if (mServicePresenterImpl != null) {
            mServicePresenterImpl.unSubscribe();
        }
    }

}
