/*
 * Defines the contract WeChatBindActivity implements. The presenter checks whether a number is
 * new, requests a code, or binds, and each step answers through the matching View callback.
 */
package com.caldanor.comp_user_center.loginregister.contract;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 微信登录下的绑定手机号contract
 *
 */
public interface WeChatBindContract {

    interface View extends BaseView {
        void onBindWeChat(boolean isOk, String errorMsg);

        void onNewUser(boolean isOk, boolean isNewUser, String errorMsg);

        void showVerifyCode(boolean isOk, boolean isNewUser, String errorMsg, String verifyCode);
    }

    interface Presenter extends BasePresenter {

        /**
         * 去绑定接口
         *
         * @param headerMap
         */
        void bindWeChat(ArrayMap<String, String> headerMap);


        void isNewUser(String mobilePhone);

        /**
         * The caller picks smsType itself. WeChatBindActivity passes isNewUser here and branches
         * on the isNewUser it later receives in showVerifyCode.
         */
        void getVerifyCode(String mobilePhone, String smsType, boolean isNewUser);
    }

}
