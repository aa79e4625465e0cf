/*
 * Contract for account withdrawal: the presenter runs password verification and then withdrawal,
 * each taking a password, and the view gets a success flag and message for each, plus
 * loading-progress hooks.
 */
package com.caldanor.comp_user_center.settings.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface WithdrawContract {

    interface WithdrawPresenter extends BasePresenter<WithdrawView> {

        void doVerifyPwd(String pwd);

        void doWithDraw(String pwd);
    }

    interface WithdrawView extends BaseView<WithdrawPresenter> {

        void showLoadingProgress();

        void hideLoadingProgress();

        void onVerifyPwd(boolean success, String msg);

        void onWithDraw(boolean success, String msg);
    }
}
