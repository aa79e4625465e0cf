package com.caldanor.icity.scan.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface ScanWaitingContract {
    interface View extends BaseView<ScanWaitingContract.Presenter> {
        void dealWithRequest(boolean result, String code, String msg);

    }
    interface Presenter extends BasePresenter<ScanWaitingContract.View> {
        void pollRequest();
    }
}
