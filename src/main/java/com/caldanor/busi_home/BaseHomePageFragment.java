/*
 * Abstract home-page fragment that reports page analytics to Countly and Umeng across its
 * lifecycle and leaves view and data setup to subclasses. onCreate records the view and a come
 * timestamp. onResume and onStop start and end a duration event, and onHiddenChanged repeats that
 * pairing when the fragment is hidden or shown, so the duration event stays open only while the
 * page is visible.
 */
package com.caldanor.busi_home;

import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.IcityBaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 首页
 */
public abstract class BaseHomePageFragment extends IcityBaseFragment {


    public static final String TAG = "BaseHomePageFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountlyUtil.getInstance().recordView("HomePageFragment");
        CountlyUtil.getInstance().markTimeStamp("home_comeTimestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView always runs before initData, so subclasses can use their views from inside
        // initData.
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and ended in onStop so each visible stretch is timed; fragment hide and
        // show transactions do not call onResume or onStop, which is why onHiddenChanged ends and
        // restarts the same event.
        CountlyUtil.getInstance().startEvent("Countly_HomeDuration");
        MobclickAgent.onPageStart("Countly_HomeDuration1");
    }

    @Override
    public void onStop() {
        super.onStop();
        CountlyUtil.getInstance().endEvent("Countly_HomeDuration", new ArrayMap<>());
        MobclickAgent.onPageEnd("Countly_HomeDuration1");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogProxy.i(TAG, "onHiddenChanged: " + hidden);
        CountlyUtil countlyUtil = CountlyUtil.getInstance();
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ArrayMap<String, String> extraParam = new ArrayMap<>();
        extraParam.put("from", "mobile");
        // The userId entry holds the stored user's custId, which is 0 when no user is logged in.
        extraParam.put("userId", String.valueOf(SpHelper.getInstance().getUserInfoBean().getCustId()));
        extraParam.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        // Hiding closes the visit with a leave point and ends the duration event; showing opens a
        // new visit with a come point and restarts the event.
        if (hidden) {
            CountlyUtil.getInstance().markNormalPoint("home_leaveTimestamp", extraParam);
            countlyUtil.markTimeStamp("home_leaveTimestamp", timestamp);
            CountlyUtil.getInstance().endEvent("Countly_HomeDuration", new ArrayMap<>());
        } else {
            CountlyUtil.getInstance().markNormalPoint("home_comeTimestamp", extraParam);
            countlyUtil.markTimeStamp("home_comeTimestamp", timestamp);
            CountlyUtil.getInstance().startEvent("Countly_HomeDuration");
        }
    }

    public abstract void initData();

    public abstract void initView(View view);

    @Override
    public String getTitle() {
        return "首页";
    }

    @Override
    public String getViewName() {
        return TAG;
    }

}
