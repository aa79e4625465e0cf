package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.feedback.fdetail.Visitable;

import java.util.List;

public interface FeedbackDetailContract {
    interface View extends BaseView<Presenter> {
        void initIntent();

        void initView();

        void initTitle();

        /**
         * 反馈详情的各行：提问、补充、答复
         */
        void showData(List<Visitable> visitableList);

        void showError(String tip);
    }

    interface Presenter extends BasePresenter<View> {
        void getDetail(String id);
    }
}
