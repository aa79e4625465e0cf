/*
 * Adds shell-level startup steps around the startup hooks inherited from IcityApplication, with
 * every hook logging a start and end timestamp. attachBaseContext hands this application to
 * AppLogicInject before Application.onCreate ever runs. onCreate then sets up crash handling and
 * HostWrapper. init, initWorkThread and initDelayWorkThread each call their super method and add
 * shell work before or after it.
 */
package com.caldanor.icity.dazhousc.core;

import android.content.Context;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.caldanor.api.AppLogicInject;
import com.caldanor.icity.base.app.ActivityLifecycleListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.dazhousc.modules.splash.view.ErrorActivity;
import com.caldanor.icity.dazhousc.modules.splash.view.SplashActivity;
import com.caldanor.icity.ib.IcityApplication;
import com.garbenor.sdk.app.HostWrapper;

/**
 * Application分两个部分，基础的base-application以及业务扩展的大州城市应用application。
 *
 * <p>让shell端应用继承IB中application</p>
 *
 */
public class IcityShellApplication extends IcityApplication {

  @Override
  protected void attachBaseContext(Context base) {
    // The base context must be attached first, so the application is a usable Context before
    // AppLogicInject receives it.
    super.attachBaseContext(base);
    LogProxy.d("BaseApplication", "attachBaseContext_START_" + System.currentTimeMillis());
    //跨业务层进行初始化
    AppLogicInject.inject(this);
    // inject must come before onCreate so AppLogicInject holds this application when its own
    // onCreate runs.
    AppLogicInject.onCreate();
    LogProxy.d("BaseApplication", "attachBaseContext_END_" + System.currentTimeMillis());
  }

  @Override
  public void onCreate() {
    LogProxy.d("BaseApplication", "onCreate_START_" + System.currentTimeMillis());
    super.onCreate();
    LogProxy.d("BaseApplication", "onCreate_END_" + System.currentTimeMillis());
    // Crashes are handled silently in the background with no details or restart button; the crash
    // screen is ErrorActivity, restarts go to SplashActivity, and a crash within 2000 ms of the
    // previous one is not sent to the crash screen again, which prevents restart loops.
    CaocConfig.Builder.create()
        .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
        .enabled(true)
        .showErrorDetails(false)
        .showRestartButton(false)
        .logErrorOnRestart(false)
        .trackActivities(true)
        .minTimeBetweenCrashesMs(2000)
        .restartActivity(SplashActivity.class)
        .errorActivity(ErrorActivity.class)
        .apply();
    // The stored privacy-consent flag is read as false when it was never written, so HostWrapper
    // starts in the non-consented state on a fresh install.
    HostWrapper
        .init(this, SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false));
  }

  @Override
  public void init() {
    LogProxy.d("BaseApplication", "init_START_" + System.currentTimeMillis());
    // Both listeners are registered before super.init(), so they already receive callbacks for any
    // activity started during base initialisation.
    registerActivityLifecycleCallbacks(ShellActivityLifecycleListener.getInstance());
    //基础业务注册activitylifecyclelistener
    registerActivityLifecycleCallbacks(ActivityLifecycleListener.getInstance());
    super.init();
    LogProxy.d("BaseApplication", "init_END_" + System.currentTimeMillis());
  }

  @Override
  public void initWorkThread() {
    LogProxy.d("BaseApplication", "initWorkThread_START_" + System.currentTimeMillis());
    super.initWorkThread();
    AppLogicInject.inWorkThread();
    LogProxy.d("BaseApplication", "initWorkThread_END_" + System.currentTimeMillis());
  }

  @Override
  public void initDelayWorkThread() {
    LogProxy.d("BaseApplication", "initDelayWorkThread_START_" + System.currentTimeMillis());
    super.initDelayWorkThread();
    //跨业务层进行初始化
    AppLogicInject.initDelayWorkThread();
    LogProxy.d("BaseApplication", "initDelayWorkThread_END_" + System.currentTimeMillis());
  }
}
