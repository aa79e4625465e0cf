/*
 * Registers a corporate account. doLogin collects the phone, the SM3-hashed password, the
 * corporate code and name, the representative's name and card number, the SMS code and the stored
 * device id, and posts them with headers. On "0000" it logs the new user in through LoginUtil
 * before telling the view. Any other code reports the server message, or a fixed fallback when
 * that message is missing or empty. A network or parse failure also gets the fallback.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class BossRegisterPresenter implements LoginContract.BossRegisterPresenter {

    private static final String TAG = "RegisterPresenter";
    private LoginRemoteDataSource dataSource;
    private LoginContract.BossRegisterView registerView;

    public BossRegisterPresenter(LoginContract.BossRegisterView registerView) {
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
    public void doLogin(String mobilePhone, String password, String corpCreditNo, String corpName, String corpPersonName, String corpPersonNo, String code) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", mobilePhone);
        // The password is hashed here with AESUtils.sm3Encrypt, so callers must pass the raw text;
        // hashing it beforehand would send a hash of a hash.
        params.put("password", AESUtils.sm3Encrypt(password));
        params.put("corporateCode", corpCreditNo);
        params.put("corporateName", corpName);
        params.put("representativeName", corpPersonName);
        params.put("representativeCardNo", corpPersonNo);
        params.put("verifyCode", code);

        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.cityapp.example:8443/usercenter/dazhou/corporateRegister")
                .params(params).post().execute();

        source.observeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject result = new JSONObject(s);
                switch (result.optString("code")) {
                    case "0000":
                        // The phone number goes to LoginUtil along with the response, while the
                        // context is null.
                        LoginUtil.getInstance().doLogin(null, result, true, mobilePhone);
                        registerView.handleLogin(true, "");
                        break;
                    default:
                        // optString returns an empty string when "message" is missing, so the
                        // isEmpty check covers both an absent and a blank message.
                        registerView.handleLogin(false, TextUtils.isEmpty(result.optString("message")) ? "人气太旺了" : result.optString("message"));
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                registerView.handleLogin(false, "人气太旺了");
            }
        });
    }
}
