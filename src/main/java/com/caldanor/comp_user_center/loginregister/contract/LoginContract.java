/*
 * Groups the view and presenter interfaces for the login, registration, password reset,
 * third-party check and Alipay bind screens. Each View receives results as a boolean success flag
 * plus a message, and its paired Presenter takes plain parameters and starts the matching request.
 * Some pairs are linked through the BaseView and BasePresenter generics; the others use the raw
 * types.
 */
package com.caldanor.comp_user_center.loginregister.contract;

import android.content.Context;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

import java.util.Map;

public interface LoginContract {

    interface LoginView extends BaseView {
        void onQuickLoginResult(boolean isOk, String msg);

        /**
         * Unlike onQuickLoginResult, this callback carries no message, so the view can report only
         * success or failure.
         */
        void onQuickBindResult(boolean isOk);

    }

    interface LoginPresenter extends BasePresenter {

        void doQuickLogin(String verifyCode, String mobilePhone);

        void doQuickBind(String mobilePhone, Map<String, String> headerMap, String verifyCode);
    }

    interface LoginPasswordView extends BaseView {
        void onLogin(boolean isOk, String msg);
    }

    interface MsgChangePwdPresenter extends BasePresenter {

        void doSendCode(String phone);

        void doLogin(String phone, String verifyCode);
    }

    interface LoginCodeView extends BaseView {

    }

    interface LoginCodePresenter extends BasePresenter {

    }

    interface LoginPasswordPresenter extends BasePresenter {

        /**
         * All five parameters are positional strings in the order phone, psw, countryCode,
         * deviceType, lastIMEI. BossRegisterPresenter.doLogin puts lastIMEI before deviceType, so
         * callers must not mix up the two.
         */
        void doLogin(String phone, String psw, String countryCode, String deviceType, String lastIMEI);

        /**
         * Boss登录接口
         *
         * @param phone
         * @param psw
         */
        void bossLogin(String phone, String psw);
    }

    interface RegisterView extends BaseView {

        void onVerifyUserExist(boolean isOk, boolean isExist, String msg);
    }

    /**
     * Bound to its presenter type through the BaseView generic, and BossRegisterPresenter is bound
     * back to it; the same two-way typing is used by RegisterNext and MsgChangePwdNext.
     */
    interface BossRegisterView extends BaseView<BossRegisterPresenter> {

        /**
         * 调用登录成功回调这个方法
         */
        void handleLogin(boolean isJumpToHome, String errMsg);
    }

    interface RegisterPresenter extends BasePresenter {

        void verifyUserExist(String mobile);
    }


    interface RegisterNextView extends BaseView<RegisterNextPresenter> {

        void handleLogin(boolean isOk, String errorMsg);

        void handleImeiBack(boolean isOk);

        /**
         * Lets the presenter reach a Context through the view interface instead of holding an
         * activity reference.
         */
        Context getViewContext();
    }

    interface BossRegisterPresenter extends BasePresenter<BossRegisterView> {
        void doLogin(String phone, String psw, String countryCode, String lastIMEI, String deviceType, String userType, String nationalCode);
    }

    /**
     * doLogin here takes imei, verify_v2 and mobilePhone in that order, unlike the other doLogin
     * methods that take the phone first.
     */
    interface RegisterNextPresenter extends BasePresenter<RegisterNextView> {

        /**
         * 开始注册逻辑
         * @param imei
         * @param verify_v2
         * @param mobilePhone
         */
        void doLogin(String imei, String verify_v2, String mobilePhone);

        /**
         * 处理IMEI号相关
         *
         * @param imei
         */
        void sendImei(String imei);
    }

    interface MsgChangePwdView extends BaseView {

        void handleCode(boolean isOk, String msg);

        void handleLogin(boolean isOk, String msg, String data);
    }

    interface MsgChangePwdNextView extends BaseView<MsgChangePwdNextPresenter> {
        /**
         * 验证一次
         * @param isLogin
         */
        void doVerifyStatus(boolean isLogin);

        /**
         * 修改密码的回调
         * @param isOK
         * @param data
         */
        void handleSetPwd(boolean isOK, String data);

    }
    interface MsgChangePwdNextPresenter extends BasePresenter<MsgChangePwdNextView> {
        void doModifyPwd(String pwd);

        void doVerifyStatus(String phoneNumber);
    }

    interface WeChatCheckView extends BaseView {
        void onCheckUserBinded(boolean isBind);

        /**
         * Returns a new-user flag and a unionId string together, so a caller can pass both on to a
         * bind screen.
         */
        void onCheckBind(boolean isOk, boolean isNewUser, String unionId);

        void onFaceToken(boolean isOk, String msg);

        /**
         * 指纹登录的方法
         *
         */
        void onFingerLogin(boolean isOk, String msg);


        /**
         * 人脸登录的方法
         *
         */
        void onFaceLogin(boolean isOk, String msg);
    }

    /**
     * 微信登录检查
     */
    interface WeChatCheckPresenter extends BasePresenter {
        /**
         * 校验用户绑定方法
         */
        void checkIfUserBinded();

        /**
         * 更新设备唯一标示
         */
        void updateImei();

        /**
         * 上传用户真实的位置信息
         */
        void upLoadUserRealLocation();


        /**
         * 指纹登录逻辑
         *
         */
        void fingerLogin();

        /**
         * Unlike checkIfUserBinded, this check takes a phone number, and its answer comes through
         * onCheckBind.
         */
        void checkIsBind(String mobilePhone);

        /**
         * 获取人脸 token
         */
        void getFaceToken();

        /**
         * 人脸登录
         */
        void faceLogin(String mobilePhone, String faceLogin);
    }

    interface ALiPayPresenter extends BasePresenter {


        /**
         * All four arguments are strings in this fixed order; the outcome is reported through
         * ALiPayView.handleBind.
         */
        void bindAliPay(String alipay_code,
                        String mobilePhone,
                        String result,
                        String condition);
    }
    /**
     * Implemented by WeChatBindActivity, which finishes with RESULT_OK on success and shows
     * errorMsg otherwise.
     */
    interface ALiPayView extends BaseView {
        void handleBind(boolean isOk, String errorMsg);
    }
}
