package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface NoSecurityContract {
    interface NoSecurityPresenter extends BasePresenter<NoSecurityContract.NoSecurityView> {
        void initData();
        void setStatus(boolean open);
        void setMoneyAmonut(int money);
    }
    interface NoSecurityView extends BaseView<NoSecurityContract.NoSecurityPresenter> {
        void onInitData(boolean judge, boolean noSecurityStatu, int defaultAmonut);
        void onSetMoneyAmonut(boolean status, int defaultAmonut);
        void onSetStatus(boolean status, boolean noSecurityStatu);
    }
}
