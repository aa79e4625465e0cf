/*
 * Declares the verify-code screen's view and presenter. The presenter sends, checks and uses SMS
 * codes for login, registration, phone change, account withdrawal, WeChat or Alipay binding and
 * wallet checks. The view gets one success-flag callback per operation plus hooks to show and hide
 * a loading dialog. A separate CheckVerifyCode pair handles a standalone code check.
 */
package com.caldanor.comp_user_center.loginregister.contract;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface VerifyCodeContract {

    interface VerifyCodeView extends BaseView {
        /**
         * The code string comes back to the view with the send result.
         */
        void showVerifyCode(boolean isOk, String verifyCode);

        void handleLogin(boolean isOk, String msg);


        /**
         * 校验验证码成功后调用
         *
         * @param isOk
         * @param msg
         */
        void handleRegister(boolean isOk, String msg);

        /**
         * 注销
         *
         * @param isOk
         * @param msg
         */
        void handleWithdraw(boolean isOk, String msg);

        /**
         * 需要展现 Loading 的dialog
         */
        void showLoadingDialog();

        /**
         * 需要隐藏 Loading 的dialog
         */
        void hideLoadingDialog();

        /**
         * needVg and vgType arrive as strings and are left to the view to interpret.
         */
        void onPhoneVerifyStatus(boolean isOk, String needVg, String vgType);

        /**
         * 绑定微信回调
         *
         * @param isOk
         * @param buildVerifyCode
         */
        void onBindWeChat(boolean isOk, String buildVerifyCode);

        void onVerifyWalletCodeResult(boolean isOk, String msg);

        void onGetVerifyCodeForWalletResult(boolean isOk, String msg);

        /**
         * 绑定支付宝回调
         *
         * @param isOk
         * @param buildVerifyCode
         */
        void onBindALiPay(boolean isOk, String buildVerifyCode);

    }

    interface VerifyCodePresenter extends BasePresenter {

        /**
         * smsType is a plain string, so its accepted values are fixed by the implementation, not
         * by this interface.
         */
        void getVerifyCode(String mobilePhone, String smsType);

        void getNewPhoneVerifyCode(String mobilePhone, String smsType, String oldPhone);

        /**
         * doLogin and doRegister share the parameter order mobilePhone, verifyCode, emsType, so
         * swapping the first two strings would compile but send wrong data.
         */
        void doLogin(String mobilePhone, String verifyCode, String emsType);

        void doRegister(String mobilePhone, String verifyCode, String emsType);


        /**
         * 校验手机验证码
         *
         * @param mobilePhone
         * @param verifyCode
         */
        void verifyPhoneCode(String mobilePhone, String verifyCode);


        /**
         * 注销手机流程
         *
         * @param verifyCode
         */
        void withdrawPhoneCode(String verifyCode);

        /**
         * 微信绑定新用户流程
         *
         * @param phone
         * @param verifyCode
         */
        void bindWeChat(String phone, String verifyCode);

        /**
         * 绑定微信新用户流程
         *
         * @param paramsMap
         */
        void bindWeChat(ArrayMap<String, String> paramsMap);


        /**
         * Neither wallet method takes a phone number. Results come back through
         * onGetVerifyCodeForWalletResult and onVerifyWalletCodeResult.
         */
        void getVerifyCodeForWallet();

        void verifyCodeForWallet(String verifyCode);


        /**
         * 绑定支付宝新用户流程
         *
         * @param phone
         * @param verifyCode
         */
        void bindALiPay(String phone, String verifyCode);
    }

    /**
     * Standalone check: the checkVerifyCode result comes back through showCheckVerifyCode.
     */
    interface CheckVerifyCodeView extends BaseView {
        void showCheckVerifyCode(boolean isOk, String verifyCode);
    }

    interface CheckVerifyCodePresenter extends BasePresenter {
        void checkVerifyCode(String mobilePhone, String verifyCode);
    }


}
