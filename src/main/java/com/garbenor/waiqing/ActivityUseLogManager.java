/*
 * Writes one line to the "activity" file log for each activity create, resume, pause and destroy,
 * and for each launch that passes through ActivityLaunchManager. The single instance registers
 * itself as a launch interceptor when it is built, which happens when the class is first loaded.
 * Every call names the log, caps its file count at 5 and then writes the entry.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityLaunchManager.LaunchIntercepter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.core.FileLogger.Record;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityDestoryListener;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;

public class ActivityUseLogManager implements ActivityResumeListener, ActivityPauseListener, ActivityCreateListener
, LaunchIntercepter, ActivityDestoryListener{
    
    private static ActivityUseLogManager instance = new ActivityUseLogManager();
    
    public static ActivityUseLogManager getInstance(){
        return instance;
    }

    /**
     * Runs during static initialisation, so registration happens once, the first time the class is
     * touched.
     */
    private ActivityUseLogManager(){
        ActivityLaunchManager.getInstance().registerLaunchIntercepter(this);
    }
    
    @Override
    public void onActivityResume(Activity activity) {
        // The file cap is set again on every call, so each entry uses the same limit of 5 files,
        // whichever callback comes first.
        FileLogger.getInstance("activity").setMaxFileNum(5).log("activity resume:" + activity.getClass().getName());
    }

    @Override
    public void onActivityCreate(BaseActivity activity) {
        FileLogger.getInstance("activity").setMaxFileNum(5).log("activity create:" + activity.getClass().getName());
    }

    @Override
    public void onActivityPause(Activity activity) {
        FileLogger.getInstance("activity").setMaxFileNum(5).log("activity pause:" + activity.getClass().getName());
    }

    @Override
    public void onActivityDestory(BaseActivity activity) {
        FileLogger.getInstance("activity").setMaxFileNum(5).log("activity destroy:" + activity.getClass().getName());
    }
    
    @Override
    public void onInterceptLaunchActivity(Intent intent, Activity activity) {
        // Only the launch entry asks for the call stack, so the log shows which code started the
        // activity; the name comes from the intent's component, not from the caller.
        FileLogger.getInstance("activity").setMaxFileNum(5).log(new Record("activity launch:" + intent.getComponent().getClassName()).setPrintCallStack());
    }

}
