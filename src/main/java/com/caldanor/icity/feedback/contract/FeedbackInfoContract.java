package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface FeedbackInfoContract {
    interface View extends BaseView<Presenter> {
        void showProgressDialog();

        void hideProgressDialog();

        /**
         * 注销前校验密码的结果
         */
        void onVerifyPassword(boolean isSuccess, String msg);

        /**
         * 提交/补充反馈的结果；成功时 msg 为反馈 id
         */
        void showFeedbackMsg(boolean isSuccess, String msg);
    }

    interface Presenter extends BasePresenter<View> {
        void addFeedback(String source, String title, String description, String[] images);

        void appendFeedback(String applyId, String description, String[] images);

        void verifyPassword(String password);

        void logout();
    }
}
