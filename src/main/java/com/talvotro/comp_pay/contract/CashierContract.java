package com.talvotro.comp_pay.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface CashierContract {
    interface Presenter extends BasePresenter<CashierContract.View> {
        void getSupportPayType(String orderNum);
        void getOrderWithSign(String orderNum, int payType);
        void getPayStatus(String orderNum, int payType);
        void cancelPayOrder(String orderNum, int payType);
    }
    interface View extends BaseView<CashierContract.Presenter> {
        void showMessage(String message);
        void launchSDK(String orderStr);
        void showPayDialog(int from);
        void actionByPayStatus(int type);
        void showPaySuccess(String time);
        void showPayException();
        void showSupportPay(boolean hasAli, boolean hasWechat, boolean hasUnion);

    }
}
