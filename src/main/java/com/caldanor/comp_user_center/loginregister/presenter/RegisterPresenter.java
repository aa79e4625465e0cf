/*
 * Checks on the server whether a phone number already has an account, and whether that account has
 * a password. The request is built directly with ICityRequestBuilder rather than through
 * LoginRemoteDataSource. The reply is parsed on the main thread into a three-argument
 * onVerifyUserExist call. The subscription is not kept, and subscribe and unSubscribe do nothing.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class RegisterPresenter implements LoginContract.RegisterPresenter {

    private static final String TAG = "RegisterPresenter";
    private LoginRemoteDataSource dataSource;
    private LoginContract.RegisterView registerView;

    public RegisterPresenter(LoginContract.RegisterView registerView) {
        this.registerView = registerView;
        dataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void verifyUserExist(String mobilePhone) {
        // The only form field is the phone number, sent unencrypted and with no device id.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mobilePhone);
        new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://app.example:8443/usercenter/dazhou/checkUserExist")
                .params(map)
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        switch (jsonObject.optString("code")) {
                            // Code "0000" means the account exists; "data" holds the password
                            // flag.
                            case "0000":
                                // optInt gives 0 when "data" is missing or not numeric, so only a
                                // value of 1 reports a password; for example data 0 gives false.
                                boolean pwdExist = jsonObject.optInt("data", 0) == 1;
                                registerView.onVerifyUserExist(true, pwdExist, "");
                                break;
                            // "2204" reports no account and shows the server's message.
                            case "2204":
                                registerView.onVerifyUserExist(false, false, jsonObject.optString("message"));
                                break;
                            default:
                                // Any other code, including a reply without one, reports no
                                // account with fixed text.
                                registerView.onVerifyUserExist(false, false, "人气太旺了");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport errors and unparseable replies show the same fixed text as the
                        // default branch.
                        registerView.onVerifyUserExist(false, false, "人气太旺了");
                    }
                });
    }
}
