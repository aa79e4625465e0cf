/*
 * Starts a plugin app's start activity in a new task once the record-audio permission is settled.
 * If checkRecordAudio returns true, the activity starts at once; otherwise the listener starts it
 * when the permission request returns.
 */
package com.garbenor.duijiang.app;

import android.os.Bundle;

import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;

public class AudioAppLauncher extends AppLauncher{
    public AudioAppLauncher(AppPluginInfo appInfo, Class<?> startClass) {
        super(appInfo, startClass);
    }

    @Override
    public boolean launch(BaseActivity baseActivity) {
        if (PermissionManager.getInstance().checkRecordAudio(baseActivity,new PermissionManager.SimpleRequestPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                AudioAppLauncher.this.launch();
            }
        })){
            launch();
        }
        // The launch is reported as handled even while the permission prompt is still open.
        return true;
    }

    private void launch(){
        Bundle bundle = new Bundle();
        bundle.putString("title",getAppName());
        // The plugin's own bundle is added after the title, so a title key in it overrides
        // getAppName(). The logout flag is set last, so it always ends false.
        bundle.putAll(getBundle());
        bundle.putBoolean("logout",false);
        SystemUtils.launchActivityNewTask(XApplication.getApplication(),getStartActivityClass(),bundle);
    }
}
