/*
 * Handles the step after an SMS check, where the user sets a new password without giving the old
 * one. doModifyPwd asks LoginRemoteDataSource.doModifyPwd with an empty old password, which sends
 * an empty oldPassWord and the MD5 of the new one. It then maps the reply code on the main thread
 * to a success flag and message for the view. The subscription is not kept, and doVerifyStatus,
 * subscribe and unSubscribe do nothing.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.mmkv.SpHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class MsgChangeNextPresenter implements LoginContract.MsgChangePwdNextPresenter {

    private static String TAG = "MsgChangeNextPresenter";
    private LoginRemoteDataSource dataSource;
    private LoginContract.MsgChangePwdNextView msgChangeNextView;

    private SpHelper spHelper = SpHelper.getInstance();

    public MsgChangeNextPresenter(LoginContract.MsgChangePwdNextView msgChangeNextView) {
        this.msgChangeNextView = msgChangeNextView;
        dataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void doVerifyStatus(String checkCode) {

    }

    @Override
    public void doModifyPwd(String pwd) {
        // The empty first argument makes the data source send "" as oldPassWord instead of a hash.
        dataSource.doModifyPwd("", pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        switch (jsonObject.optString("code")) {
                            // The success message is fixed text; the server's message is not used.
                            case "0000":
                                msgChangeNextView.handleSetPwd(true, "密码修改成功");
                                break;
                            // Only these four codes show the server's message; optString yields ""
                            // if the reply has none.
                            case "2001":
                            case "0003":
                            case "2215":
                            case "2403":
                                msgChangeNextView.handleSetPwd(false, jsonObject.optString("message"));
                                break;
                            // Any other code, including a reply with no code, shows the fixed
                            // failure text.
                            default:
                                msgChangeNextView.handleSetPwd(false, "密码修改失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached on transport errors and on replies that fail JSON parsing in the
                        // success consumer.
                        msgChangeNextView.handleSetPwd(false, "密码修改失败");
                    }
                });
    }
}
