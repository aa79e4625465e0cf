/*
 * AppContext subclass that overrides every launcher and accessor with the same behaviour as its
 * parent, keeping its own copies of the package-name and module-name fields. Because each getter
 * and setter is overridden together, reads and writes on a BaseAppContext always use the subclass
 * fields, and the parent's copies stay null.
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

public class BaseAppContext extends AppContext {

    /**
     * Hides AppContext.sDefaultContext and holds a plain AppContext, not a BaseAppContext, so the
     * two names refer to two distinct default instances.
     */
    public static final AppContext sDefaultContext = new AppContext();

    protected BaseAppContext() {
        this(XApplication.getInstance());
    }

    /**
     * Implicitly calls the protected AppContext constructor, which reads
     * XApplication.getInstance(); the argument given here is not stored.
     */
    public BaseAppContext(XApplication application) {
    }

    /**
     * Separate from the parent's private field of the same name, which this class cannot see.
     */
    private String mPackageName;

    @Override
    public void setPackageName(String packag) {
        mPackageName = packag;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public void launchOrgActivity(Activity activity, Bundle bundle) {
        // As in the parent, a null bundle is replaced and need_all is forced to true on whichever
        // bundle is used.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("need_all", true);
        SystemUtils.launchActivity(activity, OrgActivity.class, bundle);
    }

    @Override
    public void launchOrgActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        // Creates an empty bundle when none is given, but adds no flags before starting the screen
        // for a result.
        if (bundle == null) {
            bundle = new Bundle();
        }
        SystemUtils.launchActivityForResult(activity, OrgActivity.class, bundle, requestCode);
    }

    @Override
    public void launchSettingActivity(Activity activity, Bundle bundle) {
        // Passes the bundle through unchanged, null included, as do the remaining launch
        // overrides.
        SystemUtils.launchActivity(activity, SettingActivity.class, bundle);
    }

    @Override
    public void launchAddressBooksActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, WQAddressBooksActivity.class, bundle);
    }

    @Override
    public void launchFunctionMarketActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, FunctionMarketActivity.class, bundle);
    }

    @Override
    public void launchSettingNewMessageNotifyActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingNewMessageNotifyActivity.class, bundle);
    }

    @Override
    public void launchSettingAboutActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingAboutActivity.class, bundle);
    }

    @Override
    public void launchTutorialTabActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, TutorialTabActivity.class, bundle);
    }

    @Override
    public void launchWebViewActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, WebViewActivity.class, bundle);
    }

    @Override
    public void launchSettingUserInfoActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingUserInfoActivity.class, bundle);
    }

    @Override
    public void launchSettingChangePassActivity(Activity activity, Bundle bundle) {
        SystemUtils.launchActivity(activity, SettingChangePassActivity.class, bundle);
    }
    
    /**
     * Shadows the parent's module-name field in the same way that mPackageName does.
     */
    private String mModuleName;
    @Override
    public void setModuleName(String module) {
        mModuleName = module;
    }
    
    @Override
    public String getModuleName() {
        return mModuleName;
    }
}
