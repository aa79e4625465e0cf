/*
 * Defines the MVP contract for the personal-info editing screen. The View side covers title and
 * view setup, picking a user picture, and result callbacks for profile, WeChat, Alipay and
 * personal-data requests. The Presenter side issues those requests: loading and updating profile
 * fields, binding or unbinding WeChat and Alipay, and fetching app personal data. Most View
 * callbacks carry a success flag as their first argument, so the presenter reports failures
 * through the same method as results. The host forwards onActivityResult to the Presenter, so
 * activity results are handled there and not in the view.
 */
package com.caldanor.comp_user_center.userinfo.contract;

import android.content.Context;
import android.content.Intent;

import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.comp_user_center.userinfo.model.UserInfoEditBean;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.AuthResult;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;

/**
 * 个人信息编辑契约类
 */

public interface UserInfoEditContract {
    /**
     * Typed on Presenter through BaseView, which ties the two halves of the contract together.
     */
    interface View extends BaseView<Presenter> {
        void initTitle();

        void initView();

        /**
         * Lets the presenter obtain a Context without depending on the concrete activity class.
         */
        Context getContext();

        void selectUserpic();

        /**
         * Carries only whether the update succeeded, with no message.
         */
        void onUpdateFinished(boolean success);

        /**
         * 设置用户基本信息
         *
         * @param userInfoEditBean
         */
        void setUserInfo(UserInfoEditBean userInfoEditBean);

        /**
         * 返回微信帐号绑定状态
         *
         * @param isBinded
         */
        void onBindWechat(boolean isBinded, String nickName);

        void onUpdateUserPhoto(String userPhoto);

        void onUpdateWechat(boolean isSuccess);


        void onUnBindWechat(boolean isSuccess);

        /**
         * 获取支付宝绑定状态
         *
         * @param isSuccess 请求是否成功
         * @param isBinded  是否绑定支付宝
         * @param isReal    是否完成实名认证
         */
        void onGetAliPayStatus(boolean isSuccess, boolean isBinded, boolean isReal);

        /**
         * 获取支付宝绑定信息
         *
         * @param isSuccess     请求是否成功
         * @param aliPayInfo    支付宝绑定信息
         * @param authStr       支付宝授权信息
         */
        void onGetAliPayInfo(boolean isSuccess, AlipayInfo aliPayInfo, String authStr);

        /**
         * 支付宝解绑回调
         *
         * @param isSuccess 是否成功
         * @param message   消息
         */
        void onUnbindAlipay(boolean isSuccess, String message);

        /**
         * 支付宝绑定信息回调
         *
         * @param isSuccess         是否成功添加
         * @param walletInfoBean    支付宝钱包信息
         * @param message           返回消息
         */
        void onSaveAlipayInfo(boolean isSuccess, WalletInfoBean walletInfoBean, String message);

        void onAuthResult(boolean isSuccess, AuthResult aliAuthinfo);

        void showPersonalDataOfApp(boolean isSuccess, AppPersonalBean appPersonalBean);

        /**
         * Besides the success flag and bean, an isDirect flag is passed through to the view.
         */
        void showPersonalDataOfUser(boolean isSuccess, UserPersonalBean userPersonalBean, boolean isDirect);
    }

    /**
     * Typed on View through BasePresenter, matching the View's own binding.
     */
    interface Presenter extends BasePresenter<View> {

        /**
         * 获取用户的基本信息
         */
        void getUserInfo();

        /**
         * 更新用户的昵称
         */
        void updateNickName(String nickname);

        /**
         * 更新用户的出生日期
         */
        void updateBrithday(String brithday);

        /**
         * 更新用户的性别
         */
        void updateSex(String sex);

        /**
         * 查询微信帐号绑定状态
         */
        void onBindedWechat(boolean wechatBinded);

        void onBindedWechat();

        /**
         * 解绑微信
         */
        void unbindWechat();


        /**
         * @param Authcode
         * @param State
         * @param compCode
         * @param nickName
         */
        void bindWechat(String Authcode, String State, String compCode, String nickName);

        /**
         * 绑定微信
         */
        void updateWechat();


        /**
         * 更新用户头像
         */
        void updateUserPhoto(String userphoto);


        /**
         * Receives the image location as a URI string.
         */
        void gotoClip(String uri);

        /**
         * Mirrors the Activity signature so the host can forward its result unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 获取支付宝绑定状态
         */
        void getAliPayStatus();

        /**
         * 解绑支付宝
         */
        void unbindAliPay(String openId);

        /**
         * 是否开启支付宝
         */
        void getIsOpenLicense();

        /**
         * 获取支付宝绑定信息
         */
        void saveAlipayInfo(String authCode);

        /**
         * 获取钱包信息
         */
        void getAlipayKeyInfo();
        /**
         * 支付宝授权
         */
        void authAliPay(AlipayInfo alipayInfo);

        //------------------------------------------------app个人数据-----------------------------------
        void getPersonalDataOfApp();
    }

}
