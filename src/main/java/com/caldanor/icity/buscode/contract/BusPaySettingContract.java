package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface BusPaySettingContract {
    interface BusPaySettingPresenter extends BasePresenter<BusPaySettingContract.BusPaySettingView> {
        void closeQRCode(String payPassword);
    }
    interface BusPaySettingView extends BaseView<BusPaySettingContract.BusPaySettingPresenter> {
        void onCloseQRCode(boolean result, String msg);
    }
}
