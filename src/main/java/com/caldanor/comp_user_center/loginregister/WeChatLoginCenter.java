/*
 * Drives WeChat sign-in through the Umeng share SDK. request() checks that WeChat is installed,
 * logs a click event and asks the SDK for the user's WeChat profile, and the unionid from that
 * profile is posted to the custLogin endpoint. The server's code decides the outcome: 0000 logs
 * the user in and closes the login screen, 2002 opens WeChatBindActivity to link a phone account,
 * and anything else shows a failure toast. The host activity must forward its onActivityResult
 * here so the SDK can finish its authorization round-trip.
 */
package com.caldanor.comp_user_center.loginregister;

import android.app.Activity;
import android.content.Intent;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.WeChatBindActivity;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class WeChatLoginCenter implements IActivityResult {
    /**
     * Request code that onCheckBind uses when it starts the bind screen.
     */
    public static final int REQUEST_WECHAT_BIND_PHONE_CODE = 9527;
    private UMShareAPI umShareAPI;
    private Activity activity;
    /**
     * Profile map from the last successful authorization. onCheckBind copies every entry of it
     * into the bind intent, so it must be set before that runs.
     */
    private Map<String, String> weChatMap;

    /**
     * Only stores the activity and the SDK handle; no SDK call happens until request().
     */
    public WeChatLoginCenter(Activity activity){
        if (umShareAPI == null){
            umShareAPI = UMShareAPI.get(activity);
        }
        this.activity  = activity;
    }
    @Override
    public void request() {
        // When WeChat is absent, stops with a short toast before any authorization or event
        // logging.
        if (!umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)){
            UIToolKit.getInstance().showToastShort(activity,"未安装微信");
            return;
        }
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_signin_dxlogin_wxclick");
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The loading dialog shows when auth starts. onError and onCancel hide it, while
                // onComplete leaves it up for checkWeChatBind to manage.
                showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // A null map ends the flow here without hiding the loading dialog.
                if (map == null) return;
                weChatMap = map;
                checkWeChatBind(map);
                // After a profile fetch, the SDK config is switched so that later getPlatformInfo
                // calls ask for authorization again.
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(activity).setShareConfig(config);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                hideLoading();
                UIToolKit.getInstance().showToastShort(activity,"授权失败："+throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                hideLoading();
                UIToolKit.getInstance().showToastShort(activity,"取消授权");
            }
        });
    }
    /**
     * The progress dialog is shown only when the host is a BaseActivity; other hosts get no
     * indicator.
     */
    private void showLoading(){
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).showProgressDialog();
        }
    }
    private void hideLoading(){
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).hideProgressDialog();
        }
    }

    /**
     * 用微信unionid校验是否已绑定账号
     * @param map
     */
    private void checkWeChatBind(Map<String,String> map){
        showLoading();
        ArrayMap<String, String> params = new ArrayMap<>();
        // The server receives the stored device id and the WeChat unionid. The reply is observed
        // on the main thread, so the branches below can touch the UI directly.
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        params.put("weixinId", map.get("unionid"));
        new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.city-portal.example:8443/usercenter/region/custLogin").params(params).post().executeForJson()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            hideLoading();
            String code = result.optString("code");
            // Example: a reply with code "2002" opens the bind screen with the unionid. A missing
            // code becomes an empty string from optString and falls through to the failure toast.
            switch (code){
                case "0000":
                    hideLoading();
                    UIToolKit.getInstance().showToast(activity,"微信登录成功");
                    CountlyUtil.getInstance().markPointWithInfo("wechatLogIn");
                    CountlyUtil.getInstance().markPointWithInfo("successLogIn");
                    // doLogin consumes the whole JSON reply before goBack closes the login screen.
                    LoginUtil.getInstance().doLogin(activity, result, false, null);
                    goBack();
                    break;
                case "2002":
                    hideLoading();
                    Intent intent = new Intent(activity, WeChatBindActivity.class);
                    intent.putExtra("weChat",true);
                    intent.putExtra("unionId",map.get("unionid"));
                    activity.startActivityForResult(intent, 996);
                    break;
                default:
                    hideLoading();
                    UIToolKit.getInstance().showToast(activity,"微信登录失败");
                    break;
            }

        }, throwable -> {
            hideLoading();
            // A network or parse error goes through onCheckBind with success false, so only the
            // message toast is shown.
            onCheckBind(false, true, "人气太旺了");
        });
    }

    /**
     * 根据校验结果返回、跳转绑定页或提示信息
     * @param success 校验结果是否成功
     * @param isBind 为true时跳转绑定页
     * @param msg 提示信息
     */
    private void onCheckBind(boolean success, boolean isBind, String msg){
        // There are three outcomes. Success without bind goes back. Success with bind opens the
        // bind screen, carrying every profile entry as a string extra. Failure shows msg.
        if (success && !isBind){
            goBack();
        }else if (success){
            Intent intent = new Intent(activity, WeChatBindActivity.class);
            for (Map.Entry<String, String> stringStringEntry : weChatMap.entrySet()) {
                intent.putExtra(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            activity.startActivityForResult(intent,REQUEST_WECHAT_BIND_PHONE_CODE);
        }else{
            UIToolKit.getInstance().showToast(activity,msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the SDK whatever the request code, so the SDK can deliver its
        // authorization callback.
        umShareAPI.onActivityResult(requestCode,resultCode,data);
    }
    private void goBack(){
        // Only a LoginRegisterActivity host is closed; any other host stays open.
        if (activity instanceof LoginRegisterActivity){
            ((LoginRegisterActivity)activity).goBack();
        }
    }
}
