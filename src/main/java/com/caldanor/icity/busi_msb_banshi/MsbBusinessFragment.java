/*
 * Builds the business home screen from a list of modules that MsbBusinessPresenter supplies on
 * creation, on pull-to-refresh and on retry, always answering through onGetBusinessData. Each
 * module's type code picks a builder that creates or reuses a view, fills it and appends it to
 * contentLayout in list order. Views are cached per type code in contentMap, so a refresh rebinds
 * the existing widgets instead of rebuilding them. A failed load hides the refresh layout and
 * shows a lazily inflated failure view with a reload button. Banner and title-bar clicks lead to
 * app jumps, to the scanner after a camera permission check, or to the search screen.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.base.widget.RotationViewpager;
import com.caldanor.icity.base.widget.circleindicator.CircleIndicator;
import com.caldanor.icity.busi_msb_banshi.adapter.AdapterEventListener;
import com.caldanor.icity.busi_msb_banshi.adapter.BannerViewPagerAdapter;
import com.caldanor.icity.busi_msb_banshi.contract.MsbBusinessContract;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.busi_msb_banshi.model.MsbBusinessModuleBean;
import com.caldanor.icity.busi_msb_banshi.presenter.MsbBusinessPresenter;
import com.caldanor.icity.busi_msb_banshi.view.MsbBusinessCore;
import com.caldanor.icity.busi_msb_banshi.view.MsbBusinessTitle;
import com.caldanor.icity.busi_msb_banshi.view.MsbBusinessViewPager;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;

import java.util.List;

public class MsbBusinessFragment extends BaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener, MsbBusinessContract.MsbBusinessView, AdapterEventListener, MsbBusinessTitle.OnBusinessTitleClick {
    private ICitySwipeRefreshLayout refreshLayout;
    private LinearLayout contentLayout;
    private ViewStub vsFail;
    /**
     * Stays null until the first failed load inflates the stub; after that it is only shown or
     * hidden.
     */
    private View failViewLayout;
    /**
     * Request code that ties the camera permission request in onTitleItemClick to its answer in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 401;
    private MsbBusinessPresenter presenter;
    /**
     * Holds one view per module type code for the life of the fragment instance, so a later
     * response with the same type code updates and re-adds the same view object.
     */
    private ArrayMap<String, View> contentMap;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return "MsbBusinessFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_business, container, false);
        initView(view);
        initListener();
        // The presenter and the cache must both exist before loadData starts the request, because
        // the answer comes through onGetBusinessData and the builders read and fill contentMap.
        presenter = new MsbBusinessPresenter(this);
        contentMap = new ArrayMap<>();
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        vsFail = view.findViewById(R.id.vs_fail);
        // The container is made focusable and takes focus, and the listener below asks for focus
        // again on every focus change, so focus comes back to the container whenever it moves
        // away.
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();
        contentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contentLayout.requestFocus();
            }
        });
    }

    private void initListener() {
        refreshLayout.setPullRefreshListener(this);
    }

    private void loadData() {
        // Only the first load and the reload button show the progress dialog; pull-to-refresh goes
        // to the presenter directly and relies on the refresh spinner instead.
        showProgressDialog();
        presenter.getBusinessData();
    }

    @Override
    public void onStartPull() {

    }

    @Override
    public void onRefresh() {
        presenter.getBusinessData();
    }

    @Override
    public void onRefreshEnd() {

    }

    /**
     * The check means that a plain load, with no refresh running, leaves the refresh layout
     * untouched.
     */
    private void cancelRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetBusinessData(boolean isSuccess, List<MsbBusinessModuleBean> data) {
        // Both indicators are cleared whatever started the request, since the same callback serves
        // the first load, refresh and retry.
        cancelRefresh();
        hideProgressDialog();
        if (isSuccess) {
            if (failViewLayout != null) {
                failViewLayout.setVisibility(View.GONE);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            // All children are removed and then added again in response order, so the screen
            // always follows the list order; cached views are detached here before they are
            // re-added.
            contentLayout.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                MsbBusinessModuleBean module = data.get(i);

                // Type codes other than these four produce no view.
                switch (module.getTypeCode()) {
                    case "header":
                        initMsbBusinessHeader(module.getTypeCode(), module, i);
                        break;
                    case "banner":
                        initMsbBusinessBanner(module.getTypeCode(), module, i);
                        break;
                    case "yizhanshibanli":
                        initMsbBusinessCore(module.getTypeCode(), module, i);
                        break;
                    case "core":
                        // A core module is drawn only when it is not a leaf, and then its child
                        // modules, not the module itself, feed the pager.
                        if (module.getIsLeaf() == 0) {
                            initMsbBusinessMultiModule(module.getTypeCode(), module.getModules(), i);
                        }
                        break;

                }
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            // A ViewStub can be inflated only once, so the first failure inflates it and wires the
            // reload button, and later failures just make it visible again.
            if (failViewLayout == null) {
                failViewLayout = vsFail.inflate();
                View tvReLoading = failViewLayout.findViewById(R.id.web_fail_loadingTv);
                tvReLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            } else {
                failViewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the multi-module pager on first use or rebinds the cached one, then appends it full
     * width with a 15dp top margin; the instanceof check skips rebinding if the cache holds
     * another view type under this key.
     */
    private void initMsbBusinessMultiModule(String typeCode, List<MsbBusinessModuleBean> data, int index) {
        View viewPagerView = contentMap.get(typeCode);
        if (viewPagerView == null) {
            MsbBusinessViewPager businessViewPager = new MsbBusinessViewPager(getFragmentActivity());
            businessViewPager.setData(data, false);
            viewPagerView = businessViewPager;
            contentMap.put(typeCode, viewPagerView);
        } else {
            if (viewPagerView instanceof MsbBusinessViewPager) {
                MsbBusinessViewPager businessViewPager = (MsbBusinessViewPager) viewPagerView;
                businessViewPager.setData(data, false);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtil.dpTopx(getFragmentActivity(), 15);
        contentLayout.addView(viewPagerView, layoutParams);

    }

    /**
     * Same create-or-rebind pattern for the one-stop module view, appended with a 30dp top margin.
     */
    private void initMsbBusinessCore(String typeCode, MsbBusinessModuleBean module, int index) {
        View coreView = contentMap.get(typeCode);
        if (coreView == null) {
            MsbBusinessCore businessCore = new MsbBusinessCore(getFragmentActivity());
            businessCore.setData(module);
            coreView = businessCore;
            contentMap.put(typeCode, coreView);
        } else {
            if (coreView instanceof MsbBusinessCore) {
                MsbBusinessCore businessCore = (MsbBusinessCore) coreView;
                businessCore.setData(module);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtil.dpTopx(activity, 30);
        contentLayout.addView(coreView, layoutParams);
    }

    /**
     * The banner height follows the screen width: if 30dp converts to 90px on a 1080px-wide
     * screen, realWidth is 990 and viewpagerHeight is (int)(990 × 0.2173913) = 215px. The layout
     * is inflated without a parent and added with the container's default params.
     */
    private void initMsbBusinessBanner(String typeCode, MsbBusinessModuleBean module, int index) {
        View bannerView = contentMap.get(typeCode);
        int dValue = DeviceUtil.dpTopx(getFragmentActivity(), 30);
        int realWidth = DeviceUtil.getDeviceScreenWidth(getFragmentActivity()) - dValue;
        int viewpagerHeight = (int) (realWidth * 0.2173913f);
        if (bannerView == null) {
            bannerView = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.msb_business_common_banner, null, false);
            RotationViewpager viewPager = bannerView.findViewById(R.id.viewpager);
            CircleIndicator circleIndicator = bannerView.findViewById(R.id.indicator);
            setupBannerViewPager(module, viewPager, viewpagerHeight, circleIndicator);
            contentMap.put(typeCode, bannerView);
        } else {
            // A cached banner is rebound only when the cached view is a ViewGroup that can hold
            // the pager and indicator.
            if (bannerView instanceof ViewGroup) {
                RotationViewpager viewPager = bannerView.findViewById(R.id.viewpager);
                CircleIndicator circleIndicator = bannerView.findViewById(R.id.indicator);
                setupBannerViewPager(module, viewPager, viewpagerHeight, circleIndicator);
            }
        }

        contentLayout.addView(bannerView);

    }

    /**
     * Binds the banner apps to the pager; with an empty app list, rotation stops and both the
     * pager and the indicator are hidden.
     */
    private void setupBannerViewPager(MsbBusinessModuleBean module, RotationViewpager viewPager, int viewpagerHeight, CircleIndicator circleIndicator) {
        List<BusinessAppBean> data = module.getApps();
        int business_num = data.size();
        if (business_num > 0) {
            viewPager.setVisibility(View.VISIBLE);
            // A null adapter marks the first bind: the height and item count are set, and a
            // BannerViewPagerAdapter that reports clicks to this fragment is installed. The
            // indicator and rotation, with 5000 as interval, start only with at least two apps, so
            // a single banner stays still and shows no dots.
            if (viewPager.getAdapter() == null) {
                viewPager.getLayoutParams().height = viewpagerHeight;
                viewPager.setItemCount(data.size());
                BannerViewPagerAdapter viewPagerAdapter = new BannerViewPagerAdapter(data, getFragmentActivity(), viewPager);
                viewPagerAdapter.setAdapterEventListener(this);
                viewPager.setAdapter(viewPagerAdapter);
                if (business_num > 1) {
                    circleIndicator.setVisibility(View.VISIBLE);
                    circleIndicator.setViewPager(viewPager, business_num, 0);
                    viewPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
                    viewPager.startRotation(5000);
                }
            } else {
                if (business_num > 0) {
                    // When an existing pager is rebound, rotation stops before the data changes
                    // and starts again below only if two or more apps remain.
                    viewPager.stopRotation();
                    if (business_num > 1) {
                        circleIndicator.setVisibility(View.VISIBLE);
                        // The indicator is attached and registered as an adapter observer only
                        // once; after that only its count changes. With 3 apps, for example, the
                        // count becomes 3 and rotation restarts.
                        if (!circleIndicator.isHaveViewPager()) {
                            circleIndicator.setViewPager(viewPager, business_num, 0);
                            viewPager.getAdapter().registerDataSetObserver(circleIndicator.getDataSetObserver());
                        } else {
                            circleIndicator.setCount(business_num);
                        }

                    } else {
                        circleIndicator.setVisibility(View.GONE);
                    }
                    BannerViewPagerAdapter viewPagerAdapter = (BannerViewPagerAdapter) viewPager.getAdapter();
                    // The existing adapter receives the new list instead of being replaced, so the
                    // observer registered above stays attached.
                    viewPagerAdapter.refreshView(data);
                    if (business_num > 1) {
                        viewPager.setItemCount(business_num);
                        viewPager.startRotation(5000);
                    }
                } else {
                    viewPager.stopRotation();
                    circleIndicator.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }
            }
        } else {
            viewPager.stopRotation();
            circleIndicator.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
    }


    /**
     * Title bar builder. The fragment registers as click listener only when the view is first
     * created, because the cached view keeps that listener.
     */
    private void initMsbBusinessHeader(String typeCode, MsbBusinessModuleBean module, int index) {
        View headerView = contentMap.get(typeCode);
        if (headerView == null) {
            List<BusinessAppBean> msbTopSubjectBeans = module.getApps();
            MsbBusinessTitle title = new MsbBusinessTitle(getFragmentActivity());
            title.setTitleClickListener(this);
            title.setData(msbTopSubjectBeans, false);
            headerView = title;
            contentMap.put(typeCode, title);
        } else {
            if (headerView instanceof MsbBusinessTitle) {
                MsbBusinessTitle title = (MsbBusinessTitle) headerView;
                title.setData(module.getApps(), false);
            }
        }
        contentLayout.addView(headerView);
    }

    /**
     * Turns the clicked banner app into an IcityBean, logs an event whose name ends with the app
     * name, and hands the bean to ClickHelperUtil for the jump.
     */
    @Override
    public void onBannerClick(BusinessAppBean bean) {
        IcityBean iCityBean = setupIcityBean(bean);
        LoginUtil.logEvent("banshi_nmg_banner_" + bean.getAppName());
        ClickHelperUtil.getInstance().doJumpWithCheck(iCityBean, "", false);
    }

    /**
     * Scan opens the scanner at once when the camera permission is already held; otherwise the
     * answer arrives in onRequestPermissionsResult under CAMERA_REQUEST. Search opens the search
     * route with type set to "home".
     */
    @Override
    public void onTitleItemClick(View v) {
        int id = v.getId();
        if (id == R.id.scan) {
            boolean hasCameraPermission = PermissionUtils.getPermission(this, CAMERA_REQUEST, Manifest.permission.CAMERA);
            if (hasCameraPermission) {
                gotoScan();
            }
        } else if (id == R.id.cs_search) {
            ARouter.getInstance().build("/isearch/IcitySearchActivity").withString("type", "home").navigation();
        }

    }

    /**
     * Only CAMERA_REQUEST is handled: PermissionUtils checks the grant results for the camera, and
     * the scanner opens only when they pass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (PermissionUtils.checkPermissionResultPass(getContext(), grantResults, "相机")) {
                    gotoScan();
                }
                break;
        }
    }

    private void gotoScan() {
        ARouter.getInstance().build("/scan/ScanActivity").navigation(getContext());
    }

    /**
     * Maps a banner app to the bean used for navigation. A null app gives null, appType 1 copies
     * only the URL and name with level 1, any other type copies fields from the detail object, and
     * a missing detail leaves an empty bean.
     */
    private IcityBean setupIcityBean(BusinessAppBean appDefineBean) {
        IcityBean iCityBean = null;
        if (appDefineBean != null) {
            int appType = appDefineBean.getAppType();
            iCityBean = new IcityBean();
            if (appType == 1) {
                iCityBean.setGotoUrl(appDefineBean.getAppUrl());
                iCityBean.setName(appDefineBean.getAppName());
                iCityBean.setLevel(1);
            } else {
                BusinessAppBean.AppItemBean appItemBean = appDefineBean.getDetail();
                if (appItemBean != null) {
                    iCityBean.setGotoUrl(appItemBean.getGotoUrl());
                    // Level defaults to 1 when the string is null or empty; a value of "2" gives
                    // level 2.
                    int level = 1;
                    String levelStr = appItemBean.getLevel();
                    if (!TextUtils.isEmpty(levelStr)) {
                        level = Integer.valueOf(levelStr);
                    }
                    iCityBean.setLevel(level);
                    iCityBean.setName(appItemBean.getName());
                    iCityBean.setAppType(appItemBean.getAppType());
                    iCityBean.setCode(appItemBean.getCode());
                    iCityBean.isSupportShortcut = appItemBean.getIsSupportShortcut();
                    iCityBean.setDescription(appItemBean.getDescription());
                    iCityBean.setSecurity(appItemBean.getSecurity());
                    iCityBean.setIsShare(appItemBean.getIsShare());
                    iCityBean.setId(appItemBean.getId());
                    iCityBean.setIsShowTopTitle(String.valueOf(appItemBean.getIsShowTopTitle()));
                }
            }
        }

        return iCityBean;
    }
}
