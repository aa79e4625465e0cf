/*
 * Runs the two one-tap carrier login flows: a plain login, and a bind that also sends profile
 * fields taken from a caller-supplied map. Each method builds a form map from the caller's token
 * and operator, the stored device id and the stored upload city code. It POSTs that map with
 * headers, parses the JSON reply on the main thread and reports the outcome to the view held in
 * loginView. On code "0000" both flows first hand the reply and the shared context to
 * LoginUtil.doLogin. The subscriptions are not kept, and subscribe and unSubscribe do nothing.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录-绑定的Presenter实现
 */
public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    /**
     * Used only when a reply succeeds, as the first argument to LoginUtil.doLogin in both flows.
     */
    private Context context;
    /**
     * Receives every outcome of both requests, success, server error code or transport failure, on
     * the main thread.
     */
    private LoginContract.LoginView loginView;

    public LoginPresenterImpl(Context context, LoginContract.LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void doQuickLogin(String token, String operator) {
        // Four form fields: the device id read from the "DEVICE_ID" preference, the caller's token
        // and operator, and the city code taken from the stored user info bean.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        map.put("token", token);
        map.put("operator", operator);
        map.put("locationCityCode", SpHelper.getInstance().getUserInfoBean().getRealCityCodeForUpLoad());
        // The reply is switched to the main thread, so the view callbacks below run there and can
        // touch UI directly.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://app.example:8443/usercenter/oneClickLogin/oneClickLogin")
                .params(map)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        // optString returns "" when "code" is missing, so a reply without a code
                        // falls through to the default branch.
                        switch (jsonObject.optString("code")) {
                            case "0000": // 一键登录成功
                                // The reply goes to LoginUtil.doLogin before the view hears of
                                // success, so login handling has already run when
                                // onQuickLoginResult(true, "") fires.
                                LoginUtil.getInstance().doLogin(context, jsonObject, false, null);
                                loginView.onQuickLoginResult(true, "");
                                break;
                            // These three codes are passed through as the message, so the view can
                            // tell them apart; any other code reports an empty message, like a
                            // transport failure.
                            case "2202":
                                loginView.onQuickLoginResult(false, "2202");
                                break;
                            case "0013":
                                loginView.onQuickLoginResult(false, "0013");
                                break;
                            case "2008":
                                loginView.onQuickLoginResult(false, "2008");
                                break;
                            default:
                                loginView.onQuickLoginResult(false, "");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Also reached when the reply is not valid JSON, because RxJava sends an
                        // exception thrown in the success consumer to this error consumer.
                        loginView.onQuickLoginResult(false, "");
                    }
                });
    }

    @Override
    public void doQuickBind(String token, final Map<String, String> userInfo, String operator) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        params.put("token", token);
        params.put("operator", operator);
        params.put("locationCityCode", SpHelper.getInstance().getUserInfoBean().getRealCityCodeForUpLoad());

        // Profile fields come from the keys "openid", "name", "iconurl" and "unionid"; userInfo
        // must not be null, and an absent key puts a null value into the form.
        params.put("openId", userInfo.get("openid"));
        params.put("nickName", userInfo.get("name"));
        params.put("vxHeadImgUrl", userInfo.get("iconurl"));
        params.put("unionId", userInfo.get("unionid"));

        // Same builder chain as the login request, posted to the bind endpoint with the extended
        // form.
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://app.example:8443/usercenter/wechat/oneClickBind")
                .params(params)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        switch (jsonObject.optString("code")) {
                            // Unlike quick login, which passes null as the last doLogin argument,
                            // bind passes an empty string.
                            case "0000": // 一键绑定成功
                                // 登录数据初始化
                                LoginUtil.getInstance().doLogin(context, jsonObject, false, "");
                                loginView.onQuickBindResult(true);
                                break;
                            default:
                                // The bind result carries only a boolean, so the view cannot tell
                                // which server code caused a failure.
                                loginView.onQuickBindResult(false);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors and unparseable replies both report a plain failure.
                        loginView.onQuickBindResult(false);
                    }
                });
    }
}
