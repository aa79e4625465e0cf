/*
 * Runs the corporate account's password recovery. getBossPhone looks up the phone number linked to
 * a corporate code, getBossVerifyCode asks for an SMS code for that phone, and resetPassword posts
 * the new password along with the code. Each call sends one request and moves the reply to the
 * Android main thread. It then parses the reply as JSON and turns its "code" field into a callback
 * on the stored view. The corporate code is echoed back in the phone and code callbacks. A
 * successful reset whose reply carries a token scoped "login" replaces the stored user session
 * before the view is told.
 */
package com.caldanor.comp_user_center.forgetpassword.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.comp_user_center.loginregister.presenter.LoginRemoteDataSource;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.LoginBean;
import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.bean.UnLoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * subscribe is empty, so the request methods need no setup call first. unSubscribe clears the
 * pending requests, and the only other state is the view reference.
 */
public class BossFindPasswordPresenter implements FindPasswordContract.BossPasswordPresenter {

    /**
     * Receives every result, always on the main thread, because each chain calls
     * observeOn(AndroidSchedulers.mainThread()) before subscribe.
     */
    private FindPasswordContract.BossPasswordView mBossPasswordView;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BossFindPasswordPresenter(FindPasswordContract.BossPasswordView bossPasswordView) {
        mBossPasswordView = bossPasswordView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Posts the phone, verify code, corporate code, transformed password and type "findPassword".
     * The view gets exactly one onResetPassword call, except when a logged-in user's logout yields
     * null.
     */
    @Override
    public void resetPassword(final String password, final String corporateCode, final String verifyCode, final String phoneNumber) {
        ArrayMap<String, String> requestMap = new ArrayMap<>();
        requestMap.put("mobilePhone", phoneNumber);
        requestMap.put("verifyCode", verifyCode);
        requestMap.put("corporateCode", corporateCode);
        // Only the result of AESUtils.sm3Encrypt goes into the map, not the password as typed.
        requestMap.put("password", AESUtils.sm3Encrypt(password));
        requestMap.put("type", "findPassword");
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://usercenter.example:8443/usercenter/dazhou/corporateUpdatePassword")
                .post()
                .params(requestMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        // The first Consumer handles a reply string. The second handles a request error, and also
        // an exception thrown inside the first Consumer, which RxJava routes to the error
        // consumer.
        mCompositeDisposable.add(builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A reply that is not valid JSON throws here and ends in the error
                        // consumer's failure message.
                        JSONObject jsonObject = new JSONObject(s);
                        // optString gives "" when "code" is missing, which falls through to the
                        // default branch.
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                //查看是否返回登录信息
                                String data = jsonObject.optString("data");
                                // For example, {"code":"0000"} reports success without touching
                                // the stored user.
                                if (TextUtils.isEmpty(data)) {
                                    mBossPasswordView.onResetPassword(true, "重置密码成功");
                                    return;
                                }
                                LoginBean loginBean = null;
                                // Parse failures are swallowed, so malformed data still counts as
                                // a successful reset without a login.
                                try {
                                    loginBean = FastJsonUtils.getObject(data, LoginBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (loginBean == null) {
                                    mBossPasswordView.onResetPassword(true, "重置密码成功");
                                    return;
                                }
                                //判断重置后，用户登录情况
                                String login = "login";
                                // TextUtils.equals is false when the scope is null or anything
                                // other than "login", and those cases only log and report success.
                                if (loginBean.accessToken != null && TextUtils.equals(login, loginBean.accessToken.scope)) {
                                    UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
                                    if (!userInfoBean.isLogin()) {
                                        // Logs in directly from the whole reply object rather than
                                        // only its data, with a null context.
                                        LoginUtil.getInstance().doLogin(null, jsonObject, false, "");
                                    }else {
                                        //判断是否有退出的方法
                                        UnLoginUserInfoBean logoutUser = null;
                                        // The current user is logged out through whichever bean
                                        // type it is. A UserInfoBean of any other type leaves
                                        // logoutUser null.
                                        if (userInfoBean instanceof AuthUserInfoBean) {
                                            AuthUserInfoBean authLoginUserInfoBean = (AuthUserInfoBean) userInfoBean;
                                            logoutUser = authLoginUserInfoBean.logout();
                                        } else if (userInfoBean instanceof LoginUserInfoBean) {
                                            LoginUserInfoBean authLoginUserInfoBean = (LoginUserInfoBean) userInfoBean;
                                            logoutUser = authLoginUserInfoBean.logout();
                                        }
                                        //未退出成功，直接返回，不提示
                                        if (logoutUser == null) {
                                            // Returning here skips onResetPassword, so the view
                                            // gets no callback for this reply.
                                            return;
                                        }
                                        //存储退出信息
                                        SpHelper.getInstance().refreshUserInfo(logoutUser);
                                        //登录账号
                                        LoginUtil.getInstance().doLogin(jsonObject);
                                    }
                                    // Reached after either login path.
                                    mBossPasswordView.onResetPassword(true, "重置密码成功");
                                } else {
                                    LogProxy.e("AAA", "accept: -----------------》登录状态下 忘记密码");
                                    //其他不处理
                                    //重置密码成功
                                    mBossPasswordView.onResetPassword(true, "重置密码成功");
                                }
                                break;
                            // These codes forward the server's "message" text. For example, "2205"
                            // shows that message, while an unlisted code such as "9999" shows the
                            // fixed failure text.
                            case "2001":
                            case "2202":
                            case "2205":
                            case "2206":
                            case "2208":
                            case "2101":
                            case "2213":
                                mBossPasswordView.onResetPassword(false, jsonObject.optString("message"));
                                break;
                            default:
                                mBossPasswordView.onResetPassword(false, "重置密码失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Network and parse failures give the same fixed text as an unknown code.
                        mBossPasswordView.onResetPassword(false, "重置密码失败");
                    }
                }));
    }

    /**
     * Requests a code for the phone with type "findPassword", but corporateCode is not sent. On
     * success the second argument of showVerifyCode is the phone, and on failure it is a message
     * text.
     */
    @Override
    public void getBossVerifyCode(final String phone, final String corporateCode) {
        mCompositeDisposable.add(LoginRemoteDataSource.getInstance().getCode(phone, "findPassword")
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                mBossPasswordView.showVerifyCode(true, phone, corporateCode);
                                break;
                            case "2001":
                            case "2201":
                            case "2202":
                            case "2204":
                            case "2209":
                            case "2210":
                            case "2401":
                            case "2404":
                            case "2609":
                            case "2602":
                                mBossPasswordView.showVerifyCode(false, jsonObject.optString("message"), corporateCode);
                                break;
                            // This code gets its own fixed text instead of the server message.
                            case "2608":
                                mBossPasswordView.showVerifyCode(false, "该账户关闭了短信登录功能", corporateCode);
                                break;
                            default:
                                // Unknown codes append the code in brackets, so "9999" gives the
                                // fixed text followed by "[9999]". The error path shows the text
                                // without a code.
                                mBossPasswordView.showVerifyCode(false, "人气太旺了[" + code + "]", corporateCode);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mBossPasswordView.showVerifyCode(false, "人气太旺了", corporateCode);
                    }
                }));
    }

    /**
     * Posts only the corporate code and expects the phone number in data.legalPhone.
     */
    @Override
    public void getBossPhone(final String corporateCode) {
        ArrayMap<String, String> requestMap = new ArrayMap<>();
        requestMap.put("corporateCode", corporateCode);
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://usercenter.example:8443/usercenter/dazhou/getCorporateMobilePhone")
                .post()
                .params(requestMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        mCompositeDisposable.add(builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                //获取到了手机号
                                JSONObject data = jsonObject.optJSONObject("data");
                                // If "data" is missing or not an object, optJSONObject gives null
                                // and this line throws, so the error consumer shows the fixed text
                                // instead.
                                String phone = data.optString("legalPhone");
                                if (TextUtils.isEmpty(phone)) {
                                    // An empty legalPhone counts as failure and passes the empty
                                    // string, so the view gets no message text in this case.
                                    mBossPasswordView.onGetPhone(false, phone, corporateCode);
                                } else {
                                    mBossPasswordView.onGetPhone(true, phone, corporateCode);
                                }
                                break;
                            default:
                                // Every code other than "0000" passes false with the server's
                                // message.
                                mBossPasswordView.onGetPhone(false, jsonObject.optString("message"), corporateCode);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mBossPasswordView.onGetPhone(false, "人气太旺了", corporateCode);
                    }
                }));
    }
}
