/*
 * Drives the main screen's bottom tab bar and the fragment shown above it. createDefaultFragments
 * or createFourFragments builds one fragment per tab through ARouter routes, wires the tab views
 * to one click listener, and selects the home tab. setTabSelect is the central path: it notifies
 * the listener, restores the previous tab's icon and label, shows the new fragment via
 * setFragmentShow, then plays a Lottie animation on the new icon. State shared across these calls
 * is selectId, the set of fragments already added, and canSelected, which blocks clicks while an
 * animation is loading.
 */
package com.caldanor.icity.dazhousc.modules.main.helper;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.ib.model.IcityBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * 主界面布局管理类
 */
public class TabHostHelper {
    public static final String TAG = "TabHostHelper";
    /**
     * 首页
     */
    public static final int TAB_HOME = 0;
    /**
     * 视频
     */
    public static final int TAB_VIDEO = 1;
    /**
     * 健康码
     */
    public static final int TAB_CODE = 2;
    /**
     * 服务
     */
    public static final int TAB_SERVICE = 3;
    /**
     * 我的
     */
    public static final int TAB_USER = 4;

    private final FragmentActivity activity;
    private final Context context;
    private final LinearLayout tabHost;

    /**
     * Index of the tab currently shown; -1 means none yet, which makes the first setTabSelect skip
     * the deselect step and setFragmentShow skip hiding.
     */
    private int selectId = -1;

    /**
     * Tab indices whose fragment has already been added to shell_container, so later selections
     * use show instead of adding it a second time.
     */
    private HashSet<Integer> mSelected = new HashSet<>();
    /**
     * Maps a tab constant to its fragment; a tab whose route returned null has no entry.
     */
    private ArrayMap<Integer, Fragment> mFragments = new ArrayMap<>();
    /**
     * Tab constants in the order their fragments were created, holding only tabs whose fragment
     * exists.
     */
    private ArrayList<Integer> mFragmentIds = new ArrayList<>();

    /**
     * Static icons shown while a tab is not selected; the matching Lottie views (the Iv2 fields)
     * replace them while selected.
     */
    private ImageView mHomeIv;
    private ImageView mVideoIv;
    private ImageView mServiceIv;
    private ImageView mMineIv;

    private TextView mHomeTv;
    private TextView mVideoTv;
    private TextView mCodeTv;
    private TextView mServiceTv;
    private TextView mMineTv;

    private ImageView mCodeIv;

    private LottieAnimationView mHomeIv2;
    private LottieAnimationView mCodeIv2;
    private LottieAnimationView mVideoIv2;
    private LottieAnimationView mServiceIv2;
    private LottieAnimationView mMineIv2;
    /**
     * False from the start of a selected-tab animation until its composition loads, during which
     * tab clicks are ignored.
     */
    private boolean canSelected=true;
    /**
     * Time in milliseconds when the video tab was last entered, used to report how long it stayed
     * open.
     */
    private long enterTime;

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    /**
     * Notified on every setTabSelect call, before any state changes.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * context is the same object as activity; a null layout fails at once because every later
     * lookup goes through tabHost.
     */
    public TabHostHelper(FragmentActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.context = activity;
        if (layout == null) {
            throw new RuntimeException("tabs should not null...");
        }
        tabHost = layout;
    }

    /**
     * 防止多次点击
     */
    View.OnClickListener noDoubleClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click maps a view id to a tab constant and records a CountlyUtil event; nothing
            // happens while an animation is still loading.
            if(canSelected){
                switch (v.getId()){
                    case R.id.home_tab:
                        setTabSelect(0);
                        CountlyUtil.getInstance().markPointWithInfo("home_tab_click");
                        break;
                    case R.id.code_tab:
                        setTabSelect(2);
                        CountlyUtil.getInstance().markPointWithInfo("code_tab_click");
                        break;
                    case R.id.video_tab:
                        CountlyUtil.getInstance().markPointWithInfo("news_tab_click");
                        setTabSelect(1);
                        break;
                    case R.id.service_tab:
                        setTabSelect(3);
                        CountlyUtil.getInstance().markPointWithInfo("service_tab_click");
                        break;
                    case R.id.mine_tab:
                        setTabSelect(4);
                        CountlyUtil.getInstance().markPointWithInfo("mine_tab_click");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 设置 默认五个Tab的Fragment
     */
    public void createDefaultFragments() {
        // Only the fragment maps are cleared; selectId and mSelected are not reset here, so on a
        // first call selectId is -1 and the closing setTabSelect(TAB_HOME) adds the home fragment.
        mFragments.clear();
        mFragmentIds.clear();
        // Each tab fragment comes from an ARouter route; a null result leaves that tab without an
        // entry in mFragments or mFragmentIds.
        Fragment homeFragment = ((Fragment) ARouter.getInstance().build("/home/HomeFragment").navigation());
        if (homeFragment != null) {
            mFragments.put(TAB_HOME, homeFragment);
            mFragmentIds.add(TAB_HOME);
        }
        // The video tab is a web fragment configured by an IcityBean passed as the "icityBean"
        // parcelable.
        IcityBean videoBean = new IcityBean();
        videoBean.setAppType("app");
        videoBean.setGotoUrl("https://portal.example:8443/icity/apps/areas/city/cityApp-InformationVideo-home/index.html");
        videoBean.setLevel(2);
        videoBean.setIsShowTopTitle("0");
        videoBean.setFromPage("MainActivity");
        Fragment videoFragment=((Fragment) ARouter.getInstance().build("/web/WebFragment")
                .withParcelable("icityBean",videoBean)
                .navigation());
        if (videoFragment != null) {
            mFragments.put(TAB_VIDEO, videoFragment);
            mFragmentIds.add(TAB_VIDEO);
        }
        Fragment healthFragment = (Fragment) ARouter.getInstance().build("/health/CodeFragment").navigation();
        if (healthFragment != null) {
            mFragments.put(TAB_CODE, healthFragment);
            mFragmentIds.add(TAB_CODE);
        }
        Fragment serviceFragment = (Fragment) ARouter.getInstance().build("/business/service").navigation();
        if (serviceFragment != null) {
            mFragments.put(TAB_SERVICE, serviceFragment);
            mFragmentIds.add(TAB_SERVICE);
        }
        Fragment mine = (Fragment) ARouter.getInstance().build("/mine/MineFragment").navigation();
        if (mine != null) {
            mFragments.put(TAB_USER, mine);
            mFragmentIds.add(TAB_USER);
        }
        LogProxy.d(TAG, "mFragments.size=" + mFragments.size() + ",[" +
                "homeFragment=" + (homeFragment != null) + "," +
                "banshiFragment=" + (serviceFragment != null) + "," +
                "messageFragment=" + (healthFragment != null) + "," +
                "squareFragment=" + (videoFragment != null) + "," +
                "userFragment=" + (mine != null) + "]");
        // All five tab containers share one listener, which routes by view id.
        tabHost.findViewById(R.id.home_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.code_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.video_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.service_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.mine_tab).setOnClickListener(noDoubleClickListener);
        mHomeIv = tabHost.findViewById(R.id.image_home);
        mHomeIv2 = tabHost.findViewById(R.id.image_home_l);
        // Each Lottie view is looked up and set to hardware acceleration before any animation is
        // played on it.
        mHomeIv2.useHardwareAcceleration(true);
        mVideoIv2 = tabHost.findViewById(R.id.image_video_l);
        mVideoIv2.useHardwareAcceleration(true);
        mVideoIv = tabHost.findViewById(R.id.image_video);
        mServiceIv = tabHost.findViewById(R.id.image_service);
        mServiceIv2 = tabHost.findViewById(R.id.image_service_l);
        mServiceIv2.useHardwareAcceleration(true);
        mMineIv = tabHost.findViewById(R.id.image_mine);
        mMineIv2 = tabHost.findViewById(R.id.image_mine_l);
        mMineIv2.useHardwareAcceleration(true);

        mHomeTv = tabHost.findViewById(R.id.tv_home);
        mVideoTv = tabHost.findViewById(R.id.tv_video);
        mCodeTv = tabHost.findViewById(R.id.tv_code);

        mCodeIv = tabHost.findViewById(R.id.image_code);
        mCodeIv2 = tabHost.findViewById(R.id.image_code_l);
        mCodeIv2.useHardwareAcceleration(true);

        mServiceTv = tabHost.findViewById(R.id.tv_service);
        mMineTv = tabHost.findViewById(R.id.tv_mine);
        // Selecting home here shows the first fragment and starts its icon animation.
        setTabSelect(TAB_HOME);
    }

    /**
     * 设置四个Tab的Fragment
     */
    public void createFourFragments() {
        // Full reset so the closing setTabSelect(TAB_HOME) behaves like a first selection: nothing
        // to hide, and home is added anew.
        selectId = -1;
        mSelected.clear();
        mFragments.clear();
        mFragmentIds.clear();
        // Existing tab fragments in shell_container are removed only when the fragment manager
        // holds any fragments; others, such as the guide dialog, stay.
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        if(!activity.getSupportFragmentManager().getFragments().isEmpty()){
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if(fragments!=null&&fragments.size()>0){
                for (Fragment fragment:fragments) {
                    if (fragment.getId() == R.id.shell_container) {
                        beginTransaction.remove(fragment);
                    }
                }
                beginTransaction.commitAllowingStateLoss();
            }
        }
        // Same route lookups as the five-tab setup, but no video fragment is created.
        Fragment homeFragment = (Fragment) ARouter.getInstance().build("/home/HomeFragment").navigation();
        if (homeFragment != null) {
            mFragments.put(TAB_HOME, homeFragment);
            mFragmentIds.add(TAB_HOME);
        }
        Fragment healthFragment = (Fragment) ARouter.getInstance().build("/health/CodeFragment").navigation();
        if (healthFragment != null) {
            mFragments.put(TAB_CODE, healthFragment);
            mFragmentIds.add(TAB_CODE);
        }
        Fragment serviceFragment = (Fragment) ARouter.getInstance().build("/business/service").navigation();
        if (serviceFragment != null) {
            mFragments.put(TAB_SERVICE, serviceFragment);
            mFragmentIds.add(TAB_SERVICE);
        }
        Fragment mine = (Fragment) ARouter.getInstance().build("/mine/MineFragment").navigation();
        if (mine != null) {
            mFragments.put(TAB_USER, mine);
            mFragmentIds.add(TAB_USER);
        }

        tabHost.findViewById(R.id.home_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.code_tab).setOnClickListener(noDoubleClickListener);
        // The video tab is hidden rather than wired, so it cannot be clicked in this layout.
        tabHost.findViewById(R.id.video_tab).setVisibility(View.GONE);
        tabHost.findViewById(R.id.service_tab).setOnClickListener(noDoubleClickListener);
        tabHost.findViewById(R.id.mine_tab).setOnClickListener(noDoubleClickListener);
        mHomeIv = tabHost.findViewById(R.id.image_home);
        mVideoIv = tabHost.findViewById(R.id.image_video);
        mServiceIv = tabHost.findViewById(R.id.image_service);
        mMineIv = tabHost.findViewById(R.id.image_mine);

        mHomeTv = tabHost.findViewById(R.id.tv_home);
        mVideoTv = tabHost.findViewById(R.id.tv_video);
        mCodeTv = tabHost.findViewById(R.id.tv_code);
        mServiceTv = tabHost.findViewById(R.id.tv_service);
        mMineTv = tabHost.findViewById(R.id.tv_mine);
        mCodeIv = tabHost.findViewById(R.id.image_code);
        mHomeIv2 = tabHost.findViewById(R.id.image_home_l);
        mCodeIv2 = tabHost.findViewById(R.id.image_code_l);
        mServiceIv2 = tabHost.findViewById(R.id.image_service_l);
        mMineIv2 = tabHost.findViewById(R.id.image_mine_l);
        setTabSelect(TAB_HOME);
    }

    /**
     * 底部tab选中事件
     */
    public void setTabSelect(int selected) {
        // The listener fires even when selected equals the current tab, where the rest of the
        // method does nothing.
        if (listener != null) {
            listener.onClicked(selected);
        }
        if (selectId != selected) {
            // Restores the previous tab's label and static icon; skipped on the first selection,
            // when selectId is still -1.
            if(selectId!=-1) {
                switch (selectId) {
                    case TAB_HOME:
                        mHomeTv.setVisibility(View.VISIBLE);
                        dealTabAnimation(selectId, false, mHomeIv, mHomeIv2);
                        break;
                    case TAB_VIDEO:
                        mVideoTv.setVisibility(View.VISIBLE);
                        dealTabAnimation(selectId, false, mVideoIv, mVideoIv2);
                        break;
                    case TAB_CODE:
                        mCodeTv.setVisibility(View.VISIBLE);
                        dealTabAnimation(selectId, false, mCodeIv, mCodeIv2);
                        break;
                    case TAB_SERVICE:
                        mServiceTv.setVisibility(View.VISIBLE);
                        dealTabAnimation(selectId, false, mServiceIv, mServiceIv2);
                        break;
                    case TAB_USER:
                        mMineTv.setVisibility(View.VISIBLE);
                        dealTabAnimation(selectId, false, mMineIv, mMineIv2);
                        break;
                    default:
                        break;
                }
            }
            // For the new tab, the label is hidden and the fragment is shown first;
            // setFragmentShow sets selectId to selected, so the dealTabAnimation call that follows
            // receives the new index and picks that tab's asset and status-bar style.
            switch (selected) {
                case TAB_HOME:
                    mHomeTv.setVisibility(View.GONE);
                    setFragmentShow(selected);
                    dealTabAnimation(selectId, true, mHomeIv, mHomeIv2);
                    break;
                case TAB_VIDEO:
                    mVideoTv.setVisibility(View.GONE);
                    setFragmentShow(selected);
                    dealTabAnimation(selectId, true, mVideoIv, mVideoIv2);
                    break;
                case TAB_CODE:
                    // The code tab also sets the transparent status bar with light mode off before
                    // switching; dealTabAnimation applies the same style again for this index.
                    StatusBarUtil.setTransparentForImageViewInFragment(activity);
                    StatusBarUtil.statusBarLightMode(activity,false);
                    mCodeTv.setVisibility(View.GONE);
                    setFragmentShow(selected);
                    dealTabAnimation(selectId,true,mCodeIv,mCodeIv2);
                    break;
                case TAB_SERVICE:
                    mServiceTv.setVisibility(View.GONE);
                    setFragmentShow(selected);
                    dealTabAnimation(selectId, true, mServiceIv, mServiceIv2);
                    break;
                case TAB_USER:
                    mMineTv.setVisibility(View.GONE);
                    setFragmentShow(selected);
                    dealTabAnimation(selectId, true, mMineIv, mMineIv2);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 底部tab切换的动画处理
     * @param hide 是否是从隐藏状态到显示状态
     */
    private void dealTabAnimation(int index, boolean hide, final ImageView imageView, final LottieAnimationView view) {
        // Called twice per switch, first for the tab being left and then for the tab being
        // entered, so the entered tab's status-bar settings are the ones that remain. The index
        // chooses both the status-bar style and the asset prefix, e.g. TAB_SERVICE loads
        // "shell_service_tab_anim.json".
        final String assetName;
        switch (index){
            case TAB_HOME:
                // Home is the only tab whose light mode depends on a flag: StatusBarUtil.CANCHANGE
                // true turns light mode off, false turns it on.
                if(StatusBarUtil.CANCHANGE)
                {
                    StatusBarUtil.setTransparentForImageViewInFragment(activity);
                    StatusBarUtil.statusBarLightMode(activity,false);
                }else {
                    StatusBarUtil.setTransparentForImageViewInFragment(activity);
                    StatusBarUtil.statusBarLightMode(activity,true);
                }
                assetName="shell_home_tab_";
                break;
            case TAB_VIDEO:
                StatusBarUtil.setTransparentForImageViewInFragment(activity);
                StatusBarUtil.statusBarLightMode(activity,true);
                assetName="shell_video_tab_";
                break;
            case TAB_CODE:
                StatusBarUtil.setTransparentForImageViewInFragment(activity);
                StatusBarUtil.statusBarLightMode(activity,false);
             assetName="shell_code_tab_";
                break;
            case TAB_SERVICE:
                StatusBarUtil.setTransparentForImageViewInFragment(activity);
                StatusBarUtil.statusBarLightMode(activity,true);
                assetName="shell_service_tab_";
                break;
            case TAB_USER:
                StatusBarUtil.setTransparentForImageViewInFragment(activity);
                StatusBarUtil.statusBarLightMode(activity,true);
                assetName="shell_user_tab_";
                break;
            default:
                assetName="";
                break;
        }
        if (hide) {
            // Clicks are blocked until the composition has loaded; the callback re-enables them
            // just before the animation plays.
            canSelected=false;
            imageView.setVisibility(View.GONE);
            view.cancelAnimation();
            view.setVisibility(View.VISIBLE);
            // The composition is loaded asynchronously from the assets folder, so the Lottie view
            // is already visible but shows nothing new until the callback sets it.
            LottieComposition.Factory.fromAssetFileName(activity,
                    assetName+"anim.json",new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                            view.setComposition(composition);
                            canSelected=true;
                            view.playAnimation();
                        }
                    });
            // Entering the video tab stamps the start time for the duration event sent when it is
            // left.
            if(index==TAB_VIDEO){
                enterTime= Calendar.getInstance().getTimeInMillis();
            }
        } else {
            // Leaving a tab stops its animation and swaps the Lottie view back to the static icon.
            view.cancelAnimation();
            view.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if(index==TAB_VIDEO){
                long currentTimeMillis= Calendar.getInstance().getTimeInMillis();
                // Duration in milliseconds, e.g. entering at 10000 and leaving at 25000 reports
                // "15000". The value is only meaningful if the video tab was entered since
                // enterTime was last set.
                long needTime = currentTimeMillis - enterTime;
                CountlyUtil.getInstance().markTimeLength("Countly_ZiXunDuration",String.valueOf(needTime));
            }
        }

    }

    @Deprecated
    public void isFloatingViewShow(String s) {
    }

    /**
     * 根据选择的Item设置当前的Fragment
     */
    public void setFragmentShow(int pos) {
        // A negative index is rejected with an exception; selecting the tab already shown returns
        // without committing the transaction.
        if (pos < 0) {
            throw new RuntimeException("index should not < 0");
        }
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (selectId == pos) {
            return;
        }
        Fragment preFragment = null;
        if (selectId != -1) {
            preFragment = mFragments.get(selectId);
        }
        Fragment needShowFragment = mFragments.get(pos);
        LogProxy.d(TAG, "selectId=" + selectId + ",preFragment=" + preFragment + ",pos=" + pos + ",needShowFragment=" + needShowFragment);
        // The first visit to a tab adds its fragment to shell_container; later visits only show
        // it, so each fragment keeps its state while hidden.
        if (!mSelected.contains(pos)) {
            beginTransaction.add(R.id.shell_container, needShowFragment);
        } else {
            beginTransaction.show(needShowFragment);
        }
        // The previous fragment is hidden, not removed, in the same transaction.
        if (preFragment != null) {
            beginTransaction.hide(preFragment);
        }
        // The transaction is committed allowing state loss, so a switch made after the activity
        // has saved its state does not throw.
        beginTransaction.commitAllowingStateLoss();
        // selectId is updated only after the commit; setTabSelect relies on this value for the
        // animation call that follows.
        selectId = pos;
        if (!mSelected.contains(selectId)) {
            mSelected.add(selectId);
        }
    }


    /**
     * Receives the tab constant passed to setTabSelect, from a click or a direct call.
     */
    public interface OnItemClickListener {
        void onClicked(int index);
    }
}
