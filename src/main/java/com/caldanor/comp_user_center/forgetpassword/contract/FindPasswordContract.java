/*
 * Declares the two view/presenter pairs of the password recovery flow: the phone-and-code pair
 * used by the fragments here, and a second pair whose reset takes a new password, a boss phone
 * with its code, and the user's phone. Each view is typed to its presenter through BaseView, and
 * each presenter to its view through BasePresenter, so only the matching view and presenter can be
 * wired together.
 */
package com.caldanor.comp_user_center.forgetpassword.contract;

import android.content.Context;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * @Title: FindPasswordContract
 * @Description: 找回密码的Contract类
 */
public interface FindPasswordContract {
    interface View extends BaseView<Presenter> {
        /**
         * 获取验证码成功与失败都会收到
         *
         * @param result 获取验证码的结果
         * @param msg    返回的信息
         */
        void onGetCode(boolean result, String msg);

        /**
         * 重置密码成功与失败都会收到
         *
         * @param result            重置密码的结果
         * @param needLoginAgain 是否需要重新登录
         * @param msg            返回的信息
         */
        void onResetPassword(boolean result, boolean needLoginAgain, String msg);

        /**
         * These are loading-dialog hooks and a Context source for whatever drives this view; they
         * are not tied to either callback above.
         */
        void showLoadingDialog();
        void hideLoadingDialog();
        Context getViewContext();
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * 根据号码获取验证码
         *
         * @param phone 电话号码
         */
        void getVerifyCode(String phone);

        /**
         * 重置密码
         *
         * @param phone       电话号码
         * @param newPassword 新密码
         * @param code        验证码
         */
        void resetPassword(String phone, String newPassword, String code);
    }

    interface BossPasswordView extends BaseView<BossPasswordPresenter> {
        void onGetPhone(boolean result, String phoneNum, String code);

        void showVerifyCode(boolean result, String code, String msg);

        void onResetPassword(boolean result, String msg);
    }

    interface BossPasswordPresenter extends BasePresenter<BossPasswordView> {
        void getBossPhone(String account);

        void getBossVerifyCode(String Bossphone, String phone);

        void resetPassword(String newPassword, String BossPhone, String bossCode, String phone);
    }
}
