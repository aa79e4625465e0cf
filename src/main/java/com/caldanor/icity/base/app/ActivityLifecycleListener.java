package com.caldanor.icity.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录 Activity 的创建、可见与前后台切换，供各业务查询栈顶 Activity 和前台状态。
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    public static ActivityLifecycleListener getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final ActivityLifecycleListener INSTANCE = new ActivityLifecycleListener();
    }

    /**
     * 已创建、尚未进入前台的 Activity
     */
    protected final List<Activity> createActivityList = new ArrayList<>();
    /**
     * 可见（started 到 stopped 之间）的 Activity
     */
    protected final List<Activity> visableActivityList = new ArrayList<>();
    /**
     * 存活的 Activity，按进入前台的先后排列，最后一个为栈顶
     */
    protected final List<Activity> aliveActivityList = new ArrayList<>();
    /**
     * 应用是否刚从后台回到前台
     */
    protected boolean isAppResumeFromBack = false;

    private final Map<String, ActivityLifeCircleWatcher> watchers = new LinkedHashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createActivityList.add(activity);
        aliveActivityList.remove(activity);
        aliveActivityList.add(activity);
        notifyWatchers(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!visableActivityList.contains(activity)) {
            visableActivityList.add(activity);
        }
        notifyWatchers(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        createActivityList.remove(activity);
        aliveActivityList.remove(activity);
        aliveActivityList.add(activity);
        notifyWatchers(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        notifyWatchers(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visableActivityList.remove(activity);
        if (visableActivityList.isEmpty()) {
            isAppResumeFromBack = true;
        }
        notifyWatchers(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createActivityList.remove(activity);
        visableActivityList.remove(activity);
        aliveActivityList.remove(activity);
        notifyWatchers(activity, "destroyed");
    }

    private void notifyWatchers(Activity activity, String state) {
        for (ActivityLifeCircleWatcher watcher : new ArrayList<>(watchers.values())) {
            watcher.onActivityLifeCircleChanged(activity, state);
        }
    }

    public void registerLifeCircleWatcher(String key, ActivityLifeCircleWatcher watcher) {
        watchers.put(key, watcher);
    }

    public void unRegisterLifeCircleWatcher(String key, ActivityLifeCircleWatcher watcher) {
        if (watchers.get(key) == watcher) {
            watchers.remove(key);
        }
    }

    protected boolean checkFileExist(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public boolean isActivityVisable(Activity activity) {
        return visableActivityList.contains(activity);
    }

    public boolean isApplicationVisable() {
        return !visableActivityList.isEmpty();
    }

    public boolean isAppForeground() {
        return isApplicationVisable();
    }

    public Activity getTopActivity() {
        return aliveActivityList.isEmpty() ? null : aliveActivityList.get(aliveActivityList.size() - 1);
    }

    /**
     * 从栈顶 Activity（没有时从 Application）启动页面
     */
    public void startActivity(Class<?> classType, Bundle paramsBundle) {
        Activity top = getTopActivity();
        Context context = top != null ? top : BaseApplication.getInstance();
        Intent intent = new Intent(context, classType);
        if (paramsBundle != null) {
            // the started page reads its parameters as the bundle extra "args" (SplashActivity)
            intent.putExtra("args", paramsBundle);
        }
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 关闭所有 Activity
     */
    public void destory() {
        for (Activity activity : new ArrayList<>(aliveActivityList)) {
            activity.finish();
        }
        createActivityList.clear();
        visableActivityList.clear();
        aliveActivityList.clear();
    }
}
