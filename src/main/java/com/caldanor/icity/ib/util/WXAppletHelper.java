/*
 * Launches a WeChat mini program through the WeChat OpenSDK and reports the outcome to an optional
 * callback. When WeChat is not installed it shows a toast and returns; otherwise it calls
 * onResponse with the result of sendReq, and onException when anything throws.
 */
package com.caldanor.icity.ib.util;

import android.content.Context;
import android.text.TextUtils;

import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;

public class WXAppletHelper {

    public static final String KEY_TAG = "tag";
    public static final String KEY_APPLET_ID = "appletId";
    public static final String TYPE_WX_APPLET = "applet";
    public static final String KEY_PATH = "path";

    /**
     * 启动微信小程序
     */
    public static void startWXApplet(Context context, String appletId, String path, String appletType, AppletCallback callback) {
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
            // When WeChat is missing the callback is never called, so callers can't tell this case
            // apart from getting no response.
            if (!wxapi.isWXAppInstalled()) {
                IcityToast.getInstance().showToastShort(context, ResourcesUtil.getString(context, R.string.base_no_install));
                return;
            }
            if (wxapi.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req appletReq = new WXLaunchMiniProgram.Req();
                appletReq.userName = appletId; // 小程序原始ID
                appletReq.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

                // Any appletType other than '1' or '2', null included, launches type 0.
                if (TextUtils.equals("1", appletType)) {
                    appletReq.miniprogramType = 1;// 可选参数, 测试版
                }else if (TextUtils.equals("2", appletType)) {
                    appletReq.miniprogramType = 2;// 可选参数， 体验版
                }else{
                    appletReq.miniprogramType = 0;// 可选参数， 正式版
                }

                // sendReq reports only whether the request was handed to WeChat, not whether the
                // mini program opened.
                boolean res = wxapi.sendReq(appletReq);
                if (callback != null) {
                    callback.onResponse(res);
                }
            }
        }catch (Exception e){
            if (callback != null) {
                callback.onException();
            }
        }
    }

    public interface AppletCallback {
        void onResponse(boolean result) throws JSONException;
        void onException();
    }
}
