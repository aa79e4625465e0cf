package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.widght.SwipeMenu;
import java.util.List;

public interface BankCardsContract {
    interface BankCardsPresenter extends BasePresenter<BankCardsContract.BankCardsView> {
        void getBankcards();
        void deleteBankcard(BankCardBean bankCardBean);
        void getBindBankCardsUrl(int callbackKey);
    }
    interface BankCardsView extends BaseView<BankCardsContract.BankCardsPresenter> {
        void onDeleteBankcard(boolean b, String msg);
        void onGetBankCards(int iCode, List<BankCardBean> bankCardBeanList);
        void onGetBindBankCardsUrl(int iCode, String htmlString, int mInitor);
    }
}
