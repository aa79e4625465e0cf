/*
 * Builds and drives the home page's top area: a background image with a grid of head items, a
 * hot-service grid, a notice ticker, weather, an unread-message dot and the search, scan and
 * message buttons. A HomePageFragment constructs it and may hand it a second copy of the search
 * bar through addTopSearchBar. It then pushes data in through the update methods, which also
 * refresh that copy's views, kept in nullable fields. Clicks from both bars, the notice views and
 * the head grid arrive at onClick or onItemClick, which mark points through CountlyUtil and route
 * through ARouter or JumpHelper. updateData hides the notice area, so updateNotice must run after
 * it for notices to show.
 */
package com.caldanor.busi_home.module;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.adapter.HeadItemAdapter;
import com.caldanor.busi_home.adapter.HotServiceAdapter;
import com.caldanor.busi_home.db.HomePageDbOperate;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.model.NewWeatherBean;
import com.caldanor.busi_home.widget.MarqueeTextView;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.ib.util.PictureUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class TopModule extends BaseModule implements View.OnClickListener, HeadItemAdapter.OnItemClickListener {
    /**
     * Initial background height as a fraction of screen width, e.g. 1080 px wide gives (int)(1080
     * * 0.37333333) = 403 px tall.
     */
    private static final float BG_RATIO = 0.37333333f;
    /**
     * mTopType has no initializer and stays null until updateTopType is called; mNoticeType starts
     * as "home_top_item". Each is passed to JumpHelper for head-grid and notice clicks
     * respectively.
     */
    private String mTopType, mNoticeType = "home_top_item";
    private ImageView mBg;
    /**
     * Index of the next notice item to load into whichever flipper page is hidden; it wraps to 0
     * at the end of the list.
     */
    private int mNoticeIndex;
    private final View mUnReadPoint, mNoticeContainer;
    /**
     * These views belong to the second search bar passed to addTopSearchBar and are null until
     * that call, so every use checks for null.
     */
    private View mUnReadPointFixed, mTopTemperature;
    /**
     * Last non-null service list given to updateService, reused when a later call passes null or
     * the local query is empty or fails.
     */
    private List<HomePageItemBean> mServiceList;
    private TextView mTopTemperatureTv;
    private ImageView mTopWeatherStatus;

    public TopModule(HomePageFragment homeFragment) {
        super(homeFragment);
        mBg = rootView.findViewById(R.id.img_top_bg);
        int width = DeviceUtil.getDeviceScreenWidth(context);
        ViewGroup.LayoutParams bgLp = mBg.getLayoutParams();
        bgLp.width = width;
        bgLp.height = (int) (width * BG_RATIO);
        mBg.setLayoutParams(bgLp);
        rootView.findViewById(R.id.home_module_top_search).setOnClickListener(this);
        rootView.findViewById(R.id.home_module_top_scan).setOnClickListener(this);
        rootView.findViewById(R.id.home_module_top_msg).setOnClickListener(this);
        mUnReadPoint = rootView.findViewById(R.id.home_module_top_msg_red_point);
        rootView.findViewById(R.id.weather_layout).setOnClickListener(this);
        // Top padding equal to the status bar height keeps the search bar below the status bar.
        rootView.findViewById(R.id.home_module_search).setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
        mNoticeContainer = rootView.findViewById(R.id.notice_layout);
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_top;
    }

    /**
     * Wires the same click handling onto a second copy of the search bar and keeps its weather and
     * red-dot views, so updateWeather and updateUnReadMsgCount update both bars.
     */
    public void addTopSearchBar(View childRv) {
        childRv.findViewById(R.id.home_module_top_search).setOnClickListener(this);
        childRv.findViewById(R.id.home_module_top_scan).setOnClickListener(this);
        childRv.findViewById(R.id.home_module_top_msg).setOnClickListener(this);
        mTopTemperature = childRv.findViewById(R.id.temperature_layout);
        mTopTemperatureTv = childRv.findViewById(R.id.temperature_num);
        mTopWeatherStatus = childRv.findViewById(R.id.weather_img);
        mUnReadPointFixed = childRv.findViewById(R.id.home_module_top_msg_red_point);
    }

    public void updateTopType(String topType){
        mTopType = topType;
    }
    public void updateNoticeType(String noticeType) {
        mNoticeType = noticeType;
    }

    /**
     * The first bean only supplies the background image URL; the remaining beans fill the head
     * grid.
     */
    public void updateData(final List<HomePageItemBean> itemBeans) {
        RecyclerView rvHead = rootView.findViewById(R.id.rv_head);
        if (itemBeans == null || itemBeans.size() == 0) {
            rvHead.setVisibility(View.GONE);
        } else {
            String bgUrl = itemBeans.get(0).imageUrl;
            try {
                int width = DeviceUtil.getDeviceScreenWidth(context);
                // Overrides the constructor's height with a 560:750 ratio, e.g. 1080 * 560 / 750 =
                // 806 in integer math.
                mBg.getLayoutParams().height = width * 560 / 750;  //按列表按比例调整高度
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(bgUrl)) {
                // The background is only reloaded when the first bean has a URL; home_top_bg
                // serves as the placeholder.
                PictureUtils.loadPictureIntoView(context, bgUrl, mBg, R.drawable.home_top_bg);
            }
            // A view of the list without the first bean, so one bean gives an empty list and hides
            // the grid below.
            List<HomePageItemBean> itemList = itemBeans.subList(1, itemBeans.size());
            int size = 0;
            if (itemList != null && !itemList.isEmpty()) {
                size = itemList.size();
                // Column count is the item count capped at 4; with 6 items the grid has 4 columns
                // and wraps into two rows.
                if (size > 4){
                    size =4;
                }else if (size < 1){
                    size = 0;
                }
            }
            if (size == 0) {
                rvHead.setVisibility(View.GONE);
            } else {
                if (rvHead.getVisibility() != View.VISIBLE) rvHead.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are built on every call, so earlier items are
                // replaced rather than merged.
                rvHead.setLayoutManager(new GridLayoutManager(context, size));
                HeadItemAdapter headItemAdapter = new HeadItemAdapter();
                headItemAdapter.setOnItemClickListener(this);
                headItemAdapter.setList(itemList);
                rvHead.setAdapter(headItemAdapter);
            }
        }
        // Runs on every path, so the notice area stays hidden until updateNotice shows it again.
        mNoticeContainer.setVisibility(View.GONE);
    }

    public void updateService(List<HomePageItemBean> serviceList,String hotServiceName) {
        RecyclerView hotService = rootView.findViewById(R.id.service_rv);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        hotService.setLayoutManager(layoutManager);
        hotService.setHasFixedSize(true);
        hotService.setNestedScrollingEnabled(false);
        final HotServiceAdapter hotServiceAdapter = new HotServiceAdapter(context);
        hotService.setAdapter(hotServiceAdapter);
        // The "more" entry opens the collection page when logged in and the login page otherwise;
        // normal entries jump with their position and hotServiceName.
        hotServiceAdapter.addOnItemClickListener((more, homePageItemBean, position) -> {
            if (more) {
                if (LoginUtil.getInstance().isLogin()) {
                    ARouter.getInstance().build("/banshi/CollectActivity").navigation();
                } else {
                    ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                }
            } else {
                JumpHelper.setICityBean2Jump("首页_热门服务", homePageItemBean,hotServiceName,position);
            }
        });
        //1,传入的服务列表不为空时进行缓存
        if (serviceList != null) {
            mServiceList = serviceList;
        }
        //2，在有本地缓存的情况下，判断登录还是不登录进行查询本地缓存
        if (LoginUtil.getInstance().isLogin()) {
            // The local service cache is looked up by the customer id as a string, and results are
            // delivered on the main thread before touching the adapter.
            int userId = SpHelper.getInstance().getUserInfoBean().getCustId();
            HomePageDbOperate.getInstance().query(userId +"")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<HomePageItemBean>>() {
                        @Override
                        public void accept(List<HomePageItemBean> localList) throws Exception {
                            // An empty or null local result falls back to the stored list; if that
                            // is also null the adapter is left empty.
                            if (localList == null || localList.isEmpty()) {
                                //3，本地没有缓存，使用缓存的服务列表
                                if (mServiceList != null) {
                                    hotServiceAdapter.setData(mServiceList);
                                }
                            } else {
                                //4,本地有缓存，直接加载到页面上
                                hotServiceAdapter.setData(localList);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            //5,查询本地缓存失败时，使用缓存的服务列表
                            if (mServiceList != null) {
                                hotServiceAdapter.setData(mServiceList);
                            }
                        }
                    });
        } else {
            //6,没有登录的情况下，直接拿默认的数据进行加载
            if (mServiceList != null) {
                hotServiceAdapter.setData(mServiceList);
            }
        }

    }

    /**
     * Any positive count shows the dot on both bars; zero or negative hides it.
     */
    public void updateUnReadMsgCount(int count) {
        if (count > 0) {
            mUnReadPoint.setVisibility(View.VISIBLE);
            if (mUnReadPointFixed != null) {
                mUnReadPointFixed.setVisibility(View.VISIBLE);
            }
        } else {
            mUnReadPoint.setVisibility(View.GONE);
            if (mUnReadPointFixed != null) {
                mUnReadPointFixed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a ticker of notices in a ViewFlipper with at most two pages that are refilled in turn,
     * so lists of any length cycle with only two views.
     */
    public void updateNotice(final List<HomePageItemBean> itemList) {
        // Empty or null input hides the container and returns, leaving earlier flipper contents in
        // place.
        if (itemList == null || itemList.size() == 0 || mNoticeContainer == null) {
            if (mNoticeContainer != null) {
                mNoticeContainer.setVisibility(View.GONE);
            }
            return;
        } else {
            mNoticeContainer.setVisibility(View.VISIBLE);
        }
        final boolean hasSecond = itemList.size() >= 2;
        //移除之前添加的所有子view
        ViewFlipper viewFlipper = mNoticeContainer.findViewById(R.id.notice_vf);
        // Clears views added by an earlier call, since each call inflates fresh pages.
        viewFlipper.removeAllViews();
        //设置页面数据
        final View noticeItem0 = inflateHomeContentResource(R.layout.home_layout_notice);
        final View noticeItem1 = inflateHomeContentResource(R.layout.home_layout_notice);
        final MarqueeTextView noticeTv0 = noticeItem0.findViewById(R.id.home_notice_tv);
        ImageView noticeMoreImg0 = noticeItem0.findViewById(R.id.icon_more_nptice);
        ImageView noticeMoreImg1 = noticeItem1.findViewById(R.id.icon_more_nptice);
        final MarqueeTextView noticeTv1 = noticeItem1.findViewById(R.id.home_notice_tv);
        // Notice text and arrow views route to onClick, which reads the HomePageItemBean stored in
        // their tag.
        noticeTv0.setOnClickListener(this);
        noticeTv1.setOnClickListener(this);
        noticeMoreImg0.setOnClickListener(this);
        noticeMoreImg1.setOnClickListener(this);

        viewFlipper.addView(noticeItem0);
        if (hasSecond) {
            viewFlipper.addView(noticeItem1);
        }
        // The index is reset on every call, so a new list always starts from its first item.
        mNoticeIndex = 0;
        noticeTv0.setText(itemList.get(0).name);
        noticeMoreImg0.setTag(itemList.get(mNoticeIndex));
        noticeTv0.setTag(itemList.get(mNoticeIndex++));
        // With a single item the index wraps back to 0 at once.
        if (mNoticeIndex >= itemList.size()) {
            mNoticeIndex = 0;
        }
        // When the first page's marquee finishes, it flips to the other page if there is one; with
        // one item it restarts its own scroll after 3000 ms.
        noticeTv0.setStopNotice(new MarqueeTextView.StopNotice() {
            @Override
            public void onStopNotice() {
                if (hasSecond) {
                    viewFlipper.showNext();
                } else {
                    try {
                        noticeTv0.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                noticeTv0.startScroll();
                            }
                        }, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (hasSecond) {
            noticeTv1.setText(itemList.get(mNoticeIndex).name);
            noticeMoreImg1.setTag(itemList.get(mNoticeIndex));
            // After this the index points past the second item, e.g. 2 for a three-item list.
            noticeTv1.setTag(itemList.get(mNoticeIndex++));
            noticeTv1.setStopNotice(new MarqueeTextView.StopNotice() {
                @Override
                public void onStopNotice() {
                    viewFlipper.showNext();
                }
            });
        }
        noticeTv0.startScroll();

        // After each flip, the page that just went hidden is refilled with the next item and the
        // visible page starts scrolling. Trace with [A, B, C]: page0 shows A and page1 shows B,
        // index 2. Flip to page1 loads C into page0 (index 3) and scrolls B. Flip back wraps the
        // index to 0, loads A into page1 and scrolls C. The listener is set again on each call,
        // replacing the previous one.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Wraps before reading so the index stays inside the list.
                if (mNoticeIndex >= itemList.size()) {
                    mNoticeIndex = 0;
                }
                if (viewFlipper.getCurrentView().equals(noticeItem1)) {
                    noticeTv0.setText(itemList.get(mNoticeIndex).name);
                    noticeMoreImg0.setTag(itemList.get(mNoticeIndex));
                    noticeTv0.setTag(itemList.get(mNoticeIndex++));
                    noticeTv1.startScroll();
                } else if (hasSecond) {
                    noticeTv1.setText(itemList.get(mNoticeIndex).name);
                    noticeMoreImg1.setTag(itemList.get(mNoticeIndex));
                    noticeTv1.setTag(itemList.get(mNoticeIndex++));
                    noticeTv0.startScroll();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Inflates against rootView so layout params are resolved, but does not attach; the caller
     * adds the view to the flipper.
     */
    protected View inflateHomeContentResource(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutId, rootView, false);
    }

    /**
     * A null bean hides the temperature area on both bars; otherwise both get the current
     * temperature and weather icon.
     */
    public void updateWeather(NewWeatherBean weatherBean) {
        if (weatherBean != null) {
            rootView.findViewById(R.id.temperature_layout).setVisibility(View.VISIBLE);
            TextView tempTv = rootView.findViewById(R.id.temperature_num);
            ImageView iconIv = rootView.findViewById(R.id.weather_img);
            // The view lookups are null-checked before use; the fixed-bar fields are null until
            // addTopSearchBar runs.
            if (tempTv != null) {
                tempTv.setText(weatherBean.getCurrent());
            }
            if (mTopTemperatureTv != null) {
                mTopTemperatureTv.setText(weatherBean.getCurrent());
            }
            if (iconIv != null) {
                PictureUtils.loadCityLogoIntoView(context, weatherBean.getWeatherImgUrl(), iconIv);
            }
            if (mTopWeatherStatus != null){
                PictureUtils.loadCityLogoIntoView(context, weatherBean.getWeatherImgUrl(), mTopWeatherStatus);
            }
            if (mTopTemperature != null) {
                mTopTemperature.setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.temperature_layout).setVisibility(View.GONE);
            if (mTopTemperature != null) {
                mTopTemperature.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.home_module_top_scan) {
            dealScanClick();
        } else if (i == R.id.home_module_top_search) {
            CountlyUtil.getInstance().markPointWithInfo("home_top_search");
            ARouter.getInstance().build("/isearch/IcitySearchActivity").withString("type", "home").navigation();
        } else if (i == R.id.home_module_top_msg) {
            CountlyUtil.getInstance().markPointWithInfo("home_top_message");
            ARouter.getInstance().build("/msg/MessageActivity").navigation();
        } else if (i == R.id.home_notice_tv || i == R.id.icon_more_nptice) {
            Object tag = view.getTag();
            if (tag instanceof HomePageItemBean){
                HomePageItemBean itemBean = (HomePageItemBean) tag;
                // Notice jumps always pass position 2 together with mNoticeType.
                JumpHelper.setICityBean2Jump(homeFragment.getString(R.string.home_tab_title)+"_顶部服务",itemBean,mNoticeType,2);
            }
        } else if (i == R.id.weather_layout) {

        }

    }

    /**
     * Registers the permission watcher before opening the permission screen so its result is seen;
     * navigation to ScanActivity happens only when the granted type matches the 2 sent with the
     * request.
     */
    private void dealScanClick() {
        PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
            @Override
            public void onPermissionStateChanged(int permissionType, boolean success) {
                if (success && permissionType == 2) {
                    CountlyUtil.getInstance().markPointWithInfo("home_top_scan");
                    ARouter.getInstance().build("/scan/ScanActivity").navigation();
                }
            }
        });
        ARouter.getInstance()
                .build("/base/BasePermissionRemindActivity")
                .withString("title", "扫描")
                .withInt("type", 2)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation();
    }

    @Override
    public void onItemClick(HomePageItemBean itemBean, int position) {
        // Items whose code is "N_scan" mark the scan point before the jump.
        if (!TextUtils.isEmpty(itemBean.code) && TextUtils.equals(itemBean.code, "N_scan")) {
            CountlyUtil.getInstance().markPointWithInfo("home_top_scan");
        }
        // Uses mTopType, which is null unless updateTopType ran first.
        JumpHelper.setICityBean2Jump(homeFragment.getString(R.string.home_tab_title)+"_顶部服务",itemBean,mTopType,position);
    }

}
