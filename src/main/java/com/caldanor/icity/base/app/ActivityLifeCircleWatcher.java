package com.caldanor.icity.base.app;

import android.app.Activity;

/**
 * 监听 Activity 生命周期变化
 */
public interface ActivityLifeCircleWatcher {
    /**
     * @param activity 发生变化的 Activity
     * @param state    created / started / resumed / paused / stopped / destroyed
     */
    void onActivityLifeCircleChanged(Activity activity, String state);
}
