/*
 * Logs in with WeChat through the Umeng SDK. request() checks that WeChat is installed and asks
 * UMShareAPI for the user's platform info. onComplete stores that map and passes it to
 * checkWeChatBind, which posts the unionid and stored DEVICE_ID to the user center's custLogin.
 * Code 0000 logs in and closes LoginRegisterActivity, 2002 opens WeChatBindActivity for result,
 * and other codes show a toast. onActivityResult hands results to UMShareAPI, so the host activity
 * has to call it for the SDK to see the WeChat callback.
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
import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONObject;

public class WeChatBindCenter implements IActivityResult {
    /**
     * Request code used by onCheckBind when it starts WeChatBindActivity.
     */
    public static final int REQUEST_WECHAT_BIND_PHONE_CODE = 9527;
    private UMShareAPI umShareAPI;
    private Activity activity;
    /**
     * Holds the last user-info map from onComplete; onCheckBind copies each of its entries into
     * the bind Intent.
     */
    private Map<String,String> weChatMap;

    public WeChatBindCenter(Activity activity){
        if (umShareAPI == null) {
            umShareAPI = UMShareAPI.get(activity);
        }
        this.activity = activity;
    }


    @Override
    public void request() {
        // Without WeChat installed the flow stops here with a toast, before any dialog is shown.
        if (!umShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            UIToolKit.getInstance().showToastShort(activity, "未安装微信");
            return;
        }
        CountlyUtil.getInstance().markPointWithoutMap("quanguo_signin_dxlogin_wxclick");

        // The listener callbacks run as the SDK reports progress: onStart shows the dialog, and
        // onError or onCancel hide it.
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map == null) {
                    return;
                }
                weChatMap = map;
                checkWeChatBind(map);
                // The new config goes on a fresh UMShareAPI lookup (the local shadows the field)
                // and only affects later getPlatformInfo calls, not the one just completed.
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI umShareAPI = UMShareAPI.get(activity);
                umShareAPI.setShareConfig(config);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                hideLoading();
                UIToolKit.getInstance().showToastShort(activity, "授权失败：" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                hideLoading();
                UIToolKit.getInstance().showToastShort(activity, "取消授权");
            }
        });
    }
    /**
     * Only a BaseActivity gets a dialog; unlike the Alipay classes there is no
     * LoginRegisterActivity branch.
     */
    private void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }
    private void checkWeChatBind(Map<String, String> map) {
        showLoading();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        // weixinId is the map's unionid value, which is null when the key is absent.
        arrayMap.put("weixinId", map.get("unionid"));

        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://usercenter.example:8443/usercenter/dazhou/custLogin")
                .params(arrayMap)
                .post()
                .executeForJson()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // The dialog is hidden before the switch, so the repeated hideLoading
                        // calls in each case just hide it again.
                        hideLoading();
                        switch (jsonObject.optString("code")) {
                            case "0000":
                                hideLoading();
                                UIToolKit.getInstance().showToast(activity, "微信登录成功");
                                CountlyUtil.getInstance().markPointWithInfo("wechatLogIn");
                                CountlyUtil.getInstance().markPointWithInfo("successLogIn");
                                LoginUtil.getInstance().doLogin(activity, jsonObject, false, null);
                                goBack();
                                break;
                            // WeChat needs binding on code 2002; the Alipay flow uses 2001.
                            // weChat=true and the unionid go to the bind screen, started with
                            // request code 996.
                            case "2002":
                                hideLoading();
                                //跳到绑定手机号界面
                                Intent intent = new Intent(activity, WeChatBindActivity.class);
                                intent.putExtra("weChat",true);
                                intent.putExtra("unionId",map.get("unionid"));
                                activity.startActivityForResult(intent, 996);
                                break;
                            default:
                                hideLoading();
                                UIToolKit.getInstance().showToast(activity, "微信登录失败");
                                break;
                        }


                    }
                }, new Consumer<Throwable>() {
                    // Errors reach onCheckBind with isSuccess false, so only its toast branch
                    // runs.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        onCheckBind(false, true, "人气太旺了");
                    }
                });
    }

    /**
     * Three outcomes. Success with no binding closes the screen. Success needing binding forwards
     * every weChatMap entry to WeChatBindActivity. Failure toasts msg. For example, (false, true,
     * "人气太旺了") only shows that toast.
     */
    private void onCheckBind(boolean isSuccess, boolean needBind, String msg) {
        if (isSuccess && !needBind) {
            goBack();
        } else if (isSuccess) {
            Intent intent = new Intent(activity, WeChatBindActivity.class);
            for (Map.Entry<String, String> entry : weChatMap.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            activity.startActivityForResult(intent, REQUEST_WECHAT_BIND_PHONE_CODE);
        } else {
            UIToolKit.getInstance().showToast(activity, msg);
        }
    }

    /**
     * Forwards the request code, result code and data unchanged to UMShareAPI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        umShareAPI.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Closes the screen only when the host is a LoginRegisterActivity.
     */
    private void goBack() {
        if (activity instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) activity).goBack();
        }
    }
}
