/*
 * Binds an Alipay account to a phone-and-password user by posting the phone, password, Alipay id,
 * SMS code and stored device id as one form, then reports the outcome through the view's
 * handleBind. On "0000" the whole response JSON goes to LoginUtil, so the session is set up before
 * the view hears of success. Code "2602" shows the server's message. Every other code, and any
 * transport or parse error, shows one fixed fallback message.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class ALiPayPresenter implements LoginContract.ALiPayPresenter {

    private LoginContract.ALiPayView mView;

    public ALiPayPresenter(LoginContract.ALiPayView view) {
        mView = view;
    }

    @Override
    public void bindAliPay(String phone, String pwd, String alipayId, String code) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", phone);
        params.put("password", pwd);
        params.put("alipayId", alipayId);
        params.put("verifyCode", code);
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));

        // maxRetryTimes(0) stops the request builder from resending a failed post, so the
        // verification code is submitted only once per call.
        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://www.cityapp.example:8443/usercenter/dazhou/userRegister").maxRetryTimes(0).params(params).post().execute();

        source.observeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {

            @Override
            public void accept(String s) throws Exception {

                JSONObject result = new JSONObject(s);

                String code = result.optString("code");

                switch (code) {

                    case "0000":
                        // Login state is written before handleBind(true), so the view already sees
                        // a logged-in user when it reacts. The context is null and the phone is an
                        // empty string here.
                        LoginUtil.getInstance().doLogin(null, result, true, "");
                        mView.handleBind(true, "");
                        break;
                    case "2602":
                        mView.handleBind(false, result.optString("message"));
                        break;
                    default:
                        // The server's message is ignored for any code other than "2602", so new
                        // error codes need their own case to reach the user.
                        mView.handleBind(false, "人气太旺了");
                        break;
                }

            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.handleBind(false, "人气太旺了");
            }
        });

    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
