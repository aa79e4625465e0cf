package com.caldanor.comp_user_center.checkpwd;

import android.os.Bundle;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 敏感操作前的登录密码校验（普通校验与绑定邮箱前的校验）
 */
public interface CheckPwdContract {
    interface CheckPwdView extends BaseView<CheckPwdPresenter> {
        void showLoadingProgress();

        void hideLoadingProgress();

        void onVerifyPwd(boolean success, String msg);

        void onVerify4Email(boolean success, String msg, Bundle categoryBund);
    }

    interface CheckPwdPresenter extends BasePresenter<CheckPwdView> {
        void doVerifyPwd(String pwd);

        void doVerifyForEmail(String phone, String pwd);
    }
}
