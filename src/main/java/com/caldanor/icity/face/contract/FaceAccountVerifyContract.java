/*
 * Declares the view and presenter pair for a face-check account verification screen. The presenter
 * issues token, verification, id-card unbinding and phone lookup requests, and the view receives
 * each outcome through the matching on-callback.
 */
package com.caldanor.icity.face.contract;

import com.caldanor.icity.base.bean.LoginBean;
import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;

public interface FaceAccountVerifyContract {

    interface View extends BaseView {

        void onGetBizToken(boolean success, String msg);

        /**
         * The presenter shown passes null for govUser unless the server flags a government user.
         */
        void onVerify(boolean success, String realName, String idCard, String msg, LoginBean.GovUser govUser);

        void onUntieIdCard(boolean success, String msg);

        void onGetPhoneByIdCard(boolean isOk,String realName,String phone, String msg);

    }

    interface Presenter extends BasePresenter {

        void verify(String phone, String bizToken, String megliveData, String realName, String idCard);

        void getBizToken(boolean isEncrypt, String realName, String idCard);

        void untieIdCard(String idCard);

        void getPhoneByIdCard(String idCard);

    }

}
