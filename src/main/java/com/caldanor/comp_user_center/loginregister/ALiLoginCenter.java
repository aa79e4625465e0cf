/*
 * Logs in with Alipay. request() shows a dialog and fetches Alipay app info. authAliPay signs an
 * auth string and runs AuthTask on an io thread. On success onAuthResult posts the Alipay user id
 * and the stored DEVICE_ID to the user center's custLogin. Code 0000 logs the user in through
 * LoginUtil, records two analytics points and closes LoginRegisterActivity. Code 2001 opens
 * WeChatBindActivity for result. Any other code, or an error, shows a failure toast. The dialog
 * shown in request() stays visible across all three steps until one of these outcomes hides it.
 */
package com.caldanor.comp_user_center.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alipay.sdk.app.AuthTask;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.activity.WeChatBindActivity;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.alipay.OrderInfoUtil2_0;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

public class ALiLoginCenter {
    /**
     * Request code for WeChatBindActivity started at the 2001 branch; the bind result arrives
     * under it in the host activity's onActivityResult.
     */
    public static final int REQUEST_ALI_BIND_PHONE_CODE = 996;
    private Activity activity;


    public ALiLoginCenter(Activity activity) {
        this.activity = activity;
    }


    /**
     * Same dialog selection as hideLoading: BaseActivity first, then LoginRegisterActivity,
     * otherwise nothing.
     */
    private void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        } else if (activity instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) activity).showProgressDialog();
        }
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        } else if (activity instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) activity).hideProgressDialog();
        }
    }

    public void request() {
        // 阿里支付授权登录
        showLoading();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // POSTs an empty JSON body; a 0000 reply carries the AlipayInfo in its data field.
        builder.url("https://usercenter.example:8443/usercenter/alipayAuth/getAlipayAuthInfo")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(0);
        builder.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // A malformed body throws here, and RxJava sends that to the error consumer,
                    // which hides the dialog.
                    JSONObject responseJson = new JSONObject(s);
                    String code = responseJson.optString("code");
                    switch (code) {
                        case "0000":
                            // The dialog is kept open, since authorization and the login request
                            // still follow.
                            authAliPay(FastJsonUtils.getObject(responseJson.optString("data"), AlipayInfo.class));
                            break;
                        // Any code other than 0000, including an empty one, stops the flow here.
                        default:
                            hideLoading();
                            UIToolKit.getInstance().showToast(activity, "获取支付宝信息失败");
                            break;
                    }
                }, e -> {
                    e.printStackTrace();
                    hideLoading();
                    UIToolKit.getInstance().showToast(activity, "获取支付宝信息失败");
                });
    }

    private void authAliPay(AlipayInfo alipayInfo) {
        LogProxy.i("ALiLoginCenter", "authAliPay: " + alipayInfo);
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(alipayInfo.pid, alipayInfo.appID, "20141225xxxx", true);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
        // The signature is computed over the same map that produced orderParam and appended after
        // "&".
        String orderInfo = orderParam + "&" + OrderInfoUtil2_0.getSign(authInfoMap, alipayInfo.rsa2PrivateKey, true);
        LogProxy.i("ALiLoginCenter", "authAliPay: " + orderInfo);
        // authV2 blocks until Alipay answers, so it runs on Schedulers.io(); the result is handled
        // on the main thread.
        Observable.create(emitter -> {
            AuthTask authTask = new AuthTask(activity);
            Map<String, String> result = authTask.authV2(orderInfo, true);
            emitter.onNext(new AuthResult(result, true));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AuthResult authResult = (AuthResult) o;
                    // Both checks must hold: status "9000" and result code "200". Any other pair
                    // ends with a failure toast.
                    if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        onAuthResult(authResult);
                    } else {
                        // 其他状态值则为授权失败
                        hideLoading();
                        UIToolKit.getInstance().showToast(activity, "获取支付宝信息失败");
                    }
                }, e -> {
                    // Errors from AuthTask end the flow the same way as a rejected status.
                    e.printStackTrace();
                    hideLoading();

                    UIToolKit.getInstance().showToast(activity, "获取支付宝信息失败");
                });
    }

    /**
     * Second request of the login: trades the Alipay user id for a session from the user center.
     */
    private void onAuthResult(AuthResult authResult) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        // The Alipay user id goes under alipayId; the WeChat flow posts to the same endpoint with
        // weixinId instead.
        params.put("alipayId", authResult.getUserId());
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        builder.url("https://usercenter.example:8443/usercenter/dazhou/custLogin")
                .post()
                .params(params)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(0);
        builder.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject responseJson = new JSONObject(s);
                    String code = responseJson.optString("code");
                    switch (code) {
                        case "0000":
                            // The dialog is hidden before doLogin so it does not remain over the
                            // next screen.
                            hideLoading();
                            UIToolKit.getInstance().showToast(activity, "支付宝登录成功");
                            // doLogin receives the whole response object, not just its data field.
                            LoginUtil.getInstance().doLogin(activity, responseJson, false, null);
                            CountlyUtil.getInstance().markPointWithInfo("aliLogIn");
                            CountlyUtil.getInstance().markPointWithInfo("successLogIn");

                            // The screen closes only when the activity is a LoginRegisterActivity.
                            goBack();
                            break;
                        // Code 2001 needs a phone binding: the Alipay user id travels under
                        // unionId, the same key the WeChat flow uses, and weChat=false marks the
                        // source as Alipay.
                        case "2001":
                            // 跳到绑定手机号界面
                            hideLoading();
                            Intent intent = new Intent(activity, WeChatBindActivity.class);
                            intent.putExtra("weChat", false);
                            intent.putExtra("unionId", authResult.getUserId());

                            // The bind screen's result goes to the host activity under
                            // REQUEST_ALI_BIND_PHONE_CODE.
                            activity.startActivityForResult(intent, REQUEST_ALI_BIND_PHONE_CODE);
                            break;
                        default:
                            hideLoading();
                            UIToolKit.getInstance().showToast(activity, "支付宝登录失败");
                            break;
                    }
                }, e -> {
                    // Network or parse failures of the login request end with the same failure
                    // toast as a rejected code.
                    e.printStackTrace();
                    hideLoading();
                    UIToolKit.getInstance().showToast(activity, "支付宝登录失败");
                });
    }


    /**
     * With any other activity type nothing is closed.
     */
    private void goBack() {
        if (activity instanceof LoginRegisterActivity) {
            ((LoginRegisterActivity) activity).goBack();
        }
    }

}
