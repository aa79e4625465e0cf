/*
 * Navigation facade in which each launch method starts one fixed organisation, settings,
 * address-book or web screen through SystemUtils, passing the caller's Bundle along. It also
 * carries a package name and a module name as plain mutable strings. A shared default instance is
 * built when the class loads, and AppAplication hands it out unless a subclass supplies another.
 */
package com.garbenor.app;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.main.FunctionMarketActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.settings.SettingAboutActivity;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.settings.SettingChangePassActivity;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;
import com.garbenor.waiqing.settings.TutorialTabActivity;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;

public class AppContext {


    /**
     * Created during class initialisation through the protected constructor, which reads
     * XApplication.getInstance().
     */
    public static final AppContext sDefaultContext = new AppContext();

    protected AppContext() {
        this(XApplication.getInstance());
    }

    /**
     * The application argument is not kept; the constructor sets no state.
     */
    public AppContext(XApplication application) {
    }

    /**
     * Null until setPackageName is called.
     */
    private String mPackageName;

    public void setPackageName(String packag) {
        mPackageName = packag;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void launchOrgActivity(Activity activity, Bundle bundle) {
        // A missing bundle is replaced so the flag can be written; a caller-supplied bundle is
        // modified in place and always ends up with need_all set to true, overriding any value it
        // held.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("need_all", true);
        SystemUtils.launchActivity(activity, OrgActivity.class, bundle);
    }

    public void launchOrgActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        // Unlike launchOrgActivity, this path adds no need_all flag, so the organisation screen
        // receives only what the caller put in the bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        SystemUtils.launchActivityForResult(activity, OrgActivity.class, bundle, requestCode);
    }

    public void launchSettingActivity(Activity activity, Bundle bundle) {
        // Passes the bundle through as given, including null; the same holds for the remaining
        // launch methods.
        SystemUtils.launchActivity(activity, SettingActivity.class, bundle);
    }

    public void launchAddressBooksActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, WQAddressBooksActivity.class, bundle);
    }

    public void launchFunctionMarketActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, FunctionMarketActivity.class, bundle);
    }

    public void launchSettingNewMessageNotifyActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingNewMessageNotifyActivity.class, bundle);
    }

    public void launchSettingAboutActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingAboutActivity.class, bundle);
    }

    public void launchTutorialTabActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, TutorialTabActivity.class, bundle);
    }

    public void launchWebViewActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, WebViewActivity.class, bundle);
    }

    public void launchSettingUserInfoActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingUserInfoActivity.class, bundle);
    }

    public void launchSettingChangePassActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingChangePassActivity.class, bundle);
    }
    
    /**
     * Like mPackageName, only stored and returned here, and null until set.
     */
    private String mModuleName;
    
    public void setModuleName(String module) {
        mModuleName = module;
    }
    
    public String getModuleName() {
        return mModuleName;
    }
}
