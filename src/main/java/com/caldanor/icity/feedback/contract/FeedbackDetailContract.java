package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.content.Context;
import android.content.Intent;
import com.caldanor.icity.feedback.fdetail.Visitable;
import java.util.List;

public interface FeedbackDetailContract {
    interface View extends BaseView<Object> {
        void initIntent();  // OVR?
        void initTitle();  // OVR?
        void showData(List<Visitable> visitableList);  // OVR?
        void showError(String tip);  // OVR?
        String getTitleName();  // OVR?
        void onRefreshEnd();  // OVR?
        void onStartPull();  // OVR?
        void onReceive(Context context, Intent intent);  // OVR?
    }
}
