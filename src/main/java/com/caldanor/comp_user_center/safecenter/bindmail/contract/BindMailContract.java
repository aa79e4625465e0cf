package com.caldanor.comp_user_center.safecenter.bindmail.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

/**
 * 绑定/修改邮箱：发送邮件验证
 */
public interface BindMailContract {
    interface View extends BaseView<Presenter> {
        /**
         * @param from 发送类型 binding / resetBinding
         */
        void handleSendMail(String from, boolean isSuccess, String msg, String email);

        void showLoadingProgress();

        void dismissLoadingProgress();
    }

    interface Presenter extends BasePresenter<View> {
        void sendMail(String email, String type);
    }
}
