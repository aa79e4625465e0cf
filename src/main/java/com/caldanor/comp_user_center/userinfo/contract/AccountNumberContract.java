package com.caldanor.comp_user_center.userinfo.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 城市号的查看与设置
 */
public interface AccountNumberContract {
    interface AccountNumberView extends BaseView<AccountNumberPresenter> {
        void showCityAccount(boolean success, String errorMessage);

        void showLoadingProgress();

        void hideLoadingProgress();
    }

    interface AccountNumberPresenter extends BasePresenter<AccountNumberView> {
        void setCityAccount(String cityAccount);
    }
}
