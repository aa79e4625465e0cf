/*
 * Receives WeChat callbacks through the inherited handler; for responses of type 19, it also casts
 * them to the mini-program launch response and logs its `extMsg`.
 */
package com.caldanor.icity.dazhousc.wxapi;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    private static final String TAG = "WXEntryActivity";
    @Override
    public void onResp(BaseResp resp) {
        // The parent handles every response first, so logging never replaces the default handling.
        super.onResp(resp);
        if (resp.getType() == 19) {
            Log.d(TAG, "onResp: " + ((WXLaunchMiniProgram.Resp)resp).extMsg);
        }
    }
}
