/*
 * Drives password login for personal and corporate accounts through LoginRemoteDataSource, whose
 * passwordLogin and bossLogin emit already-parsed JSON. Both methods share one result mapping.
 * "0000" stores the session through LoginUtil with the stored context, reports success and records
 * an analytics event. "2008" reports a fixed message, the listed codes report the server message,
 * and anything else reports a generic failure. Both paths report through the same onLogin callback
 * on the main thread, so the view cannot tell which kind of login answered.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.content.Context;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class LoginPasswordPresenterImpl implements LoginContract.LoginPasswordPresenter {

    private LoginContract.LoginPasswordView loginPasswordView;
    private Context context;
    /**
     * Taken from the singleton once in the constructor and shared by both login methods.
     */
    private LoginRemoteDataSource loginRemoteDataSource;

    public LoginPasswordPresenterImpl(LoginContract.LoginPasswordView loginPasswordView, Context context) {
        this.loginPasswordView = loginPasswordView;
        this.context = context;
        loginRemoteDataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Forwards all five arguments unchanged, with channel in the alias slot. A transport or parse
     * error prints its stack trace and is reported as a generic failure.
     */
    @Override
    public void doLogin(String phone, String psw, String areaCode, String imei, String channel) {

        loginRemoteDataSource.passwordLogin(phone, psw, areaCode, imei, channel).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject result) throws Exception {
                String code = result.optString("code");

                switch (code) {

                    case "0000":// 登录成功
                        // The session is stored before onLogin(true), so the view already sees a
                        // logged-in user; the analytics event is marked last.
                        LoginUtil.getInstance().doLogin(context, result, false, null);
                        loginPasswordView.onLogin(true, "登录成功");
                        CountlyUtil.getInstance().markPointWithInfo("personPasswordLogIn");
                        break;
                    case "2008":
                        loginPasswordView.onLogin(false, "用户注销中");
                        break;
                    case "2001":
                    case "2202":
                    case "2205":
                    case "2206":
                    case "2208":
                    case "2213":
                    case "2401":
                    case "2402":
                    case "2403":
                        // These codes pass the server's own message through, while unlisted codes
                        // fall to the generic failure text.
                        loginPasswordView.onLogin(false, result.optString("message"));
                        break;

                    default:
                        loginPasswordView.onLogin(false, "登录失败");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loginPasswordView.onLogin(false, "登录失败");
            }
        });

    }

    /**
     * The corporate credit number travels in the data source's phone slot. Unlike doLogin, a
     * transport error is reported without printing the stack trace, and success marks
     * "bossPasswordLogIn".
     */
    @Override
    public void bossLogin(String corpCreditNo, String pwd) {
        loginRemoteDataSource.bossLogin(corpCreditNo, pwd).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject result) throws Exception {
                String code = result.optString("code");
                switch (code) {

                    case "0000":
                        LoginUtil.getInstance().doLogin(context, result, false, null);
                        loginPasswordView.onLogin(true, "登录成功");
                        CountlyUtil.getInstance().markPointWithInfo("bossPasswordLogIn");
                        break;
                    case "2008":
                        loginPasswordView.onLogin(false, "用户注销中");
                        break;
                    case "2001":
                    case "2202":
                    case "2205":
                    case "2206":
                    case "2208":
                    case "2213":
                    case "2401":
                    case "2402":
                    case "2403":
                        loginPasswordView.onLogin(false, result.optString("message"));
                        break;

                    default:
                        loginPasswordView.onLogin(false, "登录失败");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

                loginPasswordView.onLogin(false, "登录失败");
            }
        });
    }
}
