/*
 * Initializes the Umeng analytics and share SDKs in two phases driven by BaseAppLogic callbacks.
 * initWorkThread always pre-initializes Umeng but fully initializes it only when the stored
 * privacy-consent flag is true. initDelayWorkThread later registers the WeChat, QQ and Sina Weibo
 * share settings under the same flag check.
 */
package com.caldanor.icity.share;

import com.caldanor.api.BaseAppLogic;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class IcityShareApplication extends BaseAppLogic {

    @Override
    public void initWorkThread() {
        LogProxy.d("BaseAppLogic", "IcityShareApplication_initWorkThread()");
        initUMENG();
    }

    public void initUMENG() {
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(BaseApplication.getInstance(), "YOUR_UMENG_APP_KEY", "");
        // Full init and share setup both read the same preference key with a default of false, so
        // a user who has never agreed gets only preInit; both reads must keep the identical key.
        if(SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false)){
            UMConfigure.init(BaseApplication.getInstance(), UMConfigure.DEVICE_TYPE_PHONE, "");
        }

    }

    @Override
    public void initDelayWorkThread() {
        super.initDelayWorkThread();
        if(SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false)){
            initUmengShare();
        }
    }

    public void initUmengShare() {
        LogProxy.d("BaseAppLogic", "initUmengShare");
        UMShareAPI.get(BaseApplication.getInstance());
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setWXFileProvider("com.caldanor.icity.dazhousc.fileProvider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQFileProvider("com.caldanor.icity.dazhousc.fileProvider");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
        //新浪微博 appkey appsecret
    }
}
