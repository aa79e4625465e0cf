/*
 * An Application subclass whose base work-thread hook opens the database, configures the HTTP
 * layer with the stored access token, creates the disk cache and initialises EasyAndroid. Push
 * starts only when the stored consent flag is set. The class also keeps a process-wide
 * check-update flag behind static accessors.
 */
package com.caldanor.icity.ib;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.haoge.easyandroid.EasyAndroid;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

public class IcityApplication extends BaseApplication {
    /**
     * Static and unsynchronised, so it lasts for the whole process and goes back to false on every
     * restart.
     */
    private static boolean isCheckUpdate;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void initWorkThread() {
        super.initWorkThread();
        ICityDbOperate.getInstance().initDb(instance);
        ICityHttpOperation.getInstance().setRxJavaErrorHandler();
        // The token is read from the stored "accessToken" preference, so each process start reuses
        // the last saved value.
        ICityHttpOperation.getInstance().setAccessToken(SpHelper.getInstance().readStringPreference("accessToken"));
        DiskLruCacheHelper.createCache(instance);
        EasyAndroid.init(instance);
        initJPUSH();
    }

    // Push is only initialised once the user has agreed to the privacy policy
    private void initJPUSH() {
        LogProxy.d("BaseApplication","IcityApplication:initJPUSH ");
        // The default is false, so a fresh install with no stored consent skips every push call
        // below.
        if (SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2",false)) {
            JPushInterface.setDebugMode(false);
            // Collection authorisation is granted before JPushInterface.init, so push starts with
            // collection already permitted.
            JCollectionAuth.setAuth(this,true);
            JPushInterface.init(getApplicationContext());
        }
    }

    @Override
    public void initDelayWorkThread() {
        super.initDelayWorkThread();
    }

    public static boolean getIsCheckUpdate() {
        return isCheckUpdate;
    }

    public static void setIsCheckUpdate(boolean isCheckUpdate) {
        IcityApplication.isCheckUpdate = isCheckUpdate;
    }
}
