package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;

public interface FeedbackRecordListContract {
    interface View extends BaseView<Presenter> {
        void initIntent();

        void initView();

        void initTitle();

        /**
         * 一页反馈记录
         */
        void showData(FeedbackRecordBean recordBean);

        void showError(String tip);
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * @param page 从 1 开始的页码，每页 10 条
         */
        void getRecordList(int page);
    }
}
