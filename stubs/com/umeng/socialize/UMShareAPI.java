/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served): third-party sign-in.
 * isInstall asks the package manager whether the platform's app is there. getPlatformInfo
 * needs that app to hand back the user's profile; the stand-in has no way to reach it, so it
 * reports onStart and then onError (not installed or not reachable) on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** action code of a user-info request */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException(platform + " app not reachable: " + platform.getPackageName()));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the shared instance (called when the sharing screen goes away). */
    public void release() {
        synchronized (UMShareAPI.class) {
            if (instance == this) instance = null;
        }
    }
}
