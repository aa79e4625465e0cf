/*
 * Runs password recovery for a personal account. getVerifyCode asks for an SMS code for the
 * account, and resetPassword posts the phone, code and new password. Both show the view's loading
 * dialog before the request and hide it once a reply or error arrives. They then map the reply's
 * "code" field to a view callback on the main thread. A successful reset whose reply holds a token
 * scoped "login" replaces the stored session, logging in afresh with view.getViewContext().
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
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class FindPasswordPresenter implements FindPasswordContract.Presenter {
    /**
     * Supplies the loading dialog, the result callbacks and the Context used for login. subscribe
     * and unSubscribe are empty, so this is the only state.
     */
    private FindPasswordContract.View view;

    public FindPasswordPresenter(FindPasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * On "0000" the account is passed back as the second argument of onGetCode, and otherwise a
     * message text is passed.
     */
    @Override
    public void getVerifyCode(final String account) {
        view.showLoadingDialog();
        LoginRemoteDataSource.getInstance().getCode(account, "findPassword")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                view.onGetCode(true, account);
                                break;
                            case "2002":
                            case "2001":
                            case "2201":
                            case "2204":
                            case "2209":
                            case "2210":
                            case "2401":
                            case "2404":
                            case "2608":
                            case "2609":
                                view.onGetCode(false, jsonObject.optString("message"));
                                break;
                            default:
                                view.onGetCode(false, "验证码发送失败");
                                break;
                        }
                        // Hiding after the switch closes the dialog for every branch, default
                        // included. If the JSON parse throws, this line is skipped and the error
                        // consumer hides the dialog instead.
                        view.hideLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.hideLoadingDialog();
                        view.onGetCode(false, "验证码发送失败");
                    }
                });
    }

    /**
     * Sends the same form as BossFindPasswordPresenter.resetPassword but without a corporate code.
     * The first argument of onResetPassword is false on every call here, and the second is the
     * success flag.
     */
    @Override
    public void resetPassword(final String phone, final String newPassword, String code) {
        view.showLoadingDialog();
        ArrayMap<String, String> requestMap = new ArrayMap<>();
        requestMap.put("mobilePhone", phone);
        requestMap.put("verifyCode", code);
        requestMap.put("password", AESUtils.sm3Encrypt(newPassword));
        requestMap.put("type", "findPassword");
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://usercenter.example:8443/usercenter/dazhou/updatePassword")
                .post()
                .params(requestMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Hiding first closes the dialog even on the early returns below,
                        // including the silent return after a failed logout.
                        view.hideLoadingDialog();
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                //查看是否返回登录信息
                                String data = jsonObject.optString("data");
                                // For example, {"code":"0000","data":""} reports success with no
                                // session change.
                                if (TextUtils.isEmpty(data)) {
                                    view.onResetPassword(false, true, "重置密码成功");
                                    return;
                                }
                                // A data value that LoginBean cannot parse is logged and treated
                                // like empty data.
                                LoginBean loginBean = null;
                                try {
                                    loginBean = FastJsonUtils.getObject(data, LoginBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (loginBean == null) {
                                    view.onResetPassword(false, true, "重置密码成功");
                                    return;
                                }
                                //判断重置后，用户登录情况
                                String login = "login";
                                // Only the exact scope "login" changes the session, and a null
                                // scope goes to the else branch.
                                if (TextUtils.equals(login, loginBean.accessToken.scope)) {
                                    UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
                                    if (!userInfoBean.isLogin()) {
                                        // When no user is logged in, the whole reply is handed to
                                        // doLogin together with the view's context.
                                        LoginUtil.getInstance().doLogin(view.getViewContext(), jsonObject, false, "");
                                    }else {
                                        //判断是否有退出的方法
                                        UnLoginUserInfoBean logoutUser = null;
                                        // The logged-in user is logged out by bean type, and any
                                        // other UserInfoBean type leaves logoutUser null.
                                        if (userInfoBean instanceof AuthUserInfoBean) {
                                            AuthUserInfoBean authLoginUserInfoBean = (AuthUserInfoBean) userInfoBean;
                                            logoutUser = authLoginUserInfoBean.logout();
                                        } else if (userInfoBean instanceof LoginUserInfoBean) {
                                            LoginUserInfoBean authLoginUserInfoBean = (LoginUserInfoBean) userInfoBean;
                                            logoutUser = authLoginUserInfoBean.logout();
                                        }
                                        //未退出成功，直接返回，不提示
                                        if (logoutUser == null) {
                                            // The view gets no onResetPassword call for this
                                            // reply, although the dialog is already hidden.
                                            return;
                                        }
                                        //存储退出信息
                                        SpHelper.getInstance().refreshUserInfo(logoutUser);
                                        //登录账号
                                        LoginUtil.getInstance().doLogin(jsonObject);
                                    }
                                    view.onResetPassword(false, true, "重置密码成功");
                                } else {
                                    LogProxy.e("AAA", "accept: -----------------》登录状态下 忘记密码");
                                    //其他不处理
                                    //重置密码成功
                                    view.onResetPassword(false, true, "重置密码成功");
                                }
                                break;
                            // Listed codes show the server's "message", for example "2208", while
                            // unlisted codes fall to the fixed failure text.
                            case "2001":
                            case "2202":
                            case "2205":
                            case "2206":
                            case "2208":
                            case "2101":
                            case "2213":
                                view.onResetPassword(false, false, jsonObject.optString("message"));
                                break;
                            default:
                                view.onResetPassword(false, false, "重置密码失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Covers network errors and exceptions thrown while handling a reply, such
                        // as invalid JSON.
                        throwable.printStackTrace();
                        view.hideLoadingDialog();
                        view.onResetPassword(false, false, "重置密码失败");
                    }
                });
    }
}
