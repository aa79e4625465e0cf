/*
 * Contract between the password-change presenter and its view: the presenter sends personal or
 * corporate password changes, and the view shows progress and the outcome.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import android.content.Context;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface SafeCenterLoginContract {

    interface Presenter extends BasePresenter<SafeCenterLoginContract.View> {
        void modifyPwdByMsg(String verifyCode, String phone, String newPassWord);
        void modifyBossPwd(String verifyCode, String phone, String newPassWord,String bossCode);
    }

    interface View extends BaseView<SafeCenterLoginContract.Presenter>{
        /**
         * Receives the success flag and a message to show.
         */
        void doModifyPwd(boolean isSuccess, String data);

        Context getContext();

        void showLoadingDialog();

        void dismissLoadingDialog();
    }
}
