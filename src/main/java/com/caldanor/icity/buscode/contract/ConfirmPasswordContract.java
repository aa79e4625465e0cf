/*
 * Defines the MVP contract for the password-confirmation step. The presenter can confirm a
 * consumption or request a bus code; the view receives results through onConfirmConsume and
 * onGetBusCode, each led by an int result code.
 */
package com.caldanor.icity.buscode.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;

public interface ConfirmPasswordContract {
    interface ConfirmPasswordPresenter extends BasePresenter<ConfirmPasswordView> {

        void confirmConsume(String cardNo, String qcsNum, String privilegeMoney, String isUseQcs, String password, String qrNo);

        /**
         * Unlike BusCodeContract.getBusCode, the manual and card-state flags here are Strings, not
         * booleans.
         */
        void getBusCode(BusCodeStatusBean payResultBean,String bankCard, String authAmount, String isManual, String cardState, String password);

    }

    interface ConfirmPasswordView extends BaseView<ConfirmPasswordPresenter> {
        void onGetBusCode(int code, BusCodeStatusBean payResultBean,BusCodeBean authAmount, String qrNo);

        void onConfirmConsume(int code, String message);
    }
}
