/*
 * Defines the MVP contract for the bus QR code screen, pairing each presenter request with a view
 * callback that receives the result. Most callbacks take an int code first, alongside the data the
 * matching request produced. Requests cover reading the code state, switching the code on or off,
 * and listing and binding bank cards. Others generate and auto-refresh the QR code, confirm a
 * consumption with a password, and check whether a password is set.
 */
package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.buscode.model.BankCardBean;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;

import java.util.List;

public interface BusCodeContract {
    interface BusCodePresenter extends BasePresenter<BusCodeView> {
        /**
         * Takes the current status bean along with the card and amount details; the boolean auto
         * and the password are passed through to whatever reports back via onGetBusCode.
         */
        void getBusCode(BusCodeStatusBean statusBean,String cardNo, String cardType, String bankName, String amount, boolean auto, String password);

        void initBusCode(boolean auto);

        void getBindBankCardsUrl(int cardType);

        void getBankCards();

        void stopAutoRefresh();

        /**
         * The result comes back through onOpenBusCode, which carries a close flag alongside auto.
         */
        void openBusCode(boolean auto, boolean open);

        void confirmConsume(String cardNo, String qcsNum, String privilegeMoney, String isUseQcs, String password, String qrNo);

        /**
         * Has the same parameters as onShowSecurityConfirm, so an implementation can forward them
         * unchanged to the view.
         */
        void showSecurityConfirm(String cardNo, String qcsNum, String privilegeMoney, String isUseQcs, String amount, boolean cardState);

        void isPasswordSetted();

        /**
         * Paired with stopAutoRefresh, which takes no arguments, so only one refresh cycle can be
         * addressed at a time.
         */
        void autoRefresh(BusCodeStatusBean bean, String bankCard, String authAmount, String orderNumber);

        void showResult(String errMessage);
    }

    interface BusCodeView extends BaseView<BusCodePresenter> {
        void onGetBankCards(int code, List<BankCardBean> bankCards);
        void onGetBindBankCardsUrl(int code, String url, int cardType);
        void onShowSecurityConfirm(String cardNo, String qcsNum, String privilegeMoney, String isUseQcs, String amount, boolean cardState);
        void onInitBusCode(int code, BusCodeStatusBean statusBean, boolean auto);
        /**
         * The third parameter is a BusCodeBean even though it is named authAmount; qrNo and
         * isScrolling come in addition.
         */
        void onGetBusCode(int code, BusCodeStatusBean statusBean, BusCodeBean authAmount, String qrNo, boolean isScrolling);
        void onOpenBusCode(int code, BusCodeStatusBean statusBean, boolean close, boolean auto);
        void showProgress();
        void onConfirmConsume(int code, String message);
        void onPasswordSetted(boolean isSetted);

        void onShowResult(String errMessage);
    }
}
