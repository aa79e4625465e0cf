package com.caldanor.comp_user_center.withdraw.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 账号注销：按姓名与身份证号核验
 */
public interface WithDrawIDContract {
    interface View extends BaseView<Presenter> {
        void onWithDrawID(boolean result, String msg);
    }

    interface Presenter extends BasePresenter<View> {
        void withDrawID(String name, String idCardNum);
    }
}
