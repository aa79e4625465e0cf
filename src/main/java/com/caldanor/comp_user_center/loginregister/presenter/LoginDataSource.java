/*
 * Declares the remote calls behind login, registration, verification codes, passwords, wallet
 * checks and device reporting. Each call returns an RxJava Observable of the server reply: a
 * parsed JSONObject for passwordLogin and bossLogin, and raw String text for the rest, which
 * callers must parse themselves.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import io.reactivex.Observable;

import org.json.JSONObject;

public interface LoginDataSource {

    /**
     * LoginPasswordPresenterImpl passes its channel argument in the alias position.
     */
    Observable<JSONObject> passwordLogin(String phone, String psw, String areaCode, String imei, String alias);

    Observable<String> doRegister(String phone, String psw, String code);

    /**
     * LoginPasswordPresenterImpl passes a corporate credit number in the phone position.
     */
    Observable<JSONObject> bossLogin(String phone, String psw);

    Observable<String> getCode(String phone, String taskType);

    Observable<String> findPassword(String phone, String psw);

    Observable<String> passwordRegister(String phone, String psw, String code);

    Observable<String> getVerifyCodeForWallet();

    Observable<String> verifyCodeForWallet(String code);

    Observable<String> getNewPhoneVerifyCode(String phone, String oldPhone, String checkOldPhoneKey);

    Observable<String> quicklyLogin(String phone, String code);

    Observable<String> doModifyPwd(String phone, String pwd);

    Observable<String> checkVerificationCode(String phone, String code);

    Observable<String> sendImei(String imei);

    Observable<String> upLoadUserRealLocation();

    Observable<String> updateImei(String imei);
}
