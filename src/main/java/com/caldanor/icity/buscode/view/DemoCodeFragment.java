/*
 * Shows a code image fetched through DemoCodesPresenter, plus a four-column service grid, an
 * optional notice pager, an optional bottom banner and a live clock. onViewCreated builds the
 * views, requests the first code, starts a one-second clock ticker and asks the presenter for the
 * layout items. Results come back through onGetCodes and onGetDaZhouCode. Each successful code
 * load restarts a 60-second timer that requests a new code, and tapping the image requests one at
 * once. setUserVisibleHint and userVisible add FLAG_SECURE to the host window while this page is
 * shown and clear it when it is hidden, and onDestroyView disposes both Rx subscriptions.
 */
package com.caldanor.icity.buscode.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.buscode.R;
import com.caldanor.icity.buscode.adapter.NoticeVPAdapter;
import com.caldanor.icity.buscode.adapter.ServiceAdapter;
import com.caldanor.icity.buscode.contract.DemoCodesContract;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.buscode.presenter.DemoCodesPresenter;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.OnBackPress;
import com.caldanor.icity.ib.util.PictureUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the FailureFragment StateView, login watching, back handling, the presenter's view
 * contract and the OnShow visibility callback; several of those callbacks are empty here.
 */
public class DemoCodeFragment extends BaseFragment implements FailureFragment.StateView, LoginUtil.LoginStateWatcher, OnBackPress, DemoCodesContract.View, CodeFragment.OnShow {
    private final String TAG=DemoCodeFragment.class.getName();
    ImageView mIv;
    RecyclerView mRv;
    ServiceAdapter mServiceAdapter;
    private View mNoNetView;
    private View mErrorView;
    private View mNoticeLayout;
    private ViewPager mViewPager;
    /**
     * Handle of the 60-second code refresh timer; it is null before the first successful load and
     * after stopAutoRefresh.
     */
    private Disposable subscribe;
    /**
     * Handle of the one-second clock ticker started in initView and disposed in onDestroyView.
     */
    private Disposable subscribe2;
    private TextView mTvDate, mTvSecond;
    private ImageView mAppIconBottom;
    DemoCodesPresenter mDemoCodesPresenter;
    /**
     * Last value passed to setUserVisibleHint; userVisible changes the secure flag only while this
     * is true.
     */
    private boolean mShow=false;
    private boolean mShow2=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUtil.getInstance().registerLoginStateWatcher(this);
        // The presenter is bound before any view exists, so it is ready when onViewCreated calls
        // getCodes.
        mDemoCodesPresenter=new DemoCodesPresenter();
        mDemoCodesPresenter.bindView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bus_layout_demo_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Layout items are requested after initView so that onGetCodes finds the adapter and views
        // already assigned.
        mDemoCodesPresenter.getCodes();
    }

    private void initView(View view) {
        mIv = view.findViewById(R.id.bus_code_iv);
        mRv = view.findViewById(R.id.rv);
        mNoticeLayout = view.findViewById(R.id.notice_layout);
        mAppIconBottom = view.findViewById(R.id.app_icon_bottom);
        mTvDate = view.findViewById(R.id.tv_time);
        mTvSecond = view.findViewById(R.id.tv_time_second);
        mViewPager = view.findViewById(R.id.notice_viewpager);
        mRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mServiceAdapter = new ServiceAdapter();
        mRv.setAdapter(mServiceAdapter);
        mErrorView = view.findViewById(R.id.code_fail_view);
        mNoNetView = view.findViewById(R.id.code_net_view);
        // Tapping the code cancels the pending timer before requesting a fresh code; the timer
        // starts again when the new code arrives.
        mIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                stopAutoRefresh();
                creatCode();
            }
        });

        // Retry button inside the error view; unlike a tap on the image, it leaves any running
        // timer alone.
        view.findViewById(R.id.web_fail_loadingTv).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                creatCode();
            }
        });
        // The first code request and the clock start on every view creation, and onDestroyView
        // stops both.
        creatCode();
        autoRefreshTime();
    }

    /**
     * 生成大州码
     */
    private void creatCode() {
        // The dialog is hidden in onGetDaZhouCode whatever the outcome.
        showProgressDialog();
        mDemoCodesPresenter.getDaZhouCode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAutoRefresh();
        stopAutoRefreshTime();
        if(mOnShows!=null&&!mOnShows.isEmpty()){
            mOnShows.clear();
        }
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
    }

    private ArrayList<OnShow> mOnShows;
    @Override
    public void onGetCodes(boolean isSuccess,boolean isCache, List<CodeItemBean> data) {
        if(isSuccess&&data!=null && !data.isEmpty()){
           mServiceAdapter.setData(data.get(0).value);
           if(data.size()>=2){
               List<CodeItemBean.ItemBean> value = data.get(1).value;
               if(!value.isEmpty()) {
                   if (mNoticeLayout != null) mNoticeLayout.setVisibility(View.VISIBLE);
                   // The pager height keeps a 710:160 ratio to the screen width, using integer
                   // division: a 1080 px wide screen gives 160*1080/710 = 243 px.
                   ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                   layoutParams.height = 160 * DeviceUtil.getDeviceScreenWidth(getContext()) / 710;
                   mViewPager.setLayoutParams(layoutParams);
                   NoticeVPAdapter noticeVPAdapter=new NoticeVPAdapter(value,getContext());
                   mViewPager.setAdapter(noticeVPAdapter);
               }else{
                   if (mNoticeLayout != null) mNoticeLayout.setVisibility(View.GONE);
               }
           }else{
               if (mNoticeLayout != null) mNoticeLayout.setVisibility(View.GONE);
           }
           if(data.size()>=3){
               List<CodeItemBean.ItemBean> bottomList = data.get(2).value;
               if(bottomList.size()>=1){
                   CodeItemBean.ItemBean itemBean = bottomList.get(0);
                   if(mAppIconBottom!=null){
                    mAppIconBottom.setVisibility(View.VISIBLE);
                       ViewGroup.LayoutParams layoutParams = mAppIconBottom.getLayoutParams();
                       // The banner height keeps a 750:150 ratio to the screen width: a 1080 px
                       // wide screen gives 150*1080/750 = 216 px.
                       layoutParams.height = 150 * DeviceUtil.getDeviceScreenWidth(getContext()) / 750;
                       mAppIconBottom.setLayoutParams(layoutParams);
                       // Only the first item of the bottom list is shown, and it is also the click
                       // target.
                       PictureUtils.loadGif(getContext(), itemBean.imageUrl, mAppIconBottom);
                       mAppIconBottom.setOnClickListener(new NoDoubleClickListener() {
                           @Override
                           public void onNoDoubleClick(View v) {
                               setICityBean2Jump("通达码",itemBean);
                           }
                       });
                   }
               }else{
                   if(mAppIconBottom!=null){
                       mAppIconBottom.setVisibility(View.GONE);
                   }
               }
           }else{
               if(mAppIconBottom!=null){
                   mAppIconBottom.setVisibility(View.GONE);
               }
           }
        }

    }

    /**
     * Copies an item and its detail into an IcityBean, records from as the source page, and passes
     * the bean to ClickHelperUtil for navigation. itemBean.detail must be non-null. The name is
     * set only when the title is non-empty.
     */
    public void setICityBean2Jump(String from, CodeItemBean.ItemBean itemBean) {
        IcityBean icityBean = new IcityBean();
        icityBean.setType(itemBean.type);
        icityBean.setCode(itemBean.detail.code);
        icityBean.setGotoUrl(itemBean.detail.gotoUrl);
        icityBean.setIsShare(itemBean.detail.isShare);
        icityBean.setLevel(itemBean.detail.level);
        if(!TextUtils.isEmpty(itemBean.title)){
            icityBean.setName(itemBean.title);
        }
        icityBean.setDescription(itemBean.detail.description);
        icityBean.setId(itemBean.detail.id);
        icityBean.setImgUrl(itemBean.imageUrl);
        icityBean.setSecurity(itemBean.detail.security);
        icityBean.setFromPage(from);
        icityBean.isSupportShortcut = itemBean.detail.isSupportShortcut;
        icityBean.isShowTopTitle = itemBean.detail.isShowTopTitle;
        // Every jump started from here is marked as the internal app type.
        icityBean.appType = "internal";
        icityBean.comment = itemBean.comment;
        icityBean.levelJson=itemBean.detail.levelJson;
        icityBean.hintJson=itemBean.detail.hintJson;
        ClickHelperUtil.getInstance().doJump(icityBean, false);
    }
    @Override
    public void onGetDaZhouCode(boolean isSuccess, String message) {
        hideProgressDialog();
        // On failure or an empty message the error view is shown and the previous image stays in
        // place.
        if (isSuccess) {
            if (!TextUtils.isEmpty(message)) {
                mErrorView.setVisibility(View.GONE);
                // Only the second comma-separated part of the message is Base64-decoded into image
                // bytes.
                String[] split = message.split(",");
                byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
                Bitmap src = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                // The bitmap is scaled to a square 200 dp wide, converted to pixels by DeviceUtil.
                int width = DeviceUtil.dpTopx(getFragmentActivity(), 200);
                Bitmap bitmap = Bitmap.createScaledBitmap(src, width, width, true);
                mIv.setImageBitmap(bitmap);
                // Disposing before subscribing keeps at most one refresh timer alive, because each
                // successful load starts a new one.
                stopAutoRefresh();
                if (getView() != null) autoRefresh();
            } else {
                mErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }
    public void autoRefresh() {
        // The first tick comes after 60 s and then every 60 s. Ticks arrive on the main thread,
        // where creatCode touches views. An error ends the timer and shows the error view.
        subscribe = Observable.interval(60, 60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                creatCode();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void userVisible(boolean isVisibleToUser) {
        LogProxy.e(TAG,"userVisible mShow----->"+mShow+"   isVisibleToUser------->"+isVisibleToUser);
        mShow2=isVisibleToUser;
        if(!isVisibleToUser&&mShow){
            Stopscreen();
        }else if(mShow){
            startScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser ) {
        super.setUserVisibleHint(isVisibleToUser);
        LogProxy.e(TAG,"setUserVisibleHint isVisibleToUser------->"+isVisibleToUser);
        mShow=isVisibleToUser;
        if(!isVisibleToUser){
            Stopscreen();
        }else{
            startScreen();
        }
    }

    private void Stopscreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {

                try {
                    // Any exception is logged and ignored, so a failed clear leaves the window as
                    // it was.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startScreen() {
        // The emitted value is ignored, and only the 500 ms delay matters. The activity is looked
        // up again after the delay because it may be gone by then.
        io.reactivex.Observable.just("Orin").delay(500, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String strings) throws Exception {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        try {
                            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }
    public void autoRefreshTime() {
        // Ticks at once and then every second, delivered on the main thread.
        subscribe2 = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        long time = System.currentTimeMillis();
                        // The pattern puts the seconds in the last two characters of the formatted
                        // text.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd    HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
                        String format = sdf.format(new Date(time));
                        // The last two characters (the seconds) go to mTvSecond, and the rest,
                        // ending with the colon, goes to mTvDate.
                        String second = format.substring(format.length() - 2);
                        String minute = format.substring(0, format.length() - 2);
                        if (mTvDate != null) mTvDate.setText(minute);
                        if (mTvSecond != null) mTvSecond.setText(second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    public void stopAutoRefresh() {
        // Does nothing when no timer runs; nulling the field makes later calls return early too.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
            subscribe = null;
        }
    }
    public void stopAutoRefreshTime() {
        if (subscribe2 != null && !subscribe2.isDisposed()) {
            subscribe2.dispose();
            subscribe2 = null;
        }
    }
    @Override
    public String getTitle() {
        return "通达码";
    }

    @Override
    public String getViewName() {
        return "DemoCodeFragment";
    }
    @Override
    public void onNetChanged() {

    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {

    }
    /**
     * Callback through which a parent reports this page's visibility; userVisible implements it.
     */
    public interface OnShow{
        public void userVisible(boolean isVisibleToUser);
    }

    @Override
    public boolean canGoBack() {
        // Back presses are never consumed here.
        return false;
    }
}
