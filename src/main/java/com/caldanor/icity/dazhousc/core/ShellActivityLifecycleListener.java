/*
 * Watches the app move between foreground and background using the visible and created activity
 * lists kept by the base listener. onActivityResumed stamps enterTime, and onActivityStopped
 * stamps outerTime once no activity is visible and reports the time between the two as usage
 * length. On a return from background after more than ten minutes, with no ad day recorded for
 * today and a cached ad image present on disk, it relaunches SplashActivity. Most other overrides
 * only delegate to the base class.
 */
package com.caldanor.icity.dazhousc.core;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.app.ActivityLifeCircleWatcher;
import com.caldanor.icity.base.app.ActivityLifecycleListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DateTimeUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.dazhousc.receiver.NotifationPlayer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 监听前后台切换，并做一些其它处理
 */
public class ShellActivityLifecycleListener extends ActivityLifecycleListener {

  /**
   * 600,000 ms, compared against enterTime minus outerTime in onActivityResumed.
   */
  private final static int TIME_TEN_MINUTES = 10 * 60 * 1000;

  public static ShellActivityLifecycleListener getInstance() {
    return LIFE_LAZY.INSTANCE;
  }

  /**
   * The holder is initialised on the first getInstance call, so the JVM's class initialisation
   * creates the single instance lazily and only once.
   */
  public static class LIFE_LAZY {
    static ShellActivityLifecycleListener INSTANCE = new ShellActivityLifecycleListener();
  }

  private static final String TAG = "ShellActivityLifecycleL";
  /**
   * Set in onActivityResumed and subtracted from outerTime in onActivityStopped to give the usage
   * duration.
   */
  private long enterTime;
  /**
   * Stays 0 until the app first has no visible activity.
   */
  private long outerTime;
  private Activity mTempActivity;
  private boolean isFirst = true;

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    super.onActivityCreated(activity, savedInstanceState);
  }

  /**
   * A saturation of 0 drops all colour, and applying the filter as the hardware layer paint of the
   * decor view draws the whole window in grayscale.
   */
  private void setDark(Activity activity) {
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);//0原图，0到1图像饱和度逐渐减少，大于1，图像饱和度会逐渐增加
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    super.onActivityPaused(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    super.onActivityStarted(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    super.onActivityResumed(activity);
    // Exactly one visible activity and an empty createActivityList are treated as the start of a
    // session.
    if (visableActivityList.size() == 1 && createActivityList.size() == 0) {
      enterTime = Calendar.getInstance().getTimeInMillis();
    }
    String today = DateTimeUtil.formatTodayDate1();
    String adDay = SpHelper.getInstance().readStringPreference("adday");
    //判断当前AppBeans.isAppResumeFromBack，是从后台切回到前台
    if (isAppResumeFromBack && visableActivityList.size() > 0 && !today.equals(adDay)) {
      enterTime = Calendar.getInstance().getTimeInMillis();
      // The flag is cleared so later resumes within the same foreground period do not repeat the
      // ad check.
      isAppResumeFromBack = false;
      //判断当前的时间 - outerTime 时长大于10分钟就加载广告页，否则就不加载广告页
      if (enterTime - outerTime > TIME_TEN_MINUTES) {
        LogProxy.d(TAG, "onActivityResumed: outerTime--------->" + outerTime);
        String splashAdStr = SpHelper.getInstance()
            .readStringPreference("icity_splash_ad_download", "");
        boolean needShow = false;
        //广告数据落地在开机页时，才启动广告页
        try {
          // Only an entry whose image file already exists on disk sets needShow. A parse failure
          // or launch error is caught and printed, so a bad cache only skips the splash.
          ArrayList<AdImageBean> adImageBeans = FastJsonUtils
              .getArray(splashAdStr, AdImageBean.class);
          if (adImageBeans != null && adImageBeans.size() > 0) {
            for (AdImageBean adImageBean : adImageBeans) {
              String imagePath = adImageBean.getAdImagePath();
              if (!TextUtils.isEmpty(splashAdStr) && checkFileExist(imagePath)) {
                needShow = true;
                break;
              }
            }
          }
          if (needShow) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAppResumeFromBack", true);
            // SplashActivity receives isAppResumeFromBack = true in its bundle.
            startActivity(SplashActivity.class, bundle);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    //记录当前顶部的BaseActivity
    if(getTopActivity() != null && getTopActivity() instanceof BaseActivity){
      mTempActivity = getTopActivity();
    }
    //停止办事提醒铃声
    NotifationPlayer.getInstance().stopOfficeRing();
  }

  @Override
  public void onActivityStopped(Activity activity) {
    super.onActivityStopped(activity);
    isFirst = true;
    // Once the last visible activity stops, usage runs from enterTime to now. Example: enterTime
    // 1,000,000 and outerTime 1,300,000 send "300000" under lengthOfUse.
    if (visableActivityList.size() == 0) {
      //记录当前系统时间,和EnterTime相减，得到使用时长
      outerTime = Calendar.getInstance().getTimeInMillis();
      long duration = (outerTime - enterTime);
      //记录到Countly
      CountlyUtil.getInstance().markTimeLength("lengthOfUse", String.valueOf(duration));
    }
  }

  /**
   * Only calls the base check. onActivityResumed uses it to test each cached ad image path.
   */
  @Override
  protected boolean checkFileExist(String filePath) {
    return super.checkFileExist(filePath);
  }


  @Override
  public void registerLifeCircleWatcher(String key,
      ActivityLifeCircleWatcher watcher) {
    super.registerLifeCircleWatcher(key, watcher);
  }

  @Override
  public void unRegisterLifeCircleWatcher(String key,
      ActivityLifeCircleWatcher watcher) {
    super.unRegisterLifeCircleWatcher(key, watcher);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    super.onActivitySaveInstanceState(activity, outState);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    super.onActivityDestroyed(activity);
  }

  @Override
  public boolean isActivityVisable(Activity activity) {
    return super.isActivityVisable(activity);
  }

  @Override
  public boolean isApplicationVisable() {
    return super.isApplicationVisable();
  }

  @Override
  public void destory() {
    super.destory();
  }

  @Override
  public void startActivity(Class<?> classType, Bundle paramsBundle) {
    super.startActivity(classType, paramsBundle);
  }

  @Override
  public Activity getTopActivity() {
    return super.getTopActivity();
  }

  @Override
  public boolean isAppForeground() {
    return super.isAppForeground();
  }
}
