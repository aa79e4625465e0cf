/*
 * Declares the contract between an account-and-wallet screen and its presenter in an MVP split.
 * Presenter methods start requests and take only plain inputs such as phone numbers, passwords,
 * codes and ids. The View receives results through callbacks, most of which lead with a boolean
 * success flag and then a message, an email or a model object. Some results flow back into later
 * requests: the AlipayInfo handed to onGetAliPayInfo is the type authAliPay takes, and the int
 * given to checkBindMail has a matching int in onCheckBindMail. An implementation must wire both
 * halves through the BaseView and BasePresenter generics so that each side can reach the other.
 */
package com.caldanor.icity.ib.wallet.contract;

import android.content.Context;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.VerifyBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;

public interface AccountContent {
    /**
     * Typed on Presenter, so the screen is bound to a presenter of this same contract.
     */
    interface View extends BaseView<Presenter> {
        void initView();

        void initTitle();

        void showLoadingDialog();

        void dismissLoadingDialog();

        /**
         * 获取密保
         */
        void getSecurity(boolean isSuccess, String question1, String question2, String question3);

        /**
         * 设置密保
         */
        void setSecurity(boolean isSuccess, String msg);

        /**
         * The flag reports the outcome and the text is a message for the user; no model is passed
         * back.
         */
        void handNewPhoneVerifyCallback(boolean isSuccess, String msg);

        void handleVerifyPwd(boolean isSuccess, String msg);

        void sendVerifyCode(boolean isSuccess, String msg);

        /**
         * Gives the presenter a Context for work that needs one, so the presenter holds no Context
         * of its own.
         */
        Context getContext();

        /**
         * The model may be absent when the flag is false, so check the flag before reading fields.
         */
        void showPersonalDataOfUser(boolean isSuccess, UserPersonalBean onPersonalDataOfUserResult);

        void onSetWalletPsdV1Result(boolean isSuccess, String msg);

        void onSetPasswordRes(boolean isSuccess, String msg);

        /**
         * Unlike most callbacks, this one returns a VerifyBean rather than message text.
         */
        void handleVerifyStatus(boolean isSuccess, VerifyBean verifyBean);

        /**
         * 解绑路支付宝
         */
        void onUnbindAlipay(boolean isSuccess, String errorMsg);

        /**
         * 重置密码回调
         */
        void onResetWalletPassword(boolean isSuccess, String errorMsg);

        /**
         * 更新微信信息，提交微信到微信中心
         */
        void onUpdateWechat(boolean isSuccess);

        /**
         * 绑定微信
         */
        void onBindWechat(boolean isSuccess, String errorMsg);

        /**
         * 解绑微信
         */
        void onUnBindWechat(boolean isSuccess);

        /**
         * 发送邮箱验证码回调
         */
        void onSendMailRes(boolean successStatus, final String msg);

        /**
         * 判断用户是否绑定过邮箱
         */
        void hasEmailOrAuth(int status);

        /**
         * Returns the caller's origin as fromType together with two separate flags, so email
         * binding and authorisation can differ. The email string is only meaningful when hasEmail
         * is true.
         */
        void onCheckBindMail(int fromType, boolean hasEmail, boolean hasAuth, String email);

        /**
         * 判断用户填入验证码是否正确
         */
        void onCheckMailCode(boolean successStatus, final String msg, final String email);

        /**
         * 获取当前用户支付宝信息
         */
        void onGetAliPayInfo(boolean successStatus, final AlipayInfo alipayInfo, final String errorMsg);

        /**
         * 判断用户是否绑定支付宝
         */
        void onGetAliPayStatus(boolean isSetedSecret, boolean isAuthed, boolean isBand);

        /**
         * 绑定支付宝
         */
        void onBindAlipay(boolean isSuccess, String errorMsg);

        /**
         * 获取邮箱
         */
        void onGetEmail(boolean isSuccess, final String email);

        /**
         * 授权结果回调
         */
        void onAuthResult(boolean isAuth, final AuthResult authResult);

        /**
         * 获取用户的钱包信息
         */
        void onGetUserWalletInfo(boolean isLogin, boolean isSuccess, final WalletInfoBean walletInfoBean);

        /**
         * 保存支付宝信息至客户中心
         */
        void onSaveAlipayInfo(final boolean isSuccess, final WalletInfoBean walletInfoBean, final String msg);

        /**
         * 判断用户是否设置了钱包密码
         */
        void settedSecret2(boolean isSettedSecret, String msg);
    }

    /**
     * Typed on View, so the presenter calls back only through the callbacks declared above.
     */
    interface Presenter extends BasePresenter<View> {
        void sendVerifyCode(String phoneNo);

        void sendNewPhoneVerifyCode(String mPhoneNo, String code);

        void verifyPwd(String psd);

        /**
         * The code comes first and the phone number second; keep this order at every call site.
         */
        void checkVerifyCode(final String verifyCode, final String phoneNo);

        void setWalletPsdV1(final String walletPwd);

        /**
         * 设置提问及保存
         */
        void setSecurity(String question, String answer);

        /**
         * 获取密保提问信息
         */
        void getSecurity();

        /**
         * @description 设置钱包密码
         */
        void setWalletPassword(String walletPwd, String oldPwd, String phoneCode);

        /**
         * 获取个人信息
         */
        void getPersonalDataOfUser();

        /**
         * 未实名用户
         */
        void doVerifyStatus();

        /**
         * 解绑路支付宝
         */
        void unbindAliPay(String password);

        /**
         * 重置密码
         */
        void resetWalletPassword(String walletPwd, String msg);

        /**
         * 微信是否已绑定
         */
        void onBindedWechat();

        /**
         * 更新微信信息，提交微信到微信中心
         */
        void updateWechat();

        /**
         * 微信绑定
         */
        void bindWechat(String openId, String unionId);

        /**
         * 微信解绑
         */
        void unbindWechat();

        /**
         * 判断用户是否已绑定邮箱
         */
        void getEmail();

        /**
         * 获取支付宝信息
         */

        void getAlipayKeyInfo();

        /**
         * 获取用户是否已绑定支付宝
         */
        void getAliPayStatus();

        /**
         * Takes the AlipayInfo delivered earlier to onGetAliPayInfo, so that call has to succeed
         * before this one runs.
         */
        void authAliPay(final AlipayInfo alipayInfo);

        /**
         * 绑定路支付宝
         */
        void bindAlipay(final String authCodes, final String totalId);

        /**
         * 判断用户是否绑定过邮箱 or 支付宝
         */
        void hasEmailOrAuth(int fromWhich);

        /**
         * 获取用户的钱包信息
         */
        void getUserWalletInfo();

        /**
         * 保存支付宝信息至客户中心
         */
        void saveAlipayInfo(String authCodes);

        /**
         * 判断用户是否设置了钱包密码
         */
        void isSettedSeceret();

        /**
         * The email is passed as entered; the outcome arrives through onSendMailRes.
         */
        void sendMailVerifyCode(String email);

        /**
         * The int says where the request came from and has a matching int in the callback, so one
         * callback can serve several entry screens.
         */
        void checkBindMail(int fromWhich);

        /**
         * 改变登录密码
         */
        void motifyWalletPassword(String pwd, String oldPwd, String repeatPwd);
    }
}
