package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.view.View;

public interface FeedbackInfoContract {
    interface View extends BaseView<Object> {
        void onNoDoubleClick(View view);  // OVR?
        String getTitleName();  // OVR?
        void onAddClick();  // OVR?
        void showProgressDialog();  // OVR?
        void hideProgressDialog();  // OVR?
        void onVerifyPassword(boolean isSuccess, String msg);  // OVR?
        void onDeleteClick(String position);  // OVR?
        void onPermissionStateChanged(int i, boolean b);  // OVR?
        void showFeedbackMsg(boolean isSuccess, String msg);  // OVR?
    }
}
