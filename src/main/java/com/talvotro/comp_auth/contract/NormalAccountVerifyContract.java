package com.talvotro.comp_auth.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import com.talvotro.comp_auth.model.MarkBean;
import com.talvotro.comp_auth.model.VerifyBean;

public interface NormalAccountVerifyContract {
    interface Presenter extends BasePresenter<NormalAccountVerifyContract.View> {
        void doVerify(String realName, String idCard, String mobile);
        void getCustPhoneByIdCard(String id);
    }
    interface View extends BaseView<NormalAccountVerifyContract.Presenter> {
        void handleVerifyStatus(boolean isSuccess, VerifyBean verifyBean, MarkBean markBean, String msg);

        void ongetCustPhoneByIdCard(boolean isSuccess, String custPhone, String imgUrl, String isExist);
    }
}
