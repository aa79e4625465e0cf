/*
 * Shows a row of code pages in a ViewPager, with a RecyclerView of tabs above it for switching
 * pages. When the view is created it shows a progress dialog and asks CodesPresenter for the list
 * of codes. The presenter answers through onGetCodes, which checks login and authentication state
 * and then either builds every page through showFragments or goes through onGetHealthUrl first.
 * Pages are created from ARouter paths: those implementing OnShow are collected in mOnShows for
 * visibility updates, and FailureFragment pages get this fragment as their StateView. Later login
 * or state changes replace only the health tab, through refreshHealthTab, after a short delay.
 */
package com.caldanor.icity.buscode.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.adapter.CodeItemAdapter;
import com.caldanor.icity.buscode.adapter.CodePagerAdapter;
import com.caldanor.icity.buscode.contract.CodesContract;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.buscode.presenter.CodesPresenter;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.OnBackPress;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as presenter view, FailureFragment state listener, tab click listener, login watcher and
 * back-press handler all at once, so each of these paths ends up driving the same pager and tab
 * strip.
 */
public class CodeFragment extends BaseFragment implements CodesContract.View,
        FailureFragment.StateView,
        CodeItemAdapter.OnItemClickListener,
        LoginUtil.LoginStateWatcher, OnBackPress {

    /**
     * The fully qualified class name is used as the tag for the LogProxy lines below.
     */
    private final String TAG = CodeFragment.class.getName();

    /**
     * Tab strip for the pages; showFragments hides it when there is only one page.
     */
    private RecyclerView mRv;

    /**
     * Rebuilt on every showFragments call that has at least one tab item, and null until then. The
     * single-tab refresh paths in onGetHealthUrl call getHealthPosition on it, so they rely on
     * showFragments having run first.
     */
    private CodeItemAdapter codeItemAdapter;

    private CodesPresenter mCodesPresenter;

    private ViewPager mVp;

    private View mTopView;

    private CodePagerAdapter mCodePagerAdapter;

    private View mNoNetView;

    private View mErrorView;

    /**
     * Pages to notify when this fragment is shown or hidden; showFragments adds to it and
     * onDestroyView empties it.
     */
    private ArrayList<OnShow> mOnShows;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view so onHiddenChanged and showFragments always have
        // a list to use.
        mOnShows = new ArrayList<>();
        // Registers for login changes so onLoginStateChanged is called when the user logs out.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment_code, container, false);
        // A new presenter is bound for each view, before onViewCreated calls loadData, so getCodes
        // has a view to deliver onGetCodes to.
        mCodesPresenter = new CodesPresenter();
        mCodesPresenter.bindView(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because the onGetCodes callback uses mErrorView, mNoNetView and
        // mCodePagerAdapter.
        initView(view);
        initData();
    }

    private void initData() {
        // Every branch of onGetCodes hides this dialog, either directly or through onGetHealthUrl.
        showProgressDialog();
        loadData();
    }

    private void initView(View view) {
        mRv = view.findViewById(R.id.btns_rv);
        mTopView = view.findViewById(R.id.top_bg);
        mVp = view.findViewById(R.id.codes_vp);
        // Keeps up to five pages on each side of the current one alive, so web and code pages are
        // not torn down while the user swipes.
        mVp.setOffscreenPageLimit(5);
        mErrorView = view.findViewById(R.id.code_fail_view);
        mNoNetView = view.findViewById(R.id.code_net_view);
        // The retry button reruns the full load, dialog included; NoDoubleClickListener filters
        // out rapid repeat taps.
        view.findViewById(R.id.web_fail_loadingTv).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                initData();
            }
        });
        // Uses the child fragment manager because the pages live inside this fragment.
        mCodePagerAdapter = new CodePagerAdapter(getChildFragmentManager());
        mVp.setAdapter(mCodePagerAdapter);
    }

    private void loadData() {
        mCodesPresenter.getCodes();
    }


    /**
     * Picks the health-code state passed to showFragments. For example, isSuc true,
     * isNeedGetHealthUrl false, logged in but not authenticated gives showFragments(codeBeans,
     * "auth"), so the "icon_box" page becomes a FailureFragment of type 2.
     */
    @Override
    public void onGetCodes(boolean isSuc, boolean isNeedGetHealthUrl, List<CodeItemBean> codeBeans) {
        if (isSuc) {
            mErrorView.setVisibility(View.GONE);
            mNoNetView.setVisibility(View.GONE);
            // When a health URL is needed, a missing login or authentication goes through
            // onGetHealthUrl with a non-empty list, which rebuilds all pages with that state. A
            // logged-in, authenticated user gets a null state, so the "icon_box" page becomes
            // FailureFragment type 0.
            if (isNeedGetHealthUrl) {
                if (!LoginUtil.getInstance().isLogin()) {
                    onGetHealthUrl(false, "login", codeBeans);
                } else if (!SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                    onGetHealthUrl(false, "auth", codeBeans);
                } else {
                    hideProgressDialog();
                    showFragments(codeBeans, null);
                }
            } else {
                if (!LoginUtil.getInstance().isLogin()) {
                    hideProgressDialog();
                    showFragments(codeBeans, "login");
                } else if (!SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                    hideProgressDialog();
                    showFragments(codeBeans, "auth");
                } else {
                    hideProgressDialog();
                    showFragments(codeBeans, "success");
                }
            }
        } else {
            // On failure, NetStateUtil decides whether the generic error view or the no-network
            // view is shown; both paths recolour the top bar.
            hideProgressDialog();
            if (NetStateUtil.isNetworkAvailable(getActivity())) {
                mErrorView.setVisibility(View.VISIBLE);
                try {
                    // parseColor sits in a try block so that a parse failure is only printed and
                    // does not stop the error view from showing.
                    mTopView.setBackgroundColor(Color.parseColor("#4876FF"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mTopView.setBackgroundColor(Color.parseColor("#4876FF"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mNoNetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds two lists in step: fragments for the pager and mCodeItemBeans for the tabs. Index i
     * means the same page in both, which is what lets onItemClick pass a tab position straight to
     * the pager. A bean that produces no page is left out of both lists. moduleType must be
     * non-null, because the switch below is made on it.
     */
    private void showFragments(List<CodeItemBean> codeBeans, String healthCodeState) {
        List<Fragment> fragments = new ArrayList<>();
        List<CodeItemBean> mCodeItemBeans = new ArrayList<>();
        for (CodeItemBean codeItemBean : codeBeans) {
            // A moduleType other than "app" is matched against the case labels below, and one
            // that matches no label is dropped. An "app" moduleType always yields a page.
            if (!TextUtils.equals(codeItemBean.moduleType, "app")) {
                switch (codeItemBean.moduleType) {
                    case "h5_code":
                        // Describes the embedded web page: app type, target URL from the bean,
                        // level 2, no top title, and this fragment's view name as the source page.
                        IcityBean appIcityBean = new IcityBean();
                        appIcityBean.setAppType("app");
                        appIcityBean.setGotoUrl(codeItemBean.moduleGotoUrl);
                        appIcityBean.setLevel(2);
                        appIcityBean.setIsShowTopTitle("0");
                        appIcityBean.setFromPage(getViewName());
                        Fragment fragment = (Fragment)
                                ARouter.getInstance().build("/web/NMGWebviewFragment")
                                        .withParcelable("icityBean", appIcityBean).navigation();
                        fragments.add(fragment);
                        mCodeItemBeans.add(codeItemBean);
                        break;
                    case "N_BusCode"://公交码
                    case "N_PayCode"://支付码
                        Fragment payCodeFragment = (Fragment) ARouter.getInstance().build("/health/BusCodeFragment").navigation();
                        // navigation() returns a plain Object, so only results that really
                        // implement OnShow are registered for visibility callbacks.
                        if (payCodeFragment instanceof OnShow) {
                            OnShow onShow = (OnShow) payCodeFragment;
                            mOnShows.add(onShow);
                        }
                        fragments.add(payCodeFragment);
                        mCodeItemBeans.add(codeItemBean);
                        break;
                    case "icon_box":
                        // Maps the state to a page: "login" gives FailureFragment type 1, "auth"
                        // gives type 2, any other non-empty value such as "success" gives
                        // DZCodeFragment, and null or empty gives FailureFragment type 0.
                        if (!TextUtils.isEmpty(healthCodeState)) {
                            if (TextUtils.equals(healthCodeState, "login")) {
                                Fragment loginFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 1).navigation();
                                if (loginFragment instanceof FailureFragment) {
                                    FailureFragment failureFragment = (FailureFragment) loginFragment;
                                    // Lets the failure page call back into this fragment as its
                                    // StateView.
                                    failureFragment.setStateView(this);
                                }
                                fragments.add(loginFragment);
                            } else if (TextUtils.equals(healthCodeState, "auth")) {
                                Fragment authFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 2).navigation();
                                if (authFragment instanceof FailureFragment) {
                                    FailureFragment failureFragment = (FailureFragment) authFragment;
                                    failureFragment.setStateView(this);
                                }
                                fragments.add(authFragment);
                            } else {
                                Fragment busCodeFragment = (Fragment) ARouter.getInstance().build("/health/DZCodeFragment").navigation();
                                if (busCodeFragment instanceof OnShow) {
                                    OnShow onShow = (OnShow) busCodeFragment;
                                    mOnShows.add(onShow);
                                }
                                fragments.add(busCodeFragment);
                            }
                        } else {
                            Fragment busCodeFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 0).navigation();
                            if (busCodeFragment instanceof FailureFragment) {
                                FailureFragment failureFragment = (FailureFragment) busCodeFragment;
                                failureFragment.setStateView(this);
                            }
                            fragments.add(busCodeFragment);
                        }
                        // One tab bean is added whichever page was chosen above, so the tab list
                        // and page list stay the same length.
                        mCodeItemBeans.add(codeItemBean);
                        break;
                }
            } else {
                // Only "app" modules reach here; each produces a page, built the same way as the
                // web page above.
                if (TextUtils.equals(codeItemBean.moduleType, "app")) {
                    IcityBean appIcityBean = new IcityBean();
                    appIcityBean.setAppType("app");
                    appIcityBean.setGotoUrl(codeItemBean.moduleGotoUrl);
                    appIcityBean.setLevel(2);
                    appIcityBean.setIsShowTopTitle("0");
                    appIcityBean.setFromPage(getViewName());
                    Fragment fragment = (Fragment)
                            ARouter.getInstance().build("/web/NMGWebviewFragment")
                                    .withParcelable("icityBean", appIcityBean).navigation();
                    fragments.add(fragment);
                    mCodeItemBeans.add(codeItemBean);
                }
            }
        }
        // Replaces the pager's whole page list on each call.
        mCodePagerAdapter.setTabs(fragments);
        // Chooses the tab layout from the tab count. With 1 the strip is hidden; with 3 it is a
        // 3-column grid in one row using MATCH_TYPE; with 6 it is a horizontal scrolling list
        // using FOUR_TYPE. With 0 nothing here runs, and any earlier adapter stays in place.
        int size = mCodeItemBeans.size();
        if (size > 0) {
            if (size == 1) {
                mRv.setVisibility(View.GONE);
                codeItemAdapter = new CodeItemAdapter(CodeItemAdapter.MATCH_TYPE);
            } else if (size <= 4) {
                mRv.setVisibility(View.VISIBLE);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), size);
                mRv.setLayoutManager(gridLayoutManager);
                codeItemAdapter = new CodeItemAdapter(CodeItemAdapter.MATCH_TYPE);
            } else {
                mRv.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRv.setLayoutManager(layoutManager);
                codeItemAdapter = new CodeItemAdapter(CodeItemAdapter.FOUR_TYPE);
            }
            if (codeItemAdapter != null) {
                codeItemAdapter.setData(mCodeItemBeans);
                // A tab click goes to onItemClick, which moves the pager to the same index.
                codeItemAdapter.setOnItemClickListener(this);
                mRv.setAdapter(codeItemAdapter);
            }
        }
    }

    /**
     * Has two modes. With a non-empty list it rebuilds every page through showFragments. With a
     * null or empty list it swaps only the page at codeItemAdapter.getHealthPosition(), which
     * does nothing until showFragments has built the tabs. The dialog is hidden first in both
     * modes.
     */
    @Override
    public void onGetHealthUrl(boolean isSuc, String healthCodeState, List<CodeItemBean> codeBeans) {
        hideProgressDialog();
        if ((codeBeans == null || codeBeans.isEmpty()) && codeItemAdapter == null) {
            return;
        }
        if (isSuc) {
            if (codeBeans == null || codeBeans.isEmpty()) {
                // A successful result with no list puts the DZCodeFragment in the health tab.
                Fragment busCodeFragment = (Fragment) ARouter.getInstance().build("/health/DZCodeFragment").navigation();
                mCodePagerAdapter.refreshHealthTab(busCodeFragment, codeItemAdapter.getHealthPosition());
            } else {
                showFragments(codeBeans, healthCodeState);
            }
        } else {
            if (codeBeans == null || codeBeans.isEmpty()) {
                // Uses the same state-to-page mapping as showFragments. A non-empty state other
                // than "login" or "auth" leaves the tab as it is when isSuc is false.
                if (!TextUtils.isEmpty(healthCodeState)) {
                    if (TextUtils.equals(healthCodeState, "login")) {
                        Fragment loginFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 1).navigation();
                        if (loginFragment instanceof FailureFragment) {
                            FailureFragment failureFragment = (FailureFragment) loginFragment;
                            failureFragment.setStateView(this);
                        }
                        mCodePagerAdapter.refreshHealthTab(loginFragment, codeItemAdapter.getHealthPosition());
                    } else if (TextUtils.equals(healthCodeState, "auth")) {
                        Fragment authFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 2).navigation();
                        if (authFragment instanceof FailureFragment) {
                            FailureFragment failureFragment = (FailureFragment) authFragment;
                            failureFragment.setStateView(this);
                        }
                        mCodePagerAdapter.refreshHealthTab(authFragment, codeItemAdapter.getHealthPosition());
                    }
                } else {
                    Fragment busCodeFragment = (Fragment) ARouter.getInstance().build("/health/FailureFragment").withInt("type", 0).navigation();
                    if (busCodeFragment instanceof FailureFragment) {
                        FailureFragment failureFragment = (FailureFragment) busCodeFragment;
                        failureFragment.setStateView(this);
                    }
                    mCodePagerAdapter.refreshHealthTab(busCodeFragment, codeItemAdapter.getHealthPosition());
                }
            } else {
                showFragments(codeBeans, healthCodeState);
            }
        }
    }


    /**
     * Forwards show and hide to every registered page: hidden true becomes userVisible(false). The
     * list is rebuilt only by showFragments.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogProxy.e(TAG, "onHiddenChanged ----->" + hidden);
        super.onHiddenChanged(hidden);
        if (mOnShows != null && !mOnShows.isEmpty()) {
            for (OnShow mOnShow : mOnShows) {
                mOnShow.userVisible(!hidden);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The registered pages belong to the destroyed view, so they are dropped here;
        // showFragments registers new ones after the next load.
        if (mOnShows != null && !mOnShows.isEmpty()) {
            mOnShows.clear();
        }
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
    }

    @Override
    public String getTitle() {
        return "蒙俊码";
    }

    @Override
    public String getViewName() {
        return "CodeFragment";
    }

    /**
     * Reads the current login and authentication state again, then refreshes only the health tab
     * after a delay: 800 ms for the login or auth failure pages, 600 ms for the success page. The
     * emitted string is never used; the Observable serves only as a timer. observeOn moves the
     * callback to the main thread so it can touch views.
     */
    @Override
    public void onStateChanged() {
        LogProxy.e(TAG, "onStateChanged");
        if (!LoginUtil.getInstance().isLogin()) {
            Observable.just("Amit")
                    .delay(800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // A null list makes onGetHealthUrl replace only the health tab, with
                            // FailureFragment type 1.
                            onGetHealthUrl(false, "login", null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } else if (!SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
            Observable.just("Amit")
                    .delay(800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // The same single-tab refresh with FailureFragment type 2.
                            onGetHealthUrl(false, "auth", null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            Observable.just("Amit")
                    .delay(600, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            hideProgressDialog();
                            // With isSuc true and a null list, the health tab becomes a
                            // DZCodeFragment.
                            onGetHealthUrl(true, "success", null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    /**
     * A network change reloads the whole code list from the presenter, progress dialog included.
     */
    @Override
    public void onNetChanged() {
        initData();
    }

    /**
     * Tab positions match pager indexes because showFragments fills both lists in step; false
     * switches pages without scroll animation.
     */
    @Override
    public void onItemClick(int position, CodeItemBean codeItemBean) {
        if (mVp != null) {
            mVp.setCurrentItem(position, false);
        }
    }

    /**
     * Only a logout event (isLogin false) does anything here. The branches then read LoginUtil and
     * SpHelper again and use the same delayed single-tab refreshes as onStateChanged.
     */
    @Override
    public void onLoginStateChanged(boolean isLogin) {
        LogProxy.e(TAG, "onLoginStateChanged-------->" + isLogin);
        if (!isLogin) {
            if (!LoginUtil.getInstance().isLogin()) {
                Observable.just("Amit")
                        .delay(800, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                onGetHealthUrl(false, "login", null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            } else if (!SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                Observable.just("Amit")
                        .delay(800, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                onGetHealthUrl(false, "auth", null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            } else {
                Observable.just("Amit")
                        .delay(600, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                hideProgressDialog();
                                onGetHealthUrl(true, "success", null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    /**
     * Implemented by pages that need to know when this host fragment is shown or hidden;
     * userVisible receives the opposite of the hidden flag.
     */
    public interface OnShow {
        void userVisible(boolean visible);
    }


    /**
     * Delegates to the current page when it implements OnBackPress, otherwise returns false. A
     * value of -1 marks a missing pager or adapter, and the size check guards against an index
     * past the end of the page list.
     */
    @Override
    public boolean canGoBack() {
        int currentItem = -1;
        if (mVp != null && mCodePagerAdapter != null) {
            currentItem = mVp.getCurrentItem();
        }

        if (currentItem != -1) {
            List<Fragment> fragments = mCodePagerAdapter.getFragments();
            if (fragments != null && currentItem < fragments.size()) {
                Fragment fragment = fragments.get(currentItem);
                if (fragment instanceof OnBackPress) {
                    return ((OnBackPress) fragment).canGoBack();
                }
            }
        }

        return false;
    }
}
