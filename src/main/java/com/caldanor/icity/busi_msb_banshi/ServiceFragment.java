/*
 * Builds the service home tab: a pull-to-refresh pager with one ServiceThemeFragment per service
 * group, a search entry, a retry view for failed loads, and a header showing how many services the
 * logged-in user has subscribed to, with up to three of their icons. Group data comes from
 * ServicePresenterImpl, which reports back through onGetBusinessData. The subscription header is
 * filled from CollectDbOperate in three places: loadData, onLoginStateChanged and a delayed
 * onHistoryChanged, each with the same size-based rendering. initView must run before loadData,
 * because it creates the presenter and adapter that loading relies on.
 */
package com.caldanor.icity.busi_msb_banshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.HistoryUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.view.TabLayoutHelper;
import com.caldanor.icity.base.view.refresh.ICitySwipeRefreshLayout;
import com.caldanor.icity.busi_msb_banshi.adapter.ServiceThemeAdapter;
import com.caldanor.icity.busi_msb_banshi.contract.ServiceContract;
import com.caldanor.icity.busi_msb_banshi.db.CollectDbOperate;
import com.caldanor.icity.busi_msb_banshi.model.DataBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.busi_msb_banshi.model.ServiceGroupBean;
import com.caldanor.icity.busi_msb_banshi.presenter.ServicePresenterImpl;
import com.caldanor.icity.busi_msb_banshi.view.CollectActivity;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the refresh layout's pull listener, the presenter's view, and a watcher of login and
 * history changes. The watchers are registered in onCreate and removed in onDestroy.
 */
public class ServiceFragment extends BaseFragment implements ICitySwipeRefreshLayout.PullRefreshListener ,ServiceContract.ServiceView, LoginUtil.LoginStateWatcher, HistoryUtil.HistoryStateWatcher{
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    /**
     * Wraps the pager content; it is hidden whenever the fail view is shown, and its refreshing
     * spinner is stopped by cancelRefresh once group data arrives.
     */
    private ICitySwipeRefreshLayout refreshLayout;
    /**
     * Holds the group list and its matching fragments; the header click handlers read groups from
     * it by the pager's current index.
     */
    private ServiceThemeAdapter mServiceAdapter;
    private ServicePresenterImpl mServicePresenterImpl;
    /**
     * Error and empty-state view with a retry button; it is shown in place of refreshLayout and
     * may be null if the layout lacks it, hence the null checks around it.
     */
    private View failViewLayout;

    /**
     * Subscription header views: a text that holds either a prompt or the subscribed count, and
     * three icon slots filled in list order from the favorites query.
     */
    private View mAppCollect;
    private TextView mAppNum;
    private ImageView mAppIcon1;
    private ImageView mAppIcon2;
    private ImageView mAppIcon3;
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here rather than in onCreateView keeps one registration per fragment
        // instance even when its view is recreated.
        super.onCreate(savedInstanceState);
        HistoryUtil.getInstance().registerHistoryWatcher(this);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msb_business_fragment_service_n, container, false);
        // initView has to come first: loadData calls mServicePresenterImpl, which is only assigned
        // inside initView.
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mAppNum = view.findViewById(R.id.app_num);
        mAppIcon1 =view.findViewById(R.id.icon_1);


        mAppIcon2 = view.findViewById(R.id.icon_2);
        mAppIcon3 = view.findViewById(R.id.icon_3);

        // Lets the refresh layout ask the visible page whether its content can still scroll, so a
        // pull inside a scrolled list scrolls it instead of starting a refresh.
        refreshLayout.setChildScrollUpCallback(new ICitySwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp() {
                // Guards against the adapter having fewer pages than the current index, as before
                // group data has been set.
                if (mServiceAdapter != null && mViewpager != null && mServiceAdapter.getCount() > mViewpager.getCurrentItem()) {
                    Fragment fragment = mServiceAdapter.getItem(mViewpager.getCurrentItem());
                    if (fragment instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                        return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) fragment).canChildScrollUp();
                    }
                }
                // With no page or a page that does not implement the callback, the content is
                // treated as already at the top, so pulling down starts a refresh.
                return false;
            }

            @Override
            public boolean canChildScrollDown() {
                if (mServiceAdapter != null && mViewpager != null && mServiceAdapter.getCount() > mViewpager.getCurrentItem()) {
                    Fragment fragment = mServiceAdapter.getItem(mViewpager.getCurrentItem());
                    if (fragment instanceof ICitySwipeRefreshLayout.OnChildScrollUpCallback) {
                        return ((ICitySwipeRefreshLayout.OnChildScrollUpCallback) fragment).canChildScrollDown();
                    }
                }
                // The fallback for downward scrolling is the opposite of the upward one: it
                // reports that the content can scroll down.
                return true;
            }
        });

        view.findViewById(R.id.search_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the search screen through ARouter by path, passing "home" as the type
                // extra.
                ARouter.getInstance().build("/isearch/IcitySearchActivity").withString("type", "home").navigation();
            }
        });
        failViewLayout = view.findViewById(R.id.web_fail_view_ll);
        view.findViewById(R.id.web_fail_loadingTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the whole load: the progress dialog, the group request and, if
                // logged in, the favorites query.
                loadData();
            }
        });
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewpager = view.findViewById(R.id.viewpager);
        mAppCollect = view.findViewById(R.id.app_collect);

        // The presenter is given this fragment as its view, so its result comes back to
        // onGetBusinessData.
        refreshLayout.setPullRefreshListener(this);
        mServicePresenterImpl = new ServicePresenterImpl(this);
        // Uses the child fragment manager so the page fragments belong to this fragment.
        mServiceAdapter = new ServiceThemeAdapter(getChildFragmentManager());

        // Tapping the icon strip opens CollectActivity with every service of the current group,
        // flattened from its subgroups. For example, a group whose two subgroups hold 3 and 4
        // services passes one list of 7.
        view.findViewById(R.id.icons_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mViewpager != null) {
                    int currentItem = mViewpager.getCurrentItem();
                    if (mServiceAdapter != null) {
                        List<ServiceGroupBean> mList = mServiceAdapter.getItemBeans();
                        // Skips the tap when no groups have loaded yet or the pager index is past
                        // the end of the list.
                        if (mList != null && currentItem < mList.size()) {
                            ServiceGroupBean bean = mList.get(currentItem);
                            if (bean.lowerList != null) {
                                ServiceBean bean1 = new ServiceBean();
                                bean1.lowerList = new ArrayList<>();
                                for (int i = 0; i < bean.lowerList.size(); i++) {
                                    // Each entry of the group's lowerList has its own lowerList of
                                    // services; these are concatenated in subgroup order.
                                    bean1.lowerList.addAll(bean.lowerList.get(i).lowerList);
                                }
                                Intent intent = new Intent(getContext(), CollectActivity.class);
                                // The flattened list goes to CollectActivity through the static
                                // DataBean.mServiceBean rather than the intent, so it is assigned
                                // before the activity starts.
                                DataBean.mServiceBean = bean1;
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // The count text behaves exactly like the icon strip: it flattens the current group's
        // services and opens CollectActivity.
        view.findViewById(R.id.app_num).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mViewpager != null) {
                    int currentItem = mViewpager.getCurrentItem();
                    if (mServiceAdapter != null) {
                        List<ServiceGroupBean> mList = mServiceAdapter.getItemBeans();
                        if (mList != null && currentItem < mList.size()) {
                            ServiceGroupBean bean = mList.get(currentItem);
                            if (bean.lowerList != null) {
                                ServiceBean bean1 = new ServiceBean();
                                bean1.lowerList = new ArrayList<>();
                                for (int i = 0; i < bean.lowerList.size(); i++) {
                                    bean1.lowerList.addAll(bean.lowerList.get(i).lowerList);
                                }
                                Intent intent = new Intent(getContext(), CollectActivity.class);
                                DataBean.mServiceBean = bean1;
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // The arrow beside the icons repeats the same flatten-and-open behavior as the icon strip
        // and count text.
        view.findViewById(R.id.app_icon_arrow).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mViewpager != null) {
                    int currentItem = mViewpager.getCurrentItem();
                    if (mServiceAdapter != null) {
                        List<ServiceGroupBean> mList = mServiceAdapter.getItemBeans();
                        if (mList != null && currentItem < mList.size()) {
                            ServiceGroupBean bean = mList.get(currentItem);
                            if (bean.lowerList != null) {
                                ServiceBean bean1 = new ServiceBean();
                                bean1.lowerList = new ArrayList<>();
                                for (int i = 0; i < bean.lowerList.size(); i++) {
                                    bean1.lowerList.addAll(bean.lowerList.get(i).lowerList);
                                }
                                Intent intent = new Intent(getContext(), CollectActivity.class);
                                DataBean.mServiceBean = bean1;
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // The adapter is attached before setupWithViewPager, so the tabs are built from its pages;
        // they refresh once setData supplies groups.
        mViewpager.setAdapter(mServiceAdapter);
        mViewpager.setOffscreenPageLimit(0);
        mTabLayout.setupWithViewPager(mViewpager);
    }

    /**
     * Starts a load of group data, which ends in onGetBusinessData, and for a logged-in user
     * separately refreshes the subscription header. The progress dialog shown here is hidden only
     * in onGetBusinessData.
     */
    private void loadData() {
        showProgressDialog();
        mServicePresenterImpl.getBusinessData();
        if (LoginUtil.getInstance().isLogin() ){
            // The user's customer id from the stored user info, turned into a string, is the key
            // of the favorites query.
            int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
            CollectDbOperate.getInstance().query(custId + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        int size = v.size();
                        LogProxy.e("AAA",size+"");
                        // The header depends only on how many favorites are stored: 0 shows the
                        // subscribe prompt and hides every icon; 1 and 2 show that many icon
                        // slots; 3 or more shows all three. For example, 5 favorites show the
                        // count text with 5 and all three icons.
                        if (size == 0){
                            if (mAppNum != null) {
                                mAppNum.setText("点击订阅首页服务");
                            }
                            mAppIcon1.setVisibility(View.GONE);
                            mAppIcon2.setVisibility(View.GONE);
                            mAppIcon3.setVisibility(View.GONE);
                        } else if (size == 1){
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.GONE);
                            mAppIcon3.setVisibility(View.GONE);
                        }else if (size == 2){
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.VISIBLE);
                            mAppIcon3.setVisibility(View.GONE);
                        }else {
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.VISIBLE);
                            mAppIcon3.setVisibility(View.VISIBLE);
                        }
                        // Only the first three favorites get an image: indices 0, 1 and 2 go to
                        // the three slots and later ones are skipped, so with 5 favorites indices
                        // 3 and 4 load nothing.
                        for (int i = 0;i<size;i++){
                            if (i == 0){
                                // The same bundled app icon is shown while an image loads and when
                                // it fails, so a slot never stays blank.
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(0).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon1);
                            }else if (i == 1){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(1).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon2);
                            }else if (i ==2 ){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(2).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon3);
                            }
                        }
                    }, e -> {
                        // A failed query is only printed; the header keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same path as the first load and the retry button.
        loadData();
    }

    @Override
    public void onStartPull() {

    }

    @Override
    public void onRefreshEnd() {

    }

    /**
     * Stops the spinner only if a refresh is in progress, so it is harmless after a load started
     * by loadData rather than by a pull.
     */
    private void cancelRefresh(){
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public String getTitle() {
        // This fragment supplies no title.
        return null;
    }

    @Override
    public String getViewName() {
        // A fixed name for this screen, returned to BaseFragment.
        return "ServiceFragment";
    }

    @Override
    public void onGetBusinessData(boolean isSuccess, List<ServiceGroupBean> list) {
        cancelRefresh();
        hideProgressDialog();
        if(isSuccess){
            if(failViewLayout!=null){
                failViewLayout.setVisibility(View.GONE);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            boolean contentPadding = true;
            // An empty or null list counts as a failure to show anything: the fail view replaces
            // the pager and the adapter keeps its previous data.
            if (list == null || list.isEmpty()) {
                refreshLayout.setVisibility(View.GONE);
                if(failViewLayout!=null){
                    failViewLayout.setVisibility(View.VISIBLE);
                }
                return;
            } else if (list.size() <= 2) {
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                contentPadding = false;
            } else {
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            // One page fragment per group, in the same order as the list, so tab index, page index
            // and group index all match, which the header click handlers depend on.
            List<ServiceThemeFragment> listFragment = new ArrayList<>();
            for (ServiceGroupBean groupBean : list) {
                listFragment.add(ServiceThemeFragment.getInstance(groupBean));
            }
            mServiceAdapter.setData(list, listFragment);
            initTabLayoutHelper(contentPadding);
            // After new data the pager returns to the first group.
            mViewpager.setCurrentItem(0);
        }else {
            // On a failed request the pager is hidden and the retry view shown; the adapter's old
            // data stays in place.
            refreshLayout.setVisibility(View.GONE);
            if(failViewLayout!=null){
                failViewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        mServicePresenterImpl.getBusinessData();
        if (isLogin){
            // The customer id is read from the stored user info, so it must already have been
            // saved when the login callback fires.
            int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
            CollectDbOperate.getInstance().query(custId + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        // Same header rendering as loadData: 0 favorites show the prompt, then one
                        // icon slot per favorite up to three.
                        int size = v.size();
                        if (size == 0){
                            if (mAppNum != null) {
                                mAppNum.setText("点击订阅首页服务");
                            }
                            mAppIcon1.setVisibility(View.GONE);
                            mAppIcon2.setVisibility(View.GONE);
                            mAppIcon3.setVisibility(View.GONE);
                        } else if (size == 1){
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.GONE);
                            mAppIcon3.setVisibility(View.GONE);
                        }else if (size == 2){
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.VISIBLE);
                            mAppIcon3.setVisibility(View.GONE);
                        }else {
                            if (mAppNum != null) {
                                mAppNum.setText("已订阅"+size+"个服务");
                            }
                            mAppIcon1.setVisibility(View.VISIBLE);
                            mAppIcon2.setVisibility(View.VISIBLE);
                            mAppIcon3.setVisibility(View.VISIBLE);
                        }
                        // As in loadData, only the first three favorites are loaded into the three
                        // icon slots.
                        for (int i = 0;i<size;i++){
                            if (i == 0){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(0).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon1);
                            }else if (i == 1){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(1).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon2);
                            }else if (i ==2 ){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                Glide.with(mAppIcon1.getContext())
                                        .load(v.get(2).imgUrl)
                                        .apply(options)
                                        .into(mAppIcon3);
                            }
                        }
                    }, e -> {
                        // Query errors are only printed.
                        e.printStackTrace();
                    });
        } else {
            if (mAppNum != null) {
                mAppNum.setText("点击订阅首页服务");
            }
            mAppIcon1.setVisibility(View.GONE);
            mAppIcon2.setVisibility(View.GONE);
            mAppIcon3.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the tabs through TabLayoutHelper: grey normal and dark selected text, both 18 in
     * size, the selected tab in bold, and a blue indicator 50dp wide and 3dp high placed 10dp
     * below the text without following the text width.
     */
    private void initTabLayoutHelper(boolean contentPadding) {
        TabLayoutHelper.Builder tabLayoutHelperBuilder = new TabLayoutHelper.Builder(mTabLayout)
                .setNormalTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_BBBBBB))
                .setSelectedTextColor(ResourcesUtil.getColor(getActivity(), R.color.color_333333))
                .setSelectedTextSize(18)
                .setNormalTextSize(18)
                .setShowIndicator(true)
                .setIndicatorTopMargin(DeviceUtil.dpTopx(getContext(),10))
                .setIndicatorColor(ResourcesUtil.getColor(getActivity(), R.color.color_4876FF))
                .setIndicatorWith(DeviceUtil.dpTopx(getContext(),50))
                .setIndicatorHeight(DeviceUtil.dpTopx(getContext(),3))
                .setSelectedBold(true)
                .setFollowText(false)
                .setContentPadding(contentPadding);
        // Only the scrollable case, more than two groups, gets a 50dp item padding; either branch
        // ends with build.
        if (contentPadding) {
            tabLayoutHelperBuilder.setTabItemPadding(DeviceUtil.dpTopx(getContext(),50)).build();
        } else {
            tabLayoutHelperBuilder.build();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both watchers registered in onCreate, so the shared singletons stop calling this
        // fragment once it is destroyed.
        HistoryUtil.getInstance().unRegisterHistoryWatcher(this);
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        mDisposables.dispose();
        if (mServicePresenterImpl != null) {
            mServicePresenterImpl.unSubscribe();
        }

    }

    @Override
    public void onHistoryChanged() {
        // The emitted string is never read; the chain only serves as a 600 ms timer, run on the io
        // scheduler and delivered on the main thread.
        mDisposables.add(Observable.just("Amit").delay(600, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) throws Exception {
                        // Login is checked when the timer fires, not when the change is reported.
                        if (LoginUtil.getInstance().isLogin() ){
                            int custId = SpHelper.getInstance().getUserInfoBean().getCustId();
                            mDisposables.add(CollectDbOperate.getInstance().query(custId + "")
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(v -> {
                                        // Same rendering as loadData: the count decides the text
                                        // and the visible icons, and at most three images are
                                        // loaded.
                                        int size = v.size();
                                        LogProxy.e("AAA",size+"");
                                        if (size == 0){
                                            if (mAppNum != null) {
                                                mAppNum.setText("点击订阅首页服务");
                                            }
                                            mAppIcon1.setVisibility(View.GONE);
                                            mAppIcon2.setVisibility(View.GONE);
                                            mAppIcon3.setVisibility(View.GONE);
                                        } else if (size == 1){
                                            if (mAppNum != null) {
                                                mAppNum.setText("已订阅"+size+"个服务");
                                            }
                                            mAppIcon1.setVisibility(View.VISIBLE);
                                            mAppIcon2.setVisibility(View.GONE);
                                            mAppIcon3.setVisibility(View.GONE);
                                        }else if (size == 2){
                                            if (mAppNum != null) {
                                                mAppNum.setText("已订阅"+size+"个服务");
                                            }
                                            mAppIcon1.setVisibility(View.VISIBLE);
                                            mAppIcon2.setVisibility(View.VISIBLE);
                                            mAppIcon3.setVisibility(View.GONE);
                                        }else {
                                            if (mAppNum != null) {
                                                mAppNum.setText("已订阅"+size+"个服务");
                                            }
                                            mAppIcon1.setVisibility(View.VISIBLE);
                                            mAppIcon2.setVisibility(View.VISIBLE);
                                            mAppIcon3.setVisibility(View.VISIBLE);
                                        }
                                        // Indices beyond 2 are skipped, so only the first three
                                        // favorites appear.
                                        for (int i = 0;i<size;i++){
                                            if (i == 0){
                                                RequestOptions options = new RequestOptions()
                                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                                Glide.with(mAppIcon1.getContext())
                                                        .load(v.get(0).imgUrl)
                                                        .apply(options)
                                                        .into(mAppIcon1);
                                            }else if (i == 1){
                                                RequestOptions options = new RequestOptions()
                                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                                Glide.with(mAppIcon1.getContext())
                                                        .load(v.get(1).imgUrl)
                                                        .apply(options)
                                                        .into(mAppIcon2);
                                            }else if (i ==2 ){
                                                RequestOptions options = new RequestOptions()
                                                        .placeholder(com.kunminx.linkage.R.drawable.rv_icon_app)
                                                        .error(com.kunminx.linkage.R.drawable.rv_icon_app);
                                                Glide.with(mAppIcon1.getContext())
                                                        .load(v.get(2).imgUrl)
                                                        .apply(options)
                                                        .into(mAppIcon3);
                                            }
                                        }
                                    }, e -> {
                                        e.printStackTrace();
                                    }));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }));

    }
}
