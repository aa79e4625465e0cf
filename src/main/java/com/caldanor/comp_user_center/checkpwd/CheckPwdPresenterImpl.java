/*
 * Sends password checks to the user-center server and turns each JSON reply into a single callback
 * on the view. Each request shows the view's progress dialog, posts the hashed password with the
 * header flag set, and delivers the reply on the Android main thread, where progress is hidden
 * before the reply is read. Every subscription goes into one CompositeDisposable that unSubscribe
 * clears, so replies arriving after the activity is destroyed are dropped.
 */
package com.caldanor.comp_user_center.checkpwd;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class CheckPwdPresenterImpl implements CheckPwdContract.CheckPwdPresenter {

    private static final String TAG = "CheckPwdPresenterImpl";
    private CheckPwdContract.CheckPwdView mView;
    /**
     * Holds every request in flight; clear disposes them but leaves the container usable for later
     * requests.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public CheckPwdPresenterImpl(CheckPwdContract.CheckPwdView mView) {
        this.mView = mView;
    }

    @Override
    public void doVerifyPwd(String pwd) {
        mView.showLoadingProgress();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The password leaves the device only as the output of AESUtils.sm3Encrypt.
        map.put("password", AESUtils.sm3Encrypt(pwd));
        mDisposables.add(builder.url("https://www.city-portal.example:8443/usercenter/dazhou/checkPassword")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        mView.hideLoadingProgress();
                        // If the reply is not valid JSON, this throws, and RxJava routes the
                        // exception to the error consumer below, which reports the generic failure
                        // text.
                        JSONObject jsonObj = new JSONObject(response);
                        String code = jsonObj.optString("code");
                        // optBoolean returns false when "data" is missing or not a boolean, so a
                        // "0000" reply without it counts as a failure.
                        boolean result = jsonObj.optBoolean("data");
                        // Code "0000" with data true is a success. Code "0000" with data false,
                        // and code "2403", show the server's message. Any other code shows a fixed
                        // wrong-password text.
                        switch (code) {
                            case "0000":
                                if (result) {
                                    mView.onVerifyPwd(true, "密码验证通过");
                                } else {
                                    mView.onVerifyPwd(false, jsonObj.optString("message"));
                                }
                                break;
                            case "2403":
                                mView.onVerifyPwd(false, jsonObj.optString("message"));
                                break;
                            default:
                                mView.onVerifyPwd(false, "密码输入错误");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse failures are reported the same way as a wrong
                        // password.
                        mView.hideLoadingProgress();
                        mView.onVerifyPwd(false, "密码输入错误");
                    }
                }));
    }

    @Override
    public void doVerifyForEmail(String phone, String pwd) {
        mView.showLoadingProgress();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("phone", phone);
        // The key here is spelled "passWord", unlike "password" in doVerifyPwd.
        map.put("passWord", AESUtils.sm3Encrypt(pwd));
        mDisposables.add(builder.url("https://www.city-portal.example:8443/usercenter/user/checkPwdForBindEmail.v.2.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        mView.hideLoadingProgress();
                        JSONObject jsonObj = new JSONObject(response);
                        String code = jsonObj.optString("code");
                        switch (code) {
                            case "0000":
                                if (TextUtils.equals("0000", code)) {
                                    JSONObject data = jsonObj.optJSONObject("data");
                                    // Only a checkPWD of 1 is a success; a missing field reads as
                                    // 0 and counts as a wrong password.
                                    int checkPWD = data.optInt("checkPWD");
                                    String isBinding = data.optString("isBinding");
                                    // When StringUtil.isValidate accepts the value, it is replaced
                                    // by "0".
                                    if (StringUtil.isValidate(isBinding)) {
                                        isBinding = "0";
                                    }

                                    if (checkPWD == 1) {
                                        Bundle categoryBund = new Bundle();
                                        categoryBund.putString("isBinding", isBinding);
                                        categoryBund.putString("email", data.optString("email"));
                                        // new_mail is added only when isBinding is "3"; for
                                        // example, an isBinding of "1" gives a Bundle holding only
                                        // isBinding and email.
                                        if (TextUtils.equals(isBinding, "3")) {
                                            categoryBund.putString("new_mail", data.optString("newEmail"));
                                        }
                                        mView.onVerify4Email(true, "密码正确", categoryBund);
                                    } else {
                                        mView.onVerify4Email(false, "密码错误", null);
                                    }
                                }
                                break;
                            case "2403":
                            // Codes 2403 and 2001 both show the server's message; the view
                            // receives a null Bundle on every failure.
                            case "2001":
                                mView.onVerify4Email(false, jsonObj.optString("message"), null);
                                break;
                            default:
                                mView.onVerify4Email(false, "密码错误", null);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoadingProgress();
                        mView.onVerify4Email(false, "密码错误", null);
                    }
                }));
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Disposes all pending requests so no callback reaches a destroyed view; the activity
        // calls this from onDestroy.
        mDisposables.clear();
    }
}
