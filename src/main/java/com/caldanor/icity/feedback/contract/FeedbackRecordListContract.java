package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.feedback.model.FeedbackRecordBean;

public interface FeedbackRecordListContract {
    interface View extends BaseView<Object> {
        void initIntent();  // OVR?
        void initTitle();  // OVR?
        void showData(FeedbackRecordBean recordBean);  // OVR?
        void showError(String tip);  // OVR?
        String getTitleName();  // OVR?
        void onRefreshEnd();  // OVR?
        void onStartPull();  // OVR?
        void onStartPush();  // OVR?
    }
}
