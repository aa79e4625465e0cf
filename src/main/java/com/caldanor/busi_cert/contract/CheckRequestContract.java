package com.caldanor.busi_cert.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface CheckRequestContract {
    interface View extends BaseView<CheckRequestContract.Presenter> {
        void dealWith(boolean isSuccess);

    }
    interface Presenter extends BasePresenter<CheckRequestContract.View> {
        void pushData(String submitFlag);
    }
}
