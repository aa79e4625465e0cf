package com.talvotro.comp_auth.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface AccountVerifyHomeContract {
    interface AccountVerifyPresenter extends BasePresenter<AccountVerifyHomeContract.AccountVerifyView> {
        void checkIfForeignerVerify();
    }
    interface AccountVerifyView extends BaseView<AccountVerifyHomeContract.AccountVerifyPresenter> {
        void onCheckIfForeignerVerifyResult(boolean isForeigner, String msg);
    }
}
