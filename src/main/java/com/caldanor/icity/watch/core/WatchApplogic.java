/*
 * Extends the base delayed-work startup: after the base work runs, it logs only when the stored
 * privacy-agreement flag is true, which defaults to false.
 */
package com.caldanor.icity.watch.core;

import com.caldanor.api.BaseAppLogic;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;

public class WatchApplogic extends BaseAppLogic {
    private final static String TAG = "WatchApplogic";

    @Override
    public void initDelayWorkThread() {
        super.initDelayWorkThread();
        boolean isPrivacy = SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false);
        if (isPrivacy) {
            LogProxy.e(TAG, "initDelayWorkThread");

        }
    }

}
